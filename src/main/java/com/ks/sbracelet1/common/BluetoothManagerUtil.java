/*
 * Scans for Bluetooth LE devices whose advertised name contains "CHOMP" and passes each match up
 * through BlueCallBack as a map of name, address and RSSI text. The constructor sets up the
 * adapter and the scan callback, and flag reports whether that setup succeeded. scanLeDevice
 * starts a scan and posts a stop to the caller's Handler after SCAN_PERIOD. That stop then sends a
 * message with what set to 0.
 */
package com.ks.sbracelet1.common;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

@SuppressLint("NewApi")
public class BluetoothManagerUtil {
    /**
     * Static, so each new instance overwrites the adapter shared by all instances.
     */
    private static BluetoothAdapter mBluetoothAdapter;
    /**
     * True only when the device has the LE feature and an adapter exists. Call scanLeDevice only
     * then, because the adapter and callback are set up only in that case.
     */
    private boolean flag=false;
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    private Context context;
    private boolean isResult=false;
    public boolean isFlag() {
        return flag;
    }
    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    // Stops scanning after 5 seconds.
    private static final long SCAN_PERIOD = 5000;
    private Handler mHandler;
    private boolean isStart=false;
    private BlueCallBack callBack;
    public interface BlueCallBack{
        void blueCallBack(HashMap<String, String> map);
    }

    public BluetoothManagerUtil(Context context,BlueCallBack callBack,Handler handler){
        this.mHandler=handler;
        this.context=context;
        this.callBack=callBack;
        initBle();
    }
    private void initBle(){
        if(this.context!=null){
            if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
                setFlag(false);
            }else{
                // Initializes a Bluetooth adapter. For API level 18 and above, get a reference to
                // BluetoothAdapter through BluetoothManager.
                final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(android.content.Context.BLUETOOTH_SERVICE);
                mBluetoothAdapter = bluetoothManager.getAdapter();
                if(mBluetoothAdapter==null){
                    setFlag(false);
                }else{
                    setFlag(true);
                    mLeScanCallback =new BluetoothAdapter.LeScanCallback() {
                        @Override
                        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord){
                            // Devices with no name are skipped. Matches are not de-duplicated, so
                            // one device is reported once for each scan result it produces.
                            if(device.getName()!=null && device.getName().contains("CHOMP")){
                                HashMap<String, String> hashMap=new HashMap<String, String>();
                                hashMap.put("device_name", device.getName());
                                hashMap.put("device_address", device.getAddress());
                                // Signal strength is sent as text, for example "RSSI:-60".
                                hashMap.put("device_RSSI", "RSSI:"+rssi);
                                callBack.blueCallBack(hashMap);//把搜索到符合要求的手环信息传到上层
                            }
                        }
                    };
                }
            }
        }
    }

    public void scanLeDevice(final boolean enable){
        // isStart turns a second enable during a running scan into a no-op, so only one timed stop
        // is posted.
        if(enable && !isStart){
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            isStart=true;
            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the scan was already stopped through scanLeDevice(false), the timed stop
                    // does nothing and sends no message.
                    if(isStart){
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        isStart=false;
                        Message msg=new Message();
                        msg.what=0;
                        msg.obj=isResult;                      //这里是否搜到了设备没有写入
                        mHandler.sendMessage(msg);
                    }
                }
            }, SCAN_PERIOD);
        } else if(!enable){
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            isStart=false;
        }
    }
}
