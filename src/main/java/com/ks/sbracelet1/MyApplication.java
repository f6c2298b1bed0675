/*
 * Calls DBOpenHelper.createInstance with the application context when the application starts.
 */
package com.ks.sbracelet1;

import android.app.Application;

import com.ks.sbracelet1.db.DBOpenHelper;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		DBOpenHelper.createInstance(getApplicationContext());
		
	}

}
