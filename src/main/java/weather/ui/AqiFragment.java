/*
 * Shows air-quality detail for one city: a dial driven by an AQI value, pollutant readings, the
 * publish time, and a tip text. newInstance stores the city id and AQI in the arguments.
 * onCreateView inflates the root once and finds the views. onActivityCreated then reads the
 * arguments, loads the cached WeatherResponse for the city, and calls updateViews. The views must
 * already be found before updateViews runs, which this lifecycle order provides.
 */
package weather.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.weather.circleprogress.DialProgress;
import com.taltedex.calendar.weather.entities.DayForecast;
import com.taltedex.calendar.weather.entities.TimeFormatUtils;
import com.taltedex.calendar.weather.entities.WeatherCache;
import com.taltedex.calendar.weather.entities.WeatherResponse;
import com.taltedex.calendar.weather.entities.CurrentWeather;
import com.taltedex.calendar.weather.view.WeatherBaseFragment;

import app.task.StringUtils;

public class AqiFragment extends WeatherBaseFragment {

    View rootView;

    private DialProgress dialProgress;

    TextView pushTimeText, tipText;
    TextView so2Text, no2Text, pm25Text, o3Text, coText, pm10Text;

    DayForecast airInfo;

    WeatherResponse weatherInfo;

    String cityId = "";

    int pageIndex = 1;
    /**
     * -1 means the AQI is unknown; airQualityDescription treats it separately.
     */
    int aqi = -1;

    String statusText;

    public static AqiFragment newInstance(String cityId, int aqi) {

        AqiFragment aqiFragment = new AqiFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cityId", cityId);
        bundle.putInt("aqi", aqi);
        aqiFragment.setArguments(bundle);
        return aqiFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments the defaults remain, and the empty cityId makes the method return
        // before any view is touched.
        if (getArguments() != null) {
            cityId = getArguments().getString("cityId");
            aqi = getArguments().getInt("aqi");
        }

        if (StringUtils.isEmpty(cityId)){
            return;
        }

        // A cache miss yields null and leaves the views as inflated.
        WeatherResponse w = WeatherCache.getCity(getContext(), cityId);
        weatherInfo = w;
        if (weatherInfo != null){
            updateViews(weatherInfo);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cached root is reused when the view is recreated. It is first detached from its old
        // parent because a View that already has a parent cannot be added to another.
        if (rootView != null) {
            ViewGroup group = (ViewGroup) rootView.getParent();
            if (group != null) {
                group.removeView(rootView);
            }
            return rootView;
        }

        rootView = inflater.inflate(R.layout.weather_aqi_item_layout, container, false);

        findViews();

        return rootView;
    }

    private void updateViews(WeatherResponse info) {

        // The capped value is stored back into the field, so the tip text also sees it.
        if (aqi>500){
            aqi = 500;
        }

        // The dial's maximum scales with the band. For example, aqi 150 gets max 300, aqi 250 gets
        // max 600, and aqi 450 gets max 1200. An unknown -1 falls into the first branch, giving
        // max 300 with value -1.
        if (aqi <= 200){
            dialProgress.setMaxValue(300);
        } else if (aqi > 200 && aqi <= 300) {
            dialProgress.setMaxValue(600);
        } else if (aqi > 300) {
            dialProgress.setMaxValue(1200);
        }

        dialProgress.setValue(aqi);

        // Pollutant texts are filled only when current conditions exist. Only pm10 gets the "- -"
        // placeholder when empty; the others are set as they come.
        if (info != null && info.getCurrentConditions() != null) {
            CurrentWeather conditions = info.getCurrentConditions();
            so2Text.setText(conditions.getSo2());
            no2Text.setText(conditions.getNo2());
            pm25Text.setText(conditions.getPm25());
            o3Text.setText(conditions.getO3());
            coText.setText(conditions.getCo());
            String pm10 = "- -";
            if (!StringUtils.isEmpty(conditions.getPm10())){
                pm10 = conditions.getPm10();
            }
            pm10Text.setText(pm10);

            // The publish time is formatted as month-day hour:minute, and a fixed suffix is
            // appended.
            String value = TimeFormatUtils.formatTime(conditions.getPublishTime(), "MM-dd HH:mm");
            pushTimeText.setText(value + "发布");

            String somethingAboutQuality = airQualityDescription();
            tipText.setText(somethingAboutQuality);
        }

    }

    // 空气质量描述
    private String airQualityDescription() {
        // Any aqi other than -1 matches exactly one band below, overwriting this initial text. For
        // -1 the result is empty and statusText is set to the unknown string.
        String ans = "明显感觉到刺鼻气味，普通人也会有显著症状，尽量不要出门，准备Pm2.5防护口罩。";
        if (aqi != -1) {
            if (aqi <= 50) {
                ans = "空气质量优质，空气很好，适合各类户外运动，多呼吸一下新鲜空气。";
            } else if (50 < aqi && aqi <= 100) {
                ans = "空气相对好，除极少数对某种污染物特别敏感的人群以外，对公众健康没有危害。";
            } else if (100 < aqi && aqi <= 150) {
                ans = "敏感人群症状进一步加剧，可能对健康人群的心脏，呼吸系统有影响。";
            } else if (150 < aqi && aqi <= 200) {
                ans = "心脏病和肺病症状加剧运动耐受力降低，减少或停止户外活动。";
            } else if (200 < aqi && aqi <= 300) {
                ans = "健康人群耐受力降低，有明显强烈症状，可能导致疾病，减少或停止户外活动。";
            } else if (300 < aqi) {
                ans = "明显感觉到刺鼻气味，普通人也会有显著症状，尽量不要出门，准备Pm2.5防护口罩。";
            }
        } else {

            statusText = getResources().getString(R.string.unknown);
            ans = "";

        }
        return ans;
    }

    /**
     * Every id must exist in weather_aqi_item_layout, or the later setText calls fail on null.
     */
    private void findViews() {

        dialProgress = (DialProgress) rootView.findViewById(R.id.dial_progress_bar);
        pushTimeText = (TextView) rootView.findViewById(R.id.push_time);
        tipText = (TextView) rootView.findViewById(R.id.tip);

        so2Text = (TextView) rootView.findViewById(R.id.so2);
        no2Text = (TextView) rootView.findViewById(R.id.no2);
        pm25Text = (TextView) rootView.findViewById(R.id.pm);
        o3Text = (TextView) rootView.findViewById(R.id.o3);
        coText = (TextView) rootView.findViewById(R.id.co);
        pm10Text = (TextView) rootView.findViewById(R.id.pm10);
    }

}
