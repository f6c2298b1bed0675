/*
 * Draws a sleep timeline: a horizontal axis with evenly spaced tick marks and labels, optional
 * y-axis labels, and one filled bar per sleep item. Each bar's horizontal span is the item's
 * offset and duration scaled against xMax, and its height and color come from the item's type.
 * Layout settings come from the chart styleable attributes in the constructor, and the pixel size
 * is captured in onSizeChanged. onDraw paints the axis and then the bars with one shared Paint, so
 * bars cover the axis where they overlap.
 */
package com.ks.sbracelet1.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ks.sbracelet1.R;
import com.ks.sbracelet1.vo.SleepItem;

import java.util.List;

public class SleepChartView extends View {
	/**
	 * One Paint serves every drawing step, so each step must set the color, text size, alignment
	 * or style it needs. Any setting a step leaves behind carries into the next step and the next
	 * frame.
	 */
	private Paint p;
	/**
	 * Height and width come from onSizeChanged and stay zero until the view is first laid out, so
	 * all geometry collapses to the padding before then.
	 */
	private int h;
	private int w;
	
	private float paddingLeft;
	private float paddingRight;
	private float paddingTop;
	private float paddingBottom;
	private float barWidthRate;
	
	/**
	 * Number of tick marks on the x axis. A value below 2 draws no ticks.
	 */
	private int  xLablesCount;
	
	private int yMax = 3000;
	
	private List<String> xLables;
	private List<String> yLables;
	
	private List<SleepItem> items;
	
	/**
	 * drawBar picks these by type: index 2 for type 1, index 1 for type 2 and index 0 for type 3.
	 */
	private int[] colors = new int[]{
			Color.parseColor("#F5E258"),
			Color.parseColor("#20D2F6"),
			Color.parseColor("#0D9BE3")
	};
	private int xMin;
	/**
	 * drawBar divides item positions by this value, measuring from zero, so it is the axis end in
	 * the same units as item offset and duration.
	 */
	private int xMax;
	private int yMin;

	public SleepChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		
		TypedArray a = context.obtainStyledAttributes(attrs, 
				R.styleable.chart);
		xLablesCount = a.getInt(R.styleable.chart_xLablesCount, 0);
		paddingLeft = a.getDimension(R.styleable.chart_paddingLeft, 20);
		paddingRight = a.getDimension(R.styleable.chart_paddingRight, 20);
		paddingTop = a.getDimension(R.styleable.chart_paddingTop, 60);
		paddingBottom = a.getDimension(R.styleable.chart_paddingBottom, 60);
		barWidthRate = a.getFloat(R.styleable.chart_barWidth, 0.7f);
		// Keeps the rate within 0.1 to 1, so 1.5 becomes 1 and 0.05 becomes 0.1.
		if(barWidthRate > 1){
			barWidthRate = 1f;
		}else if(barWidthRate < 0.1f){
			barWidthRate = 0.1f;
		}
		xMin = a.getInt(R.styleable.chart_xMin, 0);
		xMax = a.getInt(R.styleable.chart_xMax, 480);
		yMin = a.getInt(R.styleable.chart_yMin, 0);
		yMax = a.getInt(R.styleable.chart_yMax, 3000);
		
