package com.taltedex.calendar.lifeServices;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.taltedex.calendar.classic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

import action.ServiceClickHandler;
import model.ServiceItem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LifeServiceGridTest {

    /** The 更多 cell opens the grid of all services, selected first; each cell opens its screen. */
    @Test
    public void gridOpensEachService() {
        Intent more = new Intent()
                .putExtra(LifeServiceActivity.EXTRA_SERVICE_ID, ServiceClickHandler.ID_MORE)
                .putStringArrayListExtra(LifeServiceActivity.EXTRA_SELECTED_IDS, new ArrayList<>(Arrays.asList("3", "7")));
        LifeServiceActivity activity = Robolectric.buildActivity(LifeServiceActivity.class, more).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.life_service_grid);
        LifeWait.layout(grid);
        assertEquals(8, grid.getChildCount());

        String[] expected = {"HuangLiActivity/null", "LifeServiceActivity/7", "HoroscopeFortuneActivity/null",
                "HoroscopePairingActivity/null", "LifeServiceActivity/4", "LifeServiceActivity/5",
                "LifeServiceActivity/6", "LifeServiceActivity/8"};
        ShadowActivity shadow = shadowOf(activity);
        for (int i = 0; i < expected.length; i++) {
            grid.getChildAt(i).performClick();
            Intent started = shadow.getNextStartedActivity();
            String screen = started.getComponent().getShortClassName();
            screen = screen.substring(screen.lastIndexOf('.') + 1);
            assertEquals(expected[i], screen + "/" + started.getStringExtra(LifeServiceActivity.EXTRA_SERVICE_ID));
        }

        // an id the app does not know opens nothing
        ServiceItem unknown = new ServiceItem();
        unknown.setId("99");
        ServiceClickHandler.handleClick(activity, unknown, new ArrayList<String>(), null, null);
        assertEquals(null, shadow.getNextStartedActivity());
    }
}
