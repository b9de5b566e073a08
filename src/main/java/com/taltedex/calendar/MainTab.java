/*
 * Runs the app's main screen: five tab fragments share one FrameLayout, and the bottom bar
 * switches between them by hiding every fragment and showing the chosen one. onCreate sets
 * everything up in a fixed order. It runs one-time data migrations, applies stored tab-icon
 * config, builds or restores the fragments and shows the first tab. It then registers a broadcast
 * receiver and a calendar observer and starts network work, notifications and the keep-alive
 * service. Results from location, weather, config and ad selection come back to the main thread
 * through MainHandler messages. MainHandler and the broadcast receiver then forward the results to
 * the list fragment in slot 0 or the profile fragment in slot 4. Back presses follow a small
 * counter-based state machine that cleans up caches before finishing.
 */
package com.taltedex.calendar;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.fragment.HolidayFragment;
import com.taltedex.calendar.fragment.HolidayPagerFragment;
import com.taltedex.calendar.fragment.MemorialEditFragment;
import com.taltedex.calendar.fragment.MyFragment;
import com.taltedex.calendar.fragment.MyListFragment;
import com.taltedex.calendar.fragment.ScheduleTabFragment;
import com.taltedex.calendar.huangli.HuangliFragment;
import com.taltedex.calendar.utils.OaidLoader;
import com.taltedex.calendar.utils.AppHelper;
import com.taltedex.calendar.utils.AppMarketUtils;
import com.taltedex.calendar.utils.DateUtils;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.utils.HolidayUpdater;
import com.taltedex.calendar.utils.PictureUtils;
import com.taltedex.calendar.utils.WeightedPicker;
import com.taltedex.calendar.view.CommentDialog;
import com.taltedex.calendar.view.CustomAlertDialog;
import com.taltedex.calendar.view.RatingDialog;
import com.taltedex.calendar.weather.entities.CityDatabase;
import com.taltedex.calendar.weather.entities.LocationHelper;
import com.taltedex.calendar.weather.entities.SaveCityTask;
import com.taltedex.calendar.weather.entities.WeatherCache;
import com.taltedex.calendar.weather.entities.WeatherResponse;
import com.taltedex.calendar.weather.keepalive.KeepAliveManager;
import com.taltedex.calendar.weather.service.KeepAliveService;
import com.umeng.analytics.MobclickAgent;

import app.data.RecordItem;
import app.calendar.EventObserver;
import misc.CacheCleaner;
import settings.SettingsStore;
import app.notify.HolidayNotifier;
import app.notify.WeekCalendarNotifier;
import app.notify2.WeatherNotification;
import app.prefs.AlarmPrefs;
import app.prefs.CalendarPrefs;
import app.prefs.LifeInfoPrefs;
import app.prefs.NewsPrefs;
import app.prefs.UpdatePrefs;
import app.reminder.DateUtil;
import app.reminder.HolidayManager;
import app.reminder.XingZuoCache;
import app.systemcalendar.SystemCalendarStore;
import app.task.FileUtils;
import app.task.FileUtils2;
import app.task.NetworkUtils;
import app.task.StringUtils;
import app.network.PluginApp;
import app.network.ApiUrls;
import app.network.XingZuoFetchTask;
import app.network.UpdateCheckResult;
import app.network.UpdateCheckTask;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RatingDialog.RatingDialogListener so the rating dialog shown by the MSG_SHOW_COMMENT
 * message reports back through onRate and onCommentClosed.
 */
public class MainTab extends BaseFragmentActivity implements RatingDialog.RatingDialogListener {

    /**
     * Support fragment manager, assigned in onCreate before initFragments and switchTab, which
     * both need it to look fragments up by tag.
     */
    private FragmentManager fragmentManager;
    /**
     * Container whose id is the target view for every fragment added in switchTab.
     */
    FrameLayout contentLayout;

    /**
     * Bottom-bar icons. Their order matches indices 0 to 4 of the "foot" array read in
     * applyTabConfig.
     */
    ImageView calendarIcon, huangliIcon, alarmIcon, holidayIcon, myIcon;

    /**
     * Posted with a 20 second delay by checkCommentSchedule. MainHandler handles it by deciding
     * whether to show the rating dialog.
     */
    public static final int MSG_SHOW_COMMENT = 13;
    /**
     * Message whose data bundle carries a "dataJson" string, which MainHandler passes to
     * applyTabConfig.
     */
    public static final int MSG_WEATHER_JSON = 200;

    /**
     * Persistent calendar settings, created in onCreate. checkCommentSchedule creates it itself if
     * it is still null when a config callback arrives.
     */
    CalendarPrefs appPrefs;
    /**
     * Index of the shown tab, 0 to 4, into both fragments and tabLayouts. onCreate may set it to 3
     * before the first switchTab. switchTab reads the old value to pause the outgoing fragment
     * before overwriting it.
     */
    int currentTab = 0;

    /**
     * Created with the activity. It is registered only in registerActionReceiver and unregistered
     * in onDestroy only when receiverRegistered is true.
     */
    ActionReceiver actionReceiver = new ActionReceiver();

    /**
     * One slot per tab, indexed like tabLayouts. Much of this class casts slot 0 to MyListFragment
     * and slot 4 to MyFragment, which matches what initFragments creates when nothing was
     * restored.
     */
    private Fragment[] fragments = new Fragment[5];
    /**
     * Holds the transaction only for the duration of one switchTab call. It is reset to null at
     * the end, so each switch starts a fresh transaction.
     */
    private FragmentTransaction transaction = null;

    /**
     * Non-null only when READ_CALENDAR was granted in onCreate, which is also the only case in
     * which onDestroy unregisters it.
     */
    EventObserver calendarObserver;

    /**
     * 定位管理管理类
     */
    SettingsStore locationManager;

    /**
     * Passes an install-state change to the fragment in the last slot, whichever tab is currently
     * shown. It does nothing when that slot is empty or holds another type.
     */
    private void sendToCurrentFragment(String pkg, boolean silent) {
        if (fragments != null && fragments.length > 0) {
            Fragment current = fragments[fragments.length - 1];
            if (current != null && current instanceof MyFragment) {
                ((MyFragment) current).updateInstallState(pkg, silent);
            }
        }
    }

    /**
     * Relays a download event (action, ad id, progress, task id) to the fragment in the last slot.
     * The ActionReceiver download branches call it with progress 0 except for the "dynamic"
     * progress action.
     */
    private void sendDownloadStateToFragment(String action, int adId, int progress, String bundleId) {
        if (fragments != null) {
            Fragment f = fragments[fragments.length - 1];
            if (f != null && f instanceof MyFragment) {
                ((MyFragment) f).onDownloadEvent(action, adId, progress, bundleId);
            }
        }
    }

    /**
     * 0 means no exit prompt yet. 1 means the "press again" toast was shown and the next back
     * press finishes. switchTab resets it to 0.
     */
    int exitPressCount = 0;

    /**
     * Allows one location lookup per arming. checkLocationPermission clears it when it starts a
     * lookup and re-arms it after the user leaves through home or recents.
     */
    boolean needLocation = true;

    /**
     * 返回到home界面
     */
    boolean homeLeft = false;

