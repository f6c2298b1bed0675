package com.ks.sbracelet1.common;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

public class BLEUtil{
	
	/**
	 * True only when the device reports the BLE feature and a BluetoothManager with a non-null
	 * adapter is available.
	 */
	public static boolean isSupportBLE(Context context){
		// Use this check to determine whether BLE is supported on the device.
		// Then you can selectively disable BLE-related features.
		boolean flag=false;
		if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
			flag=false;
		}else{
			// Initializes a Bluetooth adapter. For API level 18 and above, get a reference to
			// BluetoothAdapter through BluetoothManager.
			final BluetoothManager bluetoothManager =
			        (BluetoothManager) context.getSystemService(android.content.Context.BLUETOOTH_SERVICE);
			if(bluetoothManager!=null){
				BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
				if(mBluetoothAdapter!=null){
					flag=true;
				}else{
					flag=false;
				}
			}else{
				flag=false;
			}
		}
		return flag;
	}
	//判断蓝牙是否打开
	@SuppressLint("NewApi")
	public static boolean isBluetoothOpen(Context context){
		boolean flag=false;
		final BluetoothManager bluetoothManager =
		        (BluetoothManager) context.getSystemService(android.content.Context.BLUETOOTH_SERVICE);
		if(bluetoothManager==null){
			flag=false;
		}else{
			BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
			if(mBluetoothAdapter==null || !mBluetoothAdapter.isEnabled()){
				flag=false;
			}else{
				flag=true;
			}
		}
		return flag;
	}
}
