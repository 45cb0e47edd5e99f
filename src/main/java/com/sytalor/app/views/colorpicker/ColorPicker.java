package com.sytalor.app.views.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

public class ColorPicker extends com.larswerkman.holocolorpicker.ColorPicker {

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the colour in the centre of the wheel.
     */
    public void setCenterColor(int color) {
        setNewCenterColor(color);
    }
}
