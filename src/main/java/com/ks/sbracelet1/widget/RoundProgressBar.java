/*
 * Draws a background ring and, over it, a progress arc or pie whose sweep is progress/max of a
 * full circle, starting at the top.
 */
package com.ks.sbracelet1.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ks.sbracelet1.R;

/**
 * 圆环进度条：底环加上按progress/max画出的进度弧
 */
public class RoundProgressBar extends View {

	/**
	 * Values of the style attribute: STROKE draws an arc along the ring, FILL a pie slice.
	 */
	public static final int STROKE = 0;
	public static final int FILL = 1;

	private Paint paint = new Paint();
	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int max;
	private int style;
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		// Attribute defaults are a light grey ring, green progress, a 10 px width, max 100 and
		// STROKE.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 10);
		max = a.getInt(R.styleable.RoundProgressBar_max, 100);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Centre comes from the width alone, so the view is drawn as if square; the radius is
		// inset by half the stroke so the ring stays inside, e.g. width 200 and roundWidth 10 give
		// centre 100 and radius 95.
		float centre = getWidth() / 2f;
		float radius = centre - roundWidth / 2;
		paint.setStrokeWidth(roundWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(roundColor);
		canvas.drawCircle(centre, centre, radius, paint);

		paint.setColor(roundProgressColor);
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL);
			// The sweep starts at -90 degrees, the top, and runs clockwise: progress 25 of 100
			// sweeps 90 degrees.
			canvas.drawArc(oval, -90, 360f * progress / max, true, paint);
		} else {
			canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		}
	}

	public synchronized void setProgress(int progress) {
		// Clamped to 0..max; postInvalidate lets the call come from any thread.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}
}
