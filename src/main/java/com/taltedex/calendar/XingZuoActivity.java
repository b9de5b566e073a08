/*
 * Shows the horoscope detail screen for one of twelve constellations: a five-item gallery with
 * five matching tabs (today through year), five description fields for the selected item, and a
 * paged article list that loads more on a pull from the bottom. The chosen constellation index is
 * kept in XingZuoPrefs; loadData reads it, looks up cached data for that key and the current page,
 * and either renders it or starts XingZuoFetchTask. A successful fetch broadcasts a data-update
 * action that the activity's own RefreshReceiver turns into another loadData, so rendering goes
 * through the cache. The page counter, the loadingMore flag and the shared articles list tie
 * paging together: onRefresh raises the page, failures roll it back, and a constellation change
 * from the dialog or from onActivityResult resets the page to 1 and empties the list before
 * reloading. Scrolling fades the title bar and status bar in.
 */
package com.taltedex.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.reminder.XingZuoCache;

import com.baidu.mobstat.StatService;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.view.CustomAlertDialog;
import com.taltedex.calendar.view.MyScrollView;
import com.taltedex.calendar.view.ecogallery.EcoGallery;
import com.taltedex.calendar.view.ecogallery.EcoGalleryAdapterView;
import com.taltedex.calendar.view.swipe2refresh.RefreshDirection;
import com.taltedex.calendar.view.swipe2refresh.SwipeRefreshLayout;

import app.prefs.XingZuoPrefs;

import app.ui.adapter.ConstellationAdapter;
import app.ui.adapter.NewsAdapter;

import java.util.ArrayList;
import java.util.List;

import app.network.Article;
import app.network.XingZuoFetchTask;
import app.network.XingZuoData;
import app.task.NetworkUtils;

