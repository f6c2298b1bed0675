package com.ks.sbracelet1;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ks.sbracelet1.db.DBOpenHelper;
import com.ks.sbracelet1.db.IdGenerator;
import com.ks.sbracelet1.db.SleepDataDao;
import com.ks.sbracelet1.db.SportDataDao;
import com.ks.sbracelet1.vo.SleepData;
import com.ks.sbracelet1.vo.SleepItem;
import com.ks.sbracelet1.vo.SportData;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import org.robolectric.RuntimeEnvironment;

/** What the tests share: the app's preferences, stored rows, and the page a pager shows. */
final class Fixtures {
    private Fixtures() {
    }

    /** The app's singletons outlive a Robolectric test's Application: drop them after each test. */
    static void resetSingletons() throws Exception {
        // Read through the field, so getInstance is never called when there is nothing to close.
        if (get(DBOpenHelper.class, "instance") != null) {
            DBOpenHelper.getInstance().close();
        }
        for (Class<?> type : new Class<?>[] {DBOpenHelper.class, SportDataDao.class, SleepDataDao.class, IdGenerator.class}) {
            set(type, null, "instance", null);
        }
        // The connection state is static and would otherwise carry a link into the next test.
        UARTService.mConnectionState = UARTService.STATE_DISCONNECTED;
    }

    /** HomeActivity shown, and its data loaded half a second after it resumes. */
    static HomeActivity home() {
        HomeActivity home = org.robolectric.Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(1000);
        return home;
    }

    /** Binds the bracelet to this phone and starts UARTService as Android would, until they are linked. */
    static org.robolectric.android.controller.ServiceController<UARTService> link(Bracelet bracelet) {
        bracelet.bound = true;
        spf().edit().putString("DEVICE_ADDRESS", bracelet.address).commit();
        org.robolectric.android.controller.ServiceController<UARTService> service =
                org.robolectric.Robolectric.buildService(UARTService.class).create().startCommand(0, 1);
        // Two seconds let the service connect before the link is asserted.
        idle(2000);
        org.junit.Assert.assertTrue(bracelet.linked());
        return service;
    }

    static SharedPreferences spf() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets time pass as a screen would: a frame drawn every 16 ms runs the views' scrolling. */
    static void frames(android.app.Activity activity, long millis) {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap throws on a zero width or
        // height.
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        // 1000 ms draws 63 frames, at t = 0, 16, …, 992.
        for (long t = 0; t < millis; t += 16) {
            idle(16);
            root.draw(canvas);
        }
    }

    /** Waits, idling the main looper, until work on other threads has made the condition true. */
    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Wall-clock time, because the condition depends on other threads that looper idling does
        // not advance.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        // A fixed locale keeps the yyyyMMdd key independent of the device's default.
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(c.getTime());
    }

    static SportData storeSport(int dayOffset, int steps, int caloria, String distance, int duration) {
        SportData data = new SportData();
        data.setSportDate(day(dayOffset));
        data.setSyncDate(day(0));
        data.setTotalStep(steps);
        data.setCaloria(caloria);
        data.setDistance(distance);
        data.setDuration(duration);
        data.setTarget(10000);
        data.putData(9, steps);
        SportDataDao.getInstance().insert(data);
        return data;
    }

    /** A night from 23:10 to 7:05: light 50, deep 200, awake 15, light 210 minutes. */
    static SleepData storeSleep(int dayOffset) {
        SleepData data = new SleepData();
        data.setSleepDate(day(dayOffset));
        data.setSyncDate(day(0));
        data.setStartHour(23);
        data.setStartMin(10);
        data.setEndHour(7);
        data.setEndMin(5);
        data.setTotalTime(475);
        data.setDeepTime(200);
        data.setLowTime(260);
        data.setAwakeTime(15);
        data.setAwakeCount(1);
        data.setSleepTime(460);
        data.setFallSleepTime(0);
        int[][] segments = {{2, 0, 50}, {1, 50, 200}, {3, 250, 15}, {2, 265, 210}};
        for (int[] s : segments) {
            SleepItem item = new SleepItem();
            item.setSleepDate(data.getSleepDate());
            item.setType(s[0]);
            item.setOffset(s[1]);
            item.setDuration(s[2]);
            data.getItems().add(item);
        }
        SleepDataDao.getInstance().insert(data);
        return data;
    }

    /** The page a pager shows now (the one under its scroll position). */
    static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Pages sit side by side, one pager width apart. Item 2 in a 480-wide pager starts at
            // left 960.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return page;
            }
        }
        throw new AssertionError("no page at item " + pager.getCurrentItem());
    }

    /** What a picker reports when the user scrolls it from one value to another. */
    static void scrollPicker(android.widget.NumberPicker picker, int from, int to) throws Exception {
        // NumberPicker.setValue does not call the listener, so the listener is fetched and called
        // by hand.
        picker.setValue(to);
        ((android.widget.NumberPicker.OnValueChangeListener) get(picker, "mOnValueChangeListener")).onValueChange(picker, from, to);
    }

    /** Whether the app has sent a broadcast with this action. */
    static boolean broadcast(String action) {
        for (android.content.Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Object get(Object target, String name) throws Exception {
        // A Class target reads a static field, and null is passed as the instance.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        return field(type, name).get(target instanceof Class ? null : target);
    }

    static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        field(type, name).set(target, value);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField sees only one class's own fields, so superclasses are searched in turn.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
