/*
 * Shows the cached cities' weather as RecyclerView rows, plus a trailing add-city row outside edit
 * mode. loadCities turns each cached WeatherResponse into a WeatherData row, and onBindViewHolder
 * shows it as an add-city layout or a weather layout. The bound row is highlighted as the current
 * city, the located city or the first row. setEditMode shows delete icons and adds or removes the
 * add-city row. Drag callbacks reorder cities, onItemClear rebinds the rows and saveCityOrder
 * stores the order. The two delete listeners change cities and cityCount directly, so those fields
 * are shared state in the package.
 */
package app.weather.citylist;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.weather.entities.CurrentWeather;
import com.taltedex.calendar.weather.entities.DayForecast;
import com.taltedex.calendar.weather.entities.DragStartListener;
import com.taltedex.calendar.weather.entities.LoadCallback;
import com.taltedex.calendar.weather.entities.OrderStore;
import com.taltedex.calendar.weather.entities.WeatherCache;
import com.taltedex.calendar.weather.entities.WeatherData;
import com.taltedex.calendar.weather.entities.WeatherIcons;
import com.taltedex.calendar.weather.entities.WeatherResponse;

import settings.LocationPreferences;
import settings.SettingsStore;
import app.task.DateUtils;
import app.task.DayNightChecker;
import app.task.DisplayUtils;
import app.task.StringUtils;
import app.task.WeatherDisplayUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Weather city list adapter
 */
public class WeatherCityAdapter extends RecyclerView.Adapter implements ItemMoveListener {

    /**
     * Click handler for the add-city layout, attached in onBindViewHolder whenever that layout is
     * shown.
     */
    private View.OnClickListener addCityListener;
    private View.OnClickListener itemClickListener;
    /**
     * Told of a row tap (city name and position) and of a finished load on a row, through
     * WeatherViewHolder.
     */
    private OnCityActionListener cityActionListener;
    /**
     * Receives the holder when the drag handle gets ACTION_DOWN, which starts a drag.
     */
    private DragStartListener dragStarter;

    /**
     * One row per cached city, in cache order. When fewer than 9 cities exist and edit mode is
     * off, a trailing add-city row follows; its addRowLabel is "添加城市". The list therefore never
     * holds more than 9 rows.
     */
    List<WeatherData> cities = new ArrayList<>();
    /**
     * Number of cached cities, which excludes the add-city row. onBindViewHolder uses it to decide
     * whether the last row is the add-city row.
     */
    int cityCount = 0;
    /**
     * Set by onItemMove and checked by onItemClear, so rows are rebound only after a real drag.
     */
    boolean dragging = false;
    boolean editMode = false;
    /**
     * Id of the chosen city. onBindViewHolder rereads it from SettingsStore on every bind, and an
     * empty value falls back to the located city or the first row.
     */
    String currentCity = "";
    /**
     * Id of the city found by location, read from LocationPreferences. Rows with this id get
     * located = true.
     */
    String locationCity = "";

    LocationPreferences locationPreferences;
    SettingsStore cityPreferences;
    Context context;

    /**
     * Loads with includeEmpty = false, so the first display has the add-city row when there are
     * fewer than 9 cities.
     */
    public WeatherCityAdapter(Context context, DragStartListener dragStartListener) {
        this.context = context;
        this.dragStarter = dragStartListener;
        loadCities(context, false);
    }

