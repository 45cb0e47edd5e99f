/*
 * A labeled color swatch that inflates view_template_color into itself. It fills the title, tints
 * the color view and optionally shows a question icon, using either XML attributes or defaults.
 * The shown color is mirrored in currentColor, so getColor returns it without reading the
 * background back. Clicks on the chooser icon go to TemplateColorViewListener, and clicks on the
 * question icon go to a plain OnClickListener supplied by the caller.
 */
package com.sytalor.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalor.app.R;

public class TemplateColorView extends LinearLayout {

    private TemplateColorViewListener templateColorViewListener;

    private LayoutInflater inflater = null;
    private TextView titleTv;
    private View colorView;
    private int currentColor;
    private ImageView colorChooserIv;
    private ImageView questionIconIv;

    /**
     * Without attributes the view gets an empty title, gray title text and swatch, and a hidden
     * question icon.
     */
    public TemplateColorView(Context context) {
        super(context);
        initViews("", Color.GRAY, Color.GRAY, false);
    }

    public TemplateColorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        String titleText = "";
        int titleTextColor = Color.GRAY;
        int color = Color.GRAY;
        boolean isQuestion = false;

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TemplateColorView);
        try {
            // getString yields null when title_text is not set, replacing the empty default above.
            titleText = attributes.getString(R.styleable.TemplateColorView_title_text);
            titleTextColor = attributes.getColor(R.styleable.TemplateColorView_title_text_color, Color.GRAY);
            color = attributes.getColor(R.styleable.TemplateColorView_template_color, Color.GRAY);
            isQuestion = attributes.getBoolean(R.styleable.TemplateColorView_is_question, false);
        } finally {
            attributes.recycle();
        }
        initViews(titleText, titleTextColor, color, isQuestion);
    }

    /**
     * Called once from each constructor; every later setter relies on the views found here.
     */
    void initViews(String titleText, int titleTextColor, int color, boolean isQuestion) {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_template_color, this, true);

        questionIconIv = (ImageView) findViewById(R.id.question_icon_iv);
        if (!isQuestion) {
            // GONE rather than INVISIBLE, so a hidden icon also takes no layout space.
            questionIconIv.setVisibility(GONE);
        }

        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(titleText);
        titleTv.setTextColor(titleTextColor);

        colorView = findViewById(R.id.color_view);
        colorView.setBackgroundColor(color);
        // Kept next to the background change so getColor matches what is drawn; setColor repeats
        // the same pair.
        currentColor = color;

        colorChooserIv = (ImageView) findViewById(R.id.color_chooser_iv);
        colorChooserIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so it may be set after construction; with
                // none set, a click does nothing.
                if (templateColorViewListener != null) {
                    templateColorViewListener.onColorChooserClick();
                }
            }
        });
    }

    public void setTemplateColorViewListener(TemplateColorViewListener templateColorViewListener) {
        this.templateColorViewListener = templateColorViewListener;
    }

    /**
     * Works whether or not the icon is shown; a GONE icon simply receives no clicks.
     */
    public void setOnQuestionIconClickListener(OnClickListener onClickListener) {
        questionIconIv.setOnClickListener(onClickListener);
    }

    public void setColor(int color) {
        this.colorView.setBackgroundColor(color);
        currentColor = color;
    }

    public int getColor() {
        return currentColor;
    }

    public interface TemplateColorViewListener {
        void onColorChooserClick();
    }
}
