/*
 * Runs as an unbound, sticky service that finds the saved bracelet by address, keeps a GATT link
 * to it and rescans after each drop unless the user closed the link or the bracelet entered OTA
 * mode. Other screens drive it only by broadcasts: mReceiver turns an action into a frame, send or
 * startSync queue it, next writes it to TX, and onReply matches the RX notification against
 * current before done moves on. Sport and sleep frames are buffered and saved only when a closing
 * status frame reports success. All this state is changed on the main looper, which is why every
 * Bluetooth callback posts to mHandler.
 */
package com.ks.sbracelet1;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.ks.sbracelet1.common.CaloriaUtil;
import com.ks.sbracelet1.common.Code;
import com.ks.sbracelet1.common.Constant;
import com.ks.sbracelet1.common.DistanceUtil;
import com.ks.sbracelet1.common.Env;
import com.ks.sbracelet1.common.SharedPrefereceUtil;
import com.ks.sbracelet1.db.SleepDataDao;
import com.ks.sbracelet1.db.SportDataDao;
import com.ks.sbracelet1.vo.SleepData;
import com.ks.sbracelet1.vo.SleepItem;
import com.ks.sbracelet1.vo.SportData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 与手环通信的蓝牙服务：扫描、连接、收发命令帧、同步数据入库。
 * 每条命令以命令字节开头，手环的应答以 命令|0x80 开头；同一时间只有一条命令在途。
 */
public class UARTService extends Service {
	private static final String TAG = "UARTService";
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	/**
	 * Static and public, so its value is shared beyond this instance; the receiver refuses every
	 * device command unless it is STATE_CONNECTED.
	 */
	public static int mConnectionState = STATE_DISCONNECTED;

	public static final UUID TX_CHAR_UUID = UUID.fromString("00000a61-0000-1000-8000-00805f9b34fb");
	public static final UUID RX_CHAR_UUID = UUID.fromString("00000a62-0000-1000-8000-00805f9b34fb");
	public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/** 扫描10秒找不到就停止 **/
	private static final long SCAN_PERIOD = 10000;

	/**
	 * For example a SYNC_RUN_DATA request starting 0x07 is answered by frames starting 0x87, and
	 * onReply masks with 0x7f to get 0x07 back.
	 */
	public static final int SET_TIME = 0x01;
	public static final int SET_USER_INFO = 0x02;
	public static final int SET_TARGET = 0x03;
	public static final int SET_CLOCK = 0x04;
	public static final int GET_DEVICE_INFO = 0x05;
	public static final int GET_DEVICE_TIME = 0x06;
	public static final int SYNC_RUN_DATA = 0x07;
	public static final int SYNC_SLEEP_DATA = 0x08;
	public static final int PHONE_NOTICE = 0x09;
	public static final int BIND = 0x0A;
	public static final int UNBIND = 0x0B;
	public static final int RESET = 0x0C;
	public static final int OTA_MODE = 0x0D;
	/**
	 * Status byte value on which onReply drops all pending commands and buffered records instead
	 * of finishing normally.
	 */
	private static final int STATUS_SLEEP_MODE = 2;

	private SharedPreferences spf;
	private Handler mHandler;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mGatt;
	private String scanAddress;
	private boolean isScanning;
	/** 用户或设备管理关闭了连接，断开后不再重连 **/
	private boolean closedCompletely;
	/** 手环进入了OTA模式，断开后不再重连 **/
	private boolean inOta;

	/** 待发命令，每项为 {帧, 成功后要清除的标志} **/
	private LinkedList<Object[]> queue = new LinkedList<Object[]>();
	/**
	 * Queue entry whose reply is awaited; null means nothing is in flight, so send and startSync
	 * write at once only then, and onReply ignores every notification.
	 */
	private Object[] current;
	/**
	 * Marks a run of commands that ends in finishSync once the queue drains; syncSteps is the
	 * queue length when that run began and drives the progress value.
	 */
	private boolean isSyncing;
	private int syncSteps;

	/**
	 * Per-day totals keyed by the yyyyMMdd string built in putSportHour, kept in arrival order
	 * until a successful SYNC_RUN_DATA status frame saves them.
	 */
	private Map<String, SportData> sportDays = new LinkedHashMap<String, SportData>();
	/**
	 * Nights in arrival order; segment frames attach to the last one, so the order matters.
	 */
	private List<SleepData> nights = new ArrayList<SleepData>();
	private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

