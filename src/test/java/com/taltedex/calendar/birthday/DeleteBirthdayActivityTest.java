/*
 * Checks the multi-select delete screen opened for the birthday list. Four records are saved, one
 * with memorial 1, and the list shows three rows. Two rows are ticked, the delete button opens a
 * confirmation dialog, and confirming finishes the activity with result code 3 and leaves two
 * records in storage. setUp resets the database and makes AsyncTask bodies run inline, so loading
 * and deleting finish before the assertions run.
 */
package com.taltedex.calendar.birthday;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.taltedex.calendar.birthday.activity.DeleteBirthdayActivity;
import com.taltedex.calendar.classic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.List;

import app.birthday.Birthday;
import app.birthday.alarm.BirthdayAlarmScheduler;

@RunWith(RobolectricTestRunner.class)
public class DeleteBirthdayActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        BirthdayTestData.freshDatabase();
        app = RuntimeEnvironment.getApplication();
        // With Runnable::run as the executor, any AsyncTask body runs on the calling thread, so
        // its result is in place once the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void ticksTwoBirthdaysAndDeletesThem() {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, 10);
        BirthdayTestData.save(app, "张三", 1990, date, 0, 0);
        BirthdayTestData.save(app, "李四", 1985, date, 0);
        BirthdayTestData.save(app, "王五", 1988, date, 0);
        // This is the only record saved with memorial 1, and the list below shows three of the
        // four records saved.
        BirthdayTestData.save(app, "结婚纪念日", 2010, date, 1, 0);

        Intent intent = new Intent(app, DeleteBirthdayActivity.class).putExtra("isBirthdayList", true);
        ActivityController<DeleteBirthdayActivity> controller =
                Robolectric.buildActivity(DeleteBirthdayActivity.class, intent).setup();
        DeleteBirthdayActivity activity = controller.get();
        // Idling the main looper runs the work queued during setup before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.delete_list);
        assertEquals(3, list.getAdapter().getCount());
        // Positions 0 and 2 are ticked and position 1 is left unselected. A null view still
        // reaches the list's item click listener.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 0);
        assertEquals("已选2个", ((TextView) activity.findViewById(R.id.select_hint)).getText().toString());

        activity.findViewById(R.id.right_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定删除选中的2个生日吗？",
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_positive).performClick();
        // Idling runs the work queued by the confirm click before the result code and storage are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, shadowOf(activity).getResultCode());
        assertEquals(true, activity.isFinishing());
        // Four records were saved and two were deleted, so two remain, and one of them is the
        // memorial that the list did not show.
        List<Birthday> left = BirthdayAlarmScheduler.getInstance(app).getAllBirthdays();
        assertEquals(2, left.size());
    }
}
