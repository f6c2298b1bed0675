/*
 * Panel moved by its horizontal scroll offset: screenWidth is fully out and 0 is fully in. show()
 * and hide() start a Scroller animation between these offsets, and computeScroll applies it frame
 * by frame. Once a hide animation finishes, computeScroll sets the view GONE. onTouchEvent lets
 * the finger drag the offset, never below 0, and on release either hides the panel or snaps it
 * back, depending on speed and distance.
 */
package com.ks.sbracelet1.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.LinearLayout;
import android.widget.Scroller;

@SuppressLint("HandlerLeak")
public class MoreView extends LinearLayout{

	final int ACTION_HIDE = 0x01;
	final int ACTION_SHOW = 0x02;
	
	final int ANIMATION_TIME = 600;
	final int SNAP_VELOCITY = 600;
	private VelocityTracker mVelocityTracker;
	private Scroller mScroller;
	private int screenWidth; 
	/**
	 * Last animation started; after a hide, touches are ignored until show() is called.
	 */
	private int action = 0x00;
	private float mLastMotionX;
	private boolean isShowing = false;

	public MoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}else {
			mScroller.abortAnimation();
		}
		
		// Visibility and isShowing change only once a hide animation has finished.
		if(mScroller.isFinished()){
			if(action == ACTION_HIDE){
				setVisibility(GONE);
				isShowing = false;
			}
		}
	}
	

	public void show() {
		action = ACTION_SHOW;
		setVisibility(VISIBLE);
		// A partly dragged panel animates back from where it is; otherwise it enters from fully
		// out.
		if(getScrollX() > 0)
			mScroller.startScroll(getScrollX(), 0, -getScrollX(), 0, ANIMATION_TIME);
		else
			mScroller.startScroll(screenWidth, 0, -screenWidth, 0, ANIMATION_TIME);
		
		postInvalidate();
		isShowing = true;
	}
	
	public void hide(){
		action = ACTION_HIDE;
		
		// Reads the width again, shadowing the field.
		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		mScroller.startScroll(getScrollX(), 0, screenWidth - getScrollX(), 0, ANIMATION_TIME);
		postInvalidate();
	}
	
	public boolean isShowing(){
		return isShowing;
	}
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if(action == ACTION_HIDE)
			return true;
		
		float x = event.getRawX();
		// Moves the event to raw screen x, so the velocity tracker measures screen motion.
		event.setLocation(event.getRawX(), event.getY());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: // 按下
			// The tracker is created only when absent, and only then is the down event added.
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(event);
			}
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE: // 滑动
			
			int dX = (int) (mLastMotionX - x);
			
			mLastMotionX = x;
			if (mVelocityTracker != null)
				mVelocityTracker.addMovement(event);

			// Clamp: with offset 10 and dX -30, the offset would reach -20, so it scrolls by -10
			// to stop at 0.
			if (getScrollX() >= 0) {
				if (getScrollX() + dX < 0) {
					scrollBy(-getScrollX(), 0);
				} else {
					scrollBy(dX, 0);
				}
			}

			break;
		case MotionEvent.ACTION_UP: // 松手
			int velocityX = 0;
			if (mVelocityTracker != null) {
				mVelocityTracker.addMovement(event);
				mVelocityTracker.computeCurrentVelocity(1000);
				velocityX = (int) mVelocityTracker.getXVelocity();
			}

			// A leftward fling faster than 600 px/s hides; otherwise past a third of the width
			// hides and above 0 up to a third snaps back. For a width of 1080 the cut is 360; at
			// exactly 0 nothing runs.
			if (velocityX < -SNAP_VELOCITY) {//向左快速滑动
				hide();
			}else if(getScrollX()>screenWidth/3){
				hide();
			}else if(getScrollX()>0&&getScrollX()<=screenWidth/3){
				show();
			}

			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			
			
			break;
		}
		
		// Consumes every touch event.
		return true;
	}

}
