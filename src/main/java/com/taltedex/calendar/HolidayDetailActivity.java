/*
 * Shows one festival or solar term with a top image, a header and a card list parsed from stored
 * JSON, and lets the user step to the neighbouring entries. onCreate reads the name, date and
 * source flags from the intent and loads either the solar-term or the holiday list. It drops
 * entries with status 0 and finds the index of the matching name. initRecyclerView then builds the
 * adapter and the neighbour labels, initViews wires the buttons and loads the image, and
 * loadHolidayDetail fills the cards. The left and right buttons go through showHolidayAt, which
 * rebuilds the date and refreshes the header, cards, image and buttons from the shared fields
 * holidayName, holidayDate, currentIndex and holidays.
 */
package com.taltedex.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.reminder.DateUtil;
import app.reminder.Holiday;
import app.reminder.HolidayManager;
import app.network.FestivalIntro;
import app.network.HolidayItem;
import app.task.StringUtils;
import app.ui.adapter.HolidayDetailAdapter;
import image.ImageOptions;
import glide.RequestOptionsFactory;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.weather.entities.LunarDate;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HolidayDetailActivity extends AppCompatActivity {

    TextView nextText;

    TextView upText;
    HolidayDetailAdapter detailAdapter;

    /**
     * Backing list handed to the adapter by reference; loadHolidayDetail clears and refills it in
     * place and then notifies the adapter, so the field must not be reassigned.
     */
    List<FestivalIntro.CardInfo> holidayDetails = new ArrayList<FestivalIntro.CardInfo>();

    String holidayName;
    String holidayDate;

    RecyclerView recyclerView;

    private ImageView topImage;

    private  int scrollPosition=0;

    TextView nameText;
    TextView currentName;

    RelativeLayout leftButton;
    RelativeLayout rightButton;

    boolean isFromMain = false;

    /**
     * Entries of the current kind (solar terms or holidays) after onCreate has removed every
     * status-0 entry, so indexes here are navigation positions.
     */
    List<HolidayItem> holidays = new ArrayList<HolidayItem>();


    /**
     * Position in holidays of the entry on screen; stays 0 when no entry with nonzero status
     * matches the incoming name.
     */
    int currentIndex = 0;
    boolean isSolarTerm = false;


    ImageView backButton;
    RelativeLayout titleLayout;

    /**
     * When set, leaving by the back arrow or the back key starts MainTab before finishing, so the
     * user lands in the app rather than leaving it.
     */
    boolean isFromNotify = false;

    private void initViews() {

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFromNotify){
                    Intent intent  = new Intent(HolidayDetailActivity.this,MainTab.class);
                    HolidayDetailActivity.this.startActivity(intent);
                }

                HolidayDetailActivity.this.finish();
                // Called right after finish so the exit uses these animations instead of the
                // default transition.
                HolidayDetailActivity.this.overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });
        titleLayout = (RelativeLayout)findViewById(R.id.title_layout);
        nameText = (TextView) findViewById(R.id.name);

        currentName = (TextView) findViewById(R.id.curr_name);

        leftButton = (RelativeLayout) findViewById(R.id.left_bt);
        rightButton = (RelativeLayout) findViewById(R.id.right_bt);

        // Each button moves by one; updateNavigation hides the left button at index 0 and the
        // right one at the last index, which keeps these calls inside holidays.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHolidayAt(currentIndex - 1);
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHolidayAt(currentIndex + 1);
            }
        });

        topImage = (ImageView) findViewById(R.id.img_top);
        // holidayName must already be set here, because loadTopImage matches the image on it.
        loadTopImage(topImage);
        updateNavigation();

    }

    private void initRecyclerView() {

        // The adapter gets the starting name and date; later entries reach it through setHeader in
        // showHolidayAt.
        detailAdapter = new HolidayDetailAdapter(this, holidayDetails, holidayName, holidayDate);

        upText = (TextView) findViewById(R.id.up_text);
        nextText = (TextView) findViewById(R.id.next_text);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // 创建一个线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // 设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(detailAdapter);

        // A neighbour label is set only when that neighbour exists and has status 1; otherwise it
        // keeps its layout text.
        if (holidays != null && holidays.size() > currentIndex + 1) {
            HolidayItem item = holidays.get(currentIndex + 1);
            if (item != null && item.getStatus() == 1) {
                if (item.getName() != null) {
                    nextText.setText(item.getName());
                }
            }
        }

        if (holidays != null && currentIndex - 1 >= 0) {
            HolidayItem item = holidays.get(currentIndex - 1);
            if (item != null && item.getStatus() == 1) {
                if (item.getName() != null) {
                    upText.setText(item.getName());
                }
            }
        }
    }

    /**
     * Sets scrollPosition back to 0 only when item 0 is fully visible, that is, when the list is
     * at the top; at any other position the value is kept.
     */
    private void resetScrollPosition() {

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();

        if (firstVisibleItem == 0) {
            scrollPosition = 0;
        }


    }

    /**
     * Sets currentIndex and, for a status-1 entry, rebuilds the display date, pushes name and date
     * to the adapter header, and reloads the cards, image and buttons. Entries with any other
     * status move currentIndex without changing the screen. The neighbour labels are refreshed in
     * both cases.
     */
    private void showHolidayAt(int index) {
        currentIndex = index;
        HolidayItem item = holidays.get(index);
        if (item != null && item.getStatus() == 1) {

            String date;

            // Only a 10-character string is parsed as yyyy-MM-dd; a solar item with month 3 and
            // day 5 becomes 03月05日, and a lunar item gets LunarDate's text for that day. Any other
            // string is shown unchanged.
            if (item.getDate() != null && item.getDate().length() == 10) {

                String d1 = item.getDate();
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date smdate = sdf1.parse(d1);
                    Calendar smDate = Calendar.getInstance();
                    smDate.setTime(smdate);

                    if (item.isLunar()) {
                        LunarDate lunarDate = new LunarDate(smDate);
                        date = lunarDate.getLunarText();
                    } else {
                        // Calendar.MONTH is zero-based, hence the +1 before padding.
                        date = DateUtil.padTwo(smDate.get(Calendar.MONTH) + 1) + "月" + DateUtil.padTwo(smDate.get(Calendar.DAY_OF_MONTH)) + "日";
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                    // A parse failure leaves an empty date in the header instead of stopping the
                    // switch.
                    date = "";
                }
            } else {
                date = item.getDate();
            }
            holidayName = item.getName();
            holidayDate = date;

            // holidayName is assigned before these calls because loadHolidayDetail and
            // loadTopImage both look up by it.
            detailAdapter.setHeader(holidayName, holidayDate);
            loadHolidayDetail();
            loadTopImage(topImage);
            updateNavigation();
        }

        if (holidays.size() > index + 1) {
            HolidayItem item1 = holidays.get(index + 1);
            if (item1 != null && item1.getStatus() == 1) {
                nextText.setText(item1.getName());
            }

        }
        if (index - 1 >= 0) {
            HolidayItem item1 = holidays.get(index - 1);
            if (item1 != null && item1.getStatus() == 1) {
                upText.setText(item1.getName());
            }
        }


    }

    /**
     * Shows the current name and hides whichever arrow would leave the list; with a single entry
     * both arrows are hidden.
     */
    private void updateNavigation() {

        currentName.setText(holidayName);

        if (currentIndex == 0) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
        }

        if (currentIndex == holidays.size() - 1) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Looks up the stored record by holidayName, and if its description parses to a FestivalIntro,
     * the cards are replaced by its card list. A missing record or an empty description leaves the
     * current cards on screen.
     */
    private void loadHolidayDetail() {
        HolidayManager holidayManager = new HolidayManager();
        Holiday holiday = holidayManager.queryFestival(this, holidayName);
        if (null == holiday) {
            return;
        }

        String description = holiday.getDescription();
        FestivalIntro cityInfo = null;

        if (!StringUtils.isEmpty(description)) {
            // The description holds JSON for a FestivalIntro whose card list replaces the current
            // cards.
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().disableHtmlEscaping().create();
            cityInfo = gson.fromJson(description, new TypeToken<FestivalIntro>() {
            }.getType());
        }

        if (cityInfo != null) {
            holidayDetails.clear();
            holidayDetails.addAll(cityInfo.getCardInfos());
            detailAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Maps an exact festival or solar-term name to a remote file name and loads it with Glide into
     * the view using rounded options, skipping the memory cache. An unknown name loads an empty
     * source, so only the bundled fallback drawable shows. A name with extra text after it gets no
     * image, which is one reason onCreate trims the name first.
     */
    private void loadTopImage(ImageView backgroundImageView) {
        String imageUrl;
        String imageName;

        if (holidayName.equals("白露")) {
            imageName = "img_bailu";
        } else if (holidayName.equals("除夕")) {
            imageName = "img_chuxi";
        } else if (holidayName.equals("处暑")) {
            imageName = "img_chushu";
        } else if (holidayName.equals("春分")) {
            imageName = "img_chunfen";
        } else if (holidayName.equals("春节")) {
            imageName = "img_chunjie";
        } else if (holidayName.equals("大寒")) {
            imageName = "img_dahan";
        } else if (holidayName.equals("大暑")) {
            imageName = "img_dashu";
        } else if (holidayName.equals("大雪")) {
            imageName = "img_daxue";
        } else if (holidayName.equals("冬至")) {
            imageName = "img_dongzhi";
        } else if (holidayName.equals("端午节")) {
            imageName = "img_duanwujie";
        } else if (holidayName.equals("谷雨")) {
            imageName = "img_guyu";
        } else if (holidayName.equals("国庆节")) {
            imageName = "img_guoqingjie";
        } else if (holidayName.equals("寒露")) {
            imageName = "img_hanlu";
        } else if (holidayName.equals("惊蛰")) {
            imageName = "img_jingzhe";
        } else if (holidayName.equals("劳动节")) {
            imageName = "img_laodongjie";
        } else if (holidayName.equals("立春")) {
            imageName = "img_lichun";
        } else if (holidayName.equals("立冬")) {
            imageName = "img_lidong";
        } else if (holidayName.equals("立秋")) {
            imageName = "img_liqiu";
        } else if (holidayName.equals("立夏")) {
            imageName = "img_lixia";
        } else if (holidayName.equals("芒种")) {
            imageName = "img_mangzhong";
        } else if (holidayName.equals("清明")) {
            imageName = "img_qingming";
        } else if (holidayName.equals("清明节")) {
            imageName = "img_qingmingjie";
        } else if (holidayName.equals("秋分")) {
            imageName = "img_qiufen";
        } else if (holidayName.equals("霜降")) {
            imageName = "img_shuangjiang";
        } else if (holidayName.equals("夏至")) {
            imageName = "img_xiazhi";
        } else if (holidayName.equals("小寒")) {
            imageName = "img_xiaohan";
        } else if (holidayName.equals("小满")) {
            imageName = "img_xiaoman";
        } else if (holidayName.equals("小暑")) {
            imageName = "img_xiaoshu";
        } else if (holidayName.equals("小雪")) {
            imageName = "img_xiaoxue";
        } else if (holidayName.equals("雨水")) {
            imageName = "img_yushui";
        } else if (holidayName.equals("元旦")) {
            imageName = "img_yuandan";
        } else if (holidayName.equals("中秋节")) {
            imageName = "img_zhongqiujie";
        } else {
            imageName = "";
        }


        ImageOptions options = new ImageOptions.ImageOptionsBuilder().setRounded(true).build();

        if (!StringUtils.isEmpty(imageName)) {
            imageUrl = "http://res2.calendarapp.example:8091/static/holiday_img/" + imageName + ".jpg";

            Glide.with(this).load(imageUrl).error(R.drawable.solar_terms_bg).skipMemoryCache(true)
                    .apply(RequestOptionsFactory.createOptions(options)).into(backgroundImageView);
        } else {
            Glide.with(this).load("").placeholder(R.drawable.solar_terms_bg).error(R.drawable.solar_terms_bg).skipMemoryCache(true)
                    .apply(RequestOptionsFactory.createOptions(options)).into(backgroundImageView);
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceUtil.setStatusBarColor(this, 0);

        setContentView(R.layout.holiday_detail_layout);

        Intent intent = getIntent();
        holidayName = intent.getStringExtra("name");
        holidayDate = intent.getStringExtra("date");

        if (intent.hasExtra("is_from_mian")) {
            isFromMain = intent.getBooleanExtra("is_from_mian", false);
        }

        isSolarTerm = intent.getBooleanExtra("is_solar_term", false);
        if (intent.hasExtra("is_from_notify")) {
            StatService.onEvent(HolidayDetailActivity.this, "点击通知栏节日节气", "点击通知栏节日节气");
            isFromNotify = intent.getBooleanExtra("is_from_notify", false);
        }

        holidays.clear();
        HolidayManager holidayManager = new HolidayManager();

        if (isSolarTerm) {
            holidays.addAll(holidayManager.getSolarTermEntries(this));
        } else {
            holidays.addAll(holidayManager.getHolidayEntries());
        }
        // A name containing whitespace is cut at the first space, so a name followed by a space
        // and extra text matches the bare name in the list.
        if (DeviceUtil.hasWhitespace(holidayName)) {
            holidayName = holidayName.split(" ")[0];
        }

        // Matching and filtering share one pass: remove(i--) makes the loop re-read the slot the
        // next entry shifts into, so i always indexes the filtered list and currentIndex stays
        // valid. With [A status 0, B status 1] and name B, A is removed, B moves to 0 and
        // currentIndex becomes 0. If several entries match, the last one wins.
        for (int i = 0; i < holidays.size(); i++) {
            HolidayItem holidayItem = holidays.get(i);

            String itemName = holidayItem.getName();

            if (holidayItem.getStatus() != 0 && !StringUtils.isEmpty(itemName) && itemName.equals(holidayName)) {
                currentIndex = i;
            }

            if (holidayItem.getStatus() == 0) {
                holidays.remove(i--);
            }
        }


        // initRecyclerView creates detailAdapter and the neighbour labels, which loadHolidayDetail
        // and later showHolidayAt use, so it runs first.
        initRecyclerView();

        initViews();


        loadHolidayDetail();


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Key code 4 is KeyEvent.KEYCODE_BACK; it is handled like the back arrow, and the super
        // method is not called for it.
        if (keyCode == 4) {
            if(isFromNotify){
                Intent intent = new Intent(HolidayDetailActivity.this,MainTab.class);
                startActivity(intent);
            }

            HolidayDetailActivity.this.finish();
            HolidayDetailActivity.this.overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            return false;
        }

        return super.onKeyDown(keyCode, event);

    }


    @Override
    protected void onResume() {
        super.onResume();

    }
}
