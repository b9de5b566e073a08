/*
 * Shows one city's weather over a blurred full-screen background with an animated effect layer and
 * a scrolling list of forecast cards. The current weather code, wrapped in commas, is matched
 * against the code lists twice: applyWeatherBackground picks the drawable and sets isDay, then
 * showWeatherEffect picks an animation that reads isDay, so that order matters. Scrolling raises
 * blur and title opacity and fades the effects. Pull-to-refresh runs SaveCityTask, whose success
 * posts MSG_CITY_CHANGED so weatherHandler reloads the city from WeatherCache and redraws.
 * createShareBitmap renders the cards off-screen into one share image.
 */
package com.taltedex.calendar.weather.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltedex.calendar.utils.BitmapUtils;
import app.task.DateUtils;
import app.task.DayNightChecker;
import app.task.DisplayUtils;
import app.task.ImageUtils;
import app.task.StringUtils;
import app.weather.citylist.WeatherCardAdapter;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.weather.entities.CurrentWeather;
import com.taltedex.calendar.weather.entities.DayForecast;
import com.taltedex.calendar.weather.entities.LunarDate;
import com.taltedex.calendar.weather.entities.RecyclerItemClickListener;
import com.taltedex.calendar.weather.entities.SaveCityTask;
import com.taltedex.calendar.weather.entities.WeatherCache;
import com.taltedex.calendar.weather.entities.WeatherRefreshHeader;
import com.taltedex.calendar.weather.entities.WeatherResponse;
import com.taltedex.calendar.weather.star.StarSkyAnimation;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.Calendar;

/**
 * Implements OnCardActionListener so the adapter's card clicks reach onCardClick once initViews
 * registers this fragment as the adapter's listener.
 */
public class BlurredWeatherFragment extends WeatherBaseFragment implements WeatherCardAdapter.OnCardActionListener {


    private BlurredView blurredView;
    private RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    WeatherCardAdapter forecastAdapter;
    /**
     * Sum of all vertical scroll deltas since the listener was attached, clamped so it never drops
     * below 0; onScrolled derives blur, title opacity and effect alpha from it.
     */
    private int totalScrollY;
    private WeatherRefreshHeader refreshHeader;

    FrameLayout effectContainer;
    TextView titleBackground;
    ImageView sunIcon;

    MeteorView meteorView0;
    MeteorView meteorView1;
    MeteorView meteorView2;
    MeteorView meteorView3;

    StarSkyAnimation sunSkyView;
    RainEffectView rainView;
    SnowEffectView snowView;
    CloudEffectView cloudView;
    SunEffectView sunView;

    /**
     * Blur amount handed to blurredView, kept within 0..100; the value 100 also hides the sun
     * effect and makes the title background fully opaque.
     */
    private int blurLevel;
    private RecyclerItemClickListener itemTouchListener;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * The what value for messages that carry a city id under the key "cityid"; it is the only kind
     * of message weatherHandler acts on.
     */
    public static int MSG_CITY_CHANGED = 1;

    Context context;
    WeatherResponse cityWeather;
    Bitmap backgroundBitmap;

