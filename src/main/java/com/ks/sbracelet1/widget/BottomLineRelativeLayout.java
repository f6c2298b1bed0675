/*
 * A RelativeLayout that draws a solid or dashed horizontal line near its top or bottom edge once
 * its children are drawn. Colour, stroke width, style, position and dash and gap lengths come from
 * LineAttr attributes, read once in init, and drawBottomLine applies them on every dispatchDraw.
 * When created in code without attributes, lineStyle and linePosition stay 0, so it draws a solid
 * 1 px split_line-coloured line at y = 1.
 */
package com.ks.sbracelet1.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ks.sbracelet1.R;

public class BottomLineRelativeLayout extends RelativeLayout {

	private int color;

	private int lineHeight;

	private int lineStyle;

	private int linePosition;

	private int dotWidth = 3;

	private int specWidth = 2;

	static final int STYLE_LINE = 0;

	static final int STYLE_SPOT = 1;

	static final int POSTION_TOP = 1;

	static final int POSTION_BOTTOM = 3;

	public BottomLineRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public BottomLineRelativeLayout(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		if (attrs == null) {
			color = getContext().getResources().getColor(R.color.split_line);
			lineHeight = 1;
		} else {
			TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.LineAttr);
			color = t.getColor(R.styleable.LineAttr_lineColor, context.getResources().getColor(R.color.split_line));
			// lineHeight becomes the stroke width in pixels; it is read as an integer, not a
			// dimension.
			lineHeight = t.getInt(R.styleable.LineAttr_lineHeight, 1);
			lineStyle = t.getInt(R.styleable.LineAttr_lineStyle, STYLE_LINE);
			linePosition = t.getInt(R.styleable.LineAttr_linePositon, POSTION_BOTTOM);
			dotWidth = t.getInt(R.styleable.LineAttr_dotWidth, 3);
			specWidth = t.getInt(R.styleable.LineAttr_specWidth, 2);
			// Recycled after all values have been copied out.
			t.recycle();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Runs after the children are drawn, so the line is painted over them.
		drawBottomLine(canvas);
	}

	@SuppressLint("DrawAllocation")
	private void drawBottomLine(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStrokeWidth(lineHeight);
		// Every position except POSTION_BOTTOM, whether POSTION_TOP or 0, leaves the line at y =
		// 1.
		float y = 1;
		if (linePosition == POSTION_BOTTOM) {
			// The line sits one pixel above the measured bottom so it stays within the view.
			y = this.getMeasuredHeight() - 1;
		}
		if (lineStyle == STYLE_LINE) {
			canvas.drawLine(0, y, getMeasuredWidth(), y, paint);
		} else {
			int width = this.getMeasuredWidth();
			// One period is a specWidth gap and then a dotWidth dash.
			int splitW = dotWidth + specWidth;
			int curW = 0;
			// The loop ends once a dash would begin past the width: with dotWidth 3, specWidth 2
			// and width 12, dashes span 2 to 5 and 7 to 10, and at curW 10 the check 13 < 12
			// fails.
			while (dotWidth + curW < width) {
				canvas.drawLine(curW + specWidth, y, curW + splitW, y, paint);
				curW += splitW;
			}
		}
	}

}
