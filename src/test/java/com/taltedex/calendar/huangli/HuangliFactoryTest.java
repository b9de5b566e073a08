/*
 * Checks the almanac data for single days. HuangliFactory turns a date plus that day's heavenly
 * stem and earthly branch into a HuangliDay. DailyNoteProvider reads 宜/忌, 胎神 and term notes from
 * the app's bundled data through the Robolectric application context. The first test compares
 * fixed strings for two days of January 2024, and the second checks the lookups and what they
 * return for unknown input.
 */
package com.taltedex.calendar.huangli;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import model.DailyNoteProvider;
import model.HuangliDay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HuangliFactoryTest {

    /**
     * clear() zeroes every field, time of day included, so only the date is set; the month
     * argument is 1-based, hence m - 1 for Calendar's 0-based month.
     */
    private static Calendar date(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d);
        return c;
    }

    @Test
    public void almanacItemsFollowTheDayPillar() {
        // 2024-01-01 为甲子日，尚在小寒前的子月
        HuangliDay day = HuangliFactory.getHuangliDay(date(2024, 1, 1), "甲", "子");
        assertEquals("冲马   煞南", day.getChongsha());
        assertEquals("甲不开仓财物耗散 子不问卜自惹祸殃", day.getPengzu());
        assertEquals("海中金", day.getWuxing());
        assertEquals("建日", day.getShiershen());
        assertEquals("[毕]月乌 吉", day.getXingxiu());
        assertEquals("东北", day.getXishen());
        assertEquals("[\"吉\",\"吉\",\"凶\",\"吉\",\"凶\",\"凶\",\"吉\",\"凶\",\"吉\",\"吉\",\"凶\",\"凶\"]", day.getJishi());
        // 小寒当日入丑月：巳日距丑四位为定；己巳日冲猪煞东
        HuangliDay later = HuangliFactory.getHuangliDay(date(2024, 1, 6), "己", "巳");
        assertEquals("定日", later.getShiershen());
        assertEquals("冲猪   煞东", later.getChongsha());
        // The test expects null for 甲 with 丑, a pair that never occurs in the sixty-day cycle.
        assertNull(HuangliFactory.getHuangliDay(date(2024, 1, 1), "甲", "丑"));
    }

    @Test
    public void yiJiTaishenAndNotesComeFromTheShippedData() {
        Context context = RuntimeEnvironment.getApplication();
        DailyNoteProvider provider = new DailyNoteProvider();
        String yiji = provider.getYiJi("2024-01-01", context);
        // The pipe is escaped because split takes a regex; exactly two parts are expected, 宜 first
        // and 忌 second.
        String[] parts = yiji.split("\\|");
        assertEquals(2, parts.length);
        assertTrue(parts[0].startsWith("交易 进人口 祭祀"));
        assertTrue(parts[1].startsWith("斋醮 入宅"));
        // queryNotes is expected to return exactly the same string as getYiJi for the same date.
        assertEquals(yiji, provider.queryNotes("2024-01-01", context));
        assertEquals("占门碓外东南", provider.getTaishen(0, "甲子", context));
        // Index 0 and index -1 are both expected to give the same 胎神 for a 甲子 day.
        assertEquals("占门碓外东南", provider.getTaishen(-1, "甲子", context));
        assertTrue(provider.getNote("嫁娶", context).contains("结婚"));
        assertTrue(provider.getNote("角宿星", context).startsWith("角宿"));
        assertTrue(provider.getNote("建日", context).length() > 0);
        // Unknown words and unparsable dates give an empty string, not null, so callers can use
        // the result without a null check.
        assertEquals("", provider.getNote("没有的词", context));
        assertEquals("", provider.getYiJi("不是日期", context));
    }
}
