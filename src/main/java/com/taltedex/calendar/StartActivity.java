/*
 * Decides at launch whether to show the agreement screen. If the stored flag says the agreement
 * was already accepted, it goes straight to MainTab; otherwise it waits for agree or disagree.
 * Agreeing clears the flag, loads the native library and grants privacy consent to the location
 * and statistics SDKs before opening the main screen. Disagreeing just closes the activity.
 * openMain forwards the launching intent's extras and finishes this activity so that back does not
 * return here.
 */
package com.taltedex.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.location.LocationClient;
import com.baidu.mobstat.StatService;
import com.taltedex.calendar.classic.R;

import java.util.ArrayList;
import java.util.List;

import app.data.RecordItem;
import app.network.AdConfig;
import app.prefs.CalendarPrefs;

/**
 * 启动页：首次启动时显示用户协议与隐私政策，同意后初始化需要授权的 SDK 并进入主页面，不同意则退出
 */
public class StartActivity extends Activity {

    /** 广告来源列表（MainTab 按权重选取） */
    public static List<RecordItem> pendingItems = new ArrayList<RecordItem>();
    /** 运营配置列表（MyListFragment 按 key 查找） */
    public static List<AdConfig> pendingNotices = new ArrayList<AdConfig>();

    private CalendarPrefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_layout);
        prefs = new CalendarPrefs(this);
        // When the flag is already false, the layout is set but never shown, because the activity
        // finishes at once in openMain.
        if (!prefs.isShowAgreement()) {
            openMain();
            return;
        }
        findViewById(R.id.agreement_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.agree_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Persisted before the SDK calls, so the next launch skips the agreement screen
                // and goes directly to the main screen.
                prefs.setShowAgreement(false);
                // 同意协议后才加载的 SDK，与 BaseApplication 中已同意时的初始化相同
                System.loadLibrary("msaoaidsec");
                LocationClient.setAgreePrivacy(true);
                StatService.setAuthorizedState(StartActivity.this, true);
                openMain();
            }
        });
        findViewById(R.id.disagree_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 进入主页面，通知、小部件带来的参数一并传给主页面
     */
    private void openMain() {
        Intent intent = new Intent(this, MainTab.class);
        if (getIntent() != null && getIntent().getExtras() != null) {
            // All extras from a notification or widget are copied over; without this copy MainTab
            // would receive none of them.
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        // Finishing removes the start screen from the back stack.
        finish();
    }
}