    /**
     * Rebuilds cities from WeatherCache. includeEmpty = true skips the add-city row.
     */
    private void loadCities(Context context, boolean includeEmpty) {
        locationPreferences = new LocationPreferences(context);
        cityPreferences = new SettingsStore(context);
        if (locationPreferences != null) {
            locationCity = locationPreferences.getLocationCity();
        }
        // get list cities
        List<WeatherResponse> weatherCitys = WeatherCache.listCities(context);
        if (weatherCitys == null) {
            weatherCitys = new ArrayList<>();
        }
        // Counted before any rows are built, so cityCount matches the cache even when rows are
        // skipped or added later.
        cityCount = weatherCitys.size();
        cities.clear();
        if (weatherCitys != null && weatherCitys.size() > 0) {
            if (cityPreferences != null && !StringUtils.isEmpty(cityPreferences.getCurrentCity())) {
                currentCity = cityPreferences.getCurrentCity();
            }
            // Orders are 0-based here, following cache order. saveCityOrder later rewrites them
            // 1-based.
            int currentIndex = 0;
            for (WeatherResponse weatherResponse : weatherCitys) {
                WeatherData item = new WeatherData();
                // city name
                item.setCity(weatherResponse.getCityName());
                item.setDistrict(weatherResponse.getCityName());
                item.setOrder(currentIndex++);
                // A city with no forecast entries gets only the no-data text, its id and its
                // located flag.
                if (weatherResponse.getForecastConditions().size() == 0) {
                    item.setConditionText(context.getResources().getString(R.string.weather_no_data));
                } else if (weatherResponse != null) {
                    boolean cityForecast = false;
                    CurrentWeather currentWeather = weatherResponse.getCurrentConditions();
                    // current weather icon
                    int weatherIconRes = -1;
                    // The current-condition code is parsed as an integer and mapped to an icon
                    // resource. It is parsed only when it is non-empty.
                    if (currentWeather != null && !StringUtils.isEmpty(currentWeather.getWeatherCode())) {
                        item.setWeatherIconRes(WeatherIcons.getWeatherIcon(Integer.valueOf(currentWeather.getWeatherCode())));
                    }
                    List<DayForecast> dayForecastList = weatherResponse.getForecastConditions();
                    for (int j = 0; j < dayForecastList.size(); j++) {
                        // enum forecast list
                        DayForecast forecast = dayForecastList.get(j);
                        String forecastDate = forecast.getDate();
                        // Dates must have at least three "-" parts, such as yyyy-MM-dd. Other
                        // entries are skipped, not treated as errors.
                        if (StringUtils.isEmpty(forecastDate) || !forecastDate.contains("-")) {
                            continue;
                        }
                        String[] dateArray = forecastDate.split("-");
                        if (dateArray.length <= 2) {
                            continue;
                        }
                        Calendar forecastCalendar = Calendar.getInstance();
                        forecastCalendar.set(Calendar.YEAR, Integer.parseInt(dateArray[0]));
                        // Calendar months are 0-based, so a month part of 3 becomes index 2.
                        forecastCalendar.set(Calendar.MONTH, Integer.parseInt(dateArray[1]) - 1);
                        forecastCalendar.set(Calendar.DATE, Integer.parseInt(dateArray[2]));
                        // Only today's entry is used, matched by DateUtils.compareDays. The loop
                        // stops at the first match.
                        if (DateUtils.compareDays(forecastCalendar, Calendar.getInstance()) != 0) {
                            continue;
                        }
                        cityForecast = true;
                        boolean night = DayNightChecker.isNight(forecast.getSunrise(), forecast.getSunset());
                        if (!night) {
                            weatherIconRes = Integer.valueOf(forecast.getImgNight()).intValue();
                        } else {
                            weatherIconRes = Integer.valueOf(forecast.getImgDay()).intValue();
                        }
                        // The range reads "<night> ~ <day>" followed by the degree-unit string, so
                        // 3 and 12 give "3 ~ 12" and the unit.
                        item.setTempRange(forecast.getTempNight() + " ~ " + forecast.getTempDay()
                                + context.getResources().getString(R.string.weather_c_du));
                        break;
                    }
                    // With no entry for today the icon is cleared to -1. The no-data text stays
                    // only if there are no current conditions, because the block below overwrites
                    // conditionText.
                    if (!cityForecast) {
                        item.setConditionText(context.getResources().getString(R.string.weather_no_data));
                        item.setWeatherIconRes(-1);
                    }
                    if (currentWeather != null) {
                        item.setCurrentTemp(currentWeather.getTemperature()
                                + context.getResources().getString(R.string.weather_c_du));
                        item.setConditionText(currentWeather.getWeatherText());
                        // The day index is shown as the air-quality number. It stays unset when
                        // the string is empty.
                        if (!StringUtils.isEmpty(currentWeather.getDayIndex())) {
                            item.setAqi(Integer.parseInt(currentWeather.getDayIndex()));
                        }
                    }
                }
                item.setCityId(weatherResponse.getCityId());
                // get location
                if (!StringUtils.isEmpty(locationCity) && locationCity.equals(item.getCityId())) {
                    item.setLocated(true);
                } else {
                    item.setLocated(false);
                }
                cities.add(item);
            }
        }
        // The add-city row is a WeatherData with only addRowLabel set. Other code finds it by
        // checking that label.
        if (!includeEmpty) {
            WeatherData item = new WeatherData();
            if (cities.size() < 9) {
                item.setAddRowLabel("添加城市");
                cities.add(item);
            }
        }
    }

