/*
 * Draws three layers in order: a translucent dark disc, then a ring arc that starts at twelve
 * o'clock and sweeps clockwise in proportion to progress over max, then the text centred on the
 * disc. All sizes come from the view's current width and height at draw time. Each setter stores
 * its value and calls invalidate(), so the next onDraw picks it up.
 */
package com.ixnevex.assembly.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring filled to progress/max in its colour, with its text in the middle. */
public class RoundProgressBar extends View {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private String textContent = "";
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(0x99000000);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCricleColor(int color) {
        ringPaint.setColor(color);
        invalidate();
    }

    /** The text is also the view's description, so that it is read out. */
    public void setTextContnet(String text) {
        textContent = text;
        setContentDescription(text);
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the width, at least 2 px; a 120 px view gets 10 px.
        float stroke = Math.max(getWidth() / 12f, 2f);
        // Subtracting the stroke keeps the ring inside the view: 120×120 gives a radius of 50, and
        // the stroke reaches out to 55.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, backgroundPaint);
        ringPaint.setStrokeWidth(stroke);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Progress above max is clamped, and a max of 0 or less draws no arc; 25 of 100 sweeps
        // 90°.
        float sweep = max > 0 ? 360f * Math.min(progress, max) / max : 0;
        canvas.drawArc(oval, -90, sweep, false, ringPaint);
        // Text height follows the radius, so the text scales with the view.
        textPaint.setTextSize(radius * 0.6f);
        // Shifting the baseline by half of ascent plus descent centres the text vertically on cy.
        canvas.drawText(textContent, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
