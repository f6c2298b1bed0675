/*
 * Builds a title-less dialog from dialog_progress in the LoadingDialog style; show(String) puts
 * the message into loading_message before showing it.
 */
package com.ks.sbracelet1.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.ks.sbracelet1.R;

/**
 * 带提示文字的加载框
 */
public class LoadingDialog extends Dialog {

	private TextView tv_message;

	public LoadingDialog(Context context) {
		super(context, R.style.LoadingDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_progress);
		tv_message = (TextView) findViewById(R.id.loading_message);
	}

	public void show(String message) {
		tv_message.setText(message);
		show();
	}
}
