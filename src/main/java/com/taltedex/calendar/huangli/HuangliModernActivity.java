/*
 * Shows the almanac details for one day. The day object and a timestamp arrive in the launching
 * intent. buildSections turns the day's fields into seven titled sections in a fixed order, and
 * initViews hands that list to a HuangliAdapter inside a vertical RecyclerView. A column of seven
 * labels on the right matches those sections by index: scrolling highlights the label of the first
 * visible section, and tapping a label scrolls its section to the top. The column slides in when a
 * scroll starts and slides out 1500 ms after scrolling stops; the scroll listener and
 * smoothScrollToItem coordinate this through a Handler and the pendingScroll, pendingPosition and
 * userScrolling fields.
 */
package com.taltedex.calendar.huangli;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.DeviceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.task.StringUtils;

import adapter.HuangliAdapter;
import model.DailyNoteProvider;
import model.HuangliDay;
import model.HuangliSection;

/**
 * 黄历详情
 *
 */
public class HuangliModernActivity extends AppCompatActivity {

    // 当前日期
    Calendar calendar = Calendar.getInstance();
    // 黄历结构
    HuangliDay huangliDay;

    // 返回按钮
    @BindView(R.id.back_bt)
    ImageView backBt;

    /**
     * Created in initViews over the sections list, so it stays null until initViews runs.
     */
    HuangliAdapter adapter;

    /**
     * Filled by ButterKnife.bind in onCreate, so it is null before that call.
     */
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Right-hand column of section labels, shown and hidden by the scroll listener with slide
     * animations.
     */
    @BindView(R.id.right_menu_layout)
    LinearLayout rightMenuLayout;

    // 黄历列表数据
    List<HuangliSection> sections = new ArrayList<>();

