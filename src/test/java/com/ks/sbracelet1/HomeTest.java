/*
 * Checks the home screen's run and sleep panels against days stored through Fixtures. storeSport
 * takes a day offset from today (0 is today, -1 yesterday), then steps, kcal, a km string and
 * minutes of activity. storeSleep stores a fixed night at an offset. Each test builds home, finds
 * the page a panel's ViewPager shows and reads its text views. Paging and panel switches play out
 * over time, so frames are run before each read.
 */
package com.ks.sbracelet1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.ks.sbracelet1.vo.SleepItem;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @After
    public void tearDown() throws Exception {
        Fixtures.resetSingletons();
    }

    @Test
    public void runPanelShowsTodayAndPagesToTheDayBefore() {
        Fixtures.storeSport(0, 7500, 300, "5.25", 135);
        Fixtures.storeSport(-1, 12000, 480, "8.40", 61);
        HomeActivity home = Fixtures.home();
        ViewPager pager = home.findViewById(R.id.home_run_scroll);

        View today = Fixtures.shownPage(pager);
        assertEquals("7500", Fixtures.text(today, R.id.home_run_step));
        // Worked values: 300 shows as 300kcal and 135 minutes as 2h:15m. 7500 steps against the
        // default 10000-step target show as 75%.
        assertEquals("300kcal", Fixtures.text(today, R.id.home_tv_run_caloric));
        assertEquals("5.25km", Fixtures.text(today, R.id.home_tv_run_length));
        assertEquals("2h:15m", Fixtures.text(today, R.id.home_tv_run_time));
        assertEquals("75%", Fixtures.text(today, R.id.home_tv_run_percent));
        // A day that has stored data hides the empty-day notice.
        assertEquals(View.GONE, home.findViewById(R.id.run_data_empty_notice).getVisibility());

        home.findViewById(R.id.home_run_pre_btn).performClick();
        Fixtures.frames(home, 1000);
        View yesterday = Fixtures.shownPage(pager);
        assertEquals("12000", Fixtures.text(yesterday, R.id.home_run_step));
        // 12000 steps exceed the target, yet the percent stops at 100%.
        assertEquals("100%", Fixtures.text(yesterday, R.id.home_tv_run_percent));
        // The date row sits outside the pager, so it is read from the whole window.
        assertEquals("Yesterday", Fixtures.text(home.getWindow().getDecorView(), R.id.home_date));
    }

    @Test
    public void afterAPanelSwitchTheDayButtonsPageTheDateAndTheDataTogether() {
        Fixtures.storeSport(0, 7500, 300, "5.25", 135);
        Fixtures.storeSport(-1, 12620, 480, "8.40", 61);
        Fixtures.storeSport(-2, 3000, 120, "2.10", 30);
        Fixtures.storeSleep(0);
        Fixtures.storeSleep(-2);
        HomeActivity home = Fixtures.home();
        // Days older than yesterday show as yyyy-MM-dd dates, so the expected text for two days
        // back is built from the clock in that form.
        String twoDaysAgo = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA)
                .format(new java.util.Date(System.currentTimeMillis() - 2 * 86400000L));

        // The test switches to sleep and back to run before paging. This checks that the day
        // buttons still move the date and the data together after a panel switch.
        home.findViewById(R.id.btn_sleep_data).performClick();
        Fixtures.frames(home, 100);
        home.findViewById(R.id.btn_run_data).performClick();
        Fixtures.frames(home, 100);
        pageBack(home, R.id.home_run_pre_btn, R.id.home_run_scroll, R.id.home_run_step,
                new String[][] {{"Yesterday", "12620"}, {twoDaysAgo, "3000"}});

        home.findViewById(R.id.btn_sleep_data).performClick();
        Fixtures.frames(home, 100);
        // No night was stored for yesterday, so the sleep panel shows 0h0m there and 7h55m two
        // days back.
        pageBack(home, R.id.home_sleep_pre_btn, R.id.home_sleep_scroll, R.id.home_sleep_time,
                new String[][] {{"Yesterday", "0h0m"}, {twoDaysAgo, "7h55m"}});
    }

    /** Taps a panel's previous-day button once for each {date row, value shown} expected. */
    private static void pageBack(HomeActivity home, int button, int pager, int value, String[][] days) {
        // Each row costs one tap: day[0] is the expected date text and day[1] the value the shown
        // page must hold after that tap.
        for (String[] day : days) {
            home.findViewById(button).performClick();
            Fixtures.frames(home, 1000);
            assertEquals(day[0], Fixtures.text(home.getWindow().getDecorView(), R.id.home_date));
            assertEquals(day[1], Fixtures.text(Fixtures.shownPage((ViewPager) home.findViewById(pager)), value));
        }
    }

    @Test
    public void dayWithoutDataShowsTheNoticeAndZerosInMiles() {
        // Length unit code 2 selects miles; the settings screen stores this same code for its
        // English choice.
        Fixtures.spf().edit().putString("USER_LENGTH_UNIT", "2").commit();
        HomeActivity home = Fixtures.home();
        View today = Fixtures.shownPage((ViewPager) home.findViewById(R.id.home_run_scroll));

        assertEquals(View.VISIBLE, home.findViewById(R.id.run_data_empty_notice).getVisibility());
        assertEquals("0", Fixtures.text(today, R.id.home_run_step));
        // With no stored day the panel still shows zeros, in the chosen unit.
        assertEquals("0mi", Fixtures.text(today, R.id.home_tv_run_length));
        assertEquals("0%", Fixtures.text(today, R.id.home_tv_run_percent));
    }

    @Test
    public void distanceShowsInMilesWithTheEnglishUnit() {
        Fixtures.spf().edit().putString("USER_LENGTH_UNIT", "2").commit();
        Fixtures.storeSport(0, 7500, 300, "10.00", 135);
        View today = Fixtures.shownPage((ViewPager) Fixtures.home().findViewById(R.id.home_run_scroll));

        // 10.00 km appears as 6.20 miles with two decimals, the same text
        // DistanceUtil.toEnglishLength gives for 10.
        assertEquals("6.20mi", Fixtures.text(today, R.id.home_tv_run_length));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sleepButtonShowsTheStoredNight() throws Exception {
        Fixtures.storeSleep(0);
        HomeActivity home = Fixtures.home();
        home.findViewById(R.id.btn_sleep_data).performClick();
        Fixtures.idle(100);

        // After the switch the sleep panel is the middle panel's first child. Its values come from
        // the night storeSleep(0) wrote: 7h55m in all, split as 3h20m and 4h20m, from 23:10 to
        // 7:5.
        View sleepPanel = ((android.view.ViewGroup) home.findViewById(R.id.home_middle_panel)).getChildAt(0);
        View night = Fixtures.shownPage((ViewPager) sleepPanel.findViewById(R.id.home_sleep_scroll));
        assertEquals("7h55m", Fixtures.text(night, R.id.home_sleep_time));
        assertEquals("23:10", Fixtures.text(night, R.id.home_tv_sleep_start));
        assertEquals("7:5", Fixtures.text(night, R.id.home_tv_sleep_end));
        assertEquals("3h20m", Fixtures.text(night, R.id.home_tv_sleep_deep));
        assertEquals("4h20m", Fixtures.text(night, R.id.home_tv_sleep_low));
        // The chart's items, fetched through Fixtures.get, mirror the stored night: four items,
        // the second of type 1.
        List<SleepItem> items = (List<SleepItem>) Fixtures.get(sleepPanel.findViewById(R.id.chartView), "items");
        assertEquals(4, items.size());
        assertEquals(1, items.get(1).getType());
        assertTrue(sleepPanel.isShown());
    }
}
