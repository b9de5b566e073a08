/*
 * Shows a weather pager fragment inside a drawer whose navigation menu lists cities, with a
 * scrolling barrage text layer on top that the user can switch on or off and post to. onCreate
 * clears the sent-id list, reads the barrage switch, checks the launch intent to decide whether to
 * open the add-city screen, installs a WeatherViewFragment, registers WeatherReceiver and calls
 * DanmuLoader.loadDanmu. A has-danmu broadcast carries JSON that is parsed into shuffled text
 * items. Sent messages are shown at once, their generated ids appended to BarragePrefs and posted
 * through DanmuLoader. Cities picked on other screens arrive in onActivityResult and are saved to
 * WeatherCache before the fragment is told.
 */
package com.taltedex.calendar.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.taltedex.calendar.MainTab;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.weather.barrage.BarrageView;
import com.taltedex.calendar.weather.barrage.BarrageTextItem;
import com.taltedex.calendar.weather.barrage.BarrageItem;
import com.taltedex.calendar.weather.entities.DanmuLoader;
import com.taltedex.calendar.weather.entities.WeatherCache;
import com.taltedex.calendar.weather.entities.WeatherResponse;
import android.support.v4.widget.DrawerLayout;
import com.taltedex.calendar.weather.view.NavigationMenu;
import com.taltedex.calendar.weather.view.BarrageClickSpan;
import com.taltedex.calendar.weather.view.WeatherViewFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import k4.BarragePrefs;

