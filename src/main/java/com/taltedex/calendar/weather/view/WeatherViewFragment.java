/*
 * Shows a swipeable pager of weather pages, one BlurredWeatherFragment per city read from
 * WeatherCache, with dot indicators and a header holding the city name, a location icon and
 * today's date with its lunar date. onCreateView picks a preferred city id (intent extra, then
 * SettingsStore, then the located city), then loadCities fills the cities and pages lists in the
 * same order and sets currentIndex to the preferred city. Page swipes, addCity and refreshCities
 * all change currentIndex or the lists, then redraw the dots and header from them. Sharing either
 * opens ShareActivity for the current city or renders the current page to an image in an AsyncTask
 * and broadcasts its saved path.
 */
package com.taltedex.calendar.weather.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.weather.WeatherAddCity;
import com.taltedex.calendar.weather.entities.ActivityUtils;
import com.taltedex.calendar.weather.entities.CurrentWeather;
import com.taltedex.calendar.weather.entities.LunarDate;
import com.taltedex.calendar.weather.entities.WeatherCache;
import com.taltedex.calendar.weather.entities.WeatherResponse;
import com.taltedex.calendar.weather.share.ShareActivity;

import app.weather.citylist.PagerFragmentAdapter;
import app.task.DateUtils;
import app.task.ImageUtils;
import app.task.StringUtils;
import settings.LocationPreferences;
import settings.SettingsStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The cities and pages lists run in parallel: loadCities rebuilds both from the same cache read
 * and addCity appends one entry to each, so currentIndex selects the same city in both, and in
 * pointViews after the dots are redrawn.
 */
public class WeatherViewFragment extends Fragment implements View.OnClickListener {

    // 地址管理
    private RelativeLayout cityLayout;
    private ViewPager viewPager;
    PagerFragmentAdapter pagerAdapter;
    TextView temperatureView;
    TextView cityNameView;
    ImageView locationIcon;

    /**
     * The adapter is given this same list object in onCreateView, so loadCities and addCity change
     * what the pager shows by editing it in place rather than replacing it.
     */
    private List<Fragment> pages = new ArrayList<>(); // 页卡视图集合
    private ImageView pointView;// 导航一个小圆点
    private LinearLayout pointContainer;
    /**
     * Rebuilt by updatePointIndicators with one entry per page; the page-change listener indexes
     * it by pager position.
     */
    private ImageView[] pointViews;

    int currentIndex = 0; // 当前页卡编号
    /**
     * Set to the last fragment created by loadCities or addCity, so after loadCities it is the
     * page of the last city rather than the page at currentIndex.
     */
    BlurredWeatherFragment currentPage;

    LocationPreferences locationHelper;
    Handler updateHandler = new Handler();
    /**
     * Preferred city to select; loadCities moves currentIndex to the cached city whose id matches
     * it.
     */
    String cityId;
    List<WeatherResponse> cities = new ArrayList<>();
    WeatherResponse city = null;
    /**
     * Update time of the initially selected city's current conditions; 0 means there was none and
     * the update-time text stays empty.
     */
    long lastUpdateTime = 0;

    boolean isCurrentLocation = false;
    /**
     * On MSG_CITY_CHANGED it reloads only the cities list from WeatherCache, leaving pages, dots
     * and header as they were.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == BlurredWeatherFragment.MSG_CITY_CHANGED) {

                msg.getData().getString("cityid");
                if (cities == null) {
                    cities = new ArrayList<>();
                }
                cities.clear();
                cities.addAll(WeatherCache.listCities(getActivity()));
                return;

            }
        }
    };

    /**
     * The lint check is suppressed because the system re-creates fragments through the empty
     * constructor, which would leave city null after re-creation.
     */
    @SuppressLint("ValidFragment")
    public WeatherViewFragment(WeatherResponse city) {
        this.city = city;
    }

    public WeatherViewFragment() {

    }


