/*
 * Runs the horoscope screens against a local StubServer opened in try-with-resources, so it is
 * closed when each test ends; LifeWait.until polls until the asynchronously loaded text appears.
 * The first test visits the five ViewPager pages of HoroscopeFortuneActivity, then changes the
 * sign through the spinner and waits for a page to load again. The second checks
 * HoroscopePairingActivity's first query and a second query made with the button. Both read
 * results through view text and the static constellationName.
 */
package com.taltedex.calendar.lifeServices;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HoroscopeTest {

    /** Each of the five pages loads its period's fortune for the chosen sign when first shown. */
    @Test
    public void fortuneForEachPeriod() throws Exception {
        // Set before the activity is built, so its spinner is created with that behaviour.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try (StubServer server = StubServer.start()) {
            final Activity activity = Robolectric.buildActivity(HoroscopeFortuneActivity.class,
                    new Intent().putExtra("constellation", "双子座")).setup().get();
            final ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
            // One field id to wait for on each page; pages 0 and 1 both check the lucky number.
            int[] checked = {R.id.tv_luck_number, R.id.tv_luck_number, R.id.tv_love, R.id.tv_all, R.id.tv_luck_stone};
            for (int page = 0; page < checked.length; page++) {
                pager.setCurrentItem(page, false);
                // Final copies of the loop values so the lambda can capture them.
                final int id = checked[page];
                final int current = page;
                // A page counts as loaded once its fragment exists, its scroll view is visible and
                // the checked field has text.
                LifeWait.until(() -> pageView(pager, current) != null
                        && pageView(pager, current).findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE
                        && LifeWait.text(pageView(pager, current), id).length() > 0);
                assertTrue(LifeWait.text(pageView(pager, page), R.id.tv_horoscope_date).contains("年"));
            }
            assertEquals("双子座", HoroscopeFortuneActivity.constellationName);

            // another sign: the pages already shown ask again
            ((TextView) pageView(pager, 4).findViewById(R.id.tv_luck_stone)).setText("");
            ((Spinner) activity.findViewById(R.id.sign_choose)).setSelection(4);
            LifeWait.until(() -> LifeWait.text(pageView(pager, 4), R.id.tv_luck_stone).length() > 0);
            assertEquals("狮子座", HoroscopeFortuneActivity.constellationName);
        }
    }

    private static View pageView(ViewPager pager, int page) {
        HoroscopeFortuneActivity activity = (HoroscopeFortuneActivity) pager.getContext();
        // Pager pages are found by the tag "android:switcher:<pager id>:<position>"; the result is
        // null until that page's fragment exists.
        android.support.v4.app.Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + page);
        return fragment == null ? null : fragment.getView();
    }

    /** Pairing queries the two chosen signs at once and again on the button. */
    @Test
    public void pairingOfTwoSigns() throws Exception {
        // the spinner then selects as on a device: after layout, with the selected row's view
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try (StubServer server = StubServer.start()) {
            final HoroscopePairingActivity activity = Robolectric.buildActivity(HoroscopePairingActivity.class,
                    new Intent().putExtra("title", "配对")).setup().get();
            final View root = activity.getWindow().getDecorView();
            // The first query runs as soon as the screen opens, with both spinners on their first
            // entry, 白羊.
            LifeWait.until(() -> LifeWait.text(root, R.id.tv_pairing_query).length() > 0);
            assertEquals("白羊 VS 白羊", LifeWait.text(root, R.id.tv_pairing_query));
            assertEquals("配对", LifeWait.text(root, R.id.tv_title));

            Spinner female = (Spinner) activity.findViewById(R.id.female_choose);
            // Position 6 of the female list is expected to be 天秤.
            female.setSelection(6);
            LifeWait.until(() -> true);
            activity.findViewById(R.id.btn_horoscope_pairing).performClick();
            LifeWait.until(() -> LifeWait.text(root, R.id.tv_pairing_query).equals("白羊 VS 天秤"));
            // The index must parse as a positive integer, and the weight text contains a colon.
            assertTrue(Integer.parseInt(LifeWait.text(root, R.id.tv_pairing_index)) > 0);
            assertTrue(LifeWait.text(root, R.id.tv_pairing_weight).contains(":"));
        }
    }
}