    /**
     * The order of steps matters. The layout must be set before ButterKnife.bind can find the
     * annotated views, and buildSections must fill the list before initViews passes it to the
     * adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceUtil.setStatusBarColor(this, getResources().getColor(R.color.main_color));
        this.setContentView(R.layout.huangli_bh_detail_layout);
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        // The intent must carry the day under "structure" and its time in milliseconds under
        // "calendar"; the calendar field starts at the current time and is overwritten here.
        huangliDay = (HuangliDay) bundle.getSerializable("structure");
        calendar.setTimeInMillis(bundle.getLong("calendar"));

        buildSections();
        initViews();
    }

    /**
     * Bound to the looper of the thread that constructs the activity and used for the delayed hide
     * of the right column; its callback consumes every message without acting on it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public synchronized boolean handleMessage(Message msg) {
            return true;
        }
    });

    // 构造黄历数据
    private void buildSections() {

        // Clearing first means a repeated call rebuilds the list instead of appending a second set
        // of sections; when huangliDay is null the list stays empty.
        sections.clear();
        // One provider supplies the explanation texts, looked up by item name with this activity
        // as context.
        DailyNoteProvider dailyNoteProvider = new DailyNoteProvider();
        if (huangliDay != null) {

            // 宜忌
            HuangliSection yijiSection = new HuangliSection();
            yijiSection.setTitle("宜忌");
            yijiSection.setDescription("");

            // Yi and ji entries share one item list: yi entries come first with yi=true and
            // ji=false, then ji entries with the flags reversed, so the adapter can tell them
            // apart.
            List<HuangliSection.SectionItem> yijiItems = new ArrayList<>();
            String yi = huangliDay.getYi();
            if(!StringUtils.isEmpty(yi)) {

                // Terms are separated by single spaces; for example "A B" gives two yi items named
                // "A" and "B", each with its own note.
                String[] yis = yi.split(" ");
                if(yis != null && yis.length > 0) {
                    for(int i=0;i<yis.length;i++) {

                        HuangliSection.SectionItem item = new HuangliSection.SectionItem();
                        item.setName(yis[i]);
                        item.setYi(true);
                        item.setJi(false);
                        item.setExplanation(dailyNoteProvider.getNote(yis[i], this));
                        yijiItems.add(item);
                    }
                }
            } else {

                // An empty yi string still yields a placeholder item "暂无" with no explanation, so
                // the section shows a yi row.
                HuangliSection.SectionItem item = new HuangliSection.SectionItem();
                item.setName("暂无");
                item.setYi(true);
                item.setJi(false);
                item.setExplanation("");
                yijiItems.add(item);
            }

            String ji = huangliDay.getJi();
            if(!StringUtils.isEmpty(ji)) {

                String[] jis = ji.split(" ");
                if(jis != null && jis.length > 0) {
                    for(int i=0;i<jis.length;i++) {

                        HuangliSection.SectionItem item = new HuangliSection.SectionItem();
                        item.setName(jis[i]);
                        item.setYi(false);
                        item.setJi(true);
                        item.setExplanation(dailyNoteProvider.getNote(jis[i], this));
                        yijiItems.add(item);
                    }
                }
            } else {

                // The same placeholder rule applies to an empty ji string, flagged as ji.
                HuangliSection.SectionItem item = new HuangliSection.SectionItem();
                item.setName("暂无");
                item.setYi(false);
                item.setJi(true);
                item.setExplanation("");
                yijiItems.add(item);
            }

            yijiSection.setItems(yijiItems);
            sections.add(yijiSection);

            // 彭祖百忌
            HuangliSection pzbjSection = new HuangliSection();
            pzbjSection.setTitle("彭祖百忌");
            pzbjSection.setDescription("指天干地支记日中的某日或者当日里的某时不要做某事否则会发生某事。");

            // Unlike the yi/ji section, an empty pengzu string adds no items and no placeholder,
            // leaving only the title and description.
            String pzbj = huangliDay.getPengzu();
            if(!StringUtils.isEmpty(pzbj)) {

                String[] pzbjs = pzbj.split(" ");
                if(pzbjs != null && pzbjs.length > 0) {

                    List<HuangliSection.SectionItem> pzbjItems = new ArrayList<>();
                    for(int i=0;i<pzbjs.length;i++) {

                        HuangliSection.SectionItem item = new HuangliSection.SectionItem();
                        item.setName(pzbjs[i]);
                        item.setExplanation(dailyNoteProvider.getNote(pzbjs[i],this));
                        pzbjItems.add(item);
                    }
                    pzbjSection.setItems(pzbjItems);
                }
            }
            // The section is added even without items, so every later section keeps its list
            // position and still matches its label index.
            sections.add(pzbjSection);

            // 冲煞
            HuangliSection huangliSection = new HuangliSection();
            huangliSection.setTitle("冲煞");
            huangliSection.setDescription("");

            List<HuangliSection.SectionItem> chongshaItems = new ArrayList<>();
            HuangliSection.SectionItem item = new HuangliSection.SectionItem();
            // After triple spaces are removed, the text must be non-null and at least four
            // characters long. Index 1 is used as the 属 animal and index 3 as the 煞 direction. For
            // example, "ABCD" gives animal "B" and direction "D".
            String chongsha = huangliDay.getChongsha().replace("   ", "");
            // The cleaned string is shown as the item name, and the explanation is built from two
            // of its characters rather than looked up from the provider.
            item.setName(chongsha);

            String animal = chongsha.substring(1, 2);
            String direction = chongsha.substring(3, 4);
            item.setExplanation("本日对属" + animal + "的人不太有利\n" + "本日煞神方位在" + direction + "方，向" + direction + "方行事要小心。");

            chongshaItems.add(item);
            huangliSection.setItems(chongshaItems);
            sections.add(huangliSection);

            // 今日胎神
            HuangliSection taishenSection = new HuangliSection();
            taishenSection.setTitle("今日胎神");
            taishenSection.setDescription("古老的传说中，一直有所谓的胎神存在，黄历上可见胎神的项目，胎神是保护胎儿的神明，与胎儿的成长安危息息相关，因此胎神每日的位置所在，就不可以随意敲打或移动物件，会让胎神不高兴，使得胎儿不利，甚至造成孕妇的流产。");

            List<HuangliSection.SectionItem> taishenItems = new ArrayList<>();
            HuangliSection.SectionItem taishenItem = new HuangliSection.SectionItem();
            // Tai shen and wu xing each form a single item whose explanation is the provider note
            // keyed by the raw value.
            taishenItem.setName(huangliDay.getTaishen());
            taishenItem.setExplanation(dailyNoteProvider.getNote(huangliDay.getTaishen(), this));
            taishenItems.add(taishenItem);

            taishenSection.setItems(taishenItems);
            sections.add(taishenSection);

            // 五行
            HuangliSection wuxingSection = new HuangliSection();
            wuxingSection.setTitle("五行");
            wuxingSection.setDescription("今日的日柱干支。");

            List<HuangliSection.SectionItem> wuxingItems = new ArrayList<>();
            HuangliSection.SectionItem wuxingItem = new HuangliSection.SectionItem();
            wuxingItem.setName(huangliDay.getWuxing());
            wuxingItem.setExplanation(dailyNoteProvider.getNote(huangliDay.getWuxing(), this));
            wuxingItems.add(wuxingItem);

            wuxingSection.setItems(wuxingItems);
            sections.add(wuxingSection);

            // 建除十二神
            HuangliSection shiershenSection = new HuangliSection();
            shiershenSection.setTitle("建除十二神");
            shiershenSection.setDescription("指建、除、满、平、定、执、破、危、成、收、开、闭。在农历中值星即以此十二字为序，周而复始。");

            List<HuangliSection.SectionItem> shiershenItems = new ArrayList<>();
            HuangliSection.SectionItem shiershenItem = new HuangliSection.SectionItem();
            String shiershen = huangliDay.getShiershen();
            shiershenItem.setName(shiershen);
            // The name keeps the full value, but the note is keyed by its first character plus
            // "日"; for example, a value starting with "成" looks up "成日". An empty value is passed
            // through unchanged.
            shiershen = StringUtils.isEmpty(shiershen) ? shiershen : shiershen.substring(0, 1) + "日";
            shiershenItem.setExplanation(dailyNoteProvider.getNote(shiershen, this));
            shiershenItems.add(shiershenItem);

            shiershenSection.setItems(shiershenItems);
            sections.add(shiershenSection);

            // 二十八星宿
            HuangliSection xingxiuSection = new HuangliSection();
            xingxiuSection.setTitle("二十八星宿");
            xingxiuSection.setDescription("二十八星宿又名二十八舍或二十八星，它把南中天的恒星分为二十八群，且其沿黄道或天球赤道（地球赤道延伸到天上）所分布的一圈星宿。它分为四组，又称为四象、四兽、四维、四方神，每组各有七个星宿，其起源至今尚不完全清楚。");
            List<HuangliSection.SectionItem> xingxiuItems = new ArrayList<>();
            HuangliSection.SectionItem xingxiuItem = new HuangliSection.SectionItem();
            String xingxiu = huangliDay.getXingxiu();
            xingxiuItem.setName(xingxiu);
            // The note key is the text between the first '[' and the first ']', followed by "宿星".
            // For example, "X[Y]Z" gives "[Y" from substring, then "Y" once '[' is removed, then
            // "Y宿星". If the value is empty or lacks either bracket, the raw value is the key.
            xingxiu = StringUtils.isEmpty(xingxiu) || !xingxiu.contains("[") || !xingxiu.contains("]") ? xingxiu : xingxiu.substring(xingxiu.indexOf("["), xingxiu.indexOf("]")).replace("[", "") + "宿星";
            xingxiuItem.setExplanation(dailyNoteProvider.getNote(xingxiu, this));
            xingxiuItems.add(xingxiuItem);
            xingxiuSection.setItems(xingxiuItems);
            sections.add(xingxiuSection);
        }
    }

    /**
     * Right-column labels indexed 0 to 6 in the same order as the sections built above; onClick
     * and the scroll listener rely on that correspondence.
     */
    TextView[] itemViews = { null, null, null, null, null, null, null };

