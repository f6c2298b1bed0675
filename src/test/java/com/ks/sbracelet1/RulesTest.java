/*
 * Tests the rules beneath the screens: calories, stride and distance from body settings, and
 * 12/24-hour conversion. It also covers how the sport and sleep DAOs and the id generator keep
 * their rows. Calculations read their inputs from the preferences Fixtures.spf returns. Rows are
 * written with Fixtures.storeSport and storeSleep at day offsets from today and looked up by
 * Fixtures.day keys.
 */
package com.ks.sbracelet1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;

import com.ks.sbracelet1.common.CaloriaUtil;
import com.ks.sbracelet1.common.DistanceUtil;
import com.ks.sbracelet1.common.Env;
import com.ks.sbracelet1.common.Tools;
import com.ks.sbracelet1.db.IdGenerator;
import com.ks.sbracelet1.db.SleepDataDao;
import com.ks.sbracelet1.db.SportDataDao;
import com.ks.sbracelet1.vo.SleepData;
import com.ks.sbracelet1.vo.SportData;

import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @After
    public void tearDown() throws Exception {
        Fixtures.resetSingletons();
    }

    @Test
    public void caloriesFollowTheWeightInKgOrLb() {
        SharedPreferences spf = Fixtures.spf();
        // With no weight stored, 1000 steps cost 38.466 kcal; storing 150 with the LB unit code
        // gives 42.624 instead.
        assertEquals(38.466, CaloriaUtil.calcCaloria(spf, 1000), 1e-9);
        spf.edit().putInt("USER_WEIGHT", 150).putString("USER_WEIGHT_UNIT", Env.WeightUnit.LB.toCode()).commit();
        assertEquals(42.624, CaloriaUtil.calcCaloria(spf, 1000), 1e-9);
        // A German default locale writes decimals with a comma, so an unchanged result shows the
        // calculation ignores the default number format. The old locale is restored in finally
        // even if the assert fails.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(42.624, CaloriaUtil.calcCaloria(spf, 1000), 1e-9);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void strideFollowsHeightUnitAndGenderAndDistanceFollowsStride() {
        SharedPreferences spf = Fixtures.spf();
        // Before any stride is saved, 10000 steps give 7.0 km, which matches a 70 cm stride: 10000
        // × 70 cm = 700000 cm.
        assertEquals(7.0, DistanceUtil.calcDistance(spf, 10000), 1e-9);
        DistanceUtil.saveStride(spf);
        // saveStride derives the stride from height, unit and gender: the defaults give 73, 60
        // inch gives 63, and gender 1 at 200 with unit code 1 gives 83.
        assertEquals(73, spf.getInt("USER_STEP_SIZE", 0));
        spf.edit().putInt("USER_HEIGHT", 60).putString("USER_HEIGHT_UNIT", Env.HeightUnit.INCH.toCode()).commit();
        DistanceUtil.saveStride(spf);
        assertEquals(63, spf.getInt("USER_STEP_SIZE", 0));
        spf.edit().putInt("USER_GENDER", 1).putInt("USER_HEIGHT", 200).putString("USER_HEIGHT_UNIT", "1").commit();
        DistanceUtil.saveStride(spf);
        assertEquals(83, spf.getInt("USER_STEP_SIZE", 0));
        // With the 83 cm stride, 7000 × 83 cm = 581000 cm, or 5.81 km.
        assertEquals(5.81, DistanceUtil.calcDistance(spf, 7000), 1e-9);
        assertEquals("6.20", DistanceUtil.toEnglishLength("10"));
    }

    @Test
    public void hoursConvertBetween12And24() {
        // true marks AM: 12 AM maps to hour 0 and 3 PM to hour 15. Going back from 24 hours, both
        // 0 and 12 become 12.
        assertEquals(0, Tools.hour12to24(12, true));
        assertEquals(3, Tools.hour12to24(3, true));
        assertEquals(12, Tools.hour12to24(12, false));
        assertEquals(15, Tools.hour12to24(3, false));
        assertEquals(12, Tools.hour24to12(0));
        assertEquals(12, Tools.hour24to12(12));
        assertEquals(3, Tools.hour24to12(15));
        // The string form pads to two digits and adds AM or PM, so 18:30 becomes 06:30 PM.
        assertEquals("12:05 AM", Tools.hour24to12String(0, 5, RuntimeEnvironment.getApplication()));
        assertEquals("12:00 PM", Tools.hour24to12String(12, 0, RuntimeEnvironment.getApplication()));
        assertEquals("06:30 PM", Tools.hour24to12String(18, 30, RuntimeEnvironment.getApplication()));
    }

    @Test
    public void sportRowsReplaceTheirDayAndTotalByDay() {
        Fixtures.storeSport(0, 100, 1, "0.07", 1);
        // The second row for today replaces the first, so the total is 900, not 1000.
        Fixtures.storeSport(0, 900, 30, "0.63", 10);
        Fixtures.storeSport(-2, 500, 20, "0.35", 5);
        Fixtures.storeSport(-9, 700, 20, "0.49", 5);
        SportDataDao dao = SportDataDao.getInstance();

        assertEquals(900, dao.seleteByDay(Fixtures.day(0)).getTotalStep());
        assertEquals(900, dao.seleteByDay(Fixtures.day(0)).getDatas()[9]);
        assertNull(dao.seleteByDay(Fixtures.day(-1)));
        // The range from day -6 to day 0 returns only days that have rows: today and two days ago.
        // Yesterday has none and day -9 falls outside.
        Map<String, Integer> week = dao.selectTotalByDay(Fixtures.day(-6), Fixtures.day(0));
        assertEquals(2, week.size());
        assertEquals(Integer.valueOf(500), week.get(Fixtures.day(-2)));
        assertFalse(week.containsKey(Fixtures.day(-9)));

        SportData row = dao.seleteByDay(Fixtures.day(-2));
        // Reinserting a row that was read back keeps its slot 9 value and adds slot 10.
        row.putData(10, 200);
        dao.insert(row);
        int[] slots = dao.seleteByDay(Fixtures.day(-2)).getDatas();
        assertEquals(500, slots[9]);
        assertEquals(200, slots[10]);
    }

    @Test
    public void aNightKeepsOnlyItsLatestItems() {
        SleepData night = Fixtures.storeSleep(0);
        // After dropping the fourth item and reinserting, three items remain, so the new list
        // replaces the old one. The day's total stays 475.
        night.getItems().remove(3);
        SleepDataDao.getInstance().insert(night);
        Fixtures.storeSleep(-3);

        SleepData stored = SleepDataDao.getInstance().seleteByDay(Fixtures.day(0));
        assertEquals(3, stored.getItems().size());
        assertEquals(200, stored.getItems().get(1).getDuration());
        assertEquals(Integer.valueOf(475), SleepDataDao.getInstance().selectTotalByDay(Fixtures.day(-1), Fixtures.day(0)).get(Fixtures.day(0)));
        assertNull(SleepDataDao.getInstance().seleteByDay(Fixtures.day(-1)));
    }

    @Test
    public void idsKeepRisingAcrossARestartOfTheCache() throws Exception {
        // Ids start at 1001 and are counted separately for each table.
        assertEquals(Integer.valueOf(1001), IdGenerator.getInstance().generate(Env.Table.TB_SPORT_DATA));
        assertEquals(Integer.valueOf(1002), IdGenerator.getInstance().generate(Env.Table.TB_SPORT_DATA));
        assertEquals(Integer.valueOf(1001), IdGenerator.getInstance().generate(Env.Table.TB_SLEEP_DATA));
        // Clearing the static instance forces a new generator, which still continues at 1003.
        Fixtures.set(IdGenerator.class, null, "instance", null);
        assertEquals(Integer.valueOf(1003), IdGenerator.getInstance().generate(Env.Table.TB_SPORT_DATA));
    }
}