import app.task.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherActivity extends AppCompatActivity implements
        NavigationMenu.OnEditModeListener, NavigationMenu.OnItemSelectedListener,
        View.OnClickListener {

    /**
     * Set in onCreate and replaced in onActivityResult only when null; most callers still
     * null-check it before calling into it.
     */
    WeatherViewFragment weatherFragment;
    private DrawerLayout drawerLayout;
    private NavigationMenu navigationMenu;
    /**
     * Built with the activity so the same instance is registered in onCreate and unregistered in
     * onDestroy.
     */
    WeatherReceiver receiver = new WeatherReceiver();
    /**
     * Read once in onCreate from the default display; onEditModeChanged uses both sizes to set the
     * drawer menu's width and height.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Request code for CityManagerActivity; onActivityResult reads its "position" extra only when
     * the result is RESULT_OK.
     */
    public static final int REQUEST_CITY_MANAGER = 5;
    /**
     * onRequestPermissionsResult shares the weather when this request's first permission is
     * granted.
     */
    public static final int REQUEST_STORAGE_PERMISSION = 100;
    /**
     * The navigation menu's own params object, changed in place by onEditModeChanged and then set
     * back on the menu.
     */
    ViewGroup.LayoutParams layoutParams;
    /**
     * Display density; scales the 7 text padding, the 64 drawer margin and the 0.4 item factor
     * into pixels.
     */
    float density;
    boolean fromCityExtra = false;
    /**
     * True when launched from a notification or widget; the back key then starts MainTab before
     * finishing.
     */
    boolean fromNotify = false;
    boolean unusedFlag = false;
    /**
     * Mirrors the barrage switch so the delayed hide in onClick can tell whether the user reopened
     * it within the delay.
     */
    boolean barrageEnabled = true;
    /**
     * Extra key and reason values of the close-system-dialogs broadcast; only the home-key and
     * recent-apps reasons refresh the page.
     */
    public static final String REASON_KEY = "reason";
    public static final String GLOBAL_ACTIONS_REASON = "globalactions";
    public static final String RECENT_APPS_REASON = "recentapps";
    public static final String HOME_KEY_REASON = "homekey";
    public static final String ASSIST_REASON = "assist";
    /**
     * Reset to false in onCreate and set true only when launched with an empty "cityid"; then any
     * non-2 result from the add-city screen finishes this activity.
     */
    boolean finishOnBack = true;

    BarragePrefs preferenceHelper;
    private BarrageView barrageView;
    RelativeLayout switcherLayout;
    RelativeLayout sendLayout;
    private TextView switcherImage;
    /**
     * Tracks whether the input box holds text; the text watcher in showSendPopup updates it.
     */
    boolean inputNotEmpty = false;
    private TextView sendButton;
    private EditText inputEditText;
    /**
     * Rebuilt by each showSendPopup call; sendBarrage dismisses it after a non-empty send.
     */
    private PopupWindow inputPopup;

    /**
     * 加载弹幕列表数据
     */
    private void loadBarrageItems(String js) {
        // Expects a JSON array of objects with a "content" string; items with empty content are
        // skipped. The catch sits outside the loop, so for a three-entry array whose second entry
        // lacks "content", getString throws and only the first item is shuffled and shown.
        List<BarrageItem> barrageItems = new ArrayList<BarrageItem>();
        try {
            JSONArray jsonArray = new JSONArray(js);
            int len = jsonArray.length();

            for (int i = 0; i < len; i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String text = obj.getString("content");
                if (!StringUtils.isEmpty(text)) {
                    // Two trailing spaces are added to each text, as sendBarrage does for the
                    // user's own messages.
                    SpannableString spannable = new SpannableString(text + "  ");

                    // Padding for the click span in pixels, e.g. density 3.0 gives 21.
                    int mPadding = (int) (density * 7);
                    spannable.setSpan(new BarrageClickSpan(this, mPadding), 0, spannable.length(), 33);
                    // The last BarrageTextItem argument is density times 0.4, e.g. 0.8f at density
                    // 2.0.
                    double heightFactor = 0.4;
                    barrageItems.add(new BarrageTextItem(WeatherActivity.this, spannable, barrageView.getWidth(), 0,
                            R.color.white, 0, (float) (density * heightFactor)));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 列表重新排序
        Collections.shuffle(barrageItems);

        barrageView.setBarrages(barrageItems, true);
    }

    /**
     * 初始化标题栏左按钮
     */
    private void initTitleLeftButton() {
        ImageView titleLeftBt = (ImageView) findViewById(R.id.title_left_bt);
        titleLeftBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The city manager's result comes back under REQUEST_CITY_MANAGER, where its
                // "position" extra selects the fragment page.
                Intent intent = new Intent(WeatherActivity.this, CityManagerActivity.class);
                startActivityForResult(intent, REQUEST_CITY_MANAGER);
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);

                // Records a statistics event for opening city management.
                StatService.onEvent(WeatherActivity.this, "WeatherActivity", "点击进城市管理", 1);

            }

        });

    }

    /**
     * 发送弹幕
     */
    private void sendBarrage() {
        String inputContent = inputEditText.getText().toString();
        // An empty input only shows a toast and leaves the popup open.
        if (TextUtils.isEmpty(inputContent)) {
            Toast.makeText(WeatherActivity.this, R.string.empty_prompt, Toast.LENGTH_SHORT).show();

        } else {
            // 发送弹幕
            if (inputPopup != null) {
                inputPopup.dismiss();
            }
            // A random UUID without hyphens, 32 hex characters, identifies this message both in
            // the stored list and in the post.
            String id = UUID.randomUUID().toString().replaceAll("-", "");
            SpannableString spannable = new SpannableString(inputContent + "  ");

            double heightFactor = 0.4;
            // Own messages differ from loaded ones only by the my_item_color resource instead of
            // white.
            BarrageTextItem item = new BarrageTextItem(WeatherActivity.this, spannable,
                    barrageView.getWidth(), 0, R.color.my_item_color, 0, (float) (density * heightFactor));

            barrageView.addBarrage(item);
            // Recreated on demand so a send works even if the helper was cleared.
            if (preferenceHelper == null)
                preferenceHelper = new BarragePrefs(this);
            // Appends a comma and the id each time; after onCreate resets the list to "", the
            // first send stores ",id1" and the second ",id1,id2".
            preferenceHelper.setSentIds(preferenceHelper.getSentIds() + "," + id);
            // Posted with the same id that was just stored, so the stored list and the post share
            // one key.
            DanmuLoader.sendDanmu(this, inputContent, id);

            StatService.onEvent(WeatherActivity.this, "WeatherActivity", "发送弹幕", 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 透明状态栏
        DeviceUtil.setStatusBarColor(WeatherActivity.this, Color.TRANSPARENT);
        setContentView(R.layout.main_layout);
        // Density must be known before any barrage item or drawer width is computed.
        density = getResources().getDisplayMetrics().density;

        preferenceHelper = new BarragePrefs(WeatherActivity.this);
        // The sent-id list starts empty each time the activity is created.
        preferenceHelper.setSentIds("");
        barrageEnabled = preferenceHelper.isBarrageOpen();
        drawerLayout = (DrawerLayout) findViewById(R.id.activity_na);
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        navigationMenu = (NavigationMenu) findViewById(R.id.navigation_menu);
        // The activity receives both edit-mode and item-selected callbacks from the menu.
        navigationMenu.setListeners(drawerLayout, this, this);
        layoutParams = navigationMenu.getLayoutParams();
        initTitleLeftButton();

        // The branches below are tested in order, so a non-empty "city" extra wins over
        // "location_fail" and "cityid". A true "location_fail" opens the add-city screen; a
        // present but empty "cityid" also opens it and marks that cancelling should finish this
        // activity.
        finishOnBack = false;
        if (getIntent().hasExtra("city") && !StringUtils.isEmpty(getIntent().getStringExtra("city"))) {
            fromCityExtra = true;
        } else if (getIntent().hasExtra("location_fail")
                && getIntent().getBooleanExtra("location_fail", false)) {
            fromCityExtra = false;
            Intent locationFailIntent = new Intent(this, WeatherAddCity.class);
            startActivityForResult(locationFailIntent, 3);
        } else if (getIntent().hasExtra("cityid") && StringUtils.isEmpty(getIntent().getStringExtra("cityid"))) {
            finishOnBack = true;
            Intent cityIdIntent = new Intent(this, WeatherAddCity.class);
            startActivityForResult(cityIdIntent, 3);

        }

        if (getIntent().hasExtra("isFromNotify") || getIntent().hasExtra("isFromWidget")) {
            fromNotify = true;
        }
        // Built without a response; onActivityResult builds one around a response only if this
        // field is still null.
        weatherFragment = new WeatherViewFragment();
        switchFragment(weatherFragment);
        WindowManager wm = getWindowManager();
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.taltedex.calendar.weather.action.delete.sequence");
        intentFilter.addAction("com.taltedex.calendar.weather.action.location.success");
        intentFilter.addAction("com.taltedex.calendar.weather.action.weather.update");
        intentFilter.addAction("com.taltedex.calendar.weather.action.all.weather.update");
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction("com.taltedex.calendar.scrolled.alpha");

        intentFilter.addAction("com.taltedex.calendar.has.danmu");
        intentFilter.addAction("com.taltedex.calendar.get.share.img");
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        // Android 13+ needs the export flag; the app's own broadcasts reach a not-exported receiver.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }


        barrageView = (BarrageView) findViewById(R.id.danmakuView);
        // The loaded messages are expected back through the has-danmu broadcast handled by
        // WeatherReceiver.
        DanmuLoader.loadDanmu(this);
        switcherLayout = (RelativeLayout) findViewById(R.id.switcher_layout);
        sendLayout = (RelativeLayout) findViewById(R.id.send_layout);
        switcherImage = (TextView) findViewById(R.id.switcher);

        switcherLayout.setOnClickListener(this);

        sendLayout.setOnClickListener(this);
        // The send button starts hidden; switching the barrage on in onClick animates it in.
        sendLayout.setVisibility(View.GONE);

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Matches the registration in onCreate; unregistering a receiver twice or never registered
        // would throw.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    /**
     * Replaces whatever sits in content_frame; an exception from the transaction, such as
     * committing after state was saved, is printed and swallowed.
     */
    private void switchFragment(Fragment targetFragment) {
        try {
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.content_frame, targetFragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEditModeChanged(boolean isInEditMode) {
        // 锁定模式：编辑时锁定为打开，0 解锁
        if (isInEditMode) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            // In edit mode the menu spans the whole screen width and the drawer cannot be closed.
            layoutParams.width = screenWidth;

        } else {
            drawerLayout.setDrawerLockMode(0);
            // Otherwise a 64-unit strip stays uncovered, e.g. width 1080 at density 3.0 gives 1080
            // - 192 = 888 pixels.
            layoutParams.width = screenWidth - (int) (64 * density);
        }
        layoutParams.height = screenHeight;
        navigationMenu.setLayoutParams(layoutParams);
    }

    @Override
    public void onItemSelected(int position) {
        // The menu position is used directly as the fragment's page index.
        weatherFragment.setCurrentIndex(position);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back refreshes the current page, returns to MainTab when opened from a notification or
        // widget, then finishes; returning true stops the default back handling. Other keys fall
        // through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (weatherFragment != null){
                weatherFragment.refreshCurrentPage();
            }
            if(fromNotify){
                startActivity(new Intent(this,MainTab.class));
            }
            finish();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 3 is the add-city screen started from onCreate; request 1 is handled the same
        // way. Result code 2 means a city was chosen, and data is then read without a null check.
        if (requestCode == 1 || requestCode == 3) {
            if (resultCode == 2) {
                String cityName = data.getStringExtra("city");
                String cityId = data.getStringExtra("cityid");
                boolean isLocation = data.getBooleanExtra("isLocation", false);
                boolean hasLocation = data.getBooleanExtra("hasLocation", false);
                WeatherCache weatherCache = new WeatherCache(this);
                WeatherResponse weatherResponse = new WeatherResponse();
                weatherResponse.setCityName(cityName);
                weatherResponse.setCityId(cityId);
                weatherResponse.setCurrentDateTime(System.currentTimeMillis());
                if (isLocation) {
                    weatherResponse.setLocationFlag(true);
                } else {
                    weatherResponse.setLocationFlag(false);
                }

                // The city is saved to the cache before the fragment is updated. If no fragment
                // exists yet, a new one is built around this response.
                // A city already in the list gets no second page: the pager reloads and shows it.
                boolean cached = WeatherCache.hasCity(this, cityId);
                weatherCache.addCity(weatherResponse);
                if (weatherFragment != null && cached) {
                    weatherFragment.refreshCities(this, cityId);
                } else if (weatherFragment != null) {
                    weatherFragment.addCity(weatherResponse, hasLocation);
                } else {
                    weatherFragment = new WeatherViewFragment(weatherResponse);
                    switchFragment(weatherFragment);
                }
            } else if (finishOnBack) {
                finish();
            }

        } else if (requestCode == REQUEST_CITY_MANAGER && resultCode == RESULT_OK) {

            // Defaults to page 0 when the extra is absent.
            int index = data.getIntExtra("position", 0);
            if (weatherFragment != null) {
                weatherFragment.setCurrentIndex(index);
            }
        }

    }

    /**
     * 点击
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 弹幕开启或关闭
            case R.id.switcher_layout:
                // The toggle follows the view's own closed state rather than barrageEnabled; both
                // are kept in step with the stored preference.
                if (barrageView.isClosed()) {
                    preferenceHelper.setBarrageOpen(true);
                    barrageEnabled = true;
                    switcherImage.setBackgroundResource(R.drawable.barrage_open);

                    barrageView.open();

                    // The slide-in plays only when the button was hidden, so a repeated open does
                    // not replay it.
                    if (sendLayout.getVisibility() == View.GONE) {
                        Animation enterAnim = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
                        sendLayout.startAnimation(enterAnim);
                    }
                    sendLayout.setVisibility(View.VISIBLE);

                    StatService.onEvent(WeatherActivity.this, "WeatherActivity", "弹幕开启", 1);

                } else {
                    preferenceHelper.setBarrageOpen(false);
                    switcherImage.setBackgroundResource(R.drawable.barrage_close);
                    barrageView.close();
                    barrageEnabled = false;

                    if (sendLayout.getVisibility() == View.VISIBLE) {
                        Animation exitAnim = AnimationUtils.loadAnimation(this, R.anim.out_from_right);
                        sendLayout.startAnimation(exitAnim);
                    }
                    // The 500 ms delay lets the exit animation run before the view is removed; if
                    // the barrage was reopened meanwhile, barrageEnabled is true and the button
                    // stays visible.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!barrageEnabled) {
                                sendLayout.setVisibility(View.GONE);
                            }
                        }
                    }, 500);

                    StatService.onEvent(WeatherActivity.this, "WeatherActivity", "弹幕关闭", 1);

                }
                break;

            // 发送图标
            case R.id.send_layout:
                showSendPopup();
                break;

            // 发送
            case R.id.send:
                sendBarrage();

                break;
            // 删除内容
            case R.id.deleted:
                // Clearing the text fires the watcher, which hides the delete icon and resets the
                // send button.
                inputEditText.setText("");
                break;
        }

    }

    public void showSendPopup() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard if it is shown before the popup appears.
        if (imm.isActive()) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // 创建一个PopupWindow
        View contentView = LayoutInflater.from(WeatherActivity.this).inflate(R.layout.mess_send_layout, null);

        // The input, send and delete views come from a freshly inflated layout each call, so these
        // fields always point at the latest popup.
        inputEditText = (EditText) contentView.findViewById(butterknife.R.id.text);
        sendButton = (TextView) contentView.findViewById(R.id.send);
        final ImageView deleteIcon = (ImageView) contentView.findViewById(R.id.deleted);
        sendButton.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);

        // The popup is focusable so the EditText can take keyboard input.
        inputPopup = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        inputPopup.setFocusable(true);
        inputPopup.setOutsideTouchable(true);
        inputPopup.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        // 解决内容被遮挡的尴尬
        inputPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The popup is shown 10 ms later at bottom center.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                inputPopup.showAtLocation(LayoutInflater.from(WeatherActivity.this).inflate(R.layout.main_layout, null),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }, 10);

        // Touching the popup body hides the keyboard; returning false leaves the touch unconsumed.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final InputMethodManager imm = (InputMethodManager) v.getContext()
                        .getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                return false;
            }
        });


        // 添加Text change监听
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send button background and delete icon visibility follow whether the box is
                // empty.
                String content = inputEditText.getText().toString();
                if (StringUtils.isEmpty(content)) {
                    inputNotEmpty = false;
                    sendButton.setBackgroundResource(R.drawable.send_mes_bt);
                    deleteIcon.setVisibility(View.GONE);
                } else {
                    inputNotEmpty = true;
                    sendButton.setBackgroundResource(R.drawable.send_mes_bt_sel);
                    deleteIcon.setVisibility(View.VISIBLE);
                }
            }

        });

        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action hides the keyboard and sends, consuming the action;
                // other actions are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // 收起键盘
                    final InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    // 发送
                    sendBarrage();
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted first result shares; a denial or an empty result array shows the failure
        // toast.
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            //如果请求成功
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (weatherFragment != null) {
                    weatherFragment.shareWeather();
                }
            } else {
                //如果请求失败的处理方案
                Toast.makeText(WeatherActivity.this, "获取存储权限失败，请手动开启", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Forwards weather updates, home or recent-apps presses and share requests to the current
     * fragment, skipped while there is no fragment. Weather updates also reload the drawer's
     * city list.
     */
    class WeatherReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared with equals directly, so each delivered intent must carry
            // one.
            String action = intent.getAction();

            // A delete or update refreshes the fragment at the given city id and reloads the
            // drawer's city list.
            if (action.equals("com.taltedex.calendar.weather.action.delete.sequence")
                    || action.equals("com.taltedex.calendar.weather.action.weather.update")) {
                String cityId = intent.getStringExtra("cityid");
                if (weatherFragment != null) {
                    weatherFragment.refreshCities(WeatherActivity.this, cityId);
                }
                navigationMenu.refreshCities(WeatherActivity.this);
            } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(REASON_KEY);
                if (reason != null) {
                    boolean isReason =
                            reason.equals(HOME_KEY_REASON)
                                    | reason.equals(RECENT_APPS_REASON);
                    if (isReason) {
                        if (weatherFragment != null){
                            weatherFragment.refreshCurrentPage();
                        }
                    }
                }

            } else if (action.equals(DanmuLoader.ACTION_HAS_DANMU)) {
                // The JSON string extra is parsed and shown by loadBarrageItems.
                loadBarrageItems(intent.getStringExtra(DanmuLoader.EXTRA_DANMU));
            } else if (action.equals("com.taltedex.calendar.get.share.img")) {
                if (weatherFragment != null) {
                    // The fragment builds the share image only when one exists.
                    weatherFragment.createShareImage();
                }
            }
        }
    }


}
