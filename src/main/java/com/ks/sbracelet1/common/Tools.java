/*
 * Gathers static helpers for storage and network checks, saving images as JPEG files, and
 * switching between 12-hour and 24-hour clocks. The hour conversions mirror each other: hour12to24
 * maps 12 AM to 0 and 12 PM to 12, while hour24to12 and hour24to12String map 0 to 12 and 13–23 to
 * 1–11. saveis24 is the only helper that writes anything, copying the system time format into
 * preferences.
 */
package com.ks.sbracelet1.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.ks.sbracelet1.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Tools {
    public static boolean hasSdcard(){
        String status = Environment.getExternalStorageState();
        // Only a mounted, writable state counts; a read-only mount returns false.
        if (status.equals(Environment.MEDIA_MOUNTED)){
            return true;
        } else{
            return false;
        }
    }

    /**
     * 将Drawable转化为文件
     *
     * @param drawable
     * @param path
     */
    public static void drawableTofile(Drawable drawable, String path) {
        // Only a BitmapDrawable is accepted; any other Drawable makes this cast throw
        // ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        bitmapTofile(bitmap, path);
    }

    /**
     * 将Bitmap转化为文件
     *
     * @param bitmap
     * @param path
     */
    public static void bitmapTofile(Bitmap bitmap, String path) {
        File file = new File(path);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // JPEG at quality 100 drops any transparency, and the whole image is encoded in memory
        // before the file is opened.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] bitmapdata = bos.toByteArray();

        FileOutputStream fileOutputStream;
        try {
            // An existing file at path is overwritten; write errors are only printed, and nothing
            // tells the caller they happened.
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(bitmapdata);
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // This is null when no network is active, so a null context or no connection both give
            // false.
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
    /**
     * 12小时制时间转化为24小时制
     * 
     * @param hour
     * @param isAm
     * @return
     */
    public static int hour12to24(int hour, boolean isAm) {
		int hour24 = 24;
		if (isAm) {
			// Examples: (12, true) gives 0, (7, false) gives 19, (12, false) gives 12. The input
			// is not range-checked, so (13, false) gives 25.
			hour24 = (hour == 12 ? 0 : hour);
		} else {
			hour24 = (hour == 12 ? 12 : hour + 12);
		}
		return hour24;
	}

    /**
     * 24小时制时间转化为12小时制
     * 
     * @param hourOfDay
     * @return
     */
    public static int hour24to12(int hourOfDay) {
		int hour12 = 12;
		// Examples: 0 gives 12, 9 gives 9, 12 gives 12, 15 gives 3.
		if (hourOfDay < 12) {
			hour12 = (hourOfDay == 0 ? 12 : hourOfDay);
		} else {
			if (hourOfDay == 12) {
				hour12 = hourOfDay;
			} else {
				// For 13 to 23, % 12 gives 1 to 11.
				hour12 = hourOfDay % 12;
			}
		}
		return hour12;
	}
    /**
     * 获取用户设置的时间制式
     * 
     * @param context
     * @param spf
     */
    public static void saveis24(Context context, SharedPreferences spf) {
        String strTimeFormat = Settings.System.getString(context.getContentResolver(),
                Settings.System.TIME_12_24);
        Log.v("activity", "---strTimeFormat = " + strTimeFormat);
        // Only the exact setting "24" stores true; "12", or a null value when the setting is
        // unset, stores false under USER_TIME_IS24.
        SharedPrefereceUtil.save(spf, "USER_TIME_IS24", "24".equals(strTimeFormat) ? true : false);
    }
    /**
     * 24小时制时间转化为字符串带上AM或PM
     * 
     * @param hourOfDay
     * @param min
     * @param context
     * @return
     */
    public static String hour24to12String(int hourOfDay, int min, Context context) {
        String am = context.getString(R.string.clock_am);
        String pm = context.getString(R.string.clock_pm);
        String result = null;
        Integer h = null;
        if (hourOfDay < 12) {
            h = hourOfDay == 0 ? 12 : hourOfDay;
            // %02d pads both fields, so hour 0 with minute 5 gives "12:05" followed by the
            // localized AM text.
            result = String.format("%1$02d:%2$02d %3$s", h, min, am);
        } else if (hourOfDay == 12) {
            h = hourOfDay;
            result = String.format("%1$02d:%2$02d %3$s", h, min, pm);
        } else {
            h = hourOfDay % 12;
            // Hour 13 with minute 30 gives "01:30" followed by the PM text.
            result = String.format("%1$02d:%2$02d %3$s", h, min, pm);
        }

        return result;
    }
}
