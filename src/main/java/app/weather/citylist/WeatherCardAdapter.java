/*
 * Feeds a vertical RecyclerView with four fixed weather cards for one city: a full-height
 * current-conditions header at position 0, an hourly strip at 1, a day-by-day strip with sun and
 * air details at 2, and a grid of living indices at 3. Each position maps straight to a view type.
 * onCreateViewHolder inflates the matching layout and tags it with that type, so CardViewHolder
 * looks up only that layout's views. onBindViewHolder then routes the position to one bind method
 * that reads the shared weatherData. The day strip keeps selectedDay, scrollForward and
 * futureLayoutManager as state shared between its click listener and the scroll animation.
 */
package app.weather.citylist;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.task.DateUtils;
import app.task.DayNightChecker;
import app.task.DisplayUtils;
import app.task.StringUtils;

import com.baidu.mobstat.StatService;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.view.RoundTextView;
import com.taltedex.calendar.weather.AlertActivity;
import com.taltedex.calendar.weather.WeatherAqiActivity;
import com.taltedex.calendar.weather.WeatherDetailActivity;
import com.taltedex.calendar.weather.entities.DayForecast;
import com.taltedex.calendar.weather.entities.WeatherIcons;
import com.taltedex.calendar.weather.entities.WeatherResponse;
import com.taltedex.calendar.weather.entities.CurrentWeather;
import com.taltedex.calendar.weather.view.SunriseAndSunsetView;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every bind rebuilds its card from the same WeatherResponse, and each card holding a nested list
 * gets a new child adapter and layout manager on each bind rather than updating the old ones.
 */
