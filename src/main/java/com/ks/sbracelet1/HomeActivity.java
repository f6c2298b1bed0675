/*
 * Runs the app's main screen. It swaps a run panel and a sleep panel in the middle area, shows the
 * last sync time and the link state, and reacts to connection, scan, sync and progress broadcasts.
 * onCreate builds the views and three managers that share the "data" preferences, registers the
 * broadcast receiver and a call-state listener, and starts a background check for a newer app
 * version. onResume then calls initData, which starts a sync if UARTService reports a connection.
 * Worker threads only fetch data and hand their results to mHandler for the dialogs. Each sync
 * that reaches 100 percent queries the device's firmware version until an update has been
 * accepted.
 */
package com.ks.sbracelet1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ks.sbracelet1.common.BLEUtil;
import com.ks.sbracelet1.common.Code;
import com.ks.sbracelet1.common.Constant;
import com.ks.sbracelet1.common.NetUtil;
import com.ks.sbracelet1.common.SharedPrefereceUtil;
import com.ks.sbracelet1.common.StringUtil;
import com.ks.sbracelet1.common.Tools;
import com.ks.sbracelet1.dialog.AlertDialog;
import com.ks.sbracelet1.dialog.LoadingDialog;
import com.ks.sbracelet1.mgr.MorePanelMgr;
import com.ks.sbracelet1.mgr.RunViewMgr;
import com.ks.sbracelet1.mgr.SleepViewMgr;
import com.ks.sbracelet1.widget.MoreView;
import com.ks.sbracelet1.widget.RefreshView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so one onClick switch serves the more, run, sleep,
 * link-status and refresh buttons wired in initComponents.
 */
public class HomeActivity extends Activity implements OnClickListener {

	private final static String TAG ="HomeActivity";
	private LoadingDialog loadingDialog;
	private RefreshView btn_refresh;
	/**
	 * Message codes for mHandler. ACTION_FIND_NEW_VERSION carries the version in arg1 and the
	 * download URL in obj, and ACTION_STOP_PROCESS carries an optional toast text in obj.
	 */
	protected final int ACTION_STOP_PROCESS = 1;
	protected final int ACTION_FIND_NEW_VERSION = 2;
	protected final int ACTION_ASK_OPEN_BLUETOOTH = 3;

	private ViewGroup middle_panel;
	private TextView home_date;
	private TextView home_sync_date;
	private AlertDialog dialog;
	private SharedPreferences spf;
	protected MorePanelMgr morePanelMgr;
	protected RunViewMgr runViewMgr;
	protected SleepViewMgr sleepViewMgr;
	
	private View view_run_data;
	private View view_sleep_data;
	private MoreView panel_more;

	/**
	 * Day-only format. Its yyyy-MM-dd strings sort in the same order as the dates, so updateData
	 * and updateDate compare days by comparing strings.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
			Locale.CHINA);
	/**
	 * Last day for which the run and sleep managers have a page; updateData moves it forward one
	 * day per page it adds.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Time of the last back press that showed the exit toast; onKeyDown uses it for the 3-second
	 * double press.
	 */
	private long timeMarker;
	/**
	 * True between onStart and onStop. It gates the new-version dialog and the automatic sync
	 * after services are discovered.
	 */
	private boolean isRunning = true;
	/**
	 * Captured in onStop. While it is still true on the next onResume, initData is skipped; it
	 * starts false, so the first resume always loads.
	 */
	private boolean isAppOnForeground = false;
	
	/**
	 * Set by ACTION_OTA_RESCUSE. It picks the recover text in the device update dialog, is passed
	 * to OtaActivity, and is cleared when the firmware query returns an empty reply.
	 */
	private boolean needRescuseDevice;
	/**
	 * Becomes true only when the user accepts a device update; until then every completed sync
	 * repeats the firmware query.
	 */
	private boolean hasCheckDeviceVersion = false;
	/**
	 * Lets the first call-state callback pass without a broadcast, because that callback reports
	 * the state at registration rather than a change.
	 */
	private boolean hasFirstStartPhone = false;
	/**
	 * Kept so onDestroy can unregister the same listener with LISTEN_NONE.
	 */
	private PhoneStateListener phoneStateListener;
	

