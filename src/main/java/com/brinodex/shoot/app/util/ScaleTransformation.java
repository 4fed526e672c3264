/*
 * A Picasso transformation that resizes a bitmap to a fixed width and keeps its aspect ratio. It
 * draws the source onto a new bitmap through a scaling matrix with bitmap filtering, then recycles
 * the source.
 */
package com.brinodex.shoot.app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Scale image transformation;
 */
public class ScaleTransformation implements Transformation {

    protected int width;

    public ScaleTransformation(int width) {
        this.width = width;
    }

    @Override
    public Bitmap transform(Bitmap source) {

        // Integer arithmetic truncates the height: a 1000x500 source at width 400 gives
        // 500*400/1000 = 200.
        int targetHeight = (int) Math.floor((source.getHeight() * (this.width)) / source.getWidth());

        Bitmap result = Bitmap.createBitmap(this.width, targetHeight, Bitmap.Config.ARGB_8888);

        float scaleX = (float) (this.width) / source.getWidth();
        float scaleY = (float) (targetHeight) / source.getHeight();

        Matrix scale = new Matrix();
        scale.setScale(scaleX, scaleY, 0, 0);

        Canvas canvas = new Canvas(result);
        canvas.setMatrix(scale);
        canvas.drawBitmap(source, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        // Picasso requires the input bitmap to be recycled when the transformation returns a
        // different one.
        if (result != source) {
            source.recycle();
        }

        return result;

    }

    /**
     * Picasso uses this key for caching, so it names the target width.
     */
    @Override
    public String key() {
        return "scale_transformation_" + width;
    }
}
