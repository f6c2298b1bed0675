/*
 * Drives device management, home sync, call notice, settings and the BLE test screen under
 * Robolectric, with Bracelet objects whose recorded state (bound, commands, targets, ringing) the
 * assertions check. Each test builds its screens, then advances the main looper with Fixtures.idle
 * so delayed work and timeouts run in simulated time. Shared state is the "data" preferences, the
 * DAOs' stored rows and the service controller kept in a field. tearDown destroys that service and
 * clears the singletons so the next test starts empty. Tests that need a connected device call
 * linkedBracelet first, which binds and starts the service before any screen opens.
 */
package com.ks.sbracelet1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ks.sbracelet1.common.Code;
import com.ks.sbracelet1.db.SleepDataDao;
import com.ks.sbracelet1.db.SportDataDao;
import com.ks.sbracelet1.vo.SleepData;
import com.ks.sbracelet1.vo.SportData;
import com.ks.sbracelet1.widget.RefreshView;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BraceletLinkTest {
    /**
     * Returned by AppLauncher.powerBluetooth in setUp; tests switch it off or inspect its scans
     * through its shadow.
     */
    private BluetoothAdapter adapter;
    /**
     * Set only by service() or linkedBracelet(); it stays null in tests that never create the
     * service, which is why tearDown checks it.
     */
    private ServiceController<UARTService> service;

    @Before
    public void setUp() {
        adapter = AppLauncher.powerBluetooth();
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        // Runs after the service is destroyed: closes the database helper, nulls the DAO and
        // id-generator singletons and resets the static connection state, all of which would
        // otherwise carry into the next test.
        Fixtures.resetSingletons();
    }

    /** The service as Android creates it, before anything starts it. */
    private void service() {
        // Only create() runs, with no startCommand, so unlike Fixtures.link nothing connects yet;
        // the screen under test has to drive the link.
        service = Robolectric.buildService(UARTService.class).create();
    }

    /** A bracelet bound to this phone, holding two days of steps and a night, and linked. */
    private Bracelet linkedBracelet() {
        Bracelet bracelet = new Bracelet("C4:7F:51:00:10:01", "SB-100");
        bracelet.id = 300;
        bracelet.version = 2;
        int[] today = Bracelet.date(0);
        int[] yesterday = Bracelet.date(1);
        // Each hours entry reads as year, month, day, hour, steps, minutes per the sync
        // assertions: today's 9 and 14 o'clock entries give 1000 + 300 = 1300 steps and 10 + 5 =
        // 15 minutes, while yesterday's 2000 steps stay out of today's total.
        bracelet.hours.add(new int[] {today[0], today[1], today[2], 9, 1000, 10});
        bracelet.hours.add(new int[] {today[0], today[1], today[2], 14, 300, 5});
        bracelet.hours.add(new int[] {yesterday[0], yesterday[1], yesterday[2], 8, 2000, 20});
        // The first array holds the night's start and end (23:10 to 7:05), then come type, offset,
        // duration segments; the sync expectations imply type 1 deep, 2 light, 3 awake: deep 200,
        // light 100 + 140 = 240, awake 20 + 15 = 35 in 2 spells, 475 − 35 = 440 asleep, and the
        // leading 20-minute awake spell as time to fall asleep.
        bracelet.nights.add(Arrays.asList(new int[] {today[0], today[1], today[2], 23, 10, 7, 5},
                new int[] {3, 0, 20}, new int[] {2, 20, 100}, new int[] {1, 120, 200}, new int[] {3, 320, 15}, new int[] {2, 335, 140}));
        // Fixtures.link marks the bracelet bound, saves its address, starts the service, idles 2 s
        // and asserts the link before returning.
        service = Fixtures.link(bracelet);
        return bracelet;
    }

    private static String address(ListView list, int row) {
        @SuppressWarnings("unchecked")
        HashMap<String, String> item = (HashMap<String, String>) list.getAdapter().getItem(row);
        return item.get("device_address");
    }

    @Test
    public void deviceManagerListsBraceletsNearestFirstAndBindsTheChosenOne() throws Exception {
        service();
        Bracelet far = new Bracelet("C4:7F:51:00:10:02", "SB-100");
        far.rssi = -80;
        Bracelet near = new Bracelet("C4:7F:51:00:10:01", "SB-100");
        near.rssi = -40;
        // Created but never kept: the list is expected to hold only the two SB-100 bracelets, so
        // this device must be left out.
        new Bracelet("00:1A:7D:DA:71:13", "Headphones");
        ActivityController<DeviceMgrActivity> controller = Robolectric.buildActivity(DeviceMgrActivity.class).setup();
        DeviceMgrActivity mgr = controller.get();
        // 1.6 s of simulated time lets the scan report before the list is read; rows must come in
        // descending signal order, -40 before -80.
        Fixtures.idle(1600);

        ListView list = mgr.findViewById(R.id.device_lv);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(near.address, address(list, 0));
        assertEquals(far.address, address(list, 1));

        shadowOf(list).performItemClick(0);
        // The bind gets 3 s; success must mark the bracelet bound, save its address, set the bind
        // result code, finish the activity and have sent command 0x07.
        Fixtures.idle(3000);
        assertTrue(near.bound);
        assertEquals(near.address, Fixtures.spf().getString("DEVICE_ADDRESS", null));
        assertEquals(Code.RESULT_DEVICE_MGR_BIND_SUC, shadowOf(mgr).getResultCode());
        assertTrue(mgr.isFinishing());
        assertTrue(near.commands().contains(0x07));

        controller.pause().stop().destroy();
        // After destroy the loading dialog's spinner, the first child beside its message view,
        // must stop turning: its degree field is read, 500 ms pass, and the value must be
        // unchanged.
        View spinner = ((ViewGroup) ((Dialog) Fixtures.get(mgr, "loadingDialog")).findViewById(R.id.loading_message).getParent()).getChildAt(0);
        Object turned = Fixtures.get(spinner, "degree");
        Fixtures.idle(500);
        assertEquals(turned, Fixtures.get(spinner, "degree"));
    }

    @Test
    public void bindFailsWhenRefusedSwitchedOffOrWithoutBluetooth() {
        service();
        Bracelet taken = new Bracelet("C4:7F:51:00:10:02", "SB-100");
        // Already bound, so the bind is expected to be refused with the bind-fail toast and no
        // address saved.
        taken.bound = true;
        DeviceMgrActivity mgr = Robolectric.buildActivity(DeviceMgrActivity.class).setup().get();
        Fixtures.idle(1000);
        shadowOf((ListView) mgr.findViewById(R.id.device_lv)).performItemClick(0);
        Fixtures.idle(3000);
        assertEquals(mgr.getString(R.string.device_mgr_bind_fail), ShadowToast.getTextOfLatestToast());
        assertNull(Fixtures.spf().getString("DEVICE_ADDRESS", null));

        Bracelet gone = new Bracelet("C4:7F:51:00:10:03", "SB-100");
        DeviceMgrActivity second = Robolectric.buildActivity(DeviceMgrActivity.class).setup().get();
        Fixtures.idle(1000);
        ListView list = second.findViewById(R.id.device_lv);
        // The test does not fix the order of the two rows, so the row is found by address.
        int row = gone.address.equals(address(list, 0)) ? 0 : 1;
        gone.powerOff();
        shadowOf(list).performItemClick(row);
        // Powered off before the click; 21 s of idling is what the test allows for the failed
        // operation to end in the operate-fail toast without binding.
        Fixtures.idle(21000);
        assertEquals(second.getString(R.string.device_mgr_operate_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(gone.bound);

        // Bluetooth switched off, then BLE support removed on top of that: each new screen must
        // toast the matching reason within 100 ms.
        shadowOf(adapter).setEnabled(false);
        Robolectric.buildActivity(DeviceMgrActivity.class).setup();
        Fixtures.idle(100);
        assertEquals(second.getString(R.string.device_mgr_not_open), ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        Robolectric.buildActivity(DeviceMgrActivity.class).setup();
        Fixtures.idle(100);
        assertEquals(second.getString(R.string.device_mgr_not_support), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onAHuaweiPhoneTheClassicDiscoveryRunsBeforeTheScan() {
        ShadowBuild.setManufacturer("HUAWEI");
        DeviceMgrActivity mgr = Robolectric.buildActivity(DeviceMgrActivity.class).setup().get();
        Fixtures.idle(100);
        assertTrue(adapter.isDiscovering());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        // Discovery finishing is announced by a broadcast sent from the activity itself; only
        // after it may the LE scan be registered.
        mgr.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        Fixtures.idle(100);
        assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void unbindLinksFirstThenClearsTheBindingAndSearchesAgain() {
        Bracelet bracelet = new Bracelet("C4:7F:51:00:10:01", "SB-100");
        bracelet.bound = true;
        SharedPreferences spf = Fixtures.spf();
        spf.edit().putString("DEVICE_ADDRESS", bracelet.address).commit();
        service();
        DeviceMgrActivity mgr = Robolectric.buildActivity(DeviceMgrActivity.class).setup().get();
        // With an address already saved the screen opens on the device info panel rather than the
        // choose panel.
        assertEquals(View.VISIBLE, mgr.findViewById(R.id.device_info_panel).getVisibility());

        mgr.findViewById(R.id.btn_unbind_device).performClick();
        // 4 s covers linking first and then unbinding; afterwards all four change flags must be
        // true so a later bracelet receives every setting, and the screen is back to searching
        // with this bracelet listed.
        Fixtures.idle(4000);
        assertFalse(bracelet.bound);
        assertNull(spf.getString("DEVICE_ADDRESS", null));
        for (String flag : new String[] {"FLAG_TIME_CHANGE", "FLAG_USERINFO_CHANGE", "FLAG_TARGET_CHANGE", "FLAG_CLOCK_CHANGE"}) {
            assertTrue(flag, spf.getBoolean(flag, false));
        }
        assertEquals(Code.RESULT_DEVICE_MGR_UNBIND_SUC, shadowOf(mgr).getResultCode());
        assertFalse(bracelet.linked());
        assertEquals(View.VISIBLE, mgr.findViewById(R.id.device_choose_panel).getVisibility());
        assertEquals(bracelet.address, address((ListView) mgr.findViewById(R.id.device_lv), 0));
    }

    @Test
    public void homeSyncStoresTheDataShowsItAndSendsChangedSettings() throws Exception {
        Bracelet bracelet = new Bracelet("C4:7F:51:00:10:01", "SB-100");
        bracelet.bound = true;
        bracelet.id = 300;
        int[] today = Bracelet.date(0);
        bracelet.hours.add(new int[] {today[0], today[1], today[2], 9, 1000, 10});
        bracelet.hours.add(new int[] {today[0], today[1], today[2], 14, 300, 5});
        bracelet.nights.add(Arrays.asList(new int[] {today[0], today[1], today[2], 23, 10, 7, 5},
                new int[] {3, 0, 20}, new int[] {2, 20, 100}, new int[] {1, 120, 200}, new int[] {3, 320, 15}, new int[] {2, 335, 140}));
        // FLAG_TARGET_CHANGE true with a 12000 target means the sync must send that target and
        // clear the flag.
        Fixtures.spf().edit().putString("DEVICE_ADDRESS", bracelet.address).putInt("USER_RUN_TARGET", 12000)
                .putBoolean("FLAG_TARGET_CHANGE", true).commit();
        service();
        HomeActivity home = Fixtures.home();

        home.findViewById(R.id.btn_link_status).performClick();
        Fixtures.idle(4000);
        assertEquals(12000, bracelet.stepTarget);
        assertFalse(Fixtures.spf().getBoolean("FLAG_TARGET_CHANGE", true));

        // Fixtures.day gives the yyyyMMdd key the DAOs select by; datas[14] holds the 14 o'clock
        // hour's 300 steps.
        SportData day = SportDataDao.getInstance().seleteByDay(Fixtures.day(0));
        assertEquals(1300, day.getTotalStep());
        assertEquals(15, day.getDuration());
        assertEquals(300, day.getDatas()[14]);
        assertEquals(12000, day.getTarget());
        assertEquals(50, day.getCaloria());
        assertEquals("0.91", day.getDistance());
        SleepData night = SleepDataDao.getInstance().seleteByDay(Fixtures.day(0));
        // Same night as in linkedBracelet, so these totals follow the trace given there.
        assertEquals(475, night.getTotalTime());
        assertEquals(200, night.getDeepTime());
        assertEquals(240, night.getLowTime());
        assertEquals(35, night.getAwakeTime());
        assertEquals(2, night.getAwakeCount());
        assertEquals(440, night.getSleepTime());
        assertEquals(20, night.getFallSleepTime());
        assertEquals(5, night.getItems().size());

        assertEquals("1300", Fixtures.text(Fixtures.shownPage((ViewPager) home.findViewById(R.id.home_run_scroll)), R.id.home_run_step));
        assertTrue(Fixtures.text(home.getWindow().getDecorView(), R.id.home_sync_date).startsWith("Synced "));
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_battery_icon).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_bluetooth_icon).getVisibility());
        // The bracelet's id 300 is expected to be saved as DEVICE_ID.
        assertEquals(300, Fixtures.spf().getInt("DEVICE_ID", 0));

        // Refresh click and ACTION_HAND_SYNC broadcast both fire, yet only one 5, 7, 8 run may
        // follow the commands already recorded.
        int syncs = bracelet.commands().size();
        home.findViewById(R.id.home_refresh).performClick();
        home.sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_HAND_SYNC"));
        Fixtures.idle(2000);
        assertEquals(Arrays.asList(5, 7, 8), bracelet.commands().subList(syncs, bracelet.commands().size()));
    }

    @Test
    public void homeOnResumeSendsANewInstallsSettingsOnceThenSyncsTheDataUnlessSyncBackIsOff() {
        Bracelet bracelet = linkedBracelet();
        Fixtures.home();
        Fixtures.idle(1000);
        // A first resume sends settings commands 1 to 4 and then the sync 5, 7, 8; with no target
        // stored, 10000 is expected.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 7, 8), bracelet.commands());
        assertNotNull(bracelet.time);
        assertEquals(10000, bracelet.stepTarget);
        assertEquals(1000, SportDataDao.getInstance().seleteByDay(Fixtures.day(0)).getDatas()[9]);

        Fixtures.home();
        Fixtures.idle(1000);
        // A second resume sends only the sync, at positions 7 to 9.
        assertEquals(Arrays.asList(5, 7, 8), bracelet.commands().subList(7, 10));

        Fixtures.spf().edit().putBoolean("DEVICE_SYNC_BACK", false).commit();
        Fixtures.home();
        Fixtures.idle(1000);
        // With DEVICE_SYNC_BACK false the expected run is 1, 2, 5, leaving out the 7 and 8 data
        // requests.
        assertEquals(Arrays.asList(1, 2, 5), bracelet.commands().subList(10, 13));
    }

    @Test
    public void homeSyncInSleepModeEndsWithTheLastSyncDateAndARefreshAfterWakingSyncs() {
        Bracelet bracelet = linkedBracelet();
        bracelet.sleepMode = true;
        // A stored sync date must still be shown while the bracelet is in sleep mode, with the
        // refresh spinner stopped and no sport row for today.
        Fixtures.spf().edit().putString("DEVICE_SYNC_DATE", "2026-12-01 08:00").commit();
        HomeActivity home = Fixtures.home();
        Fixtures.idle(1000);
        RefreshView refresh = home.findViewById(R.id.home_refresh);
        assertFalse(refresh.isRefreshing());
        assertEquals(home.getString(R.string.run_sync_date, "2026-12-01 08:00"),
                Fixtures.text(home.getWindow().getDecorView(), R.id.home_sync_date));
        assertNull(SportDataDao.getInstance().seleteByDay(Fixtures.day(0)));

        bracelet.sleepMode = false;
        refresh.performClick();
        Fixtures.idle(2000);
        assertEquals(1300, SportDataDao.getInstance().seleteByDay(Fixtures.day(0)).getTotalStep());
    }

    @Test
    public void callsRingTheBraceletOnlyWithTheNoticeOn() {
        Bracelet bracelet = linkedBracelet();
        Fixtures.spf().edit().putBoolean("DEVICE_PHONE_NOTICE", true).commit();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Fixtures.idle(3000);
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);

        // Call states are set through the TelephonyManager shadow; ringing must start the bracelet
        // ringing and off-hook must stop it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        Fixtures.idle(500);
        assertTrue(bracelet.ringing);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550100");
        Fixtures.idle(500);
        assertFalse(bracelet.ringing);

        Fixtures.spf().edit().putBoolean("DEVICE_PHONE_NOTICE", false).commit();
        // With the notice off, the count of frames the bracelet received must not grow.
        int sent = bracelet.received.size();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        Fixtures.idle(500);
        assertEquals(sent, bracelet.received.size());

        Fixtures.spf().edit().putBoolean("DEVICE_PHONE_NOTICE", true).commit();
        // Notice back on but HomeActivity destroyed: a ring must no longer reach the bracelet.
        home.pause().stop().destroy();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        Fixtures.idle(500);
        assertFalse(bracelet.ringing);
    }

    @Test
    public void settingsSyncNowFinishesAndRebootBringsTheLinkBack() {
        Bracelet bracelet = linkedBracelet();
        // The home screen is set up first and given 3 s, so the link is ready before settings
        // open.
        Robolectric.buildActivity(HomeActivity.class).setup();
        Fixtures.idle(3000);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.setting_sync_now).performClick();
        Fixtures.idle(2000);
        assertEquals(settings.getString(R.string.setting_sync_finish), ShadowToast.getTextOfLatestToast());

        // Reboot shows a loading dialog; within 5 s the bracelet must restart once and link again,
        // the dialog close, and the sync-finish toast appear.
        settings.findViewById(R.id.setting_reboot_panel).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Fixtures.idle(5000);
        assertEquals(1, bracelet.restarts);
        assertTrue(bracelet.linked());
        assertFalse(loading.isShowing());
        assertEquals(settings.getString(R.string.setting_sync_finish), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syncNowInSleepModeSaysSo() {
        Bracelet bracelet = linkedBracelet();
        // In sleep mode sync-now must toast the sleep-mode text and store no sport row for today.
        bracelet.sleepMode = true;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_sync_now).performClick();
        Fixtures.idle(2000);
        assertEquals(settings.getString(R.string.setting_sleep_mode), ShadowToast.getTextOfLatestToast());
        assertNull(SportDataDao.getInstance().seleteByDay(Fixtures.day(0)));
    }

    @Test
    public void eachBleTestButtonReachesTheBraceletAsItsFrame() {
        Bracelet bracelet = linkedBracelet();
        BleTestActivity test = Robolectric.buildActivity(BleTestActivity.class).setup().get();
        // Button order matters because the expected codes pair with it one to one: set_clock
        // yields 4 before set_target's 3, both phone-notice buttons yield 9, and reset and OTA
        // give 12 and 13.
        int[] buttons = {R.id.set_time, R.id.set_user_info, R.id.set_clock, R.id.set_target, R.id.get_device_info,
                R.id.get_device_time, R.id.sync_run_data, R.id.sync_sleep_data, R.id.set_phone_notice,
                R.id.clear_phone_notice, R.id.reset_device, R.id.ota_mode};
        for (int button : buttons) {
            test.findViewById(button).performClick();
            Fixtures.idle(button == R.id.reset_device ? 3000 : 500);
        }
        assertEquals(Arrays.asList(1, 2, 4, 3, 5, 6, 7, 8, 9, 9, 12, 13), bracelet.commands());
        // After OTA mode the bracelet sits in its boot loader, unlinked, and the app has broadcast
        // ACTION_INTO_OTA.
        assertTrue(bracelet.inBootLoader);
        assertFalse(bracelet.linked());
        assertTrue(Fixtures.broadcast("com.ks.sbracelet1.ACTION_INTO_OTA"));

        // A hand scan while in the boot loader must broadcast ACTION_OTA_RESCUSE and leave the
        // link down.
        test.sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_HAND_SCAN"));
        Fixtures.idle(1000);
        assertTrue(Fixtures.broadcast("com.ks.sbracelet1.ACTION_OTA_RESCUSE"));
        assertFalse(bracelet.linked());
    }

    @Test
    public void framesCarryTheSettingsInMetricUnits() {
        Bracelet bracelet = linkedBracelet();
        // Height and weight use unit code "2", and the frames must carry metric values: 70 and 150
        // are expected to arrive as 178 and 68.
        Fixtures.spf().edit().putInt("USER_GENDER", 1).putString("USER_BIRTHDAY", "2000/05/01")
                .putInt("USER_HEIGHT", 70).putString("USER_HEIGHT_UNIT", "2")
                .putInt("USER_WEIGHT", 150).putString("USER_WEIGHT_UNIT", "2").putInt("USER_STEP_SIZE", 73)
                .putString("USER_LENGTH_UNIT", "2").putInt("USER_RUN_TARGET", 12500).putInt("USER_SLEEP_TARGET", 450)
                .putInt("DEVICE_CLOCK_DATA", 0x0B).putInt("DEVICE_CLOCK_HOUR", 6).putInt("DEVICE_CLOCK_MINUTE", 45)
                .putBoolean("USER_TIME_IS24", false).putBoolean("FLAG_USERINFO_CHANGE", true).commit();
        Context app = RuntimeEnvironment.getApplication();
        // Each setting is requested by broadcast from the application context, all four before one
        // shared 1 s idle.
        for (String action : new String[] {"ACTION_SET_USER_INFO", "ACTION_SET_TARGET", "ACTION_SET_CLOCK", "ACTION_SET_TIME"}) {
            app.sendBroadcast(new Intent("com.ks.sbracelet1." + action));
        }
        Fixtures.idle(1000);

        // Age is expected as a plain year difference from the stored birth year, so the birthday's
        // month and day do not enter it.
        int age = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 2000;
        assertArrayEquals(new int[] {1, age, 178, 68, 73, 2}, bracelet.userInfo);
        assertFalse(Fixtures.spf().getBoolean("FLAG_USERINFO_CHANGE", true));
        assertEquals(12500, bracelet.stepTarget);
        assertEquals(450, bracelet.sleepTarget);
        assertArrayEquals(new int[] {0x0B, 6, 45}, bracelet.clock);
        // time[0] is expected as the two-digit year, and time[6] as 0 with USER_TIME_IS24 false.
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 2000, bracelet.time[0]);
        assertEquals(0, bracelet.time[6]);
    }
}
