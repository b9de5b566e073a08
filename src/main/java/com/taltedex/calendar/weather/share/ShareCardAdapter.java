/*
 * Supplies a RecyclerView with one weather share card per drawable in imageResIds, six set by the
 * constructor. Each bind reads the current conditions and forecast straight from the
 * WeatherResponse, fills the card's texts and icons, and restores its editable footer. Typed
 * footers are kept per adapter position in a SparseArray, keyed by the position that
 * onBindViewHolder stores as the item view's tag, so the text follows the position rather than the
 * recycled view. The same tag gives onClick the position it passes to the listener set with
 * setItemClickListener.
 */
package com.taltedex.calendar.weather.share;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.weather.entities.CurrentWeather;
import com.taltedex.calendar.weather.entities.DayForecast;
import com.taltedex.calendar.weather.entities.WeatherIcons;
import com.taltedex.calendar.weather.entities.WeatherResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.task.DateUtils;
import app.task.StringUtils;
import settings.LocationPreferences;

public class ShareCardAdapter extends RecyclerView.Adapter<ShareCardAdapter.CardViewHolder> {

    /**
     * Stays null until setItemClickListener is called; onClick then does nothing.
     */
    private OnItemClickListener itemClickListener;
    private static final int VIEW_TYPE_0 = 0;
    private static final int VIEW_TYPE_1 = 1;
    private static final int VIEW_TYPE_2 = 2;
    private static final int VIEW_TYPE_3 = 3;
    private static final int VIEW_TYPE_4 = 4;
    private static final int VIEW_TYPE_5 = 5;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Background drawables, one per card; the list size is the item count and the bound that
     * bindCard and onClick check positions against.
     */
    private List<Integer> imageResIds;

    Context context;
    /**
     * Footer text shown at any position the user has not edited.
     */
    String defaultFooter = "玛雅日历、精彩每一天";
    /**
     * Maps adapter position to the last text typed into that card's EditText; positions absent
     * from it fall back to defaultFooter.
     */
    private SparseArray<String> footers = new SparseArray<>();
    /**
     * Filled by buildCards with one CardData per image; all cards share the same weather fields
     * and differ only in imageResId.
     */
    List<CardData> cards = new ArrayList<>();
    CardData selectedCard = null;
    /**
     * May be null, in which case bindCard leaves every holder as inflated.
     */
    WeatherResponse weatherInfo;
    /**
     * Its stored city id is compared with the response's city id to decide whether the location
     * icon shows.
     */
    LocationPreferences cityStore;

    /**
     * The order in which drawables are added here is the order of adapter positions.
     */
    public ShareCardAdapter(Context context, WeatherResponse weatherInfo) {
        this.context = context;

        imageResIds = new ArrayList<>();
        imageResIds.add(R.drawable.share_item_img1);
        imageResIds.add(R.drawable.share_item_img2);
        imageResIds.add(R.drawable.share_item_img3);
        imageResIds.add(R.drawable.share_item_img4);
        imageResIds.add(R.drawable.share_item_img5);
        imageResIds.add(R.drawable.share_item_img6);

        this.weatherInfo = weatherInfo;
        cityStore = new LocationPreferences(context);

    }


    /**
     * Snapshot of the values one card shows, built by buildCards.
     */
    class CardData {
        String temperature;
        String city;
        String forecast;
        String airQuality;
        boolean locationShown;

        int imageResId;
        String footer;

        int weatherIconResId;

        CardData() {
        }
    }

