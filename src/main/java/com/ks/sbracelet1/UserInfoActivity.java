/*
 * Profile screen where the user edits gender, birthday, height and weight, each stored in the
 * "data" preferences as soon as it changes. Saved values, or Constant defaults, fill the labels
 * and seed three picker panels. Each picker's callback writes the new value and updates its label;
 * the birthday callback also recomputes the age. Height and weight keep a unit code beside the
 * number, so the label shows the matching unit. On destroy the screen saves a stride, raises a
 * change flag and broadcasts ACTION_SET_USER_INFO, whether or not anything was edited.
 */
package com.ks.sbracelet1;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ks.sbracelet1.common.Constant;
import com.ks.sbracelet1.common.DistanceUtil;
import com.ks.sbracelet1.common.Env;
import com.ks.sbracelet1.common.SharedPrefereceUtil;
import com.ks.sbracelet1.widget.SelectDateView;
import com.ks.sbracelet1.widget.SelectHeightView;
import com.ks.sbracelet1.widget.SelectWeightView;

import java.util.Calendar;

public class UserInfoActivity extends Activity implements View.OnClickListener {
	private TextView btn_girl, btn_boy;
	private TextView user_birthday, user_height, user_weight, user_age;
	private SharedPreferences spf;

	private SelectDateView dateView;
	private SelectHeightView heightView;
	private SelectWeightView weightView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_info);
		init();
	}

	/**
	 * The defaults here (Constant's gender, birthday, height and weight, cm, kg) must match those
	 * used in setAge and the picker defaults, or display and pickers disagree before the first save.
	 */
	private void init() {
		spf = getSharedPreferences("data", MODE_PRIVATE);
		btn_girl = (TextView) findViewById(R.id.btn_girl);
		btn_boy = (TextView) findViewById(R.id.btn_boy);
		user_birthday = (TextView) findViewById(R.id.btn_birthday);
		user_height = (TextView) findViewById(R.id.btn_height);
		user_weight = (TextView) findViewById(R.id.btn_weight);
		user_age = (TextView) findViewById(R.id.tv_age);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.iv_head_girl).setOnClickListener(this);
		findViewById(R.id.iv_head_boy).setOnClickListener(this);
		btn_girl.setOnClickListener(this);
		btn_boy.setOnClickListener(this);
		user_birthday.setOnClickListener(this);
		user_height.setOnClickListener(this);
		user_weight.setOnClickListener(this);

		// 根据性别选择
		if (spf.getInt("USER_GENDER", Constant.USER_DEFAULT_GENDER) == 0) {
			btn_boy.setBackgroundResource(R.drawable.userinfo_btn_on);
			btn_girl.setBackgroundResource(R.drawable.userinfo_btn_off);
		} else {
			btn_boy.setBackgroundResource(R.drawable.userinfo_btn_off);
			btn_girl.setBackgroundResource(R.drawable.userinfo_btn_on);
		}
		// 设置生日
		user_birthday.setText(spf.getString("USER_BIRTHDAY", Constant.USER_DEFAULT_BIRTHDAY));
		// 设置身高
		Env.HeightUnit heightUnit = Env.HeightUnit.valueOfCode(spf.getString("USER_HEIGHT_UNIT", Env.HeightUnit.CM.toCode()));
		// Shows the stored number followed by the label for the saved unit code, which is cm when
		// none was saved; 170 with a cm code reads as 170 and the cm string.
		user_height.setText(spf.getInt("USER_HEIGHT", Constant.USER_DEFAULT_HEIGHT) + " " + getString(heightUnit.getResId()));
		// 设置体重
		Env.WeightUnit weightUnit = Env.WeightUnit.valueOfCode(spf.getString("USER_WEIGHT_UNIT", Env.WeightUnit.KG.toCode()));
		user_weight.setText(spf.getInt("USER_WEIGHT", Constant.USER_DEFAULT_WEIGHT) + " " + getString(weightUnit.getResId()));
		dateView = (SelectDateView) findViewById(R.id.view_select_data);
		// A null listener still marks the panel clickable in Android, so taps inside it are
		// consumed instead of falling through to the views beneath.
		dateView.setOnClickListener(null);
		dateView.setDefault(spf.getString("USER_BIRTHDAY", Constant.USER_DEFAULT_BIRTHDAY));
		dateView.setOnDateChoosedListener(new SelectDateView.OnDateChoosedListener() {
			@Override
			public void onDateChoosed(int year, int month, int day) {
				// Stored as year/MM/dd with the month and day zero-padded, so month 3 and day 5
				// become 03 and 05. setAge splits this form on the slash.
				String birthDate = year + "/" + String.format("%02d", month) + "/" + String.format("%02d", day);
				SharedPrefereceUtil.save(spf, "USER_BIRTHDAY", birthDate);
				user_birthday.setText(birthDate);
				setAge();
			}
		});
		heightView = (SelectHeightView) findViewById(R.id.view_select_height);
		heightView.setOnClickListener(null);
		heightView.setDefault(spf.getInt("USER_HEIGHT", Constant.USER_DEFAULT_HEIGHT), 
				spf.getString("USER_HEIGHT_UNIT", Env.HeightUnit.CM.toCode()));
		heightView.setOnHeightChangeListener(new SelectHeightView.OnHeightChangeListener() {
			@Override
			public void onHeightChange(int height, Env.HeightUnit unit) {
				user_height.setText(height + " " + getString(unit.getResId()));
				SharedPrefereceUtil.save(spf, "USER_HEIGHT", height);
				// Number and unit are written as two separate saves, and init reads them back as a
				// pair to rebuild the label and the picker default.
				SharedPrefereceUtil.save(spf, "USER_HEIGHT_UNIT", unit.toCode());
			}
		});
		weightView = (SelectWeightView) findViewById(R.id.view_select_weight);
		weightView.setOnClickListener(null);
		weightView.setDefault(spf.getInt("USER_WEIGHT", Constant.USER_DEFAULT_WEIGHT),
				spf.getString("USER_WEIGHT_UNIT", Env.WeightUnit.KG.toCode()));
		weightView.setOnWeightChangeListener(new SelectWeightView.OnWeightChangeListener() {
			@Override
			public void onWeightChange(int weight, Env.WeightUnit unit) {
				user_weight.setText(weight + " " + getString(unit.getResId()));
				SharedPrefereceUtil.save(spf, "USER_WEIGHT", weight);
				SharedPrefereceUtil.save(spf, "USER_WEIGHT_UNIT", unit.toCode());
			}
		});
		setAge();
	}

	/**
	 * Age is the current year minus the number before the first slash. Month and day are ignored,
	 * so before this year's birthday the age reads one year high. If the stored text cannot be
	 * split and parsed, the label shows "--".
	 */
	private void setAge() {
		String dateStr = spf.getString("USER_BIRTHDAY", Constant.USER_DEFAULT_BIRTHDAY);
		String age = "--";
		try {
			int currentYear = Calendar.getInstance().get(Calendar.YEAR);
			int birthYear = Integer.parseInt(dateStr.split("\\/")[0]);
			age = (currentYear - birthYear) + "" + getString(R.string.userinfo_age);
		} catch (Exception e) {
			e.printStackTrace();
		}
		user_age.setText(age);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// Tapping a head image works the same as its text button: both swap the button backgrounds
		// and save 1 for female or 0 for male.
		case R.id.iv_head_girl:
		case R.id.btn_girl:
			btn_girl.setBackgroundResource(R.drawable.userinfo_btn_on);
			btn_boy.setBackgroundResource(R.drawable.userinfo_btn_off);
			SharedPrefereceUtil.save(spf, "USER_GENDER", 1);
			break;
		case R.id.iv_head_boy:
		case R.id.btn_boy:
			btn_girl.setBackgroundResource(R.drawable.userinfo_btn_off);
			btn_boy.setBackgroundResource(R.drawable.userinfo_btn_on);
			SharedPrefereceUtil.save(spf, "USER_GENDER", 0);
			break;
		case R.id.btn_birthday:
			// Only the birthday picker closes the other two panels before it opens; the height and
			// weight pickers open without hiding anything.
			if (heightView.isShowing()) {				
				heightView.hide();
			}
			if (weightView.isShowing()) {
				weightView.hide();
			}
			dateView.show();
			break;
		case R.id.btn_height:
			heightView.show();
			break;
		case R.id.btn_weight:
			weightView.show();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, including when nothing was changed, so listeners of the broadcast
		// are told to reload the profile each time this screen closes.
		DistanceUtil.saveStride(spf);
		SharedPrefereceUtil.save(spf, "FLAG_USERINFO_CHANGE", true);
		sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_SET_USER_INFO"));
	}
}