    /**
     * 下载证书文件
     */
    private void downloadCertificate() {
        // Runs the download on a separate thread so network I/O stays off the main thread. Any
        // exception is only printed, so a failed download changes nothing visible here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File cacheDir = getApplicationContext().getFilesDir();
                    // Writes into the parent of getFilesDir(), under the same file name that
                    // initAdSdk checks for, so a successful download is what initAdSdk finds on
                    // later launches.
                    FileUtils.download(MainTab.this, "https://www.vendor.example/refStc/oaid/calendar.cert.pem",
                            cacheDir.getParent() + "/", "com.taltedex.calendar.classic.cert.pem");

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * 初始化广告
     */
    private void initAdSdk() {
        // Copies the bundled asset only when no certificate file exists yet, so a previously
        // downloaded file is never replaced by the asset copy.
        try { // 证书文件不存在时, 从 assets 复制
            File cacheDir = getApplicationContext().getFilesDir();
            File certFile = new File(cacheDir.getParent() + "/" + "com.taltedex.calendar.classic.cert.pem");
            if (!certFile.exists()) {
                FileUtils2.copyAssetFile(MainTab.this, cacheDir.getParent() + "/", "com.taltedex.calendar.classic.cert.pem");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Requests the advertising id. A non-empty id is persisted in appPrefs. onCreate reads the
        // stored id right after this call, so it sees whatever was saved by then, which may come
        // from an earlier launch.
        new OaidLoader(new OaidLoader.OaidListener() {
            @Override
            public void onOaidReceived(String oaid) {
                if (!StringUtils.isEmpty(oaid))
                    appPrefs.setOaid(oaid);
            }

            @Override
            public void onErrorCode(int errorCode) {
                // Only this one error code from the loader triggers a fresh certificate download.
                // Every other code is ignored.
                if (errorCode == 1008616) {
                    downloadCertificate();
                }
            }
        }).load(this);
    }

    /**
     * Fetches remote config from ApiUrls.getDoWhatUrl() and fans the callbacks out. Recommendation
     * JSON goes to slot 4, a promo icon goes to slot 0, and a praise switch may schedule the
     * rating prompt. Each fragment call is skipped when the slot holds another type.
     */
    private void loadLocationWeather() {
        AppHelper.fetchConfig(MainTab.this, ApiUrls.getDoWhatUrl(), new AppHelper.AppCallback() {
            @Override
            public void onRecommend(String jsonData) {
                // Empty recommendation data is dropped here, so the profile fragment keeps
                // whatever it last parsed.
                if (!StringUtils.isEmpty(jsonData) && fragments != null && fragments.length > 0) {
                    Fragment current = fragments[fragments.length - 1];
                    if (current != null && current instanceof MyFragment) {
                        ((MyFragment) current).parseRecommendData(MainTab.this, jsonData);
                    }
                }
            }

            @Override
            public void showPromo(boolean enable, String title, String target) {
                // The icon is shown on the list fragment in slot 0 using the title and target from
                // the config response.
                if (fragments != null && fragments.length > 0) {
                    Fragment first = fragments[0];
                    if (first != null && first instanceof MyListFragment) {
                        ((MyListFragment) first).showGameIcon(MainTab.this, title, target);
                    }
                }
            }

            @Override
            public void showPraise(boolean enable) {
                // The rating schedule is only evaluated when the server enables praise. With it
                // disabled, commentShowCount is never advanced on this launch.
                if (enable) {
                    checkCommentSchedule();
                }
            }
        });


    }


    /**
     * One-off guide overlay, shown from onCreate on the first launch. Tapping the image or
     * anywhere outside it dismisses it.
     */
    private void showGuideDialog() {
        final CustomAlertDialog guideDialog = new CustomAlertDialog(this, R.style.customAlertDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.guide_dialog_layout, null);
        ImageView guideImg = (ImageView) view.findViewById(R.id.img);
        guideImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideDialog.dismiss();
            }
        });
        guideDialog.setContentView(view);
        guideDialog.setCanceledOnTouchOutside(true);
        guideDialog.show();
    }


    /**
     * Called on every window-focus change. The first block starts at most one weather refresh and
     * location lookup per arming, and only with a network. LocationHelper reports back through
     * handler messages 1, 2 and 3. The second block runs after the first, so re-arming after a
     * home or recents exit affects the next focus change, not this one.
     */
    private void checkLocationPermission() {
        if (needLocation && NetworkUtils.isNetworkAvailable(this)) {
            // Cleared before the lookup starts so the repeated focus events of a single resume do
            // not start several lookups.
            needLocation = false;
            updateCityWeather();
            LocationHelper locationHelper = new LocationHelper(this, handler);
            locationHelper.locate(this);
        }
        // homeLeft is set by the receiver when a close-system-dialogs broadcast names home or
        // recents. Consuming it here also marks the saved settings for a pending refresh.
        if (homeLeft) {
            needLocation = true;
            homeLeft = false;
            if (locationManager != null) {
                locationManager.setPendingRefresh(true);
            }
        }
    }