    @Override
    @RequiresApi(api = 17)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.weather_viewpage_layout, container, false);

        TextView date = (TextView) view.findViewById(R.id.date);
        LunarDate lunarDate = new LunarDate(Calendar.getInstance());
        // The date line joins today's text, its detail text and the lunar label with the lunar
        // date for the current calendar day.
        date.setText(DateUtils.getTodayText() + " " + DateUtils.getTodayDetailText() + "   " + getActivity().getResources().getString(R.string.lunar_text) + lunarDate.getLunarDateText());

        viewPager = (ViewPager) view.findViewById(R.id.basePager);
        pointContainer = (LinearLayout) view
                .findViewById(R.id.viewGroup);

        cityLayout = (RelativeLayout) view.findViewById(R.id.city_layout);
        cityLayout.setOnClickListener(this);


        // The preferred city id is chosen in order: a non-empty "cityid" intent extra, then the
        // saved current city id, then the located city id unless it is empty or "0".
        if (getActivity().getIntent().hasExtra("cityid")) {
            if (!StringUtils.isEmpty(getActivity().getIntent().getStringExtra("cityid"))) {
                cityId = getActivity().getIntent().getStringExtra("cityid");

            }

        }

        locationHelper = new LocationPreferences(getActivity());
        if (StringUtils.isEmpty(cityId)) {
            SettingsStore settingsStore = new SettingsStore(getActivity());
            String tempCityId = settingsStore.getCurrentCityId();
            if (!StringUtils.isEmpty(tempCityId)) {
                cityId = tempCityId;
            } else {

                if (locationHelper != null) {
                    String defaultCityId = locationHelper.getLocationCityId();
                    if (!StringUtils.isEmpty(defaultCityId) && !defaultCityId.equals("0")) {
                        cityId = defaultCityId;
                    }


                }


            }

        }


        // Must run before the adapter is built so the pages list already holds one fragment per
        // cached city.
        loadCities();
        pagerAdapter = new PagerFragmentAdapter(getChildFragmentManager(), pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex, false);
        viewPager.addOnPageChangeListener(new PageChangeListener());


        cityNameView = (TextView) view.findViewById(R.id.city_name);
        locationIcon = (ImageView) view.findViewById(R.id.location_icon);

        // Sets the header for the starting page; unlike updateCityHeader, the location icon here
        // follows the city's location flag instead of comparing its id with the stored location
        // city id.
        if (cities != null && cities.size() > currentIndex && cities.get(currentIndex) != null) {
            WeatherResponse city = cities.get(currentIndex);
            if (city != null) {
                String text = "";
                // A located city shows the name kept in LocationPreferences instead of the name
                // inside the weather response.
                if (city.getLocationFlag()) {
                    if (locationHelper == null) {
                        locationHelper = new LocationPreferences(getActivity());
                    }
                    text = locationHelper.getLocationCityName();

                } else {
                    text = city.getCityName();

                }
                cityNameView.setText(text);
                // Names over 10 characters drop to 13sp: an 11-character name gets 13, a
                // 10-character one keeps 18.
                if (text.length() > 10) {
                    cityNameView.setTextSize(13);
                } else {
                    cityNameView.setTextSize(18);
                }
                CurrentWeather currentConditions = city.getCurrentConditions();
                if (currentConditions != null) {
                    // The update time is stored as a numeric string; a non-numeric value makes
                    // parseLong throw NumberFormatException.
                    lastUpdateTime = Long.parseLong(currentConditions.getUpdateTime());
                }

                if (city.getLocationFlag()) {
                    locationIcon.setVisibility(View.VISIBLE);

                } else {
                    locationIcon.setVisibility(View.GONE);
                }

            } else {
                locationIcon.setVisibility(View.GONE);
            }

        } else {
            locationIcon.setVisibility(View.GONE);
        }

        // Holds the formatted last-update time and starts hidden.
        temperatureView = (TextView) view.findViewById(butterknife.R.id.text);
        temperatureView.setVisibility(View.GONE);
        if (lastUpdateTime == 0) {
            temperatureView.setText("");
        } else {
            temperatureView.setText(DateUtils.formatUpdateTime(lastUpdateTime));
        }


        // Drawn after loadCities so the number of dots equals the number of pages.
        updatePointIndicators(getActivity());

        RelativeLayout shareButton = (RelativeLayout) view.findViewById(R.id.share_bt);
        shareButton.setVisibility(View.GONE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both storage permissions must be granted; if either is missing, this click only
                // requests both with request code 100 and does not share.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            100);
                } else {
                    shareWeather();
                }
            }
        });
        return view;
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // This only acts when the last page is the scroll position, e.g. with 3 pages only
            // when position is 2. In that case the last dot is marked selected.
            int length = pointViews.length;
            if (length - 1 == position) {
                for (int i = 0; i < length; i++) {
                    pointViews[position]
                            .setBackgroundResource(R.drawable.point_selected);
                    if (position != i) {
                        pointViews[i].setBackgroundResource(R.drawable.point);
                    }
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Stored before the header update so getCurrentPage, shareWeather and the share task
            // all follow the page now shown.
            currentIndex = position;
            int length = pointViews.length;
            // When the dots were not redrawn after the pages changed, a position past the array
            // skips the dot update while the header still changes.
            if (length > position) {
                for (int i = 0; i < length; i++) {
                    pointViews[position]
                            .setBackgroundResource(R.drawable.point_selected);
                    if (position != i) {
                        pointViews[i].setBackgroundResource(R.drawable.point);
                    }
                }
            }

            updateCityHeader(currentIndex);
        }
    }

    /**
     * Empties the container and creates one dot per page, selecting the one at currentIndex; with
     * no pages the container ends up empty and pointViews has length 0.
     */
    private void updatePointIndicators(Context context) {

        if (pointContainer != null) {
            pointContainer.removeAllViews();
        }

        pointViews = new ImageView[pages.size()];
        // 绘制一个默认的点
        LinearLayout.LayoutParams lp;
        for (int i = 0; i < pages.size(); i++) {
            // 创建一个ImageView对象
            pointView = new ImageView(context);
            // LayoutParams sizes are pixels, so each dot is 10x10 px with 5 px on its left and
            // right.
            lp = new LinearLayout.LayoutParams(10, 10);
            lp.setMargins(5, 0, 5, 0);
            pointView.setLayoutParams(lp);
            pointViews[i] = pointView;
            // 当前页对应的点为选中状态
            if (i == currentIndex) {
                pointViews[i]
                        .setBackgroundResource(R.drawable.point_selected);
            } else {
                pointViews[i].setBackgroundResource(R.drawable.point);
            }
            if (pointContainer != null) {
                pointContainer.addView(pointViews[i]);// 为了显示出来
            }
        }

    }

    /**
     * The parameter shadows the field. An index outside cities hides the location icon and leaves
     * the previous city name in place; otherwise the icon shows only when the stored location city
     * id equals this city's id.
     */
    private void updateCityHeader(int currentIndex) {

        if (cities != null && cities.size() > currentIndex && currentIndex >= 0) {
            WeatherResponse city = cities.get(currentIndex);
            if (city != null) {
                String text = "";
                if (city.getLocationFlag()) {
                    if (locationHelper == null) {
                        locationHelper = new LocationPreferences(getActivity());
                    }
                    text = locationHelper.getLocationCityName();

                } else {
                    text = city.getCityName();

                }
                cityNameView.setText(text);
                if (text.length() > 10) {
                    cityNameView.setTextSize(13);
                } else {
                    cityNameView.setTextSize(18);
                }
                if (new LocationPreferences(getActivity()).getLocationCityId().equals(city.getCityId())) {
                    locationIcon.setVisibility(View.VISIBLE);
                } else {
                    locationIcon.setVisibility(View.GONE);
                }

            } else {
                locationIcon.setVisibility(View.GONE);
            }

        } else {
            locationIcon.setVisibility(View.GONE);
        }

    }

    /**
     * Appends the city to both lists with a new page and notifies the adapter. When this makes
     * more than one city, currentIndex jumps to the new last page: with 2 cities before, size
     * becomes 3 and currentIndex becomes 2. With one city the index is left unchanged.
     */
    public void addCity(WeatherResponse city, boolean isCurrentLocation) {

        this.city = city;
        this.isCurrentLocation = isCurrentLocation;
        if (pages == null) {
            pages = new ArrayList<>();
        }
        cities.add(city);

        currentPage = new BlurredWeatherFragment(getActivity(), city);
        pages.add(currentPage);
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        if (cities.size() > 1) {
            currentIndex = cities.size() - 1;
        }
        if (viewPager != null && currentIndex < cities.size()) {
            viewPager.setCurrentItem(currentIndex, false);
        }
        updateCityHeader(currentIndex);
        // Dots are redrawn after the page is added so the new page gets its own dot.
        updatePointIndicators(getActivity());
    }

    /**
     * Replaces every page with a new fragment built from the current cities, notifying the adapter
     * once after clearing and once after refilling, then returns to currentIndex; any exception is
     * swallowed.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (cities != null && cities.size() > 0) {
                    pages.clear();
                    pagerAdapter.notifyDataSetChanged();
                    for (int i = 0; i < cities.size(); i++) {
                        BlurredWeatherFragment page = new BlurredWeatherFragment(getActivity(), cities.get(i));
                        pages.add(page);
                    }
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(currentIndex, false);
                }

            } catch (Exception e) {
            }
        }
    };

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Returns the page at currentIndex, or null when the index is past the end of pages.
     */
    public BlurredWeatherFragment getCurrentPage() {

        if (pages != null && pages.size() > currentIndex) {

            return (BlurredWeatherFragment) pages.get(currentIndex);

        } else {
            return null;
        }

    }

    /**
     * Acts on currentPage, the last fragment created, which is not looked up from currentIndex.
     */
    public void refreshCurrentPage() {

        if (currentPage != null) {
            currentPage.stopAllEffects();
        }

    }

    /**
     * An empty cityId falls back to the located city id when it is non-empty and not "0"; if that
     * is unusable too, the previously stored cityId is kept. The viewPager must already exist, so
     * this needs onCreateView to have run.
     */
    public void refreshCities(Context context, String cityId) {

        if (StringUtils.isEmpty(cityId)) {

            String defaultCityId = new LocationPreferences(context).getLocationCityId();
            if (!StringUtils.isEmpty(defaultCityId) && !defaultCityId.equals("0")) {
                this.cityId = defaultCityId;
            }

        } else {
            this.cityId = cityId;
        }
        loadCities();
        if (pagerAdapter != null) {
            // The adapter gets the rebuilt pages list so the pager drops the fragments made by the
            // earlier load.
            pagerAdapter.resetFragments(pages);
        }
        // loadCities already keeps currentIndex below the list size when there are cities. With an
        // empty list it stays 0.
        if (currentIndex >= cities.size() && cities.size() > 0) {
            currentIndex = cities.size() - 1;
        }

        updatePointIndicators(context);
        updateCityHeader(currentIndex);
        // Without the false argument the pager animates its move to the selected page.
        viewPager.setCurrentItem(currentIndex);
    }

    /**
     * Clears and refills cities from WeatherCache and builds one page per entry in the same order,
     * including entries that are null. The loop does not stop at a match, so if two cities share
     * the preferred id, the later index wins.
     */
    public void loadCities() {

        if (pages == null) {
            pages = new ArrayList<>();
        }
        pages.clear();
        if (cities == null) {
            cities = new ArrayList<>();
        }
        cities.clear();
        cities.addAll(WeatherCache.listCities(getActivity()));
        if (cities != null && cities.size() > 0) {

            for (int i = 0; i < cities.size(); i++) {
                WeatherResponse city = cities.get(i);
                currentPage = new BlurredWeatherFragment(getActivity(), city);
                pages.add(currentPage);
                if (!StringUtils.isEmpty(cityId)) {
                    if (city != null && !StringUtils.isEmpty(city.getCityId())) {
                        if (city.getCityId().equals(cityId)) {
                            currentIndex = i;
                        }
                    }
                }

            }
        }

        // When no city matches, a previous index still in range is kept; one out of range resets
        // to 0, e.g. index 4 with 3 cities becomes 0.
        if (currentIndex >= cities.size() || currentIndex < 0) {
            currentIndex = 0;
        }
        SettingsStore settingsStore = new SettingsStore(getActivity());
        // Saved ids skip the located city and null entries and each id ends with a comma: cities
        // A, B and a located one give "A,B,", and an empty list gives "".
        if (cities != null && settingsStore.isSaveCityIdsEnabled()) {
            String cityIdArr = "";
            for (int i = 0; i < cities.size(); i++) {

                if (cities.get(i) != null && !cities.get(i).getLocationFlag()) {
                    cityIdArr += cities.get(i).getCityId() + ",";
                }

            }
            settingsStore.setCityIds(cityIdArr);
        }

    }

    /**
     * The viewPager must exist. When the item changes, the page-change listener updates the dots
     * and header.
     */
    public void setCurrentIndex(int currentIndex) {

        this.currentIndex = currentIndex;
        viewPager.setCurrentItem(this.currentIndex, false);

    }

    @Override
    public void onClick(View v) {

        // The add-city screen is started from the activity that hosts the view with request code
        // 3, so its result goes to that activity.
        if (v.getId() == R.id.city_layout) {
            Intent intent = new Intent(getActivity(), WeatherAddCity.class);
            ActivityUtils.findActivity(v).startActivityForResult(intent, 3);
            ActivityUtils.findActivity(v).overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
        }
    }

    /**
     * Needs a city at currentIndex with current conditions; otherwise it only shows the
     * update-weather toast. ShareActivity gets the city id, a fixed title and content, and flags
     * for a thumbnail and picture-only sharing.
     */
    public void shareWeather() {

        Intent intent = new Intent();
        if (cities == null || cities.size() <= currentIndex) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.update_weather_data), Toast.LENGTH_SHORT).show();
            return;
        }
        WeatherResponse weatherResponse = cities.get(currentIndex);
        if (weatherResponse == null || weatherResponse.getCurrentConditions() == null) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.update_weather_data), Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtra("city_id", weatherResponse.getCityId());
        intent.putExtra("content", "玛雅天气");
        intent.putExtra("title", "玛雅天气");
        intent.putExtra("weibo_content", "");
        intent.putExtra("thumbnail", true);
        intent.putExtra("qq_only_share_pic", true);
        intent.setClass(getActivity(), ShareActivity.class);
        startActivity(intent);
    }

    /**
     * Written by the share task on its background thread and read in onPostExecute; stays "" until
     * an image has been saved.
     */
    String shareImagePath = "";

    public void createShareImage() {

        new ShareImageTask().execute(new String[0]);

    }

    /**
     * onPreExecute takes the current page and city name on the UI thread; doInBackground renders
     * and saves the image; onPostExecute tells the page at the then-current index that its city
     * changed and broadcasts the saved path.
     */
    public class ShareImageTask extends AsyncTask<String, Void, Boolean> {
        private Fragment shareFragment;
        private String shareCityName = "";

        @Override
        protected void onPreExecute() {
            if (pages != null && pages.size() > currentIndex) {
                shareFragment = pages.get(currentIndex);
                if (cities != null && cities.size() > currentIndex) {
                    WeatherResponse weatherResponse = cities.get(currentIndex);
                    if (weatherResponse != null) {
                        shareCityName = weatherResponse.getCityName();
                    }
                }
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (shareFragment != null) {

                Fragment fragment = shareFragment;

                if (fragment != null && fragment instanceof BlurredWeatherFragment) {
                    String cityName = shareCityName;
                    Bitmap midBitmap = ((BlurredWeatherFragment) fragment).createShareBitmap(getActivity(), cityName);
                    if (midBitmap == null) {
                        // If the page cannot render a bitmap, the app icon is saved instead.
                        midBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.main_icon);
                    }
                    shareImagePath = ImageUtils.saveBitmap(getActivity(), midBitmap);
                    // The bitmap is recycled only after saveBitmap returns, freeing its pixel
                    // memory once the file is written.
                    if (midBitmap != null && !midBitmap.isRecycled()) {
                        midBitmap.recycle();
                        midBitmap = null;
                    }
                }
            }
            // Always false; onPostExecute does not branch on it.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // currentIndex is read again here, so if the user swiped while the image was being
            // made, the message goes to the page now shown.
            if (pages != null && pages.size() > currentIndex) {

                Fragment fragment = pages.get(currentIndex);

                if (fragment != null && fragment instanceof BlurredWeatherFragment) {
                    if (cities != null && cities.size() > currentIndex) {
                        WeatherResponse weatherResponse = cities.get(currentIndex);
                        if (weatherResponse != null) {

                            final Message msg = Message.obtain();
                            Bundle data = new Bundle();
                            data.putString("cityid", weatherResponse.getCityId());
                            msg.setData(data);
                            msg.what = BlurredWeatherFragment.MSG_CITY_CHANGED;
                            ((BlurredWeatherFragment) fragment).weatherHandler.sendMessage(msg);
                        } else {
                            // A null city entry is the only case that returns without sending the
                            // broadcast; out-of-range indexes or a non-blurred page still
                            // broadcast.
                            return;
                        }

                    }

                }
            }
            // The path is "" when no image was saved in this run or any earlier one.
            Intent intent = new Intent("com.taltedex.calendar.success.get.share.img");
            intent.putExtra("image", shareImagePath);
            getContext().sendBroadcast(intent);
        }
    }
}
