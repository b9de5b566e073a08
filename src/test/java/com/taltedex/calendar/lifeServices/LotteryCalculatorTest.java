/*
 * Drives the lottery prize calculator of LifeServiceActivity for two games against StubServer,
 * checking the loaded draw, the prize-tier rows, bet counts and computed winnings. Each test opens
 * the screen through open, which waits until the last drawn-ball text is filled. It then changes
 * counts through pick, which taps a count and chooses a value from the popup list. calculate hides
 * the result text, clicks calculate and waits for the text to reappear, so each amount it returns
 * belongs to that click. rowText and amount read the tier table, and amount turns the shown text
 * into an int for the expected sums.
 */
package com.taltedex.calendar.lifeServices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taltedex.calendar.classic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import action.ServiceClickHandler;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LotteryCalculatorTest {

    /** 双色球: the draw loads with its issue number; hits map to their prize tier; a 7+2 bet counts 14 注 and wins over all its combinations. */
    @Test
    public void ssqPrizeTiersAndMultiBet() throws Exception {
        // try-with-resources closes the server even when an assertion fails.
        try (StubServer server = StubServer.start()) {
            // 6 is the number of ball views to wait for, so open waits on result_6.
            Activity activity = open(ServiceClickHandler.ID_SSQ, 6);
            View root = activity.getWindow().getDecorView();
            assertEquals("6+1", rowText(activity, 0, R.id.prize_require));
            // 载入的那期的期号
            assertTrue(LifeWait.text(root, R.id.lottery_no).matches("\\d+期"));
            assertEquals("1 注，2元", LifeWait.text(root, R.id.bet_num_and_money));

            pick(activity, R.id.hit_red_ball_num, "4个");
            pick(activity, R.id.hit_blue_ball_num, "1个");
            assertEquals("200元", calculate(activity));   // 四等奖 4+1

            pick(activity, R.id.hit_red_ball_num, "0个");
            pick(activity, R.id.hit_blue_ball_num, "0个");
            // With zero hits the returned amount is ignored; the message text is what gets
            // checked.
            calculate(activity);
            assertEquals("遗憾您没有中奖下次继续努力", LifeWait.text(root, R.id.prize_money_text));

            pick(activity, R.id.bet_red_ball_num, "7个");
            pick(activity, R.id.bet_blue_ball_num, "2个");
            // 7 reds choose 6 gives 7 combinations, times 2 blues gives 14 注, and 14 × 2元 = 28元.
            assertEquals("14 注，28元", LifeWait.text(root, R.id.bet_num_and_money));
            pick(activity, R.id.hit_red_ball_num, "6个");
            pick(activity, R.id.hit_blue_ball_num, "1个");
            // 6+1 once, 6+0 once, 5+1 six times, 5+0 six times
            int expected = amount(activity, 0) + amount(activity, 1) + 6 * 3000 + 6 * 200;
            assertEquals(expected + "元", calculate(activity));
            // Row 2's count of winning 注 must be 6.
            assertEquals("6注", rowText(activity, 2, R.id.prize_num));
        }
    }

    /** 大乐透: its own tier table (5+2 …) and a 3+2 hit in the 六等奖; a 7+3 bet counts 63 注. */
    @Test
    public void dltPrizeTiersAndBetCount() throws Exception {
        try (StubServer server = StubServer.start()) {
            Activity activity = open(ServiceClickHandler.ID_DLT, 7);
            View root = activity.getWindow().getDecorView();
            assertEquals("5+2", rowText(activity, 0, R.id.prize_require));
            // Row 10 lists four hit patterns, separated by commas, in a single row.
            assertEquals("3+0,2+1,1+2,0+2", rowText(activity, 10, R.id.prize_require));
            pick(activity, R.id.hit_red_ball_num, "3个");
            pick(activity, R.id.hit_blue_ball_num, "2个");
            assertEquals("200元", calculate(activity));

            pick(activity, R.id.bet_red_ball_num, "7个");
            pick(activity, R.id.bet_blue_ball_num, "3个");
            // 7 front balls choose 5 gives 21, times 3 back balls choose 2 gives 3, so 63 注; at 2元
            // each that is 126元.
            assertEquals("63 注，126元", LifeWait.text(root, R.id.bet_num_and_money));
        }
    }

    /**
     * balls selects the result view to wait on, from 1 to 7; any other value throws
     * ArrayIndexOutOfBoundsException once the screen is built.
     */
    private static Activity open(String serviceId, final int balls) throws Exception {
        final Activity activity = Robolectric.buildActivity(LifeServiceActivity.class,
                new Intent().putExtra(LifeServiceActivity.EXTRA_SERVICE_ID, serviceId)).setup().get();
        final View root = activity.getWindow().getDecorView();
        int[] ids = {R.id.result_1, R.id.result_2, R.id.result_3, R.id.result_4, R.id.result_5, R.id.result_6, R.id.result_7};
        final int last = ids[balls - 1];
        // The wait ends when that view holds exactly two characters; if the draw never loads,
        // LifeWait.until fails with an assertion after its time limit.
        LifeWait.until(() -> LifeWait.text(root, last).length() == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.prize_layout).getVisibility());
        // Laying out the decor view makes the prize-tier RecyclerView create the rows that rowText
        // reads.
        LifeWait.layout(root);
        return activity;
    }

    /** Taps a count and picks the value in the popup. */
    private static void pick(Activity activity, int id, String shown) throws Exception {
        // until(() -> true) idles the main looper once and returns at once.
        LifeWait.until(() -> true);   // ButterKnife takes one click a frame
        activity.findViewById(id).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) popup.findViewById(R.id.bet_recycler_view);
        // Searches at most five screenfuls: each pass lays out the popup, scans the rows that were
        // created, then scrolls down one list height. A value not found by then fails with an
        // AssertionError.
        for (int page = 0; page < 5; page++) {
            LifeWait.layout(popup.getWindow().getDecorView());
            for (int i = 0; i < list.getChildCount(); i++) {
                if (LifeWait.text(list.getChildAt(i), R.id.num_text).equals(shown)) {
                    list.getChildAt(i).performClick();
                    // The chosen value must appear on the tapped field, which shows that the popup
                    // wrote it back.
                    assertEquals(shown, LifeWait.text(activity.getWindow().getDecorView(), id));
                    return;
                }
            }
            list.scrollBy(0, list.getHeight());
        }
        throw new AssertionError("no choice " + shown);
    }

    private static String calculate(Activity activity) throws Exception {
        final View root = activity.getWindow().getDecorView();
        final View text = root.findViewById(R.id.prize_money_text);
        // Hiding the text first means the wait below ends only when this click's result makes it
        // visible again, not on an earlier result.
        text.setVisibility(View.GONE);
        LifeWait.until(() -> true);
        root.findViewById(R.id.lottery_cal).performClick();
        LifeWait.until(() -> text.getVisibility() == View.VISIBLE);
        // Returns the amount text, such as "200元"; when nothing is won, callers read
        // prize_money_text instead.
        return LifeWait.text(root, R.id.prize_money);
    }

    private static String rowText(Activity activity, int row, int id) {
        RecyclerView prizes = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // getChildAt counts laid-out children, and these match tier positions only while the list
        // is unscrolled.
        LifeWait.layout(activity.getWindow().getDecorView());
        return LifeWait.text(prizes.getChildAt(row), id);
    }

    private static int amount(Activity activity, int row) {
        String text = rowText(activity, row, R.id.prize_amount);
        // Drops the last character (the unit) and the thousands commas, so "5,000,000元" becomes
        // 5000000.
        return Integer.parseInt(text.substring(0, text.length() - 1).replace(",", ""));
    }
}