		// Every attribute has been read by this point, and the TypedArray must not be touched
		// after it is recycled.
		a.recycle();
	}
	
	private void init(){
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
	}
	
	/**
	 * 画坐标轴
	 */
	private void drawAxis(Canvas canvas, Paint p){
		p.setColor(Color.parseColor("#ffffff"));
		//画x轴上的线
		canvas.drawLine(paddingLeft, h - paddingBottom, w - paddingRight, h - paddingBottom, p);
		
		//画标记点
		if(xLablesCount >= 2){
			p.setStrokeWidth(2);
			
			float x_offset = paddingLeft;
			// n ticks leave n-1 gaps, so the first tick sits at paddingLeft and the last at w -
			// paddingRight. For example, width 500, padding 20 on each side and 5 ticks give 460/4
			// = 115 px per gap.
			float xLableLength = (w - paddingLeft - paddingRight)/(xLablesCount - 1);
			for(int i = 0;i < xLablesCount;i++){
				//画x轴上面突出的小坐标
				canvas.drawLine(x_offset, h - paddingBottom, x_offset, h - paddingBottom + 5, p);
				x_offset += xLableLength;
			}
		}
		
		//画x轴上的标记值
		if(xLables != null && xLables.size() >= 2){
			p.setStrokeWidth(2);
			p.setTextSize(33);
			
			float x_offset = paddingLeft;
			float xLableLength = (w - paddingLeft - paddingRight)/(xLables.size() - 1);
			for(int i = 0;i < xLables.size();i++){
				// The first label is left-aligned and the last right-aligned so both stay inside
				// the axis ends, while middle labels center on their tick.
				if(i == 0){
					p.setTextAlign(Paint.Align.LEFT);
				}else if(i == xLables.size()-1){
					p.setTextAlign(Paint.Align.RIGHT);
				}else{
					p.setTextAlign(Paint.Align.CENTER);
				}
				canvas.drawText(xLables.get(i), x_offset, h - paddingBottom + 35, p);
				x_offset += xLableLength;
			}
		}
		
		//画y轴上面的标记值
		if(yLables != null && yLables.size() >= 2){
			p.setStrokeWidth(2);
			p.setTextSize(27);
			p.setTextAlign(Paint.Align.RIGHT);
			p.setStyle(Paint.Style.FILL);
			
			// y labels step upward from the axis line to paddingTop in equal gaps.
			float y_offset = (h - paddingBottom);
			float yLableLength = (h - paddingBottom - paddingTop)/(yLables.size() -1);
			for(int i = 0;i < yLables.size();i++){
				// Index 0 would sit on the x axis and is skipped. The other labels end at
				// paddingLeft with their baseline 15 px below their gridline position.
				if(i != 0){
					canvas.drawText(yLables.get(i), paddingLeft, y_offset + 15, p);
				}
				y_offset -= yLableLength;
			}
		}
	}
	
	/**
	 * 画柱形图
	 */
	private void drawBar(Canvas canvas, Paint p){
		// A null list draws no bars, and an empty list draws none either.
		if(items != null){
			p.setStyle(Paint.Style.FILL);
			
			float xAxisLength = w - paddingLeft - paddingRight;
			float yAxisLength = h - paddingTop - paddingBottom;
			
			// The bars stop one pixel above the axis line's y, so they do not paint over the axis.
			float bottom = h - paddingBottom - 1;
			
			for(SleepItem item : items){
				// For example, xMax 480, axis length 460, offset 120 and duration 60 give left =
				// 20 + 115 = 135 and right = 20 + 180*460/480 = 192.5.
				float left2 = paddingLeft + item.getOffset()*xAxisLength/xMax;
				float right2 = paddingLeft + (item.getOffset() + item.getDuration())*xAxisLength/xMax;
				
				// Only the right edge is clamped to the axis end, and the left edge is left as
				// computed.
				if(right2 > w - paddingRight){
					right2 = w - paddingRight;
				}
				
				// 未知类型按清醒高度绘制
				float top = paddingTop + 2*yAxisLength/3;
				
				// Type 1 fills the full plot height, type 2 two thirds of it and type 3 one third.
				// Any other type keeps the one-third height and whatever color the Paint last
				// held.
				switch (item.getType()) {
				case 1:
					top = paddingTop;
					p.setColor(colors[2]);

					break;
				case 2:
					top = paddingTop + 1*yAxisLength/3;
					p.setColor(colors[1]);
					break;
				case 3:
					top = paddingTop + 2*yAxisLength/3;
					p.setColor(colors[0]);
					break;

				default:
					break;
				}
				
				canvas.drawRect(left2, top, right2, bottom, p);
				
			}
		}
	}
	
	public void setxLablesCount(int xLablesCount) {
		this.xLablesCount = xLablesCount;
	}

	public void setxLables(List<String> xLables) {
		this.xLables = xLables;
	}

	public void setyLables(List<String> yLables) {
		this.yLables = yLables;
	}
	
	/**
	 * This is the only setter that requests a redraw, and postInvalidate may be called from a
	 * non-UI thread. Set labels and ranges before calling it.
	 */
	public void setItems(List<SleepItem> items){
		this.items = items;
		postInvalidate();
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
	
	
	
}
