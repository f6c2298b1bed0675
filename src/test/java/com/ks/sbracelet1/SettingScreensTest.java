/*
 * Drives the settings screens under Robolectric: user info, targets, charts, the bracelet clock,
 * app settings and device info. Each test builds an activity with
 * Robolectric.buildActivity(...).setup() and acts through clicks, picker values and seek bars. It
 * then checks the preferences Fixtures.spf returns, the text shown, and the broadcasts and intents
 * sent. Several checks come only after the controller is taken through pause, stop and destroy,
 * where stored values and broadcasts are expected. Pickers and pagers that change over time get
 * Fixtures.idle or frames before they are read.
 */
package com.ks.sbracelet1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.ks.sbracelet1.widget.slide.NumberPicker2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    @After
    public void tearDown() throws Exception {
        Fixtures.resetSingletons();
    }

    /**
     * Looks the picker up inside the given panel, so the same ids such as year or day resolve
     * within that panel only.
     */
    private static void pick(View panel, int pickerId, int value) {
        ((NumberPicker2) panel.findViewById(pickerId)).setValue(value);
    }

    /** The text in a picker's middle, selected slot. */
    private static String selected(NumberPicker2 picker) {
        // Scans the children for the first EditText. If none exists, the test fails with an
        // AssertionError instead of getting null.
        for (int i = 0; i < picker.getChildCount(); i++) {
            if (picker.getChildAt(i) instanceof android.widget.EditText) {
                return ((android.widget.EditText) picker.getChildAt(i)).getText().toString();
            }
        }
        throw new AssertionError("no selected slot");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a picker's labels are drawn as on a phone only with real graphics
    public void userInfoStoresGenderBirthdayHeightAndWeightThenTellsTheBracelet() throws Exception {
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity info = controller.get();
        SharedPreferences spf = Fixtures.spf();

        info.findViewById(R.id.btn_girl).performClick();
        // Choosing girl stores gender 1.
        assertEquals(1, spf.getInt("USER_GENDER", 0));

        info.findViewById(R.id.btn_birthday).performClick();
        View date = info.findViewById(R.id.view_select_data);
        pick(date, R.id.year, 2000);
        pick(date, R.id.month, 2);
        pick(date, R.id.day, 3);
        date.findViewById(R.id.numberPickerok).performClick();
        // Year 2000, month 2 and day 3 are stored zero-padded as 2000/02/03. The age shown is the
        // current calendar year minus 2000.
        assertEquals("2000/02/03", spf.getString("USER_BIRTHDAY", null));
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 2000) + " years", Fixtures.text(info.getWindow().getDecorView(), R.id.tv_age));
        info.findViewById(R.id.btn_birthday).performClick();
        pick(date, R.id.year, 2001);
        // The day range follows a year change only after a delay, so five seconds pass first.
        // February 2001 is not a leap year, so the day picker ends at 28.
        Fixtures.idle(5100);
        assertEquals(28, ((NumberPicker2) date.findViewById(R.id.day)).getMaxValue());
        date.findViewById(R.id.numberPickercanle).performClick();

        info.findViewById(R.id.btn_height).performClick();
        View height = info.findViewById(R.id.view_select_height);
        NumberPicker2 heightValue = height.findViewById(R.id.numberPicker);
        NumberPicker2 heightUnit = height.findViewById(R.id.numberPicker_unit);
        // Height opens in cm. Moving the unit picker from slot 1 to 2 selects inch and narrows the
        // value range to 40..100.
        assertEquals("cm", selected(heightUnit));
        Fixtures.scrollPicker(heightUnit, 1, 2);
        assertEquals("inch", selected(heightUnit));
        assertEquals(40, heightValue.getMinValue());
        assertEquals(100, heightValue.getMaxValue());
        heightValue.setValue(60);
        height.findViewById(R.id.numberPickerok).performClick();
        assertEquals(60, spf.getInt("USER_HEIGHT", 0));
        // The inch choice is stored as unit code 2 and shown as 60 inch.
        assertEquals("2", spf.getString("USER_HEIGHT_UNIT", null));
        assertEquals("60 inch", Fixtures.text(info.getWindow().getDecorView(), R.id.btn_height));

        View weight = info.findViewById(R.id.view_select_weight);
        NumberPicker2 weightValue = weight.findViewById(R.id.numberPicker);
        NumberPicker2 weightUnit = weight.findViewById(R.id.numberPicker_unit);
        // lb allows 60..550 and kg allows 30..250. Switching back to kg restores its range before
        // 70 is picked and saved with unit code 1.
        Fixtures.scrollPicker(weightUnit, 1, 2);
        assertEquals("lb", selected(weightUnit));
        assertEquals(60, weightValue.getMinValue());
        assertEquals(550, weightValue.getMaxValue());
        Fixtures.scrollPicker(weightUnit, 2, 1);
        assertEquals("kg", selected(weightUnit));
        assertEquals(30, weightValue.getMinValue());
        assertEquals(250, weightValue.getMaxValue());
        weightValue.setValue(70);
        weight.findViewById(R.id.numberPickerok).performClick();
        assertEquals(70, spf.getInt("USER_WEIGHT", 0));
        assertEquals("1", spf.getString("USER_WEIGHT_UNIT", null));

        // Checked once the whole lifecycle has run. 60 inch gives a stored 63 cm stride, matching
        // the saveStride case in RulesTest, and the user-info flag and broadcast are expected.
        controller.pause().stop().destroy();
        assertEquals(63, spf.getInt("USER_STEP_SIZE", 0));
        assertTrue(spf.getBoolean("FLAG_USERINFO_CHANGE", false));
        assertTrue(Fixtures.broadcast("com.ks.sbracelet1.ACTION_SET_USER_INFO"));

        // A reopened screen shows the stored values. 300 lies outside the kg range of 30..250, so
        // the weight picker must take the lb range to show it.
        spf.edit().putInt("USER_WEIGHT", 300).putString("USER_WEIGHT_UNIT", "2").commit();
        ActivityController<UserInfoActivity> reopened = Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity again = reopened.get();
        assertEquals(60, ((NumberPicker2) again.findViewById(R.id.view_select_height).findViewById(R.id.numberPicker)).getValue());
        assertEquals(300, ((NumberPicker2) again.findViewById(R.id.view_select_weight).findViewById(R.id.numberPicker)).getValue());

        // After the reopened screen is destroyed, a month change on its date picker must leave the
        // day range as it was, even after the five-second wait.
        Fixtures.idle(100);
        reopened.pause().stop().destroy();
        View left = again.findViewById(R.id.view_select_data);
        int days = ((NumberPicker2) left.findViewById(R.id.day)).getMaxValue();
        pick(left, R.id.month, 4);
        Fixtures.idle(5100);
        assertEquals(days, ((NumberPicker2) left.findViewById(R.id.day)).getMaxValue());
    }

    @Test
    public void targetBarsShowStoreAndRecommend() {
        ActivityController<DestinationActivity> controller = Robolectric.buildActivity(DestinationActivity.class).setup();
        DestinationActivity target = controller.get();
        View root = target.getWindow().getDecorView();
        SeekBar run = target.findViewById(R.id.target_run_setter);
        SeekBar sleep = target.findViewById(R.id.target_sleep_setter);
        // The defaults are 10000 steps and 8h of sleep.
        assertEquals("10000", Fixtures.text(root, R.id.target_run));
        assertEquals("8h", Fixtures.text(root, R.id.target_sleep));

        // Progress 5 shows 1000 steps. Progress 75 shows 7h15m, the same 435 minutes stored later.
        run.setProgress(5);
        assertEquals("1000", Fixtures.text(root, R.id.target_run));
        sleep.setProgress(75);
        assertEquals("7h15m", Fixtures.text(root, R.id.target_sleep));
        target.findViewById(R.id.target_run_recommand).performClick();
        // Recommend shows max / 2 * 100 steps with integer division; a max of 400 would give
        // 20000.
        assertEquals((run.getMax() / 2 * 100) + "", Fixtures.text(root, R.id.target_run));

        // Targets, the target flag and the set-target broadcast are checked after finish and
        // destroy.
        target.finish();
        controller.pause().stop().destroy();
        assertEquals(run.getMax() / 2 * 100, Fixtures.spf().getInt("USER_RUN_TARGET", 0));
        assertEquals(435, Fixtures.spf().getInt("USER_SLEEP_TARGET", 0));
        assertTrue(Fixtures.spf().getBoolean("FLAG_TARGET_CHANGE", false));
        assertTrue(Fixtures.broadcast("com.ks.sbracelet1.ACTION_SET_TARGET"));
    }

    private static String monday(int weekOffset) {
        // Calendar.set(DAY_OF_WEEK, MONDAY) stays inside the calendar's current week. A Sunday is
        // first moved back a day so it counts as the end of its Monday-started week, even where
        // weeks begin on Sunday.
        Calendar c = Calendar.getInstance();
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        // Then whole weeks are moved, so -1 gives the previous week's Monday.
        c.add(Calendar.DAY_OF_MONTH, 7 * weekOffset);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(c.getTime());
    }

    private static int[] shownWeek(ViewPager pager) throws Exception {
        // Reads the datas array of the chart on the pager's shown page. The rows below are stored
        // on Mondays and read at index 0.
        return (int[]) Fixtures.get(Fixtures.shownPage(pager).findViewById(R.id.chartView), "datas");
    }

    @Test
    public void chartShowsTheWeekAndTheWeekBefore() throws Exception {
        Fixtures.spf().edit().putInt("USER_RUN_TARGET", 8000).putInt("USER_SLEEP_TARGET", 420).commit();
        // One sport row is reused. Each pass re-dates it to a Monday, clears its slots with
        // setData(null) and sets the total before inserting: 5000 + 0 × 1000 for this week and
        // 5000 − 1000 = 4000 for last week.
        com.ks.sbracelet1.vo.SportData sport = Fixtures.storeSport(0, 1, 1, "0", 1);
        for (int week = 0; week >= -1; week--) {
            sport.setSportDate(monday(week));
            sport.setData(null);
            sport.setTotalStep(5000 + week * 1000);
            com.ks.sbracelet1.db.SportDataDao.getInstance().insert(sport);
        }
        com.ks.sbracelet1.vo.SleepData night = Fixtures.storeSleep(0);
        // The 475-minute night from storeSleep(0) is moved to this week's Monday.
        night.setSleepDate(monday(0));
        com.ks.sbracelet1.db.SleepDataDao.getInstance().insert(night);

        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class).setup().get();
        ViewPager sportPager = chart.findViewById(R.id.chart_view_sport);
        ViewPager sleepPager = chart.findViewById(R.id.chart_view_sleep);
        assertEquals(5000, shownWeek(sportPager)[0]);
        // Chart targets come from the preferences set above: 8000 steps and 420 sleep minutes.
        assertEquals(8000, Fixtures.get(Fixtures.shownPage(sportPager).findViewById(R.id.chartView), "targetValue"));

        // Paging one item back shows the previous week.
        sportPager.setCurrentItem(sportPager.getCurrentItem() - 1);
        Fixtures.frames(chart, 1000);
        assertEquals(4000, shownWeek(sportPager)[0]);

        // The sleep and sport tabs swap which pager is visible; the other one is GONE.
        chart.findViewById(R.id.chart_sleep).performClick();
        assertEquals(View.GONE, sportPager.getVisibility());
        assertEquals(View.VISIBLE, sleepPager.getVisibility());
        Fixtures.frames(chart, 100);
        assertEquals(475, shownWeek(sleepPager)[0]);
        assertEquals(420, Fixtures.get(Fixtures.shownPage(sleepPager).findViewById(R.id.chartView), "targetValue"));
        chart.findViewById(R.id.chart_sport).performClick();
        assertEquals(View.VISIBLE, sportPager.getVisibility());
        assertEquals(View.GONE, sleepPager.getVisibility());
    }

    private static int switcherImage(ClockActivity clock) {
        // The resource id of the image the clock's on/off switch is showing.
        return shadowOf(((ImageButton) clock.findViewById(R.id.clock_switcher)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void clockKeepsItsRulesAndSaves24HourTime() {
        ClockActivity clock = Robolectric.buildActivity(ClockActivity.class).setup().get();
        // The switch starts on, so the first click turns it off. Picking Monday turns it back on,
        // and unpicking the only picked day turns it off again. Monday and Wednesday are then left
        // picked.
        clock.findViewById(R.id.clock_switcher).performClick();
        assertEquals(R.drawable.check_off, switcherImage(clock));
        clock.findViewById(R.id.clock_repeat_mon).performClick();
        assertEquals(R.drawable.check_on, switcherImage(clock));
        clock.findViewById(R.id.clock_repeat_mon).performClick();
        assertEquals(R.drawable.check_off, switcherImage(clock));
        clock.findViewById(R.id.clock_repeat_mon).performClick();
        clock.findViewById(R.id.clock_repeat_wed).performClick();

        clock.findViewById(R.id.btn_time).performClick();
        View picker = clock.findViewById(R.id.view_select_time);
        pick(picker, R.id.numberPicker_hour, 6);
        pick(picker, R.id.numberPicker_min, 45);
        picker.findViewById(R.id.numberPickerok).performClick();
        // In 24-hour mode the time shows zero-padded as 06:45.
        assertEquals("06:45", Fixtures.text(clock.getWindow().getDecorView(), R.id.clock_time));

        clock.findViewById(R.id.clock_save).performClick();
        SharedPreferences spf = Fixtures.spf();
        // The stored day mask is the bitwise OR of the open flag and one flag for each repeat day.
        assertEquals(ClockActivity.CLOCK_OPEN_STATUS | ClockActivity.CLOCK_REPEAT_MON | ClockActivity.CLOCK_REPEAT_WED,
                spf.getInt("DEVICE_CLOCK_DATA", 0));
        assertEquals(6, spf.getInt("DEVICE_CLOCK_HOUR", 0));
        assertEquals(45, spf.getInt("DEVICE_CLOCK_MINUTE", 0));
        assertTrue(spf.getBoolean("FLAG_CLOCK_CHANGE", false));
        assertTrue(Fixtures.broadcast("com.ks.sbracelet1.ACTION_SET_CLOCK"));
    }

    @Test
    public void clockStores12HourPickIn24HourForm() {
        // With 24-hour time off, the time button opens the second picker, where numberPicker picks
        // the half of the day; 2 gives PM here.
        Fixtures.spf().edit().putBoolean("USER_TIME_IS24", false).commit();
        ClockActivity clock = Robolectric.buildActivity(ClockActivity.class).setup().get();
        clock.findViewById(R.id.btn_time).performClick();
        View picker = clock.findViewById(R.id.view_select_time2);
        pick(picker, R.id.numberPicker, 2);
        pick(picker, R.id.numberPicker_hour, 7);
        pick(picker, R.id.numberPicker_min, 30);
        picker.findViewById(R.id.numberPickerok).performClick();
        assertEquals("07:30 PM", Fixtures.text(clock.getWindow().getDecorView(), R.id.clock_time));
        clock.findViewById(R.id.clock_save).performClick();
        // 7:30 PM is stored as hour 19, that is 7 + 12.
        assertEquals(19, Fixtures.spf().getInt("DEVICE_CLOCK_HOUR", 0));
    }

    @Test
    public void lengthUnitReachesHomesDistances() {
        Fixtures.storeSport(0, 7500, 300, "10.00", 135);
        HomeActivity home = Fixtures.home();
        // Settings is opened with the intent home started, so home can later receive that same
        // intent as its result.
        home.findViewById(R.id.btn_setting).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();

        settings.findViewById(R.id.setting_unit_panel).performClick();
        settings.findViewById(R.id.btn_english).performClick();
        View unitPanel = settings.findViewById(R.id.setting_unit_view);
        unitPanel.findViewById(R.id.btn_save).performClick();
        // The English choice is stored as length unit code 2 and labeled Imperial.
        assertEquals("2", Fixtures.spf().getString("USER_LENGTH_UNIT", null));
        assertEquals("Imperial", Fixtures.text(settings.getWindow().getDecorView(), R.id.setting_unit));

        settings.findViewById(R.id.btn_back).performClick();
        // Home gets the result, and after idling its run page shows 10.00 km as 6.20mi.
        shadowOf(home).receiveResult(open, 0, null);
        Fixtures.idle(100);
        assertEquals("6.20mi", Fixtures.text(Fixtures.shownPage((ViewPager) home.findViewById(R.id.home_run_scroll)), R.id.home_tv_run_length));
    }

    @Test
    public void languageChoiceRestartsHomeInThatLanguage() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_language_panel).performClick();
        View langPanel = settings.findViewById(R.id.setting_lang_view);
        langPanel.findViewById(R.id.btn_chinese).performClick();
        langPanel.findViewById(R.id.btn_save).performClick();

        // Saving Chinese stores zh_CN and broadcasts home's finish action. It then starts a new
        // home and finishes settings, after which string resources resolve in Chinese.
        assertEquals("zh_CN", Fixtures.spf().getString("USER_LANGUAGE", null));
        assertTrue(Fixtures.broadcast("com.ks.sbracelet1.home.ACTION_HOME_FINISH"));
        assertEquals(HomeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertEquals("今天", settings.getString(R.string.run_title_today));
    }

    @Test
    public void settingsWithoutABraceletSaySoAndOpenTheirScreens() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ImageButton syncBack = settings.findViewById(R.id.setting_sync_back);
        syncBack.performClick();
        // Reading with a default of true proves the switch wrote false, so sync back was on before
        // the click.
        assertFalse(Fixtures.spf().getBoolean("DEVICE_SYNC_BACK", true));
        assertEquals(R.drawable.check_off, shadowOf(syncBack.getDrawable()).getCreatedFromResId());

        // With no DEVICE_ADDRESS, sync now only shows the not-bound toast. With an address but no
        // connection, reboot shows the not-connected toast and sends no reset broadcast.
        settings.findViewById(R.id.setting_sync_now).performClick();
        assertEquals(settings.getString(R.string.setting_not_bind), ShadowToast.getTextOfLatestToast());
        Fixtures.spf().edit().putString("DEVICE_ADDRESS", "00:11:22:33:44:55").commit();
        settings.findViewById(R.id.setting_reboot_panel).performClick();
        assertEquals(settings.getString(R.string.setting_not_connect), ShadowToast.getTextOfLatestToast());
        assertFalse(Fixtures.broadcast("com.ks.sbracelet1.ACTION_RESET_DEVICE"));

        settings.findViewById(R.id.setting_device_info).performClick();
        assertEquals(DeviceInfoActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.setting_about_us_panel).performClick();
        assertEquals(AboutUsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deviceInfoShowsWhatIsStored() {
        View unset = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get().getWindow().getDecorView();
        // Without stored device values, every field shows --.
        assertEquals("ID: --", Fixtures.text(unset, R.id.device_id));
        assertEquals("Version: --", Fixtures.text(unset, R.id.device_version));
        assertEquals("Pairing: --", Fixtures.text(unset, R.id.device_bind));

        Fixtures.spf().edit().putInt("DEVICE_ID", 7).putInt("DEVICE_VERSION", 3).putInt("DEVICE_PAIR", 1).commit();
        View set = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get().getWindow().getDecorView();
        assertEquals("ID: 7", Fixtures.text(set, R.id.device_id));
        assertEquals("Version: 3", Fixtures.text(set, R.id.device_version));
        // DEVICE_PAIR 1 reads as paired.
        assertEquals("Pairing: paired", Fixtures.text(set, R.id.device_bind));
    }
}
