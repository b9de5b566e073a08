/*
 * Lets the user pick a reminder ringtone from two pages, system tones and local music, in a
 * ViewPager whose tabs recolor with the page. Moving to the local page asks for audio read
 * permission and reloads that page once it is held. A receiver alive from onCreate to onDestroy
 * listens for two broadcast actions and tells the other page to refresh its check mark.
 */
package com.taltedex.calendar;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.fragment.AlarmRingFragment;
import com.taltedex.calendar.fragment.AlarmRingFragment2;

/**
 * 选择提醒铃声：第 0 页系统铃声（AlarmRingFragment2），第 1 页手机里的音乐（AlarmRingFragment，
 * 需要读存储的权限）。一页选中后另一页的勾随之更新。
 */
public class SetupAlarmRingsActivity extends AppCompatActivity {

    private static final int REQUEST_STORAGE = 1;
    public static final String ACTION_LOCAL_RING = "com.taltedex.calendar.local.ring.setting";
    public static final String ACTION_SYSTEM_RING = "com.taltedex.calendar.system.ring.setting";

    /**
     * getItem always hands out these two instances, which the receiver and permission code call
     * directly.
     */
    private final AlarmRingFragment2 systemRings = new AlarmRingFragment2();
    private final AlarmRingFragment localRings = new AlarmRingFragment();
    private ViewPager pager;
    private TextView systemTab;
    private TextView localTab;

    private final BroadcastReceiver ringReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two registered actions arrive, so anything but ACTION_LOCAL_RING is
            // ACTION_SYSTEM_RING; each one refreshes the opposite page's selection.
            if (ACTION_LOCAL_RING.equals(intent.getAction())) {
                systemRings.updateSelection(context);
            } else {
                localRings.refreshSelection(context);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_alarm_rings_activity);
        pager = (ViewPager) findViewById(R.id.rings_pager);
        systemTab = (TextView) findViewById(R.id.rings_tab_system);
        localTab = (TextView) findViewById(R.id.rings_tab_local);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? systemRings : localRings;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
                // Asked each time page 1 is selected; if permission is already granted the local
                // list reloads at once.
                if (position == 1) {
                    requestStorage();
                }
            }
        });
        systemTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0);
            }
        });
        localTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1);
            }
        });
        findViewById(R.id.rings_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // onPageSelected does not fire for the starting page, so the tab colors are set here once.
        updateTabs(0);

        IntentFilter filter = new IntentFilter(ACTION_LOCAL_RING);
        filter.addAction(ACTION_SYSTEM_RING);
        // On API 33 and above the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it; older releases have no such flag.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(ringReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(ringReceiver, filter);
        }
    }

    private void updateTabs(int position) {
        // The selected tab is opaque red and the other opaque dark grey (ARGB ints with alpha FF).
        systemTab.setTextColor(position == 0 ? 0xFFDC3C3C : 0xFF333333);
        localTab.setTextColor(position == 1 ? 0xFFDC3C3C : 0xFF333333);
    }

    private String storagePermission() {
        // API 33 and above gate audio files behind READ_MEDIA_AUDIO; earlier releases use
        // READ_EXTERNAL_STORAGE.
        return Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_AUDIO"
                : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    private void requestStorage() {
        String permission = storagePermission();
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            localRings.reload();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read because one permission is requested; an empty result, as
        // when the request is interrupted, is ignored.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            localRings.reload();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver in onCreate; leaving it registered would leak the
        // activity.
        unregisterReceiver(ringReceiver);
        super.onDestroy();
    }
}
