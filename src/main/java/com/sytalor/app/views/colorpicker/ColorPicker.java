package com.sytalor.app.views.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library colour wheel plus setCenterColor.
 */
public class ColorPicker extends com.larswerkman.holocolorpicker.ColorPicker {

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the colour in the centre of the wheel without reporting it to the colour listener: the
     * served setNewCenterColor reports it, and DialogHelper calls this from that very listener.
     */
    public void setCenterColor(int color) {
        OnColorChangedListener listener = getOnColorChangedListener();
        setOnColorChangedListener(null);
        setNewCenterColor(color);
        // Put back after the change, so later picks by the user are reported again.
        setOnColorChangedListener(listener);
    }
}