public class WeatherCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types equal the positions they serve (0 to 3). Because of this, the type tag set in
     * onCreateViewHolder and the position tag set in onBindViewHolder hold the same number for a
     * given card.
     */
    private static final int VIEW_TYPE_CURRENT = 0;
    private static final int VIEW_TYPE_HOURLY = 1;
    private static final int VIEW_TYPE_FUTURE = 2;
    private static final int VIEW_TYPE_LIVING = 3;
    /**
     * Returned only for positions past 3, which getItemCount never produces.
     */
    private static final int VIEW_TYPE_UNKNOWN = 4;
    /**
     * Doubles as the item count, so the adapter always reports four cards whatever weatherData
     * holds; missing data hides cards instead of removing them.
     */
    private static final int VIEW_TYPE_COUNT = 4;

    String sunsetTime = "18:00";
    String sunriseTime = "06:00";
    protected boolean updating = false;
    /**
     * Read by every bind method and replaced through setWeatherData; it may be null, in which case
     * the bind methods return early and onBindViewHolder hides the card.
     */
    WeatherResponse weatherData;
    /**
     * Screen density from DisplayUtils, used in bindCurrentHeader to turn the 85 dp allowance into
     * pixels.
     */
    float density;
    boolean showLiving = true;

    private final Context context;
    /**
     * Index of the day last tapped in the day strip, starting at 1. The next tap compares against
     * it to pick the slide direction, and only then overwrites it.
     */
    int selectedDay = 1;
    /**
     * Direction handed to animateScrollTo: true when the new tap is at or after selectedDay, false
     * when it is before.
     */
    boolean scrollForward = false;
    /**
     * Today's day and night temperatures as strings, filled only when bindCurrentHeader finds a
     * forecast whose daysBetween result is 0; otherwise they keep their last value, starting
     * empty.
     */
    String highTemp = "";
    String lowTemp = "";
    /**
     * Adapter of the day strip, recreated on each bindFutureForecast; the Runnable posted from a
     * day tap reads this field when it runs, not when it was posted.
     */
    DailyForecastAdapter futureAdapter;
    /**
     * Layout manager of the day strip; animateScrollTo reads this field on every animation frame,
     * so it scrolls whichever manager the latest bindFutureForecast installed.
     */
    private LinearLayoutManager futureLayoutManager;

    /**
     * Density is read once here. The context is later cast to Activity for the status bar height
     * and for screen transitions, so it must be an Activity.
     */
    public WeatherCardAdapter(Context context, WeatherResponse weatherData) {
        super();
        this.context = context;
        this.weatherData = weatherData;
        density = DisplayUtils.getDensity(context);
    }

    /**
     * The listener receives onCardClick from CardViewHolder.onClick whenever a card's root view is
     * tapped.
     */
    public void setListener(OnCardActionListener listener) {
        this.listener = listener;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    /**
     * notifyDataSetChanged rebinds all four cards, and each bind builds fresh nested adapters from
     * the new response.
     */
    public void setWeatherData(WeatherResponse weatherData) {
        this.weatherData = weatherData;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        switch (position) {
            case 0:
                viewType = VIEW_TYPE_CURRENT;
                break;
            case 1:
                viewType = VIEW_TYPE_HOURLY;
                break;
            case 2:
                viewType = VIEW_TYPE_FUTURE;
                break;
            case 3:
                viewType = VIEW_TYPE_LIVING;
                break;
            default:
                viewType = VIEW_TYPE_UNKNOWN;
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CardViewHolder viewHolder = (CardViewHolder) holder;
        // CardViewHolder.onClick reports this position tag to the listener. It replaces the
        // view-type tag set at creation, which carries the same number because types equal
        // positions.
        viewHolder.itemView.setTag(position);

        // Cards are hidden with GONE, not removed, when the response or its current conditions are
        // missing. The bind below still runs for a hidden card, and the hourly and day-strip binds
        // only check weatherData itself.
        if (weatherData != null && weatherData.getCurrentConditions() != null) {
            viewHolder.itemView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.itemView.setVisibility(View.GONE);
        }

        switch (position) {
            case 0:
                bindCurrentHeader(viewHolder, position);
                break;
            case 1:
                bindHourlyForecast(viewHolder);
                break;
            case 2:
                bindFutureForecast(viewHolder, position);
                break;
            case 3:
                bindLivingIndex(viewHolder, position);
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case VIEW_TYPE_CURRENT:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.weather_curr_header, parent, false);
                break;
            case VIEW_TYPE_HOURLY:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.weather_hour_layout, parent, false);
                break;
            case VIEW_TYPE_FUTURE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.weather_future_layout, parent, false);
                break;
            case VIEW_TYPE_LIVING:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.weather_living_layout, parent, false);
                break;
        }
        // CardViewHolder reads this tag in its constructor to decide which child views to look up,
        // so it has to be set before the holder is created.
        if (view != null) view.setTag(viewType);
        return new CardViewHolder(view);
    }

    /**
     * Shows the current life indices in a three-column grid. When limit entries exist, it appends
     * one extra index built from them: its value is the prompt of the entry dated today, and its
     * detail is the whole limit list serialized to JSON with Gson.
     */
    private void bindLivingIndex(final CardViewHolder viewHolder, int position) {

        if (null != weatherData && null != weatherData.getCurrentConditions()) {

            ArrayList<CurrentWeather.LifeIndex> indices = new ArrayList<CurrentWeather.LifeIndex>();
            indices.clear();
            CurrentWeather currentWeather = weatherData.getCurrentConditions();
            if (currentWeather != null) {
                // addAll copies into the new local list, so appending the limit entry below leaves
                // the list held by CurrentWeather unchanged.
                indices.addAll(currentWeather.getLifeIndices());
            }
            ArrayList<WeatherResponse.Limit> limits = weatherData.getLimits();
            if (limits != null && limits.size() > 0) {
                CurrentWeather.LifeIndex index = new CurrentWeather.LifeIndex();
                index.setName(context.getResources().getString(R.string.limit_text));
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                // Walks the limit entries until one dated today is found. Each null, blank-dated,
                // unparseable or non-today entry sets the value back to unknown, so the result is
                // the matching prompt or unknown. For example, with two entries where only the
                // second is today, the first pass sets unknown and the second sets its prompt and
                // breaks.
                for (int i = 0; i < limits.size(); i++) {
                    if (limits.get(i) == null || StringUtils.isEmpty(limits.get(i).getDate())) {
                        index.setValue(context.getResources().getString(R.string.unknown));
                    } else {
                        Date date = null;
                        try {
                            date = format.parse(limits.get(i).getDate());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (null != date && DateUtils.isToday(date)) {
                            index.setValue(limits.get(i).getPrompt());
                            break;
                        }
                        index.setValue(context.getResources().getString(R.string.unknown));
                    }
                }

                // The detail gets every limit entry, including those not dated today, while the
                // value above reflects only today's entry.
                index.setDetail(new Gson().toJson(limits));
                indices.add(index);
            }

            LivingIndexAdapter adapter = new LivingIndexAdapter(context, indices);
            // A fresh three-column grid and adapter are created on each bind; setHasFixedSize
            // tells the RecyclerView that adapter changes do not alter its own size.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
            viewHolder.livingList.setLayoutManager(layoutManager);
            viewHolder.livingList.setHasFixedSize(true);
            viewHolder.livingList.setAdapter(adapter);

            viewHolder.titleText.setText(context.getResources().getString(R.string.living_index_text));
        }
    }


    /**
     * Fills the lower half of the day strip card for one forecast day: AQI value and level,
     * daytime wind speed, wind direction and power, sunrise and sunset texts, and the arc view. It
     * changes nothing when weatherData, its forecast list or the forecast is null, or when the
     * list is empty. It is called once per bind with today's forecast, and again on each day tap
     * with the tapped day.
     */
    private void bindSunAndAir(CardViewHolder viewHolder, DayForecast forecast) {
        if (weatherData != null && weatherData.getForecastConditions() != null) {
            if (forecast != null) {
                if (weatherData.getForecastConditions().size() > 0) {
                    // 1000 marks "no AQI". It stays when the date is blank, has fewer than three
                    // dash-separated parts, or the chosen AQI source is empty. In that case the
                    // text becomes unknown and the quality icon keeps whatever background it had.
                    int aqi = 1000;
                    String date = forecast.getDate();
                    if (!StringUtils.isEmpty(date) && date.contains("-")) {
                        String[] t = date.split("-");
                        if (t.length > 2) {
                            Calendar calendar = Calendar.getInstance();
                            // The date text is read as year-month-day, with the month shifted from
                            // 1-based to Calendar's 0-based month, so month text 3 becomes
                            // Calendar month 2; the time of day stays at the current time, as it
                            // does for calendar2.
                            calendar.set(Calendar.YEAR, Integer.parseInt(t[0]));
                            calendar.set(Calendar.MONTH, Integer.parseInt(t[1]) - 1);
                            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(t[2]));

                            Calendar calendar2 = Calendar.getInstance();
                            int day = DateUtils.daysBetween(calendar, calendar2);
                            // For the forecast dated today, the live AQI from current conditions
                            // is used; for any other day, the forecast's own value. Either one
                            // must be an integer string when non-empty.
                            if (day == 0) {
                                if (weatherData.getCurrentConditions() != null
                                        && !StringUtils.isEmpty(weatherData.getCurrentConditions().getAqi())) {
                                    aqi = Integer.parseInt(weatherData.getCurrentConditions().getAqi());
                                }
                            } else {
                                if (!StringUtils.isEmpty(forecast.getValue())) {
                                    aqi = Integer.parseInt(forecast.getValue());
                                }
                            }
                        }
                    }
                    String aqiText = "";
                    String aqiLevel = "";
                    // Bands are up to 50, 51 to 100, 101 to 150, 151 to 200, 201 to 300, 301 to
                    // 500 and above 500; negatives fall in the first band. The icon has only four
                    // steps, with every value above 150 using quality_icon4. For example, 120
                    // gives slightly_polluted with quality_icon3.
                    if (aqi != 1000) {
                        aqiText = String.valueOf(aqi);
                        if (aqi <= 50) {
                            aqiLevel = context.getResources().getString(R.string.excellent_text);
                            viewHolder.qualityIcon.setBackgroundResource(R.drawable.quality_icon1);
                        } else if (50 < aqi && aqi <= 100) {


                            aqiLevel = context.getResources().getString(R.string.good_text);
                            viewHolder.qualityIcon.setBackgroundResource(R.drawable.quality_icon2);
                        } else if (100 < aqi && aqi <= 150) {


                            aqiLevel = context.getResources().getString(R.string.slightly_polluted);
                            viewHolder.qualityIcon.setBackgroundResource(R.drawable.quality_icon3);
                        } else if (150 < aqi && aqi <= 200) {


                            aqiLevel = context.getResources().getString(R.string.middle_level_pollution);
                            viewHolder.qualityIcon.setBackgroundResource(R.drawable.quality_icon4);
                        } else if (200 < aqi && aqi <= 300) {


                            aqiLevel = context.getResources().getString(R.string.heavy_pollution);
                            viewHolder.qualityIcon.setBackgroundResource(R.drawable.quality_icon4);
                        } else if (300 < aqi && aqi <= 500) {


                            aqiLevel = context.getResources().getString(R.string.severe_contamination);
                            viewHolder.qualityIcon.setBackgroundResource(R.drawable.quality_icon4);
                        } else {
                            aqiLevel = context.getResources().getString(R.string.burst_table);
                            viewHolder.qualityIcon.setBackgroundResource(R.drawable.quality_icon4);
                        }
                    }
                    // 空气质量指数与等级
                    StringBuilder aqiAll = new StringBuilder();
                    // Shows "value level", e.g. "120 " followed by the slightly_polluted text, or
                    // just the unknown string when no AQI was found.
                    if (!aqiText.equals("")) {
                        aqiAll.append(aqiText).append(" ").append(aqiLevel);

                    } else {
                        aqiAll.append(context.getResources().getString(R.string.unknown));

                    }
                    viewHolder.futureAqiText.setText(aqiAll.toString());
                    // 风速
                    viewHolder.windPowerText.setText(forecast.getWindSpeedDay() + "m/s");
                    // 风力风向
                    String windAll = "";
                    // The day/night check uses the selected forecast's own sunrise and sunset
                    // values, not those of today's forecast.
                    boolean isDay = DayNightChecker.isDaytime(forecast.getSunrise(), forecast.getSunset());
                    if (!isDay) {
                        windAll = forecast.getWindDirNight() + forecast.getWindPowerNight();
                    } else {
                        windAll = forecast.getWindDirDay() + forecast.getWindPowerDay();
                    }
                    viewHolder.windText.setText(windAll);
                    // 设置日出日落时间
                    String sunriseTime = forecast.getSunrise();
                    String sunsetTime = DateUtils.formatTime(forecast.getSunset());
                    String sunriseTime2 = DateUtils.formatTime(sunriseTime);
                    viewHolder.sunsetText.setText(context.getResources().getString(R.string.sunset_text) + " " + sunsetTime);
                    viewHolder.sunriseText.setText(context.getResources().getString(R.string.sunrise_text) + " " + sunriseTime2);
                    boolean isToday = DateUtils.isToday(DateUtils.parseTime(sunriseTime));
                    viewHolder.sunriseSunsetView.setSunTimes(sunriseTime2, sunsetTime, isToday);
                }
            }
        }
    }

    /**
     * Registers an empty click listener. Registering any OnClickListener makes a view clickable,
     * so taps on it are consumed there instead of reaching the card's own click handler.
     */
    private void bindPlaceholderLayout(CardViewHolder viewHolder) {
        viewHolder.placeholderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Builds a horizontal list with a new HourlyForecastAdapter over the whole response. It
     * returns early only on null data, so it still binds when current conditions are missing.
     */
    private void bindHourlyForecast(CardViewHolder viewHolder) {
        if (weatherData == null) return;
        HourlyForecastAdapter adapter = new HourlyForecastAdapter(context, weatherData);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        viewHolder.hourlyList.setLayoutManager(layoutManager);
        viewHolder.hourlyList.setHasFixedSize(true);
        viewHolder.hourlyList.setAdapter(adapter);

        viewHolder.titleText.setText(context.getResources().getString(R.string.prediction_text));
    }

    /**
     * Sets up the horizontal day strip and scales it by the highest day and lowest night
     * temperature across all days. It wires day taps to selection, animated scrolling and a redraw
     * of the sun and air section. Finally it shows that section for the forecast dated today.
     */
    private void bindFutureForecast(final CardViewHolder holder, int position) {
        if (weatherData == null) return;
        holder.titleText.setText(context.getResources().getString(R.string.future_text));
        final List<DayForecast> forecasts = weatherData.getForecastConditions();

        // The layout manager is attached before the empty check, so an empty forecast list still
        // gets a manager but no adapter, and the sun and air section is left untouched.
        futureLayoutManager = new LinearLayoutManager(context);
        futureLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.futureList.setLayoutManager(futureLayoutManager);
        holder.futureList.setHasFixedSize(true);

        int length = forecasts.size();
        if (length == 0) return;
        int[] tmpDays = new int[length];
        int[] tmpNights = new int[length];

        // Each tempDay and tempNight must parse as an integer. For day temperatures 20, 25, 18 and
        // night temperatures 10, 12, 8, tempHigh is 25 and tempLow is 8, the range handed to
        // DailyForecastAdapter.
        for (int i = 0; i < length; i++) {
            tmpDays[i] = Integer.valueOf(forecasts.get(i).getTempDay());
            tmpNights[i] = Integer.valueOf(forecasts.get(i).getTempNight());
        }
        int tempHigh = maxValue(tmpDays);
        int tempLow = minValue(tmpNights);

        futureAdapter = new DailyForecastAdapter(context, weatherData, tempLow, tempHigh);
        holder.futureList.setAdapter(futureAdapter);
        futureAdapter.setOnDayClickListener(new DailyForecastAdapter.DayClickListener() {

            @Override
            public void onDayClick(View view, final int position) {
                // Direction is decided before selectedDay is overwritten: tapping 3 after 1 sets
                // forward, tapping 0 after 1 sets backward, and tapping the same day again counts
                // as forward.
                if (selectedDay > position) {
                    scrollForward = false;
                } else {
                    scrollForward = true;
                }
                selectedDay = position;

                // Selection, redraw and scrolling are posted to the list's message queue, so they
                // run after the current click dispatch has finished.
                holder.futureList.post(new Runnable() {

                    @Override
                    public void run() {
                        futureAdapter.selectDay(position);
                        futureAdapter.notifyDataSetChanged();

                        animateScrollTo(position, scrollForward);
                    }
                });

                // The sun and air section is redrawn at once for the tapped day, before the posted
                // Runnable runs.
                final DayForecast forecast = forecasts.get(position);
                bindSunAndAir(holder, forecast);
            }
        });

        // Looks for the forecast whose daysBetween result is 0. Blank or malformed dates are
        // skipped, and if nothing matches, forecast is left at the last element, so that day's
        // details are shown.
        DayForecast forecast = null;
        for (int i = 0; i < forecasts.size(); i++) {
            forecast = forecasts.get(i);
            String date = forecast.getDate();

            if (!StringUtils.isEmpty(date) && date.contains("-")) {
                String[] t = date.split("-");
                if (t.length > 2) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, Integer.parseInt(t[0]));
                    calendar.set(Calendar.MONTH, Integer.parseInt(t[1]) - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(t[2]));

                    Calendar calendar2 = Calendar.getInstance();
                    int day = DateUtils.daysBetween(calendar, calendar2);
                    if (day == 0) {
                        break;
                    }
                }
            }
        }
        bindSunAndAir(holder, forecast);

    }

    /**
     * Slides the chosen day to an offset of 300 px from the list's start over 500 ms at constant
     * speed. Forward runs the offset from 500 down to 300, backward from 100 up to 300. Each frame
     * calls scrollToPositionWithOffset with the rounded value; for example, halfway through a
     * forward run the offset is 400.
     */
    private void animateScrollTo(final int position, boolean forward) {
        ValueAnimator animator = null;
        if (forward) {
            animator = ValueAnimator.ofFloat(500, 300);
        } else {
            animator = ValueAnimator.ofFloat(100, 300);
        }
        animator.setDuration(500);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int offset = Math.round((float) animation.getAnimatedValue());
                futureLayoutManager.scrollToPositionWithOffset(position, offset);
            }
        });

        animator.start();
    }

    /**
     * Index 0 seeds the search, so the array must be non-empty; bindFutureForecast returns before
     * calling it on an empty list. It returns the largest element, e.g. 20, 25, 18 gives 25.
     */
    private int maxValue(int[] tempDays) {
        int maxValue = tempDays[0];
        for (int i = 0; i < tempDays.length; i++) {
            if (maxValue < tempDays[i]) {
                maxValue = tempDays[i];
            }
        }
        return maxValue;
    }

    /**
     * Same scan as maxValue but keeps the smallest element, e.g. 10, 12, 8 gives 8; it also needs
     * a non-empty array.
     */
    private int minValue(int[] tempDays) {
        int minValue = tempDays[0];
        for (int i = 0; i < tempDays.length; i++) {
            if (minValue > tempDays[i]) {
                minValue = tempDays[i];
            }
        }
        return minValue;
    }

    /**
     * Fills the full-height first card: current temperature, feels-like, wind, humidity, pressure
     * and AQI, today's range, tomorrow's and the next day's summaries, and the first alert. It
     * also wires the click targets that open other screens. It returns without changes when the
     * response or its current conditions are null.
     */
    private void bindCurrentHeader(final CardViewHolder viewHolder, final int position) {

        if (weatherData == null) {
            return;
        }

        final CurrentWeather current = weatherData.getCurrentConditions();

        if (current == null) {
            return;
        }

        // Sizes the header to the screen height minus 85 dp and the status bar. For example, a
        // 1920 px screen at density 3 (255 px) with a 72 px status bar gives 1593 px.
        ViewGroup.LayoutParams params = viewHolder.headerLayout.getLayoutParams();
        int screenHeight = DisplayUtils.getScreenHeight(context);//获取屏幕高度
        int statusBarHeight = DisplayUtils.getStatusBarHeight((Activity) context);//手机状态栏高度
        int headerHeight = (int) (85 * density);
        int otherItemHeight = screenHeight - headerHeight - statusBarHeight;
        params.height = otherItemHeight;
        viewHolder.headerLayout.setLayoutParams(params);

        // The typeface is loaded from the assets on every bind of the header.
        Typeface typeFont = Typeface.createFromAsset(context.getAssets(), "fonts/weather.ttf");
        viewHolder.currentTemp.setTypeface(typeFont);

        viewHolder.currentTemp.setText(current.getTemp());
        viewHolder.kinectText.setText(context.getResources().getString(R.string.kinect_text) + "  " + current.getFeelsLikeTemp() + context.getResources().getString(R.string.weather_du));
        viewHolder.currentWind.setText(current.getWindDirection() + current.getWindLevel() + context.getResources().getString(R.string.level));
        viewHolder.humidityText.setText("湿度:" + current.getHumidity() + "%");
        viewHolder.pressureText.setText("气压:" + current.getPressure() + "hPa");

        // aqi stays 0 when the value is empty. In that case the quality layout is hidden, so its
        // click handler, which would pass 0, cannot be reached.
        int aqi = 0;
        if (StringUtils.isEmpty(current.getAqi())) {
            viewHolder.qualityText.setText(context.getResources().getString(R.string.unknown));
            viewHolder.qualityIcon.setBackgroundResource(R.drawable.quality_icon1);
            viewHolder.qualityLayout.setVisibility(View.GONE);
        } else {
            viewHolder.qualityLayout.setVisibility(View.VISIBLE);
            // A non-empty AQI must be an integer string. The bands match those in bindSunAndAir,
            // e.g. 75 shows good_text with quality_icon2; the text shows the raw string, two
            // spaces and the level.
            aqi = Integer.parseInt(current.getAqi());

            String aqiDesc = "";
            if (aqi <= 50) {
                aqiDesc = context.getResources().getString(R.string.excellent_text);
                viewHolder.qualityIcon.setBackgroundResource(R.drawable.quality_icon1);
            } else if (50 < aqi && aqi <= 100) {
                aqiDesc = context.getResources().getString(R.string.good_text);
                viewHolder.qualityIcon.setBackgroundResource(R.drawable.quality_icon2);
            } else if (100 < aqi && aqi <= 150) {
                aqiDesc = context.getResources().getString(R.string.slightly_polluted);
                viewHolder.qualityIcon.setBackgroundResource(R.drawable.quality_icon3);
            } else if (150 < aqi && aqi <= 200) {
                aqiDesc = context.getResources().getString(R.string.middle_level_pollution);
                viewHolder.qualityIcon.setBackgroundResource(R.drawable.quality_icon4);
            } else if (200 < aqi && aqi <= 300) {
                aqiDesc = context.getResources().getString(R.string.heavy_pollution);
                viewHolder.qualityIcon.setBackgroundResource(R.drawable.quality_icon4);
            } else if (300 < aqi && aqi <= 500) {
                aqiDesc = context.getResources().getString(R.string.severe_contamination);
                viewHolder.qualityIcon.setBackgroundResource(R.drawable.quality_icon4);
            } else {
                aqiDesc = context.getResources().getString(R.string.burst_table);
                viewHolder.qualityIcon.setBackgroundResource(R.drawable.quality_icon4);
            }

            viewHolder.qualityText.setText(current.getAqi() + "  " + aqiDesc);
        }


        String weatherInfo = "";
        List<DayForecast> dailyForecasts = weatherData.getForecastConditions();
        // Each dated forecast is placed by its daysBetween result. 0 fills highTemp, lowTemp and
        // the suffix "low/high°C", so night 12 and day 20 give 12/20°C. 1 fills the tomorrow
        // views, and 2 fills the next-day views and ends the loop. Null entries and dates without
        // three dash-separated parts are skipped.
        if (dailyForecasts != null && dailyForecasts.size() > 0) {

            for (int i = 0; i < dailyForecasts.size(); i++) {
                DayForecast dayForecast = dailyForecasts.get(i);
                if (dayForecast == null) {
                    continue;
                }
                String date = dayForecast.getDate();
                if (StringUtils.isEmpty(date) || !date.contains("-")) {
                    continue;
                }
                String[] t = date.split("-");
                if (t.length <= 2) {
                    continue;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, Integer.parseInt(t[0]));
                calendar.set(Calendar.MONTH, Integer.parseInt(t[1]) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(t[2]));

                Calendar calendar2 = Calendar.getInstance();
                // Here the arguments are now followed by the forecast date, the reverse of the
                // order used in bindSunAndAir and bindFutureForecast, whose checks only test for
                // 0.
                int day = DateUtils.daysBetween(calendar2, calendar);
                if (day == 0) {
                    highTemp = dayForecast.getTempDay();
                    lowTemp = dayForecast.getTempNight();
                    weatherInfo = lowTemp + "/" + highTemp + "°C";
                } else if (day == 1) {
                    boolean isDay = DayNightChecker.isDaytime(dayForecast.getSunrise(), dayForecast.getSunset());
                    // imgDay must parse as an integer; WeatherIcons maps it to the drawable shown
                    // for that day.
                    int imgDay = Integer.valueOf(dayForecast.getImgDay());
                    String windAll = dayForecast.getWindDirDay() + dayForecast.getWindPowerDay();
                    String conditionAll = "";
                    String conditionDay = dayForecast.getConditionDay();
                    String conditionNight = dayForecast.getConditionNight();
                    // When the day and night conditions differ and the day one is non-empty, both
                    // are joined with the connector character; otherwise the day condition alone
                    // is shown.
                    if (!StringUtils.isEmpty(conditionDay) && !conditionDay.equals(conditionNight)) {
                        conditionAll = conditionDay + "转" + conditionNight;
                    } else {
                        conditionAll = dayForecast.getConditionDay();
                    }
                    viewHolder.tomorrowIcon.setBackgroundResource(WeatherIcons.getWeatherIcon(imgDay));
                    viewHolder.tomorrowCondition.setText(conditionAll);
                    viewHolder.tomorrowTemp.setText(dayForecast.getTempNight() + "° ~ " + dayForecast.getTempDay() + "°");
                    viewHolder.tomorrowWind.setText(windAll);
                    // The forecast's AQI value is parsed separately for the level name and for the
                    // rounded background colour; both are skipped when the value is empty, leaving
                    // the previous text and background.
                    if (!StringUtils.isEmpty(dayForecast.getValue())) {
                        viewHolder.tomorrowQualityText.setText(aqiLevelName(Integer.parseInt(dayForecast.getValue())));// 空气质量描述
                    }
                    if (!StringUtils.isEmpty(dayForecast.getValue())) {
                        viewHolder.tomorrowQualityText.setRoundBackground(Color.parseColor(aqiColor(Integer.parseInt(dayForecast.getValue()))), 10);
                    }
                } else if (day == 2) {
                    boolean isDay = DayNightChecker.isDaytime(dayForecast.getSunrise(), dayForecast.getSunset());
                    int imgDay = Integer.valueOf(dayForecast.getImgDay());
                    String windAll = dayForecast.getWindDirDay() + dayForecast.getWindPowerDay();
                    String conditionAll = "";
                    String conditionDay = dayForecast.getConditionDay();
                    String conditionNight = dayForecast.getConditionNight();
                    if (!StringUtils.isEmpty(conditionDay) && !conditionDay.equals(conditionNight)) {
                        conditionAll = conditionDay + "转" + conditionNight;
                    } else {
                        conditionAll = dayForecast.getConditionDay();
                    }
                    viewHolder.dayAfterIcon.setBackgroundResource(WeatherIcons.getWeatherIcon(imgDay));
                    viewHolder.dayAfterCondition.setText(conditionAll);
                    viewHolder.dayAfterTemp.setText(dayForecast.getTempNight() + " ° ~ " + dayForecast.getTempDay() + "°");
                    viewHolder.dayAfterWind.setText(windAll);
                    if (!StringUtils.isEmpty(dayForecast.getValue())) {
                        viewHolder.dayAfterQualityText.setText(aqiLevelName(Integer.parseInt(dayForecast.getValue()))); // 空气质量描述
                    }
                    if (!StringUtils.isEmpty(dayForecast.getValue())) {
                        viewHolder.dayAfterQualityText.setRoundBackground(Color.parseColor(aqiColor(Integer.parseInt(dayForecast.getValue()))), 10);
                    }

                    // Ending the loop here means no forecast after the next-day entry is examined.
                    break;
                }
            }
        }
        // 天气描述
        String weatherDesc = current.getCondition();
        // weatherInfo stays empty when no forecast is dated today, leaving the condition followed
        // by two spaces.
        viewHolder.currentCondition.setText(weatherDesc + "  " + weatherInfo);
        // Only the first alert is shown. Its name picks the icon through substring tests in order,
        // where the first match wins and unmatched names get alert_unknow_icon. Its level picks
        // the badge background, and any level matching none of the three tested words gets
        // small_orange. Both name and level must be non-null.
        if (weatherData.getAlerts() != null && weatherData.getAlerts().size() > 0) {
            viewHolder.alertLayout.setVisibility(View.VISIBLE);
            final WeatherResponse.Alert alert = weatherData.getAlerts().get(0);
            viewHolder.alertName.setText(alert.getName());

            viewHolder.alertIcon.setBackgroundResource(R.drawable.alert_cold_wave_small_icon);


            // Opens AlertActivity with the city id and the current icon name, then applies the
            // custom transition, which needs context to be an Activity.
            viewHolder.alertLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AlertActivity.class);
                    intent.putExtra("cityid", weatherData.getCityId());
                    intent.putExtra("icon_name", current.getIconName());
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                }
            });
            if (alert.getLevel().contains("黄")) {
                viewHolder.alertIconBg.setBackgroundResource(R.drawable.small_yellow_bg);
            } else if (alert.getLevel().contains("蓝")) {
                viewHolder.alertIconBg.setBackgroundResource(R.drawable.small_blue_bg);
            } else if (alert.getLevel().contains("红")) {
                viewHolder.alertIconBg.setBackgroundResource(R.drawable.small_red);
            } else {
                viewHolder.alertIconBg.setBackgroundResource(R.drawable.small_orange);
            }
            if (alert.getName().contains("台风")) {
                viewHolder.alertIcon.setBackgroundResource(R.drawable.alert_small_typhoon_icon);
            } else if (alert.getName().contains("暴雨")) {
                viewHolder.alertIcon.setBackgroundResource(R.drawable.alert_rain_small_icon);
            } else if (alert.getName().contains("寒潮") || alert.getName().equals("持续低温")) {
                viewHolder.alertIcon.setBackgroundResource(R.drawable.alert_cold_wave_small_icon);
            } else if (alert.getName().contains("大风")) {
                viewHolder.alertIcon.setBackgroundResource(R.drawable.alert_wind_small_icon);
            } else if (alert.getName().contains("沙尘暴")) {
                viewHolder.alertIcon.setBackgroundResource(R.drawable.alert_sand_storm_small_icn);
            } else if (alert.getName().contains("高温")) {
                viewHolder.alertIcon.setBackgroundResource(R.drawable.alert_high_temp_small_icon);
            } else if (alert.getName().contains("干旱")) {
                viewHolder.alertIcon.setBackgroundResource(R.drawable.alert_aridity_small_icon);
            } else if (alert.getName().contains("雷电")) {
                viewHolder.alertIcon.setBackgroundResource(R.drawable.alert_thunder_small_icon);
            } else if (alert.getName().contains("冰雹")) {
                viewHolder.alertIcon.setBackgroundResource(R.drawable.alert_hail_small_icon);
            } else if (alert.getName().contains("霜冻")) {
                viewHolder.alertIcon.setBackgroundResource(R.drawable.alert_frost_small_icon);
            } else if (alert.getName().contains("大雾")) {
                viewHolder.alertIcon.setBackgroundResource(R.drawable.alert_fog_small_icon);
            } else if (alert.getName().contains("霾")) {
                viewHolder.alertIcon.setBackgroundResource(R.drawable.alert_haze_small_icon);
            } else if (alert.getName().contains("道路结冰")) {
                viewHolder.alertIcon.setBackgroundResource(R.drawable.alert_lcy_road_small_icon);
            } else if (alert.getName().contains("雷雨大风")) {
                viewHolder.alertIcon.setBackgroundResource(R.drawable.alert_thunderstorms_small_icon);
            } else if (alert.getName().contains("森林火险")) {
                viewHolder.alertIcon.setBackgroundResource(R.drawable.alert_fire_small_icon);
            } else if (alert.getName().contains("暴雪")) {
                viewHolder.alertIcon.setBackgroundResource(R.drawable.alert_blizzard_small_icon);
            } else {
                viewHolder.alertIcon.setBackgroundResource(R.drawable.alert_unknow_icon);
            }
        } else {
            viewHolder.alertLayout.setVisibility(View.GONE);
        }

        // Empty listeners here and on the wind, condition, info and feels-like views make those
        // views clickable, so taps on them stop there and do not trigger the card click.
        viewHolder.currentTemp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });
        // A final copy is needed because the anonymous listener can only capture effectively final
        // locals, and aqi is reassigned above.
        final int aqiCopy = aqi;
        viewHolder.qualityLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 跳转到空气质量界面
                Intent intent = new Intent(context, WeatherAqiActivity.class);
                // Opens WeatherAqiActivity for this city with the parsed current AQI.
                intent.putExtra("cityId", weatherData.getCityId());
                intent.putExtra("aqi", aqiCopy);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });
        viewHolder.currentWind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });
        viewHolder.currentCondition.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });

        viewHolder.infoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });

        // Tomorrow's block opens WeatherDetailActivity for this city with pos 2.
        viewHolder.tomorrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WeatherDetailActivity.class);
                intent.putExtra("cityId", weatherData.getCityId());
                intent.putExtra("pos", 2);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });

        // The next day's block opens the same screen with pos 3.
        viewHolder.dayAfterLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WeatherDetailActivity.class);
                intent.putExtra("cityId", weatherData.getCityId());
                intent.putExtra("pos", 3);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });

        viewHolder.kinectText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });

        //小程序
        viewHolder.miniLayout.setOnClickListener(new View.OnClickListener() {
            // Records an analytics event through StatService before DisplayUtils opens the mini
            // program.
            @Override
            public void onClick(View view) {
                // 进入微信小程序
                StatService.onEvent(context, "进微信小程序", "进微信小程序");
                DisplayUtils.openMiniProgram(context);
            }
        });
    }

    /**
     * Null until setListener is called; CardViewHolder.onClick checks it before each use.
     */
    private OnCardActionListener listener;

    /**
     * Within this adapter only onCardClick is invoked, with the card position taken from the item
     * tag.
     */
    public interface OnCardActionListener {

        public void onCardClick(int position);

        public void onCardEvent(boolean isDesktop, String action);
    }

    /**
     * Uses the same seven bands as the inline mappings in bindSunAndAir and bindCurrentHeader but
     * returns only the level text, e.g. 320 gives severe_contamination.
     */
    private String aqiLevelName(int aqi) {
        if (aqi <= 50) {
            return context.getResources().getString(R.string.excellent_text);
        } else if (50 < aqi && aqi <= 100) {
            return context.getResources().getString(R.string.good_text);
        } else if (100 < aqi && aqi <= 150) {
            return context.getResources().getString(R.string.slightly_polluted);
        } else if (150 < aqi && aqi <= 200) {
            return context.getResources().getString(R.string.middle_level_pollution);
        } else if (200 < aqi && aqi <= 300) {
            return context.getResources().getString(R.string.heavy_pollution);
        } else if (300 < aqi && aqi <= 500) {
            return context.getResources().getString(R.string.severe_contamination);
        } else {
            return context.getResources().getString(R.string.burst_table);
        }
    }

    /**
     * Maps AQI to a hex colour string for Color.parseColor in six bands. There is no separate band
     * above 500, so 320 and 800 get the same colour.
     */
    private String aqiColor(int aqi) {
        if (aqi <= 50) {
            return "#40c057";
        } else if (50 < aqi && aqi <= 100) {
            return "#fbd029";
        } else if (100 < aqi && aqi <= 150) {
            return "#fe8800";
        } else if (150 < aqi && aqi <= 200) {
            return "#f33232";
        } else if (200 < aqi && aqi <= 300) {
            return "#970454";
        } else {
            return "#62001e";
        }
    }

    /**
     * One holder class serves all four layouts. Only the fields for the layout named by the tag
     * are looked up and the rest stay null, so each bind method must touch only its own card's
     * fields. titleText and qualityIcon are shared names filled from different layouts.
     */
    class CardViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {

        TextView titleText;
        TextView updateTimeText;
        RecyclerView futureList;
        RecyclerView hourlyList;
        TextView voiceButton;
        RelativeLayout headerLayout;
        TextView currentTemp;
        TextView currentCondition;
        TextView currentWind;
        TextView humidityText;
        TextView pressureText;
        TextView qualityText;
        ImageView qualityIcon;
        RelativeLayout qualityLayout;
        TextView tomorrowTemp;
        TextView tomorrowCondition;
        TextView tomorrowWind;
        ImageView tomorrowIcon;

        TextView dayAfterTemp;
        TextView dayAfterCondition;
        TextView dayAfterWind;
        ImageView dayAfterIcon;

        RoundTextView tomorrowQualityText;
        RoundTextView dayAfterQualityText;

        public int viewType;

        RelativeLayout alertLayout;
        RelativeLayout alertIconBg;
        ImageView alertIcon;
        TextView alertName;

        RecyclerView livingList;
        RelativeLayout placeholderLayout;
        TextView kinectText;
        RelativeLayout infoLayout;
        RelativeLayout tomorrowLayout;
        RelativeLayout dayAfterLayout;
        RelativeLayout miniLayout;

        SunriseAndSunsetView sunriseSunsetView;
        TextView futureAqiText;
        TextView windPowerText;
        TextView windText;
        TextView sunriseText;
        TextView sunsetText;

        public CardViewHolder(View itemView) {
            super(itemView);
            // The tag must be the Integer view type set by onCreateViewHolder; onBindViewHolder
            // later replaces it with the position.
            int viewType = (Integer) itemView.getTag();
            if (viewType == VIEW_TYPE_CURRENT) {
                // 更新时间
                updateTimeText = (TextView) itemView.findViewById(R.id.update_time);
                // 语音按钮
                voiceButton = (TextView) itemView.findViewById(R.id.voice_bt);
                headerLayout = (RelativeLayout) itemView.findViewById(R.id.header_layout);
                // 预警
                alertLayout = (RelativeLayout) itemView.findViewById(R.id.alert_layout);
                alertName = (TextView) itemView.findViewById(R.id.alert_name);
                alertIconBg = (RelativeLayout) itemView.findViewById(R.id.alert_icon_bg);
                alertIcon = (ImageView) itemView.findViewById(R.id.alert_icon);

                kinectText = (TextView) itemView.findViewById(R.id.curr_kinect);

                // 当前温度
                currentTemp = (TextView) itemView.findViewById(R.id.current_temp);
                // 当前天气
                currentCondition = (TextView) itemView.findViewById(R.id.curr_condition);

                // 空气质量
                qualityLayout = (RelativeLayout) itemView.findViewById(R.id.quality_layout);
                qualityText = (TextView) itemView.findViewById(R.id.quality_text);
                // 风力风向
                currentWind = (TextView) itemView.findViewById(R.id.current_wind);
                // 湿度
                humidityText = (TextView) itemView.findViewById(R.id.humidity_text);
                // 气压
                pressureText = (TextView) itemView.findViewById(R.id.pressure_text);
                qualityIcon = (ImageView) itemView.findViewById(R.id.quality_icon);

                // 明天
                // 气温
                tomorrowTemp = (TextView) itemView.findViewById(R.id.tmr_temp);
                // 天气
                tomorrowIcon = (ImageView) itemView.findViewById(R.id.tmr_icon);
                tomorrowCondition = (TextView) itemView.findViewById(R.id.tmr_condition);

                // 风力风向
                tomorrowWind = (TextView) itemView.findViewById(R.id.tmr_wind);
                dayAfterTemp = (TextView) itemView.findViewById(R.id.day_after_tmr_temp);
                dayAfterCondition = (TextView) itemView.findViewById(R.id.day_after_tmr_con);
                dayAfterIcon = (ImageView) itemView.findViewById(R.id.day_after_tmr_icon);
                dayAfterWind = (TextView) itemView.findViewById(R.id.day_after_tmr_wind);

                infoLayout = (RelativeLayout) itemView.findViewById(R.id.info_layout);

                tomorrowLayout = (RelativeLayout) itemView.findViewById(R.id.tomorrow_layout);
                dayAfterLayout = (RelativeLayout) itemView.findViewById(R.id.day_after_tmr_date_layout);

                // 空气质量
                tomorrowQualityText = (RoundTextView) itemView.findViewById(R.id.tmr_quality_text);
                dayAfterQualityText = (RoundTextView) itemView.findViewById(R.id.day_after_tmr_quality_text);

                // 微信小程序
                miniLayout = (RelativeLayout) itemView.findViewById(R.id.wx_mini);
            } else if (viewType == VIEW_TYPE_HOURLY) {
                // 标题
                titleText = (TextView) itemView.findViewById(R.id.title);
                hourlyList = (RecyclerView) itemView.findViewById(R.id.recyclerview);
            } else if (viewType == VIEW_TYPE_FUTURE) {
                // 标题
                titleText = (TextView) itemView.findViewById(R.id.title);
                futureList = (RecyclerView) itemView.findViewById(R.id.recyclerview);

                // 日出日落
                sunriseSunsetView = (SunriseAndSunsetView) itemView.findViewById(R.id.sunrise_and_sunset_view);
                // 空气质量
                futureAqiText = (TextView) itemView.findViewById(R.id.quality_text);
                // The day strip layout also has a quality_icon, stored in the same field the
                // header uses, so bindSunAndAir's icon changes land in this card's view.
                qualityIcon = (ImageView) itemView.findViewById(R.id.quality_icon);
                // 风
                windText = (TextView) itemView.findViewById(R.id.wind_text);
                windPowerText = (TextView) itemView.findViewById(R.id.windp_text);
                // 日出日落
                sunriseText = (TextView) itemView.findViewById(R.id.sunrise);
                sunsetText = (TextView) itemView.findViewById(R.id.sunset);
            } else if (viewType == VIEW_TYPE_LIVING) {
                // 标题
                titleText = (TextView) itemView.findViewById(R.id.title);
                livingList = (RecyclerView) itemView.findViewById(R.id.recyclerview);
            }
            // Every card's root view routes clicks and long clicks through this holder.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the tag, which onBindViewHolder set to the card's position.
            if (listener != null) {
                listener.onCardClick((Integer) v.getTag());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
