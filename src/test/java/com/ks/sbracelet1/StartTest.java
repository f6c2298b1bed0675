/*
 * Checks the launch screen under Robolectric. With no stored language it starts UARTService, opens
 * HomeActivity after its delay, finishes itself, stores USER_TIME_IS24 and uses the English
 * background and strings. A stored "zh" language switches both the background and the strings to
 * Chinese.
 */
package com.ks.sbracelet1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, even one whose assertion failed, so the next test
        // never sees singletons built here.
        Fixtures.resetSingletons();
    }

    @Test
    public void splashStartsTheServiceThenOpensHomeAndFinishes() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The service start is checked after only a short idle, well before the 2500 ms that lets
        // the screen move on.
        Fixtures.idle(100);
        // getNextStartedService removes the intent from Robolectric's record of started services;
        // the service itself is never created here.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UARTService.class.getName(), service.getComponent().getClassName());
        Fixtures.idle(2500);

        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        // Only the key's presence is checked, not which clock format it holds.
        assertTrue(Fixtures.spf().contains("USER_TIME_IS24"));
        assertEquals(R.drawable.start_bg_english, backgroundOf(start));
        assertEquals("Today", start.getString(R.string.run_title_today));
    }

    @Test
    public void storedChineseChoiceGivesTheChineseBackgroundAndStrings() {
        // The value is committed before the activity is built, so it is already stored when setup
        // runs.
        Fixtures.spf().edit().putString("USER_LANGUAGE", "zh").commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        assertEquals(R.drawable.start_bg, backgroundOf(start));
        // Reading through the activity's own resources shows that the stored language reached the
        // activity's configuration and not just the preferences.
        assertEquals("今天", start.getString(R.string.run_title_today));
    }

    private static int backgroundOf(StartActivity start) {
        // The first child of android.R.id.content is the root of the layout given to
        // setContentView; if that root has no background, the next line throws a
        // NullPointerException.
        android.view.ViewGroup content = start.findViewById(android.R.id.content);
        // getCreatedFromResId compares backgrounds by the resource they were loaded from, not by
        // their pixels.
        return shadowOf(content.getChildAt(0).getBackground()).getCreatedFromResId();
    }
}
