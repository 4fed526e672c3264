/*
 * Draws a progress ring with a centered percentage label. The ring is a translucent full circle
 * with an opaque arc on top, starting at the top and sweeping clockwise in proportion to progress.
 * The label is the number followed by "%", each drawn with its own paint and centered together as
 * one unit. setProgress and updateProgressAnimation both invalidate the view, so either change is
 * redrawn.
 */
package com.brinodex.shoot.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brinodex.shoot.app.R;

/**
 * Draws the progress (0 to 100) as a ring filling clockwise from the top, with the percent and a
 * "%" suffix in the middle. Sizes start at the large send dimensions until updateProgressAnimation
 * changes them.
 */
public class ShootProgressCircle extends View {

    private static final String SUFFIX = "%";
    private static final int MAX_PROGRESS = 100;
    private static final int FINISHED_COLOR = Color.WHITE;
    /**
     * Translucent white: the top byte is alpha and the rest is white, so the unfilled track shows
     * faintly behind the arc.
     */
    private static final int UNFINISHED_COLOR = 0x4DFFFFFF;

    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint suffixPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw, so onDraw allocates no rectangle per frame.
     */
    private final RectF ring = new RectF();
    private int progress;

    public ShootProgressCircle(Context context) {
        this(context, null);
    }

    public ShootProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setColor(FINISHED_COLOR);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setColor(UNFINISHED_COLOR);
        textPaint.setColor(FINISHED_COLOR);
        suffixPaint.setColor(FINISHED_COLOR);

        Resources resources = getResources();
        updateProgressAnimation(resources.getDimensionPixelSize(R.dimen.send_progress_text_size_large),
                resources.getDimensionPixelSize(R.dimen.send_progress_suffix_text_size_large),
                resources.getDimensionPixelSize(R.dimen.send_progress_finished_stroke_width));
    }

    public int getProgress() {
        return progress;
    }

    /**
     * The value is stored as given, with no clamping to 0 to 100, and the label prints it raw.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Sets the percent text size, the "%" text size and the ring width, all in pixels.
     */
    public void updateProgressAnimation(int textSize, int suffixTextSize, int finishedStrokeWidth) {
        textPaint.setTextSize(textSize);
        suffixPaint.setTextSize(suffixTextSize);
        finishedPaint.setStrokeWidth(finishedStrokeWidth);
        // Both paints get the same width, so the filled arc exactly covers the track beneath it.
        unfinishedPaint.setStrokeWidth(finishedStrokeWidth);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is inset by half its width so the stroke stays inside the view.
        float inset = finishedPaint.getStrokeWidth() / 2;
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(ring, unfinishedPaint);
        // -90 degrees is twelve o'clock. Progress 25 sweeps 25 * 360 / 100 = 90 degrees, a quarter
        // ring ending at three o'clock.
        canvas.drawArc(ring, -90, progress * 360f / MAX_PROGRESS, false, finishedPaint);

        String text = String.valueOf(progress);
        float textWidth = textPaint.measureText(text);
        // Centers the number and the suffix as one unit: x is half the leftover width, and the
        // suffix is drawn at x plus the number's width.
        float x = (getWidth() - textWidth - suffixPaint.measureText(SUFFIX)) / 2;
        // ascent is negative, so subtracting descent + ascent moves the baseline down to center
        // the text vertically. Height 200, ascent -40 and descent 10 give y = (200 + 30) / 2 =
        // 115.
        float y = (getHeight() - (textPaint.descent() + textPaint.ascent())) / 2;
        canvas.drawText(text, x, y, textPaint);
        canvas.drawText(SUFFIX, x + textWidth, y, suffixPaint);
    }
}