	/**
	 * Created on the main thread during field initialisation, so its messages run on the UI
	 * thread; worker threads use it to show toasts and dialogs.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_STOP_PROCESS:
				if (msg.obj != null) {
					Toast.makeText(HomeActivity.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
				}
				// The loading dialog is dismissed whether or not a text came with the message.
				loadingDialog.cancel();
				break;
			case ACTION_FIND_NEW_VERSION:
				if (isRunning) {
					askInstall(msg.arg1, (String) msg.obj);
				}
				break;
			case ACTION_ASK_OPEN_BLUETOOTH:
				askOpenBlooth();
			default:
				break;
			}
		}

	};

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_home);
		// The "data" preferences hold the bound address, device id and version, sync date and
		// option flags that this screen and its managers read.
		spf = getSharedPreferences("data",
				Context.MODE_PRIVATE);
		// Views must exist before the managers are built, because each manager receives its panel
		// view.
		initComponents();
		morePanelMgr = new MorePanelMgr(HomeActivity.this, panel_more, spf);
		runViewMgr = new RunViewMgr(HomeActivity.this, view_run_data, spf);
		sleepViewMgr = new SleepViewMgr(HomeActivity.this, view_sleep_data, spf);
		initBroadcastReceiver();
		// The app version check does network I/O, so it runs off the main thread and reports back
		// through mHandler.
		if (Tools.isNetworkConnected(this)) {
			new Thread() {
				@Override
				public void run() {
					getLatestVersion();
				}
			}.start();
		}
		// Sent with a 200 ms delay rather than called directly, so the Bluetooth prompt runs from
		// the message queue after onCreate returns.
		mHandler.sendEmptyMessageDelayed(ACTION_ASK_OPEN_BLUETOOTH, 200);
		
		TelephonyManager tpm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);//获取系统电话服务
		tpm.listen(phoneStateListener = new PhoneStateListener(){
			public void onCallStateChanged(int state, String incomingNumber) {
				super.onCallStateChanged(state, incomingNumber);
				Log.i("HomeActivity", "TelephonyManager   state = " + state +" ---incomingNumber" + incomingNumber);
				if(!hasFirstStartPhone){
					hasFirstStartPhone = true;
				}else if(spf.getBoolean("DEVICE_PHONE_NOTICE", false)){
					switch (state) {
					case TelephonyManager.CALL_STATE_IDLE:
						sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_CLEAR_PHONE_NOTICE"));
						break;
					case TelephonyManager.CALL_STATE_RINGING:
						sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_SET_PHONE_NOTICE"));
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:
						sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_CLEAR_PHONE_NOTICE"));
						break;
					default:
						break;
					}
				}
			}
		}, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	/**
	 * Registers mReceiver for the connection, scan, sync and OTA actions plus system time changes.
	 * onDestroy unregisters it, so this must run exactly once per instance.
	 */
	private void initBroadcastReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ks.sbracelet1.home.ACTION_HOME_FINISH");
		filter.addAction("com.ks.sbracelet1.ACTION_START_CONN");//开始连接
		filter.addAction("com.ks.sbracelet1.ACTION_CONNECTION_SUCCESS");//连接成功
		filter.addAction("com.ks.sbracelet1.ACTION_GATT_SERVICES_DISCOVERED");//连接成功
		filter.addAction("com.ks.sbracelet1.ACTION_LOST_CONNECTION");
		filter.addAction("com.ks.sbracelet1.ACTION_RECEIVE_DEVICE_INFO");
		filter.addAction("com.ks.sbracelet1.ACTION_SYNCING");//数据同步中
		filter.addAction("com.ks.sbracelet1.ACTION_PROGRESS_CHANGE");//进度条更新
		filter.addAction("com.ks.sbracelet1.ACTION_SCAN_START");//开始扫描
		filter.addAction("com.ks.sbracelet1.ACTION_SCAN_STOP");//停止扫描
		filter.addAction("com.ks.sbracelet1.ACTION_SCAN_SUCCESS_DEVICE");
		filter.addAction("com.ks.sbracelet1.ACTION_OTA_RESCUSE");//需要恢复出厂设置
		filter.addAction(Intent.ACTION_TIME_CHANGED);//时间改变
		registerReceiver(mReceiver, filter);
	}

	/**
	 * Wires the click targets and inflates both data panels. Only the run panel is attached at
	 * start; onClick swaps the panels later.
	 */
	@SuppressLint("InflateParams")
	private void initComponents() {
		findViewById(R.id.btn_more).setOnClickListener(this);
		findViewById(R.id.btn_run_data).setOnClickListener(this);
		findViewById(R.id.btn_sleep_data).setOnClickListener(this);
		findViewById(R.id.btn_link_status).setOnClickListener(this);
		btn_refresh = (RefreshView) findViewById(R.id.home_refresh);
		btn_refresh.setOnClickListener(this);
		home_date = (TextView) findViewById(R.id.home_date);
		home_date.setText(getString(R.string.run_title_today));
		home_sync_date = (TextView) findViewById(R.id.home_sync_date);
		panel_more = (MoreView) findViewById(R.id.panel_more);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with a null root, which the InflateParams suppression covers; the panels get
		// their parent only when added to middle_panel.
		view_run_data = inflater.inflate(R.layout.view_run_data, null);
		view_sleep_data = inflater.inflate(R.layout.view_sleep_data, null);
		middle_panel = (ViewGroup) findViewById(R.id.home_middle_panel);
		middle_panel.addView(view_run_data);
		loadingDialog = new LoadingDialog(this);
	}
	
	/**
	 * Refreshes the header from the saved sync date. If UARTService reports a live connection, it
	 * shows the refresh button and requests a sync. updateData then rolls the day pages forward in
	 * either case.
	 */
	private void initData(){
		Log.i(TAG ,"----UARTService.mConnectionState = "+UARTService.mConnectionState +"-----------UARTService.STATE_CONNECTED = "+UARTService.STATE_CONNECTED);
		showSyncDate();
		if(UARTService.mConnectionState == UARTService.STATE_CONNECTED){//已连接
			Log.e(TAG ,"设置图片");
			morePanelMgr.switchBluetoothIconStatus(true);
			btn_refresh.setVisibility(View.VISIBLE);//同步按钮
			// With DEVICE_SYNC_BACK on, the header switches to the syncing text and a hand sync is
			// sent. Otherwise both change flags are saved as true before the plain ACTION_SYNC,
			// and the header is left as showSyncDate set it.
			if(spf.getBoolean("DEVICE_SYNC_BACK", Constant.DEVICE_DEFAULT_SYNC_BACK)){
				home_sync_date.setText(R.string.home_syncing);
				sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_HAND_SYNC"));//进行同步
			}else{
				SharedPrefereceUtil.save(spf, "FLAG_TIME_CHANGE", true);
				SharedPrefereceUtil.save(spf, "FLAG_USERINFO_CHANGE", true);
				sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_SYNC"));//进行同步
			}
		}
		updateData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Uses the value captured in onStop, so initData runs on the first resume and after any
		// stop during which the app had left the foreground.
		if(!isAppOnForeground){
			// The Handler is created on the main thread, so initData runs there 500 ms after
			// onResume returns.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					initData();
				}
			}, 500);
		}
	}
	
	@Override
	protected void onStart() {
		isRunning = true;
		super.onStart();
	}
	
	/**
	 * Adds one page to each manager for every day between the last known day and today, then
	 * redraws both. Example: with calendar two days back, nextDay is yesterday and then today, so
	 * each manager gets two addOneDay calls and calendar ends on today.
	 */
	private void updateData() {
		Calendar nextDay = (Calendar) calendar.clone();
		nextDay.add(Calendar.DATE, 1);
		// The loop stops once nextDay formats later than today; the comparison works because
		// yyyy-MM-dd strings order like the dates they name.
		while (sdf.format(nextDay.getTime()).compareTo(sdf.format(new Date())) <= 0) {
			runViewMgr.addOneDay();
			sleepViewMgr.addOneDay();
			calendar.add(Calendar.DATE, 1);
			nextDay.add(Calendar.DATE, 1);
		}
		runViewMgr.updateData();
		sleepViewMgr.updateData();
	}

	/**
	 * Labels a page's day as today, yesterday (now minus 86400000 ms, one day) or the plain
	 * yyyy-MM-dd string.
	 */
	public void updateDate(Date date) {
		if (sdf.format(date).equals(sdf.format(new Date()))) {
			home_date.setText(getString(R.string.run_title_today));
		} else if (sdf.format(date).equals(
				sdf.format(new Date(System.currentTimeMillis() - 86400000)))) {
			home_date.setText(getString(R.string.run_title_yesterday));
		} else {
			home_date.setText(sdf.format(date));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}
	
	@Override
	protected void onStop() {
		// After this, version prompts are skipped, and syncs after GATT discovery run only when
		// the firmware flag is set.
		isRunning = false;
		isAppOnForeground = isAppOnForeground();
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_more:
			panel_more.setVisibility(View.VISIBLE);
			panel_more.show();
			break;
		// Each tab switch rebuilds middle_panel with a single panel, recolours the header text to
		// suit that panel's background and shows the panel's current day.
		case R.id.btn_run_data:
			findViewById(R.id.btn_run_data).setBackgroundResource(
					R.drawable.home_btn_run_on);
			findViewById(R.id.btn_sleep_data).setBackgroundResource(
					R.drawable.home_btn_sleep_off);
			middle_panel.removeAllViews();
			middle_panel.addView(view_run_data);
			// Re-added, the pager must be laid out again, or the day buttons jump it without paging the date.
			view_run_data.findViewById(R.id.home_run_scroll).requestLayout();
			home_date.setTextColor(Color.BLACK);
			home_sync_date.setTextColor(Color.BLACK);
			updateDate(runViewMgr.getCurrentDate());
			break;
		case R.id.btn_sleep_data:
			findViewById(R.id.btn_run_data).setBackgroundResource(
					R.drawable.home_btn_run_off);
			findViewById(R.id.btn_sleep_data).setBackgroundResource(
					R.drawable.home_btn_sleep_on);
			middle_panel.removeAllViews();
			middle_panel.addView(view_sleep_data);
			// Re-added, the pager must be laid out again, or the day buttons jump it without paging the date.
			view_sleep_data.findViewById(R.id.home_sleep_scroll).requestLayout();
			home_date.setTextColor(Color.WHITE);
			home_sync_date.setTextColor(Color.WHITE);
			updateDate(sleepViewMgr.getCurrentDate());
			break;
		// Without Bluetooth on or a saved address, this leads into the askOpenBlooth prompts.
		// Otherwise it scans when disconnected, and syncs when connected and no refresh is already
		// running.
		case R.id.btn_link_status:
			if (!BLEUtil.isBluetoothOpen(HomeActivity.this)
					|| spf.getString("DEVICE_ADDRESS", null) == null) {
				askOpenBlooth();
			}else{
				if(UARTService.mConnectionState != UARTService.STATE_CONNECTED){//断开连接状态
					sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_HAND_SCAN"));
				}else if(UARTService.mConnectionState == UARTService.STATE_CONNECTED && !btn_refresh.isRefreshing()){
					sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_HAND_SYNC"));
				}
			}
			break;
		case R.id.home_refresh:
			// Ignored while the refresh animation runs, so a second hand sync is not sent
			// mid-sync.
			if(!btn_refresh.isRefreshing()){
				sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_HAND_SYNC"));
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs on a worker thread. It expects JSON with success 1 plus data.version and data.url, and
	 * posts ACTION_FIND_NEW_VERSION only when data.version exceeds the installed versionCode.
	 * Empty replies end quietly; parse errors and missing keys end in the log.
	 */
	private void getLatestVersion() {
		String url = "http://www.vendor.example/api/apps/version?app_id=1";
		String result = NetUtil.doGet(url);
		if (!StringUtil.isEmpty(result)) {
			JSONObject jsObj = null;
			try {
				jsObj = new JSONObject(result);
				if (jsObj.getInt("success") == 1) {
					int version = jsObj.getJSONObject("data").getInt("version");
					if (version > getPackageManager().getPackageInfo(
							getPackageName(), 0).versionCode) {// 有新版本
						Message msg = mHandler.obtainMessage();
						msg.obj = jsObj.getJSONObject("data").getString("url");
						msg.arg1 = version;
						msg.what = ACTION_FIND_NEW_VERSION;
						mHandler.sendMessage(msg);
					}
				} 
			} catch (JSONException e) {
				Log.e(TAG, "parse json error, result is " + result);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		} 
	}
	
	/**
	 * Back first closes the more panel. Otherwise a press more than 3 s after the last toast only
	 * shows the exit notice and records the time, and a press within 3 s falls through to default
	 * handling. Example: presses at 0 s and 2 s leave; presses at 0 s and 4 s show the toast
	 * twice.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && panel_more.isShowing()) {
			panel_more.hide();
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& System.currentTimeMillis() - timeMarker > 3000) {
			timeMarker = System.currentTimeMillis();
			Toast.makeText(HomeActivity.this, R.string.exit_notice, Toast.LENGTH_SHORT).show();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	

	@Override
	protected void onDestroy() {
		// Releases both the receiver and the call listener that onCreate registered.
		unregisterReceiver(mReceiver);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}
	
	/**
	 * Looks under the download directory for an APK named after the version. If the file exists,
	 * the dialog offers to install it; otherwise it offers to download it to that same path on a
	 * worker thread.
	 */
	private void askInstall(final int version, final String url){
		final File apkFile = new File(Environment.getExternalStorageDirectory() + Constant.downloadDir + "wrist_" + version + ".apk");
		if(apkFile.exists()){
			dialog = new AlertDialog(HomeActivity.this).setTitle(getString(R.string.home_update_title))
					.setContent(getString(R.string.home_install_ask))
					.setOkBtn(new OnClickListener() {
						@Override
						public void onClick(View v) {
							installNewVersion(apkFile);
							dialog.cancel();
						}
					}, getString(R.string.global_btn_install))
					.setCancelBtn(getString(R.string.global_btn_cancel));
		}else{
			dialog = new AlertDialog(HomeActivity.this).setTitle(getString(R.string.home_update_title))
					.setContent(getString(R.string.home_download_ask))
					.setOkBtn(new OnClickListener() {
						@Override
						public void onClick(View v) {
							new Thread() {
								@Override
								public void run() {
									File dir = new File(Environment.getExternalStorageDirectory() + Constant.downloadDir);
									if(!dir.exists()){
										dir.mkdirs();
									}
									// Deletes any existing file at the target path before
									// NetUtil.download writes to it.
									if (apkFile.exists()) {
										apkFile.delete();
									}
									NetUtil.download(url,
											apkFile.getAbsolutePath());
								}
							}.start();
							dialog.cancel();
						}
					}, getString(R.string.home_download_now))
					.setCancelBtn(getString(R.string.global_btn_cancel));
		}
		
		dialog.show();
	}
	
	/**
	 * Hands the APK to the system installer through a file URI, in a new task.
	 */
	private void installNewVersion(File apkFile) {
		Uri uri = Uri.fromFile(apkFile);
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(installIntent);
	}
	
	
	/**
	 * First prompt in a chain. With Bluetooth off, it offers the system Bluetooth settings, and
	 * onActivityResult continues with askBindDevice. With Bluetooth on, it goes straight to
	 * askBindDevice.
	 */
	private void askOpenBlooth() {
		if (!BLEUtil.isBluetoothOpen(HomeActivity.this)) {
			dialog = new AlertDialog(HomeActivity.this)
					.setContent(getString(R.string.home_open_bluetooth))
					.setOkBtn(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 打开系统蓝牙设置界面
							Intent intent = new Intent(
									Settings.ACTION_BLUETOOTH_SETTINGS);
							startActivityForResult(intent, Code.REQUEST_FOR_OPEN_BLUETOOTH);
							dialog.cancel();
						}
					}, getString(R.string.global_btn_setting))
					.setCancelBtn(getString(R.string.global_btn_cancel));
			dialog.show();
		} else {
			askBindDevice();
		}
	}

	
	/**
	 * Prompts only when no device address is saved; onActivityResult passes the bind screen's
	 * result to morePanelMgr.
	 */
	private void askBindDevice(){
		if (spf.getString("DEVICE_ADDRESS", null) == null) {
			dialog = new AlertDialog(HomeActivity.this)
					.setContent(getString(R.string.home_not_bind))
					.setOkBtn(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(HomeActivity.this,
									DeviceMgrActivity.class);
							startActivityForResult(intent, Code.REQUEST_FOR_BIND_DEVICE);
							dialog.cancel();
						}
					}, getString(R.string.home_bind_btn))
					.setCancelBtn(getString(R.string.global_btn_cancel));
			dialog.show();
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Code.REQUEST_FOR_BIND_DEVICE) {
			morePanelMgr.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == Code.REQUEST_FOR_CHANGE_TARGET || requestCode == Code.REQUEST_FOR_CHANGE_SETTING) {
			updateData();
		} else if (requestCode == Code.REQUEST_FOR_OPEN_BLUETOOTH) {
			askBindDevice();
		} 
	}
	
	/**
	 * Shows the stored sync time, which is parsed as yyyy-MM-dd HH:mm. In 12-hour mode it is
	 * reformatted with hh:mm a in the device locale, so a value ending 14:05 shows as 02:05 PM in
	 * an English locale. With nothing saved, the label is left alone.
	 */
	private void showSyncDate(){
		String syncDate = spf.getString("DEVICE_SYNC_DATE", null);
		if (syncDate != null) {
			if(spf.getBoolean("USER_TIME_IS24", true)){
				String content = String.format(getString(R.string.run_sync_date), syncDate);
				home_sync_date.setText(content);
			}else{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm a", getResources().getConfiguration().locale);
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
				try {
					String content = String.format(getString(R.string.run_sync_date), sdf.format(sdf2.parse(syncDate)));
					home_sync_date.setText(content);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}
	

	/**
	 * Registered on the activity's context, so onReceive runs on the main thread and may update
	 * views directly.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ks.sbracelet1.home.ACTION_HOME_FINISH".equals(action)) {// 结束当前界面
				finish();
			}else if("com.ks.sbracelet1.ACTION_CONNECTION_SUCCESS".equals(action)){
				btn_refresh.setVisibility(View.VISIBLE);
				showSyncDate();
				morePanelMgr.switchBluetoothIconStatus(true);
			}else if("com.ks.sbracelet1.ACTION_GATT_SERVICES_DISCOVERED".equals(action)){
				System.out.println("ACTION_GATT_SERVICES_DISCOVERED");
				btn_refresh.setVisibility(View.VISIBLE);
				// Syncs automatically after service discovery while the screen is visible, or
				// after a firmware change even when it is not. The flag is then reset, so later
				// discoveries follow isRunning again.
				if(isRunning || spf.getBoolean("FLAG_FIRWARM_CHANGE", false)){	
					home_sync_date.setText(R.string.home_syncing);
					// The hand sync is sent one second after discovery, while the header already
					// shows the syncing text.
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_HAND_SYNC"));
						}
					}, 1000);
					
					if(spf.getBoolean("FLAG_FIRWARM_CHANGE", false)){	
						//归位
						SharedPrefereceUtil.save(spf, "FLAG_FIRWARM_CHANGE", false);
					}
				}
			}else if("com.ks.sbracelet1.ACTION_LOST_CONNECTION".equals(action)){
				Log.v(TAG, "断开连接");
				System.out.println("ACTION_LOSE_CONNECTION");
				showSyncDate();
				btn_refresh.setVisibility(View.GONE);
				morePanelMgr.switchBluetoothIconStatus(false);
				morePanelMgr.updateBattery(false, 0);
			}else if("com.ks.sbracelet1.ACTION_RECEIVE_DEVICE_INFO".equals(action)){
				int energy = intent.getIntExtra("energy", 0x42);
				morePanelMgr.updateBattery(true, energy);
			}else if("com.ks.sbracelet1.ACTION_SYNCING".equals(action)){
				System.out.println("ACTION_SYNCING");
				btn_refresh.start();
				home_sync_date.setText(R.string.home_syncing);
			}else if("com.ks.sbracelet1.ACTION_PROGRESS_CHANGE".equals(action)){
				// A missing extra counts as 100. At 100 the sync is finished: the label, spinner
				// and day pages are refreshed, and the firmware version is queried if no update
				// was accepted yet and the network is up. Any lower value keeps the spinner
				// running.
				int progress = intent.getIntExtra("progress", 100);
				if(progress == 100){
					showSyncDate();
					btn_refresh.stop();
					updateData();
					if(!hasCheckDeviceVersion
							&& Tools.isNetworkConnected(HomeActivity.this)){//获取设备最新版本信息
						new Thread(){
							@Override
							public void run() {
								getDeviceLastVersion();
							}
						}.start();
					}
				}else{
					btn_refresh.start();
				}
			}else if("com.ks.sbracelet1.ACTION_START_CONN".equals(action)){
				System.out.println("ACTION_START_CONN");
				home_sync_date.setText(R.string.home_connecting);
			}else if("com.ks.sbracelet1.ACTION_SCAN_START".equals(action)){
				System.out.println("ACTION_SCAN_START");
				home_sync_date.setText(R.string.home_scaning);
			}else if("com.ks.sbracelet1.ACTION_SCAN_STOP".equals(action)){
				System.out.println("ACTION_SCAN_STOP");
				showSyncDate();
			}else if("com.ks.sbracelet1.ACTION_SCAN_SUCCESS_DEVICE".equals(action)){
				// 扫描到设备时不做处理
			}else if("com.ks.sbracelet1.ACTION_OTA_RESCUSE".equals(action)){//需要恢复出厂设置
				// Recovery mode is marked before the query, so any dialog raised by
				// getDeviceLastVersion uses the recover text and passes needRescuse to
				// OtaActivity.
				needRescuseDevice = true;
				if (Tools.isNetworkConnected(HomeActivity.this)) {
					new Thread() {
						@Override
						public void run() {
							getDeviceLastVersion();
						}
					}.start();
				}
			}else if(Intent.ACTION_TIME_CHANGED.equals(action)){
				Tools.saveis24(HomeActivity.this, spf);//保存时间信息
			}
		}
		
	}
	
	/**
	 * Scans running processes for one named like this package with IMPORTANCE_FOREGROUND; a null
	 * list counts as not in the foreground. onStop uses the result to decide whether the next
	 * onResume reloads.
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		boolean isOnForeground = false;
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return isOnForeground;

		Iterator<RunningAppProcessInfo> iterator = appProcesses.iterator();
		while (iterator.hasNext()) {
			RunningAppProcessInfo appProcess = iterator.next();
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isOnForeground = true;
				break;
			}
		}
		return isOnForeground;
	}
	
	/**
	 * Runs on worker threads and needs a saved DEVICE_ID; the default -1 means nothing is done. It
	 * compares the server's data.version with DEVICE_VERSION, which defaults to 1, and asks only
	 * when the server's version is higher. Example: server 5 and saved 3 gives a prompt; server 3
	 * gives none.
	 */
	private void getDeviceLastVersion(){
		int deviceId = spf.getInt("DEVICE_ID", -1);
		Log.i(TAG ,"DEVICE_ID = "+deviceId);
		if(deviceId != -1){	
			String url = "http://www.vendor.example/api/firmwares/version?device_id=" +deviceId;
			String result = NetUtil.doGet(url);
			if (!StringUtil.isEmpty(result)) {
				JSONObject jsObj = null;
				try {
					jsObj = new JSONObject(result);
					if (jsObj.getInt("success") == 1) {
						int version = jsObj.getJSONObject("data").getInt("version");
						int curVersion = spf.getInt("DEVICE_VERSION", 1);
						if (version > curVersion) {//有新版本
							String downloadUrl = jsObj.getJSONObject("data").getString("url");
							int latestVersion = jsObj.getJSONObject("data").getInt("version");
							askUpdateDevice(downloadUrl ,latestVersion);
						}
					} 
				} catch (JSONException e) {
					Log.e(TAG, "parse json error, result is " + result);
				}
			}
			else{
				// An empty reply clears recovery mode, so a later prompt uses the plain update
				// text.
				needRescuseDevice = false;
			}
		}
	}
	
	/**
	 * Called from worker threads, so the dialog is built in a Runnable posted to the main-thread
	 * mHandler. Accepting starts OtaActivity with the URL, version and recovery flag, and stops
	 * further checks after syncs.
	 */
	private void askUpdateDevice(final String url ,final int  latestVersion){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				dialog = new AlertDialog(HomeActivity.this)
						.setContent(getString(needRescuseDevice?R.string.home_recover:R.string.home_device_update))
						.setOkBtn(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(HomeActivity.this,OtaActivity.class);
								intent.putExtra("downloadUrl", url);
								intent.putExtra("latestVersion", latestVersion);
								intent.putExtra("needRescuse", needRescuseDevice);
								hasCheckDeviceVersion = true;//已经检查过最新版本了
								startActivityForResult(intent, Code.REQUEST_FOR_UPGRADE);
								dialog.cancel();
							}
						}, getString(R.string.home_upgrade))
						.setCancelBtn(getString(R.string.global_btn_cancel));
				dialog.show();
			}
		});
	}

	/**
	 * Created at field initialisation, before onCreate registers it.
	 */
	private MyBroadcastReceiver mReceiver = new MyBroadcastReceiver();
}
