/*
 * Lists a year's holidays, one row per Holiday, with a year header shown only on the first row.
 * bindItem fills each row from the holiday and from the year string set through setYear, or from
 * the current date when that string is empty. The header's second line comes from LunarCalendar
 * for that year. Rows are tagged with their position at bind time, and the holder's click handler
 * passes that position to the listener from setHolidayClickListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.huangli.LunarCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.reminder.DateUtil;
import app.reminder.Holiday;
import app.task.StringUtils;

public class HolidayAdapter extends RecyclerView.Adapter<HolidayAdapter.HolidayViewHolder> {
    private List<Holiday> items; // 数据源
    private HolidayClickListener listener; // 监听器

    Context context;

    public interface HolidayClickListener {
        void onItemClick(int position);
    }

    public void setHolidayClickListener(HolidayClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null list becomes an empty one, so size() can always be called. Otherwise the caller's
     * list is used as is.
     */
    public HolidayAdapter(Context context, List<Holiday> data) {
        this.context = context;
        items = data;
        if (items == null) {
            items = new ArrayList<>();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    private void bindItem(HolidayViewHolder viewHolder, int position) {
        Holiday holiday = items.get(position);
        if (holiday == null) {
            return;
        }

        LunarCalendar calendar = new LunarCalendar(context);
        // An empty year means the current calendar year. Any other value must be an integer
        // string, or parseInt throws while the row binds. For year "2024", both the title and the
        // LunarCalendar lookups below use 2024.
        int year1 = StringUtils.isEmptyString(year) ? Calendar.getInstance().get(Calendar.YEAR) : Integer.parseInt(year);

        // Both lookups use the same fixed month and day, 6 and 1, so the stem-branch and zodiac
        // labels depend only on the year.
        String ganZhiYear = LunarCalendar.getGanZhiYear(year1, 6, 1);
        String ganZhiZodiac = LunarCalendar.getZodiac(year1, 6, 1);

        if (StringUtils.isEmptyString(year)) {
            Calendar calendar1 = Calendar.getInstance();
            viewHolder.titleView.setText(String.valueOf(calendar1.get(Calendar.YEAR)));
        } else {
            viewHolder.titleView.setText(year);
        }

        viewHolder.title2View.setText(ganZhiYear + "[" + ganZhiZodiac + "]年");
        viewHolder.nameView.setText(holiday.getTitle());
        viewHolder.jiaqiTextView.setText("假期：" + holiday.getHolidayDescription());
        // The swap-day label and text are hidden when the description is empty or is the literal
        // string "null", and shown otherwise. Both branches set visibility because a recycled row
        // may carry the other state.
        if (!StringUtils.isEmptyString(holiday.getBreakdownDescription()) && !holiday.getBreakdownDescription().equals("null")) {
            viewHolder.tiaoxiuTextView.setVisibility(View.VISIBLE);
            viewHolder.tiaoxiuDesView.setVisibility(View.VISIBLE);
            viewHolder.tiaoxiuDesView.setText(holiday.getBreakdownDescription());
        } else {
            viewHolder.tiaoxiuTextView.setVisibility(View.GONE);
            viewHolder.tiaoxiuDesView.setVisibility(View.GONE);
        }
        viewHolder.holNumView.setTextColor(Color.parseColor("#444759"));
        viewHolder.holNumView.setText("共" + holiday.getHolidayCount() + "天");

        // The holiday date must be in yyyy-MM-dd form. For "2024-10-01" the start date reads
        // "10.01", with + 1 because Calendar months are zero-based, and the weekday comes from
        // DAY_OF_WEEK. On a parse failure the stack trace is printed and both views keep their
        // previous text.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date holDate = simpleDateFormat.parse(holiday.getDate());
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(holDate);
            int month = calendar2.get(Calendar.MONTH) + 1;
            viewHolder.startDateView.setText(DateUtil.padTwo(month) + "." + DateUtil.padTwo(calendar2.get(Calendar.DAY_OF_MONTH)));
            viewHolder.weekView.setText(DateUtil.getWeekdayName(calendar2.get(Calendar.DAY_OF_WEEK)));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only the first row shows the top header block and the line under it, so the year title
        // acts as the list's heading. Both branches are set because rows are recycled across
        // positions.
        if (position == 0) {
            viewHolder.topLayout.setVisibility(View.VISIBLE);
            viewHolder.lineView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.topLayout.setVisibility(View.GONE);
            viewHolder.lineView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(final HolidayViewHolder viewHolder, int position) {
        viewHolder.itemView.setTag(position);
        bindItem(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public HolidayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holiday_item_layout, parent, false);
        v.setTag(viewType);
        return new HolidayViewHolder(v);
    }

    public class HolidayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        TextView title2View;
        TextView nameView;


        TextView startDateView;
        TextView tiaoxiuTextView;
        TextView tiaoxiuDesView;
        TextView jiaqiTextView;
        TextView holNumView;
        TextView weekView;

        LinearLayout topLayout;
        FrameLayout lineView;

        public HolidayViewHolder(View view) {
            super(view);
            int viewType = (int) view.getTag();
            titleView = (TextView) view.findViewById(R.id.title);
            title2View = (TextView) view.findViewById(R.id.title2);
            nameView = (TextView) view.findViewById(R.id.name);
            startDateView = (TextView) view.findViewById(R.id.start_date);
            tiaoxiuTextView = (TextView) view.findViewById(R.id.tiaoxiu_text);
            tiaoxiuDesView = (TextView) view.findViewById(R.id.tiaoxiu_des);
            jiaqiTextView = (TextView) view.findViewById(R.id.jiaqi_text);
            holNumView = (TextView) view.findViewById(R.id.hol_num);
            weekView = (TextView) view.findViewById(R.id.week);

            topLayout = (LinearLayout) view.findViewById(R.id.top_layout);
            lineView = (FrameLayout) view.findViewById(R.id.line);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            // The size check ignores taps on a row whose stored position is past the end of the
            // current list.
            if (HolidayAdapter.this.listener != null && items.size() > position) {
                HolidayAdapter.this.listener.onItemClick(position);
            }
        }
    }

    /**
     * bindItem reads this on every bind. setYear does not notify the adapter, so a new year shows
     * only when rows are next bound.
     */
    String year = "";

    public void setYear(String year) {
        this.year = year;
    }
}
