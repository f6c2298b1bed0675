/*
 * Checks the run and sleep detail screens, reached from HomeActivity's pager buttons or opened
 * directly with a date extra, and the share screen that renders a day or a night and sends it
 * through the WeChat API. Rows are put in place with Fixtures.storeSport and storeSleep, the
 * started intents are taken from the activity shadow and replayed into new activities, and the
 * shown texts are compared. tearDown clears the singletons and the list of sent WeChat requests
 * that the share tests count.
 */
package com.ks.sbracelet1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ks.sbracelet1.vo.SleepData;
import com.ks.sbracelet1.vo.SportData;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    @After
    public void tearDown() throws Exception {
        Fixtures.resetSingletons();
        // SENT is static, so without clearing it the share test's count of 2 would include earlier
        // tests' requests.
        WXAPIFactory.SENT.clear();
    }

    @Test
    public void runDetailShowsTheDayFromHomeAndSharesIt() throws Exception {
        // Today's row: 12000 steps, 480 kcal, 8.40 km, 61 minutes, stored against a target of
        // 10000, with the steps placed at hour 9.
        Fixtures.storeSport(0, 12000, 480, "8.40", 61);
        HomeActivity home = Fixtures.home();
        Fixtures.shownPage((ViewPager) home.findViewById(R.id.home_run_scroll)).findViewById(R.id.run_detail_btn).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(RunDetailActivity.class.getName(), open.getComponent().getClassName());

        RunDetailActivity detail = Robolectric.buildActivity(RunDetailActivity.class, open).setup().get();
        View root = detail.getWindow().getDecorView();
        assertEquals("Today", Fixtures.text(root, R.id.run_detail_title));
        // 12000 against a 10000 target is expected as 100%, not 120%, and 61 minutes as 1h:1m.
        assertEquals("100%", Fixtures.text(root, R.id.run_percent));
        assertEquals("12000", Fixtures.text(root, R.id.run_step));
        assertEquals("8.40km", Fixtures.text(root, R.id.run_distance));
        assertEquals("480kcal", Fixtures.text(root, R.id.run_step_caloric));
        assertEquals("1h:1m", Fixtures.text(root, R.id.run_time));
        assertEquals(12000, ((int[]) Fixtures.get(detail.findViewById(R.id.chartView), "datas"))[9]);
        assertEquals(View.GONE, detail.findViewById(R.id.run_data_empty_notice).getVisibility());

        detail.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share intent carries the same SportData as the Serializable "data" extra.
        assertEquals(12000, ((SportData) share.getSerializableExtra("data")).getTotalStep());
    }

    @Test
    public void runDetailOfAnOlderDayWithoutDataShowsTheNotice() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -5);
        // Five days back, so the title takes the yyyy-MM-dd form and, with nothing stored, the
        // empty notice shows.
        Intent open = new Intent().putExtra("date", c.getTime());
        RunDetailActivity detail = Robolectric.buildActivity(RunDetailActivity.class, open).setup().get();

        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(c.getTime()),
                Fixtures.text(detail.getWindow().getDecorView(), R.id.run_detail_title));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.run_data_empty_notice).getVisibility());
    }

    @Test
    public void sleepDetailShowsTheNightFromHomeIn12HourTime() throws Exception {
        // Yesterday's night from Fixtures.storeSleep; the home pager is stepped back one day with
        // the previous button, and frames runs the drawing so the pager scroll completes before
        // the shown page is looked up.
        Fixtures.storeSleep(-1);
        Fixtures.spf().edit().putBoolean("USER_TIME_IS24", false).commit();
        HomeActivity home = Fixtures.home();
        home.findViewById(R.id.btn_sleep_data).performClick();
        Fixtures.idle(100);
        home.findViewById(R.id.home_sleep_pre_btn).performClick();
        Fixtures.frames(home, 1000);
        View panel = ((ViewGroup) home.findViewById(R.id.home_middle_panel)).getChildAt(0);
        Fixtures.shownPage((ViewPager) panel.findViewById(R.id.home_sleep_scroll)).findViewById(R.id.home_sleep_detail_btn).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();

        SleepDetailActivity detail = Robolectric.buildActivity(SleepDetailActivity.class, open).setup().get();
        View root = detail.getWindow().getDecorView();
        assertEquals("Yesterday", Fixtures.text(root, R.id.sleep_detail_title));
        // Minutes become hours and minutes: 475 → 7h55m, 460 → 7h40m, 200 → 3h20m, 260 → 4h20m, 15
        // → 0h15m, and 0 → 0h0m.
        assertEquals("7h55m", Fixtures.text(root, R.id.sleep_total));
        assertEquals("0h0m", Fixtures.text(root, R.id.sleep_use_time));
        assertEquals("7h40m", Fixtures.text(root, R.id.sleep_total_time));
        assertEquals("3h20m", Fixtures.text(root, R.id.sleep_deep));
        assertEquals("4h20m", Fixtures.text(root, R.id.sleep_low));
        assertEquals("0h15m", Fixtures.text(root, R.id.sleep_weak_time));
        assertEquals("1 times", Fixtures.text(root, R.id.sleep_wake_up_times));
        // With USER_TIME_IS24 false the chart's axis ends, 23:10 and 7:05, are expected in 12-hour
        // form.
        assertEquals(Arrays.asList("11:10 PM", "07:05 AM"), Fixtures.get(detail.findViewById(R.id.chartView), "xLables"));
    }

    @Test
    public void sleepDetailWithoutDataShowsTheNoticeAndDefaultLabels() throws Exception {
        SleepDetailActivity detail = Robolectric.buildActivity(SleepDetailActivity.class,
                new Intent().putExtra("date", new Date())).setup().get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.sleep_data_empty_notice).getVisibility());
        // With no row for today the chart keeps its default 22:00 and 08:00 ends.
        assertEquals(Arrays.asList("22:00", "08:00"), Fixtures.get(detail.findViewById(R.id.chartView), "xLables"));
    }

    /**
     * Builds ShareActivity for a fixed calendar day; a non-null errCode is added under
     * EXTRA_ERR_CODE as a WeChat response would be, and null data exercises the zero defaults.
     */
    private static ShareActivity share(boolean isSleep, java.io.Serializable data, Integer errCode) {
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, 7);
        Intent intent = new Intent().putExtra("isSleep", isSleep).putExtra("data", data).putExtra("date", c.getTime());
        if (errCode != null) {
            intent.putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode.intValue());
        }
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void shareShowsTheDayAndSendsItsPageToAChatAndTheTimeline() {
        SportData day = new SportData();
        day.setTotalStep(7500);
        day.setDistance("5.25");
        day.setCaloria(300);
        ShareActivity page = share(false, day, null);
        View root = page.getWindow().getDecorView();
        // Calendar months count from zero, yet the label is expected to show the calendar month,
        // without padding.
        assertEquals("2026-3-7", Fixtures.text(root, R.id.date));
        assertEquals("7500 steps today", Fixtures.text(root, R.id.data));
        assertEquals("Walked 5.25 km and burned 300 kcal", Fixtures.text(root, R.id.text));

        // The wechat button is expected to send to a chat session and the qq button to the
        // timeline, each with the page rendered as an image.
        page.findViewById(R.id.wechat).performClick();
        page.findViewById(R.id.qq).performClick();
        assertEquals(2, WXAPIFactory.SENT.size());
        SendMessageToWX.Req chat = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        assertNotNull(((WXImageObject) chat.message.mediaObject).bitmap);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.SENT.get(1)).scene);

        // With no data the text falls back to zero distance and calories.
        assertEquals("Walked 0 km and burned 0 kcal", Fixtures.text(share(false, null, null).getWindow().getDecorView(), R.id.text));
    }

    @Test
    public void shareShowsTheNight() {
        SleepData night = new SleepData();
        night.setSleepTime(460);
        night.setDeepTime(200);
        night.setLowTime(260);
        night.setStartHour(23);
        night.setStartMin(10);
        night.setEndHour(7);
        night.setEndMin(5);
        View root = share(true, night, null).getWindow().getDecorView();
        assertEquals("Slept 7h40m", Fixtures.text(root, R.id.data));
        // Start and end times are padded to two digits; with no night they show as --:--.
        assertEquals("Deep 3h20m, light 4h20m, from 23:10 to 07:05", Fixtures.text(root, R.id.text));
        assertEquals("Deep 0h0m, light 0h0m, from --:-- to --:--",
                Fixtures.text(share(true, null, null).getWindow().getDecorView(), R.id.text));
    }

    @Test
    public void weChatResponsesShowTheirToasts() {
        // Each response code is paired by index with its expected toast: 0 success, -2 cancel, -4
        // deny, -5 unknown.
        int[] codes = {0, -2, -4, -5};
        int[] texts = {R.string.errcode_success, R.string.errcode_cancel, R.string.errcode_deny, R.string.errcode_unknown};
        String[] shown = new String[codes.length];
        String[] expected = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            ShareActivity page = share(false, null, codes[i]);
            // Results are collected and compared in one assertion so every mismatch shows at once.
            shown[i] = ShadowToast.getTextOfLatestToast();
            expected[i] = page.getString(texts[i]);
        }
        assertArrayEquals(expected, shown);
    }
}