    // 构建需要展现的卡片信息
    private void buildCards() {
        // With no weather, the method returns before clear(), so cards keeps whatever it held
        // before.
        if (weatherInfo == null) {
            return;
        }

        cards.clear();
        CurrentWeather current = weatherInfo.getCurrentConditions();
        DayForecast todayWeather = null;
        String forecastText = "";
        // A forecast range is only built when there is more than one forecast entry. Otherwise
        // forecastText stays empty and the current condition is not prefixed either.
        if(weatherInfo.getForecastConditions() != null && weatherInfo.getForecastConditions().size() > 1) {
            List<DayForecast> list = weatherInfo.getForecastConditions();
            for(int i = 0; i < list.size(); i++) {
                todayWeather = list.get(i);
                String date = todayWeather.getDate();
                // Dates are expected as year-month-day separated by hyphens; empty dates, dates
                // without a hyphen and dates with fewer than three parts are skipped.
                if(StringUtils.isEmpty(date) || !date.contains("-")) {
                    continue;
                }
                String[] dateValues = date.split("-");
                if(dateValues.length <= 2) {
                    continue;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, Integer.parseInt(dateValues[0]));
                // Calendar months start at 0, so a month part of 3 becomes Calendar value 2.
                calendar.set(Calendar.MONTH, Integer.parseInt(dateValues[1]) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateValues[2]));
                // The loop stops at the first entry for which compareDate against the current time
                // returns 0.
                int value = DateUtils.compareDate(calendar, Calendar.getInstance());
                if(value == 0) {
                    break;
                }
            }
            if(todayWeather != null) {
                forecastText = todayWeather.getTempNight() + context.getResources().getString(R.string.weather_du) + " ~ " + todayWeather.getTempDay() + context.getResources().getString(R.string.weather_du);
            }
            forecastText = current.getCondition() + "    " + forecastText;
        }


        boolean locationFlag = weatherInfo.getLocationFlag();
        String temperature = current.getTemperature();
        String city = weatherInfo.getCityName();
        String forecast = forecastText;
        String airQuality = "";
        // The air quality value is parsed as an int, so a non-numeric string throws
        // NumberFormatException. The bands are up to 50, 51–100, 101–150, 151–200, 201–300 and
        // 301–500, with anything above 500 falling to burst_table; for example 120 fails the first
        // two tests and selects slightly_polluted. Negative values land in the first band.
        int pollution = Integer.parseInt(current.getAirQuality());
        if (pollution <= 50) {
            airQuality = context.getResources().getString(R.string.excellent_text);
        } else if (50 < pollution && pollution <= 100) {
            airQuality = context.getResources().getString(R.string.good_text);
        } else if (100 < pollution && pollution <= 150) {
            airQuality = context.getResources().getString(R.string.slightly_polluted);
        } else if (150 < pollution && pollution <= 200) {
            airQuality = context.getResources().getString(R.string.middle_level_pollution);
        } else if (200 < pollution && pollution <= 300) {
            airQuality = context.getResources().getString(R.string.heavy_pollution);

        } else if (300 < pollution && pollution <= 500) {
            airQuality = context.getResources().getString(R.string.severe_contamination);
        } else {
            airQuality = context.getResources().getString(R.string.burst_table);
        }

        // The icon code string is parsed to an int and mapped to a drawable by WeatherIcons.
        int weatherIcon = WeatherIcons.getWeatherIcon(Integer.parseInt(current.getIconCode()));

