/*
 * Adds nothing to the library's saturation bar; it only passes its layout attributes on.
 */
package com.sytalor.app.views.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

public class SaturationBar extends com.larswerkman.holocolorpicker.SaturationBar {

    public SaturationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
