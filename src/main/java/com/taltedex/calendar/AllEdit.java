/*
 * Hosts four editing pages in a swipeable pager with a tab indicator, picks the opening page from
 * intent extras, and sends title-bar clicks to whichever page is current. onCreate reads the
 * extras, inflates the layout, binds views and fills titles, then runs initViewPager before
 * initMagicIndicatorNavigator, because the navigator binds to the pager that initViewPager
 * creates. Pages report back through onResult, which updates currentSubPage and the title text,
 * and onKeyDown reads currentSubPage to decide who handles back. The Done button checks storage
 * permission first, may delete the schedule record named by the intent, and then asks the current
 * page to refresh.
 */
package com.taltedex.calendar;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.prefs.CalendarPrefs;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.fragment.BaseFragment;
import com.taltedex.calendar.fragment.BirthEditFragment;
import com.taltedex.calendar.fragment.MemorialEditFragment;
import com.taltedex.calendar.schedule.ScheduleEditFragment;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.view.CustomViewPager;
import com.taltedex.calendar.view.magicindicator.MagicIndicator;
import com.taltedex.calendar.view.magicindicator.ViewPagerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.taltedex.calendar.view.magicindicator.UIUtil;
import com.taltedex.calendar.view.magicindicator.CommonNavigator;
import com.taltedex.calendar.view.magicindicator.CommonNavigatorAdapter;
import com.taltedex.calendar.view.magicindicator.IPagerIndicator;
import com.taltedex.calendar.view.magicindicator.IPagerTitleView;
import com.taltedex.calendar.view.magicindicator.LinePagerIndicator;
import com.taltedex.calendar.view.magicindicator.SimplePagerTitleView;

public class AllEdit extends BaseFragmentActivity implements BaseFragment.ResultCallback {