        for (int i = 0, size = imageResIds.size(); i < size; i++) {
            CardData card = new CardData();
            card.city = city;
            card.temperature = temperature;
            card.forecast = forecast;
            card.airQuality = airQuality;
            card.locationShown = locationFlag;
            card.weatherIconResId = weatherIcon;
            card.imageResId = imageResIds.get(i);
            card.footer = defaultFooter;
            cards.add(card);
        }


    }


    @Override
    public int getItemCount() {
        // The count comes from imageResIds, not cards, so the list shows without buildCards having
        // run.
        return imageResIds.size();
    }


    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        // 绑定当前位置
        holder.itemView.setTag(position);
        bindCard(holder, position);
    }

    /**
     * Returns without touching the holder when there is no weather, no current conditions or the
     * position is beyond the image list.
     */
    private void bindCard(CardViewHolder holder, int position) {
        if (weatherInfo == null) {
            return;
        }
        CurrentWeather current = weatherInfo.getCurrentConditions();
        if(current == null) {
            return;
        }
        if (position >= imageResIds.size()) {
            return;
        }

        holder.weatherImage.setImageResource(imageResIds.get(position));
        // The weather icon is set as the view's background rather than its image.
        holder.weatherIcon.setBackgroundResource(WeatherIcons.getWeatherIcon(Integer.parseInt(current.getIconCode())));
        holder.tempText.setText(current.getTemperature());

        // Each bind restores the footer last typed at this position, or the default.
        holder.inputEdit.setText(footers.get(position, defaultFooter));

        String forecast = "";
        DayForecast todayWeather = null;
        // Same date search as buildCards, but todayWeather is only assigned on a match, so with no
        // matching day the forecast part is empty and only the condition is shown.
        if(weatherInfo.getForecastConditions() != null && weatherInfo.getForecastConditions().size() > 1) {
            List<DayForecast> list = weatherInfo.getForecastConditions();
            for(int i = 0; i < list.size(); i++) {
                DayForecast entry = list.get(i);
                String date = entry.getDate();
                if(StringUtils.isEmpty(date) || !date.contains("-")) {
                    continue;
                }
                String[] dateValues = date.split("-");
                if(dateValues.length <= 2) {
                    continue;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, Integer.parseInt(dateValues[0]));
                calendar.set(Calendar.MONTH, Integer.parseInt(dateValues[1]) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateValues[2]));
                int value = DateUtils.compareDate(calendar, Calendar.getInstance());
                if(value == 0) {
                    todayWeather = entry;
                    break;
                }
            }
            if(todayWeather != null) {
                forecast = todayWeather.getTempNight() + context.getResources().getString(R.string.weather_du) + " ~ " + todayWeather.getTempDay() + context.getResources().getString(R.string.weather_du);
            }
        }
        holder.conditionText.setText(current.getCondition() + "    " + forecast);
        holder.cityText.setText(weatherInfo.getCityName());

        // The location icon shows only when the stored city id equals the response's city id.
        if (cityStore != null && cityStore.getCityId().equals(weatherInfo.getCityId())) {
            holder.locationIcon.setVisibility(View.VISIBLE);
        } else {
            holder.locationIcon.setVisibility(View.GONE);
        }

        String airQuality = "";
        // Same pollution bands as buildCards.
        int pollution = Integer.parseInt(current.getAirQuality());
        if (pollution <= 50) {
            airQuality = context.getResources().getString(R.string.excellent_text);
        } else if (50 < pollution && pollution <= 100) {
            airQuality = context.getResources().getString(R.string.good_text);
        } else if (100 < pollution && pollution <= 150) {
            airQuality = context.getResources().getString(R.string.slightly_polluted);
        } else if (150 < pollution && pollution <= 200) {
            airQuality = context.getResources().getString(R.string.middle_level_pollution);
        } else if (200 < pollution && pollution <= 300) {
            airQuality = context.getResources().getString(R.string.heavy_pollution);

        } else if (300 < pollution && pollution <= 500) {
            airQuality = context.getResources().getString(R.string.severe_contamination);
        } else {
            airQuality = context.getResources().getString(R.string.burst_table);
        }
        holder.qualityText.setText(airQuality);
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_view, parent, false);
        // This tag holds the view type only until onBindViewHolder replaces it with the position.
        view.setTag(viewType);
        return new CardViewHolder(view);
    }

    /**
     * Holds the card's child views; the footer watcher and click handler read the position from
     * the item view's tag.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View rootView;
        public RelativeLayout layout;
        public TextView tempText;
        public TextView conditionText;
        public ImageView weatherIcon;
        public ImageView weatherImage;
        public EditText inputEdit;
        public TextView qualityText;
        public ImageView locationIcon;
        public TextView cityText;

        public CardViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            layout = (RelativeLayout) itemView.findViewById(R.id.layout);
            tempText = (TextView) itemView.findViewById(R.id.temp);
            conditionText = (TextView) itemView.findViewById(R.id.condition);

            weatherIcon = (ImageView) itemView.findViewById(R.id.icon);
            weatherImage = (ImageView) itemView.findViewById(R.id.imageView);
            inputEdit = (EditText) itemView.findViewById(R.id.edit_text);
            // Caps the footer at 35 characters.
            inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(35)});
            inputEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Stores the footer under the position in the root view's tag; a non-Integer
                    // tag stores nothing.
                    Object tag = rootView.getTag();
                    if (tag instanceof Integer) {
                        footers.put((Integer) tag, s.toString());
                    }
                }
            });

            qualityText = (TextView) itemView.findViewById(R.id.quality_text);
            locationIcon = (ImageView) itemView.findViewById(R.id.location_img);
            cityText = (TextView) itemView.findViewById(R.id.city);

            // 拿到输入法管理器
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Asks the input method to hide the soft keyboard for the EditText's window.
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0); //隐藏键盘
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The tag is unboxed to an int, so it must already hold a position from
            // onBindViewHolder.
            int position = (int) view.getTag();
            // Positions at or beyond the image count are not reported.
            if (itemClickListener != null && imageResIds.size() > position) {
                itemClickListener.onItemClick(position);
            }
        }

    }


    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

}
