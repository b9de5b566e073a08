/*
 * Shows a birthday or memorial reminder over the lock screen and rings until closed. show fills
 * the text from the intent extras and looks the record up by id to decide memorial and to display
 * its date. show runs again from onNewIntent, while the ringtone starts only once in onCreate. The
 * view button opens the matching edit screen by class name, using the id and memorial set by the
 * latest show call, and onDestroy stops and releases the player.
 */
package com.taltedex.calendar.birthday.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.taltedex.calendar.birthday.dao.BirthdayDao2;
import com.taltedex.calendar.classic.R;

import app.birthday.Birthday;
import app.prefs.AlarmPrefs;
import notifier.BirthdayNotifier;
import util.AgeCalculator;

/**
 * Android 10 以前由 AlarmReceiver 直接打开的生日提醒窗口：显示提醒文字并响铃
 * （AlarmPrefs 设置的铃声，是否重复按 isAlertRepeat），可关闭或打开记录。
 * extras：id、name、leftDay、age、isBirthday（是否显示岁数）。
 */
public class AlarmActivity extends Activity {

    /**
     * Null whenever nothing is ringing, including after a failed start.
     */
    private MediaPlayer player;
    private long id;
    /**
     * Set in show; chooses which edit screen the view button opens.
     */
    private boolean memorial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window appear over the lock screen, wake the display and keep it on while
        // ringing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.birthday_alarm_activity);
        findViewById(R.id.birthday_alarm_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.birthday_alarm_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(AlarmActivity.this, memorial
                        ? "com.taltedex.calendar.birthday.activity.EditMemorialActivity"
                        : "com.taltedex.calendar.birthday.activity.EditBirthdayActivity"));
                intent.putExtra("id", id);
                intent.putExtra("isFromBirthdayList", true);
                startActivity(intent);
                finish();
            }
        });
        show(getIntent());
        startRing();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates getIntent so later reads see the newest reminder.
        setIntent(intent);
        show(intent);
    }

    private void show(Intent intent) {
        id = intent.getLongExtra("id", 0);
        String name = intent.getStringExtra("name");
        int leftDay = intent.getIntExtra("leftDay", 0);
        int age = intent.getIntExtra("age", 0);
        boolean showAge = intent.getBooleanExtra("isBirthday", false);
        // For a missing record, memorial stays false and the date view keeps its previous text.
        Birthday record = new BirthdayDao2(this).getById(id);
        memorial = record != null && record.getMemorial() == 1;
        ((TextView) findViewById(R.id.birthday_alarm_text)).setText(
                BirthdayNotifier.buildTitle(name, age, leftDay, showAge, memorial));
        if (record != null) {
            ((TextView) findViewById(R.id.birthday_alarm_date)).setText(AgeCalculator.formatDate(this,
                    record.getYear(), record.getMonth(), record.getDay(),
                    "L".equalsIgnoreCase(record.getCalendarType())));
        }
    }

    private void startRing() {
        AlarmPrefs prefs = new AlarmPrefs(this);
        String path = prefs.getAlertRingPath();
        // An empty saved path falls back to the default alarm ringtone.
        Uri uri = TextUtils.isEmpty(path) ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                : Uri.parse(path);
        try {
            player = new MediaPlayer();
            // Plays on the alarm stream, so the alarm volume applies.
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.setDataSource(this, uri);
            // Loops only when repeat is enabled; otherwise plays once.
            player.setLooping(prefs.isAlertRepeat());
            player.prepare();
            player.start();
        } catch (Exception e) {
            // Any failure releases the partly built player and leaves player null.
            stopRing();
        }
    }

    private void stopRing() {
        if (player != null) {
            // stop throws IllegalStateException when the player was never prepared; it is caught
            // so release still runs.
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
    }

    @Override
    protected void onDestroy() {
        stopRing();
        super.onDestroy();
    }
}