    /**
     * Index of the highlighted label. While scrolling it follows the first visible list position;
     * in onClick it is set to the tapped label.
     */
    int selectedIndex = 0;

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    /**
     * Must run after ButterKnife.bind and buildSections. It looks up the labels, highlights the
     * initial selection, then wires the adapter, the scroll listener and the back button.
     */
    private void initViews() {

        // 填充右侧item布局
        itemViews[0] = (TextView)findViewById(R.id.yiji_item);
        itemViews[1] = (TextView)findViewById(R.id.pzbj_item);
        itemViews[2] = (TextView)findViewById(R.id.chongsha_item);
        itemViews[3] = (TextView)findViewById(R.id.taishen_item);
        itemViews[4] = (TextView)findViewById(R.id.wuxing_item);
        itemViews[5] = (TextView)findViewById(R.id.shiershen_item);
        itemViews[6] = (TextView)findViewById(R.id.xingxiu_item);
        // Highlights label 0 before any scrolling, since selectedIndex starts at 0.
        updateItemSelection(selectedIndex);

        adapter = new HuangliAdapter(this, sections);

        // Set the adapter for RecyclerView.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // 监听滚动事件来改变选中状态
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // This is the second step of a scroll to a section below the viewport. Once the
                // first scroll settles, the target is visible, so smoothScrollToItem takes its
                // in-range branch and aligns it to the top. The flag is cleared first so this
                // happens once per request.
                if (pendingScroll && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    pendingScroll = false;
                    // 第一次滚动停止后执行第二次滚动，使目标项对齐顶部
                    smoothScrollToItem(recyclerView, pendingPosition);
                }
                // 滑动完成后
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {

                    // Reaching idle resets userScrolling. The delayed hide checks this flag, so
                    // movement reported by onScrolled after this point keeps the column visible.
                    userScrolling = false;
                    // 延迟1500毫秒隐藏右侧菜单
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // 更新UI显示 - 隐藏
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // After 1500 ms the column is hidden only if it is still
                                    // visible and no scroll has been reported since idle.
                                    if(!userScrolling && rightMenuLayout != null && rightMenuLayout.getVisibility() == View.VISIBLE) {
                                        rightMenuLayout.setVisibility(View.GONE);
                                        Animation outAnimation = AnimationUtils.loadAnimation(HuangliModernActivity.this, R.anim.out_from_right);
                                        rightMenuLayout.clearAnimation();
                                        rightMenuLayout.startAnimation(outAnimation);
                                    }
                                }
                            });
                        }
                    }, 1500);

                } else {

                    // 取消之前可能存在的延时任务
                    handler.removeCallbacksAndMessages(null);
                    // Any non-idle state (dragging or settling) brings the column back with a
                    // slide-in, but only while it is hidden, so repeated state changes do not
                    // restart the animation.
                    if (rightMenuLayout != null && rightMenuLayout.getVisibility() == View.GONE) {
                        rightMenuLayout.setVisibility(View.VISIBLE);
                        Animation inAnimation = AnimationUtils.loadAnimation(HuangliModernActivity.this, R.anim.in_from_right);
                        rightMenuLayout.clearAnimation();
                        rightMenuLayout.startAnimation(inAnimation);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                userScrolling = true;
                // 获取当前可见的第一个项
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The cast holds because initViews installs a LinearLayoutManager. With no items
                // the position is RecyclerView.NO_POSITION (-1), which leaves every label
                // unhighlighted.
                selectedIndex = layoutManager.findFirstVisibleItemPosition();
                updateItemSelection(selectedIndex);
            }
        });

        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private final int defaultIndex =  0;
    // 更新选中项的UI
    private void updateItemSelection(int index) {

        // One label gets the selected background when index is 0 to 6, and any other index, such
        // as -1, gives every label the normal background. All seven entries must already have been
        // filled by initViews.
        for (int i=0;i<itemViews.length;i++) {
            if(index == i) {
                itemViews[i].setBackgroundResource(R.drawable.huangli_right_item_bg_selected);
                continue;
            }
            itemViews[i].setBackgroundResource(R.drawable.huangli_right_item_bg);
        }
    }

    /**
     * Target of the deferred second scroll, read by the scroll listener while pendingScroll is
     * set.
     */
    private int pendingPosition;
    private boolean pendingScroll = false;
    /**
     * Set to true once onScrolled reports movement and back to false at idle; read by the delayed
     * hide.
     */
    boolean userScrolling = false;

    /**
     * 平滑滚动到指定位置Item的顶部
     * @param recyclerView 需要滚动的RecyclerView
     * @param position 需要滚动到的Item位置
     */
    private void smoothScrollToItem(RecyclerView recyclerView, int position) {

        // 获取布局管理器
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // With any other layout manager the method does nothing and the list stays where it is.
        if (layoutManager instanceof LinearLayoutManager) {

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

            // 获取当前可见范围
            int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisible = linearLayoutManager.findLastVisibleItemPosition();

            // For a target above the viewport, a single smooth scroll is relied on to bring the
            // item to the top.
            if (position < firstVisible) {

                // 目标在可见范围上方，直接滚动到顶部
                recyclerView.smoothScrollToPosition(position);
            } else if (position <= lastVisible) {

                // 目标在可见范围内，计算相对偏移量
                int offset = position - firstVisible;
                if (offset >= 0 && offset < recyclerView.getChildCount()) {

                    View targetView = recyclerView.getChildAt(offset);
                    int scrollY = targetView.getTop();

                    recyclerView.smoothScrollBy(0, scrollY);
                }
            } else {

                // 目标在可见范围下方，先滚动到该位置，然后调整偏移量
                recyclerView.smoothScrollToPosition(position);
                // For a target below the viewport, one smooth scroll only brings the item into
                // view, so the request is remembered and the idle callback repeats it. For
                // example, with items 0 to 2 visible and position 5: the first scroll runs, then
                // at idle item 5 is visible and the in-range branch aligns it.
                pendingPosition = position;
                pendingScroll = true;
            }
        }
    }

    @OnClick({R.id.yiji_item,
            R.id.chongsha_item,
            R.id.wuxing_item,
            R.id.taishen_item,
            R.id.pzbj_item,
            R.id.shiershen_item,
            R.id.xingxiu_item})
    public void onClick(View view) {
        // Each label sets selectedIndex and scrolls to the section with the same index; the
        // highlight itself follows from onScrolled as the list moves.
        switch (view.getId()) {

            case R.id.yiji_item:
                selectedIndex  = 0;
                smoothScrollToItem(mRecyclerView, 0);
                break;
            case R.id.pzbj_item:
                selectedIndex  = 1;
                smoothScrollToItem(mRecyclerView, 1);
                break;
            case R.id.chongsha_item:
                selectedIndex  = 2;
                smoothScrollToItem(mRecyclerView, 2);
                break;
            case R.id.taishen_item:
                selectedIndex  = 3;
                smoothScrollToItem(mRecyclerView, 3);
                break;
            case R.id.wuxing_item:
                selectedIndex  = 4;
                smoothScrollToItem(mRecyclerView, 4);
                break;
            case R.id.shiershen_item:
                selectedIndex  = 5;
                smoothScrollToItem(mRecyclerView, 5);
                break;
            case R.id.xingxiu_item:
                selectedIndex  = 6;
                smoothScrollToItem(mRecyclerView, 6);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending delayed hide so it cannot run against this activity after it has been
        // destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
