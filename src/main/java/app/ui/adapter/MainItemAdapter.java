/*
 * Feeds a RecyclerView with a mixed list of calendar entries, using a schedule row layout or a
 * shared birthday-style row layout. getItemViewType maps each item to 8 (birthday or memorial), 15
 * (schedule item with category 15) or 1 (any other schedule). onCreateViewHolder inflates by that
 * code and tags the view with it, so the ItemViewHolder constructor looks up only the child views
 * that layout holds. onBindViewHolder replaces the tag with the position and dispatches to one of
 * three bind methods. A click reads that position back to open the matching detail or edit screen.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.calendar.card.BirthdayItem;
import app.calendar.card.CalendarItem;
import app.calendar.card.ScheduleItem;
import app.task.StringUtils;

import com.taltedex.calendar.CountDownDetailActivity;
import com.taltedex.calendar.birthday.activity.EditBirthdayActivity;
import com.taltedex.calendar.birthday.activity.EditMemorialActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.schedule.ScheduleDayGrouper;
import com.taltedex.calendar.schedule.ScheduleOpener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainItemAdapter extends RecyclerView.Adapter<MainItemAdapter.ItemViewHolder> {
    /**
     * Used as the launch context for every activity started from a row click.
     */
    Context context;
    /**
     * Its current time in milliseconds is passed as the last argument to
     * ScheduleOpener.openSchedule.
     */
    Calendar calendar;
    /**
     * Stored as given, not copied; a null list becomes an empty one, so getItemCount returns 0.
     */
    private List<CalendarItem> items;
    private ItemClickListener clickListener;

    public interface ItemClickListener {
        void onItemClick(int position) ;
    }

    public MainItemAdapter(Context context, Calendar calendar, List<CalendarItem> items) {
        this.context = context;
        this.calendar = calendar;
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // View type 1 gets the schedule layout, while birthdays (8) and countdowns (15) share the
        // birthday layout.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_schedule_item_layout, parent, false);
        } else if (viewType == 8 || viewType == 15) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_birthday_item_layout, parent, false);
        }
        // The type must be tagged before the holder is built, because the ItemViewHolder
        // constructor reads this tag to pick which child views to find; onBindViewHolder later
        // overwrites it with the position.
        view.setTag(viewType);
        ItemViewHolder vHolder = new ItemViewHolder(view);
        return vHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // ItemViewHolder.onClick reads this tag to find the clicked item, so it is rewritten on
        // every bind as holders are recycled.
        holder.itemView.setTag(position);
        CalendarItem item = items.get(position);
        if (item != null && item instanceof ScheduleItem) {
            // Uses the same category rule as getItemViewType, so a countdown is bound into the
            // birthday-style holder it was created with.
            if (item.getCategory() == 15) {
                bindCountDown(holder, position);
            } else {
                bindSchedule(holder, position);
            }
        } else if (item != null && item instanceof BirthdayItem) {
            bindBirthday(holder, position);
        }
    }

    /**
     * Every view property is set in both branches because recycled holders would otherwise keep
     * the previous row's state. The dashed top line is hidden on the first row and the bottom line
     * on the last: with 3 items, position 0 hides the dash line, position 2 hides the bottom line
     * and position 1 shows both.
     */
    private void bindBirthday(ItemViewHolder holder, int position) {
        CalendarItem item = items.get(position);
        BirthdayItem birthdayItem = null;
        if (item != null && item instanceof BirthdayItem) {
            birthdayItem = (BirthdayItem) item;
        }
        if (birthdayItem != null) {
            if (position == 0) {
                holder.dashLine.setVisibility(View.GONE);
            } else {
                holder.dashLine.setVisibility(View.VISIBLE);
            }
            if (position + 1 == items.size()) {
                holder.bottomLine.setVisibility(View.GONE);
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
            if (birthdayItem.isMemorial()) {
                holder.typeText.setText("纪念日");
                // The label text and the background from ScheduleDayGrouper.getTypeBackground
                // always use the same string, so the colour follows the type.
                holder.typeText.setBackgroundResource(ScheduleDayGrouper.getTypeBackground("纪念日"));
            } else {
                holder.typeText.setBackgroundResource(ScheduleDayGrouper.getTypeBackground("生日"));
                holder.typeText.setText("生日");
            }
            holder.summary.setText(birthdayItem.getSummary());

            // birthdayName is looked up only for view types 8 and 15, so it is null in a holder
            // built from the schedule layout.
            if (holder.birthdayName != null) {
                holder.birthdayName.setText(birthdayItem.getTitle());
            }

        }
    }

    /**
     * Applies the same first-row and last-row line rules as bindBirthday, with a fixed countdown
     * label, and shows the schedule item's title in the birthday-name slot.
     */
    private void bindCountDown(ItemViewHolder holder, int position) {
        CalendarItem item = items.get(position);
        ScheduleItem scheduleItem = null;
        if (item != null && item instanceof ScheduleItem) {
            scheduleItem = (ScheduleItem) item;
        }
        if (scheduleItem != null) {
            if (position == 0) {
                holder.dashLine.setVisibility(View.GONE);
            } else {
                holder.dashLine.setVisibility(View.VISIBLE);
            }
            if (position + 1 == items.size()) {
                holder.bottomLine.setVisibility(View.GONE);
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
            holder.typeText.setText("倒数日");
            holder.typeText.setBackgroundResource(ScheduleDayGrouper.getTypeBackground("倒数日"));

            holder.summary.setText(scheduleItem.getSummary());
            if (holder.birthdayName != null) {
                holder.birthdayName.setText(scheduleItem.getTitle());
            }
        }

    }

    /**
     * Only the schedule layout has titleText, locationText and alarmIcon, which the holder finds
     * for view type 1 alone.
     */
    private void bindSchedule(ItemViewHolder holder, int position) {
        CalendarItem item = items.get(position);
        ScheduleItem scheduleItem = null;
        if (item != null && item instanceof ScheduleItem) {
            scheduleItem = (ScheduleItem) item;
        }
        if (scheduleItem != null) {
            if (position == 0) {
                holder.dashLine.setVisibility(View.GONE);
            } else {
                holder.dashLine.setVisibility(View.VISIBLE);
            }
            if (position + 1 == items.size()) {
                holder.bottomLine.setVisibility(View.GONE);
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
            holder.typeText.setText("日程");
            holder.typeText.setBackgroundResource(ScheduleDayGrouper.getTypeBackground("日程"));
            holder.titleText.setText(scheduleItem.getTitle());
            holder.summary.setText(scheduleItem.getSummary());

            // Finished items give title and summary one shared fixed colour. Unfinished ones
            // restore the title to a fixed colour and the summary to the colour list the holder
            // captured from the layout.
            if (scheduleItem.isFinished()) {
                holder.titleText.setTextColor(0xB2888E92);
                holder.summary.setTextColor(0xB2888E92);
            } else {
                holder.titleText.setTextColor(0xff1b1d1f);
                holder.summary.setTextColor(holder.summaryColors);
            }
            // A non-empty location is shown after a separator prefix; otherwise the view is hidden
            // so a recycled row shows no stale location.
            if (!StringUtils.isEmpty(scheduleItem.getLocation())) {
                holder.locationText.setText(" |  " + scheduleItem.getLocation());
                holder.locationText.setVisibility(View.VISIBLE);
            } else {
                holder.locationText.setVisibility(View.GONE);
            }
            // The alarm icon appears only when the item has at least one alarm.
            if (scheduleItem.getAlarmCount() > 0) {
                holder.alarmIcon.setVisibility(View.VISIBLE);
            } else {
                holder.alarmIcon.setVisibility(View.GONE);
            }

        }

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    // 8: 生日/纪念日，15: 倒数日，1: 日程
    @Override
    public int getItemViewType(int position) {
        // Birthday items are checked first, so their category is never consulted; any other item
        // with category 15 is treated as a countdown.
        CalendarItem item = items.get(position);
        if (item != null && item instanceof BirthdayItem) {
            return 8;
        }
        if (item.getCategory() == 15) {
            return 15;
        }
        return 1;
    }

    /**
     * Inner, not static, so its click handler can reach the adapter's items, context and
     * openSchedule.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView typeText;
        FrameLayout dashLine, bottomLine;
        TextView titleText, summary;
        ColorStateList summaryColors;
        TextView locationText;
        ImageView iconView;
        ImageView alarmIcon;

        TextView birthdayName;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Reads the view-type tag set in onCreateViewHolder; fields that belong to the other
            // layout stay null.
            int viewType = (int) itemView.getTag();

            summary = itemView.findViewById(R.id.summary);
            // Captured once so bindSchedule can restore the summary's original colours after a
            // finished item has recoloured it.
            summaryColors = summary.getTextColors();
            dashLine = itemView.findViewById(R.id.dash_line);
            bottomLine = itemView.findViewById(R.id.line1);
            typeText = itemView.findViewById(R.id.icon1);
            if (viewType == 1) {
                locationText = itemView.findViewById(R.id.end);
                iconView = itemView.findViewById(R.id.icon);
                titleText = itemView.findViewById(R.id.title);
                alarmIcon = itemView.findViewById(R.id.alarm_icon);

            } else if (viewType == 8 || viewType == 15) {
                birthdayName = itemView.findViewById(R.id.bithday_name);
            }
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position comes from the tag written by onBindViewHolder; the size check skips a
            // position that is no longer in the list.
            int position = (int) view.getTag();
            if (items != null && items.size() > position) {
                CalendarItem item = items.get(position);
                if (item != null && item instanceof ScheduleItem) {
                    ScheduleItem scheduleItem = (ScheduleItem) item;
                    // Countdowns open CountDownDetailActivity with the item id, and other
                    // schedules go through openSchedule.
                    if (scheduleItem.getCategory() == 15) {
                        Intent intent = new Intent(context, CountDownDetailActivity.class);
                        intent.putExtra("id", scheduleItem.getId());
                        context.startActivity(intent);
                    } else {
                        openSchedule(context, scheduleItem);
                    }
                } else if (item != null && item instanceof BirthdayItem) {
                    BirthdayItem birthdayItem = (BirthdayItem) item;
                    Intent schedule = null;
                    // Memorials and birthdays open different edit screens, both given the item id
                    // and isFromScheduleDetail set to true.
                    if (birthdayItem.isMemorial()) {
                        schedule = new Intent(context, EditMemorialActivity.class);
                    } else {
                        schedule = new Intent(context, EditBirthdayActivity.class);
                    }
                    schedule.putExtra("id", birthdayItem.getId());
                    schedule.putExtra("isFromScheduleDetail", true);
                    context.startActivity(schedule);

                }

            }
        }
    }

    /**
     * An id of -1 opens nothing. Items with an event key open a preview of their schedule object;
     * the rest open by id, schedule id, start time and the adapter calendar's current
     * milliseconds.
     */
    private void openSchedule(Context context, ScheduleItem item) {
        long id = item.getId();
        if (id == -1) {
            return;
        }
        if (item.getEventKey() != null) {
            ScheduleOpener.openPreview(context, item.getSchedule());
        } else {
            String scheduleId = item.getScheduleId();
            ScheduleOpener.openSchedule(context, id, scheduleId,
                    item.getStartTime(),
                    calendar.getTimeInMillis());
        }
    }

}
