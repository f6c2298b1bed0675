/*
 * Drives the app-update and firmware-update flows against VendorServer, which is given a temporary
 * folder that publish() fills. Some tests also use a Bracelet linked through Fixtures. Each test
 * publishes named files and builds HomeActivity, SettingActivity or OtaActivity. It then waits for
 * what the app produces, a prompt dialog, a downloaded file or a started DFU service, and clicks
 * through it. setUp and tearDown give every test a fresh folder and server and undo any link, so
 * downloads and links do not carry over between tests.
 */
package com.ks.sbracelet1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ks.sbracelet1.common.Constant;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {
    /**
     * A new temporary directory is made for each test, so files published by one test are never
     * offered in another.
     */
    private Path folder;
    private VendorServer server;
    /**
     * This stays null unless linkedBracelet ran, which is why tearDown checks it before
     * destroying.
     */
    private ServiceController<UARTService> service;

    @Before
    public void setUp() throws Exception {
        AppLauncher.powerBluetooth();
        folder = Files.createTempDirectory("vendor");
        server = new VendorServer(folder);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        if (service != null) {
            service.destroy();
        }
        Fixtures.resetSingletons();
    }

    /**
     * Writes size zero bytes. Only the name and the length matter: publishing "app_1_2.apk" with
     * 3000 bytes is later matched by waiting for a 3000-byte download.
     */
    private void publish(String name, int size) throws Exception {
        Files.write(folder.resolve(name), new byte[size]);
    }

    /**
     * Assumes the dialog's layout holds a TextView with id tv_content; a dialog without one gives
     * a NullPointerException.
     */
    private static String content(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
    }

    /**
     * Only the latest dialog is looked at, so a prompt hidden under a newer dialog counts as not
     * asked. This is the condition handed to Fixtures.await.
     */
    private static boolean asked(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && content(dialog).equals(text);
    }

    @Test
    public void newerAppIsOfferedDownloadedThenInstalled() throws Exception {
        Fixtures.spf().edit().putString("DEVICE_ADDRESS", "C4:7F:51:00:10:01").commit();
        // The second number of the published name reappears in the saved name wrist_2.apk checked
        // below.
        publish("app_1_2.apk", 3000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fixtures.await(() -> asked(home.getString(R.string.home_download_ask)));
        assertEquals(home.getString(R.string.home_update_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());

        // Clicking OK starts the download. The test waits on the file's length on external storage
        // rather than on any callback.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        File apk = new File(Environment.getExternalStorageDirectory() + Constant.downloadDir + "wrist_2.apk");
        Fixtures.await(() -> apk.length() == 3000);

        // A second HomeActivity is expected to find the finished download and ask to install it
        // instead of offering it again.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fixtures.await(() -> asked(again.getString(R.string.home_install_ask)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The install is expected as ACTION_VIEW with the package-archive MIME type, and its data
        // path must be the downloaded file.
        Intent install = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void installedAppVersionAsksNothing() throws Exception {
        Fixtures.spf().edit().putString("DEVICE_ADDRESS", "C4:7F:51:00:10:01").commit();
        publish("app_1_1.apk", 10);
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The absence of a dialog cannot be awaited, so the test gives real time to the update
        // check and then idles the main looper to run whatever it posted back.
        Thread.sleep(1500);
        Fixtures.idle(500);
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void homeOffersNewerFirmwareAfterASyncAndRecoveryFromTheBootLoader() throws Exception {
        // A stored id of 300 and version 1 make firmware_300_2.hex exactly one version newer.
        Fixtures.spf().edit().putString("DEVICE_ADDRESS", "C4:7F:51:00:10:01").putInt("DEVICE_ID", 300).putInt("DEVICE_VERSION", 1).commit();
        publish("firmware_300_2.hex", 100);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fixtures.idle(1000);
        // A progress of 100 is broadcast by hand as the end of a sync, and the firmware prompt is
        // expected only after that.
        home.sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_PROGRESS_CHANGE").putExtra("progress", 100));
        Fixtures.await(() -> asked(home.getString(R.string.home_device_update)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent ota = shadowOf(home).getNextStartedActivity();
        assertEquals(OtaActivity.class.getName(), ota.getComponent().getClassName());
        // The download URL keeps the published file name unchanged.
        assertEquals("http://www.vendor.example/files/firmware_300_2.hex", ota.getStringExtra("downloadUrl"));
        assertEquals(2, ota.getIntExtra("latestVersion", 0));
        // The default is true, so an intent that lacks the extra fails this check instead of
        // passing.
        assertFalse(ota.getBooleanExtra("needRescuse", true));

        // The rescue broadcast leads to the recover dialog. Its OK reopens OtaActivity with
        // needRescuse true, and here the default is false for the same reason.
        home.sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_OTA_RESCUSE"));
        Fixtures.await(() -> asked(home.getString(R.string.home_recover)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getBooleanExtra("needRescuse", false));
    }

    @Test
    public void settingsShowNewerFirmwareOverHttpsAndOpenTheUpgrade() throws Exception {
        // The stored version 2 equals the published firmware, so the first settings screen has
        // nothing newer and a click on the panel must start nothing.
        Fixtures.spf().edit().putInt("DEVICE_ID", 300).putInt("DEVICE_VERSION", 2).commit();
        publish("firmware_300_2.hex", 100);
        SettingActivity current = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Thread.sleep(1500);
        Fixtures.idle(100);
        current.findViewById(R.id.setting_device_update_panel).performClick();
        // getNextStartedActivity gives null when no activity was started.
        assertEquals(null, shadowOf(current).getNextStartedActivity());

        // Once version 3 is published, a new SettingActivity is expected to show
        // setting_device_not_latest before its panel opens the upgrade.
        publish("firmware_300_3.hex", 100);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Fixtures.await(() -> Fixtures.text(settings.getWindow().getDecorView(), R.id.setting_device_version)
                .equals(settings.getString(R.string.setting_device_not_latest)));
        settings.findViewById(R.id.setting_device_update_panel).performClick();
        Intent ota = shadowOf(settings).getNextStartedActivity();
        assertEquals(OtaActivity.class.getName(), ota.getComponent().getClassName());
        // Unlike the home screen path, the settings path is expected to hand OtaActivity an https
        // URL on a different host, still ending in the published file name.
        assertEquals("https://firmware.example/files/firmware_300_3.hex", ota.getStringExtra("downloadUrl"));
    }

    private Bracelet linkedBracelet() {
        Bracelet bracelet = new Bracelet("C4:7F:51:00:10:01", "SB-100");
        // The stored id and version are written before the link, so a link made with version 1
        // faces firmware_300_2.hex as newer.
        Fixtures.spf().edit().putInt("DEVICE_ID", 300).putInt("DEVICE_VERSION", 1).commit();
        // The controller is kept in the field so tearDown can destroy the service that
        // Fixtures.link returns.
        service = Fixtures.link(bracelet);
        return bracelet;
    }

    /**
     * Builds the three extras OtaActivity is launched with in these tests: download URL, latest
     * version and the rescue flag.
     */
    private static Intent ota(String url, int version, boolean rescue) {
        return new Intent().putExtra("downloadUrl", url).putExtra("latestVersion", version).putExtra("needRescuse", rescue);
    }

    @Test
    public void upgradeDownloadsEntersTheBootLoaderAndRunsTheDfu() throws Exception {
        Bracelet bracelet = linkedBracelet();
        publish("firmware_300_2.hex", 4000);
        OtaActivity ota = Robolectric.buildActivity(OtaActivity.class, ota("http://www.vendor.example/files/firmware_300_2.hex", 2, false)).setup().get();
        ProgressBar bar = ota.findViewById(R.id.ota_progress);
        // The image is expected under the app's files directory as update_<id>_<version>.hex; id
        // 300 and version 2 give update_300_2.hex.
        File file = new File(ota.getFilesDir(), "update_300_2.hex");

        ota.findViewById(R.id.ota_upgrade).performClick();
        // Back is pressed while the upgrade runs; the toast shows that the activity refuses to
        // close.
        ota.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ota.getString(R.string.ota_can_not_exit), ShadowToast.getTextOfLatestToast());
        // Bracelet sets inBootLoader only on a 0x0D frame, so this waits until the app has sent
        // that command after the download.
        Fixtures.await(() -> bracelet.inBootLoader);
        assertTrue(file.length() == 4000);
        Fixtures.idle(100);

        // peek leaves the DFU intent queued so that runStartedServices can create and start it
        // below.
        Intent dfu = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals("no.nordicsemi.android.dfu.DfuBaseService", dfu.getComponent().getClassName());
        assertEquals(bracelet.address, dfu.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS"));
        // Once the queued DFU service has run, the bar must read 100, the stored version must be 2
        // and the image must be deleted.
        AppLauncher.runStartedServices();
        Fixtures.idle(100);
        assertEquals(100, bar.getProgress());
        assertEquals(2, Fixtures.spf().getInt("DEVICE_VERSION", 0));
        assertFalse(file.exists());
        // restartWithFirmware restores the name SB-100. The 3500 ms idle covers several of
        // Bracelet's 500 ms advertisements, letting the app find and link it again.
        bracelet.restartWithFirmware(2);
        Fixtures.idle(3500);
        assertTrue(Fixtures.broadcast("com.ks.sbracelet1.ACTION_OTA_FINISH"));
        assertEquals(HomeActivity.class.getName(), shadowOf(ota).getNextStartedActivity().getComponent().getClassName());
        assertTrue(bracelet.linked());
    }

    @Test
    public void anAbortedUpgradeStartsAgainAndItsProgressCounts() throws Exception {
        Bracelet bracelet = linkedBracelet();
        publish("firmware_300_2.hex", 400);
        OtaActivity ota = Robolectric.buildActivity(OtaActivity.class, ota("http://www.vendor.example/files/firmware_300_2.hex", 2, false)).setup().get();
        ota.findViewById(R.id.ota_upgrade).performClick();
        Fixtures.await(() -> bracelet.inBootLoader);
        Fixtures.idle(100);
        // The first DFU intent is dropped, so the only DFU that runs below is the one the app
        // starts after the abort.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        // A DFU progress of -7 plays an aborted run. The 5100 ms idle is expected to cover the
        // app's wait before it starts the DFU again.
        ota.sendBroadcast(new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS").putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", -7));
        Fixtures.idle(5100);
        AppLauncher.runStartedServices();
        Fixtures.idle(100);
        assertEquals(2, Fixtures.spf().getInt("DEVICE_VERSION", 0));
    }

    @Test
    public void aRetryKeepsTheUserInUntilItsDfuEndsEvenInError() throws Exception {
        Bracelet bracelet = linkedBracelet();
        // Nothing is published yet, so the first download fails and ota_notice shows
        // ota_download_fail.
        OtaActivity ota = Robolectric.buildActivity(OtaActivity.class, ota("http://www.vendor.example/files/firmware_300_2.hex", 2, false)).setup().get();
        ota.findViewById(R.id.ota_upgrade).performClick();
        Fixtures.await(() -> Fixtures.text(ota.getWindow().getDecorView(), R.id.ota_notice).equals(ota.getString(R.string.ota_download_fail)));
        // Four minutes of idle let any timers left by the failed attempt run out before the retry.
        Fixtures.idle(4 * 60 * 1000);

        publish("firmware_300_2.hex", 400);
        ota.findViewById(R.id.ota_upgrade).performClick();
        Fixtures.await(() -> bracelet.inBootLoader);
        // Even two minutes into the retried DFU, the back button must not finish the activity.
        Fixtures.idle(2 * 60 * 1000);
        ota.findViewById(R.id.btn_back).performClick();
        assertFalse(ota.isFinishing());

        // Deleting the image before the DFU service runs makes that run end in error; back is then
        // expected to close the activity.
        new File(ota.getFilesDir(), "update_300_2.hex").delete();
        AppLauncher.runStartedServices();
        Fixtures.idle(100);
        ota.findViewById(R.id.btn_back).performClick();
        assertTrue(ota.isFinishing());
    }

    @Test
    public void upgradeSaysWhenLatestFailedOrSyncing() throws Exception {
        linkedBracelet();
        // A latest version of 1 equals the linked bracelet's stored version, so only the
        // ota_is_latest toast is expected.
        OtaActivity latest = Robolectric.buildActivity(OtaActivity.class, ota("http://www.vendor.example/files/firmware_300_1.hex", 1, false)).setup().get();
        latest.findViewById(R.id.ota_upgrade).performClick();
        assertEquals(latest.getString(R.string.ota_is_latest), ShadowToast.getTextOfLatestToast());

        // Version 5 is never published, so its download fails.
        OtaActivity missing = Robolectric.buildActivity(OtaActivity.class, ota("http://www.vendor.example/files/firmware_300_5.hex", 5, false)).setup().get();
        missing.findViewById(R.id.ota_upgrade).performClick();
        Fixtures.await(() -> Fixtures.text(missing.getWindow().getDecorView(), R.id.ota_notice).equals(missing.getString(R.string.ota_download_fail)));

        OtaActivity syncing = Robolectric.buildActivity(OtaActivity.class, ota("http://www.vendor.example/files/firmware_300_2.hex", 2, false)).setup().get();
        // The image is put where a finished download would be, so the upgrade gets past the
        // download and meets the running sync.
        Files.write(new File(syncing.getFilesDir(), "update_300_2.hex").toPath(), new byte[100]);
        // ACTION_HAND_SYNC marks a sync as running; an upgrade started after it is expected to
        // toast ota_conflict_sync.
        syncing.sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_HAND_SYNC"));
        syncing.findViewById(R.id.ota_upgrade).performClick();
        Fixtures.idle(500);
        assertEquals(syncing.getString(R.string.ota_conflict_sync), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rescueGoesFromTheDownloadStraightToTheDfu() throws Exception {
        // Only an address and an id are stored and no Bracelet is linked. With needRescuse true,
        // the DFU is expected to start right after the download, with no boot loader command.
        Fixtures.spf().edit().putString("DEVICE_ADDRESS", "C4:7F:51:00:10:01").putInt("DEVICE_ID", 300).commit();
        publish("firmware_300_2.hex", 400);
        Robolectric.buildActivity(OtaActivity.class, ota("http://www.vendor.example/files/firmware_300_2.hex", 2, true)).setup();
        // Awaiting with peek leaves the intent queued for getNextStartedService on the next line.
        Fixtures.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent dfu = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(dfu);
        assertEquals("no.nordicsemi.android.dfu.DfuBaseService", dfu.getComponent().getClassName());
    }
}
