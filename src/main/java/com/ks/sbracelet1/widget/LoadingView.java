/*
 * Spinning loading icon: a Runnable on a main-thread Handler steps an angle by 20 degrees every 50
 * ms and requests a redraw. onDraw rotates the bitmap about the view centre. Spinning begins at
 * construction and again when the view is attached; stop() removes the pending step.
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

public class LoadingView extends View {
	
	int w, h;
	Bitmap bmp_icon;
	int icon_w, icon_h;
	float degree;
	Handler mHandler = new Handler();
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// degree runs 0, -20 to -340, then -360 % 360 gives 0, since Java's remainder keeps
			// the sign; onDraw rotates by -degree, so the icon turns clockwise.
			degree = (degree - 20) % 360;
			postInvalidate();
			// Turns only while in a window; onAttachedToWindow starts it again.
			if (getWindowToken() != null) {
				mHandler.postDelayed(runnable, 50);
			}
		}
	};

	PaintFlagsDrawFilter filter;
	
	public LoadingView(Context context) {
		super(context);
		init();
	}
	
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init(){
		bmp_icon = BitmapFactory.decodeResource(getResources(), R.drawable.global_loading_icon);
		// Half sizes, so drawing at centre minus half puts the bitmap in the middle.
		icon_w = bmp_icon.getWidth()/2;
		icon_h = bmp_icon.getHeight()/2;
		
		filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
		
		// Starts spinning when built; start() never adds a second turn to a running one.
		mHandler.post(runnable);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(filter);
		canvas.save();
		// w and h hold half the view size, making them the pivot; both are 0 until the first
		// onSizeChanged.
		canvas.rotate(-degree, w, h);
		canvas.drawBitmap(bmp_icon, w - icon_w, h - icon_h, null);
		canvas.restore();
	}
	
	public void start(){
		// Removing before posting leaves exactly one pending step.
		mHandler.removeCallbacks(runnable);
		mHandler.post(runnable);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		start();
	}
	
	public void stop(){
		mHandler.removeCallbacks(runnable);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.w = w/2;
		this.h = h/2;
		super.onSizeChanged(w, h, oldw, oldh);
	}

}
