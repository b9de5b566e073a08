/*
 * Seeds a stored life-service selection, opens the fourth tab of MainTab and checks that each cell
 * of its grid starts the expected screen. The full LifeServiceActivity grid is then checked the
 * same way. The helper opened clicks a cell and reduces the next started intent to a short class
 * name plus its service-id extra, so both grids are checked against one expected array. The intent
 * fired by the grid's last cell is passed straight to Robolectric to build the list screen, which
 * ties the two halves together.
 */
package com.taltedex.calendar.lifeServices;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taltedex.calendar.MainTab;
import com.taltedex.calendar.classic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

import action.ServiceClickHandler;
import model.ServiceItem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LifeServiceGridTest {

    /**
     * Reads only the next started intent, so each call must follow a click that starts exactly one
     * activity; a click that starts nothing leaves started null and the call throws.
     */
    private static String opened(android.app.Activity activity, View cell) {
        cell.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        String screen = started.getComponent().getShortClassName();
        // lastIndexOf('.') + 1 strips any package prefix, and a missing extra concatenates as
        // "null", giving for example "HuangLiActivity/null".
        return screen.substring(screen.lastIndexOf('.') + 1) + "/" + started.getStringExtra(LifeServiceActivity.EXTRA_SERVICE_ID);
    }

    /**
     * The "My" tab's grid: the stored selection first, seven services and 更多; 更多 opens the list
     * of all eight, selected first; each cell opens its screen.
     */
    @Test
    public void gridOpensEachService() {
        // commit() writes synchronously, so the selection is stored before MainTab is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("life_service", Context.MODE_PRIVATE)
                .edit().putString("selected_ids", "[3, 7]").commit();
        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
        main.findViewById(R.id.goto_four_layout).performClick();
        // Runs whatever the tab click posted to the main looper before the grid is looked up and
        // laid out.
        ShadowLooper.idleMainLooper();
        RecyclerView myGrid = (RecyclerView) main.findViewById(R.id.life_services_recycler);
        // Without a layout pass the RecyclerView creates no child views, and getChildCount would
        // be 0.
        LifeWait.layout(myGrid);
        assertEquals(8, myGrid.getChildCount());
        String[] expected = {"HuangLiActivity/null", "LifeServiceActivity/7", "HoroscopeFortuneActivity/null",
                "HoroscopePairingActivity/null", "LifeServiceActivity/4", "LifeServiceActivity/5",
                "LifeServiceActivity/6"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], opened(main, myGrid.getChildAt(i)));
        }
        // The eighth cell is 更多; its intent carries the stored ids as strings, in their stored
        // order.
        myGrid.getChildAt(7).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(Arrays.asList("3", "7"), more.getStringArrayListExtra(LifeServiceActivity.EXTRA_SELECTED_IDS));

        // The 更多 intent is reused as it is, so the list screen receives the same extras the grid
        // sent.
        LifeServiceActivity activity = Robolectric.buildActivity(LifeServiceActivity.class, more).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.life_service_grid);
        LifeWait.layout(grid);
        assertEquals(8, grid.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], opened(activity, grid.getChildAt(i)));
        }
        // Only the list shows service 8, in the slot that the grid gives to 更多.
        assertEquals("LifeServiceActivity/8", opened(activity, grid.getChildAt(7)));

        // an id the app does not know opens nothing
        ServiceItem unknown = new ServiceItem();
        unknown.setId("99");
        // Passes an empty id list and two nulls; the assertion below requires that no activity
        // start for id 99.
        ServiceClickHandler.handleClick(activity, unknown, new ArrayList<String>(), null, null);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