    /**
     * Must run after fragmentManager is assigned and before the first switchTab. A fragment the
     * manager already holds under the slot's tag is reused, for example after the activity is
     * recreated. Otherwise a new one is built, so every slot ends up non-null.
     */
    private void initFragments() {
        // The loop variable is a long only to match fragmentTag(long). It is cast back to int for
        // array access and the switch.
        for (long index = 0; index < fragments.length; index++) {
            String addTagName = fragmentTag(index);
            Fragment page = fragmentManager.findFragmentByTag(addTagName);
            if (page != null) {
                fragments[(int) index] = page;
            } else {
                // Fixed mapping of tab index to fragment type. Every cast elsewhere in this class
                // depends on this order.
                switch ((int) index) {
                    case 0: {
                        fragments[0] = new MyListFragment();
                        break;
                    }
                    case 1: {
                        fragments[1] = new HuangliFragment();
                        break;
                    }
                    case 2: {
                        fragments[2] = new ScheduleTabFragment();
                        break;
                    }
                    case 3: {
                        fragments[3] = new HolidayPagerFragment();
                        break;
                    }
                    case 4: {
                        fragments[4] = new MyFragment();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Registers one receiver for all app actions plus two system actions. receiverRegistered is
     * set afterwards so onDestroy only unregisters a receiver that was actually registered.
     */
    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.taltedex.calendar.update.show.list");
        filter.addAction("com.taltedex.calendar.weather.action.weather.update");
        filter.addAction("com.taltedex.calendar.weather.action.delete.sequence");
        filter.addAction("com.taltedex.calendar.xingzuo.data.update");
        filter.addAction("com.taltedex.calendar.xingzuo.update");
        // System broadcast whose "reason" extra lets the receiver tell a home-key or recents exit
        // from other dialog closes.
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction("com.taltedex.calendar.has.measure");
        filter.addAction("com.taltedex.calendar.action.schedule.update");
        filter.addAction("com.taltedex.calendar.action.birthday.update");
        filter.addAction("com.taltedex.calendar.goto.huangli");
        filter.addAction("com.taltedex.calendar.action.firstday.change");
        filter.addAction("com.taltedex.calendar.action.notify.show.weather");
        filter.addAction("com.taltedex.calendar.action.SETUP_WEEK_NOTIFICATION");
        filter.addAction("com.taltedex.calendar.recover.update");
        filter.addAction("com.taltedex.calendar.action.holiday.update");

        filter.addAction("com.taltedex.calendar.action.close.ad");
        filter.addAction("com.taltedex.calendar.action.get.holiday.data");
        // System day rollover. The receiver uses it to move the home calendar back to today.
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        //other custom
        filter.addAction("com.taltedex.calendar.dynamic");
        filter.addAction("com.taltedex.calendar.download.complete");
        filter.addAction("com.taltedex.calendar.fail");
        filter.addAction("DOWNLOAD_CANCELL.com.taltedex.calendar");

        // API 33 and later require an explicit export flag for runtime receivers. NOT_EXPORTED
        // limits delivery to this app's own broadcasts and system broadcasts.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, filter);
        }
        receiverRegistered = true;
    }

    /**
     * Inner handler that runs on the main thread. Before each message it checks the weak reference
     * and ignores the message once the activity has been collected. Message 1 adds a located city,
     * 2 refreshes the saved city, 13 is the rating prompt, 124 picks a banner ad, and 200 applies
     * tab config.
     */
    public class MainHandler extends Handler {

        private WeakReference<Activity> mActivty;

        public MainHandler(Activity activity) {
            mActivty = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivty.get() == null) {
                return;
            }
            if (msg.what == 3) {
                String cityid = msg.getData().getString("cityid");
                String city = msg.getData().getString("city");
            } else if (msg.what == 2) {
                SettingsStore cityPrefs = new SettingsStore(mActivty.get());
                String cityId = cityPrefs.getCityId();
                if (!StringUtils.isEmpty(cityId)) {
                    fetchWeatherBroadcast(mActivty.get(), "", cityId);
                }
            } else if (msg.what == 1) {
                String city = msg.getData().getString("city");
                String cityId = msg.getData().getString("cityid");
                String oldCity = msg.getData().getString("oldCity");
                boolean isLocation = msg.getData().getBoolean("isLocation", false);
                boolean hasLocation = msg.getData().getBoolean("hasLocation", false);

                WeatherCache weatherCache = new WeatherCache(mActivty.get());

                WeatherResponse weatherResponse = new WeatherResponse();
                weatherResponse.setCityName(city);
                weatherResponse.setCityId(cityId);
                weatherResponse.setCurrentDateTime(System.currentTimeMillis());
                weatherResponse.setLocationFlag(isLocation);

                weatherCache.addCity(weatherResponse);
                fetchWeatherBroadcast(mActivty.get(), city, cityId);
                // The old city is removed only after the new entry is added and its fetch is
                // started. An empty oldCity leaves the cache with both entries.
                if (!StringUtils.isEmpty(oldCity)) {
                    WeatherCache.removeCity(mActivty.get(), oldCity, true);
                }

            } else if (msg.what == MSG_SHOW_COMMENT) {
                try {
                    if (commentShowCount > 0 && !isFinishing()) {
                        // Stores the show time and version that checkCommentSchedule later uses
                        // for its one-day gap check and its version-jump reset.
                        appPrefs.setShowCommentDate(Calendar.getInstance().getTimeInMillis());
                        appPrefs.setVersionCode(versionCode);
                        commentDialog = new RatingDialog(mActivty.get(),
                                R.style.commentCustomDialog, MainTab.this);
                        commentDialog.show();
                    }
                    commentShowCount++;
                    appPrefs.setOpenCount(commentShowCount);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            } else if (msg.what == 124) {
                handler.removeMessages(124);
                if (fragments != null && fragments.length > 0) {
                    MyListFragment fragment = (MyListFragment) fragments[0];
                    if (fragment.isAdded()) {
                        // Chooses one record from StartActivity.pendingItems by weight and stores
                        // it in the static currentAd.
                        currentAd = WeightedPicker.pickWeighted(StartActivity.pendingItems);
                        if (currentAd != null) {
                            String title = currentAd.title;
                            // Exactly one banner flag is set when the title matches one of the two
                            // fixed strings. Any other title clears both flags.
                            if ("广点通".equals(title)) {
                                appPrefs.setGdtBannerShow(true);
                                appPrefs.setScjBannerShow(false);
                            } else if ("穿山甲".equals(currentAd.title)) {
                                appPrefs.setScjBannerShow(true);
                                appPrefs.setGdtBannerShow(false);
                            } else {
                                appPrefs.setScjBannerShow(false);
                                appPrefs.setGdtBannerShow(false);
                            }

                            fragment.showInfoBarIfVisible();
                            // The chosen record's level is kept as the current ad type.
                            adType = currentAd.level;
                            if (appPrefs.isScjBannerShow() || appPrefs.isGdtBannerShow()) {
                            }
                        }
                    }
                }
            } else if (msg.what == MSG_WEATHER_JSON) {
                String json = msg.getData().getString("dataJson");
                applyTabConfig(json);
            }
        }
    }

    /**
     * Created together with the activity and bound to it. LocationHelper and EventObserver post
     * their results to it.
     */
    MainHandler handler = new MainHandler(this);

    /**
     * Tag under which each slot's fragment is added and later found. Example: index 3 gives
     * "android:switcher:3". Changing the format would stop restored fragments from being matched
     * in initFragments.
     */
    public String fragmentTag(long index) {
        return "android:switcher:" + index;
    }

    /**
     * Marks the selected tab view, pauses the outgoing fragment and either resumes the existing
     * target or adds it. It then hides all five fragments, shows the target, commits and updates
     * currentTab.
     */
    private void switchTab(int tag) {
        this.exitPressCount = 0;

        for (int i = 0; i < tabLayouts.length; i++) {
            tabLayouts[i].setSelected(false);
        }
        tabLayouts[tag].setSelected(true);

        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // hide and show alone do not move fragments through pause and resume, so the outgoing
        // fragment's onPause and the found fragment's onResume are called directly.
        if (fragments[currentTab].isResumed()) {
            fragments[currentTab].onPause();
        }

        String addTagName = fragmentTag(tag);
        // A fragment found under the tag has been added before, including one restored by the
        // system, so it is only resumed. Otherwise the slot's instance is added under the same
        // tag.
        Fragment page = fragmentManager.findFragmentByTag(addTagName);

        Fragment instance;
        if (page != null) {
            instance = page;
            instance.onResume();
        } else {
            instance = fragments[tag];
            if (!instance.isAdded()) {
                transaction.add(contentLayout.getId(), instance, fragmentTag(tag));
            }
        }

        // Every slot is hidden first, including the target, and then the target is shown. This
        // leaves exactly one visible fragment whatever was showing before.
        for (int i = 0; i < fragments.length; i++) {
            transaction.hide(fragments[i]);
        }
        transaction.show(fragments[tag]);

        // commitAllowingStateLoss lets a switch from a broadcast after onSaveInstanceState go
        // through without throwing. executePendingTransactions applies it at once, so isAdded
        // checks made right after see the new state.
        if (!this.isFinishing()) {
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }

        transaction = null;
        currentTab = tag;

        // Tab 0 uses the status bar style with the true flag. Every other tab uses the false
        // variant.
        if (tag == 0) {
            DeviceUtil.setStatusBarStyle(this, 0, true);
        } else {
            DeviceUtil.setStatusBarStyle(this, 0, false);
        }
    }

    /**
     * Bottom-bar tab views, filled in onCreate in the same order as fragments. Index 1 may be
     * hidden depending on the channel.
     */
    View[] tabLayouts = new View[5];
    /**
     * Target path passed with the picked image's Uri to PictureUtils.handlePickedImage for request
     * code 8000.
     */
    String pendingImagePath = "";

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * Resets the configuration to defaults on every call, so resources resolve with the default
     * font scale of 1 whatever the system font-size setting is.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }


    /**
     * Forwards the result to the profile fragment in slot 4 when it is added. It then handles the
     * codes this activity owns. Codes 150 and 123 return early when a memorial was saved.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragments != null && fragments.length > 0) {
            MyFragment mFragment = (MyFragment) fragments[fragments.length - 1];
            if (mFragment.isAdded()) {
                mFragment.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == MyFragment.REQUEST_INSTALL && resultCode == Activity.RESULT_OK) {
                if (MyFragment.pendingInstall) {

                }
            }
        }

        switch (requestCode) {
            case MyFragment.REQUEST_ALARM_SETUP: {
                if (resultCode == RESULT_OK) {
                    AlarmPrefs prefs = new AlarmPrefs(this);
                    int timeReminder = prefs.getDefaultTime();
                    // The stored default is in seconds since midnight. Example: 27000 gives 27000
                    // / 3600 = 7 hours and (27000 % 3600) / 60 = 30 minutes, formatted by
                    // DateUtil.padTwo into the hh:mm text.
                    String timeText = DateUtil.padTwo(timeReminder / 3600) + ":" + DateUtil.padTwo((timeReminder % 3600) / 60);
                    MyFragment fragment = (MyFragment) fragments[fragments.length - 1];
                    if (fragment.isAdded()) {
                        fragment.setReminderTime(timeText);
                    }
                }
                break;
            }
            // Image picker result. Nothing happens when the intent or its Uri is null.
            case 8000: {
                if (data != null) {
                    Uri dataUri = data.getData();
                    if (dataUri != null) {
                        PictureUtils.handlePickedImage(MainTab.this, pendingImagePath, dataUri);
                    }
                }
                break;
            }
            case 150:
            case 123: {
                // Only a result of RESULT_SAVED from the memorial editor shows the help comment
                // dialog, which is itself gated by CalendarPrefs.isWarning.
                if (resultCode == MemorialEditFragment.RESULT_SAVED) {
                    showCommentDialog();
                    return;
                }
                break;
            }
            // The astrology picker returns a position that indexes XingZuoActivity.englishKeys.
            // Cached data for that key is shown at once. Otherwise it is fetched, and a successful
            // fetch broadcasts the update that the receiver turns into the same showInfoBar32
            // call.
            case 1: {
                if (resultCode == Activity.RESULT_OK) {
                    int position = data.getIntExtra("pos", 0);
                    String astroSlug = XingZuoActivity.englishKeys[position];
                    if (XingZuoCache.readCache(this, astroSlug, 1) == null) {
                        // Without cached data and without a network, the user gets a toast and
                        // nothing is fetched.
                        if (!NetworkUtils.isNetworkAvailable(this)) {
                            Toast.makeText(this, getResources().getString(R.string.please_check_network_status), Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            new XingZuoFetchTask(this, true, new XingZuoFetchTask.XingZuoFetchListener() {
                                @Override
                                public void onSuccess(Boolean data) {
                                    if (data) {
                                        sendBroadcast(new Intent("com.taltedex.calendar.xingzuo.data.update"));
                                    }
                                }

                                @Override
                                public void onFailure() {

                                }
                            }).execute(astroSlug, 1, "");
                        }
                    } else {
                        MyListFragment fragment = (MyListFragment) fragments[0];
                        if (fragment.isAdded()) {
                            fragment.showInfoBar32();
                        }
                    }
                }
            }
        }
    }

    /**
     * 退出
     */
    private void confirmExit() {
        // When BaseApplication.isInitialized is true, a confirmation dialog comes before the
        // "press again" toast. Only its positive button advances the counter, so cancelling leaves
        // the next back press at step 0.
        if (BaseApplication.isInitialized) {
            new CustomAlertDialog.AlertDialogBuilder(this)
                    .setTitle("提示")
                    .setMessage("您现在有下载任务未完成，退出应用可能导致您未能获得积分，确定是否要退出？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitPressCount++;
                            Toast.makeText(MainTab.this, "再按一次退出", Toast.LENGTH_SHORT).show();
                        }
                    }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
        } else {
            exitPressCount++;
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back-press state machine. At 0, an open news panel is closed, or the exit prompt is shown
     * when news display is off. At 1, the app cleans up and finishes. Example with news off: the
     * first press shows the toast and the counter becomes 1, and the second press finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (exitPressCount == 0) {
            boolean showNews = new NewsPrefs(this).isShowNews();
            if (showNews) {
                MyListFragment listFragment = (MyListFragment) fragments[0];
                if (listFragment.isAdded()) {
                    listFragment.closeNewsPanel();
                }
            } else {
                confirmExit();
            }

        } else if (exitPressCount == 1) {
            // Cleanup before finishing. It marks settings for refresh, clears caches and news
            // prefs, re-arms the first banner ad and resets the counter.
            if (locationManager != null) {
                locationManager.setPendingRefresh(true);
            }
            new CacheCleaner(this).clearCache();
            new NewsPrefs(this).clear();
            if (appPrefs != null) {
                appPrefs.setFirstShowBannerAd(true);
            }
            // Cleared so the next confirmExit call skips the confirmation dialog.
            BaseApplication.isInitialized = false;
            exitPressCount = 0;
            finish();
        } else {
            BaseApplication.isInitialized = false;
            super.onBackPressed();
        }
    }

    /**
     * true on a launch that showed the first-run guide, false otherwise. Set in onCreate.
     */
    boolean showAdFlag = true;
    int adType = 0;


    /**
     * Loads a remote tab icon with Glide. The bundled selector resource shows while loading and
     * when the load fails.
     */
    public void loadTabIcon(ImageView imageView, int resId, String url) {
        // 配置的图标下载前和下载失败时显示默认图标
        com.bumptech.glide.Glide.with(this).load(url).placeholder(resId).error(resId).into(imageView);
    }

    /**
     * 显示点评框
     */
    private void showCommentDialog() {
        // The dialog appears only while the warning preference is on. Choosing either action with
        // the checkbox ticked turns it off for good.
        final CalendarPrefs prefs = new CalendarPrefs(this);
        if (prefs.isWarning()) {
            CommentDialog commentDialog = new CommentDialog(this, R.style.commentCustomDialog, new CommentDialog.CommentDialogListener() {
                @Override
                public void onLater(boolean isCheck) {
                    if (isCheck) {
                        prefs.setWarning(false);
                    }
                }

                @Override
                public void onHelp(boolean isCheck) {
                    if (isCheck) {
                        prefs.setWarning(false);
                    }
                    // The help action opens the help page in WebViewActivity as a new task with
                    // custom transition animations.
                    Intent intent = new Intent(MainTab.this, WebViewActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("KEY_URL", "http://www.vendor.example/help/index.html");
                    intent.putExtra("KEY_TITLE", "");
                    intent.putExtra("isHelp", true);
                    startActivity(intent);
                    MainTab.this.overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                }
            });
            commentDialog.show();
        }
    }


    /**
     * In-memory copy of the persisted open count. The MSG_SHOW_COMMENT branch increments it and
     * writes it back.
     */
    private int commentShowCount;
    /**
     * Set by checkCommentSchedule and saved by the rating branch of the handler. The local
     * variable of the same name in onCreate does not touch this field.
     */
    int versionCode;
    RatingDialog commentDialog;

    /**
     * Decides whether to queue the rating prompt. Example of the version-jump reset: a stored
     * version of 10 and a current version of 12 without a prior rating resets the count, date and
     * new-user flag, while 10 to 11 does not. A count of 0 becomes 1 and shows nothing this
     * launch. A count of 1 queues the prompt. A count of 2 queues it only if at least one day has
     * passed since the last show. A count of 3 or more, or an existing rating, queues nothing.
     */
    private void checkCommentSchedule() {
        if (appPrefs == null) {
            appPrefs = new CalendarPrefs(this);
        }
        int lastVesionCode = appPrefs.getVersionCode();
        versionCode = DeviceUtil.getVersionCode(this);
        // A stored version of 0 means no version was ever recorded, so the reset check is skipped.
        if (lastVesionCode != 0 && versionCode > lastVesionCode) {
            if (versionCode - lastVesionCode > 1 && !appPrefs.isComment()) {
                appPrefs.setOpenCount(0);
                appPrefs.setShowCommentDate(0);
                appPrefs.setNewUser(false);
            }
        }
        commentShowCount = appPrefs.getOpenCount();

        if (commentShowCount < 3 && !appPrefs.isComment()) {
            long lastshowdate = appPrefs.getShowCommentDate();
            if (commentShowCount == 0) {
                commentShowCount = 1;
                appPrefs.setOpenCount(1);
                appPrefs.setVersionCode(versionCode);
            } else if (commentShowCount == 1) {
                handler.sendEmptyMessageDelayed(MSG_SHOW_COMMENT, 20 * 1000);
            } else if (commentShowCount == 2) {
                if (lastshowdate != 0) {
                    Calendar c2 = Calendar.getInstance();
                    c2.setTimeInMillis(lastshowdate);
                    long daysBetween = DateUtils.daysBetween(c2, Calendar.getInstance());
                    if (daysBetween > 0) {
                        handler.sendEmptyMessageDelayed(MSG_SHOW_COMMENT, 20 * 1000);
                    }
                }
            }
        }
    }

    /**
     * Throttles the update dialog to at most "times" showings, spaced at least "rate" days apart.
     * Example: rate 3 needs 3 * 86400 * 1000 = 259,200,000 ms since the last showing. With rate 0,
     * only the count limit applies.
     */
    private void checkUpdatePrompt() {
        UpdatePrefs updatePrefs = new UpdatePrefs(this);
        int rate = updatePrefs.getUpdateRate();
        int times = updatePrefs.getUpdateTimes();
        String desc = updatePrefs.getUpdateDesc();
        long updateSec = updatePrefs.getAppUpdateTime();
        int updateCount = updatePrefs.getAppUpdateCount();
        updatePrefs.getApkUrl();
        updatePrefs.getVersion();
        if (updateCount < times && System.currentTimeMillis() - updateSec >= rate * 24 * 60 * 60 * 1000L) {
            updateCount++;
            updatePrefs.setAppUpdateCount(updateCount);
            updatePrefs.setAppUpdateTime(System.currentTimeMillis());
            showUpdateDialog(MainTab.this, desc);
        }
    }

    /**
     * Kept so onDestroy can dismiss a dialog that is still showing.
     */
    CustomAlertDialog updateDialog;

    // 显示版本更新框
    private void showUpdateDialog(Context mContext, String msg) {
        // Touching outside dismisses the dialog. Both buttons also dismiss it after logging an
        // analytics event.
        final CustomAlertDialog dialog = new CustomAlertDialog(mContext, R.style.customAlertDialog);
        updateDialog = dialog;
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.update_layout, null);

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        TextView content = (TextView) view.findViewById(R.id.dialog_msg);
        content.setText(msg);

        Button confirm = (Button) view.findViewById(R.id.update_bt);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // The confirm button hands off to AppMarketUtils.rateCurrentApp before dismissing.
                AppMarketUtils.rateCurrentApp(mContext);
                StatService.onEvent(mContext, "版本更新确定", "版本更新确定");
                dialog.dismiss();
            }
        });

