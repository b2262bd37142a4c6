/*
 * Stand-in for com.shinelw.library.ColorArcProgressBar (a view no registry serves): an arc filled
 * to currentValues of maxValues, with the value and a unit text in its middle.
 */
package com.shinelw.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ColorArcProgressBar extends View {
    private static final float START_ANGLE = 135, SWEEP_ANGLE = 270;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float maxValues = 100;
    private float currentValues;
    private String unit = "";

    public ColorArcProgressBar(Context context) {
        this(context, null);
    }

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMaxValues(float maxValues) {
        this.maxValues = maxValues;
        invalidate();
    }

    public void setCurrentValues(float currentValues) {
        this.currentValues = Math.max(0, Math.min(currentValues, maxValues));
        invalidate();
    }

    public float getCurrentValues() {
        return currentValues;
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        arcPaint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        arcPaint.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        arcPaint.setColor(Color.rgb(0x43, 0xA0, 0x47));
        canvas.drawArc(bounds, START_ANGLE, SWEEP_ANGLE * currentValues / maxValues, false, arcPaint);
        textPaint.setTextSize(stroke * 2);
        canvas.drawText(Math.round(currentValues) + "%", getWidth() / 2f, getHeight() / 2f, textPaint);
        textPaint.setTextSize(stroke);
        canvas.drawText(unit, getWidth() / 2f, getHeight() / 2f + stroke * 1.5f, textPaint);
    }
}
