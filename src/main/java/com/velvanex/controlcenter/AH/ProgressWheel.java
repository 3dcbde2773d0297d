/*
 * Draws a grey full ring with a blue arc over it, whose sweep equals progress in degrees, starting
 * at the top. setProgress stores the value and invalidates, so onDraw repaints with it.
 */
package com.velvanex.controlcenter.AH;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A wheel whose arc shows a share of a full turn, in degrees 0..360.
 */
public class ProgressWheel extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Degrees swept by the blue arc; the grey ring always covers the full 360.
     */
    int progress = 0;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(8);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(8);
        barPaint.setColor(Color.rgb(33, 150, 243));
    }

    /**
     * Brings the arc to the given degrees, at most a full turn. ControlService hands in the whole
     * current figure each time the panel opens, so the arc shows that figure rather than a sum.
     */
    public void setProgress(int degrees) {
        progress = Math.min(360, degrees);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The 8 px inset matches the stroke width, so the stroke drawn on the oval's edge stays
        // inside the view.
        bounds.set(8, 8, getWidth() - 8, getHeight() - 8);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // Starting at -90 puts the arc's start at the top, and it sweeps clockwise: a progress of
        // 90 fills the quarter from the top to the right side.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
    }
}
