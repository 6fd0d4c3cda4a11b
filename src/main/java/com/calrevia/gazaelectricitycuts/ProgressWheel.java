package com.calrevia.gazaelectricitycuts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Wheel that draws the elapsed part of the current period as an arc of progress degrees (0 to
 * 360) over a pale rim, starting at the top and running clockwise.
 */
public class ProgressWheel extends View {
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int progress = 0;
	private int barLength = 20;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setColor(Color.argb(80, 255, 255, 255));
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setColor(Color.BLUE);
	}

	/** Sets the bar's length across the rim, its thickness, in dp. */
	public void setBarLength(int barLength) {
		this.barLength = barLength;
	}

	/** Sets the arc of the bar in degrees, 0 to 360. */
	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setBarColor(int barColor) {
		barPaint.setColor(barColor);
	}

	/** Redraws the wheel with the current progress, colour and length. */
	public void refreshTheWheel() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = barLength * getResources().getDisplayMetrics().density;
		rimPaint.setStrokeWidth(width);
		barPaint.setStrokeWidth(width);
		bounds.set(getPaddingLeft() + width / 2, getPaddingTop() + width / 2,
				getWidth() - getPaddingRight() - width / 2, getHeight() - getPaddingBottom() - width / 2);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		canvas.drawArc(bounds, -90, progress, false, barPaint);
	}
}