    /**
     * Intent extra key whose value selects the opening page in initViewPager and, after
     * onNewIntent, can move the pager back to the first page.
     */
    public static final String TYPE_KEY = "type";
    public static final String TYPE_MEMORIAL = "memorial";
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_CODE = 100;
    /**
     * Page indexes into fragments and the pager; the fourth page, for memorials, is addressed with
     * the literal 3.
     */
    private final static int FIRST_PAGE = 0;
    private final static int SECOND_PAGE = 1;
    private final static int THIRD_PAGE = 2;
    public static final String TYPE_SCHEDULE = "schedule";
    public static final String TYPE_BIRTHDAY = "birthday";
    public static final String TYPE_NOTE = "note";
    public static final String TYPE_CREATE_BIRTHDAY = "creatBirthday";
    /**
     * Overwritten from the intent in onCreate and again in initViewPager, so it becomes null when
     * the extra is absent.
     */
    public String currentType = TYPE_SCHEDULE;
    // 当前mode和页面
    private int currentSubPage = FIRST_PAGE;
    /**
     * One label per page, read by the navigator's getCount and getTitleView, so its order must
     * match the fragments list.
     */
    List<String> titles = new ArrayList<>();
    long noteId;
    TextView titleText;
    MagicIndicator magicIndicator;
    @BindView(R.id.permission_dialog)
    LinearLayout permissionDialog;
    /**
     * Persists whether the in-page permission dialog may still be shown; the Done listener reads
     * it and the permission result can clear it.
     */
    CalendarPrefs permissionHelper;
    boolean hasBirthList = false;
    /**
     * Page index from the "index" extra; applied last in onCreate, so it wins over every other
     * page choice.
     */
    int startIndex = FIRST_PAGE;
    /**
     * When true, the title's back button closes the activity instead of letting the page hide its
     * sub-page.
     */
    boolean fromWidget = false;
    /**
     * 是否第一次获取到焦点
     */
    boolean firstFocus = true;
    /**
     * Same list instance handed to EditPagerAdapter, so a list index equals a pager position,
     * which getCurrentFragment relies on.
     */
    private ArrayList<BaseFragment> fragments;
    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Attached to the left title text in initViewPager.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (fromWidget) { // 从4x3小部件添加日程进入
                finish();
            } else {
                getCurrentFragment().onHide();
            }
        }
    };

    View.OnClickListener permissionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        /*
         * 点击完成时先检查存储权限：
         * 1、没有权限则请求动态权限。
         * 2、有权限时，如果是日程编辑且当前页面mode不为0，先删除传入id对应的日程记录。
         * 3、最后交给当前页面处理。
         */
            if (ContextCompat.checkSelfPermission(AllEdit.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(AllEdit.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // 如果授权已经被拒绝，则提示
                if (permissionHelper != null && permissionHelper.isPermissionShow()) {
                    // The dialog is shown only while the prefs still allow it; otherwise a toast
                    // is used, and the permission request below is issued in both cases.
                    permissionDialog.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(AllEdit.this, "请手动打开存储权限，避免该功能无法正常使用", Toast.LENGTH_LONG).show();
                }
                ActivityCompat.requestPermissions(AllEdit.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_CODE);
            } else {
                // The "id" extra defaults to 0 when missing, so deleteById then receives 0.
                if (TYPE_SCHEDULE.equals(getIntent().getStringExtra(TYPE_KEY)) && getCurrentFragment().getMode() != 0) {
                    ScheduleDao dao = new ScheduleDao(AllEdit.this);
                    long id = getIntent().getLongExtra("id", 0);
                    dao.deleteById(id);
                }
                // Runs after any delete, so the page refreshes against the updated data.
                getCurrentFragment().onRefresh();
            }
        }
    };

    /**
     * Attached to the title's delete text in initViewPager.
     */
    View.OnClickListener prevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getCurrentFragment().onDataChanged();
        }
    };
    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getCurrentFragment().onBack();
        }
    };

    View.OnClickListener resetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getCurrentFragment().onThemeChanged();
        }
    };
    private CustomViewPager viewPager;
    private PagerAdapter pagerAdapter;

    /**
     * 初始化滑动指示器
     */
    private void initMagicIndicatorNavigator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the title views across the indicator width instead of scrolling
        // them.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setSkimOver(true);
        commonNavigator.setRightPadding(10);
        commonNavigator.setLeftPadding(10);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // Guards against a null list; with four titles the navigator builds four tab
                // views.
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(final Context context, final int index) {
                final SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(AllEdit.this);
                simplePagerTitleView.setContentView(R.layout.simple_pager_title_layout);

                final TextView titleView = (TextView) simplePagerTitleView.findViewById(butterknife.R.id.title);
                // Each tab shows the label at its own index, which must exist in titles.
                titleView.setText(titles.get(index));

                simplePagerTitleView.setOnPagerTitleChangeListener(new SimplePagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        // Selected and deselected tabs both use white, so the text colour never
                        // changes; only the indicator line marks the current page.
                        titleView.setTextColor(context.getResources().getColor(R.color.white));
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        titleView.setTextColor(context.getResources().getColor(R.color.white));
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                    }
                });
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Jumps straight to the tapped page without the smooth-scroll animation.
                        viewPager.setCurrentItem(index, false);
                    }
                });

                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                // Line height, width and corner radius are given in dp and converted to pixels for
                // the current screen.
                indicator.setLineHeight(UIUtil.dip2px(context, 2.0));
                indicator.setLineWidth(UIUtil.dip2px(context, 30.0));
                indicator.setRoundRadius(UIUtil.dip2px(context, 2.0));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(ContextCompat.getColor(context, R.color.white));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Lets the indicator follow pager scrolls and page changes; viewPager must already be set,
        // hence the call order in onCreate.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Must run before initMagicIndicatorNavigator, which dereferences magicIndicator.
     */
    private void bindMagicIndicator() {
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
    }

    private void initViewPager() {
        ViewGroup container = (ViewGroup) findViewById(R.id.container);

        // pager
        viewPager = (CustomViewPager) findViewById(R.id.pager);
        fragments = new ArrayList<>();
        // Re-read here, so a missing extra leaves currentType null and falls to the last branch
        // below.
        currentType = getIntent().getStringExtra(TYPE_KEY);

        // Fragments the manager restored after recreation are found by tag and reused, so the
        // adapter does not add a second copy of a page.
        BaseFragment scheduleEditFragment = (BaseFragment) getFragment(FIRST_PAGE);
        BaseFragment scheduleEditFragment2 = (BaseFragment) getFragment(SECOND_PAGE);
        BaseFragment birthEditPage = (BaseFragment) getFragment(THIRD_PAGE);
        BaseFragment memorialEditPage = (BaseFragment) getFragment(3);
        // Each page that was not restored is built new.
        if (null == scheduleEditFragment) {
            // The first page uses the ScheduleEditFragment from the fragment package, while the
            // second uses the one imported from the schedule package.
            scheduleEditFragment = new com.taltedex.calendar.fragment.ScheduleEditFragment();
        }
        if (null == scheduleEditFragment2) {
            scheduleEditFragment2 = new ScheduleEditFragment();
        }
        if (null == birthEditPage) {
            birthEditPage = new BirthEditFragment();
        }
        if (null == memorialEditPage) {
            memorialEditPage = new MemorialEditFragment();
        }
        fragments.add(scheduleEditFragment);
        fragments.add(scheduleEditFragment2);
        fragments.add(birthEditPage);
        fragments.add(memorialEditPage);
        pagerAdapter = new EditPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        ViewCompat.setOverScrollMode(viewPager, ViewCompat.OVER_SCROLL_NEVER);
        // Example: "birthday" opens page 2 and "memorial" opens page 3; "schedule" opens page 0,
        // and any other value, including null or "note", also opens page 0 and marks the schedule
        // tab.
        if (TYPE_SCHEDULE.equals(currentType)) {
            viewPager.setCurrentItem(FIRST_PAGE);
        } else if (TYPE_BIRTHDAY.equals(currentType)) {
            viewPager.setCurrentItem(THIRD_PAGE);
        } else if (TYPE_MEMORIAL.equals(currentType)) {
            viewPager.setCurrentItem(3);
        } else {
            viewPager.setCurrentItem(FIRST_PAGE);
            showScheduleTab();
        }

        // title
        RelativeLayout title = (RelativeLayout) findViewById(butterknife.R.id.title);

        TextView titleLeftText = (TextView) title.findViewById(R.id.title_left_text);
        TextView titleRightText = (TextView) title.findViewById(R.id.title_right_text);

        titleText = (TextView) title.findViewById(R.id.title_text);

        titleLeftText.setOnClickListener(backClickListener);

        titleRightText.setText(R.string.schedule_activity_done);
        // The Done button goes through the permission check before any page work.
        titleRightText.setOnClickListener(permissionClickListener);
        titleRightText.setTextColor(getResources().getColor(R.color.white));
        title.findViewById(R.id.title_delete_text).setOnClickListener(prevClickListener);
    }

    /***
     * 判断触摸点是否在输入框之外
     */

    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // Only an EditText can count as outside; null or any other view returns false, so the
        // keyboard is left alone.
        if (v instanceof EditText) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Example: an EditText at window position (100, 200) sized 300x50 spans x 100..400 and
            // y 200..250; a touch at (150, 220) is inside, while one exactly on an edge counts as
            // outside because the comparisons are strict.
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 显示日程tab标记，隐藏待办tab标记
     */
    private void showScheduleTab() {
        findViewById(R.id.iv_tab_schedule).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_tab_todo).setVisibility(View.INVISIBLE);
    }

    /**
     * 显示待办tab标记，隐藏日程tab标记
     */
    private void showTodoTab() {
        findViewById(R.id.iv_tab_schedule).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_tab_todo).setVisibility(View.VISIBLE);
    }

    /**
     * Returns null until initViewPager has filled both fields; callers call methods on the result
     * directly.
     */
    private BaseFragment getCurrentFragment() {
        if (viewPager != null && fragments != null) {
            int currentItem = viewPager.getCurrentItem();
            return fragments.get(currentItem);

        }
        return null;
    }

    public Fragment getFragment(int pos) {
        // Builds the same tag FragmentPagerAdapter gives its fragments, so viewPager must already
        // be found before this runs.
        String name = "android:switcher:" + viewPager.getId() + ":" + pos;
        return getSupportFragmentManager().findFragmentByTag(name);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //获取触摸动作
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //获得当前有焦点的View，一般情况下都是EditText
            View view = getCurrentFocus();
            // Checked only on ACTION_DOWN, so a drag that starts inside a field keeps the
            // keyboard.
            if (isTouchOutsideEditText(view, ev)) {
                //按下的位置不在输入框范围内时隐藏键盘
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // Always passes the event on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent.hasExtra(TYPE_KEY)) {
            currentType = intent.getStringExtra(TYPE_KEY);
            if (currentType != null && currentType.equalsIgnoreCase(TYPE_NOTE)) {
                // note of schedule
                if (intent.hasExtra("id")) {
                    // Integer.MAX_VALUE is the default, returned when the extra is not a long; the
                    // activity then closes before inflating any layout.
                    noteId = intent.getLongExtra("id", Integer.MAX_VALUE);
                    if (noteId == Integer.MAX_VALUE) {
                        // invalid note id
                        finish();
                        return;
                    }
                }
            }
        }
        if (intent.hasExtra("hasBirthList")) {
            hasBirthList = intent.getBooleanExtra("hasBirthList", false);
        }

        if (intent.hasExtra("index")) {
            startIndex = intent.getIntExtra("index", FIRST_PAGE);
        }

        if (getIntent().hasExtra("widget4x3_add_schedule")) {
            fromWidget = getIntent().getBooleanExtra("widget4x3_add_schedule", false);
        }
        // 需要在setContentView之前设置
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Must follow requestFeature, which is not allowed once content has been set.
        setContentView(R.layout.all_edit);
        ButterKnife.bind(this);
        //设置状态栏颜色
        DeviceUtil.setStatusBarColor(this, getResources().getColor(R.color.main_color));

        // Created before the pager and listeners so the Done button can read it.
        permissionHelper = new CalendarPrefs(this);
        // 初始化头部
        titles.clear();
        // Order matches the four fragments added in initViewPager.
        titles.add("倒数日");
        titles.add("日程");
        titles.add("生日");
        titles.add("纪念日");
        bindMagicIndicator();
        initViewPager();
        initMagicIndicatorNavigator();
        // Applied after initViewPager, so it overrides the page chosen from TYPE_KEY, and an
        // "index" extra applied next overrides it in turn.
        if (intent.hasExtra(TYPE_CREATE_BIRTHDAY)) {
            viewPager.setCurrentItem(THIRD_PAGE);
        }
        // When the intent carries "index", startIndex decides the opening page.
        if (intent.hasExtra("index")) {
            viewPager.setCurrentItem(startIndex);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 reacts only to the first press, not to key-repeat while back is
        // held.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            switch (currentSubPage) {
                // Sub-page values come from onResult; 2 and 3 are the ones where back goes to the
                // page's onHide instead of closing.
                case 2:
                case 3:
                    getCurrentFragment().onHide();
                    return true;
            }
        }
        // Super runs only when no fragment sub-page handled back, so the default back behaviour
        // does not follow the fragment's onHide.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls, such as in the Done listener, see
        // the new extras.
        setIntent(intent);
        if (null != getIntent() && getIntent().hasExtra(TYPE_KEY)) {
            // Only a schedule type moves the pager; other types leave the current page as it is.
            if (TYPE_SCHEDULE.equals(getIntent().getStringExtra(TYPE_KEY))) {
                viewPager.setCurrentItem(FIRST_PAGE);
            }
        }
    }

    /**
     * 请求权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // The dialog is hidden whatever the user chose.
                permissionDialog.setVisibility(View.GONE);
                // This returns false once the user has chosen not to be asked again, so the flag
                // is cleared and later Done clicks show the toast instead of the dialog.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // 已经禁止提示了
                    permissionHelper.setPermissionShow(false);
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only the first focus gain notifies the current page; later focus changes are ignored
        // through firstFocus.
        if (hasFocus && firstFocus) {
            firstFocus = false;
            getCurrentFragment().onUserVisible(hasFocus);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onResult(int mode, int subPage, String value) {
        BaseFragment fragment = getCurrentFragment();
        // Results whose mode differs from the current page's mode are dropped, so a page that is
        // not shown cannot change the title.
        if (fragment != null && fragment.getMode() == mode) {
            // The title text changes only when the sub-page changes, so a repeated report for the
            // same sub-page leaves it as it is.
            if (currentSubPage != subPage) {
                currentSubPage = subPage;
                titleText.setText(value);
            }
        }
    }

    /**
     * Serves the activity's fragment list by position; pages come only from that list, never
     * created here.
     */
    class EditPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<BaseFragment> fragments;

        public EditPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public EditPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Position maps directly into the shared list, which holds four pages.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    private class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            HashMap<String, String> map = new HashMap<>();
            switch (v.getId()) {
            }
        }
    }
}
