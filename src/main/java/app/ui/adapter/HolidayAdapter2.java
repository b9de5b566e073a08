/*
 * Feeds a RecyclerView with HolidayItem rows whose type picks both the layout and the binding.
 * Type 0 rows show a year with its lunar year name and animal. Other types show a dated holiday
 * with weekday, month.day, days-until text, and either lunar text or the stored date. The view
 * type travels in the row's tag so the holder constructor can look up the matching views, and each
 * bind then overwrites that tag with the adapter position for the holder's click handler to read.
 * Only type 1 rows report clicks, passing the name and a formatted start date to
 * OnHolidayClickListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;

import app.network.HolidayItem;
import app.reminder.DateUtil;
import app.task.ResourceHelper;

import com.taltedex.calendar.huangli.LunarCalendar;
import com.taltedex.calendar.utils.DateUtils;
import com.taltedex.calendar.weather.entities.LunarDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HolidayAdapter2 extends RecyclerView.Adapter<HolidayAdapter2.HolidayViewHolder> {


    Context context;

    private List<HolidayItem> items;

    private OnHolidayClickListener listener;

    /**
     * A null list becomes an empty one so getItemCount and lookups need no null check; a given
     * list is kept by reference, not copied.
     */
    public HolidayAdapter2(Context context, List<HolidayItem> list) {

        super();
        this.context = context;
        this.items = list;
        if (this.items == null) {
            this.items = new ArrayList<HolidayItem>();
        }

    }

    @Override
    public HolidayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;

        // Null items report type 0, so they get this layout too, and bindItem then leaves them
        // unbound.
        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.public_holiday_first_item_layout, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.public_holiday_item_layout, parent, false);
        }

        // The holder constructor unboxes this tag to choose which view ids to look up, so it has
        // to be set before the holder is built.
        itemView.setTag(Integer.valueOf(viewType));
        HolidayViewHolder vh = new HolidayViewHolder(itemView);
        return vh;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        HolidayItem item = items.get(position);
        if (item != null) {
            return item.getType();
        }

        return 0;
    }


    private void bindLunarItem(HolidayViewHolder vh, HolidayItem item) {

        new LunarCalendar(context);

        // The name must be a digits-only year here; any other text throws NumberFormatException,
        // which nothing in this method catches.
        int year = Integer.parseInt(item.getName());
        String yearName = LunarCalendar.getYearName(year, 6, 1);
        String animal = LunarCalendar.getAnimalName(year, 6, 1);

        vh.title.setText(item.getName());
        // The text is the year name, then the animal in square brackets, then the string resource
        // appended as a year suffix.
        vh.lunarText.setText(yearName + "["+animal +"]" + ResourceHelper.getString(R.string.nian));
    }

    private void bindSolarItem(HolidayViewHolder vh, HolidayItem item, int position) {

        vh.name.setText(item.getName());

        // Dates must be yyyy-MM-dd. On a ParseException the catch only logs, so the date, weekday
        // and days-after views keep whatever a recycled holder last showed, while the name is
        // already updated.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = format.parse(item.getDate());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Position 1 gets its own days-after text color and every other position the default
            // one; the else branch is needed so a recycled holder does not carry the position-1
            // color to another row.
            if(position == 1) {
                vh.dayAfter.setTextColor(Color.parseColor("#dc3c3c"));
            }else {
                vh.dayAfter.setTextColor(Color.parseColor("#444759"));
            }
            vh.dayAfter.setText(DateUtils.getDaysAfterText(context, calendar));
            vh.week.setText(DateUtil.getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK)));
            // Calendar.MONTH counts from 0, hence the +1: MONTH 2 and DAY_OF_MONTH 5 are passed to
            // padTwo as 3 and 5 and joined with a dot.
            vh.startDate.setText(DateUtil.padTwo(calendar.get(Calendar.MONTH)+1)+"."+DateUtil.padTwo(calendar.get(Calendar.DAY_OF_MONTH)));
            if(item.isLunar()) {
                LunarDate lunarDate = new LunarDate(calendar);
                vh.date.setText(lunarDate.getLunarText());
            }else {
                vh.date.setText(item.getDate());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    /**
     * Type 0 binds as a year row and every other type as a dated row; a null item is skipped,
     * leaving the holder's views as they were.
     */
    private void bindItem(HolidayViewHolder vh, int position) {

        HolidayItem item = items.get(position);

        if (item != null) {
            if (item.getType() == 0) {
                bindLunarItem(vh, item);
            } else {
                bindSolarItem(vh, item, position);
            }
        }

    }

    @Override
    public void onBindViewHolder(HolidayViewHolder holder, int position) {

        // Replaces the view-type tag from onCreateViewHolder with the current position. It must be
        // refreshed on every bind because a recycled holder moves to a new position and onClick
        // reads this tag.
        holder.itemView.setTag(Integer.valueOf(position));

        bindItem(holder, position);


    }


    /**
     * Only the views of the holder's own layout are looked up and the other group of fields stays
     * null, so a holder must be bound by the method that matches its type.
     */
    public class HolidayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        TextView title;
        TextView lunarText;

        TextView date;
        TextView dayAfter;
        TextView week;
        TextView name;
        TextView startDate;


        public HolidayViewHolder(View itemView) {
            super(itemView);

            int type = (Integer) itemView.getTag();
            if (type == 0) {
                title = (TextView) itemView.findViewById(R.id.title);
                lunarText = (TextView) itemView.findViewById(R.id.title2);
            } else {

                name = (TextView) itemView.findViewById(R.id.name);
                startDate = (TextView) itemView.findViewById(R.id.start_date);

                date = (TextView) itemView.findViewById(R.id.date);
                dayAfter = (TextView) itemView.findViewById(R.id.day_after);
                week = (TextView) itemView.findViewById(R.id.week);

            }

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The tag is the position stored at bind time; the size check skips clicks when the
            // list has become shorter since then.
            int position = (Integer) v.getTag();
            if (listener != null && items.size() > position) {
                HolidayItem item = items.get(position);

                if (item != null && item.getType() == 1) {

                    // If the date fails to parse, startDate stays empty and the listener is still
                    // called with the name.
                    String startDate = "";
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = null;
                    try {
                        date = format.parse(item.getDate());
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        if(item.isLunar()) {
                            LunarDate lunarDate = new LunarDate(calendar);
                            startDate = lunarDate.getLunarMonthDay();
                        }else {
                            // Non-lunar dates become the padded month, the month character, the
                            // padded day, then the day character.
                            startDate = DateUtil.padTwo(calendar.get(Calendar.MONTH)+1)+"月"+DateUtil.padTwo(calendar.get(Calendar.DAY_OF_MONTH))+"日";
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    listener.onHolidayClick(item.getName(), startDate);
                }


            }
        }
    }

    /**
     * Can be set or replaced at any time; while it is null, onClick does nothing.
     */
    public void setOnHolidayClickListener(OnHolidayClickListener listener) {
        this.listener = listener;
    }

    public static interface OnHolidayClickListener {
        public void onHolidayClick(String name, String date);
    }

}
