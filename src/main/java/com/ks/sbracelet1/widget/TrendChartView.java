/*
 * Draws a bar chart of an int array. Each value gets an equal slot across the axis, with one or
 * two rows of x labels centered in their slots. An optional dashed target line carries a label box
 * with a bitmap and text. Values are clamped to yMin..yMax and scaled linearly into the plot
 * height. onDraw paints the axis, then the bars, then the target, so the target is drawn on top.
 * Only setDatas requests a redraw.
 */
package com.ks.sbracelet1.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ks.sbracelet1.R;

import java.util.List;

public class TrendChartView extends View {
	/**
	 * A single Paint is shared by every drawing step, so text size, alignment and color left by
	 * one step carry into the next step and the next frame.
	 */
	Paint p;

	int h;
	int w;

	float paddingLeft;
	float paddingRight;
	float paddingTop;
	float paddingBottom;
	float barWidthRate;

	int barColor;
	int axisColor;

	int yMax = 3000;

	List<String> xLables;
	List<String> secondXLables;
	int[] datas;
	int xMin;
	int xMax;
	int yMin;
	String targetShow;
	int targetValue;
	int targetBmpResId;
	Bitmap targetBmp;
	int targetLineColor;
	int targetBgColor;

	/**
	 * Without attributes, the paddings and colors stay 0, which makes the axis and bars
	 * transparent. yMax keeps 3000.
	 */
	public TrendChartView(Context context) {
		super(context);
		init();
	}