public class XingZuoActivity extends AppCompatActivity
        implements MyScrollView.OnScrollListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Positions shared by the gallery, the five tabs and refreshContent; a tab click only selects
     * the gallery position, and the gallery's selection callback then highlights the tab and picks
     * the data item.
     */
    public final static int TODAY_INDEX = 0;
    public final static int TOMORROW_INDEX = 1;
    public final static int WEEK_INDEX = 2;
    public final static int MONTH_INDEX = 3;
    public final static int YEAR_INDEX = 4;
    public final static int DEFAULT_INDEX = 1;

    /**
     * Five-item gallery whose adapter is rebuilt on every successful loadData; its selection
     * callback drives selectedIndex.
     */
    private EcoGallery gallery;

    List<Fragment> fragments;

    /**
     * Tab labels; onClick maps each to a gallery position and updateTabColors highlights the one
     * matching the selection.
     */
    TextView todayText;
    TextView tomorrowText;
    TextView weekText;
    TextView monthText;
    TextView yearText;

    ImageView xingzuoIcon;
    ImageView nameIcon;
    /**
     * Its height is set to 75 density-scaled pixels in initViews, and its background alpha follows
     * the scroll distance in onScrolled.
     */
    RelativeLayout titleLayout;

    /**
     * Pull-from-bottom refresher that loads the next page of articles; refreshContent disables it
     * when the current data has no articles.
     */
    SwipeRefreshLayout refresher;
    LinearLayoutManager layoutManager;

    TextView dateText;
    /**
     * Filled by refreshContent from the HoroscopeItem chosen by selectedIndex.
     */
    TextView comprehensiveDesc;
    TextView loveDesc;
    TextView careerDesc;
    TextView wealthDesc;
    TextView healthDesc;
    RelativeLayout newsLayout;
    ViewGroup.LayoutParams weightOneParams;
    ViewGroup.LayoutParams weightTwoParams;
    RecyclerView recyclerView;
    /**
     * Backing list handed to NewsAdapter; it grows across pages and is cleared only when the
     * constellation changes, so the adapter must be notified after each change.
     */
    List<Article> articles = new ArrayList<>();
    /**
     * Data object whose articles were last appended; refreshContent compares it by reference, so
     * rendering the same object again adds nothing.
     */
    XingZuoData appendedData;

    NewsAdapter articleAdapter;

    /**
     * Set by each loadData from XingZuoCache and null after a cache miss, in which case loadData
     * starts a fetch instead of rendering.
     */
    XingZuoData xingzuoData;

    RelativeLayout changeLayout;

    MyScrollView scroller;

    /**
     * Kept in a field so a click on a grid item can dismiss the dialog it belongs to.
     */
    CustomAlertDialog dialog;

    /**
     * Set by scrollToPosition when the target lies below the visible items; the article list's
     * scroll listener clears scrollPending on the next scroll state change.
     */
    private int scrollTarget;
    private boolean scrollPending;

    /**
     * Created in loadData, so onActivityResult relies on loadData having run from onCreate first.
     */
    XingZuoPrefs settings;

    /**
     * Created with the activity, registered in onCreate after the first loadData and unregistered
     * in onDestroy.
     */
    RefreshReceiver refreshReceiver = new RefreshReceiver();

    /**
     * 第几页
     */
    int page = 1;

    /**
     * True from a bottom refresh until the fetch ends; on failure or no network the page increment
     * is rolled back, and RefreshReceiver clears it after a successful reload.
     */
    boolean loadingMore = false;

    /**
     * Filled with five labels in loadData, in the same order as the index constants.
     */
    List dayLabels = new ArrayList();

    // 当前选中
    int selectedIndex = WEEK_INDEX;
    /**
     * Written after refreshContent in the gallery callback, so during refreshContent it still
     * holds the earlier selection.
     */
    int previousIndex = WEEK_INDEX;
    /**
     * Index from XingZuoPrefs into the parallel twelve-entry arrays below (names, nameImages,
     * dateRanges, englishKeys, icons, starImages, dialogIcons), all in the same order from aries
     * to pisces; a stored value outside 0 to 11 would throw on the first lookup.
     */
    int constellationIndex = 0;


    /**
     * 星座名
     */
    public final static String[] names = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座",
            "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};


    /**
     * 星座名图标
     */
    public final static int[] nameImages = {R.drawable.name_aries, R.drawable.name_taurus, R.drawable.name_gemini,
            R.drawable.name_cancer, R.drawable.name_leo, R.drawable.name_virgo, R.drawable.name_libra,
            R.drawable.name_scorpio, R.drawable.name_sagittarius, R.drawable.name_capricorn, R.drawable.name_aquarius,
            R.drawable.name_pisces};


    /**
     * 日期
     */
    public final static String[] dateRanges = {"3.21 - 4.19", "4.20 - 5.20", "5.21 - 6.21", "6.22 - 7.22",
            "7.23 - 8.22", "8.23 - 9.22", "9.23 - 10.23", "10.24 - 11.22", "11.23 - 12.21", "12.22 - 1.19",
            "1.20 - 2.18", "2.19 - 3.20"};


    /**
     * 星座关键字
     */
    public final static String[] englishKeys = {
            "aries",
            "taurus",
            "gemini",
            "cancer",
            "leo",
            "virgo",
            "libra",
            "scorpio",
            "sagittarius",
            "capricorn",
            "aquarius",
            "pisces",
    };


    /**
     * 星座图标
     */
    public final static int[] icons = {
            R.drawable.aries_icon,
            R.drawable.taurus_icon,
            R.drawable.gemini_icon,
            R.drawable.cancer_icon,
            R.drawable.leo_icon,
            R.drawable.virgo_icon,
            R.drawable.libra_icon,
            R.drawable.scorpio_icon,
            R.drawable.sagittarius_icon,
            R.drawable.capricorn_icon,
            R.drawable.aquarius_icon,
            R.drawable.pisces_icon,
    };


    /**
     * 星座大图
     */
    public final static int[] starImages = {R.drawable.star_aires, R.drawable.star_taurus, R.drawable.star_gemini,
            R.drawable.star_cancer, R.drawable.star_leo, R.drawable.star_virgo, R.drawable.star_libra,
            R.drawable.star_scorpio, R.drawable.star_sagittarius, R.drawable.star_capricorn, R.drawable.star_aquarius,
            R.drawable.star_pisces};


    /**
     * 星座图标
     */
    int[] dialogIcons = {R.drawable.xz_baiyang, R.drawable.xz_jinniu, R.drawable.xz_shuangzi,
            R.drawable.xz_juxie, R.drawable.xz_shizi, R.drawable.xz_chunv, R.drawable.xz_tiancheng,
            R.drawable.xz_tianxie, R.drawable.xz_sheshou, R.drawable.xz_mojie, R.drawable.xz_shuiping,
            R.drawable.xz_shuangyu};

    /**
     * 加载本地数据
     */
    private void loadData() {

        // Reads the saved constellation on every call, so a position stored by the dialog or by
        // onActivityResult takes effect here.
        settings = new XingZuoPrefs(this);

        int position = settings.getPosition();
        constellationIndex = position;

        // The cache lookup is keyed by the English key and the current page; after a bottom
        // refresh the page is already raised, so this reads the newly fetched page.
        xingzuoData = XingZuoCache.read(this, englishKeys[position], page);

        nameIcon.setBackgroundResource(nameImages[constellationIndex]);
        dateText.setText(dateRanges[constellationIndex]);
        xingzuoIcon.setBackgroundResource(icons[constellationIndex]);

        // On a cache miss the header is already updated but the old gallery and texts stay; the
        // fetch shows a progress dialog and, on success, leads back here through RefreshReceiver.
        if (xingzuoData == null) {
            fetchData(this, englishKeys[constellationIndex], true);
            return;
        }

        // Sent under a different action from the one RefreshReceiver listens for, so this
        // broadcast does not re-enter loadData.
        sendBroadcast(new Intent("com.taltedex.calendar.xingzuo.update"));

        // Items are added in a fixed order of five, so gallery position n matches index constant
        // n.
        List<XingZuoData.HoroscopeItem> detailedHoroscopes = new ArrayList<>();
        detailedHoroscopes.add(xingzuoData.getOverall());
        detailedHoroscopes.add(xingzuoData.getLove());
        detailedHoroscopes.add(xingzuoData.getCareer());
        detailedHoroscopes.add(xingzuoData.getWealth());
        detailedHoroscopes.add(xingzuoData.getHealth());

        ConstellationAdapter galleryAdapter = new ConstellationAdapter(this, detailedHoroscopes);
        gallery.setAdapter(galleryAdapter);
        // Restores the current tab after the adapter is replaced; selectedIndex starts at
        // WEEK_INDEX.
        gallery.setSelection(selectedIndex);

        dayLabels.clear();
        dayLabels.add("今天");
        dayLabels.add("明日");
        dayLabels.add("本周");
        dayLabels.add("本月");
        dayLabels.add("本年");

        // The listener is attached anew on each successful load; it highlights the tab, stores the
        // new index and re-renders.
        gallery.setOnItemSelectedListener(new EcoGalleryAdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id) {
                updateTabColors(position);
                selectedIndex = position;
                refreshContent();
                previousIndex = selectedIndex;
            }

            @Override
            public void onNothingSelected(EcoGalleryAdapterView<?> parent) {
            }
        });

        // Renders the current selection directly as well as through the listener.
        refreshContent();
    }

    /**
     * Binds all views and listeners; must run before loadData, which writes into nameIcon,
     * dateText, xingzuoIcon, the gallery and the description fields.
     */
    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(butterknife.R.id.title);
        scroller = (MyScrollView) findViewById(R.id.scroller);
        scroller.setScrolListener(this);
        // Title height is 75 scaled by screen density, e.g. 150 pixels at density 2.0; its
        // background starts fully transparent and onScrolled fades it in.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) (DeviceUtil.getDensity(this) * 75.0F));
        titleLayout.setLayoutParams(lp);
        titleLayout.getBackground().setAlpha(0);
        gallery = (EcoGallery) findViewById(R.id.gallery);
        TextView back = (TextView) findViewById(R.id.title_left_back);
        // The title back button clears the stored news id before finishing, the same as the
        // hardware back key in onKeyDown.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XingZuoPrefs xingZuoPrefs = new XingZuoPrefs(XingZuoActivity.this);
                xingZuoPrefs.setNewsId("");
                XingZuoActivity.this.finish();
            }
        });
        xingzuoIcon = (ImageView) findViewById(R.id.xingzuo_icon);
        newsLayout = (RelativeLayout) findViewById(R.id.news_layout);
        changeLayout = (RelativeLayout) findViewById(R.id.linear_change_xingzuo);
        changeLayout.setOnClickListener(this);
        todayText = (TextView) findViewById(R.id.today);
        tomorrowText = (TextView) findViewById(R.id.tomorrow);
        weekText = (TextView) findViewById(R.id.week);
        monthText = (TextView) findViewById(R.id.month);
        yearText = (TextView) findViewById(R.id.year);
        todayText.setOnClickListener(this);
        tomorrowText.setOnClickListener(this);
        weekText.setOnClickListener(this);
        monthText.setOnClickListener(this);
        yearText.setOnClickListener(this);
        nameIcon = (ImageView) findViewById(R.id.name);
        dateText = (TextView) findViewById(R.id.date);
        comprehensiveDesc = (TextView) findViewById(R.id.zonghe_des);
        loveDesc = (TextView) findViewById(R.id.aiqing_des);
        careerDesc = (TextView) findViewById(R.id.shiye_des);
        wealthDesc = (TextView) findViewById(R.id.caifu_des);
        healthDesc = (TextView) findViewById(R.id.jiankang_des);
        weightOneParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        weightTwoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f);

        refresher = (SwipeRefreshLayout) findViewById(R.id.refresher);
        // Only the bottom direction is enabled, so onRefresh acts as load-more.
        refresher.setDirection(RefreshDirection.BOTTOM);
        refresher.setColorSchemeColors(Color.parseColor("#DC3C3C"), Color.parseColor("#DC3C3C"));
        refresher.setOnRefreshListener(this);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        // The adapter holds the same articles list that refreshContent appends to and that a
        // constellation change clears.
        articleAdapter = new NewsAdapter(this, articles);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is off so scroll gestures are left to the outer MyScrollView.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(articleAdapter);
        // Clears the pending flag set by scrollToPosition on the next scroll state change.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);

                if (scrollPending) {

                    scrollPending = false;

                }

            }
        });
    }

    /**
     * Listens only for the data-update action sent after a successful fetch; the matching
     * unregister is in onDestroy.
     */
    private void registerUpdateReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.taltedex.calendar.xingzuo.data.update");
        registerReceiver(refreshReceiver, intentFilter);
    }

    /**
     * Resets all five tabs to white with no background, then highlights the one at position; a
     * position outside 0 to 4 leaves every tab plain.
     */
    private void updateTabColors(int position) {

        todayText.setTextColor(getResources().getColor(R.color.white));
        todayText.setBackground(null);

        tomorrowText.setTextColor(getResources().getColor(R.color.white));
        tomorrowText.setBackground(null);

        weekText.setTextColor(getResources().getColor(R.color.white));
        weekText.setBackground(null);

        monthText.setTextColor(getResources().getColor(R.color.white));
        monthText.setBackground(null);

        yearText.setTextColor(getResources().getColor(R.color.white));
        yearText.setBackground(null);

        if (position == TODAY_INDEX) {

            todayText.setTextColor(getResources().getColor(R.color.xingzuo_text_sel));
            todayText.setBackgroundResource(R.drawable.xingzuo_text_bg);

        } else if (position == TOMORROW_INDEX) {

            tomorrowText.setTextColor(getResources().getColor(R.color.xingzuo_text_sel));
            tomorrowText.setBackgroundResource(R.drawable.xingzuo_text_bg);

        } else if (position == WEEK_INDEX) {

            weekText.setTextColor(getResources().getColor(R.color.xingzuo_text_sel));
            weekText.setBackgroundResource(R.drawable.xingzuo_text_bg);

        } else if (position == MONTH_INDEX) {

            monthText.setTextColor(getResources().getColor(R.color.xingzuo_text_sel));
            monthText.setBackgroundResource(R.drawable.xingzuo_text_bg);

        } else if (position == YEAR_INDEX) {

            yearText.setTextColor(getResources().getColor(R.color.xingzuo_text_sel));
            yearText.setBackgroundResource(R.drawable.xingzuo_text_bg);


        }
    }


    /**
     * Scrolls so the item at position reaches the top where it can. Layout positions of the first
     * and last attached children split three cases: above the visible range,
     * smoothScrollToPosition; inside it, scroll by that child's top offset; below it,
     * smoothScrollToPosition while recording the target and a pending flag. Example: children hold
     * positions 5 to 9 and position is 7, so movePosition is 2 and the list scrolls by the top of
     * the third child.
     */
    private void scrollToPosition(RecyclerView recyclerView, int position) {

        int firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));


        if (position < firstItem) {

            recyclerView.smoothScrollToPosition(position);

        } else if (position <= lastItem) {

            int movePosition = position - firstItem;

            if (movePosition >= 0 && movePosition < recyclerView.getChildCount()) {

                int top = recyclerView.getChildAt(movePosition).getTop();

                recyclerView.smoothScrollBy(0, top);
            }

        } else {

            recyclerView.smoothScrollToPosition(position);
            scrollTarget = position;
            scrollPending = true;

        }
    }


    /**
     * 抓取数据
     */
    private void fetchData(final Context context, String constellation, boolean showDialog) {

        // Without a network this shows a toast, stops the spinner and undoes a load-more's page
        // increment, so the next pull asks for the same page again.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, this.getResources().getString(R.string.please_check_network_status), Toast.LENGTH_LONG).show();
            if (refresher != null) {
                refresher.setRefreshing(false);
            }
            if (loadingMore) {
                page--;
                loadingMore = false;
            }
            return;
        }

        // Both callbacks stop the spinner; only failure rolls the page back, and success with a
        // true result hands reloading to RefreshReceiver through a broadcast.
        XingZuoFetchTask.XingZuoFetchListener progressListener = new XingZuoFetchTask.XingZuoFetchListener() {

            @Override
            public void onFailure() {

                if (refresher != null) {
                    refresher.setRefreshing(false);
                }
                if (loadingMore) {
                    // Example: a pull from page 2 raised page to 3; failure drops it back to 2.
                    page--;
                    loadingMore = false;
                }
            }

            @Override
            public void onSuccess(Boolean result) {

                if (refresher != null) {
                    refresher.setRefreshing(false);
                }

                if (result) {

                    // The activity's own RefreshReceiver picks this up and reloads from
                    // XingZuoCache.
                    context.sendBroadcast(new Intent("com.taltedex.calendar.xingzuo.data.update"));
                }

            }
        };

        // The dialog flag comes from the caller: true for a first load from loadData, false for
        // load-more from onRefresh.
        XingZuoFetchTask task = new XingZuoFetchTask(context, showDialog, progressListener);
        // The page is boxed and passed by value here, so later changes to the field do not alter
        // this request.
        task.execute(constellation, page, "");

    }

    /**
     * Picks one HoroscopeItem by selectedIndex, shows its five descriptions, then shows or hides
     * the article section. Expects xingzuoData to be non-null; a null item leaves the previous
     * texts and articles as they were.
     */
    private void refreshContent() {

        XingZuoData.HoroscopeItem item;

        // Indices 0 to 3 pick overall, love, career and wealth, matching the gallery order in
        // loadData; YEAR_INDEX and any other value fall to health.
        if (selectedIndex == TODAY_INDEX) {

            item = xingzuoData.getOverall();

        } else if (selectedIndex == TOMORROW_INDEX) {

            item = xingzuoData.getLove();

        } else if (selectedIndex == WEEK_INDEX) {

            item = xingzuoData.getCareer();

        } else if (selectedIndex == MONTH_INDEX) {

            item = xingzuoData.getWealth();

        } else {

            item = xingzuoData.getHealth();

        }

        if (item == null) {

            return;
        }

        comprehensiveDesc.setText(item.getComprehensive());
        loveDesc.setText(item.getLove());
        careerDesc.setText(item.getCareer());
        wealthDesc.setText(item.getWealth());
        healthDesc.setText(item.getHealth());

        // Without articles, pull-up is disabled so no load-more can start; the accumulated list
        // itself is not cleared here.
        if (xingzuoData.getArticles() == null || xingzuoData.getArticles().size() == 0) {

            newsLayout.setVisibility(View.GONE);
            refresher.setEnabled(false);

        } else {

            newsLayout.setVisibility(View.VISIBLE);
            refresher.setEnabled(true);

            // Appends to the shown list once per loaded data. The list is emptied only where the
            // constellation changes and page goes back to 1.
            if (appendedData != xingzuoData) {
                articles.addAll(xingzuoData.getArticles());
                appendedData = xingzuoData;
            }

            // Notifies even when nothing was appended, e.g. after a tab switch on the same data.
            articleAdapter.notifyDataSetChanged();

        }
    }

    /**
     * 显示星座选择框
     */
    private void showConstellationDialog(final Context context) {

        // Builds a fresh dialog on each call and keeps it in the field so an item click can
        // dismiss it.
        dialog = new CustomAlertDialog(context, R.style.customAlertDialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.xing_zuo_dialog_layout, null);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);

        DialogAdapter adapter = new DialogAdapter(context);
        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Two columns hold the twelve constellations in six rows; DialogAdapter hides divider
        // lines to suit that layout.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setAdapter(adapter);

        dialog.show();
    }

    /**
     * Only BOTTOM starts work: it marks loadingMore, raises the page and fetches the next page
     * without a progress dialog.
     */
    @Override
    public void onRefresh(RefreshDirection direction) {

        refresher.setRefreshing(true);

        if (direction == RefreshDirection.BOTTOM) {

            loadingMore = true;

            page++;

            fetchData(this, englishKeys[constellationIndex], false);
        }
    }

    /**
     * Maps scroll distance to title and status-bar opacity: below 30 fully transparent, from 30 to
     * 254 the distance itself is the alpha, and from 255 up fully opaque. Color.argb(distance,
     * 155, 92, 249) has the same RGB as #9B5CF9, so at distance 100 the bar shows that color at
     * alpha 100 of 255.
     */
    @Override
    public void onScrolled(int distance) {

        if (distance < 30) {
            titleLayout.getBackground().setAlpha(0);
            DeviceUtil.setStatusBarStyle(this, 0x00000000, false);
        } else if (distance >= 30 && distance < 255) {
            titleLayout.getBackground().setAlpha(distance);
            DeviceUtil.setStatusBarStyle(this, Color.argb(distance, 155, 92, 249), false);
        } else {
            titleLayout.getBackground().setAlpha(255);
            DeviceUtil.setStatusBarStyle(this, Color.parseColor("#9B5CF9"), false);
        }

    }

    /**
     * Request code 1 returns a constellation index in the pos extra, 0 if absent. It is saved, the
     * page is reset and the shown articles cleared before loadData, the same steps as a pick in
     * the dialog; settings must already exist from loadData.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == 1 && resultCode == RESULT_OK) {

            int position = intent.getIntExtra("pos", 0);

            settings.setPosition(position);

            page = 1;

            if (articles != null) {
                articles.clear();
                if (articleAdapter != null) {
                    articleAdapter.notifyDataSetChanged();
                }
            }
            loadData();

        }
    }

    /**
     * Tabs only move the gallery; the gallery callback then recolours the tabs and re-renders, so
     * taps and swipes share one update path.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.month:

                gallery.setSelection(MONTH_INDEX);
                break;

            case R.id.today:

                gallery.setSelection(TODAY_INDEX);
                break;

            case R.id.tomorrow:

                gallery.setSelection(TOMORROW_INDEX);
                break;

            case R.id.week:

                gallery.setSelection(WEEK_INDEX);
                break;

            case R.id.year:

                gallery.setSelection(YEAR_INDEX);
                break;

            case R.id.linear_change_xingzuo:

                showConstellationDialog(XingZuoActivity.this);
                break;


            default:
                break;
        }

    }

    /**
     * Views are bound before loadData writes into them, and the receiver is registered after the
     * first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceUtil.setStatusBarColorWithMode(this, 0, false);

        setContentView(R.layout.xing_zuo_detail_layout);

        initViews();

        loadData();

        registerUpdateReceiver();

    }

    /**
     * Matches the registration in onCreate; the field is set at construction and never reassigned,
     * so the check always passes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (refreshReceiver != null) {

            unregisterReceiver(refreshReceiver);
        }

    }

    /**
     * Back clears the stored news id and finishes, consuming the event; other keys get the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        if (keyCode == KeyEvent.KEYCODE_BACK) {

            XingZuoPrefs xingZuoPrefs = new XingZuoPrefs(XingZuoActivity.this);
            xingZuoPrefs.setNewsId("");
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ends the page statistics event started in onResume with the same id and label.
     */
    @Override
    protected void onPause() {
        super.onPause();


        StatService.onPause(this);
        StatService.onEventEnd(this, "星座页面", "星座页面");
    }

    /**
     * Starts the page statistics event that onPause ends.
     */
    @Override
    protected void onResume() {
        super.onResume();

        StatService.onResume(this);
        StatService.onEventStart(this, "星座页面", "星座页面");
    }

    /**
     * Grid of all twelve constellations for the picker dialog. Each row's tag carries its adapter
     * position, set in onBindViewHolder; a click saves that position to prefs, resets paging,
     * reloads the activity and then closes the dialog.
     */
    class DialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private LayoutInflater inflater;

        XingZuoPrefs store;

        public DialogAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);

            store = new XingZuoPrefs(context);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

            ItemHolder itemHolder = (ItemHolder) holder;
            holder.itemView.setTag(i);
            itemHolder.dateText.setText(dateRanges[i]);
            itemHolder.nameText.setText(names[i]);
            itemHolder.iconView.setBackgroundResource(dialogIcons[i]);
            // Positions 10 and 11 form the last row of the two-column grid, so they hide line1.
            if (i == 10 || i == 11) {
                itemHolder.line1.setVisibility(View.GONE);
            } else {
                itemHolder.line1.setVisibility(View.VISIBLE);
            }
            // Odd positions such as 1, 3 and 11 sit in the right column and hide line2; even
            // positions in the left column show it.
            if (((i + 1) % 2 == 0)) {
                itemHolder.line2.setVisibility(View.GONE);
            } else {
                itemHolder.line2.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = inflater.inflate(R.layout.xing_zuo_dialog_item_layout, parent, false);
            // The ItemHolder constructor reads this tag as an Integer; onBindViewHolder overwrites
            // it with the position before any click reads it.
            view.setTag(viewType);
            return new ItemHolder(view);
        }

        @Override
        public int getItemCount() {
            // Fixed at twelve, the length of the parallel arrays indexed in onBindViewHolder.
            return 12;
        }

        class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView dateText;
            TextView nameText;
            ImageView iconView;
            FrameLayout line1;
            FrameLayout line2;

            public ItemHolder(View itemView) {

                super(itemView);
                int position = (Integer) itemView.getTag();
                dateText = (TextView) itemView.findViewById(R.id.date);
                nameText = (TextView) itemView.findViewById(R.id.name);
                iconView = (ImageView) itemView.findViewById(butterknife.R.id.icon);
                line1 = (FrameLayout) itemView.findViewById(butterknife.R.id.line1);
                line2 = (FrameLayout) itemView.findViewById(R.id.line2);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {

                // The tag is the bound position, 0 to 11, set in onBindViewHolder.
                int position = (Integer) view.getTag();

                if (store != null) {
                    store.setPosition(position);
                }

                // Page 1 and an empty list before loadData, so articles of the old constellation
                // do not stay under the new one.
                page = 1;

                if (articles != null) {
                    articles.clear();
                    if (articleAdapter != null) {
                        articleAdapter.notifyDataSetChanged();
                    }
                }
                loadData();

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * A receiver registered through registerReceiver without a handler runs onReceive on the main
     * thread, so it can update views directly.
     */
    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads from XingZuoCache after a successful fetch. loadingMore is reset on every
            // broadcast, whether or not a load-more was in progress.
            loadData();

            if (loadingMore) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            loadingMore = false;
        }
    }


}
