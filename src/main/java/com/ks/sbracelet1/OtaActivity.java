/*
 * Runs a firmware update of the bound bracelet. It compares the stored device version with the
 * latest version passed in the Intent, downloads the hex image to app storage if it is absent,
 * then either asks the device to enter OTA mode or, in rescue mode, starts the DFU service
 * directly. Download and DFU events come back as broadcasts to one receiver, which moves the
 * progress bar and calls updateProgress. isUpgrading blocks repeated starts and back navigation
 * until recovery or a five-minute timer clears it. isconn and ota_isok make startOTA ignore
 * triggers while connected and only restore the UI once the update has finished.
 */
package com.ks.sbracelet1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ks.sbracelet1.common.NetUtil;
import com.ks.sbracelet1.common.SharedPrefereceUtil;
import com.ks.sbracelet1.common.StringUtil;

import java.io.File;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * OTA升级页面
 *       提供升级固件版本以及OTA升级方法。
 *       
 */
@SuppressLint("ClickableViewAccessibility") public class OtaActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "OtaActivity";
	/**
	 * SharedPreferences存取工具
	 */
	private SharedPreferences spf;
	private ProgressBar bar;
	/**
	 * 当前固件版本号、服务器下载的固件版本号	<p>
	 * 提示进度信息、提示文本
	 */
	private TextView ota_current_version, ota_notice,ota_progress_notice;
	private Button btn_upgrade;
	/**
	 * 标识:是否正在升级	<p>
	 * 是否连接了设备	<p>
	 * 是否升级完成	<p>
	 * 是否需要强制升级
	 */
	private boolean isUpgrading=false,isconn=false,ota_isok=false,needRescuse=false;
	/**
	 * 后台获取的最新固件版本号
	 */
	private int latestVersion;
	/**
	 * 升级文件	<p>
	 * 升级文件下载地址
	 */
	private File file;
	private String downloadUrl;
	/**
	 * 下载文件的大小
	 */
	private int fileSize;
	
	/**
	 * 广播接收器
	 * 		接收广播进行相应的处理
	 */
	private BroadcastReceiver mReceiver =new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// ACTION_INTO_OTA starts the DFU transfer; this activity sends it itself in rescue
			// mode, both after a download and when the file already exists.
			if("com.ks.sbracelet1.ACTION_INTO_OTA".equals(action)){
				startOTA();
			}else if("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS".equals(action)){
				int progress=intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
				// DFU progress is applied only while isUpgrading is set, so events arriving after
				// recovery or the five-minute timeout leave the UI alone.
				if(isUpgrading)
					updateProgress(progress);
			}else if("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR".equals(action)){
				//升级错误：恢复界面，可退出或重试
				isconn=false;
				// Clearing isconn lets a later startOTA, such as the five-second restart, go
				// ahead.
				recovery();
			}else if("com.ks.sbracelet1.ACTION_DOWNLOAD_BEGIN".equals(action)){
				System.out.println("progress ACTION_DOWNLOAD_BEGIN");
				// The file size is kept so later progress events can be turned into a percentage.
				fileSize = intent.getIntExtra("fileSize", -1);
				updateProgressView(0);
			}else if("com.ks.sbracelet1.ACTION_DOWNLOAD_PROGRESS".equals(action)){
				// Multiplying before dividing keeps integer division from truncating to zero, e.g.
				// 51200 received of 204800 gives 5120000/204800 = 25.
				int progress = intent.getIntExtra("progress", 0)*100/fileSize;
				System.out.println("progress "+progress);
				updateProgressView(progress);
			}else if("com.ks.sbracelet1.ACTION_DOWNLOAD_FINISH".equals(action)){
				System.out.println("progress ACTION_DOWNLOAD_FINISH");
					// Rescue mode goes straight to DFU; otherwise sendOTACmd first checks the
					// binding and connection before asking the device to enter OTA mode.
					if(needRescuse)
						sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_INTO_OTA"));
					else
						sendOTACmd();
			}else if("com.ks.sbracelet1.ACTION_DOWNLOAD_ERROR".equals(action)){
				System.out.println("progress ACTION_DOWNLOAD_ERROR");
				ota_notice.setText(R.string.ota_download_fail);
				// recovery clears isUpgrading and restores the button, so the user can retry.
				recovery();
			}else if("com.ks.sbracelet1.ACTION_OTA_CONFLICT_SYNC".equals(action)){
				Toast.makeText(OtaActivity.this, R.string.ota_conflict_sync, Toast.LENGTH_LONG).show();
				recovery();
			}
		}
	};
	/**
	 * Created on the main thread, so every runnable posted here runs on the UI thread and may
	 * touch views.
	 */
	private Handler mHandler=new Handler();
	/**
	 * 取消升级任务	
	 */
	private Runnable cancelCMD=new Runnable() {
		public void run() {
			// Posted five minutes after an upgrade starts; clearing the flag unblocks back
			// navigation and a new checkFile.
			isUpgrading=false;
		}
	};
	/**
	 * 停止升级任务	
	 */
	private Runnable stopCmd=new Runnable() {
		public void run() {
			Intent i=new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
			// -7 matches the abort case in updateProgress, which shows the aborted text and
			// schedules a restart.
			i.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", -7);
			sendBroadcast(i);
		}
	};
	private Runnable restart=new Runnable() {
		public void run() {
			// Posted five seconds after an abort or disconnect; startOTA then returns early if
			// still connected, or only restores the UI if the update already succeeded.
			startOTA();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ota);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		// The same "data" preferences supply the device address, id and version used below.
		spf = getSharedPreferences("data", Context.MODE_PRIVATE);
		
		ota_notice = (TextView) findViewById(R.id.ota_notice);
		ota_progress_notice = (TextView) findViewById(R.id.ota_progress_notice);
		bar = (ProgressBar) findViewById(R.id.ota_progress);
		btn_upgrade = (Button) findViewById(R.id.ota_upgrade);
		btn_upgrade.setOnClickListener(this);
		
		//注册广播接	收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ks.sbracelet1.ACTION_INTO_OTA");
		filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
		filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
		filter.addAction("com.ks.sbracelet1.ACTION_DOWNLOAD_BEGIN");
		filter.addAction("com.ks.sbracelet1.ACTION_DOWNLOAD_PROGRESS");
		filter.addAction("com.ks.sbracelet1.ACTION_DOWNLOAD_FINISH");
		filter.addAction("com.ks.sbracelet1.ACTION_DOWNLOAD_ERROR");
		filter.addAction("com.ks.sbracelet1.ACTION_OTA_CONFLICT_SYNC");
		// Registered here and unregistered in onDestroy, so these events are handled only while
		// this screen exists.
		registerReceiver(mReceiver, filter);
		
		downloadUrl = getIntent().getStringExtra("downloadUrl");
		// In rescue mode the upgrade starts at once from onCreate, without a tap.
		needRescuse = getIntent().getBooleanExtra("needRescuse", false);
		latestVersion = getIntent().getIntExtra("latestVersion", -1);
		
		ota_current_version = (TextView) findViewById(R.id.ota_current_version);
		ota_current_version.setText("version:"+spf.getInt("DEVICE_VERSION", 1));
		ota_notice.setText("version:"+latestVersion);
		
		int deviceId = spf.getInt("DEVICE_ID", -1);
		// The name holds device id and target version, e.g. id 12 and version 5 give
		// update_12_5.hex. A downloaded image is reused only for the same pair.
		file = new File(getFilesDir(), "update_"+deviceId+"_"+latestVersion+".hex");
		
		if(needRescuse){
			checkFile();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Pending timers are removed so they cannot fire after the activity is gone.
		mHandler.removeCallbacks(cancelCMD);
		mHandler.removeCallbacks(restart);
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// The on-screen back button is blocked during an upgrade, like the hardware back key
			// in onKeyDown.
			if(isUpgrading){
				Toast.makeText(OtaActivity.this, R.string.ota_can_not_exit, Toast.LENGTH_SHORT).show();
				return;
			}
			finish();
			break;
		case R.id.ota_upgrade:
			checkFile();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 检查本地文件
	 * 	1.如果当前是最新版本，则透出提示文字，强制结束计算
	 * 	2.根据条件进行升级，有本地文件则放过，没有则前往线上下载
	 */
	private void checkFile(){
		// Repeated taps are ignored while an upgrade is running.
		if(isUpgrading)
			return;
		
		SharedPrefereceUtil.save(spf, "FLAG_TIME_CHANGE", true);
		SharedPrefereceUtil.save(spf, "FLAG_USERINFO_CHANGE", true);
		SharedPrefereceUtil.save(spf, "FLAG_TARGET_CHANGE", true);
		SharedPrefereceUtil.save(spf, "FLAG_CLOCK_CHANGE", true);
		SharedPrefereceUtil.save(spf, "FLAG_FIRWARM_CHANGE", true);
		
		// When the versions match, only a toast appears and isUpgrading stays false. The -1
		// default means an unknown stored version never counts as up to date unless latestVersion
		// is also -1.
		if(spf.getInt("DEVICE_VERSION", -1) == latestVersion)
			Toast.makeText(OtaActivity.this, R.string.ota_is_latest, Toast.LENGTH_SHORT).show();
		else{
			isUpgrading=true;
			mHandler.removeCallbacks(cancelCMD);
			// Fallback: the upgrade flag clears after 300000 ms even if no broadcast ends the
			// flow.
			mHandler.postDelayed(cancelCMD, 5*60*1000);//5分钟后取消升级标识
			btn_upgrade.setBackgroundResource(R.drawable.ota_upgrade_btn_off);
			//判断文件是否存在，存在直接升级，不存在就先下载
			if(file.exists()){
				//把广播发送出去
				if(needRescuse)
					sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_INTO_OTA"));
				else
					sendOTACmd();
			}else{
				// The download runs off the main thread; the status text is posted back through
				// mHandler because views may only be changed on the UI thread.
				new Thread(){
					public void run() {
						mHandler.post(new Runnable() {
							public void run() {
								ota_notice.setText(R.string.ota_downloading);
							}
						});
						//去服务端下载
						NetUtil.download(OtaActivity.this, downloadUrl, file.getAbsolutePath());
					}
				}.start();
			}
		}
	}
	/*
	 * ================================================================================
	 * upgrade_progress	
	 */
	/**
	 * 启动DFU服务进行OTA升级
	 */
	private void startOTA(){
		//返回，不做操作
		if(isconn)
			return;
		//如果已经升级过，需要恢复UI
		if(ota_isok){
			// After a successful update, another trigger only resets the button.
			recovery();
			return;
		}
		
		Log.i(TAG, "开始OTA升级");
		String address = spf.getString("DEVICE_ADDRESS", null);
		if(StringUtil.isEmpty(address)){
			Toast.makeText(OtaActivity.this, R.string.setting_not_bind, Toast.LENGTH_SHORT).show();
			Log.i(TAG, "设备未绑定");
			return;
		}
		// Builds the DFU request: the bound address, the name "DfuTarg", the path of the
		// downloaded image and file type 4.
		final Intent intent = new Intent(OtaActivity.this, DfuBaseService.class);
		intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", address);
		intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", "DfuTarg");
		intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", file.getAbsolutePath());
		intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", 4);
		// The flag is set again because startOTA can be reached from the restart timer after
		// recovery has cleared it.
		isUpgrading=true;
		startService(intent);
	}
	/**
	 * 校验链接关系是否正常
	 * @return
	 * 		出错返回false，正确返回true
	 */
	private boolean checkStatus(){
		// Checked in order: first that a device is bound, then that the UART service reports
		// connected. The first failure shows its own toast.
		if(spf.getString("DEVICE_ADDRESS", null)==null){
			Toast.makeText(OtaActivity.this, R.string.setting_not_bind, Toast.LENGTH_SHORT).show();
			return false;
		}else if(UARTService.mConnectionState!=UARTService.STATE_CONNECTED){
			Toast.makeText(OtaActivity.this, R.string.setting_not_connect, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	/**
	 * 更新进度
	 */
	private  void updateProgress(int progress){
		// Named DFU states are handled one by one; any other value goes to the default branch and
		// is shown as a percentage.
		switch (progress) {
		case -7://升级中止
			ota_notice.setText(getString(R.string.ota_aborted));
			// Retries after five seconds and re-enables the button in the meantime.
			mHandler.postDelayed(restart, 5000);
			updateProgressView(0);
			recovery();
			break;
		case DfuBaseService.PROGRESS_COMPLETED://升级完成
			ota_isok=true;
			ota_notice.setText(getString(R.string.ota_finish));
			// The finish broadcast is delayed 2000 ms.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_OTA_FINISH"));
				}
			}, 2000);
			// Saving the new version makes checkFile report "latest" next time.
			SharedPrefereceUtil.save(spf, "DEVICE_VERSION", latestVersion);
			ota_current_version.setText("version:"+latestVersion);
			updateProgressView(100);
			file.delete();
			recovery();
			
			startHomeActivity();
			break;
		case DfuBaseService.PROGRESS_CONNECTING://连接中
			// While connected, startOTA ignores further triggers until a disconnect or error
			// clears isconn.
			isconn=true;
			ota_notice.setText(getString(R.string.ota_connecting));
			break;
		case DfuBaseService.PROGRESS_STARTING://开始升级
			ota_notice.setText(getString(R.string.ota_upgrading));
			updateProgressView(0);
			break;
		case DfuBaseService.PROGRESS_VALIDATING://校验中
			ota_notice.setText(getString(R.string.ota_validating));
			break;
		case DfuBaseService.PROGRESS_DISCONNECTING://断开连接
			isconn=false;
			ota_notice.setText(getString(R.string.ota_disconnecting));
			// A disconnect schedules a retry. If the update already completed, startOTA only
			// restores the UI, and onDestroy removes the pending restart.
			mHandler.postDelayed(restart, 5000);
			break;
		default:
			// Any pending stopCmd is cancelled because progress is still arriving.
			mHandler.removeCallbacks(stopCmd);
			updateProgressView(progress);
			break;
		}
	}
	private void startHomeActivity(){
		// After 500 ms, CLEAR_TOP brings HomeActivity to the front and removes activities above
		// it; this activity then finishes.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent intent=new Intent(OtaActivity.this,HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		},500);
	}
	/**
	 *  更新升级进度条
	 */
	private void updateProgressView(int progress){
		bar.setProgress(progress);
		// Shows the same integer as text, e.g. 25 becomes "25%".
		ota_progress_notice.setText(progress+"%");
	}
	
	/**
	 * 发送OTA指令
	 */
	private void sendOTACmd(){
		// ACTION_OTA_MODE is sent only when a device is bound and connected; otherwise the button
		// is restored at once.
		if(checkStatus()){
				//发送进入OTA模式的广播
			sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_OTA_MODE"));
		}else{
			recovery();
		}
	}
	/**
	 * 恢复界面
	 */
	private void recovery(){
		// isconn and ota_isok are left unchanged, so startOTA keeps its guards.
		isUpgrading = false;
		btn_upgrade.setBackgroundResource(R.drawable.ota_upgrade_btn);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Consumes the back key while upgrading, so the activity cannot be left mid-update.
			if(isUpgrading){
				Toast.makeText(OtaActivity.this, R.string.ota_can_not_exit, Toast.LENGTH_SHORT).show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
