/*
 * Splash screen that starts UARTService and applies the saved interface language. It then fades
 * its view in over two seconds before opening HomeActivity and closing itself. The resulting
 * language decides which of two background images is shown.
 */
package com.ks.sbracelet1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.ks.sbracelet1.common.Tools;

import java.util.Locale;

/** 启动页 */
@SuppressLint("InflateParams") 
public class StartActivity extends Activity {
	private Animation myAnimation_Alpha;
	private View view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startSevice();
		view = getLayoutInflater().inflate(R.layout.act_start, null);
		SharedPreferences spf = getSharedPreferences("data", MODE_PRIVATE);
		Configuration config = getResources().getConfiguration();
		// A saved language code overrides the system locale. After that, any locale containing
		// "zh", whether saved or from the system, is reduced to plain "zh" and gets the Chinese
		// background; every other locale gets the English one.
		String langue = spf.getString("USER_LANGUAGE", null);
		if (langue != null) {
			config.locale = new Locale(langue);
			getResources().updateConfiguration(config, null);
		}
		if (config.locale.toString().contains("zh")) {
			config.locale = new Locale("zh");
			getResources().updateConfiguration(config, null);
			view.setBackgroundResource(R.drawable.start_bg);
		} else {
			view.setBackgroundResource(R.drawable.start_bg_english);
		}
		setContentView(view);
		// Opacity rises from 0.1 to 1.0 over 2000 ms. Only the end callback acts, and calling
		// finish there keeps the splash out of the back stack.
		myAnimation_Alpha = new AlphaAnimation(0.1f, 1.0f);
		myAnimation_Alpha.setDuration(2000); 
		myAnimation_Alpha.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				Intent intent = new Intent(StartActivity.this, HomeActivity.class);
		        startActivity(intent);
		        finish();
			}
		});
		view.startAnimation(myAnimation_Alpha);	
		Tools.saveis24(this, spf);
	}
	
	/**
	 * The start request is posted to a Handler created on the main thread, so it runs after
	 * onCreate returns rather than during it.
	 */
	private void startSevice(){
		final Intent bindIntent = 
				new Intent(getApplicationContext(), UARTService.class);
		Handler mHandler = new Handler();
		final Runnable mServiceRunnable = new Runnable() {
		    public void run() {
		        startService(bindIntent);
		    }
		};
		mHandler.post(mServiceRunnable);
	}
	
}
