/*
 * Binds a daily weather forecast to a horizontal RecyclerView, one row per day, showing day and
 * night conditions, icons, wind, a date label and a temperature curve segment. Each row reads its
 * neighbours' temperatures to draw the curve halves that join it to adjacent days. The row for
 * today is highlighted automatically until selectDay records a user choice, after which only that
 * position is highlighted. Clicks report the row's adapter position through DayClickListener, read
 * from a tag that is set on every bind.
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
import com.taltedex.calendar.weather.entities.DayForecast;
import com.taltedex.calendar.weather.entities.WeatherIcons;
import com.taltedex.calendar.weather.entities.WeatherResponse;
import com.taltedex.calendar.weather.entities.WeekNames;
import com.taltedex.calendar.weather.view.WeatherLineView;

import app.task.DateUtils;
import app.task.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DailyForecastAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null; getItemCount then reports no rows.
     */
    WeatherResponse forecast;
    private int viewWidth, viewHeight;
    private List<DayForecast> days = new ArrayList<>();
    /**
     * -1 means no row is highlighted; it is set either by the today check during binding or by
     * selectDay.
     */
    int selectedPosition = -1;
    /**
     * Once true, binding no longer moves the highlight to today's row.
     */
    boolean userSelected = false;

    public interface DayClickListener {
        void onDayClick(View v, int position);
    }

    public DailyForecastAdapter(Context ctx,
                                WeatherResponse forecast,
                                int width,
                                int height) {
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
        this.forecast = forecast;
        this.viewWidth = width;
        this.viewHeight = height;
        if (forecast != null) {
            this.days = forecast.getForecastConditions();
        }
    }

    private DayClickListener listener;

    public void setOnDayClickListener(DayClickListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the choice as the user's so that rebinding does not override it, then rebinds every
     * row to move the highlight.
     */
    public void selectDay(int pos) {
        userSelected = true;
        this.selectedPosition = pos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // At most 17 days are shown even if the response holds more.
        if (forecast == null || forecast.getForecastConditions() == null) {
            return 0;
        }
        int size = forecast.getForecastConditions().size();
        return size > 17 ? 17 : size;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        DayViewHolder viewHolder = (DayViewHolder) holder;
        // Overwrites the view-type tag set in onCreateViewHolder with the position, which onClick
        // reads back.
        holder.itemView.setTag(position);
        if (days == null) return;

        DayForecast dayForecast = days.get(position);

        viewHolder.tempDayText.setText(dayForecast.getConditionDay());
        viewHolder.dayIcon.setBackgroundResource(
                WeatherIcons.getWeatherIcon(Integer.valueOf(dayForecast.getImgDay())));
        viewHolder.nightIcon.setBackgroundResource(
                WeatherIcons.getWeatherIcon(Integer.valueOf(dayForecast.getImgNight())));
        viewHolder.nightTempText.setText(dayForecast.getConditionNight());
        viewHolder.windText.setText(dayForecast.getWindPowerDay());

        String dateStr = dayForecast.getDate();
        if (!StringUtils.isEmpty(dateStr)
                && dateStr.contains("-")) {
            // The date is split on dashes into year, month and day, and the label shows month/day.
            // For example, parts [y, 05, 07] give "05/07". Calendar months start at zero, so one
            // is subtracted.
            String[] date = dateStr.split("-");
            if (date.length > 2) {
                viewHolder.dateText.setText(date[1] + "/" + date[2]);
            }
            Calendar preday = Calendar.getInstance();
            preday.set(Calendar.YEAR, Integer.parseInt(date[0]));
            preday.set(Calendar.MONTH, (Integer.parseInt(date[1]) - 1));
            preday.set(Calendar.DATE, Integer.parseInt(date[2]));
            Calendar today = Calendar.getInstance();

            // By the branches below, 0 labels the row as today, 1 as yesterday and -1 as tomorrow.
            // Any other distance shows the weekday name.
            int i = DateUtils.daysBetween(preday, today);
            String day;
            if (i == 0) {
                day = context.getResources().getString(R.string.today);
            } else if (i == 1) {
                day = context.getResources().getString(R.string.yesterday);
            } else if (i == -1) {
                day = context.getResources().getString(R.string.tomorrow);
            } else {
                day = WeekNames.getWeekName(context, preday.get(Calendar.DAY_OF_WEEK));
            }
            // Auto-highlights today only while the user has made no choice. Because this happens
            // during binding, the highlight is correct only for rows bound after today's row.
            if (i == 0 && !userSelected) {
                selectedPosition = position;
            }
            viewHolder.weekText.setText(day);
        } else {
            viewHolder.dateText.setText("");
            viewHolder.weekText.setText("");
        }

        viewHolder.weatherLine.setViewSize(viewWidth, viewHeight);

        // Each item draws the curve from the midpoint with its neighbours; 100 marks a missing neighbour
        float[] lowTemp = new float[3];
        lowTemp[1] = Integer.parseInt(dayForecast.getTempNight());
        float[] highTemp = new float[3];
        highTemp[1] = Integer.parseInt(dayForecast.getTempDay());

        if (position <= 0) {
            lowTemp[0] = 100;
            highTemp[0] = 100;
        } else {
            DayForecast lastDay = days.get(position - 1);
            int preLowTemp = Integer.parseInt(lastDay.getTempNight());
            int preHighTemp = Integer.parseInt(lastDay.getTempDay());
            // Each side value is the midpoint between this day and the neighbour. lowTemp[1] is a
            // float, so the division keeps the fraction: 10 and 15 give 12.5.
            lowTemp[0] = (lowTemp[1] + preLowTemp) / 2;
            highTemp[0] = (highTemp[1] + preHighTemp) / 2;
        }

        // The last row has no next day, so its right half gets the missing-neighbour marker.
        if (position >= days.size() - 1) {
            lowTemp[2] = 100;
            highTemp[2] = 100;
        } else {
            DayForecast nextDay = days.get(position + 1);
            int nextLowTemp = Integer.parseInt(nextDay.getTempNight());
            int nextHighTemp = Integer.parseInt(nextDay.getTempDay());
            lowTemp[2] = (lowTemp[1] + nextLowTemp) / 2;
            highTemp[2] = (highTemp[1] + nextHighTemp) / 2;
        }
        viewHolder.weatherLine.setTemperatures(lowTemp, highTemp);

        if (selectedPosition == position) {
            // The selected row gets a translucent white background, and every other row is reset
            // to transparent because row views are recycled.
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#40ffffff"));
        } else {
            viewHolder.itemView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View view = inflater.inflate(R.layout.weather_day_item, parent, false);
        // The view type is stored in the tag only so the holder constructor can read it; binding
        // later replaces the tag with the position.
        view.setTag(viewType);
        RecyclerView.ViewHolder holder = new DayViewHolder(view);
        return holder;
    }

    class DayViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView weekText;
        TextView dateText;

        TextView tempDayText;
        ImageView dayIcon;
        WeatherLineView weatherLine;
        ImageView nightIcon;
        TextView nightTempText;

        TextView windText;
        TextView aqiText;

        TextView divider;

        public DayViewHolder(View view) {
            super(view);
            int viewType = (int) view.getTag();

            weekText = view.findViewById(R.id.week);
            dateText = view.findViewById(R.id.date);

            tempDayText = view.findViewById(R.id.id_day_text_tv);
            dayIcon = view.findViewById(R.id.id_day_icon_iv);
            weatherLine = view.findViewById(R.id.wea_line);
            nightIcon = view.findViewById(R.id.id_night_icon_iv);
            nightTempText = view.findViewById(R.id.id_night_text_tv);
            windText = view.findViewById(R.id.wind_level);
            aqiText = view.findViewById(R.id.aqi_text);
            divider = view.findViewById(R.id.line);

            view.setOnClickListener(this);
        }

        /**
         * The tag holds the position from the latest bind, so the listener receives the adapter
         * position of the clicked row.
         */
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onDayClick(view, (int) view.getTag());
            }
        }

    }

}
