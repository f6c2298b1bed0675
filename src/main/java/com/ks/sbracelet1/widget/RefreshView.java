/*
 * Refresh icon that spins only while isRefreshing is set. start() sets the flag and posts a
 * Runnable that turns the icon 20 degrees every 50 ms until stop() removes it. Detaching removes
 * the pending step but keeps the flag, so attaching again resumes the spin.
 */
package com.ks.sbracelet1.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.ks.sbracelet1.R;

public class RefreshView extends View {
	
	int w, h;
	Bitmap bmp_icon;
	int icon_w, icon_h;
	float degree;
	Handler mHandler = new Handler();
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			degree = (degree - 20) % 360;
			postInvalidate();
			// Reposts itself unconditionally; only removeCallbacks ends the loop.
			mHandler.postDelayed(runnable, 50);
		}
	};

	PaintFlagsDrawFilter filter;
	
	boolean isRefreshing = false;
	
	public RefreshView(Context context) {
		super(context);
		init();
	}
	
	public RefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init(){
		bmp_icon = BitmapFactory.decodeResource(getResources(), R.drawable.home_refresh);
		icon_w = bmp_icon.getWidth()/2;
		icon_h = bmp_icon.getHeight()/2;
		filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(filter);
		canvas.save();
		canvas.rotate(-degree, w, h);
		canvas.drawBitmap(bmp_icon, w - icon_w, h - icon_h, null);
		canvas.restore();
	}
	
	public boolean isRefreshing(){
		return isRefreshing;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(isRefreshing){
			// Removing first keeps a single loop when the view is attached again.
			mHandler.removeCallbacks(runnable);
			mHandler.post(runnable);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(runnable);
		super.onDetachedFromWindow();
	}

	public void start(){
		// The flag check keeps a second start from adding a parallel loop that would double the
		// speed.
		if(!isRefreshing){
			isRefreshing = true;
			mHandler.post(runnable);
		}
	}
	
	public void stop(){
		mHandler.removeCallbacks(runnable);
		isRefreshing = false;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Half sizes serve as the rotation pivot and the centre for drawing.
		this.w = w/2;
		this.h = h/2;
		super.onSizeChanged(w, h, oldw, oldh);
	}

}
