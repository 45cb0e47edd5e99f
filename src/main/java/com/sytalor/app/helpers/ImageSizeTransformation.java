/*
 * A Picasso transformation that shrinks a bitmap to fit within a maximum width and height while
 * keeping its aspect ratio, and leaves smaller bitmaps untouched. The limits are part of the cache
 * key, so the same image at different limits is cached separately.
 */
package com.sytalor.app.helpers;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class ImageSizeTransformation implements Transformation {

    private int maxWidth;
    private int maxHeight;

    public ImageSizeTransformation(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        int widthDiff = srcWidth - maxWidth;
        int heightDiff = srcHeight - maxHeight;
        if (widthDiff > 0 || heightDiff > 0) {
            float aspect = (float) srcWidth / srcHeight;
            int width;
            int height;
            // Scale to the limit of the side that exceeds it most in proportion, keeping the
            // aspect ratio
            if ((float) srcWidth / maxWidth > (float) srcHeight / maxHeight) {
                width = maxWidth;
                height = (int)(maxWidth / aspect);
            } else {
                height = maxHeight;
                width = (int)(maxHeight * aspect);
            }
            Bitmap result = Bitmap.createScaledBitmap(source, width, height, false);
            // When a new bitmap is returned, Picasso expects the transformation to recycle the
            // source.
            source.recycle();
            return result;
        }
        return source;
    }

    @Override
    public String key() {
        return getClass().getSimpleName() + maxWidth + "x" + maxHeight;
    }
}