	@Override
	public void onCreate() {
		super.onCreate();
		spf = getSharedPreferences("data", Context.MODE_PRIVATE);
		// Scan results and GATT callbacks are posted here so they change shared state on the same
		// thread as the receiver.
		mHandler = new Handler(Looper.getMainLooper());
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// Null when there is no Bluetooth; scan then returns without doing anything.
		mBluetoothAdapter = manager == null ? null : manager.getAdapter();
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { Code.ACTION_HAND_SCAN, Code.ACTION_CLOSE_CONN_COMPLETELY,
				Code.ACTION_BIND_DEVICE, Code.ACTION_UNBIND_DEVICE, Code.ACTION_HAND_SYNC, Code.ACTION_SYNC,
				Code.ACTION_SET_TIME, Code.ACTION_SET_USER_INFO, Code.ACTION_SET_TARGET, Code.ACTION_SET_CLOCK,
				Code.ACTION_GET_DEVICE_INFO, Code.ACTION_GET_DEVICE_TIME, Code.ACTION_SYNC_RUN_DATA,
				Code.ACTION_SYNC_SLEEP_DATA, Code.ACTION_SET_PHONE_NOTICE, Code.ACTION_CLEAR_PHONE_NOTICE,
				Code.ACTION_RESET_DEVICE, Code.ACTION_OTA_MODE, Code.ACTION_OTA_FINISH }) {
			filter.addAction(action);
		}
		// Registered without a handler, so onReceive runs on the main thread; onDestroy
		// unregisters it.
		registerReceiver(mReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String address = spf.getString("DEVICE_ADDRESS", null);
		// Scans only while disconnected, so a repeated start does not disturb a live or pending
		// connection; nothing happens until an address has been saved.
		if (address != null && mConnectionState == STATE_DISCONNECTED) {
			scan(address);
		}
		// The intent is never read, so a restart by the system with a null intent takes the same
		// path.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		stopScan();
		closeGatt();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The first three actions work in any state; every other action needs STATE_CONNECTED and
	 * otherwise only logs.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "receive " + action);
			if (Code.ACTION_HAND_SCAN.equals(action)) {
				// The extra's address wins over the saved one.
				String address = intent.getStringExtra("bind_device_macAddress");
				if (address == null) {
					address = spf.getString("DEVICE_ADDRESS", null);
				}
				// A manual scan clears both stop flags so later drops reconnect again.
				closedCompletely = false;
				inOta = false;
				if (address != null) {
					// closeGatt clears mGatt before disconnecting, so the old link's disconnect
					// callback does not start a second scan.
					closeGatt();
					scan(address);
				}
			} else if (Code.ACTION_CLOSE_CONN_COMPLETELY.equals(action)) {
				// Set so no later disconnect rescans; LOSE_CONNECTION is broadcast only when a
				// connection object existed.
				closedCompletely = true;
				stopScan();
				if (closeGatt()) {
					sendBroadcast(new Intent(Code.ACTION_LOSE_CONNECTION));
				}
			} else if (Code.ACTION_OTA_FINISH.equals(action)) {
				// After an update finishes, automatic reconnection is enabled again and the saved
				// device is looked for.
				inOta = false;
				closedCompletely = false;
				String address = spf.getString("DEVICE_ADDRESS", null);
				if (address != null) {
					scan(address);
				}
			} else if (mConnectionState != STATE_CONNECTED) {
				// 未连接时，各界面设置的标志留到下次同步
				Log.i(TAG, "not connected, " + action + " waits");
			} else if (Code.ACTION_HAND_SYNC.equals(action) || Code.ACTION_SYNC.equals(action)) {
				// HAND_SYNC also pulls sport and sleep records; SYNC only sends changed settings
				// and reads device info.
				startSync(Code.ACTION_HAND_SYNC.equals(action));
			} else if (Code.ACTION_OTA_MODE.equals(action)) {
				// An OTA request during a sync is refused with a conflict broadcast instead of
				// being queued behind it.
				if (isSyncing) {
					sendBroadcast(new Intent(Code.ACTION_OTA_CONFLICT_SYNC));
				} else {
					send(frame(OTA_MODE), null);
				}
			} else if (Code.ACTION_SYNC_RUN_DATA.equals(action) || Code.ACTION_SYNC_SLEEP_DATA.equals(action)) {
				// A single data pull runs as a one-step sync so its closing reply reaches
				// finishSync; it is dropped while another sync runs.
				if (!isSyncing) {
					isSyncing = true;
					syncSteps = 1;
					send(frame(Code.ACTION_SYNC_RUN_DATA.equals(action) ? SYNC_RUN_DATA : SYNC_SLEEP_DATA), null);
				}
			} else if (Code.ACTION_SET_TIME.equals(action)) {
				// The flag name travels with the frame; it is set false only after a reply with
				// status 0, so a failed setting is sent again on the next sync.
				send(timeFrame(), "FLAG_TIME_CHANGE");
			} else if (Code.ACTION_SET_USER_INFO.equals(action)) {
				send(userInfoFrame(), "FLAG_USERINFO_CHANGE");
			} else if (Code.ACTION_SET_TARGET.equals(action)) {
				send(targetFrame(), "FLAG_TARGET_CHANGE");
			} else if (Code.ACTION_SET_CLOCK.equals(action)) {
				send(clockFrame(), "FLAG_CLOCK_CHANGE");
			} else if (Code.ACTION_GET_DEVICE_INFO.equals(action)) {
				send(frame(GET_DEVICE_INFO), null);
			} else if (Code.ACTION_GET_DEVICE_TIME.equals(action)) {
				send(frame(GET_DEVICE_TIME), null);
			} else if (Code.ACTION_SET_PHONE_NOTICE.equals(action)) {
				// The last byte switches phone notices on (1) or off (0).
				send(frame(PHONE_NOTICE, 1), null);
			} else if (Code.ACTION_CLEAR_PHONE_NOTICE.equals(action)) {
				send(frame(PHONE_NOTICE, 0), null);
			} else if (Code.ACTION_BIND_DEVICE.equals(action)) {
				send(frame(BIND), null);
			} else if (Code.ACTION_UNBIND_DEVICE.equals(action)) {
				send(frame(UNBIND), null);
			} else if (Code.ACTION_RESET_DEVICE.equals(action)) {
				send(frame(RESET), null);
			}
		}
	};

	/*
	 * ===================== 扫描与连接 =====================
	 */
	private void scan(String address) {
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			return;
		}
		// Cancels an earlier scan and its timeout, so only one timeout is ever pending.
		stopScan();
		scanAddress = address;
		isScanning = true;
		sendBroadcast(new Intent(Code.ACTION_SCAN_START));
		mBluetoothAdapter.startLeScan(mLeScanCallback);
		// If the address is not seen within SCAN_PERIOD the scan just ends; no connection attempt
		// follows.
		mHandler.postDelayed(scanTimeout, SCAN_PERIOD);
	}

	private void stopScan() {
		mHandler.removeCallbacks(scanTimeout);
		// Repeated calls stop the adapter and broadcast SCAN_STOP only once; isScanning is only
		// set after scan has checked the adapter for null.
		if (isScanning) {
			isScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			sendBroadcast(new Intent(Code.ACTION_SCAN_STOP));
		}
	}

	private Runnable scanTimeout = new Runnable() {
		@Override
		public void run() {
			stopScan();
		}
	};

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Scan results arrive off the main thread, so the checks and state changes are posted
			// to the main looper.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Results can still arrive after stopScan, and other devices are ignored; the
					// address must match exactly.
					if (!isScanning || !device.getAddress().equals(scanAddress)) {
						return;
					}
					stopScan();
					if ("DfuTarg".equals(device.getName())) {
						// 手环停在升级模式里，需要恢复固件
						sendBroadcast(new Intent(Code.ACTION_OTA_RESCUSE));
						return;
					}
					mConnectionState = STATE_CONNECTING;
					sendBroadcast(new Intent(Code.ACTION_START_CONN));
					mGatt = device.connectGatt(UARTService.this, false, mGattCallback);
				}
			});
		}
	};

	/**
	 * 关闭当前连接，返回之前是否有连接
	 */
	private boolean closeGatt() {
		// Commands belong to the old link, so the queue and any sync are dropped; buffered sport
		// and sleep records are kept.
		endCommands();
		mConnectionState = STATE_DISCONNECTED;
		if (mGatt == null) {
			return false;
		}
		BluetoothGatt gatt = mGatt;
		// Cleared before disconnect so the resulting onConnectionStateChange fails the gatt !=
		// mGatt test and neither rescans nor broadcasts again.
		mGatt = null;
		gatt.disconnect();
		gatt.close();
		return true;
	}

	private void endCommands() {
		queue.clear();
		current = null;
		isSyncing = false;
	}

	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Ignores callbacks from a connection that closeGatt already replaced or
					// closed.
					if (gatt != mGatt) {
						return;
					}
					if (newState == BluetoothProfile.STATE_CONNECTED) {
						mConnectionState = STATE_CONNECTED;
						sendBroadcast(new Intent(Code.ACTION_CONNECTION_SUCCESS));
						// Notifications are enabled in onServicesDiscovered; no command goes out
						// until something calls send or startSync.
						gatt.discoverServices();
					} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						mGatt = null;
						gatt.close();
						endCommands();
						mConnectionState = STATE_DISCONNECTED;
						sendBroadcast(new Intent(Code.ACTION_LOSE_CONNECTION));
						// Rescans for the same address unless the user closed the link or the
						// bracelet is in OTA mode.
						if (!closedCompletely && !inOta) {
							scan(gatt.getDevice().getAddress());
						}
					}
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					BluetoothGattService service = gatt.getService(DeviceMgrActivity.RX_SERVICE_UUID);
					// Returns quietly for a stale connection or when the bracelet lacks the
					// service.
					if (gatt != mGatt || service == null) {
						return;
					}
					BluetoothGattCharacteristic rx = service.getCharacteristic(RX_CHAR_UUID);
					// Enables notifications locally and, through the CCCD write, on the bracelet,
					// so replies on RX reach onCharacteristicChanged.
					gatt.setCharacteristicNotification(rx, true);
					BluetoothGattDescriptor descriptor = rx.getDescriptor(CCCD);
					if (descriptor != null) {
						descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						gatt.writeDescriptor(descriptor);
					}
					sendBroadcast(new Intent(Code.ACTION_GATT_SERVICES_DISCOVERED));
				}
			});
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Copied because the characteristic object can take the next notification's value
			// before the posted runnable runs.
			final byte[] value = characteristic.getValue().clone();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onReply(value);
				}
			});
		}
	};

	/*
	 * ===================== 命令 =====================
	 */
	private static byte[] frame(int... values) {
		// Each int is cut to its low byte, e.g. 0x1234 becomes 0x34, so callers split wider values
		// themselves as targetFrame does.
		byte[] frame = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			frame[i] = (byte) values[i];
		}
		return frame;
	}

	private byte[] timeFrame() {
		Calendar c = Calendar.getInstance();
		// Year goes as an offset from 2000 in one byte, month is converted from Calendar's 0-based
		// value to 1..12, and the last byte is 1 for 24-hour time, the default.
		return frame(SET_TIME, c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND),
				spf.getBoolean("USER_TIME_IS24", true) ? 1 : 0);
	}

	/**
	 * 身高体重按厘米和千克发送，换算方式与DistanceUtil、CaloriaUtil相同
	 */
	private byte[] userInfoFrame() {
		double height = spf.getInt("USER_HEIGHT", Constant.USER_DEFAULT_HEIGHT);
		if (Env.HeightUnit.INCH.toCode().equals(spf.getString("USER_HEIGHT_UNIT", Env.HeightUnit.CM.toCode()))) {
			// A height of 70 inches becomes 177.8 and is rounded to 178 below.
			height *= 2.54;
		}
		double weight = spf.getInt("USER_WEIGHT", Constant.USER_DEFAULT_WEIGHT);
		if (Env.WeightUnit.LB.toCode().equals(spf.getString("USER_WEIGHT_UNIT", Env.WeightUnit.KG.toCode()))) {
			weight = CaloriaUtil.lb2KG(weight);
		}
		// Age is the current year minus the first slash-separated field of the birthday, ignoring
		// month and day; a non-numeric first field throws NumberFormatException.
		int age = Calendar.getInstance().get(Calendar.YEAR)
				- Integer.parseInt(spf.getString("USER_BIRTHDAY", Constant.USER_DEFAULT_BIRTHDAY).split("\\/")[0]);
		// Order sent: gender, age, height, weight, step size, length unit, each cut to one byte by
		// frame.
		return frame(SET_USER_INFO, spf.getInt("USER_GENDER", Constant.USER_DEFAULT_GENDER), age,
				(int) Math.round(height), (int) Math.round(weight),
				spf.getInt("USER_STEP_SIZE", Constant.USER_DEFAULT_STEP_SIZE),
				Integer.parseInt(spf.getString("USER_LENGTH_UNIT", Env.LengthUnit.METRIC.toCode())));
	}

	private byte[] targetFrame() {
		int run = spf.getInt("USER_RUN_TARGET", Constant.USER_DEFAULT_RUN_TARGET);
		int sleep = spf.getInt("USER_SLEEP_TARGET", Constant.USER_DEFAULT_SLEEP_TARGET);
		// Both targets go as two bytes, high first: a run target of 10000 (0x2710) is sent as
		// 0x27, 0x10.
		return frame(SET_TARGET, run >> 8, run, sleep >> 8, sleep);
	}

	private byte[] clockFrame() {
		return frame(SET_CLOCK, spf.getInt("DEVICE_CLOCK_DATA", 0),
				spf.getInt("DEVICE_CLOCK_HOUR", Constant.DEVICE_CLOCK_DEFAULT_HOUR),
				spf.getInt("DEVICE_CLOCK_MINUTE", Constant.DEVICE_CLOCK_DEFAULT_MINUTE));
	}

	/**
	 * 整次同步：先发改变过（或从未发过）的设置，再取设备信息，withData时再同步运动和睡眠数据
	 */
	private void startSync(boolean withData) {
		// A second sync request while one runs is ignored; commands from send meanwhile join the
		// same queue.
		if (isSyncing) {
			return;
		}
		isSyncing = true;
		Intent syncing = new Intent(Code.ACTION_SYNCING);
		syncing.putExtra("progress", 0);
		sendBroadcast(syncing);
		// Each flag defaults to true, so the first sync sends every setting.
		if (spf.getBoolean("FLAG_TIME_CHANGE", true)) {
			queue.add(new Object[] { timeFrame(), "FLAG_TIME_CHANGE" });
		}
		if (spf.getBoolean("FLAG_USERINFO_CHANGE", true)) {
			queue.add(new Object[] { userInfoFrame(), "FLAG_USERINFO_CHANGE" });
		}
		if (spf.getBoolean("FLAG_TARGET_CHANGE", true)) {
			queue.add(new Object[] { targetFrame(), "FLAG_TARGET_CHANGE" });
		}
		if (spf.getBoolean("FLAG_CLOCK_CHANGE", true)) {
			queue.add(new Object[] { clockFrame(), "FLAG_CLOCK_CHANGE" });
		}
		// Device info is always read, so a sync always has at least one step.
		queue.add(new Object[] { frame(GET_DEVICE_INFO), null });
		if (withData) {
			queue.add(new Object[] { frame(SYNC_RUN_DATA), null });
			queue.add(new Object[] { frame(SYNC_SLEEP_DATA), null });
		}
		// Counts entries already waiting too, since they drain first; with all four flags set and
		// withData this gives 7.
		syncSteps = queue.size();
		// With a command in flight, the sync starts when that reply calls done.
		if (current == null) {
			next();
		}
	}

	/**
	 * Writes at once only when the link is idle; otherwise done picks the entry up in order.
	 */
	private void send(byte[] frame, String flag) {
		queue.add(new Object[] { frame, flag });
		if (current == null) {
			next();
		}
	}

	private void next() {
		current = queue.poll();
		// Without a connection only the polled entry is dropped; the rest stay queued until the
		// next send.
		if (current == null || mGatt == null) {
			current = null;
			return;
		}
		BluetoothGattService service = mGatt.getService(DeviceMgrActivity.RX_SERVICE_UUID);
		BluetoothGattCharacteristic tx = service == null ? null : service.getCharacteristic(TX_CHAR_UUID);
		// Without the service or characteristic no command can be written, so the whole queue and
		// any sync are abandoned.
		if (tx == null) {
			endCommands();
			return;
		}
		tx.setValue((byte[]) current[0]);
		// Completion is recognised by the reply notification in onReply, not by the write
		// callback.
		mGatt.writeCharacteristic(tx);
	}

	/**
	 * 当前命令的最后一帧应答到达：清除标志，同步中报告进度，接着发下一条
	 */
	private void done() {
		// The flag is null for commands without one and for replies with a non-zero status, so
		// only success marks a setting as sent.
		if (current != null && current[1] != null) {
			SharedPrefereceUtil.save(spf, (String) current[1], false);
		}
		current = null;
		if (isSyncing) {
			if (queue.isEmpty()) {
				finishSync();
			} else {
				Intent syncing = new Intent(Code.ACTION_SYNCING);
				// The +1 keeps progress below 100: with syncSteps 7, after the first reply 6
				// remain and progress is 1*100/8 = 12; after the sixth it is 6*100/8 = 75, and the
				// last reply goes to finishSync instead.
				syncing.putExtra("progress", (syncSteps - queue.size()) * 100 / (syncSteps + 1));
				sendBroadcast(syncing);
			}
		}
		// Runs after every reply, in a sync or not, so queued commands keep flowing.
		next();
	}

	/**
	 * The end of a sync is broadcast as ACTION_PROGRESS_CHANGE with 100 rather than
	 * ACTION_SYNCING, and the time is stored as yyyy-MM-dd HH:mm.
	 */
	private void finishSync() {
		isSyncing = false;
		SharedPrefereceUtil.save(spf, "DEVICE_SYNC_DATE",
				new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Calendar.getInstance().getTime()));
		Intent progress = new Intent(Code.ACTION_PROGRESS_CHANGE);
		progress.putExtra("progress", 100);
		sendBroadcast(progress);
	}

	/**
	 * Reads a byte as 0..255 so values above 0x7f do not turn negative.
	 */
	private static int u(byte b) {
		return b & 0xff;
	}

	private void onReply(byte[] v) {
		// Only a reply to the in-flight command counts: its first byte must be that command byte
		// with 0x80 set, and at least a status byte must follow.
		if (current == null || v.length < 2 || u(v[0]) != (u(((byte[]) current[0])[0]) | 0x80)) {
			Log.w(TAG, "unexpected reply");
			return;
		}
		int cmd = u(v[0]) & 0x7f;
		// An 8-byte run frame is one hour of data and keeps the command in flight; any other
		// length falls through to the status handling that ends it.
		if (cmd == SYNC_RUN_DATA && v.length == 8) {
			putSportHour(v);
			return;
		}
		// Every longer sleep frame is data, so the closing sleep status frame is exactly 2 bytes.
		if (cmd == SYNC_SLEEP_DATA && v.length > 2) {
			putSleepFrame(v);
			return;
		}
		if (cmd == GET_DEVICE_INFO) {
			// The device ID is two bytes, high first; the sixth byte is only broadcast as energy,
			// not stored.
			SharedPrefereceUtil.save(spf, "DEVICE_ID", u(v[1]) << 8 | u(v[2]));
			SharedPrefereceUtil.save(spf, "DEVICE_VERSION", u(v[3]));
			SharedPrefereceUtil.save(spf, "DEVICE_PAIR", u(v[4]));
			Intent info = new Intent(Code.ACTION_RECEIVE_DEVICE_INFO);
			info.putExtra("energy", u(v[5]));
			sendBroadcast(info);
			done();
			return;
		}
		if (cmd == GET_DEVICE_TIME) {
			Log.i(TAG, "device time 20" + u(v[1]) + "-" + u(v[2]) + "-" + u(v[3]) + " " + u(v[4]) + ":" + u(v[5]) + ":" + u(v[6]));
			done();
			return;
		}
		// For all other replies the second byte is a status, 0 meaning success.
		int status = u(v[1]);
		if (status == STATUS_SLEEP_MODE) {
			// 手环睡眠模式下不传数据，本次同步结束
			endCommands();
			// Partly received records are thrown away, not saved.
			sportDays.clear();
			nights.clear();
			sendBroadcast(new Intent(Code.ACTION_SLEEP_MODE));
			// 同步也随之结束（同步日期不变）
			Intent end = new Intent(Code.ACTION_PROGRESS_CHANGE);
			end.putExtra("progress", 100);
			sendBroadcast(end);
			return;
		}
		if (cmd == BIND || cmd == UNBIND) {
			Intent result = new Intent(Code.ACTION_BIND_RESULT);
			// Result is 0 on success and 1 for any non-zero status.
			result.putExtra("result", status == 0 ? 0 : 1);
			sendBroadcast(result);
		} else if (cmd == SYNC_RUN_DATA && status == 0) {
			saveSportDays();
		} else if (cmd == SYNC_SLEEP_DATA && status == 0) {
			saveNights();
		} else if (cmd == OTA_MODE && status == 0) {
			inOta = true;
			sendBroadcast(new Intent(Code.ACTION_INTO_OTA));
		}
		// Dropping the flag name keeps the preference true, so the setting is sent again on the
		// next sync.
		if (status != 0 && current != null) {
			current[1] = null;
		}
		done();
	}

	/**
	 * 一小时的数据：年-2000 月 日 时 步数(2) 活动分钟
	 */
	private void putSportHour(byte[] v) {
		// The key is "20" plus the three bytes as two digits each, the same form as dayFormat;
		// frames for the same day add into one SportData.
		String date = String.format(Locale.CHINA, "20%02d%02d%02d", u(v[1]), u(v[2]), u(v[3]));
		SportData day = sportDays.get(date);
		if (day == null) {
			day = new SportData();
			day.setSportDate(date);
			sportDays.put(date, day);
		}
		// Steps are big-endian: bytes 0x01, 0x2C give 300.
		int steps = u(v[5]) << 8 | u(v[6]);
		day.putData(u(v[4]), steps);
		day.setTotalStep(day.getTotalStep() + steps);
		day.setDuration(day.getDuration() + u(v[7]));
	}

	private void saveSportDays() {
		// Every buffered day gets today's sync date and the current run target.
		String today = dayFormat.format(Calendar.getInstance().getTime());
		for (SportData day : sportDays.values()) {
			day.setSyncDate(today);
			day.setTarget(spf.getInt("USER_RUN_TARGET", Constant.USER_DEFAULT_RUN_TARGET));
			day.setCaloria((int) CaloriaUtil.calcCaloria(spf, day.getTotalStep()));
			// Locale.US keeps a dot as decimal separator, e.g. 3.456 is stored as "3.46".
			day.setDistance(String.format(Locale.US, "%.2f", DistanceUtil.calcDistance(spf, day.getTotalStep())));
			SportDataDao.getInstance().insert(day);
		}
		sportDays.clear();
	}

	/**
	 * 一晚的头帧（8字节）：年-2000 月 日 入睡时 分 醒来时 分；其后每段一帧（6字节）：类型 偏移(2) 时长(2)
	 */
	private void putSleepFrame(byte[] v) {
		// An 8-byte header starts a new night; a 6-byte segment goes to the latest night and is
		// dropped if no header came yet; other lengths are ignored.
		if (v.length == 8) {
			SleepData night = new SleepData();
			night.setSleepDate(String.format(Locale.CHINA, "20%02d%02d%02d", u(v[1]), u(v[2]), u(v[3])));
			night.setStartHour(u(v[4]));
			night.setStartMin(u(v[5]));
			night.setEndHour(u(v[6]));
			night.setEndMin(u(v[7]));
			nights.add(night);
		} else if (v.length == 6 && !nights.isEmpty()) {
			SleepData night = nights.get(nights.size() - 1);
			SleepItem item = new SleepItem();
			item.setSleepDate(night.getSleepDate());
			item.setType(u(v[1]));
			// Offset and duration are big-endian 16-bit values.
			item.setOffset(u(v[2]) << 8 | u(v[3]));
			item.setDuration(u(v[4]) << 8 | u(v[5]));
			night.getItems().add(item);
		}
	}

	private void saveNights() {
		String today = dayFormat.format(Calendar.getInstance().getTime());
		for (SleepData night : nights) {
			night.setSyncDate(today);
			int start = night.getStartHour() * 60 + night.getStartMin();
			int end = night.getEndHour() * 60 + night.getEndMin();
			// Adding 1440 before the modulo handles nights past midnight: start 23:30 (1410) and
			// end 07:00 (420) give (420 - 1410 + 1440) % 1440 = 450 minutes; equal start and end
			// give 0.
			night.setTotalTime((end - start + 1440) % 1440);
			// Indexed by segment type, so slot 0 stays unused and types outside 1..3 add to no
			// total.
			int[] byType = new int[4];
			int awakeCount = 0;
			int fallSleep = -1;
			for (SleepItem item : night.getItems()) {
				if (item.getType() >= 1 && item.getType() <= 3) {
					byType[item.getType()] += item.getDuration();
				}
				if (item.getType() == 3) {
					awakeCount++;
				} else if (fallSleep < 0) {
					fallSleep = item.getOffset();
				}
			}
			night.setDeepTime(byType[1]);
			night.setLowTime(byType[2]);
			night.setAwakeTime(byType[3]);
			night.setAwakeCount(awakeCount);
			night.setSleepTime(byType[1] + byType[2]);
			night.setFallSleepTime(Math.max(fallSleep, 0));
			SleepDataDao.getInstance().insert(night);
		}
		// Cleared after inserting so the next sync starts with an empty buffer.
		nights.clear();
	}
}
