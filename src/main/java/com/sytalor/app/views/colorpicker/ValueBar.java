/*
 * Subclasses the holocolorpicker value bar unchanged, passing the layout constructor's arguments
 * straight through.
 */
package com.sytalor.app.views.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

public class ValueBar extends com.larswerkman.holocolorpicker.ValueBar {

    public ValueBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
