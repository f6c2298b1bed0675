package com.ks.sbracelet1;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 与手环通信的蓝牙服务
 */
public class UARTService extends Service {
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	public static int mConnectionState = STATE_DISCONNECTED;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
