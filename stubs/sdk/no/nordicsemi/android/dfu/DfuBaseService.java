/*
 * Stand-in for the Nordic DFU library's service: the bracelet's boot loader is not here. It reads
 * the firmware file as the real service would send it, 20 bytes a packet, and reports through the
 * same plain broadcasts that OtaActivity listens for.
 */
package no.nordicsemi.android.dfu;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Unlike the Nordic library's service, which connects over Bluetooth to the given address and
 * writes the firmware there, this stub only checks that the address is non-null and reads the file
 * locally, with no device involved.
 */
public class DfuBaseService extends Service {
    public static final String BROADCAST_PROGRESS = "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS";
    public static final String BROADCAST_ERROR = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR";
    public static final String EXTRA_DATA = "no.nordicsemi.android.dfu.extra.EXTRA_DATA";
    public static final String EXTRA_DEVICE_ADDRESS = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS";
    public static final String EXTRA_FILE_PATH = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH";
    public static final int PROGRESS_CONNECTING = -1;
    public static final int PROGRESS_STARTING = -2;
    public static final int PROGRESS_VALIDATING = -4;
    public static final int PROGRESS_DISCONNECTING = -5;
    public static final int PROGRESS_COMPLETED = -6;
    private static final int PACKET_SIZE = 20;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        File file = new File(intent.getStringExtra(EXTRA_FILE_PATH));
        if (intent.getStringExtra(EXTRA_DEVICE_ADDRESS) == null || !file.canRead()) {
            sendBroadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_DATA, 0));
        } else {
            upload(file);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void upload(File file) {
        progress(PROGRESS_CONNECTING);
        progress(PROGRESS_STARTING);
        long size = file.length();
        long sent = 0;
        int last = -1;
        byte[] packet = new byte[PACKET_SIZE];
        try (FileInputStream in = new FileInputStream(file)) {
            int len;
            while ((len = in.read(packet)) != -1) {
                sent += len;
                int percent = (int) (sent * 100 / size);
                if (percent != last) {
                    last = percent;
                    progress(percent);
                }
            }
        } catch (IOException e) {
            sendBroadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_DATA, 0));
            return;
        }
        progress(PROGRESS_VALIDATING);
        progress(PROGRESS_DISCONNECTING);
        progress(PROGRESS_COMPLETED);
    }

    private void progress(int value) {
        sendBroadcast(new Intent(BROADCAST_PROGRESS).putExtra(EXTRA_DATA, value));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
