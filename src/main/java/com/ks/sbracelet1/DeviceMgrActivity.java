/*
 * Lets the user find a nearby bracelet over Bluetooth Low Energy and bind it, or unbind the one
 * already stored. Scanning uses BluetoothAdapter directly, but connecting, binding, unbinding and
 * closing are requested only by broadcasting app-specific intents. MyBroadcastReceiver reacts to
 * the services-discovered and bind-result replies. The action field records whether a bind or an
 * unbind flow is running, and both the receiver and the failNotice timeout branch on it. Scan hits
 * are gathered on the main-thread handler into data, which feeds DeviceAdapter. The DEVICE_ADDRESS
 * preference chooses the starting panel and is written or removed on success.
 */
package com.ks.sbracelet1;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ks.sbracelet1.adapter.DeviceAdapter;
import com.ks.sbracelet1.common.BLEUtil;
import com.ks.sbracelet1.common.Code;
import com.ks.sbracelet1.common.SharedPrefereceUtil;
import com.ks.sbracelet1.dialog.AlertDialog;
import com.ks.sbracelet1.dialog.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 设备管理页面
 *
 */
public class DeviceMgrActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "DeviceMgrActivity";
	//命令
	private static final int ACTION_BIND = 1;
	private static final int ACTION_UNBIND = 2;
	public static final UUID RX_SERVICE_UUID = UUID.fromString("00000a60-0000-1000-8000-00805f9b34fb");
	// 30秒后结束扫描
	private static final long SCAN_PERIOD = 30000;
	private static final int SHORTENED_LOCAL_NAME = 0x08;
	private static final int COMPLETE_LOCAL_NAME = 0x09;
	/**
	 * Keeps searchDevice from starting a second LE scan. It is cleared when the scan period ends
	 * or when the first matching device is listed.
	 */
	private volatile boolean isSearching = false;

	private TextView tv_search_info;
	private View btn_refresh;
	private View btn_bind;
	private AlertDialog dialog;
	private LoadingDialog loadingDialog;
	private BluetoothAdapter mBluetoothAdapter;
	private Handler mHandler = new Handler();
	private SharedPreferences spf;
	private List<HashMap<String, String>> data;
	private DeviceAdapter adapter;
	private ListView device_lv;
	private BroadcastReceiver mReceiver = new MyBroadcastReceiver();
	/**
	 * Holds ACTION_BIND or ACTION_UNBIND. It is set before each flow starts, so a reply broadcast
	 * is handled as belonging to that flow.
	 */
	private int action;
	/**
	 * Address of the tapped list row. It is saved as DEVICE_ADDRESS only after a bind result of 0.
	 */
	private String tempAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_device_manager);
		loadingDialog = new LoadingDialog(this);
		spf = getSharedPreferences("data", MODE_PRIVATE);
		tv_search_info = (TextView) findViewById(R.id.device_mgr_search_info);
		btn_bind = findViewById(R.id.btn_bind_device);
		btn_bind.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_unbind_device).setOnClickListener(this);
		btn_refresh = findViewById(R.id.btn_refresh_device);
		btn_refresh.setOnClickListener(this);
		device_lv = (ListView) findViewById(R.id.device_lv);
		device_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//停止扫描
				if (mBluetoothAdapter != null) {
					Log.v(TAG, "stop scan");
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
				}

				// 绑定手环
				action = ACTION_BIND;
				adapter.setSelectePos(position);
				tempAddress = data.get(position).get("device_address");
				Intent intent = new Intent("com.ks.sbracelet1.ACTION_HAND_SCAN");
				intent.putExtra("bind_device_macAddress",
						data.get(position).get("device_address"));
				sendBroadcast(intent);
				loadingDialog
						.show(getString(R.string.device_mgr_binding));
				mHandler.postDelayed(failNotice, 20 * 1000);
			}
		});
		
		// A saved address means a bracelet is already bound, so the info panel is shown and no
		// search starts.
		if (spf.getString("DEVICE_ADDRESS", null) != null) {
			// 显示已有绑定手环界面
			showPanel(R.id.device_info_panel);
		} else {
			showPanel(R.id.device_search_panel);
			// Posting defers the search until after onCreate returns. On one manufacturer's phones
			// a classic discovery runs first, and the LE scan starts only when that discovery
			// finishes (see mDiscoveryReceiver).
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					String phoneType = android.os.Build.MANUFACTURER;
					Log.v("phone", phoneType);
					if (phoneType.equalsIgnoreCase("HUAWEI")) {
						DeviceMgrActivity.this.startDiscovery(DeviceMgrActivity.this);
					} else {
						searchDevice();
					}
				}
			});
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ks.sbracelet1.ACTION_BIND_RESULT");
		filter.addAction("com.ks.sbracelet1.ACTION_GATT_SERVICES_DISCOVERED");
		registerReceiver(mReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_refresh_device:
			// isDiscoverySuccess is false while a classic discovery is still running, so this
			// button does nothing until the discovery ends.
			if (!isDiscoverySuccess) {
				return;
			}
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
			showPanel(R.id.device_search_panel);
			searchDevice();
			// Clears the highlighted row. adapter stays null until the first device has been
			// listed.
			if (adapter!=null) {
				adapter.setSelectePos(-1);
			}
			break;
		case R.id.btn_bind_device:
			if (!isDiscoverySuccess) {
				return;
			}
			searchDevice();
			break;
		case R.id.btn_unbind_device:
			action = ACTION_UNBIND;
			// Unbind flow. With Bluetooth off, the user is only offered the system Bluetooth
			// settings and no unbind is attempted.
			if (!BLEUtil.isBluetoothOpen(DeviceMgrActivity.this)) {
				dialog = new AlertDialog(DeviceMgrActivity.this)
						.setContent(
								getString(R.string.home_open_bluetooth))
						.setOkBtn(new View.OnClickListener() {
							public void onClick(View arg0) {
								Intent intent = new Intent(
										Settings.ACTION_BLUETOOTH_SETTINGS);
								startActivityForResult(intent, Code.REQUEST_FOR_OPEN_BLUETOOTH);
								dialog.cancel();
							}
						}, getString(R.string.global_btn_setting))
						.setCancelBtn(getString(R.string.global_btn_cancel));
				dialog.show();
			} else {
				// When not connected, a scan broadcast without an address is sent. The
				// services-discovered reply then shows the unbinding dialog and sends the unbind
				// command. Either way failNotice is armed for 20 s.
				if (UARTService.mConnectionState != UARTService.STATE_CONNECTED) {
					//先连接手环，连接后发送解绑指令
					loadingDialog
							.show(getString(R.string.home_connecting));
					mHandler.postDelayed(failNotice, 20 * 1000);
					sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_HAND_SCAN"));
				}else{
					// 解绑手环
					mHandler.postDelayed(failNotice, 20 * 1000);
					loadingDialog
							.show(getString(R.string.device_mgr_unbinding));
					sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_UNBIND_DEVICE"));
				}

			}
			break;
		}

	}

	/**
	 * Timeout for both flows, cancelled by a bind-result broadcast. For unbind it broadcasts a
	 * bind result of 0, which MyBroadcastReceiver then handles as an unbind success. For bind it
	 * clears the selection, shows a failure toast and asks for the connection to be closed.
	 */
	private Runnable failNotice = new Runnable() {

		@Override
		public void run() {
			if (loadingDialog != null) {
				loadingDialog.cancel();
				if(action == ACTION_UNBIND){
					Intent intent = new Intent("com.ks.sbracelet1.ACTION_BIND_RESULT");
					intent.putExtra("result", 0);
					sendBroadcast(intent);
				}else{
					if (adapter!=null) {
						adapter.setSelectePos(-1);
					}
					Toast.makeText(DeviceMgrActivity.this,
							R.string.device_mgr_operate_fail, Toast.LENGTH_SHORT)
							.show();
					// 关闭连接
					sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_CLOSE_CONN_COMPLETELY"));
				}
			}
		}
	};

	/**
	 * 关闭扫描
	 */
	private Runnable stopScanRunnable = new Runnable() {

		@Override
		public void run() {
			// Runs SCAN_PERIOD after a scan starts and leaves the search panel showing the
			// not-found state.
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			isSearching = false;
			btn_bind.setVisibility(View.VISIBLE);
			btn_bind.setEnabled(true);
			tv_search_info.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.device_mgr_not_find, 0, 0);
			tv_search_info.setText(R.string.device_mgr_not_find);
		}
	};

	private boolean isDiscoverySuccess = true;
	/**
	 * Starts a 30 s LE scan unless one is already marked as running. Each start replaces data with
	 * a new empty list, so results from earlier scans are dropped. Unsupported or switched-off
	 * Bluetooth only shows a toast.
	 */
	private void searchDevice() {
		// Cancelling the pending stop means a restarted scan is timed from its own start rather
		// than from an earlier one.
		mHandler.removeCallbacks(stopScanRunnable);
		if (!isSearching) {
			if (!BLEUtil.isSupportBLE(this)) {
				Toast.makeText(this,
						getString(R.string.device_mgr_not_support),
						Toast.LENGTH_LONG).show();
			} else if (!BLEUtil.isBluetoothOpen(this)) {
				Toast.makeText(this,
						getString(R.string.device_mgr_not_open),
						Toast.LENGTH_LONG).show();
			} else {
				if (data!=null) {
					data.clear();
					data = null;
				}
				data = new ArrayList<HashMap<String, String>>();
				tv_search_info.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.device_mgr_search, 0, 0);
				tv_search_info.setText(R.string.device_mgr_searching);
				isSearching = true;
				btn_bind.setEnabled(false);
				// The adapter is fetched lazily here; startDiscovery may already have set it.
				if (mBluetoothAdapter == null) {
					final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
					mBluetoothAdapter = bluetoothManager.getAdapter();
				}
				
				// Stops scanning after a pre-defined
				// scan period.
				mBluetoothAdapter.startLeScan(mLeScanCallback);
				mHandler.postDelayed(stopScanRunnable, SCAN_PERIOD);
			}
		}
	}

	/**
	 * Hides all four panels, then shows the given one. id is expected to be one of these four, so
	 * exactly one panel ends up visible.
	 */
	private void showPanel(int id) {
		findViewById(R.id.device_info_panel).setVisibility(View.GONE);
		findViewById(R.id.device_search_panel).setVisibility(View.GONE);
		findViewById(R.id.device_choose_panel).setVisibility(View.GONE);
		findViewById(R.id.device_unbind_suc_panel).setVisibility(View.GONE);
		findViewById(id).setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStop() {
		// Scanning stops whenever the activity is no longer visible.
		if (mBluetoothAdapter != null) {
			Log.v(TAG, "stop scan");
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		super.onStop();
		
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		// mDiscoveryReceiver is still registered only while isDiscoverySuccess is false, because
		// the receiver unregisters itself when discovery finishes.
		if (!isDiscoverySuccess) {
			unregisterReceiver(mDiscoveryReceiver);
		}
		if (data!= null) {
			data.clear();
			data = null;
		}
		super.onDestroy();
		
	}

	/**
	 * Called by the Bluetooth stack for each advertisement. Only devices whose advertised name
	 * contains one of four fixed fragments are kept. The list work is posted to mHandler, which
	 * was created with the activity on the main thread, so data and the views change only there.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			final String deviceName = decodeDeviceName(scanRecord);
			Log.v(TAG, "deviceName = "+deviceName);
			if (deviceName != null && (deviceName.contains("YDY")||deviceName.contains("iBANS0")||deviceName.contains("SB-100")||deviceName.contains("watch"))) {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						Log.v(TAG, "devices:" + data.toString() + "-----" + Arrays.toString(scanRecord));
						HashMap<String, String>   hashMap = new HashMap<String, String>();
						hashMap.put("device_name", deviceName);
						hashMap.put("device_address", device.getAddress());
						hashMap.put("device_RSSI", String.valueOf(rssi));
						// data holds at most one entry per address and is kept sorted by RSSI,
						// strongest first. A new entry goes before the first weaker one, or else
						// at the end. For example, with RSSIs [-50, -70] a device at -60 is
						// inserted at index 1, giving [-50, -60, -70].
						if (data.size()!=0) {
							//去重，列表根据信号强度进行排序
							for (int i = 0; i < data.size(); i++) {
								if (data.get(i).get("device_address").equals(device.getAddress())) {
									return;
								}
							}
							for (int i = 0; i < data.size(); i++) {
								HashMap<String, String> tempHashMap = data.get(i);
								if (rssi > Integer.parseInt(tempHashMap.get("device_RSSI"))) {
									data.add(i, hashMap);
									break;
								}else if (i == data.size() - 1) {
									data.add(hashMap);
									break;
								}
								
							}
							
						}else {
							data.add(hashMap);
						}
						showPanel(R.id.device_choose_panel);
						// The first listed device ends the searching state and re-enables the bind
						// button. The LE scan keeps running until stopScanRunnable, a tap or
						// onStop stops it.
						isSearching = false;
						btn_bind.setEnabled(true);
						// The adapter is built once, on the first hit; later hits pass it the
						// current list.
						if (adapter == null) {
							adapter = new DeviceAdapter(data, DeviceMgrActivity.this);
							device_lv.setAdapter(adapter);
						}else{
							adapter.notifymDataSetChanged(data);
						}
					}
				});
			}
		}
		
	};

	/**
	 * Handles the second half of both flows. Services discovered means the service has connected,
	 * so the bind or unbind command is sent after a short delay. A bind result ends the flow:
	 * failNotice is cancelled, and the outcome is saved and reported.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			if ("com.ks.sbracelet1.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				if (DeviceMgrActivity.this.action == ACTION_BIND) {
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_BIND_DEVICE"));
						}
					}, 200);
				}else if(DeviceMgrActivity.this.action == ACTION_UNBIND){
					// failNotice is posted again here. removeCallbacks in the result branch clears
					// every pending copy of it.
					mHandler.postDelayed(failNotice, 20 * 1000);
					loadingDialog
							.show(getString(R.string.device_mgr_unbinding));
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_UNBIND_DEVICE"));
						}
					},800);
					
				}

			} else if ("com.ks.sbracelet1.ACTION_BIND_RESULT"
					.equals(action)) {
				// A missing extra gives 2. Like any value other than 0, it is treated as a
				// failure.
				int result = intent.getIntExtra("result", 2);
				mHandler.removeCallbacks(failNotice);
				if (DeviceMgrActivity.this.action == ACTION_BIND) {
					if (result == 0) {
						Toast.makeText(DeviceMgrActivity.this,
								R.string.device_mgr_bind_suc,
								Toast.LENGTH_SHORT).show();
						// On success the caller receives the bind result code, the address chosen
						// in onItemClick is saved, and a sync is requested before the screen
						// closes.
						DeviceMgrActivity.this.setResult(Code.RESULT_DEVICE_MGR_BIND_SUC);
						SharedPrefereceUtil.save(spf,
								"DEVICE_ADDRESS", tempAddress);
						sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_HAND_SYNC"));
						finish();
					} else {
						adapter.setSelectePos(-1);
						Toast.makeText(DeviceMgrActivity.this,
								R.string.device_mgr_bind_fail,
								Toast.LENGTH_SHORT).show();
						// 关闭连接
						sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_CLOSE_CONN_COMPLETELY"));

					}
				} else {
					// Unbind success removes the stored address, sets the four change flags to
					// true and DEVICE_STATUS to 1, and returns to searching the same way onCreate
					// does. It then asks for the connection to be closed.
					if (result == 0) {
						Toast.makeText(DeviceMgrActivity.this,
								R.string.device_mgr_unbind_suc,
								Toast.LENGTH_SHORT).show();
						// 移除掉Preference保存的设备地址
						SharedPrefereceUtil.remove(spf,
								"DEVICE_ADDRESS");
						SharedPrefereceUtil.save(spf, "FLAG_TIME_CHANGE",
								true);
						SharedPrefereceUtil.save(spf,
								"FLAG_USERINFO_CHANGE", true);
						SharedPrefereceUtil.save(spf,
								"FLAG_TARGET_CHANGE", true);
						SharedPrefereceUtil.save(spf,
								"FLAG_CLOCK_CHANGE", true);

						DeviceMgrActivity.this.setResult(Code.RESULT_DEVICE_MGR_UNBIND_SUC);
						SharedPrefereceUtil.save(spf,
								"DEVICE_STATUS", 1);
						showPanel(R.id.device_search_panel);
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								String phoneType = android.os.Build.MANUFACTURER;
								if (phoneType.equalsIgnoreCase("HUAWEI")) {
									DeviceMgrActivity.this.startDiscovery(DeviceMgrActivity.this);
								} else {
									searchDevice();
								}
								
							}
						});
						
						//关闭连接
						sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_CLOSE_CONN_COMPLETELY"));

					} else {
						Toast.makeText(DeviceMgrActivity.this,
								R.string.device_mgr_unbind_fail,
								Toast.LENGTH_SHORT).show();
					}
				}
				loadingDialog.cancel();
			}
		}

	}
	
	/**
	 * Walks the advertisement as length-prefixed fields: a length byte, then a type byte and
	 * length-1 data bytes. It returns the first shortened or complete local name, or null if a
	 * zero length or the end comes first. Example: [2, 0x01, 0x06, 5, 0x09, 'A','B','C','D'] skips
	 * the first field (index goes 0, 1, 2, then the loop's ++ gives 3), reads type 0x09 at index 4
	 * and decodes 4 bytes from index 5 as "ABCD".
	 */
	public String decodeDeviceName(byte[] data) {
		String deviceName = null;

		int fieldLength, fieldName;
		int packetLength = data.length;
		for (int index = 0; index < packetLength; index++) {
			fieldLength = data[index];
			if (fieldLength == 0) {
				break;
			}

			index++;
			fieldName = data[index];

			if (fieldName == COMPLETE_LOCAL_NAME
					|| fieldName == SHORTENED_LOCAL_NAME) {
				deviceName = decodeLocalName(data, index + 1, fieldLength - 1);
				break;
			}

			index += fieldLength - 1;
		}

		return deviceName;
	}
	
	/**
	 * Decodes length bytes from start as UTF-8. If that range runs past the array, it returns null
	 * instead of throwing.
	 */
	public String decodeLocalName(byte[] data, int start, int length) {
		String localName = null;

		try {
			localName = new String(data, start, length, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "Unable to convert the complete local name to UTF-8", e);
		} catch (IndexOutOfBoundsException e) {
			Log.e(TAG, "Error when reading complete local name", e);
		}

		return localName;
	}
	/**
	 *启动搜索
	 */
	public void startDiscovery(Context context) {
		// Runs a classic Bluetooth discovery before the LE scan. Setting isDiscoverySuccess to
		// false blocks the refresh and bind buttons and tells onDestroy that the receiver is still
		// registered.
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		Log.e(TAG, "startDiscovery...");
		isDiscoverySuccess = false;

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		context.registerReceiver(mDiscoveryReceiver, filter);
		mBluetoothAdapter.startDiscovery();
	}
	
	/**
	 * 搜索结束后，开始搜索Ble设备
	 */
	private BroadcastReceiver mDiscoveryReceiver = new BroadcastReceiver() {

		// Only the discovery-finished broadcast is acted on. It restores isDiscoverySuccess,
		// unregisters this receiver and starts the LE scan.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				isDiscoverySuccess = true;
				context.unregisterReceiver(mDiscoveryReceiver);
				Log.e(TAG, "discovery finished , startLeScan...");
				searchDevice();
			}

		}
	};
}
