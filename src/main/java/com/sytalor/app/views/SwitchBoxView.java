/*
 * A segmented selector: setValues turns a string array into equally weighted text views inside the
 * inflated switch_box layout. A touch picks the section under the finger by splitting this view's
 * width into count equal parts. The selected index lives in selectedSection, and updateViews
 * restyles every item from it with the selected or normal text color and background. A touch
 * selection notifies the listener, while setSelectedSection changes the index silently. initialize
 * must run before setValues, because setValues fills switchBox.
 */
package com.sytalor.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalor.app.R;

import java.util.ArrayList;
import java.util.List;

public class SwitchBoxView extends LinearLayout {

    private int itemTextColor;
    private Drawable itemBackground;
    private int selectedItemTextColor;
    private Drawable selectedItemBackground;

    /**
     * Optional; touch changes are reported only when it is set.
     */
    private ISwitchBoxViewListener switchBoxViewListener;

    private LayoutInflater inflater = null;

    /**
     * Index of the highlighted item; it starts at 0 and is not range-checked, so a value outside
     * the items leaves every item in the normal style.
     */
    private int selectedSection;
    private LinearLayout switchBox;
    private String[] values;
    private List<TextView> textViews;
    //Width of one section in pixels
    private int sectionWidth;
    /**
     * Number of values from the last setValues call; it is the divisor for the section width.
     */
    private int count;


    public SwitchBoxView(Context context) {
        super(context);
        this.textViews = new ArrayList<>();
        this.itemTextColor = Color.GRAY;
        this.selectedItemTextColor = Color.WHITE;
        this.itemBackground = null;
        this.selectedItemBackground = null;
        initialize();
    }

    /**
     * Reads the four styled attributes and keeps gray and white text colors when they are absent.
     * An absent drawable stays null, so updateViews falls back to plain gray or white backgrounds.
     * The TypedArray is recycled in finally even if a read throws.
     */
    public SwitchBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.textViews = new ArrayList<>();
        this.itemTextColor = Color.GRAY;
        this.selectedItemTextColor = Color.WHITE;
        this.itemBackground = null;
        this.selectedItemBackground = null;

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SwitchBoxView);
        try {
            this.itemTextColor = attributes.getColor(R.styleable.SwitchBoxView_item_text_color, Color.GRAY);
            this.selectedItemTextColor = attributes.getColor(R.styleable.SwitchBoxView_selected_item_text_color, Color.WHITE);
            this.itemBackground = attributes.getDrawable(R.styleable.SwitchBoxView_item_background);
            this.selectedItemBackground = attributes.getDrawable(R.styleable.SwitchBoxView_selected_item_background);
        } finally {
            attributes.recycle();
        }

        initialize();
    }

    /**
     * Inflates view_switch_box directly into this view as its root, so switch_box is found among
     * this view's children; the selection resets to the first item.
     */
    void initialize() {

        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_switch_box, this, true);

        switchBox = (LinearLayout) findViewById(R.id.switch_box);

        selectedSection = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Keeps sectionWidth in step with the current width; integer division drops the remainder,
        // so a width of 301 with 3 values gives 100.
        sectionWidth = this.getWidth() / this.count;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both down and move select, so dragging across the box changes the selection as the
        // finger passes each section.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            float x = event.getX();
            sectionWidth = this.getWidth() / this.count;
            Log.d("SwitchBoxView", "onTouchEvent: " + event.getAction());
            Log.d("SwitchBoxView", "getWidth(): " + this.getWidth());
            Log.d("SwitchBoxView", "switchBox.getWidth(): " + switchBox.getWidth());
            Log.d("SwitchBoxView", "sectionWight: " + sectionWidth);
            Log.d("SwitchBoxView", "x: " + x);

            // Sections are half-open ranges (i*w, (i+1)*w]. With w = 100, x = 150 picks 1 and x =
            // 100 picks 0. x = 0, and any x past count*w in the pixels lost to integer division,
            // match nothing and change nothing.
            for (int i = 0; i < count; i += 1) {
                if (x > sectionWidth * i && x <= sectionWidth * (i + 1)) {
                    // Only a real change fires the listener. The listener runs before updateViews,
                    // so it sees the new index while the items still show the old styling.
                    if (this.selectedSection != i) {
                        this.selectedSection = i;
                        if (switchBoxViewListener != null) {
                            switchBoxViewListener.onSelectionChanged(values[i], i);
                        }
                        Log.d("SwitchBoxView", "new selectedSection: " + selectedSection);

                        updateViews();
                        invalidate();
                    }
                    return true;
                }
            }

            return true;
        }
        // Every event is consumed; returning true for ACTION_DOWN is what makes Android deliver
        // the following move events to this view.
        return true;
    }

    /**
     * Restyles every item from selectedSection; the selected background drawable is applied as is,
     * so only one item uses it at a time.
     */
    private void updateViews() {
        for (int i = 0; i < textViews.size(); i += 1) {
            if (i == this.selectedSection) {
                if (this.selectedItemBackground != null) {
                    textViews.get(i).setBackgroundDrawable(this.selectedItemBackground);
                } else {
                    textViews.get(i).setBackgroundColor(Color.GRAY);
                }
                textViews.get(i).setTextColor(this.selectedItemTextColor);
            } else {
                if (this.itemBackground != null) {
                    // A drawable serves one view, so each item gets its own copy.
                    textViews.get(i).setBackgroundDrawable(this.itemBackground.getConstantState().newDrawable());
                } else {
                    textViews.get(i).setBackgroundColor(Color.WHITE);
                }
                textViews.get(i).setTextColor(this.itemTextColor);
            }
        }
    }

    /**
     * Fills switchBox, so it needs initialize to have run; it ends with updateViews so the new
     * items take the current selection and styles.
     */
    public void setValues(String[] values) {
        this.values = values;
        // Each call replaces the text views of the last one, so the items, count and hit testing
        // all follow the latest array.
        this.count = values.length;
        textViews.clear();
        switchBox.removeAllViews();

        for (String value : values) {
            TextView tv = createNewTextView(value);
            textViews.add(tv);
            switchBox.addView(tv);
        }

        updateViews();
        invalidate();
    }

    /**
     * Changes the highlight without notifying the listener, unlike a touch.
     */
    public void setSelectedSection(int selected) {
        this.selectedSection = selected;
        updateViews();
    }

    public int getSelectedSection() {
        return selectedSection;
    }

    private TextView createNewTextView(String text) {
        TextView tv = new TextView(getContext());

        // Equal weight 1 on each item lets the items share the switch box's space evenly, which
        // the equal-width touch math relies on.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        tv.setLayoutParams(params);

        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    public void setSwitchBoxViewListener(ISwitchBoxViewListener switchBoxViewListener) {
        this.switchBoxViewListener = switchBoxViewListener;
    }

    /**
     * Applies to the items already present; before setValues there are none, so the styles are
     * only stored for the next updateViews.
     */
    public void setAttributes(int itemTextColor, int selectedItemTextColor, Drawable itemBackground, Drawable selectedItemBackground) {
        this.itemTextColor = itemTextColor;
        this.selectedItemTextColor = selectedItemTextColor;
        this.itemBackground = itemBackground;
        this.selectedItemBackground = selectedItemBackground;
        updateViews();
    }

    public interface ISwitchBoxViewListener {
        void onSelectionChanged(String value, int position);
    }
}
