package com.sytalor.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws progress, on a scale of 0 to 100, as an arc over a grey ring, clockwise from the top.
 */
public class CircleProgressBar extends View {

    private final int MAX_PROGRESS = 100;
    private Paint ringPaint;
    private Paint progressPaint;
    /**
     * Reused on every draw, so onDraw allocates nothing.
     */
    private RectF ringRect = new RectF();
    private int progress;

    public CircleProgressBar(Context context) {
        super(context);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.LTGRAY);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.GREEN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is a tenth of the smaller side thick and is centred in the view.
        float size = Math.min(getWidth(), getHeight());
        float strokeWidth = size / 10;
        ringPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);
        // The stroke is centred on the oval, so it is inset by half its width. For a 200×100 view,
        // size 100 and stroke 10 give a rect from 55,5 to 145,95, and the stroke's outer edge
        // reaches 50,0 to 150,100.
        float left = (getWidth() - size + strokeWidth) / 2;
        float top = (getHeight() - size + strokeWidth) / 2;
        ringRect.set(left, top, left + size - strokeWidth, top + size - strokeWidth);
        canvas.drawOval(ringRect, ringPaint);
        // -90 starts at the top. The sweep is 360 × progress / 100, so 33 gives 118.8°. Values
        // outside 0..100 are not clamped.
        canvas.drawArc(ringRect, -90, 360f * progress / MAX_PROGRESS, false, progressPaint);
    }

    public void setProgress(int progress) {
        // The invalidate call triggers a redraw with the new arc.
        this.progress = progress;
        invalidate();
    }
}