    /**
     * The item is removed and then inserted at end. Moving 0 to 2 in [A,B,C] gives [B,C] and then
     * [B,C,A].
     */
    private void moveCity(int start, int end) {
        if (start == end) {
            return;
        }
        WeatherData data = cities.remove(start);
        cities.add(end, data);
    }

    @Override
    public void onItemDismiss(int position) {
        // A swipe dismiss removes only the adapter row. It does not touch WeatherCache or
        // cityCount.
        dragging = false;
        cities.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Marked on every move callback, so a drag that returns to its start still triggers the
        // rebind in onItemClear.
        dragging = true;
        if (fromPosition != toPosition) {
            moveCity(fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }
        return true;
    }

    @Override
    public void onItemClear(int position) {
        // Rebinds every row once a drag ends, so position tags and the first-row
        // highlight match the new order.
        if (dragging) {
            dragging = false;
            try {
                notifyItemRangeChanged(0, cities.size());
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.weather_manager_city_item, parent, false);
        WeatherViewHolder holder = new WeatherViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        // Counts every row, including the add-city row when it is present.
        return cities == null ? 0 : cities.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public void setAddCityListener(View.OnClickListener listener) {
        this.addCityListener = listener;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setCityActionListener(OnCityActionListener listener) {
        this.cityActionListener = listener;
    }

    public void setEditMode(boolean editing) {
        this.editMode = editing;
        // Entering edit mode takes off the trailing add-city row. With 9 rows the label is checked
        // first, because 9 cities have no add-city row.
        if (editing) {
            if (cities.size() == 9) {
                WeatherData last = cities.get(8);
                if (!StringUtils.isEmpty(last.getAddRowLabel()) && last.getAddRowLabel().contains("添加城市")) {
                    cities.remove(cities.size() - 1);
                }
            } else {
                // add city item
                cities.remove(cities.size() - 1);
            }
        } else if (!editing && cities.size() != 9) {
            // Leaving edit mode adds the add-city row back unless there are 9 rows. For example, 3
            // cities give 4 rows, then 3 in edit mode, then 4 again.
            WeatherData add = new WeatherData();
            add.setAddRowLabel("添加城市");
            cities.add(add);
        }
        // A full rebind is needed because every row's delete icon and the add-city row change.
        notifyDataSetChanged();
    }

    public void reloadCities(Context context) {
        // Resets cities and cityCount from the cache, then redraws everything. In edit mode the
        // add-city row stays out, as setEditMode leaves it.
        loadCities(context, editMode);
        notifyDataSetChanged();
    }

    /**
     * Replaces the stored order with 1-based positions: row 0 is saved as 1. It also updates each
     * item's order. Every row up to getItemCount is written, except the add-city row.
     */
    public void saveCityOrder() {
        // The stored order is cleared first, so afterwards it holds only the ids written by this
        // loop.
        OrderStore.clearOrder(this.context);
        for (int i = 0; i < this.getItemCount(); i++) {
            WeatherData item = cities.get(i);
            if (!StringUtils.isEmpty(item.getAddRowLabel()) && item.getAddRowLabel().contains("添加城市")) {
                continue;
            }
            // Positions include any rows above, so the city at row 2 is saved as 3.
            item.setOrder(i + 1);
            OrderStore.saveOrder(context, item.getCityId(), i + 1);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final WeatherViewHolder vh = (WeatherViewHolder) holder;
        final WeatherData item = cities.get(position);
        // The position tag is read by WeatherViewHolder.onClick and onFinished. onItemClear
        // rebinds after a drag so the tags follow the new order.
        holder.itemView.setTag(Integer.valueOf(position));
        if (item.getLocated()) {
            vh.locationIcon.setVisibility(View.VISIBLE);
            vh.locationIcon.setBackgroundResource(R.drawable.location_icon);
        } else {
            vh.locationIcon.setVisibility(View.GONE);
        }
        // hide
        vh.dragHandle.setVisibility(View.GONE);
        vh.settingLayout.setVisibility(View.GONE);
        // The store is recreated if missing, and the current city is reread on every bind so the
        // highlight follows changes made by the click handler below.
        if (cityPreferences == null) {
            cityPreferences = new SettingsStore(this.context);
        }
        if (cityPreferences != null) {
            currentCity = cityPreferences.getCurrentCity();
        }
        // With no current city chosen, the located city is highlighted. If there is no located
        // city, or its id is "0", the first row is highlighted instead.
        if (StringUtils.isEmpty(currentCity)) {
            if (!StringUtils.isEmpty(locationCity) && !locationCity.equals("0")) {
                // set location city
                if (locationCity.equals(item.getCityId())) {
                    vh.deleteIcon.setBackgroundColor(Color.TRANSPARENT);
                    vh.cityName.setTextColor(Color.WHITE);
                    vh.locationIcon.setBackgroundResource(R.drawable.weather_location_white_icon);
                    vh.cityLayout.setBackgroundResource(R.drawable.weather_shape_corner_down);
                } else {
                    vh.deleteIcon.setBackgroundResource(R.drawable.weather_deleted_bt);
                    vh.cityName.setTextColor(Color.BLACK);
                    vh.cityLayout.setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                // use first city
                if (position == 0) {
                    vh.cityName.setTextColor(Color.WHITE);
                    vh.cityLayout.setBackgroundResource(R.drawable.weather_shape_corner_down);
                } else {
                    vh.deleteIcon.setBackgroundResource(R.drawable.weather_deleted_bt);
                    vh.cityName.setTextColor(Color.BLACK);
                    vh.cityLayout.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        } else {
            // A chosen current city is highlighted by id match. Its location icon switches to the
            // white version and its delete icon loses its background.
            if (currentCity.equals(item.getCityId())) {
                vh.cityName.setTextColor(Color.WHITE);
                vh.cityLayout.setBackgroundResource(R.drawable.weather_shape_corner_down);
                if (item.getLocated()) {
                    vh.locationIcon.setBackgroundResource(R.drawable.weather_location_white_icon);
                }
                vh.deleteIcon.setBackgroundColor(Color.TRANSPARENT);
            } else {
                vh.deleteIcon.setBackgroundResource(R.drawable.weather_deleted_bt);
                vh.cityName.setTextColor(Color.BLACK);
                vh.cityLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        // show edit button
        if (editMode) {
            // Delete icons are shown only in edit mode. Each bind attaches a new
            // CityDeleteListener holding this row's data and position.
            vh.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            vh.deleteIcon.setVisibility(View.GONE);
        }

        // delete city click listener
        vh.deleteIcon.setOnClickListener(new CityDeleteListener(this, item, position));

        // drag city
        vh.dragHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN starts a drag. Returning false leaves the touch event for other
                // handlers.
                if (MotionEventCompat.getActionMasked(event)
                        == MotionEvent.ACTION_DOWN) {
                    dragStarter.onStartDrag(vh);
                }
                return false;
            }
        });

        // Tapping a city makes it the current city, rebinds every row to move the highlight, and
        // sends the action broadcast.
        vh.cityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cityPreferences == null) {
                    cityPreferences = new SettingsStore(context);
                }
                if (cityPreferences != null) {
                    // The id is concatenated with "" so that it is stored as a string.
                    cityPreferences.setCurrentCity(item.getCityId() + "");
                }
                notifyDataSetChanged();
                Intent intent = new Intent("com.taltedex.calendar.weather.action.delete.sequence");
                context.sendBroadcast(intent);
                // send the same broadcast to the widget receiver
                intent.setComponent(new ComponentName(context, "com.taltedex.calendar.receiver.WidgetReceiver"));
                // The same intent is sent a second time, this time with an explicit ComponentName,
                // so that it reaches the WidgetReceiver class directly.
                context.sendBroadcast(intent);
            }
        });

        // In normal mode a single row is the add-city row of an empty cache, so only the add
        // layout is shown.
        if (!editMode && cities.size() == 1) {
            vh.weatherInfoLayout.setVisibility(View.GONE);
            vh.addWeatherLayout.setVisibility(View.VISIBLE);
            vh.addWeatherLayout.setOnClickListener(addCityListener);
        } else if (this.cityCount < 9) {
            if (!editMode && position == cities.size() - 1) {
                // add city item
                vh.weatherInfoLayout.setVisibility(View.GONE);
                vh.addWeatherLayout.setVisibility(View.VISIBLE);
                vh.addWeatherLayout.setOnClickListener(addCityListener);
            } else {
                if (cities.size() > 0) {
                    // weather info
                    vh.weatherInfoLayout.setVisibility(View.VISIBLE);
                    vh.addWeatherLayout.setVisibility(View.GONE);
                    vh.cityName.setText(item.getDistrict());
                    if (StringUtils.isEmpty(item.getConditionText())) {
                        vh.conditionText.setText(this.context.getApplicationContext().getString(R.string.weather_no_data));
                    } else {
                        vh.conditionText.setText(item.getConditionText());
                    }
                    vh.tempText.setText(item.getTempRange());
                    vh.currentTempText.setText(item.getCurrentTemp());
                    // A negative aqi hides the badge. Otherwise it shows the number and label, and
                    // its fill and text colors come from WeatherDisplayUtils.
                    if (item.getAqi() >= 0) {
                        vh.qualityText.setText(item.getAqi()
                                + " " + WeatherDisplayUtils.getIndexLabel(this.context, item.getAqi()));
                        int bgColor = Color.parseColor(WeatherDisplayUtils.getIndexColor(item.getAqi()));
                        vh.qualityText.setTextColor(WeatherDisplayUtils.getIndexTextColor(item.getAqi()));
                        // The badge is a rounded rectangle with a 5dp radius and a 1dp stroke in
                        // the fill color, so the border does not stand out.
                        GradientDrawable dg = new GradientDrawable();
                        dg.setColor(bgColor);
                        dg.setCornerRadius(DisplayUtils.dpToPx(this.context, 5.0F));
                        dg.setStroke(DisplayUtils.dpToPx(this.context, 1.0F), bgColor);
                        // setBackground requires API 16 (Jelly Bean). Older devices use
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            vh.qualityText.setBackground(dg);
                        } else {
                            vh.qualityText.setBackgroundDrawable(dg);
                        }
                    } else {
                        vh.qualityText.setText("");
                        vh.qualityText.setBackgroundColor(Color.TRANSPARENT);
                    }
                    // A negative icon resource clears the image, so a recycled view does not keep
                    // another city's icon.
                    if (item.getWeatherIconRes() >= 0) {
                        SoftReference<Bitmap> bitBmp = new SoftReference<Bitmap>(
                                BitmapFactory.decodeResource(context.getApplicationContext().getResources(), item.getWeatherIconRes()));
                        vh.weatherIcon.setImageBitmap(bitBmp.get());
                    } else {
                        vh.weatherIcon.setImageDrawable(null);
                    }
                }
            }
        } else {
            // show city info
            vh.weatherInfoLayout.setVisibility(View.VISIBLE);
            // Reached when cityCount is 9 or more. There is no add-city row then, so every row is
            // drawn as a city using the same steps as above.
            vh.addWeatherLayout.setVisibility(View.GONE);
            vh.cityName.setText(item.getDistrict());
            if (StringUtils.isEmpty(item.getConditionText())) {
                vh.conditionText.setText(this.context.getApplicationContext().getString(R.string.weather_no_data));
            } else {
                vh.conditionText.setText(item.getConditionText());
            }
            vh.tempText.setText(item.getTempRange());
            vh.currentTempText.setText(item.getCurrentTemp());
            if (item.getAqi() >= 0) {
                vh.qualityText.setText(item.getAqi()
                        + " " + WeatherDisplayUtils.getIndexLabel(this.context, item.getAqi()));
                int bgColor = Color.parseColor(WeatherDisplayUtils.getIndexColor(item.getAqi()));
                vh.qualityText.setTextColor(WeatherDisplayUtils.getIndexTextColor(item.getAqi()));
                GradientDrawable dg = new GradientDrawable();
                dg.setColor(bgColor);
                dg.setCornerRadius(DisplayUtils.dpToPx(this.context, 5.0F));
                dg.setStroke(DisplayUtils.dpToPx(this.context, 1.0F), bgColor);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    vh.qualityText.setBackground(dg);
                } else {
                    vh.qualityText.setBackgroundDrawable(dg);
                }
            } else {
                vh.qualityText.setText("");
                vh.qualityText.setBackgroundColor(Color.TRANSPARENT);
            }
            if (item.getWeatherIconRes() >= 0) {
                SoftReference<Bitmap> bitBmp = new SoftReference<Bitmap>(
                        BitmapFactory.decodeResource(context.getApplicationContext().getResources(), item.getWeatherIconRes()));
                vh.weatherIcon.setImageBitmap(bitBmp.get());
            } else {
                vh.weatherIcon.setImageDrawable(null);
            }
        }
    }

    /**
     * Implemented by the screen hosting the list. The adapter calls it from WeatherViewHolder,
     * with positions taken from the view tag.
     */
    public interface OnCityActionListener {
        boolean onCityLongClick(int position);

        void onCityClick(String name, int position);
    }

    /**
     * Holds a row's views and receives both row clicks and LoadCallback events, which use the
     * position tag set in onBindViewHolder.
     */
    class WeatherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener, LoadCallback {

        public View root;
        public RelativeLayout weatherInfoLayout, cityLayout;
        public TextView cityName, conditionText, currentTempText, tempText;
        public ImageView weatherIcon, locationIcon, deleteIcon, dragHandle;
        public RelativeLayout settingLayout;
        public TextView settingName, qualityText;
        public RelativeLayout addWeatherLayout;

        public WeatherViewHolder(View view) {
            super(view);
            root = view;
            weatherInfoLayout = (RelativeLayout) view.findViewById(R.id.weather_info);
            cityLayout = (RelativeLayout) view.findViewById(R.id.city_layout);
            cityName = (TextView) view.findViewById(R.id.city);
            conditionText = (TextView) view.findViewById(R.id.condition);
            currentTempText = (TextView) view.findViewById(R.id.current_temp);
            tempText = (TextView) view.findViewById(R.id.temp);
            weatherIcon = (ImageView) view.findViewById(R.id.weather_img);
            locationIcon = (ImageView) view.findViewById(R.id.location_img);
            deleteIcon = (ImageView) view.findViewById(R.id.deleted_img);
            dragHandle = (ImageView) view.findViewById(R.id.drag);
            settingLayout = (RelativeLayout) view.findViewById(R.id.setting_layout);
            settingName = (TextView) view.findViewById(R.id.setting_name);
            qualityText = (TextView) view.findViewById(R.id.quality_text);
            addWeatherLayout = (RelativeLayout) view.findViewById(R.id.add_weather_layout);
            // The whole row is clickable, but cityLayout has its own click listener set in
            // onBindViewHolder.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onStarted() {
            // setAlpha exists from API 11 (Honeycomb) onward. A started load shows the row fully
            // opaque.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                itemView.setAlpha(1);
            }
        }

        @Override
        public void onFinished() {
            // A finished load dims the row to 60% and reports the row position through
            // onCityLongClick.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                itemView.setAlpha(0.6f);
            }
            if (cityActionListener != null) {
                cityActionListener.onCityLongClick((Integer) this.itemView.getTag());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns false, so a long press is not consumed here.
            return false;
        }

        @Override
        public void onClick(View v) {
            // The tag is checked against the current list size before use. The listener receives
            // the city name, not its id.
            int position = (Integer) v.getTag();
            if (cityActionListener != null && cities.size() > position) {
                WeatherData city = cities.get(position);
                cityActionListener.onCityClick(city.getCity(), position);
            }
        }
    }
}
