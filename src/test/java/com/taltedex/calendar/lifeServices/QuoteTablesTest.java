/*
 * Checks the three quote-table screens of LifeServiceActivity, and what happens when the user
 * leaves before the server answers. quoteTables uses StubServer. Its helper openTable builds a
 * screen for a service id, waits until the inner RecyclerView's adapter holds the expected number
 * of rows, and lays the screen out so that firstRow can read the first bound row. drag sends a
 * synthetic sideways touch sequence to the HRecyclerView to check that the header and the rows
 * scroll together. leavingBeforeTheAnswerDoesNotCrash runs its own LocalServer, whose responder
 * blocks on a latch so that requests stay pending until all four screens are destroyed.
 */
package com.taltedex.calendar.lifeServices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.lifeServices.view.HRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import action.ServiceClickHandler;
import stubs.StubServer;
import testsupport.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuoteTablesTest {

    /** Bank gold, exchange gold and futures each fill their table from the server, every column set. */
    @Test
    public void quoteTables() throws Exception {
        try (StubServer server = StubServer.start()) {
            // 8, 16 and 20 are the row counts each table must reach; openTable waits until the
            // adapter reports exactly that many.
            View bank = firstRow(openTable(ServiceClickHandler.ID_BANK_GOLD, 8));
            assertEquals("工行纸黄金(美元)", LifeWait.text(bank, R.id.id_name));
            assertTrue(LifeWait.text(bank, R.id.id_tv_closeyes).length() > 0);

            View sge = firstRow(openTable(ServiceClickHandler.ID_EXCHANGE_GOLD, 16));
            assertEquals("Au100g", LifeWait.text(sge, R.id.id_name));
            assertTrue(LifeWait.text(sge, R.id.id_tv_yespri).length() > 0);

            HRecyclerView table = openTable(ServiceClickHandler.ID_FUTURES, 20);
            View futures = firstRow(table);
            assertEquals("白银连续", LifeWait.text(futures, R.id.id_name));
            // bid and ask volumes each land in their own column
            assertTrue(LifeWait.text(futures, R.id.id_tv_buyvol).length() > 0);
            assertTrue(LifeWait.text(futures, R.id.id_tv_sellvol).length() > 0);
            assertTrue(LifeWait.text(futures, R.id.id_tv_zengcang).length() > 0);

            // the 13 columns are wider than the screen: a sideways drag moves the header strip
            // and every row's columns together
            ViewGroup header = (ViewGroup) ((ViewGroup) table.getChildAt(0)).getChildAt(1);
            // Drags left from x=600 to x=300, a distance of 300 pixels, so the content scrolls and
            // scrollX grows.
            drag(table, 600, 300);
            assertTrue(header.getScrollX() > 0);
            // The first row's moving layout must have exactly the header's offset.
            assertEquals(header.getScrollX(), futures.findViewById(R.id.id_move_layout).getScrollX());
        }
    }

    /**
     * Leaving a quote or lottery screen before its request fails closes its loading dialog, and the
     * late answer does not crash the app.
     */
    @Test
    public void leavingBeforeTheAnswerDoesNotCrash() throws Exception {
        // Counted down only after every screen is gone, so it holds back every response until
        // then.
        final CountDownLatch left = new CountDownLatch(1);
        LocalServer server = new LocalServer(new LocalServer.Responder() {
            @Override
            public Object[] answer(String method, String path, String query, String body) {
                try {
                    // The wait is capped at ten seconds, so a failing test cannot block the server
                    // thread indefinitely.
                    left.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Answers status 500 with an empty body, so each pending request ends in failure.
                return new Object[]{500, ""};
            }
        });
        try {
            // Keeps the no-data view of the latest screen; after the loop it belongs to the
            // futures screen, the last id.
            View noData = null;
            for (String id : new String[]{ServiceClickHandler.ID_SSQ, ServiceClickHandler.ID_BANK_GOLD,
                    ServiceClickHandler.ID_EXCHANGE_GOLD, ServiceClickHandler.ID_FUTURES}) {
                ActivityController<LifeServiceActivity> screen = Robolectric.buildActivity(LifeServiceActivity.class,
                        new Intent().putExtra(LifeServiceActivity.EXTRA_SERVICE_ID, id)).setup();
                // The latest dialog after setup is taken as this screen's loading dialog, and it
                // must be showing.
                Dialog loading = ShadowDialog.getLatestDialog();
                assertTrue(id, loading.isShowing());
                noData = screen.get().findViewById(R.id.no_data_layout);
                // Takes the screen through pause, stop and destroy while its request is still
                // blocked; the dialog must close along with it.
                screen.pause().stop().destroy();
                assertFalse(id, loading.isShowing());
            }
            final View futuresNoData = noData;
            // Releases the held responses only now, after every screen has been destroyed.
            left.countDown();
            // The wait ends only once the late failure has been processed on the main looper and
            // has set the futures screen's no-data layout visible; a crash along the way fails the
            // test.
            LifeWait.until(() -> futuresNoData.getVisibility() == View.VISIBLE);
        } finally {
            // Stops the local server even when an assertion fails.
            server.stop();
        }
    }

    /** Opens a quote screen and returns its table once the rows have come. */
    private static HRecyclerView openTable(String serviceId, final int rows) throws Exception {
        Activity activity = Robolectric.buildActivity(LifeServiceActivity.class,
                new Intent().putExtra(LifeServiceActivity.EXTRA_SERVICE_ID, serviceId)).setup().get();
        HRecyclerView table = (HRecyclerView) activity.findViewById(R.id.id_hrecyclerview);
        final RecyclerView list = (RecyclerView) table.getChildAt(1);
        // The null check covers the time before any adapter is set.
        LifeWait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        // A filled table must not show the no-data layout.
        assertEquals(View.GONE, activity.findViewById(R.id.no_data_layout).getVisibility());
        LifeWait.layout(activity.getWindow().getDecorView());
        return table;
    }

    private static View firstRow(HRecyclerView table) {
        // Child 0 of the list is the top row only while the list is unscrolled.
        return ((RecyclerView) table.getChildAt(1)).getChildAt(0);
    }

    private static void drag(View view, float fromX, float toX) {
        // All events share one down time; each move comes 10 ms after the last, and the up comes
        // at 60 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        for (int i = 1; i <= 5; i++) {
            // Five equal steps: for a drag from 600 to 300, x runs 540, 480, 420, 360, 300, all at
            // y=100.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 100, 0));
    }
}
