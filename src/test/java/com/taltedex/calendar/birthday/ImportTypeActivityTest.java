/*
 * Checks importing birthdays from contacts. Contacts serves three rows under the contacts
 * authority, and ImportTypeActivity reads them once READ_CONTACTS is granted. The first import
 * stores two records and reports the count; the yearless one is stored with year 0, ignoreYear 1
 * and one alarm. A second import adds nothing. When permission is denied, the result text reports
 * the missing permission and storage stays empty.
 */
package com.taltedex.calendar.birthday;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.taltedex.calendar.birthday.activity.ImportTypeActivity;
import com.taltedex.calendar.classic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import app.birthday.Birthday;
import app.birthday.alarm.BirthdayAlarmScheduler;

@RunWith(RobolectricTestRunner.class)
public class ImportTypeActivityTest {

    /** 通讯录：两个有生日的联系人（一个没有年份），一个日期无法识别 */
    public static class Contacts extends RowsProvider {
        @Override
        protected Object[][] rows() {
            // Each row has two values, so the app's query must ask for exactly two columns, read
            // as the name and then the date. The last value is not a date.
            return new Object[][]{{"赵六", "1992-03-08"}, {"孙七", "--11-30"}, {"周八", "生日"}};
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        BirthdayTestData.freshDatabase();
        app = RuntimeEnvironment.getApplication();
        // Running AsyncTask bodies inline lets the import finish within the click and the
        // following looper idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registering under ContactsContract.AUTHORITY sends the app's contacts queries to
        // Contacts during this test.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void importsContactBirthdaysOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ImportTypeActivity activity = Robolectric.buildActivity(ImportTypeActivity.class).setup().get();
        TextView result = activity.findViewById(R.id.birthday_import_result);

        activity.findViewById(R.id.birthday_import_contacts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("导入了2个生日", result.getText().toString());
        List<Birthday> all = BirthdayAlarmScheduler.getInstance(app).getAllBirthdays();
        assertEquals(2, all.size());
        // The order of the stored records is not assumed, so the yearless record is picked by its
        // name.
        Birthday noYear = all.get(0).getName().equals("孙七") ? all.get(0) : all.get(1);
        assertEquals(0, noYear.getYear());
        // The expected month is 10 because stored months are zero based and this row's date is in
        // November.
        assertEquals(10, noYear.getMonth());
        assertEquals(1, noYear.getIgnoreYear());
        assertEquals(1, noYear.getAlarms().size());

        // 再导入一次：已有的不重复
        activity.findViewById(R.id.birthday_import_contacts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same rows are read again, and the two already stored are not added a second time, so
        // the count is 0.
        assertEquals("导入了0个生日", result.getText().toString());
    }

    @Test
    public void withoutPermissionNothingIsImported() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        ImportTypeActivity activity = Robolectric.buildActivity(ImportTypeActivity.class).setup().get();
        activity.findViewById(R.id.birthday_import_contacts).performClick();
        // The denial is delivered directly through onRequestPermissionsResult with request code 1.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals("没有读取通讯录的权限",
                ((TextView) activity.findViewById(R.id.birthday_import_result)).getText().toString());
        assertEquals(0, BirthdayAlarmScheduler.getInstance(app).getAllBirthdays().size());
    }
}
