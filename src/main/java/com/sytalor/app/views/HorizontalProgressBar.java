/*
 * Draws a filled bar from the left edge whose width is the progress percentage of the view's
 * width, in a colour from XML or green by default; setProgress stores a new value and requests a
 * redraw.
 */
package com.sytalor.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sytalor.app.R;

public class HorizontalProgressBar extends View {

    /**
     * Progress is read as a value out of 100.
     */
    private final int MAX_PROGRESS = 100;
    private Paint paint;
    private int progress;
    private int progressWidth;

    public HorizontalProgressBar(Context context) {
        super(context);
        init(Color.GREEN, 0);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = Color.GREEN;
        int progress = 0;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBar);
        try {
            color = a.getColor(R.styleable.HorizontalProgressBar_progress_color, Color.GREEN);
            progress = a.getInt(R.styleable.HorizontalProgressBar_progress_value, 0);
        } finally {
            a.recycle();
        }
        init(color, progress);
    }

    private void init(int color, int progress) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        this.progress = progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer math, multiplying before dividing: width 300 at progress 45 gives 13500 / 100 =
        // 135 pixels, whereas dividing first would give 0.
        progressWidth = getWidth() * progress / MAX_PROGRESS;
        canvas.drawRect(0, 0, progressWidth, getHeight(), paint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // invalidate schedules onDraw, which recomputes the width.
        invalidate();
    }
}
