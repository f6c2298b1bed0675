/*
 * Drives the home screen under Robolectric to check its startup prompts, its back key and its more
 * panel. Each test powers Bluetooth through AppLauncher and then builds home with Fixtures. It
 * reads the resulting dialogs, toasts and started intents back through Robolectric shadows. A
 * stored DEVICE_ADDRESS preference is what marks a bracelet as bound, so tests write it before
 * home is built or before home gets a result.
 */
package com.ks.sbracelet1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ks.sbracelet1.widget.MoreView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test, pass or fail, so the next test starts from Fixtures' reset state.
        Fixtures.resetSingletons();
    }

    /**
     * Both helpers expect a dialog built from the app's layout with a btn_ok button and a
     * tv_content text view.
     */
    private static void clickOk(Dialog dialog) {
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    private static String content(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void bluetoothOffAsksToOpenItThenToBind() {
        BluetoothAdapter adapter = AppLauncher.powerBluetooth();
        // The adapter is switched off before home exists, so home's first check asks the user to
        // open Bluetooth.
        shadowOf(adapter).setEnabled(false);
        HomeActivity home = Fixtures.home();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.home_open_bluetooth), content(dialog));
        clickOk(dialog);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        // Bluetooth is enabled before the settings result arrives, so home's recheck moves on to
        // the next prompt. That prompt says no bracelet is bound, because no DEVICE_ADDRESS was
        // stored.
        shadowOf(adapter).setEnabled(true);
        shadowOf(home).receiveResult(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), 0, null);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.home_not_bind), content(dialog));
        clickOk(dialog);
        assertEquals(DeviceMgrActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void boundBraceletAsksNothing() {
        AppLauncher.powerBluetooth();
        // With Bluetooth on and an address stored, home opens no dialog at all, so the latest
        // dialog stays null.
        Fixtures.spf().edit().putString("DEVICE_ADDRESS", "00:11:22:33:44:55").commit();
        Fixtures.home();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backWarnsOnceAndClosesTheMorePanel() {
        AppLauncher.powerBluetooth();
        HomeActivity home = Fixtures.home();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first back press is consumed (true) and only shows the exit notice, while home keeps
        // running.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(home.getString(R.string.exit_notice), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        home.findViewById(R.id.btn_more).performClick();
        MoreView panel = home.findViewById(R.id.panel_more);
        assertTrue(panel.isShowing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // Closing the panel runs over time, so a second of frames is played before its state and
        // visibility are read.
        Fixtures.frames(home, 1000);
        assertFalse(panel.isShowing());
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void morePanelOpensEachScreenAndKeepsItsSwitches() {
        AppLauncher.powerBluetooth();
        HomeActivity home = Fixtures.home();
        home.findViewById(R.id.btn_more).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.panel_more).getVisibility());

        // entries and screens are parallel arrays: a click on entries[i] must start screens[i], so
        // for example btn_chart opens ChartActivity.
        int[] entries = {R.id.panel_device_info, R.id.btn_user_info, R.id.btn_health_target, R.id.btn_chart,
                R.id.btn_setting, R.id.btn_device_clock, R.id.btn_ble_test};
        Class<?>[] screens = {DeviceMgrActivity.class, UserInfoActivity.class, DestinationActivity.class,
                ChartActivity.class, SettingActivity.class, ClockActivity.class, BleTestActivity.class};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        // Each click flips DEVICE_PHONE_NOTICE and swaps the image between check_on and check_off.
        ImageButton notice = home.findViewById(R.id.btn_phone_notice);
        notice.performClick();
        assertTrue(Fixtures.spf().getBoolean("DEVICE_PHONE_NOTICE", false));
        assertEquals(R.drawable.check_on, shadowOf(notice.getDrawable()).getCreatedFromResId());
        notice.performClick();
        // Reading with a default of true proves that false was really written, rather than the key
        // being absent.
        assertFalse(Fixtures.spf().getBoolean("DEVICE_PHONE_NOTICE", true));
        assertEquals(R.drawable.check_off, shadowOf(notice.getDrawable()).getCreatedFromResId());

        TextView wrist = home.findViewById(R.id.tv_wrist_info);
        assertEquals(home.getString(R.string.menu_wrist_band_unbind), wrist.getText().toString());
        Fixtures.spf().edit().putString("DEVICE_ADDRESS", "00:11:22:33:44:55").commit();
        // Results with request code 100 and with 101 both make home reread DEVICE_ADDRESS and
        // relabel the wrist entry. It shows the bound text once an address is stored and the
        // unbound text after the address is removed.
        shadowOf(home).receiveResult(new Intent(home, DeviceMgrActivity.class), 100, null);
        assertEquals(home.getString(R.string.menu_wrist_band), wrist.getText().toString());
        Fixtures.spf().edit().remove("DEVICE_ADDRESS").commit();
        shadowOf(home).receiveResult(new Intent(home, DeviceMgrActivity.class), 101, null);
        assertEquals(home.getString(R.string.menu_wrist_band_unbind), wrist.getText().toString());
    }
}