        ImageView cancel = (ImageView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                StatService.onEvent(mContext, "版本更新取消", "版本更新取消");
            }
        });
        dialog.show();
    }

    // 根据配置更新底部 tab 图标
    private void applyTabConfig(String json) {
        // A null or empty string becomes an empty object, which falls through to the bundled
        // icons. A "foot" array with more than 3 entries switches icons to remote URLs by index 0
        // to 4. The raw string is then always passed to slot 4. A malformed array throws
        // JSONException, which skips both the default icons and the slot 4 update.
        try {
            boolean showJuhe = false;
            JSONObject jsonObject = new JSONObject();
            if (!StringUtils.isEmpty(json)) {
                jsonObject = new JSONObject(json);
            }

            if (jsonObject.has("foot")) {
                String footer = jsonObject.optString("foot");
                JSONArray array = new JSONArray(footer);
                // Example: a 4-entry array loads remote icons for indices 0 to 3 only. The last
                // icon is not touched in that case.
                if (array.length() > 3) {

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        showJuhe = true;
                        if (i == 0) {
                            loadTabIcon(calendarIcon, R.drawable.tab_calendar_selector, object.optString("picUrl"));
                        } else if (i == 1) {
                            loadTabIcon(huangliIcon, R.drawable.tab_huangli_selector, object.optString("picUrl"));
                        } else if (i == 2) {
                            loadTabIcon(alarmIcon, R.drawable.tab_alarm_selector, object.optString("picUrl"));
                        } else if (i == 3) {
                            loadTabIcon(holidayIcon, R.drawable.tab_jieqi_selector, object.optString("picUrl"));
                        } else if (i == 4) {
                            loadTabIcon(myIcon, R.drawable.tab_my_selector, object.optString("picUrl"));
                        }
                    }
                }
            }

            // With no usable foot array, every icon is reset to its bundled selector so previously
            // loaded remote icons do not stay.
            if (!showJuhe) {
                calendarIcon.setImageResource(R.drawable.tab_calendar_selector);
                huangliIcon.setImageResource(R.drawable.tab_huangli_selector);
                alarmIcon.setImageResource(R.drawable.tab_alarm_selector);
                myIcon.setImageResource(R.drawable.tab_my_selector);
                holidayIcon.setImageResource(R.drawable.tab_jieqi_selector);
            }
            if (fragments != null && fragments.length > 0) {
                Fragment current = fragments[fragments.length - 1];
                if (current != null && current instanceof MyFragment) {
                    ((MyFragment) current).setLayoutData(json, MainTab.this);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. Prefs, migrations and icon views come before applyTabConfig.
        // fragmentManager and contentLayout come before initFragments. All tab views come before
        // switchTab. Listeners, the receiver and network work come last.
        super.onCreate(savedInstanceState);
        DeviceUtil.setStatusBarColorWithMode(this, 0, true);
        setContentView(R.layout.main_tab_layout);
        new SystemCalendarStore(this).setDisplayed(false);
        StatService.enableAppList(this, false);
        // Makes sure the city database exists before any weather or location code can query it.
        CityDatabase.ensureCityDatabase(this);

        appPrefs = new CalendarPrefs(this);
        // Local variable that shadows the field of the same name. It is only used to record the
        // installed version in appPrefs.
        int versionCode = DeviceUtil.getVersionCode(this);
        appPrefs.setCurrentVersion(versionCode);
        if (getIntent() != null) {
            // A launch intent carrying an APK path hands it straight to the installer.
            if (getIntent().hasExtra("appFilePath")) {
                String apkFilePath = getIntent().getStringExtra("appFilePath");
                File apkFile = new File(apkFilePath);
                DeviceUtil.installApk(this, apkFile.getPath());
            }
            // 节日小部件点进节日tab
            if (getIntent().getBooleanExtra("gotoHoliday", false)) {
                // Set before the switchTab(currentTab) call below, so a holiday widget launch
                // opens directly on tab 3.
                currentTab = 3;
            }
        }
        locationManager = new SettingsStore(this);
        LifeInfoPrefs infoPrefs = new LifeInfoPrefs(this);
        int version = infoPrefs.getHolidayVersion();
        // One-time migration. Stores older than version 4 lose their holiday cache and description
        // year, and stamping 4 keeps this from running again.
        if (version < 4) {
            HolidayManager mg = new HolidayManager();
            mg.deleteHolidayCache();
            appPrefs.setHolDescYear(0);
            infoPrefs.setHolidayVersion(4);
        }

        calendarIcon = (ImageView) findViewById(R.id.calendar_icon);
        huangliIcon = (ImageView) findViewById(R.id.huangli_icon);
        alarmIcon = (ImageView) findViewById(R.id.alarm_icon);
        holidayIcon = (ImageView) findViewById(R.id.holiday_icon);
        myIcon = (ImageView) findViewById(R.id.my_icon);

        // Applies the last stored config at once so icons appear before any network response. It
        // must follow the findViewById calls above, which it dereferences.
        applyTabConfig(appPrefs.getHolidayImgData());
        HolidayUpdater holidayUpdater = new HolidayUpdater();
        holidayUpdater.refreshHolidays(this);

        fragmentManager = getSupportFragmentManager();
        contentLayout = (FrameLayout) findViewById(R.id.content);

        // Fills every fragment slot, reusing fragments the manager restored.
        initFragments();

        tabLayouts[0] = findViewById(R.id.goto_one_layuot);
        // Each tab click logs an analytics event and switches to its own index. The five listeners
        // differ only in event name and index.
        tabLayouts[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(MainTab.this, "点击日历tab", "点击日历tab");
                switchTab(0);
            }
        });
        tabLayouts[1] = findViewById(R.id.goto_two_layuot);
        tabLayouts[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(MainTab.this, "点击黄历tab", "点击黄历tab");
                switchTab(1);
            }
        });
        tabLayouts[2] = findViewById(R.id.goto_three);
        tabLayouts[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(MainTab.this, "点击提醒tab", "点击提醒tab");
                switchTab(2);
            }
        });
        tabLayouts[3] = findViewById(R.id.holiday_layuot);
        tabLayouts[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(MainTab.this, "点击节日tab", "点击节日tab");
                switchTab(3);
            }
        });
        tabLayouts[4] = findViewById(R.id.goto_four_layout);
        tabLayouts[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(MainTab.this, "会员页-我的", "会员页-我的");
                switchTab(4);
            }
        });

        // Shows tab 0, or tab 3 for a holiday widget launch.
        switchTab(currentTab);

        registerActionReceiver();
        // 系统日历的事件有变化时通知主页；没有读日历的权限时无法注册
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CALENDAR)
                == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            // Calendar provider changes are reported to handler. Registration uses descendant
            // matching on the events URI.
            calendarObserver = new EventObserver(this, handler);
            getContentResolver().registerContentObserver(android.provider.CalendarContract.Events.CONTENT_URI, true, calendarObserver);
        }

        // First launch shows the guide and clears the first-run flag, so it appears only once.
        if (appPrefs == null || appPrefs.isFirstInCalendar()) {
            showGuideDialog();
            appPrefs.setFirstInCalendar(false);
            showAdFlag = true;
        } else {
            showAdFlag = false;
        }

        // Config fetch and update check run only with a network at startup. Neither is retried
        // here later.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadLocationWeather();

            UpdateCheckTask task = new UpdateCheckTask(this, false, new UpdateCheckTask.UpdateListener() {
                @Override
                public void onUpdateAvailable(UpdateCheckResult result) {
                    checkUpdatePrompt();
                }

                @Override
                public void onFailure() {

                }
            });
            task.checkUpdate();
        }
        // 初始化节日通知
        long lastShowTime = appPrefs.getShowNotifyTime();
        // Holiday notification at most once per calendar day. A stored time of 0 means it was
        // never shown. Otherwise DateUtils.daysBetween must be at least 1.
        if (lastShowTime == 0) {
            HolidayNotifier.showHolidayNotification(this);
            appPrefs.setShowNotifyTime(System.currentTimeMillis());
        } else {
            Calendar current1 = Calendar.getInstance();
            current1.setTimeInMillis(lastShowTime);
            long daysBetween = DateUtils.daysBetween(current1, Calendar.getInstance());
            if (daysBetween > 0) {
                HolidayNotifier.showHolidayNotification(this);
                appPrefs.setShowNotifyTime(System.currentTimeMillis());
            }
        }

        // Channel from manifest metadata. With one specific channel value, tab 1 is hidden on
        // first launch and for the first two days after the first open. It returns once more than
        // 2 days have passed. Example: first opened on day 0, it is hidden on day 2 and visible on
        // day 3.
        String channel = DeviceUtil.getMetaData(this, "BaiduMobAd_CHANNEL");
        if (lastShowTime == 0) {
            appPrefs.setFirstOpenAppTime(System.currentTimeMillis());
            if (!StringUtils.isEmpty(channel) && channel.equals("samsung")) {
                tabLayouts[1].setVisibility(View.GONE);
                appPrefs.setShowHuangli(false);
                // Broadcast so the home list, through the receiver's showInfoBarAll, reflects the
                // changed tab-1 setting.
                sendBroadcast(new Intent("com.taltedex.calendar.update.show.list"));
            } else {
                tabLayouts[1].setVisibility(View.VISIBLE);
                appPrefs.setShowHuangli(true);
                appPrefs.setFirstShowXingzuo(true);
            }
        } else {
            // A recorded first-open time of 0 means no start date is known, and tab 1 is then
            // always shown.
            if (appPrefs.getFirstOpenAppTime() != 0) {
                Calendar current = Calendar.getInstance();
                current.setTimeInMillis(appPrefs.getFirstOpenAppTime());
                long daysBetween = DateUtils.daysBetween(current, Calendar.getInstance());
                if (daysBetween > 2) {
                    if (!StringUtils.isEmpty(channel) && channel.equals("samsung")) {
                        tabLayouts[1].setVisibility(View.VISIBLE);
                        if (!appPrefs.isShowHuangli()) {
                            appPrefs.setShowHuangli(true);
                            sendBroadcast(new Intent("com.taltedex.calendar.update.show.list"));
                        }
                    } else {
                        tabLayouts[1].setVisibility(View.VISIBLE);
                        appPrefs.setShowHuangli(true);
                        appPrefs.setFirstShowXingzuo(true);
                    }
                } else {
                    if (!StringUtils.isEmpty(channel) && channel.equals("samsung")) {
                        tabLayouts[1].setVisibility(View.GONE);
                        appPrefs.setShowHuangli(false);
                    } else {
                        tabLayouts[1].setVisibility(View.VISIBLE);
                        appPrefs.setShowHuangli(true);
                        appPrefs.setFirstShowXingzuo(true);
                    }
                }
            } else {
                tabLayouts[1].setVisibility(View.VISIBLE);
                appPrefs.setShowHuangli(true);
                appPrefs.setFirstShowXingzuo(true);
            }
        }

        //关闭地址的收集
        StatService.enableDeviceMac(this, false);
        //初始化广告sdk
        initAdSdk();

        // Passes the stored advertising id to analytics when one is known.
        if (!StringUtils.isEmpty(appPrefs.getOaid()))
            StatService.setOaid(this, appPrefs.getOaid());

        //开启保活服务：
        KeepAliveManager.scheduleService(this, KeepAliveService.class, 360 * 1000);
        // The static stop flag is cleared before the service is started.
        KeepAliveService.stopRequested = false;
        KeepAliveManager.startService(KeepAliveService.class);
        //更新小部件
        Intent widgetIntent = new Intent("com.taltedex.calendar.action.widget.update");
        // An explicit component makes the widget update reach the named receiver class directly.
        widgetIntent.setComponent(new ComponentName(this, "com.taltedex.calendar.receiver.WidgetReceiver"));
        sendBroadcast(widgetIntent);
    }

    /**
     * Set in registerActionReceiver and checked in onDestroy before unregistering.
     */
    boolean receiverRegistered = false;

    @Override
    protected void onDestroy() {
        // Teardown runs before super.onDestroy. It unregisters the receiver and drops all pending
        // handler messages, including a delayed rating prompt. It also destroys the profile
        // fragment, unregisters the observer and dismisses an open update dialog.
        if (actionReceiver != null && receiverRegistered) {
            unregisterReceiver(actionReceiver);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (fragments != null && fragments.length > 0) {
            Fragment mFragment = fragments[fragments.length - 1];
            if (mFragment != null && mFragment instanceof MyFragment) {
                ((MyFragment) mFragment).onDestroy();
            }
        }
        if (calendarObserver != null) {
            getContentResolver().unregisterContentObserver(calendarObserver);
        }
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page end and page start for the two analytics SDKs are paired across onPause and
        // onResume.
        StatService.onPageEnd(this, "日历主页面");
        MobclickAgent.onPause(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results to the profile fragment, except request code 101 arriving with no
        // permissions, which happens when that request is interrupted. Every other code is always
        // forwarded.
        if (requestCode != 101 || permissions != null && permissions.length != 0) {
            if (fragments != null && fragments.length > 0) {
                Fragment current = fragments[fragments.length - 1];
                if (current != null && current instanceof MyFragment) {
                    ((MyFragment) current).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (appPrefs.isBannerAdShow() && StartActivity.pendingItems.size() > 0) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "日历主页面");
        MobclickAgent.onResume(this);
        // One-shot global flag. It is cleared before onRestoreApp runs, so each time it is set it
        // triggers at most one restore.
        if (BaseApplication.isNetworkReady) {
            BaseApplication.isNetworkReady = false;
            onRestoreApp(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Every focus change re-evaluates location, and the needLocation flag limits actual
        // lookups.
        checkLocationPermission();
    }

    public void onRestoreApp(Context mContext) {

    }

    // 在后台线程刷新已保存城市的天气
    private void updateCityWeather() {
        // Refreshes only when the cache reports it is stale and a network exists. The city id is
        // read on the main thread before the worker starts. An empty id refreshes every cached
        // city. Otherwise only that city is refreshed, stamped with the current time.
        if (WeatherCache.isUpdateNeeded(this) && NetworkUtils.isNetworkAvailable(this)) {
            final String cityId = locationManager.getCityId();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (StringUtils.isEmpty(cityId)) {
                        WeatherCache.updateAll(MainTab.this, 0);
                    } else {
                        List<String> cityIds = new ArrayList<>();
                        cityIds.add(cityId);
                        WeatherCache.updateCities(MainTab.this, cityIds, System.currentTimeMillis());
                    }
                }
            }).start();
        }
    }

    /**
     * Saves the city. Only on success is the weather-update action broadcast twice. The first send
     * reaches this app's registered receivers, including ActionReceiver. The same intent is then
     * given an explicit component and sent again for the widget.
     */
    private void fetchWeatherBroadcast(final Context mContext, String city, final String cityid) {
        SaveCityTask task = new SaveCityTask(mContext, false, new SaveCityTask.SaveCityListener() {
            @Override
            public void onResult(Boolean data) {
                if (data) {
                    Intent intent = new Intent("com.taltedex.calendar.weather.action.weather.update");
                    intent.putExtra("cityid", cityid);
                    mContext.sendBroadcast(intent);
                    intent.setComponent(new ComponentName(mContext, "com.taltedex.calendar.receiver.WidgetReceiver"));
                    mContext.sendBroadcast(intent);
                }
            }

            @Override
            public void onFailed() {

            }
        });
        task.save(city, "", cityid);
    }

    /**
     * Runs on the main thread. Slots 0 and 1 are cast up front, so each branch only checks isAdded
     * before calling into them.
     */
    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            MyListFragment homeFragment = (MyListFragment) fragments[0];
            HuangliFragment huangliFragment = (HuangliFragment) fragments[1];

            if (action.equals(Intent.ACTION_DATE_CHANGED)) {
                if (homeFragment.isAdded()) {
                    homeFragment.resetToToday();
                }
            } else if (action.equals("com.taltedex.calendar.update.show.list")) {
                if (homeFragment.isAdded()) {
                    homeFragment.showInfoBarAll();
                }
            } else if (action.equals("com.taltedex.calendar.weather.action.weather.update") || action.equals("com.taltedex.calendar.weather.action.delete.sequence")) {
                if (homeFragment.isAdded()) {
                    homeFragment.showInfoBar16();
                }
                // Weather changes and city deletions also repost the weather notification, even
                // when the home fragment is not added.
                WeatherNotification.postNotification(MainTab.this);
            } else if (action.equals("com.taltedex.calendar.xingzuo.data.update") || intent.getAction().equals("com.taltedex.calendar.xingzuo.update")) {
                if (homeFragment.isAdded()) {
                    homeFragment.showInfoBar32();
                }
            } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // A close-system-dialogs broadcast caused by home or recents sets homeLeft, which
                // the next focus change uses to re-arm location. It also re-arms the first banner
                // ad.
                String reason = intent.getStringExtra(REASON_EXTRA);
                if (reason != null) {
                    boolean flag = reason.equals(HOME_KEY);
                    flag |= reason.equals(RECENT_APPS_KEY);
                    if (flag) {
                        homeLeft = true;
                        if (appPrefs != null) {
                            appPrefs.setFirstShowBannerAd(true);
                        }
                    }
                }
            } else if (action.equals("com.taltedex.calendar.has.measure")) {

            } else if (action.equals("com.taltedex.calendar.action.schedule.update") || action.equals("com.taltedex.calendar.action.birthday.update")) {
                if (homeFragment.isAdded()) {
                    homeFragment.showInfoAndRefresh();
                }
                WeekCalendarNotifier.showWeekNotification(MainTab.this);
            } else if (action.equals("com.taltedex.calendar.action.holiday.update")) {
                if (homeFragment.isAdded()) {
                    homeFragment.reloadSpecialDays();
                }

            } else if (action.equals("com.taltedex.calendar.goto.huangli")) {

                // Switches to the huangli tab before passing the intent, so the commit inside
                // switchTab has already added the fragment when isAdded is checked.
                switchTab(1);
                if (huangliFragment.isAdded()) {
                    huangliFragment.handleIntent(intent);
                }

            } else if (action.equals("com.taltedex.calendar.action.firstday.change")) {
                if (homeFragment.isAdded()) {
                    homeFragment.onFirstDayChanged();
                    homeFragment.refreshCalendarViews();
                }
                WeekCalendarNotifier.showWeekNotification(MainTab.this);
            } else if (action.equals("com.taltedex.calendar.action.notify.show.weather")) {
                //气象通知栏
                WeatherNotification.postNotification(MainTab.this);
            } else if (action.equals("com.taltedex.calendar.action.SETUP_WEEK_NOTIFICATION")) {
                WeekCalendarNotifier.showWeekNotification(MainTab.this);
            } else if (action.equals("com.taltedex.calendar.dynamic")) {
                // Progress event. The ad id defaults to 10, progress to 0 and the task id to an
                // empty string when the extras are missing.
                int adId = intent.getIntExtra("position", 10);
                int progress = intent.getIntExtra("result", 0);
                String bundleId = "";
                if (intent.hasExtra("task_id"))
                    bundleId = intent.getStringExtra("task_id");
                sendDownloadStateToFragment(intent.getAction(), adId, progress, bundleId);
            } else if ("com.taltedex.calendar.fail".equals(intent.getAction())) {
                int adId = intent.getIntExtra("position", 10);
                String bundleId = "";
                if (intent.hasExtra("task_id"))
                    bundleId = intent.getStringExtra("task_id");
                sendDownloadStateToFragment(intent.getAction(), adId, 0, bundleId);
                if (fragments != null) {
                    Fragment f = fragments[fragments.length - 1];
                    if (f != null && f instanceof MyFragment) {
                        // Maps the ad id to a plugin index and clears that plugin's downloading
                        // flag when the index is inside the shared plugin list.
                        int index = ((MyFragment) f).indexOfApp(adId);
                        if (BaseApplication.getPluginList() != null && BaseApplication.getPluginList().size() > index) {
                            PluginApp plugin = BaseApplication.getPluginList().get(index);
                            plugin.downloading = false;
                        }
                    }
                }
            } else if ("com.taltedex.calendar.download.complete".equals(intent.getAction())) {
                int adId = intent.getIntExtra("position", 10);
                String bundleId = "";
                if (intent.hasExtra("task_id"))
                    bundleId = intent.getStringExtra("task_id");
                sendDownloadStateToFragment(intent.getAction(), adId, 0, bundleId);
                // On completion, a stopService value of "true" cancels the given notification,
                // while "over" returns before the install step.
                DeviceUtil.collapseStatusBar(context);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                String stop = intent.getStringExtra("stopService");
                if ("true".equals(stop)) {
                    int notificationId = intent.getIntExtra("NOTIFICATION_ID", 0);
                    manager.cancel(notificationId);
                } else if ("over".equals(stop)) {
                    return;
                }

                try {
                    // Blocks the main thread for 200 ms before handing the downloaded file to the
                    // installer. Nothing is installed when no download path is given.
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                String downLoadPath = intent.getStringExtra("downLoadPath");
                if (downLoadPath != null) {
                    File apkFile = new File(downLoadPath);
                    DeviceUtil.installApk(context, apkFile.getPath());
                }
            } else if (action.equals("DOWNLOAD_CANCELL.com.taltedex.calendar")) {

                int adId = intent.getIntExtra("position", 10);
                if (fragments != null) {
                    Fragment f = fragments[fragments.length - 1];
                    if (f != null && f instanceof MyFragment) {
                        ((MyFragment) f).updateDownloadState(adId, 0);
                        int index = ((MyFragment) f).indexOfApp(adId);
                        if (BaseApplication.getPluginList() != null && BaseApplication.getPluginList().size() > index) {
                            PluginApp plugin = BaseApplication.getPluginList().get(index);
                            plugin.downloading = false;
                        }
                    }
                }

            } else if (action.equals("com.taltedex.calendar.PAKCAGE_ADD")) {
                sendDownloadStateToFragment(intent.getAction(), 0, 0, "");
            } else if (action.equals("com.taltedex.calendar.recover.update")) {
                // Starts StartActivity and then ends the whole process with System.exit.
                Intent startIntent = new Intent(MainTab.this, StartActivity.class);
                startActivity(startIntent);
                System.exit(0);
            } else if (action.equals("com.taltedex.calendar.action.close.ad")) {

            } else if (action.equals("com.taltedex.calendar.action.get.holiday.data")) {
                // Holiday data for the current year Y when isNowYear is true or missing, otherwise
                // for Y + 1. Both HolidayManager and HolidayFragment are asked for the same year
                // choice.
                boolean nowYear = intent.getBooleanExtra("isNowYear", true);
                HolidayManager holidayManager = new HolidayManager();
                holidayManager.fetchHolidays(nowYear);

                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                if (!nowYear) {
                    year = year + 1;
                }
                HolidayFragment.fetchHolidays(MainTab.this, year, false);

            }
        }
    }

    /**
     * Extra key and its two values that the close-system-dialogs branch compares against to detect
     * home and recents.
     */
    public static final String REASON_EXTRA = "reason";
    public static final String RECENT_APPS_KEY = "recentapps";
    public static final String HOME_KEY = "homekey";

    @Override
    public void onRate() {
        // Opens the rating flow through AppMarketUtils and then dismisses the dialog if one was
        // created.
        AppMarketUtils.rateCurrentApp(this);
        if (commentDialog != null) {
            commentDialog.dismiss();
        }
    }

    @Override
    public void onCommentClosed() {
        if (commentDialog != null) {
            commentDialog.dismiss();
        }
    }

    /**
     * Static and so shared across activity instances. It is set by handler message 124 to the last
     * weighted pick, which may be null.
     */
    public static RecordItem currentAd;
}
