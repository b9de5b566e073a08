/*
 * Shows one forecast day for a city: weather icon, condition, temperature range, an air-quality
 * badge, wind, and sunrise and sunset. newInstance stores the city id and forecast index.
 * onCreateView inflates and caches the root and finds the views. onActivityCreated loads the
 * cached WeatherResponse, picks the forecast at pos, and fills the views. For the icon, condition
 * and wind it chooses day or night fields with DayNightChecker, using that day's sunrise and
 * sunset. bindAirAndWind reads the weatherInfo field, so it must be called only after
 * onActivityCreated has assigned it.
 */
package weather.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.view.RoundTextView;
import com.taltedex.calendar.weather.entities.DayForecast;
import com.taltedex.calendar.weather.entities.WeatherIcons;
import com.taltedex.calendar.weather.entities.WeatherCache;
import com.taltedex.calendar.weather.entities.WeatherResponse;
import com.taltedex.calendar.weather.view.SunriseAndSunsetView;
import com.taltedex.calendar.weather.view.WeatherBaseFragment;

import java.util.Calendar;

import app.task.DateUtils;
import app.task.StringUtils;
import app.task.DayNightChecker;

public class WeatherDetailFragment extends WeatherBaseFragment {

    RoundTextView qualityText;
    View rootView;
    WeatherResponse weatherInfo;

    String cityId = "";
    /**
     * Index into the forecast list; an out-of-range value makes onActivityCreated return without
     * binding.
     */
    int pos;

    ImageView iconView;
    TextView tempText, conditionText, aqiText, windText, windPowerText, sunriseText, sunsetText;
    SunriseAndSunsetView sunriseView;

    int weatherIconRes;
    String conditionName, windInfo;

    public static WeatherDetailFragment newInstance(String cityId, int pos) {

        WeatherDetailFragment weatherDetailFragment = new WeatherDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cityId", cityId);
        bundle.putInt("pos", pos);
        weatherDetailFragment.setArguments(bundle);
        return weatherDetailFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            cityId = getArguments().getString("cityId");
            pos = getArguments().getInt("pos");
        }

        if (StringUtils.isEmpty(cityId)) {
            return;
        }

        WeatherResponse w = WeatherCache.getCity(getContext(), cityId);
        weatherInfo = w;

