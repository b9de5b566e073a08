/*
 * Checks HolidayManager's stored rest and work days for one year, its festival and solar-term
 * lists, and its festival library, using Robolectric for an application Context. The first test
 * saves a JSON status array for the current year through one instance and queries it through a new
 * one, so the saved table must be found again by a separate object. The second test checks the
 * shape and dates of both lists and parses a library entry's description as FestivalIntro JSON.
 */
package com.taltedex.calendar.home;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.network.FestivalIntro;
import app.network.HolidayItem;
import app.reminder.Holiday;
import app.reminder.HolidayManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HolidayManagerTest {

    @Test
    public void restAndWorkDaysOfAStoredYear() {
        // The current year is used so that the saved table and the queried days fall in the same
        // year.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Status 1 is read back as rest and status 2 as work. The last entry has no id, and saving
        // must not let it stop the two dated entries from being stored.
        new HolidayManager().saveYearHolidays(year, "[{\"id\":\"" + year + "-10-01\",\"status\":1,\"remark\":\"国庆节\"},"
                + "{\"id\":\"" + year + "-10-11\",\"status\":2,\"remark\":\"\"},{\"status\":1}]");
        // A fresh instance shows that the statuses come from what saveYearHolidays stored.
        HolidayManager manager = new HolidayManager();
        Calendar day = Calendar.getInstance();
        day.set(year, Calendar.OCTOBER, 1);
        assertEquals(HolidayManager.STATUS_REST, manager.getHolidayStatusOf(day));
        day.set(year, Calendar.OCTOBER, 11);
        assertEquals(HolidayManager.STATUS_WORK, manager.getHolidayStatusOf(day));
        day.set(year, Calendar.OCTOBER, 12);
        // October 12 is not in the saved array, so it must fall back to STATUS_NONE.
        assertEquals(HolidayManager.STATUS_NONE, manager.getHolidayStatusOf(day));
    }

    @Test
    public void festivalListTermListAndDescriptions() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HolidayManager manager = new HolidayManager();

        // 公众节日：年份标题（名称即年份）后跟当年未过的节日，日期为 yyyy-MM-dd
        List<HolidayItem> festivals = manager.getHolidayEntries();
        assertEquals(0, festivals.get(0).getType());
        // parseInt throws NumberFormatException when the header's name is not a number, which
        // fails the test.
        Integer.parseInt(festivals.get(0).getName());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar today = Calendar.getInstance();
        // Moving back one day lets a festival dated today pass. Its date parses to today's
        // midnight, which is after this time yesterday.
        today.add(Calendar.DATE, -1);
        boolean hasSpring = false;
        for (HolidayItem item : festivals) {
            if (item.getType() == 1) {
                assertTrue(format.parse(item.getDate()).after(today.getTime()));
                hasSpring |= item.getName().contains("春节") && item.isLunar();
            }
        }
        assertTrue(hasSpring);

        // 节气：立春起 24 个，日期为 MM月dd日
        List<HolidayItem> terms = manager.getSolarTermEntries(context);
        assertEquals(24, terms.size());
        assertEquals("立春", terms.get(0).getName());
        assertEquals("大寒", terms.get(23).getName());
        // Day digits 3 to 5 allow for the years in which 立春 falls on February 3, 4 or 5.
        assertTrue(terms.get(0).getDate().matches("02月0[3-5]日"));

        // 节日库：介绍是 FestivalIntro 的 JSON
        Holiday midAutumn = manager.queryFestival(context, "中秋节");
        assertNotNull(midAutumn);
        FestivalIntro info = new Gson().fromJson(midAutumn.getDescription(), FestivalIntro.class);
        assertFalse(info.getCardInfos().get(0).getDetail().isEmpty());
        // An unknown name must give null rather than throw.
        assertEquals(null, manager.queryFestival(context, "不存在的节日"));
    }
}
