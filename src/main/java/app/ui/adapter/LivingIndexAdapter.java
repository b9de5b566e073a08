/*
 * Shows up to six WeatherResponse.Limit entries. Each has a title mapped from the entry's prompt
 * by LivingIndexDialog.getLimitText, and a day label that is the "tomorrow" string or a weekday
 * name. The constructor copies the caller's entries into the adapter's own list, which nothing
 * else changes afterwards. Binding reformats numeric prompts first, then parses the entry's
 * yyyy-MM-dd date to pick the day label.
 */
package app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.CalendarUtil;
import com.taltedex.calendar.weather.LivingIndexDialog;
import com.taltedex.calendar.weather.entities.WeatherResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.task.StringUtils;

public class LivingIndexAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<WeatherResponse.Limit> items = new ArrayList<>();

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private Context context;

    private LayoutInflater inflater;

    public LivingIndexAdapter(Context context, List<WeatherResponse.Limit> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // addAll copies the element references into this adapter's list, so later additions to or
        // removals from the caller's list do not alter what is shown.
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
    }

    @Override
    public int getItemCount() {
        // Caps the count at six: ten entries show six rows, and four entries show four.
        return items == null ? 0 : (items.size() <= 6 ? items.size() : 6);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LivingIndexViewHolder viewHolder = (LivingIndexViewHolder) holder;
        holder.itemView.setTag(position);

        WeatherResponse.Limit limit = items.get(position);
        String prompt = limit.getPrompt();

        // A prompt of two or more characters that starts with a digit becomes its first two
        // characters with two spaces between them, so "14" becomes "1  4". Any further characters
        // are dropped. Letter codes such as "W" or "DT" stay as they are, for getLimitText to map.
        if (!StringUtils.isEmptyString(prompt) && !prompt.equals("W") && prompt.length() > 1 && Character.isDigit(prompt.charAt(0))) {
            prompt = prompt.charAt(0) + "  " + prompt.charAt(1);
        }

        viewHolder.titleView.setText(LivingIndexDialog.getLimitText(context, prompt));

        Date date = null;
        try {
            // A date that fails to parse blanks the day label and ends the bind, keeping the title
            // already set.
            date = dateFormat.parse(limit.getDate());
        } catch (ParseException e) {
            e.printStackTrace();
            viewHolder.dateView.setText("");
            return;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // When CalendarUtil.getDayDifference between now and the entry's date returns 1, the label
        // is the tomorrow string. Every other result shows the weekday name for DAY_OF_WEEK.
        if (CalendarUtil.getDayDifference(Calendar.getInstance(), calendar) == 1) {
            viewHolder.dateView.setText(context.getResources().getString(R.string.tomorrow));
        } else {
            viewHolder.dateView.setText(com.taltedex.calendar.weather.entities.DateUtils.getWeekName(context, calendar.get(Calendar.DAY_OF_WEEK)));
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.limit_item_layout, parent, false);
        v.setTag(viewType);
        return new LivingIndexViewHolder(v);
    }

    class LivingIndexViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        TextView dateView;

        public LivingIndexViewHolder(View view) {
            super(view);
            int viewType = (int) view.getTag();
            titleView = (TextView) view.findViewById(R.id.title);
            dateView = (TextView) view.findViewById(R.id.date);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
