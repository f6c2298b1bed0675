/*
 * Shows a fixed about screen from act_abount_us; its only behaviour is the back button, which
 * finishes the activity and returns to the previous screen.
 */
package com.ks.sbracelet1;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_abount_us);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