	public TrendChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Only this constructor reads the chart attributes.
	 */
	public TrendChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.chart);

		paddingLeft = a.getDimension(R.styleable.chart_paddingLeft, 20);
		paddingRight = a.getDimension(R.styleable.chart_paddingRight, 20);
		paddingTop = a.getDimension(R.styleable.chart_paddingTop, 60);
		paddingBottom = a.getDimension(R.styleable.chart_paddingBottom, 60);
		barWidthRate = a.getFloat(R.styleable.chart_barWidth, 0.7f);
		barColor = a.getColor(R.styleable.chart_barColor, Color.parseColor("#A8C97A"));
		// Keeps the rate between 0.1 and 1.
		if (barWidthRate > 1) {
			barWidthRate = 1f;
		} else if (barWidthRate < 0.1f) {
			barWidthRate = 0.1f;
		}
		xMin = a.getInt(R.styleable.chart_xMin, 0);
		xMax = a.getInt(R.styleable.chart_xMax, 1440);
		yMin = a.getInt(R.styleable.chart_yMin, 0);
		yMax = a.getInt(R.styleable.chart_yMax, 3000);
		axisColor = a.getColor(R.styleable.chart_axisColor, Color.parseColor("#999999"));

		a.recycle();
	}

	private void init() {
		p = new Paint();
		p.setAntiAlias(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.w = w;
		this.h = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawAxis(canvas, p);
		drawBar(canvas, p);
		drawTarget(canvas, p);
	}

	private void drawAxis(Canvas canvas, Paint p) {
		p.setColor(axisColor);
		// 画x轴上的线
		canvas.drawLine(paddingLeft, h - paddingBottom, w - paddingRight, h
				- paddingBottom, p);

		// 画x轴上的标记值
		if (xLables != null && xLables.size() >= 2) {
			p.setStrokeWidth(2);
			p.setTextSize(30);
			p.setTextAlign(Paint.Align.CENTER);

			// Slot width is the axis width divided by the label count, and each label sits at its
			// slot's center. For example, 680 px and 7 labels give 97.1 px slots, with the first
			// label at paddingLeft + 48.6.
			float xLableLength = (w - paddingLeft - paddingRight)
					/ xLables.size();
			float x_offset = paddingLeft + xLableLength / 2;
			for (int i = 0; i < xLables.size(); i++) {
				canvas.drawText(xLables.get(i), x_offset, h - paddingBottom
						+ 40, p);
				x_offset += xLableLength;
			}
		}

		// 画x轴上的第二行标记值
		if (secondXLables != null && secondXLables.size() >= 2) {
			float x_offset;
			float xLableLength;
			// The second row sits 80 px below the axis. It uses the text size and center alignment
			// set by the first-row block, and if that block is skipped it uses whatever the Paint
			// was last set to.
			xLableLength = (w - paddingLeft - paddingRight)
					/ secondXLables.size();
			x_offset = paddingLeft + xLableLength / 2;
			for (int i = 0; i < secondXLables.size(); i++) {
				canvas.drawText(secondXLables.get(i), x_offset, h
						- paddingBottom + 80, p);
				x_offset += xLableLength;
			}
		}
	}

	private void drawTarget(Canvas canvas, Paint p) {
		p.setColor(targetLineColor);
		// 画目标虚线及目标标签
		if (targetBmpResId != 0) {
			float yAxisLength = h - paddingTop - paddingBottom;
			// Scales against yMin to yMax, as the bars do. For example, yMax 3000, target 1500 and
			// 400 px give paddingTop + 200.
			float top = paddingTop + (yMax - targetValue) * yAxisLength / (yMax - yMin);
			float x_offset = paddingLeft;
			float lineLength = 7f;
			float lineSpace = 10f;
			// 每段线长7，起点间隔10
			while (x_offset < w - paddingRight) {
				canvas.drawLine(x_offset, top, x_offset + lineLength, top, p);
				x_offset += lineSpace;
			}

			p.setColor(targetBgColor);
			// The label box starts 40 px right of the axis start and spans from 80 px to 20 px
			// above the target line.
			float left2 = paddingLeft + 40;
			float top2 = top - 80;
			float right2 = left2 + calTargetBgWidth();
			float bottom2 = top - 20;
			canvas.drawRect(left2, top2, right2, bottom2, p);

			p.setColor(Color.WHITE);
			p.setTextAlign(Paint.Align.LEFT);
			p.setTextSize(33);
			// The bitmap is vertically centered in the 60 px box, and the text follows it after a
			// 20 px gap with its baseline 18 px above the box bottom.
			canvas.drawBitmap(targetBmp, left2 + 10,
					top2 + (bottom2 - top2 - targetBmp.getHeight()) / 2, p);
			canvas.drawText(targetShow,
					left2 + targetBmp.getWidth() + 20, bottom2 - 18, p);

		}
	}

	/**
	 * Estimates the box width as the bitmap width plus 35 px per character between '0' and 'z' and
	 * 45 px per other character. For example, a 40 px bitmap and "8h30m" give 40 + 5*35 = 215.
	 */
	private int calTargetBgWidth() {
		int width = targetBmp.getWidth();
		int countNumber = 0;
		for (int i = 0; i < targetShow.length(); i++) {
			if (targetShow.charAt(i) >= '0' && targetShow.charAt(i) <= 'z') {
				countNumber++;
			}
		}
		width += countNumber * 35 + (targetShow.length() - countNumber) * 45;
		return width;
	}

	private void drawBar(Canvas canvas, Paint p) {
		if (datas != null) {
			p.setColor(barColor);
			p.setStyle(Paint.Style.FILL);

			float xLableLength = (w - paddingLeft - paddingRight)
					/ (datas.length);
			// Each bar is centered in its slot with equal space on both sides. For example, a
			// 97.14 px slot at rate 0.7 gives a 68 px bar with 14.57 px on each side.
			float barWidth = xLableLength * barWidthRate;
			float barSpace = (xLableLength - barWidth) / 2;
			float yRectHeight = h - paddingBottom - paddingTop;

			float left = paddingLeft + barSpace;
			float bottom = h - paddingBottom - 1;
			float top;
			for (int value : datas) {
				// Values outside yMin..yMax are clamped, so a bar never rises above paddingTop or
				// drops below the axis.
				if (value > yMax) {
					value = yMax;
				} else if (value < yMin) {
					value = yMin;
				}
				// For example, yMin 0, yMax 3000, a 400 px plot and value 750 give 400 - 100, so
				// top = paddingTop + 300.
				top = paddingTop
						+ (yRectHeight - ((value - yMin) * yRectHeight / (yMax - yMin)));
				canvas.drawRect(left, top, left + barWidth, bottom, p);
				left += xLableLength;
			}
		}
	}

	public void setxLables(List<String> xLables) {
		this.xLables = xLables;
	}

	/**
	 * Redraws through postInvalidate, which may be called off the UI thread. The other setters do
	 * not redraw, so set them before this one.
	 */
	public void setDatas(int[] datas) {
		this.datas = datas;
		if (datas == null) {
			postInvalidate();
		} else {
			postInvalidate();
		}
	}

	public void setxMin(int xMin) {
		this.xMin = xMin;
	}

	public void setxMax(int xMax) {
		this.xMax = xMax;
	}

	public void setyMin(int yMin) {
		this.yMin = yMin;
	}

	public void setyMax(int yMax) {
		this.yMax = yMax;
	}

	public void setSecondXLabels(List<String> secondXLables) {
		this.secondXLables = secondXLables;
	}

	/**
	 * targetValue is clamped to 0..current yMax, so call setyMax first. The bitmap is decoded only
	 * for a nonzero id. This method does not request a redraw.
	 */
	public void setTarget(int targetValue, String targetShow,
			int targetBmpResId, int targetBgColor, int targetLineColor) {
		if (targetValue > yMax) {
			this.targetValue = yMax;
		} else if (targetValue < 0) {
			this.targetValue = 0;
		} else {
			this.targetValue = targetValue;
		}
		this.targetShow = targetShow;
		this.targetBmpResId = targetBmpResId;
		if (targetBmpResId != 0) {
			targetBmp = BitmapFactory.decodeResource(getResources(),
					targetBmpResId);
		}
		this.targetBgColor = targetBgColor;
		this.targetLineColor = targetLineColor;
	}
}
