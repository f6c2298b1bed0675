/*
 * A dialog with no title bar, built from the alert layout. Its title, message and two button
 * captions are filled in through setters that each return the same dialog, so calls can be chained
 * before it is shown. Setting the title or the content also makes that view visible.
 */
package com.ks.sbracelet1.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ks.sbracelet1.R;

public class AlertDialog extends Dialog {

	private TextView tv_title;
	private TextView tv_content;
	private TextView btn_ok;
	private TextView btn_cancel;
	public AlertDialog(Context context) {
		super(context, R.style.alertDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_alert);
		
		// The views are looked up once, right after setContentView, and every setter writes into
		// these fields.
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		btn_ok = (TextView) findViewById(R.id.btn_ok);
		btn_cancel = (TextView) findViewById(R.id.btn_cancel);
	}
	
	public AlertDialog setTitle(String title) {
		tv_title.setText(title);
		tv_title.setVisibility(View.VISIBLE);
		return this;
	}
	
	public AlertDialog setContent(String cotent) {
		tv_content.setText(cotent);
		tv_content.setVisibility(View.VISIBLE);
		return this;
	}
	
	/**
	 * The listener replaces any earlier one, and nothing here closes the dialog, so the listener
	 * must dismiss it if that is wanted.
	 */
	public AlertDialog setOkBtn(View.OnClickListener clickLis,CharSequence text) {
		btn_ok.setOnClickListener(clickLis);
		btn_ok.setText(text);
		return this;
	}
	
	public AlertDialog setCancelBtn(View.OnClickListener clickLis,CharSequence text) {
		btn_cancel.setOnClickListener(clickLis);
		btn_cancel.setText(text);
		return this;
	}
	
	/**
	 * With no listener supplied, the button calls cancel(), which dismisses the dialog and fires
	 * any cancel listener.
	 */
	public AlertDialog setCancelBtn(CharSequence text) {
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		btn_cancel.setText(text);
		return this;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}

}