        if (weatherInfo != null) {

            // Guards against a missing list or pos >= size, for example pos 3 with only three
            // forecasts.
            if (weatherInfo.getForecastConditions() == null ||
                    weatherInfo.getForecastConditions().size() <= pos) {
                return;
            }

            // Elements are cast to DayForecast; any other type throws ClassCastException.
            DayForecast info = (DayForecast) weatherInfo.getForecastConditions().get(pos);

            if (info != null) {

                bindAirAndWind(info);

                boolean isNight = DayNightChecker.isNight(info.getSunrise(), info.getSunset());
                if (isNight) {
                    // The icon code arrives as a string and must be numeric, or valueOf throws
                    // NumberFormatException. WeatherIcons maps the code to a drawable.
                    weatherIconRes = Integer.valueOf(info.getImgNight());
                    conditionName = info.getConditionNight();
                    windInfo = info.getWindDirNight() + info.getWindPowerNight();
                } else {
                    weatherIconRes = Integer.valueOf(info.getImgDay());
                    conditionName = info.getConditionDay();
                    windInfo = info.getWindDirDay() + info.getWindPowerDay();
                }

                iconView.setBackgroundResource(WeatherIcons.getWeatherIcon(weatherIconRes));
                conditionText.setText(conditionName);
                // The night temperature is printed first, then the day temperature.
                tempText.setText(info.getTempNight() + "°C ~ " + info.getTempDay() + "°C");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Same reuse as the cached root elsewhere: detach from the old parent before returning it
        // again.
        if (rootView != null) {
            ViewGroup group = (ViewGroup) rootView.getParent();
            if (group != null) {
                group.removeView(rootView);
            }
            return rootView;
        }

        rootView = inflater.inflate(R.layout.weather_detail_item_layout, container, false);

        findViews();

        return rootView;
    }

    private void bindAirAndWind(DayForecast day) {

        if (day != null) {

            // 1000 marks an unknown air quality value
            int airValue = 1000;

            // The date must split on "-" into at least three parts, read as year, month and day.
            // The month is reduced by one because Calendar months start at zero, so a month part
            // of 5 becomes 4. A non-numeric part throws NumberFormatException.
            String dayString = day.getDate();
            if (!StringUtils.isEmpty(dayString) && dayString.contains("-")) {
                String[] temp = dayString.split("-");
                if (temp.length > 2) {
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.YEAR, Integer.parseInt(temp[0]));
                    c.set(Calendar.MONTH, Integer.parseInt(temp[1]) - 1);
                    c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(temp[2]));
                    // A result of 0 means the forecast day is today, so the live AQI from current
                    // conditions is used. Other days use the forecast's own value. A missing or
                    // empty source keeps the 1000 sentinel.
                    int day0 = DateUtils.compareDays(c, Calendar.getInstance());
                    if (day0 == 0) {
                        if (weatherInfo.getCurrentConditions() != null &&
                                !StringUtils.isEmpty(weatherInfo.getCurrentConditions().getAqi())) {
                            airValue = Integer.parseInt(weatherInfo.getCurrentConditions().getAqi());
                        }
                    } else {
                        if (!StringUtils.isEmpty(day.getValue())) {
                            airValue = Integer.parseInt(day.getValue());
                        }
                    }
                }
            }

            String qualityAnswer = "", airValueText = "";
            // Bands are: up to 50, 51–100, 101–150, 151–200, 201–300, 301–500, and above 500,
            // where the last two share a color but have different labels. For example, 120 gives
            // slightly_polluted with #fe8800. A parsed value of exactly 1000 is handled as
            // unknown.
            if (airValue != 1000) {
                String qualityColor;
                if (airValue <= 50) {
                    qualityAnswer = getActivity().getResources().getString(R.string.excellent_text);
                    qualityColor = "#40c057";
                } else if (50 < airValue && airValue <= 100) {
                    qualityAnswer = getActivity().getResources().getString(R.string.good_text);
                    qualityColor = "#fbd029";
                } else if (100 < airValue && airValue <= 150) {
                    qualityAnswer = getActivity().getResources().getString(R.string.slightly_polluted);
                    qualityColor = "#fe8800";
                } else if (150 < airValue && airValue <= 200) {
                    qualityAnswer = getActivity().getResources().getString(R.string.middle_level_pollution);
                    qualityColor = "#f33232";
                } else if (200 < airValue && airValue <= 300) {
                    qualityAnswer = getActivity().getResources().getString(R.string.heavy_pollution);
                    qualityColor = "#970454";
                } else if (300 < airValue && airValue <= 500) {
                    qualityAnswer = getActivity().getResources().getString(R.string.severe_contamination);
                    qualityColor = "#62001e";
                } else {
                    qualityAnswer = getActivity().getResources().getString(R.string.burst_table);
                    qualityColor = "#62001e";
                }

                airValueText = airValue + "";
                qualityText.setText(qualityAnswer);
                qualityText.setRoundBackground(Color.parseColor(qualityColor), 10);
            } else {

                // In the unknown case only aqiText changes; the quality badge keeps its previous
                // text and background.
                airValueText = getResources().getString(R.string.unknown);
            }
            aqiText.setText(airValueText);
            // The speed always comes from the daytime field, even at night, followed by the m/s
            // unit.
            windPowerText.setText(day.getWindSpeedDay() + "m/s");

            // 风力、风向
            boolean isNight = DayNightChecker.isNight(day.getSunrise(), day.getSunset());
            // Direction and power are joined with no separator, taken from night or day fields
            // according to DayNightChecker.
            String windDirPower;
            if (isNight) {
                windDirPower = day.getWindDirNight() + day.getWindPowerNight();
            } else {
                windDirPower = day.getWindDirDay() + day.getWindPowerDay();
            }
            windText.setText(windDirPower);
            // 日落日出
            String sunriseRaw = day.getSunrise();
            // The formatted times are shown with their labels. The raw sunrise string is kept
            // separately for parseClock below.
            String sunsetS = DateUtils.formatClock(day.getSunset());
            String sunriseS = DateUtils.formatClock(sunriseRaw);
            sunsetText.setText(getResources().getString(R.string.sunset_text) + " " + sunsetS);
            sunriseText.setText(getResources().getString(R.string.sunrise_text) + " " + sunriseS);
            // The flag comes from DateUtils.isDaytime applied to the parsed sunrise time, and is
            // passed to the view together with both formatted times.
            boolean day01 = DateUtils.isDaytime(DateUtils.parseClock(sunriseRaw));
            sunriseView.setSunTimes(sunriseS, sunsetS, day01);
        }
    }


    /**
     * Runs once per inflated root. Each lookup must find its view, or the binding code fails on
     * null.
     */
    private void findViews() {
        iconView = (ImageView) rootView.findViewById(butterknife.R.id.icon);
        tempText = (TextView) rootView.findViewById(R.id.temp_text);
        conditionText = (TextView) rootView.findViewById(R.id.condition);
        sunriseView = (SunriseAndSunsetView) rootView.findViewById(R.id.sunrise_and_sunset_view);

        aqiText = (TextView) rootView.findViewById(R.id.aqi_text);
        windText = (TextView) rootView.findViewById(R.id.wind_text);
        windPowerText = (TextView) rootView.findViewById(R.id.windp_text);
        sunriseText = (TextView) rootView.findViewById(R.id.sunrise);
        sunsetText = (TextView) rootView.findViewById(R.id.sunset);
        qualityText = (RoundTextView) rootView.findViewById(R.id.quality_text);
    }

}
