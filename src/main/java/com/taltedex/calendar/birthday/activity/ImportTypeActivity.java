/*
 * Reads birthday events from the contacts provider on a background task and stores each new one
 * through BirthdayAlarmScheduler. The button checks READ_CONTACTS and either imports at once or
 * requests it. onRequestPermissionsResult then resumes the import or shows a denial message.
 * importContacts parses each date, skips malformed or duplicate rows and counts additions, and
 * onPostExecute shows that count.
 */
package com.taltedex.calendar.birthday.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.taltedex.calendar.birthday.dao.BirthdayDao2;
import com.taltedex.calendar.classic.R;

import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.birthday.Birthday;
import app.birthday.BirthdayAlarm;
import app.birthday.alarm.BirthdayAlarmScheduler;
import app.task.ProgressAsyncTask;

/**
 * 导入生日：从通讯录里联系人的“生日”事件导入（公历，没有年份的存为年份 0），
 * 已有同名同日期的不再导入；每个导入的生日带一个当天提醒。
 */
public class ImportTypeActivity extends AppCompatActivity {

    /**
     * Matched in onRequestPermissionsResult to ignore other requests.
     */
    private static final int REQUEST_CONTACTS = 1;

    /** 通讯录生日的格式：yyyy-MM-dd 或 --MM-dd */
    private static final Pattern DATE = Pattern.compile("^(\\d{4}|-)-(\\d{1,2})-(\\d{1,2})");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.birthday_import_type);
        findViewById(R.id.birthday_import_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(ImportTypeActivity.this,
                        Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    startImport();
                } else {
                    ActivityCompat.requestPermissions(ImportTypeActivity.this,
                            new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CONTACTS) {
            return;
        }
        // An empty result, as when the request is interrupted, is treated as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startImport();
        } else {
            ((TextView) findViewById(R.id.birthday_import_result)).setText(R.string.birthday_import_denied);
        }
    }

    private void startImport() {
        ProgressAsyncTask<Void, Void, Integer> task = new ProgressAsyncTask<Void, Void, Integer>(this) {
            @Override
            protected Integer doInBackground(Void... params) {
                // Runs off the main thread, because the query and inserts can take a while.
                return importContacts(getContentResolver());
            }

            @Override
            protected void onPostExecute(Integer count) {
                super.onPostExecute(count);
                ((TextView) findViewById(R.id.birthday_import_result))
                        .setText(getString(R.string.birthday_import_done, count));
            }
        };
        task.setMessage(R.string.birthday_loading);
        task.execute();
    }

    /** 导入通讯录里的生日，返回新导入的个数 */
    int importContacts(ContentResolver resolver) {
        Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Event.START_DATE},
                ContactsContract.Data.MIMETYPE + " = ? AND "
                        + ContactsContract.CommonDataKinds.Event.TYPE + " = ?",
                new String[]{ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                        String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)},
                null);
        // A null cursor counts as nothing imported.
        if (c == null) {
            return 0;
        }
        int count = 0;
        BirthdayAlarmScheduler scheduler = BirthdayAlarmScheduler.getInstance(this);
        BirthdayDao2 dao = new BirthdayDao2(this);
        try {
            while (c.moveToNext()) {
                String name = c.getString(0);
                String date = c.getString(1);
                if (name == null || date == null) {
                    continue;
                }
                Matcher m = DATE.matcher(date.trim());
                if (!m.find()) {
                    continue;
                }
                // The month is stored zero-based: "1990-05-07" becomes year 1990, month 4, day 7.
                // A missing year becomes 0. The regex guarantees digits, so parseInt cannot fail
                // here.
                int year = m.group(1).equals("-") ? 0 : Integer.parseInt(m.group(1));
                int month = Integer.parseInt(m.group(2)) - 1;
                int day = Integer.parseInt(m.group(3));
                // Only the coarse ranges are checked, so a date such as February 31 passes.
                if (month < 0 || month > 11 || day < 1 || day > 31) {
                    continue;
                }
                // Names are cut to 10 characters before the duplicate check, so the check compares
                // the form that will be stored.
                if (name.length() > 10) {
                    name = name.substring(0, 10);
                }
                // Rows added earlier in this same loop are also found, so a contact listed twice
                // is imported once.
                if (dao.countDuplicates(name, year, month, day, "S", 0) > 0) {
                    continue;
                }
                scheduler.addBirthday(newBirthday(name, year, month, day));
                count++;
            }
        } finally {
            // The cursor is closed even if an insert throws.
            c.close();
        }
        return count;
    }

    /**
     * Builds a solar-calendar record with sex 2, non-memorial, sync state "n", empty mobile and
     * the default note, plus one alarm (alarm id 2, 0 minutes before).
     */
    private Birthday newBirthday(String name, int year, int month, int day) {
        Birthday b = new Birthday();
        b.setUuid(UUID.randomUUID().toString());
        b.setName(name);
        b.setYear(year);
        b.setMonth(month);
        b.setDay(day);
        b.setCalendarType("S");
        b.setSex(2);
        b.setMemorial(0);
        b.setNote(getString(R.string.birthday_default_note));
        b.setSyncState("n");
        b.setCreated(new Date());
        b.setModified(new Date());
        b.setMobile("");
        // The zero-based month is passed through unchanged to the timestamp helper.
        b.setBirthdayTime(new Date(util.AgeCalculator.getSolarTimestamp(this, year, month, day)));
        BirthdayAlarm alarm = new BirthdayAlarm();
        alarm.setAlarmId(2);
        alarm.setBeforeMinutes(0);
        b.getAlarms().add(alarm);
        return b;
    }
}
