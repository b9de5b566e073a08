/*
 * Shows up to 24 hourly forecast entries in a RecyclerView. When an entry's hour equals the hour
 * at construction, a "now" entry built from the current conditions is inserted right after it. The
 * constructor captures the current hour and flattens the response into HourItem rows once. Binding
 * then picks a day or night icon by comparing each row's hour with sunset and sunrise hours taken
 * from the forecast's second daily entry. The response must be non-null and hold hourly data, and
 * for binding it needs at least two daily conditions.
 */
package app.weather.citylist;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.weather.entities.CurrentWeather;
import com.taltedex.calendar.weather.entities.WeatherIcons;
import com.taltedex.calendar.weather.entities.WeatherResponse;

import app.task.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HourlyForecastAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    WeatherResponse forecast;
    /**
     * Captured once in the constructor; the list is not rebuilt as time passes.
     */
    int currentHour, currentMinute;
    private List<HourItem> items = new ArrayList<>();
    int rangeStartHour, rangeStartMinute, rangeEndHour, rangeEndMinute;

    public HourlyForecastAdapter(Context ctx, WeatherResponse forecast) {
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
        this.forecast = forecast;
        Calendar cal = Calendar.getInstance();
        this.currentHour = cal.get(Calendar.HOUR_OF_DAY);
        this.currentMinute = cal.get(Calendar.MINUTE);
        this.items = buildItems(forecast.getHourly(), currentHour);
    }

    // Up to 24 hours, with a "now" entry inserted after the current hour
    public List<HourItem> buildItems(List<WeatherResponse.HourlyForecast> hourly,
                                     int currentHour) {
        // The result can hold up to 25 entries: 24 hourly rows plus one "now" row.
        List<HourItem> items = new ArrayList<HourItem>();
        int count = hourly.size();
        if (count > 24) {
            count = 24;
        }
        for (int i = 0; i < count; i++) {
            WeatherResponse.HourlyForecast hourlyForecast = hourly.get(i);
            // Hours come as numeric strings; a non-numeric hour throws NumberFormatException.
            int hour = Integer.parseInt(hourlyForecast.getHour());
            HourItem item = new HourItem();
            item.setHour(hour);
            item.setDayIcon(hourlyForecast.getIconDay());
            item.setNightIcon(hourlyForecast.getIconNight());
            item.setTemperature(hourlyForecast.getTemp());
            item.setNow(false);
            items.add(item);
            // The "now" row is added only after the matching hourly row and only if current
            // conditions exist. It uses the same icon for day and night, so the icon check during
            // binding gives the same image either way.
            if (hour == currentHour) {
                CurrentWeather currentConditions =
                        forecast.getCurrentConditions();
                if (currentConditions != null) {
                    item = new HourItem();
                    item.setHour(currentHour);
                    item.setDayIcon(currentConditions.getIcon());
                    item.setNightIcon(currentConditions.getIcon());
                    item.setTemperature(currentConditions.getTemperature());
                    item.setNow(true);
                    items.add(item);
                }
            }
        }
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        HourViewHolder viewHolder = (HourViewHolder) holder;
        holder.itemView.setTag(position);

        // Sunset and sunrise are reread from the entry at index 1 on every bind, so fewer than two
        // daily entries throws IndexOutOfBoundsException.
        Calendar sunset = Calendar.getInstance();
        sunset.setTime(DateUtils.parseDate(forecast
                .getForecastConditions().get(1).getSunset()));
        rangeStartHour = sunset.get(Calendar.HOUR_OF_DAY);
        rangeStartMinute = sunset.get(Calendar.MINUTE);

        Calendar sunrise = Calendar.getInstance();
        sunrise.setTime(DateUtils.parseDate(forecast
                .getForecastConditions().get(1).getSunrise()));
        rangeEndHour = sunrise.get(Calendar.HOUR_OF_DAY);
        rangeEndMinute = sunrise.get(Calendar.MINUTE);

        HourItem item = items.get(position);

        int hour = item.getHour();

        // The "now" row shows the now label in yellow, and other rows show the hour number plus a
        // suffix in white.
        if (item.isNow()) {
            viewHolder.hourText.setTextColor(Color.parseColor("#fcdc2b"));
            viewHolder.hourText.setText(context.getResources().getString(R.string.now_text));
        } else {
            viewHolder.hourText.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.hourText.setText(hour + context.getResources().getString(R.string.hour_text));
        }

        // Day icon between sunrise and sunset, night icon otherwise
        if (hour <= rangeStartHour && hour >= rangeEndHour) {
            viewHolder.iconView.setImageResource(WeatherIcons.getWeatherIcon(Integer.parseInt(item.getDayIcon())));
        } else {
            viewHolder.iconView.setImageResource(WeatherIcons.getWeatherIcon(Integer.parseInt(item.getNightIcon())));
        }

        // The temperature string is shown as stored, followed by a degree sign.
        viewHolder.tempText.setText(item.getTemperature() + "°");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.weather_day_hour_item, parent, false);
        view.setTag(viewType);
        RecyclerView.ViewHolder holder = new HourViewHolder(view);
        return holder;
    }

    class HourViewHolder extends RecyclerView.ViewHolder {

        TextView hourText;
        TextView tempText;
        ImageView iconView;

        public HourViewHolder(View view) {
            super(view);
            int viewType = (int) view.getTag();
            hourText = (TextView) view.findViewById(R.id.hour);
            tempText = (TextView) view.findViewById(R.id.temp);
            iconView = (ImageView) view.findViewById(R.id.hour_icon);
        }
    }

    /**
     * Flat row model shared by the hourly entries and the single "now" entry; now tells the binder
     * which label and colour to use.
     */
    class HourItem {

        private int hour;

        private String dayIcon = null;

        private String nightIcon = null;

        private String temperature = null;

        private boolean now = false;

        public int getHour() {
            return hour;
        }

        public String getDayIcon() {
            return dayIcon;
        }

        public String getNightIcon() {
            return nightIcon;
        }

        public boolean isNow() {
            return now;
        }

        public String getTemperature() {
            return temperature;
        }

        public void setHour(int hour) {
            this.hour = hour;
        }

        public void setDayIcon(String dayIcon) {
            this.dayIcon = dayIcon;
        }

        public void setNightIcon(String nightIcon) {
            this.nightIcon = nightIcon;
        }

        public void setNow(boolean now) {
            this.now = now;
        }

        public void setTemperature(String temperature) {
            this.temperature = temperature;
        }
    }
}