    /**
     * Set by applyWeatherBackground from sunrise and sunset; showWeatherEffect and showCloudEffect
     * read it, so it stays true until a background has been applied.
     */
    Boolean isDay = true;
    /**
     * Drawable picked by the last applyWeatherBackground call; createShareBitmap also sets it as
     * the header card's background.
     */
    int backgroundRes = R.drawable.night_qing_yun;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment and handles its messages there.
     */
    public Handler weatherHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CITY_CHANGED) {
                String cityId = msg.getData().getString("cityid");
                // Before onCreateView has run there is no adapter to update, so the message is
                // dropped.
                if (forecastAdapter == null) {
                    return;
                }
                // The full response is reloaded from the cache by id; a cache miss leaves the city
                // that is already shown.
                WeatherResponse weatherResponse = WeatherCache.getCity(context, cityId);
                if (weatherResponse == null) {
                    return;
                }
                cityWeather = weatherResponse;
                forecastAdapter.setWeatherData(cityWeather);
                CurrentWeather current = cityWeather.getCurrentConditions();
                if (current != null) {
                    // Commas on both sides make the code match only whole entries of the lists:
                    // code 1 becomes ",1,", which is found in ",1,31," but not inside
                    // ",14,15,...".
                    String weatherCode = "," + current.getWeatherCode() + ",";
                    if (cityWeather != null
                            && cityWeather.getForecastConditions() != null
                            && cityWeather.getForecastConditions().size() > 1) {
                        // Sunset and sunrise come from forecast entry 1, not entry 0; with fewer
                        // than two entries the fixed times 18:00 and 06:00 are used.
                        // applyWeatherBackground takes sunset before sunrise.
                        applyWeatherBackground(weatherCode,
                                ((DayForecast) cityWeather.getForecastConditions().get(1)).getSunset(),
                                ((DayForecast) cityWeather.getForecastConditions().get(1)).getSunrise());
                    } else {
                        applyWeatherBackground(weatherCode, "18:00", "06:00");
                    }
                    // Old animations are stopped before the new one is built, and this runs after
                    // applyWeatherBackground so the new effect sees the updated isDay.
                    stopAllEffects();
                    showWeatherEffect();
                }
            }
        }
    };


    /**
     * Set when scrollToItem targets an item below the laid-out range; the next onScrolled clears
     * it and calls scrollToItem again to align that item's top.
     */
    private boolean pendingScroll = false;
    private int pendingScrollPosition;
    /**
     * 0 makes scrollToItem animate the final offset, any other value jumps instantly; onCardClick
     * sets 0 and a tap on item 0 sets 1.
     */
    int scrollMode = 0;
    RelativeLayout meteorLayout;
    TwinklingRefreshLayout refreshLayout;


    /**
     * The last comma-wrapped code that was matched against the lists below.
     */
    String weatherCodeKey;
    /**
     * Each list starts and ends with a comma so a contains() test on a comma-wrapped code can only
     * match whole numbers.
     */
    public static String SUNNY_CODES      = ",0,30,";
    public static String CLOUDY_CODES     = ",1,31,";
    public static String FOG_CODES        = ",18,32,45,46,";
    public static String SNOW_CODES       = ",14,15,16,17,26,27,28,34,";
    public static String RAIN_CODES       = ",3,4,5,7,8,9,10,11,12,19,21,22,23,24,25,33,";
    public static String SAND_CODES       = ",20,29,36,";
    public static String OVERCAST_CODES   = ",2,";
    public static String SLEET_CODES      = ",6,";
    public static String WINDY_CODES      = ",35,";

    public BlurredWeatherFragment() {
    }

    /**
     * 判断是否需要刷新天气
     */
    private boolean needsWeatherRefresh() {
        // The timestamp of the current conditions is parsed and its distance from now comes from
        // DateUtils.timeDiff; a blank or zero timestamp leaves timeDiff at 0, and a non-numeric
        // one makes Long.parseLong throw NumberFormatException.
        long timeDiff = 0L;
        if (cityWeather != null && cityWeather.getCurrentConditions() != null) {
            String timestamp = cityWeather.getCurrentConditions().getTimestamp();
            if (!StringUtils.isBlank(timestamp)
                    && Long.parseLong(timestamp) != 0L) {
                timeDiff = DateUtils.timeDiff(Long.parseLong(timestamp),
                        System.currentTimeMillis());
            }
        }
        // Under Java precedence && binds tighter than ||, so this reads as (city present and
        // current conditions or forecast list missing or empty) or timeDiff of at least 60; a null
        // city keeps timeDiff at 0 and so yields false.
        boolean refresh = (cityWeather != null)
                && (cityWeather.getCurrentConditions() == null
                || cityWeather.getForecastConditions() == null
                || cityWeather.getForecastConditions().size() == 0)
                || timeDiff >= 60L;
        return refresh;
    }

    private void stopRainEffect() {
        if (rainView != null) rainView.stop();
    }

    private void showWeatherEffect() {
        // Without current conditions every effect is stopped and nothing new is shown.
        if (cityWeather == null || cityWeather.getCurrentConditions() == null) {
            stopAllEffects();
            return;
        }
        CurrentWeather current = cityWeather.getCurrentConditions();
        weatherCodeKey = "," + current.getWeatherCode() + ",";
        // Test order decides which effect wins: overcast shares the cloud effect, sleet reuses
        // snow, sand reuses fog, and codes in the windy list or in no list start nothing new.
        if (CLOUDY_CODES.contains(weatherCodeKey) || OVERCAST_CODES.contains(weatherCodeKey)) {
            showCloudEffect();
        } else if (SNOW_CODES.contains(weatherCodeKey)) {
            showSnowEffect();
        } else if (RAIN_CODES.contains(weatherCodeKey)) {
            showRainEffect();
        } else if (SUNNY_CODES.contains(weatherCodeKey)) {
            // Clear nights start the meteor views and the star sky, clear days show the sun
            // effect; isDay comes from the last applyWeatherBackground call.
            if (!isDay) {
                startMeteors();
                showSunSkyEffect();
            } else {
                showSunEffect();
            }
        } else if (SLEET_CODES.contains(weatherCodeKey)) {
            showSnowEffect();
        } else if (FOG_CODES.contains(weatherCodeKey)) {
            showFogEffect();
        } else if (SAND_CODES.contains(weatherCodeKey)) {
            showFogEffect();
        }
    }

    @SuppressLint("ValidFragment")
    public BlurredWeatherFragment(Context context, WeatherResponse city) {
        this.context = context;
        this.cityWeather = city;
    }


    @Override
    public void onCardClick(int lastPosition) {
        // Only a click reported for card 0 reacts: it animates card 1 up to the top of the list.
        if (lastPosition == 0) {
            scrollMode = 0;
            scrollToItem(recyclerView, 1);
        }
    }

    /**
     * 滚动到指定item位置
     */
    private void scrollToItem(RecyclerView recyclerView, int position) {
        // first and last are the adapter positions of the first and last attached children. A
        // target above them uses smoothScrollToPosition, a target among them is scrolled by its
        // child's top so it lands at the list top, and a target below them is scrolled into view
        // with pendingScroll set so onScrolled finishes the alignment.
        int first = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int last = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
        if (position < first) {
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= last) {
            // Example: first = 0 and position 1 give n = 1; if child 1's top is 640 px the list
            // scrolls up by 640 so card 1 sits at the top.
            int n = position - first;
            if (n >= 0 && n < recyclerView.getChildCount()) {
                int top = recyclerView.getChildAt(n).getTop();
                if (scrollMode == 0) {
                    recyclerView.smoothScrollBy(0, top);
                } else {
                    recyclerView.scrollBy(0, top);
                }
            }
        } else {
            recyclerView.smoothScrollToPosition(position);
            pendingScrollPosition = position;
            pendingScroll = true;
        }
    }

    private void stopSnowEffect() {
        if (null != snowView) snowView.stop();
    }

    /**
     * Each show method builds a fresh view, starts it, then replaces whatever the container held;
     * without a Context nothing is built, and without the container the new view is started but
     * never added.
     */
    private void showSnowEffect() {
        if (getContext() == null) {
            return;
        }
        snowView = new SnowEffectView(getContext());
        snowView.start();
        if (null != effectContainer) {
            effectContainer.removeAllViews();
            effectContainer.addView(snowView);
        }
    }

    private void showSunSkyEffect() {
        if (getContext() == null) {
            return;
        }
        sunSkyView = new StarSkyAnimation(getContext());
        sunSkyView.start(0, -1, true);
        if (null != effectContainer) {
            effectContainer.removeAllViews();
            effectContainer.addView(sunSkyView);
        }
    }

    private void showSunEffect() {
        if (getContext() == null) {
            return;
        }
        sunView = new SunEffectView(getContext());
        sunView.start();
        if (null != effectContainer) {
            effectContainer.removeAllViews();
            effectContainer.addView(sunView);
        }
    }


    /**
     * Chooses backgroundRes from the first code list that contains wetherCode, with a day or night
     * variant; fog and sand have one drawable each and unmatched codes fall back to the default.
     * The drawable is then decoded scaled to the screen size and handed to blurredView.
     */
    private void applyWeatherBackground(String wetherCode,String sunset,String sunrise) {

        // DayNightChecker receives sunrise first, the reverse of this method's parameter order.
        isDay = DayNightChecker.isDaytime(sunrise,sunset);
        weatherCodeKey = wetherCode;
        if (CLOUDY_CODES.contains(weatherCodeKey)) {
            if(!isDay) {
                backgroundRes = R.drawable.night_yun;
            }else{
                backgroundRes = R.drawable.day_yun;
            }
        } else if (SNOW_CODES.contains(weatherCodeKey)) {
            if(!isDay) {
                backgroundRes = R.drawable.night_xue;
            }else{
                backgroundRes=R.drawable.day_xue;
            }
        } else if (RAIN_CODES.contains(weatherCodeKey)) {
            if(!isDay) {
                backgroundRes = R.drawable.night_yu;
            }else{
                backgroundRes = R.drawable.day_yu;
            }
        } else if (SUNNY_CODES.contains(weatherCodeKey)) {
            if(!isDay) {
                backgroundRes = R.drawable.night_qing_yun;
                // The meteor layout is shown only for clear nights and hidden for clear days;
                // every other code leaves its visibility as it was.
                if(meteorLayout!=null){
                    meteorLayout.setVisibility(View.VISIBLE);
                }
            }else{
                backgroundRes = R.drawable.day_qing_yun;
                if(meteorLayout!=null){
                    meteorLayout.setVisibility(View.GONE);
                }
            }

        } else if (OVERCAST_CODES.contains(weatherCodeKey)) {
            if(!isDay) {
                backgroundRes = R.drawable.night_yintian;
            }else{
                backgroundRes = R.drawable.day_yintian;
            }
        } else if (SLEET_CODES.contains(weatherCodeKey)) {
            if(!isDay) {
                backgroundRes = R.drawable.night_yu_xue;
            }else{
                backgroundRes = R.drawable.day_yu_xue;
            }

        } else if (FOG_CODES.contains(weatherCodeKey)) {
            backgroundRes = R.drawable.wumai;
        } else if (SAND_CODES.contains(weatherCodeKey)) {
            backgroundRes = R.drawable.shachen;
        } else if(WINDY_CODES.contains(weatherCodeKey)){
            if(!isDay) {
                backgroundRes = R.mipmap.wind_night_bg;
            }else{
                backgroundRes = R.mipmap.wind_day_bg;
            }
        } else {
            backgroundRes = R.drawable.weather_default_bg;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // getResources needs the fragment attached, so before attachment only backgroundRes and
        // isDay change.
        if (isAdded()) {
            try {
                // Any bitmap still held in this field is recycled before the next one is decoded.
                if(backgroundBitmap!=null&&!backgroundBitmap.isRecycled()){
                    backgroundBitmap.recycle();
                    backgroundBitmap = null;
                }
                backgroundBitmap = BitmapUtils.decodeScaledResource(getResources(), backgroundRes,
                        DisplayUtils.getScreenWidth(getContext()), DisplayUtils.getScreenHeight(getContext()));
                blurredView.setBlurredImg(backgroundBitmap);
                // The field is cleared once blurredView has the bitmap, so onPause finds null here
                // and does not recycle the image the view was given.
                if(backgroundBitmap!=null) {
                    backgroundBitmap = null;
                }
            } catch (OutOfMemoryError error) {
            }
        }
    }
    /**
     * 请求更新天气数据
     */
    private void requestWeatherUpdate(final Context context,String cityName,final String cityId) {
        if(context==null){
            return;
        }
        new SaveCityTask(context,false, new SaveCityTask.SaveCityListener() {
            @Override
            public void onFailed() {
                refreshLayout.finishRefreshing();
            }

            @Override
            public void onResult(Boolean result) {
                refreshLayout.finishRefreshing();
                if (result) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message message = Message.obtain();
                    Bundle data = new Bundle();
                    data.putString("cityid", cityId);
                    message.setData(data);
                    message.what = MSG_CITY_CHANGED;
                    // The handler later rebuilds adapter data, background and effects; a null
                    // cache entry, there or just below, keeps the old response.
                    weatherHandler.sendMessage(message);
                    WeatherResponse weatherResponse = WeatherCache.getCity(context, cityId);
                    if (null != weatherResponse) {
                        cityWeather = weatherResponse;
                    }
                }
            }
        }).execute(cityName,"",cityId);
    }


    private void stopMeteors() {
        if (meteorView0 != null) meteorView0.stop();
        if (meteorView1 != null) meteorView1.stop();
        if (meteorView2 != null) meteorView2.stop();
        if (meteorView3 != null) meteorView3.stop();
    }

    /**
     * Each meteor view is started only if initViews found it in the layout.
     */
    private void startMeteors() {
        if (meteorView0 != null) meteorView0.start();
        if (meteorView1 != null) meteorView1.start();
        if (meteorView2 != null) meteorView2.start();
        if (meteorView3 != null) meteorView3.start();
    }

    @Override
    public void onCardEvent(boolean success, String cityId) {

    }

    private void showRainEffect() {
        if (getContext() == null) {
            return;
        }
        rainView = new RainEffectView(getContext());
        rainView.start();
        if (null != effectContainer) {
            effectContainer.removeAllViews();
            effectContainer.addView(rainView);
        }
    }

    private void showCloudEffect() {
        if (getContext() == null) {
            return;
        }
        // cloudView is rebuilt on each display, so its day and fog flags match the current
        // weather.
        cloudView = new CloudEffectView(getContext(), isDay, false);
        cloudView.start();
        if (null != effectContainer) {
            effectContainer.removeAllViews();
            effectContainer.addView(cloudView);
        }
    }

    private void stopCloudEffect() {
        if (null != cloudView) cloudView.stop();
    }

    /**
     * Fog shares the cloud view class with the fog flag set and day forced to false; as cloudView
     * holds whichever was built last, stopCloudEffect and stopFogEffect stop the same view.
     */
    private void showFogEffect() {
        if (getContext() == null) {
            return;
        }
        cloudView = new CloudEffectView(getContext(), false, true);
        cloudView.start();
        if (null != effectContainer) {
            effectContainer.removeAllViews();
            effectContainer.addView(cloudView);
        }
    }

    private void stopFogEffect() {
        if (null != cloudView) cloudView.stop();
    }

    @Override
    public void onDestroy() {
        // Drops queued MSG_CITY_CHANGED messages so none is handled after the fragment is
        // destroyed.
        super.onDestroy();
        if(null != weatherHandler){
            weatherHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Runs on every onCreateView, even when rootView is reused, so it rebinds the refresh header,
     * adapter and listeners each time. The background is applied here from the stored city before
     * the adapter is built; effects start later, in onVisibilityChanged.
     */
    private void initViews(View rootView, Context context) {
        layoutManager = new LinearLayoutManager(context);
        sunIcon = rootView.findViewById(R.id.sun_icon);
        sunIcon.setVisibility(View.GONE);
        effectContainer = rootView.findViewById(R.id.fllayout);
        titleBackground = rootView.findViewById(R.id.weather_layout_bg);
        // The title background starts fully opaque; the first scroll event resets its alpha from
        // blurLevel.
        titleBackground.getBackground().setAlpha(255);
        meteorLayout = rootView.findViewById(R.id.meteor_layout);
        meteorView0 = rootView.findViewById(R.id.img_meteor0);
        meteorView1 = rootView.findViewById(R.id.img_meteor1);
        meteorView2 = rootView.findViewById(R.id.img_meteor2);
        meteorView3 = rootView.findViewById(R.id.img_meteor3);
        refreshHeader = new WeatherRefreshHeader(context);
        refreshHeader.setRefreshHeaderColorFilter(context.getResources().getColor(R.color.white));
        refreshLayout = rootView.findViewById(R.id.refresher);
        refreshLayout.setHeaderView(refreshHeader);
        refreshLayout.setHeaderHeight(64);
        refreshLayout.setMaxHeadHeight(100);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // The request uses the fragment's context field rather than the layout passed to
                // this listener.
                if(cityWeather!=null) {
                    requestWeatherUpdate(BlurredWeatherFragment.this.context,cityWeather.getCityName(),cityWeather.getCityId());
                }
            }
        });
        blurredView = (BlurredView) rootView.findViewById(R.id.blurredview);
        CurrentWeather current = null;
        if(cityWeather !=null&& cityWeather.getCurrentConditions()!=null){
            current = cityWeather.getCurrentConditions();
            weatherCodeKey = "," + current.getWeatherCode() + ",";
            if(cityWeather !=null
                    && cityWeather.getForecastConditions()!=null
                    && cityWeather.getForecastConditions().size()>1){
                applyWeatherBackground(weatherCodeKey,
                        ((DayForecast) cityWeather.getForecastConditions().get(1)).getSunset(),
                        ((DayForecast) cityWeather.getForecastConditions().get(1)).getSunrise());
            }else{
                applyWeatherBackground(weatherCodeKey,"18:00","06:00");
            }


        }
        forecastAdapter = new WeatherCardAdapter(context, cityWeather);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(forecastAdapter);

        forecastAdapter.setListener(this);
        // Old listeners are removed before new ones are added, so repeated initViews calls on the
        // reused RecyclerView do not stack handlers.
        if (itemTouchListener != null) {
            recyclerView.removeOnItemTouchListener(itemTouchListener);
        }
        itemTouchListener = new RecyclerItemClickListener(new RecyclerItemClickListener.OnItemClickCallback() {
            @Override
            public void onItemClick(View childView, int position) {
                // A tap on item 0 jumps instantly to item 1 (scrollMode 1), while a click reported
                // through onCardClick animates.
                if (position == 0) {
                    scrollMode = 1;
                    scrollToItem(recyclerView, 1);
                }
            }

            @Override
            public void onItemLongClick(View childView, int position) {
            }

            @Override
            public void onItemDoubleClick(View childView, int position) {
            }
        });
        recyclerView.addOnItemTouchListener(itemTouchListener);
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example at totalScrollY 400: blur top 40, blurLevel 80, raw alpha 50, which
                // becomes (200 - 50) * 255 / 200 = 191, and the title alpha is 80 * 2.55 = 204.
                totalScrollY += dy;
                if(totalScrollY<0){
                    totalScrollY = 0;
                }
                int alphaVlue = 255;
                // Past 1000 px the blur is pinned at 100 and the raw alpha at 255, which the steps
                // below turn into an effect alpha of 50 and a title alpha of 255.
                if (Math.abs(totalScrollY) > 1000) {
                    blurredView.setBlurredTop(100);
                    blurLevel = 100;
                    alphaVlue = 255;
                } else {
                    blurredView.setBlurredTop(totalScrollY / 10);
                    blurLevel = Math.abs(totalScrollY) / 5;
                    alphaVlue = Math.abs(totalScrollY) / 8;
                }
                if(blurLevel<0){
                    blurLevel = 0;
                }
                if(blurLevel>100){
                    blurLevel = 100;
                }
                blurredView.setBlurredLevel(blurLevel);
                if(alphaVlue>200){
                    alphaVlue = 200;
                }
                // Inverts the raw value so effects fade as the list scrolls: 0 maps to 255 and 200
                // maps to 0, then the floor keeps effects at 50 or more.
                alphaVlue = (200 - alphaVlue) *255 / 200;
                if(alphaVlue < 50){
                    alphaVlue = 50;
                }
                if(rainView!=null){
                    rainView.setImgAlpha(alphaVlue);
                }
                if(snowView!=null){
                    snowView.setAlpha(alphaVlue);
                }
                // The sun effect is not faded; it is hidden only at full blur.
                if(blurLevel<100){
                    if(sunView!=null){
                        sunView.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(sunView!=null){
                        sunView.setVisibility(View.GONE);
                    }

                }
                if(cloudView!=null){
                    cloudView.setAlpha(alphaVlue);
                }
                titleBackground.setVisibility(View.VISIBLE);
                titleBackground.getBackground().setAlpha((int) (blurLevel * 2.55));
                // Second half of a deferred scrollToItem: once the smooth scroll has brought item
                // 1 into the laid-out range this call aligns its top. The flag is cleared first,
                // and scrollToItem sets it again if item 1 is still below the range.
                if (pendingScroll) {
                    pendingScroll = false;
                    scrollToItem(BlurredWeatherFragment.this.recyclerView, 1);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    protected void onVisibilityChanged(final boolean visible) {
        super.onVisibilityChanged(visible);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    showWeatherEffect();
                } else {
                    stopAllEffects();
                }
            }
        });
        if (visible) {
            // A refresh starts only when the adapter has cards and needsWeatherRefresh reports
            // stale or incomplete data.
            if (forecastAdapter != null
                    && forecastAdapter.getItemCount() > 0
                    && needsWeatherRefresh()) {
                if (refreshLayout != null) {
                    refreshLayout.startRefresh();
                }
            }
        } else {
            if (null != refreshLayout) refreshLayout.finishRefreshing();
        }
    }

    public void pauseSunSkyEffect(){
        if(sunSkyView!=null){
            sunSkyView.pause();
        }
    }
    /**
     * Stops every effect view built so far, skipping null ones; the star sky is paused rather than
     * stopped.
     */
    public void stopAllEffects() {
        stopSunEffect();
        stopCloudEffect();
        stopSnowEffect();
        stopRainEffect();
        stopMeteors();
        pauseSunSkyEffect();
        stopFogEffect();
    }
    public void stopSunEffect(){
        if (null != sunView) sunView.stop();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView comes from the base class and is inflated only once, so a recreated view reuses
        // the same hierarchy.
        if(rootView == null){
            this.rootView = inflater.inflate(R.layout.blurred_weather_activity, container, false);
        }
        initViews(rootView,getActivity());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Recycles a bitmap still held in the field; after applyWeatherBackground has handed one
        // to blurredView the field is already null.
        if(backgroundBitmap!=null&&!backgroundBitmap.isRecycled()){
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    /**
     * Renders the list's cards off-screen into one tall share image: card 0 as a header with the
     * given title and a date plus lunar line, cards 1 to itemCount-2 stitched on a strip of the
     * blurred background, then the QR drawable. Returns null when the list or its adapter is
     * missing. context must be an Activity, since it is cast for the status bar height.
     */
    public Bitmap createShareBitmap(Context context, String text){
        if(recyclerView == null){
            return null;
        }
        RecyclerView.Adapter adapter=recyclerView.getAdapter();
        if(adapter == null){
            return null;
        }
        int itemCount = adapter.getItemCount();
        // 使用最大内存的8th作为图片缓存
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 8;
        // Keys are item positions as strings, "0" for the header card.
        LruCache<String,Bitmap> bitmapCache = new LruCache<String,Bitmap>(cacheSize);
        int width = DisplayUtils.getScreenWidth(context);
        float density = DisplayUtils.getDensity(getActivity());
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder,0);
        // The header gets 50 dp of top padding for the text drawn later and a negative bottom
        // padding of 85 dp, and is laid out to the screen height minus the status bar.
        holder.itemView.setPadding(0, (int) (50 * density), 0, -(int) (85 * density));
        holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        holder.itemView.layout(0, 0, width, DisplayUtils.getScreenHeight(context) - DisplayUtils.getStatusBarHeight((Activity) context));
        holder.itemView.setDrawingCacheEnabled(true);
        holder.itemView.buildDrawingCache();
         holder.itemView.setBackgroundResource(backgroundRes);
        Bitmap bitmap0 = holder.itemView.getDrawingCache();
        if (null != bitmap0) {
            // The drawing cache is copied at the same size before any text is drawn on it.
            bitmap0 = Bitmap.createScaledBitmap(bitmap0, bitmap0.getWidth(), bitmap0.getHeight(), true);
            Canvas canvas = new Canvas(bitmap0);
            Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mTextPaint.setColor(Color.WHITE);
            mTextPaint.setTextSize((int) (16 * density));
            mTextPaint.setDither(true);
            mTextPaint.setFilterBitmap(true);
            mTextPaint.setAntiAlias(true);
            Rect bounds = new Rect();
            mTextPaint.getTextBounds(text, 0, text.length(), bounds);
            // Centres the title horizontally with its baseline at 30 dp; on a 1080 px wide image
            // with text 300 px wide it starts at 390 px.
            canvas.drawText(text, bitmap0.getWidth() / 2 - bounds.width() / 2, 30 * density, mTextPaint);
            // 日期农历
            LunarDate lunarDate = new LunarDate(Calendar.getInstance());
            String outText = DateUtils.getYearString() + " "
                    +DateUtils.getMonthDayString() + "   "
                    +context.getResources().getString(R.string.lunar_text)+lunarDate.getLunarText();

            mTextPaint.setTextSize((int) (13 * density));
            mTextPaint.getTextBounds(outText, 0, outText.length(), bounds);
            // The date and lunar line uses a 13 dp size and a 55 dp baseline, below the title.
            canvas.drawText(outText, bitmap0.getWidth() / 2 - bounds.width() / 2, 55 * density, mTextPaint);
            // 文字渲染完毕，缓存0项图片
            bitmapCache.put(String.valueOf(0), bitmap0);            // 缓存其余视图Bitmap图片
        }
        int totalWeight = 0;
        // Only items 1 to itemCount-2 are rendered and stitched; the last item is never drawn.
        // With fewer than three items totalWeight stays 0, and the stitched section is skipped.
        for (int i = 1, len = itemCount - 1; i < len; i++) {
            holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder,i);
            holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            holder.itemView.layout(0, 0, width, holder.itemView.getMeasuredHeight());
            holder.itemView.setDrawingCacheEnabled(true);
            holder.itemView.buildDrawingCache();
            Bitmap bitmap = holder.itemView.getDrawingCache();
            if (bitmap != null) {
                bitmapCache.put(String.valueOf(i), bitmap);
            }
            // totalWeight sums the measured card heights and becomes the height of the stitched
            // strip.
            totalWeight += holder.itemView.getMeasuredHeight();
        }
        if (totalWeight == 0) {
            // Returns only the header merged with the QR drawable, with no blurred strip.
            return ImageUtils.mergeBitmaps(bitmapCache.get(String.valueOf(0)),
                    BitmapFactory.decodeResource(getResources(), R.drawable.share_qr_code));
        }
         // 获得模糊图形对象

        Bitmap blurredBitmap = blurredView.getmBlurredBitmap();
        // 图片裁剪，取模糊图底部五分之一
        int cropHeight = blurredBitmap.getHeight() / 5;
        // Example: a 1080 x 1920 blurred bitmap gives cropHeight 384 taken from y 1536; if two
        // cards measure 300 and 500 px, the strip is stretched to width x 800 and the cards are
        // drawn at y 0 and 300.
        Bitmap cropBitmap = Bitmap.createBitmap(blurredBitmap, 0, blurredBitmap.getHeight() - cropHeight, blurredBitmap.getWidth(),
                cropHeight, null, false);
        // 拉伸为整个图片宽度
        cropBitmap = Bitmap.createScaledBitmap(cropBitmap, width, totalWeight, true);
        // 画图
        Canvas canvas = new Canvas(cropBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        int top = 0;
        // 遍历第1项至倒数第二项
        for (int i = 1, len = itemCount - 1; i < len; i++) {
            Bitmap bitmap = bitmapCache.get(String.valueOf(i));
            // 顶格拼接
            canvas.drawBitmap(bitmap, 0, top, paint);
            top += bitmap.getHeight();
        }
        // 依次合并第0项图片、拼接图与二维码
        Bitmap tmpBitmap = bitmapCache.get(String.valueOf(0));
        tmpBitmap = ImageUtils.mergeBitmaps(tmpBitmap, cropBitmap);
        Bitmap QRBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_qr_code);
        // Merging runs in the order header, stitched strip, QR drawable.
        tmpBitmap = ImageUtils.mergeBitmaps(tmpBitmap, QRBitmap);
        return tmpBitmap;
    }
}
