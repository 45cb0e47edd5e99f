/*
 * Shows three tab labels over a string array set by setValues: the selected value in the centre
 * and its neighbours on each side. setSelectedItem fills the three labels and records the index.
 * Clicks go to one listener: the centre reports the current index and each side reports the index
 * one step away. setValues must be called before setSelectedItem, since the range check uses the
 * count it sets.
 */
package com.sytalor.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalor.app.R;

public class PagerTabsView extends LinearLayout {

    private LayoutInflater inflater = null;

    private TextView centerTv;
    private TextView rightTv;
    private TextView leftTv;

    /**
     * count is 0 until setValues, so before that setSelectedItem changes no text and right clicks
     * are never reported.
     */
    private int count;
    private int selectedValueIndex;

    private String[] values;

    private PagerTabsViewListener listener;

    public interface PagerTabsViewListener {
        void onCenterClick(int index);

        void onLeftClick(int index);

        void onRightClick(int index);
    }

    public PagerTabsView(Context context) {
        super(context);
        // Colour 0 keeps the layout's own text colours.
        initViews(0, 0);
    }

    public PagerTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerTabsView);
        int centerTextColor;
        int sideTextColor;
        try {
            // A missing colour becomes 0 (transparent), which makes the layout's colour stay; any
            // other colour, opaque ones being negative as an int, is applied.
            centerTextColor = a.getColor(R.styleable.PagerTabsView_center_text_color, 0);
            sideTextColor = a.getColor(R.styleable.PagerTabsView_side_text_color, 0);
        } finally {
            a.recycle();
        }
        initViews(centerTextColor, sideTextColor);
    }

    void initViews(int centerTextColor, int sideTextColor) {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_pager_tabs, this, true);

        centerTv = (TextView) findViewById(R.id.center_tv);
        if (centerTextColor != 0)
            centerTv.setTextColor(centerTextColor);
        centerTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCenterClick(selectedValueIndex);
            }
        });
        leftTv = (TextView) findViewById(R.id.left_tv);
        if (sideTextColor != 0)
            leftTv.setTextColor(sideTextColor);
        leftTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Left is reported only when a previous index exists, so at index 0 nothing
                // happens.
                if (listener != null && selectedValueIndex - 1 >= 0)
                    listener.onLeftClick(selectedValueIndex - 1);
            }
        });
        rightTv = (TextView) findViewById(R.id.right_tv);
        if (sideTextColor != 0)
            rightTv.setTextColor(sideTextColor);
        rightTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Right is reported only when a next value exists, so with 3 values at index 2
                // nothing happens.
                if (listener != null && selectedValueIndex + 1 < count)
                    listener.onRightClick(selectedValueIndex + 1);
            }
        });

        // Selection starts at the first entry with no values.
        count = 0;
        selectedValueIndex = 0;
    }

    /**
     * Values must be non-null; the labels are not refreshed until setSelectedItem is called.
     */
    public void setValues(String[] values) {
        this.values = values;
        count = values.length;
    }

    public void setSelectedItem(int index) {
        // With values {"A","B","C"}, index 0 shows "A" in the centre, a blank left and "B" on the
        // right; index 2 shows "C", "B" on the left and a blank right.
        if (index >= 0 && index < count) {
            centerTv.setText(values[index]);
            if (index > 0) {
                leftTv.setText(values[index - 1]);
            } else {
                leftTv.setText("");
            }
            if (index + 1 < count) {
                rightTv.setText(values[index + 1]);
            } else {
                rightTv.setText("");
            }
        }
        // Stored even when out of range; in that case the labels keep their old text and a centre
        // click reports this index.
        selectedValueIndex = index;
    }

    public int getSelectedValueIndex() {
        return selectedValueIndex;
    }

    public void setListener(PagerTabsViewListener listener) {
        // One listener at a time; null silences clicks.
        this.listener = listener;
    }
}
