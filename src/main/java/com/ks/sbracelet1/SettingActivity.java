/*
 * Settings screen for the bracelet: the user can choose the length unit and language, toggle the
 * sync-back option, start a manual sync or a device reset, and open the firmware upgrade, device
 * info and about screens. onCreate wires the click listeners, restores saved choices from the
 * "data" preferences, registers a receiver for sync broadcasts and, when online, checks for newer
 * firmware on a separate thread. Sync and reset are requested by broadcast; progress comes back as
 * ACTION_SYNCING, ACTION_PROGRESS_CHANGE and ACTION_SLEEP_MODE broadcasts, which drive the
 * progress bar, the loading dialog and isSyncing. A language change restarts HomeActivity and
 * finishes this activity.
 */
package com.ks.sbracelet1;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ks.sbracelet1.common.Code;
import com.ks.sbracelet1.common.Constant;
import com.ks.sbracelet1.common.Env;
import com.ks.sbracelet1.common.NetUtil;
import com.ks.sbracelet1.common.SharedPrefereceUtil;
import com.ks.sbracelet1.common.StringUtil;
import com.ks.sbracelet1.common.Tools;
import com.ks.sbracelet1.dialog.LoadingDialog;
import com.ks.sbracelet1.widget.SelectLangView;
import com.ks.sbracelet1.widget.SelectLengthUnitView;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "SettingActivity";
    private SharedPreferences spf;
    private SelectLengthUnitView unitView;
    private SelectLangView langView;
    private TextView setting_language;
    private TextView setting_unit;
    private Locale locale;
    private ImageButton ib_sync_back;
    /**
     * Main-thread handler that delays the swap between the two selector panels and carries the
     * firmware result from the worker thread to the views.
     */
    private Handler mHandler = new Handler();
    private ProgressBar progressBar;
    /**
     * Set when a manual sync or reset starts. Progress broadcasts only move the bar while it is
     * true; it is cleared at 100%, on sleep mode or when the reboot timeout fires.
     */
    private boolean isSyncing;
    private LoadingDialog loadingDialog;
    private TextView setting_device_version;
    /**
     * downloadUrl and latestVersion are written by getLastVersion on the worker thread and read
     * when the upgrade panel is clicked.
     */
    private String downloadUrl;
    private int latestVersion;
    /**
     * Stays true unless the firmware check finds a newer version, so the upgrade panel does
     * nothing until then.
     */
    private boolean isLatestVersion = true;
    /**
     * Used only to schedule and cancel the reboot timeout, so removeCallbacks on it cannot drop
     * the panel-swap runnables.
     */
    private Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);
        spf = this.getSharedPreferences("data", Context.MODE_PRIVATE);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.setting_unit_panel).setOnClickListener(this);
        findViewById(R.id.setting_language_panel).setOnClickListener(this);
        findViewById(R.id.setting_about_us_panel).setOnClickListener(this);
        findViewById(R.id.setting_device_update_panel).setOnClickListener(this);
        findViewById(R.id.setting_sync_now).setOnClickListener(this);
        findViewById(R.id.setting_device_info).setOnClickListener(this);
        setting_device_version = (TextView) findViewById(R.id.setting_device_version);
        initLanguageView();
        initLengthUnitView();
        initSyncView();
        initBroadcastReceiver();
        loadingDialog = new LoadingDialog(this);
        // The firmware request runs on its own thread so onCreate does not wait for the network.
        if(Tools.isNetworkConnected(this)){
            new Thread(){
                @Override
                public void run() {
                    getLastVersion();
                }
            }.start();
        }
        findViewById(R.id.setting_reboot_panel).setOnClickListener(this);
    }

    private void initLengthUnitView() {
        // The saved unit code is parsed back into a LengthUnit; METRIC is used when nothing was
        // saved.
        Env.LengthUnit lengthUnit = Env.LengthUnit.valueOfCode(spf.getString("USER_LENGTH_UNIT", Env.LengthUnit.METRIC.toCode()));
        unitView = (SelectLengthUnitView) findViewById(R.id.setting_unit_view);
        unitView.setDefault(lengthUnit);
        unitView.setOnLengthUnitChangeListener(new SelectLengthUnitView.OnLengthUnitChangeListener(){

            @Override
            public void onLengthUnitChange(final Env.LengthUnit unit) {
                // The change flag is committed synchronously before ACTION_SET_USER_INFO is
                // broadcast; the new unit code itself is saved after the broadcast.
                spf.edit().putBoolean("FLAG_USERINFO_CHANGE", true).commit();
                sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_SET_USER_INFO"));
                SharedPrefereceUtil.save(spf, "USER_LENGTH_UNIT", unit.toCode());
                setting_unit.setText(unit.getResId());
            }                   
        });
        setting_unit = (TextView) findViewById(R.id.setting_unit);
        setting_unit.setText(lengthUnit.getResId());
    }

    private void initLanguageView() {
        // With no saved choice the system locale string is used: "zh_CN" gives CHINA, while
        // anything without "zh", such as "en_US", gives ENGLISH.
        String lang = spf.getString("USER_LANGUAGE", getResources().getConfiguration().locale.toString());
        if(lang.contains("zh")){
            locale = Locale.CHINA;
        }else{
            locale = Locale.ENGLISH;
        }
        langView = (SelectLangView) findViewById(R.id.setting_lang_view);
        langView.setDefault(locale);
        langView.setOnLangChangeListener(new SelectLangView.OnLangChangeListener() {
            
            @Override
            public void onLangChange(Locale locale) {
                updateLang(locale);
            }
        });
        setting_language = (TextView) findViewById(R.id.setting_language);
        // This passes the same object that is stored in the locale field, so the comparison in
        // updateLang finds no change and only the label is set.
        updateLang(locale);
    }
    private void initSyncView() {
        ib_sync_back = (ImageButton) findViewById(R.id.setting_sync_back);
        ib_sync_back.setOnClickListener(this);
        // The checkbox image mirrors DEVICE_SYNC_BACK, which defaults to
        // Constant.DEVICE_DEFAULT_SYNC_BACK.
        if(spf.getBoolean("DEVICE_SYNC_BACK", Constant.DEVICE_DEFAULT_SYNC_BACK)){
            ib_sync_back.setImageResource(R.drawable.check_on);
        }else{
            ib_sync_back.setImageResource(R.drawable.check_off);
        }
        progressBar = (ProgressBar) findViewById(R.id.setting_sync_progress);
    }
    /**
     * 广播接收器.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
                // The dialog text is refreshed only if the dialog is already visible. Progress
                // never moves backwards: with the bar at 40, a packet reporting 30 is ignored.
                if ("com.ks.sbracelet1.ACTION_SYNCING".equals(action)) {
                    if(loadingDialog != null && loadingDialog.isShowing()){//dialog正在显示时 更新提示文字
                        loadingDialog.show(getString(R.string.setting_syncing));
                    }
                    Toast.makeText(SettingActivity.this, R.string.setting_syncing, Toast.LENGTH_SHORT).show();
                    int progress = intent.getIntExtra("progress", 0);
                    if(progress > progressBar.getProgress()){//如果包的进度小于当前进度的话 则不更新
                        progressBar.setProgress(progress);
                    }
                }else if("com.ks.sbracelet1.ACTION_PROGRESS_CHANGE".equals(action)){
                    int progress = intent.getIntExtra("progress", 0);
                    // Progress is applied only during a sync started here. An equal value is
                    // accepted, so a repeated 100 still ends the sync.
                    if(isSyncing && progress >= progressBar.getProgress()){
                        progressBar.setProgress(progress);
                        // Reaching 100 ends the sync: the dialog closes, the reboot timeout is
                        // cancelled, and the bar returns to 0 for the next run.
                        if(progress == 100){
                            Log.e("sss", "同步结束");
                            if(loadingDialog != null){
                                loadingDialog.cancel();
                                handler.removeCallbacks(reboot);
                            }
                            isSyncing = false;
                            Toast.makeText(SettingActivity.this, R.string.setting_sync_finish, Toast.LENGTH_SHORT).show();
                            progressBar.setProgress(0);
                        }
                    }
                }else if("com.ks.sbracelet1.ACTION_SLEEP_MODE".equals(action)){
                    // Sleep mode aborts a running sync and resets the bar, but leaves the loading
                    // dialog as it is.
                    if(isSyncing){
                        Toast.makeText(SettingActivity.this, R.string.setting_sleep_mode, Toast.LENGTH_SHORT).show();
                        isSyncing = false;
                        progressBar.setProgress(0);
                    }
                }
        }
    };
    /**
     * Reset timeout: if no 100% progress arrives within the 30 s scheduled on reset, it clears
     * isSyncing and closes the dialog.
     */
    private Runnable reboot = new Runnable() {
        
        @Override
        public void run() {
            if(loadingDialog != null){
                Log.e("sss", "重启时间到");
                isSyncing = false;
                loadingDialog.cancel();
            }
        }
    };
    private void initBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ks.sbracelet1.ACTION_SYNCING");
        filter.addAction("com.ks.sbracelet1.ACTION_PROGRESS_CHANGE");
        filter.addAction("com.ks.sbracelet1.ACTION_SLEEP_MODE");
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
        // long as the activity.
        registerReceiver(mReceiver, filter);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.btn_back:
            finish();
            break;
        case R.id.setting_reboot_panel:
            // A reset raises the time, user info, target, clock and firmware change flags, shows
            // the reboot dialog, requests the reset by broadcast and starts the 30 s timeout.
            // isSyncing lets the later progress broadcasts close the dialog.
            if(checkStatus()){
                SharedPrefereceUtil.save(spf, "FLAG_TIME_CHANGE", true);
                SharedPrefereceUtil.save(spf, "FLAG_USERINFO_CHANGE", true);
                SharedPrefereceUtil.save(spf, "FLAG_TARGET_CHANGE", true);
                SharedPrefereceUtil.save(spf, "FLAG_CLOCK_CHANGE", true);
                SharedPrefereceUtil.save(spf, "FLAG_FIRWARM_CHANGE", true);
                loadingDialog.show(getString(R.string.setting_reboot));
                sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_RESET_DEVICE"));
                handler.postDelayed(reboot, 30000);
                isSyncing = true;
            }
            break;
        case R.id.setting_unit_panel:
            // Only one selector is visible at a time: if the other one is open, it is hidden first
            // and this one is shown 400 ms later.
            if(langView.isShowing()){
                langView.hide();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        unitView.show();
                    }
                }, 400);
            }else{
                unitView.show();
            }
            break;
        case R.id.setting_language_panel:
            if(unitView.isShowing()){
                unitView.hide();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        langView.show();
                    }
                }, 400);
            }else{
                langView.show();
            }
            break;
        case R.id.setting_device_update_panel:
            // Once the check has found newer firmware, the URL and version it found are passed to
            // OtaActivity.
            if (!isLatestVersion) {
                Intent intent = new Intent(this, OtaActivity.class);
                intent.putExtra("downloadUrl", downloadUrl);
                intent.putExtra("latestVersion", latestVersion);
                startActivityForResult(intent, Code.REQUEST_FOR_UPGRADE);
            }
            break;
        case R.id.setting_device_info:
        	Intent intent = new Intent(this, DeviceInfoActivity.class);
        	startActivity(intent);
        	break;
        case R.id.setting_about_us_panel:
            startActivity(new Intent(this, AboutUsActivity.class));
            break;
        case R.id.setting_sync_back:
            // Flips the stored flag and the checkbox image together.
            if(spf.getBoolean("DEVICE_SYNC_BACK", Constant.DEVICE_DEFAULT_SYNC_BACK)){
                SharedPrefereceUtil.save(spf, "DEVICE_SYNC_BACK", false);
                ib_sync_back.setImageResource(R.drawable.check_off);
            }else{
                SharedPrefereceUtil.save(spf, "DEVICE_SYNC_BACK", true);
                ib_sync_back.setImageResource(R.drawable.check_on);
            }
            break;
        case R.id.setting_sync_now:
            if(checkStatus()){
                // isSyncing is set before the broadcast so that the first progress broadcasts are
                // not ignored.
                isSyncing = true;
                sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_HAND_SYNC"));
            }
            break;
        }
    }

    /**
     * The action needs a bound device address and a connected bracelet; each failure shows its
     * own toast.
     */
    private boolean checkStatus() {
        boolean flag = true;
        // The bind check comes first, so an unbound device shows only the not-bound toast.
        if(spf.getString("DEVICE_ADDRESS", null) == null){
            Toast.makeText(this, R.string.setting_not_bind, Toast.LENGTH_SHORT).show();
            flag = false;
            //提示未绑定手环
        }else{
            // The connection state is read from the static field on UARTService.
            if(UARTService.mConnectionState != UARTService.STATE_CONNECTED){
                Toast.makeText(this, R.string.setting_not_connect, Toast.LENGTH_SHORT).show();
                flag = false;
            }
        }
        return flag;
    }
    
    /**
     * 根据语言改变相应的变化
     * @param locale 要变成的语言Locale
     */
    private void updateLang(Locale locale){
        // The label is chosen only by whether the locale string contains "zh".
        if(locale.toString().contains("zh")){
            setting_language.setText(R.string.setting_language_chinese);
        }else{
            setting_language.setText(R.string.setting_language_english);
        }
        // This is a reference comparison with the current locale field. On a change, home is told
        // to finish, the choice is saved for initLanguageView, the resource configuration is
        // updated and HomeActivity is restarted, and then this activity finishes.
        if(SettingActivity.this.locale != locale){
            sendBroadcast(new Intent("com.ks.sbracelet1.home.ACTION_HOME_FINISH"));
            SharedPrefereceUtil.save(spf, "USER_LANGUAGE", locale.toString());
            Configuration conf = getResources().getConfiguration();
            conf.locale = locale;
            // 更新配置
            getResources().updateConfiguration(conf, null);
            startActivity(new Intent(SettingActivity.this, HomeActivity.class));
            finish();
        }
    }
    
    /**
     * 从网络获取固件的最新版本号
     */
    private void getLastVersion() {
        int id = spf.getInt("DEVICE_ID", -1);
        Log.i(TAG, "DEVICE_ID = " + id);
        // -1 means no device id is stored, so no request is made.
        if (id == -1) {
            return;
        }
        String url = "https://firmware.example/api/firmwares/version?device_id=" + id;
        String result = NetUtil.doGet(url);
        if (!StringUtil.isEmpty(result)) {
            try {
                JSONObject obj = new JSONObject(result);
                // Only success == 1 is used. The server version is compared with DEVICE_VERSION,
                // which is taken as 1 when unset: server 3 against stored 2 offers an upgrade,
                // while 2 against 2 does nothing.
                if (obj.getInt("success") == 1) {
                    int version = obj.getJSONObject("data").getInt("version");
                    int lastV = spf.getInt("DEVICE_VERSION", 1);
                    if (version > lastV) {
                        downloadUrl = obj.getJSONObject("data")
                                .getString("url");
                        latestVersion = obj.getJSONObject("data").getInt(
                                "version");
                        isLatestVersion = false;
                        // This method runs on the worker thread, so the view changes are posted to
                        // the main thread.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                setting_device_version.setText(R.string.setting_device_not_latest);
                                setting_device_version.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_right, 0);
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON or a missing key leaves isLatestVersion true, so no upgrade is
                // offered.
                Log.e(TAG, "parse json error, result is " + result);
            }
        }
    }
    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
