/*
 * Stand-in for the bracelet, a device that is not here. It keeps its own state and answers the
 * frames of shared/bracelet-protocol.md over Robolectric's Bluetooth shadows: it advertises to the
 * app's LE scans every half second while no phone is linked, takes the app's connectGatt, and
 * answers each written frame through the app's onCharacteristicChanged.
 */
package com.ks.sbracelet1;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

public class Bracelet {
    static final UUID SERVICE = UUID.fromString("00000a60-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("00000a61-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("00000a62-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    public final BluetoothDevice device;
    public String name;
    /**
     * A fixed signal strength in every advertisement, unlike a real radio, whose RSSI varies from
     * scan to scan.
     */
    public int rssi = -60;
    public boolean powered = true;
    public boolean bound;
    public boolean sleepMode;
    public boolean inBootLoader;
    public int id = 1;
    public int version = 1;
    public int battery = 80;
    public int restarts;
    public boolean ringing;
    /** year-2000, month, day, hour, minute, second, 24-hour. */
    public int[] time;
    /** gender, age, height cm, weight kg, stride cm, length unit. */
    public int[] userInfo;
    public int stepTarget;
    public int sleepTarget;
    /** clock data, hour, minute. */
    public int[] clock;
    /** Each {year-2000, month, day, hour, steps, activeMinutes}. */
    public final List<int[]> hours = new ArrayList<int[]>();
    /** Each night: {year-2000, month, day, startHour, startMin, endHour, endMin}, then {type, offset, duration} a segment. */
    public final List<List<int[]>> nights = new ArrayList<List<int[]>>();
    /** The frames the phone wrote, in order. */
    public final List<byte[]> received = new ArrayList<byte[]>();

    private final Handler radio = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    public Bracelet(String address, String name) {
        this.address = address;
        this.name = name;
        device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        radio.post(advertise);
    }

    /** Steps and nights from a data file: days count back from today (0 today, 1 yesterday). */
    public static Bracelet load(String address, Path data) throws IOException {
        Bracelet bracelet = new Bracelet(address, "SB-100");
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("steps")) {
                int[] d = date(Integer.parseInt(f[1]));
                bracelet.hours.add(new int[] {d[0], d[1], d[2], Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4])});
            } else if (f[0].equals("night")) {
                int[] d = date(Integer.parseInt(f[1]));
                List<int[]> night = new ArrayList<int[]>();
                night.add(new int[] {d[0], d[1], d[2], Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]), Integer.parseInt(f[5])});
                for (int i = 6; i < f.length; i++) {
                    String[] s = f[i].split(":");
                    night.add(new int[] {Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2])});
                }
                bracelet.nights.add(night);
            }
        }
        return bracelet;
    }

    static int[] date(int daysBack) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysBack);
        return new int[] {c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    public boolean linked() {
        return gatt != null;
    }

    /** The commands the phone wrote, in order. */
    public List<Integer> commands() {
        List<Integer> commands = new ArrayList<Integer>();
        for (byte[] frame : received) {
            commands.add(frame[0] & 0xff);
        }
        return commands;
    }

    /** The boot loader took a whole image: the bracelet restarts with that firmware. */
    public void restartWithFirmware(int newVersion) {
        inBootLoader = false;
        version = newVersion;
        name = "SB-100";
        shadowOf(device).setName(name);
        restarts++;
    }

    /** Switched off: the link drops and nothing advertises. */
    public void powerOff() {
        powered = false;
        dropLink();
    }

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (powered && gatt == null) {
                BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                        .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
                byte[] record = new byte[nameBytes.length + 3];
                record[0] = (byte) (nameBytes.length + 1);
                record[1] = 0x09;
                System.arraycopy(nameBytes, 0, record, 2, nameBytes.length);
                for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                    callback.onLeScan(device, rssi, record);
                }
            }
            radio.postDelayed(this, 500);
        }
    };

    private void connected(BluetoothGatt newGatt) {
        if (!powered || gatt != null) {
            return;
        }
        gatt = newGatt;
        app = shadowOf(newGatt).getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(notify);
        shadowOf(newGatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
                    gatt = null;
                }
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                final byte[] frame = characteristic.getValue().clone();
                radio.post(() -> answer(frame));
                app.onCharacteristicWrite(g, characteristic, status);
            }
        });
        radio.post(() -> shadowOf(newGatt).notifyConnection(address));
    }

    private void dropLink() {
        final BluetoothGatt g = gatt;
        if (g != null) {
            radio.post(() -> shadowOf(g).notifyDisconnection(address));
        }
    }

    private void reply(int... bytes) {
        final BluetoothGatt g = gatt;
        final byte[] frame = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            frame[i] = (byte) bytes[i];
        }
        radio.post(() -> {
            if (g != null && g == gatt) {
                notify.setValue(frame);
                app.onCharacteristicChanged(g, notify);
            }
        });
    }

    private static int[] ints(byte[] frame) {
        int[] v = new int[frame.length];
        for (int i = 0; i < frame.length; i++) {
            v[i] = frame[i] & 0xff;
        }
        return v;
    }

    private void answer(byte[] frame) {
        if (gatt == null) {
            return;
        }
        received.add(frame);
        int[] v = ints(frame);
        int answer = v[0] | 0x80;
        switch (v[0]) {
        case 0x01:
            time = new int[] {v[1], v[2], v[3], v[4], v[5], v[6], v[7]};
            reply(answer, 0);
            break;
        case 0x02:
            userInfo = new int[] {v[1], v[2], v[3], v[4], v[5], v[6]};
            reply(answer, 0);
            break;
        case 0x03:
            stepTarget = v[1] << 8 | v[2];
            sleepTarget = v[3] << 8 | v[4];
            reply(answer, 0);
            break;
        case 0x04:
            clock = new int[] {v[1], v[2], v[3]};
            reply(answer, 0);
            break;
        case 0x05:
            reply(answer, id >> 8, id & 0xff, version, bound ? 1 : 0, battery);
            break;
        case 0x06:
            int[] now = time != null ? time : new int[] {26, 1, 1, 0, 0, 0};
            reply(answer, now[0], now[1], now[2], now[3], now[4], now[5]);
            break;
        case 0x07:
            if (!sleepMode) {
                for (int[] h : hours) {
                    reply(answer, h[0], h[1], h[2], h[3], h[4] >> 8, h[4] & 0xff, h[5]);
                }
            }
            reply(answer, sleepMode ? 2 : 0);
            break;
        case 0x08:
            if (!sleepMode) {
                for (List<int[]> night : nights) {
                    int[] n = night.get(0);
                    reply(answer, n[0], n[1], n[2], n[3], n[4], n[5], n[6]);
                    for (int[] s : night.subList(1, night.size())) {
                        reply(answer, s[0], s[1] >> 8, s[1] & 0xff, s[2] >> 8, s[2] & 0xff);
                    }
                }
            }
            reply(answer, sleepMode ? 2 : 0);
            break;
        case 0x09:
            ringing = v[1] == 1;
            reply(answer, 0);
            break;
        case 0x0A:
            reply(answer, bound ? 1 : 0);
            bound = true;
            break;
        case 0x0B:
            bound = false;
            reply(answer, 0);
            break;
        case 0x0C:
            reply(answer, 0);
            restarts++;
            dropLink();
            break;
        case 0x0D:
            reply(answer, 0);
            inBootLoader = true;
            name = "DfuTarg";
            shadowOf(device).setName(name);
            dropLink();
            break;
        default:
            reply(answer, 1);
            break;
        }
    }
}
