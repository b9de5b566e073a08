/*
 * Builds a selection dialog whose title and list both come from the numeric code. getNumbers
 * produces the strings and a BetNumberAdapter shows them. A tap dismisses the dialog and passes
 * the position and its string to the subclass's onSelected. Issue numbers are computed from the
 * current time by walking back over draw days and counting each one's place within its year.
 */
package com.taltedex.calendar.lifeServices.view;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.lifeServices.adapter.BetNumberAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 彩票计算器的选择框：列出期号或球数，选中一项时以 onSelected(位置, 数值文字) 回调并关闭。
 * code：双色球 1 期号、2 投注红球、3 投注蓝球、4 命中红球、5 命中蓝球；大乐透 6-10 依次同上。
 * 投注球数最多 20 个（阶乘算注数时 long 的上限）；期号为开奖日（双色球周二、四、日，大乐透周一、三、六，
 * 21:15 开奖）从今天往前数的最近 30 期，双色球为 4 位年份加 3 位序号，大乐透为 2 位年份加 3 位序号。
 */
public abstract class SettingBetPopup extends Dialog {

    private static final int ISSUE_COUNT = 30;
    private static final int MAX_BET_BALLS = 20;

    /**
     * The same array feeds the adapter and the selection callback, so position always indexes the
     * shown text.
     */
    private final String[] numbers;

    public SettingBetPopup(Activity activity, int code) {
        super(activity, R.style.customAlertDialog);
        setContentView(R.layout.life_setting_bet_popup_layout);
        setCanceledOnTouchOutside(true);
        numbers = getNumbers(code, Calendar.getInstance());

        ((TextView) findViewById(R.id.bet_popup_title)).setText(getTitle(code));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.bet_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        BetNumberAdapter adapter = new BetNumberAdapter(activity, 0, numbers);
        adapter.setOnSelectListener(new BetNumberAdapter.BetSelectListener() {
            @Override
            public void onBetSelected(View view, int position) {
                // Dismissed before onSelected runs, so the subclass can open another dialog from
                // the callback.
                dismiss();
                onSelected(position, numbers[position]);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public abstract void onSelected(int position, String num);

    private static String getTitle(int code) {
        // Codes 1-5 and 6-10 map to the same five titles. For example, code 8 gives (8-1)%5 = 2,
        // the blue bet title.
        switch ((code - 1) % 5) {
            case 0:
                return "选择期号";
            case 1:
                return "投注红球个数";
            case 2:
                return "投注蓝球个数";
            case 3:
                return "命中红球个数";
            default:
                return "命中蓝球个数";
        }
    }

    static String[] getNumbers(int code, Calendar now) {
        switch (code) {
            case 1:
                return issues(now, true);
            case 2:
                // Ranges are inclusive: range(6, 20) yields the 15 strings 6 through 20.
                return range(6, MAX_BET_BALLS);
            case 3:
                return range(1, 16);
            case 4:
                return range(0, 6);
            case 5:
                return range(0, 1);
            case 6:
                return issues(now, false);
            case 7:
                return range(5, MAX_BET_BALLS);
            case 8:
                return range(2, 12);
            case 9:
                return range(0, 5);
            case 10:
                return range(0, 2);
            // An unknown code yields an empty array, so the dialog opens with nothing to pick.
            default:
                return new String[0];
        }
    }

    private static String[] range(int from, int to) {
        // The length is to - from + 1, so both bounds are included.
        String[] values = new String[to - from + 1];
        for (int i = from; i <= to; i++) {
            values[i - from] = String.valueOf(i);
        }
        return values;
    }

    private static boolean isDrawDay(Calendar day, boolean ssq) {
        int week = day.get(Calendar.DAY_OF_WEEK);
        if (ssq) {
            return week == Calendar.TUESDAY || week == Calendar.THURSDAY || week == Calendar.SUNDAY;
        }
        return week == Calendar.MONDAY || week == Calendar.WEDNESDAY || week == Calendar.SATURDAY;
    }

    /**
     * 已开奖的最近几期期号，新的在前
     */
    private static String[] issues(Calendar now, boolean ssq) {
        Calendar day = (Calendar) now.clone();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Before 21:15 today's draw is not yet out, so the search starts from yesterday. From
        // 21:15 on, today counts if it is a draw day.
        if (minutes < 21 * 60 + 15) {
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        List<String> issues = new ArrayList<>();
        while (issues.size() < ISSUE_COUNT) {
            if (isDrawDay(day, ssq)) {
                int n = 0;
                Calendar d = (Calendar) day.clone();
                // Counts draw days from this day back to the first of its year, inclusive, giving
                // the issue's serial; the third draw day of a year gets 003.
                while (d.get(Calendar.YEAR) == day.get(Calendar.YEAR)) {
                    if (isDrawDay(d, ssq)) {
                        n++;
                    }
                    d.add(Calendar.DAY_OF_MONTH, -1);
                }
                int year = day.get(Calendar.YEAR);
                // Both lottery types use the same serial; only the year part differs, four digits
                // for one and the last two zero-padded digits for the other.
                issues.add((ssq ? String.valueOf(year) : String.format(Locale.US, "%02d", year % 100))
                        + String.format(Locale.US, "%03d", n));
            }
            // Steps back one day on each pass; the loop ends once 30 issues are collected, newest
            // first.
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        return issues.toArray(new String[0]);
    }
}
