/*
 * Builds the main schedule list: a ScheduleGroup list is flattened into rows where each group
 * header is followed by its children, and each row gets a layout by type. getItemViewType
 * classifies the object from getItemAt as group, schedule or birthday, and onCreateViewHolder, the
 * ItemHolder constructor and onBindViewHolder all branch on that value. Schedule rows show time,
 * title, category badge, location and alarm count, and set their bottom connector lines from the
 * type of the next row. The view tag first carries the view type into the holder, then is
 * overwritten with the position that clicks report through ItemListener.
 */
package com.taltedex.calendar.schedule;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.DateUtils;
import com.taltedex.calendar.view.VerticalImageSpan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import data.ScheduleGroup;
import app.calendar.card.BirthdayItem;
import app.calendar.card.CalendarItem;
import app.calendar.card.ScheduleItem;
import app.task.StringUtils;
import app.reminder.DateUtil;

public class ScheduleListAdapter extends RecyclerView.Adapter {

    /**
     * Values returned by getItemViewType and passed to onCreateViewHolder; the ItemHolder
     * constructor compares against the literals 0 and 1 for the first two.
     */
    static final int TYPE_GROUP = 0;
    static final int TYPE_SCHEDULE = 1;
    static final int TYPE_BIRTHDAY = 2;

    private Context context;
    List<ScheduleGroup> items;
    /**
     * Written by getItemAt as a side effect with the group index and child index of the position
     * looked up last; a header sets childIndex to 0.
     */
    int groupIndex;
    int childIndex;
    SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
    private ItemListener listener;
    public ScheduleListAdapter(Context context, List<ScheduleGroup> groups) {
        this.context = context;
        this.items = groups;

        // Null becomes an empty list so counting and lookup can iterate without a null check.
        if (this.items == null) {
            items = new ArrayList<ScheduleGroup>();
        }
    }

    public static interface ItemListener {
        public void onItemClick(int position);

        public boolean onItemLongClick(int position);
    }

    @Override
    public int getItemCount() {

        // Groups plus all children, e.g. child counts [1,0,3] give 3 + 4 = 7 rows.
        return countItems(items);
    }

    @Override
    public int getItemViewType(int position) {
        // getItemAt may run twice here, each time a scan from the first group. Anything that is
        // neither a group nor a ScheduleItem counts as TYPE_BIRTHDAY, including null from a
        // position past the end.
        if (getItemAt(position) instanceof ScheduleGroup) {
            return TYPE_GROUP;
        }else if (getItemAt(position) instanceof ScheduleItem){

            return TYPE_SCHEDULE;
        }
        return TYPE_BIRTHDAY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = null;
        // getItemViewType only yields these three values, so one layout is always inflated.
        switch (viewType) {
            case TYPE_GROUP:
                v = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.info_list_item_group_layout, viewGroup, false);
                break;
            case TYPE_SCHEDULE:
                v = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.info_list_item_schedule_layout1, viewGroup, false);
                break;
            case TYPE_BIRTHDAY:
                v = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.info_list_item_common_layout, viewGroup, false);
                break;
        }
        // Carries the view type into the ItemHolder constructor, which picks the views to look up;
        // onBindViewHolder later overwrites it with the position.
        v.setTag(viewType);
        RecyclerView.ViewHolder vh = new ItemHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder viewHolder = (ItemHolder) holder;

        // The click handlers read the position from this tag, so each bind of a recycled view must
        // refresh it.
        holder.itemView.setTag(position);

        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case TYPE_GROUP:
                bindDateItem(viewHolder, position);
                break;
            case TYPE_SCHEDULE:
                bindScheduleItem(viewHolder, position);
                break;
            case TYPE_BIRTHDAY:
                bindBirthdayItem(viewHolder, position);
                break;
        }
    }

    /**
     * holder绑定生日日程
     */

    private void bindBirthdayItem(ItemHolder holder, int position) {
        // TYPE_BIRTHDAY also covers a null item, so this check leaves the row showing whatever it
        // held before. The time text goes to titleText and the title to birthdayNameText.
        if (getItemAt(position) != null) {
            CalendarItem item = (CalendarItem) getItemAt(position);
            holder.summaryText.setText("全天");
            holder.titleText.setText(item.getTimeText());//标题
            holder.birthdayNameText.setText(item.getTitle());//接下来的标题
        }
    }

    /**
     * 日期
     */
    private void bindDateItem(ItemHolder holder, int position) {
        ScheduleGroup groupItem = (ScheduleGroup) getItemAt(position);
        // getDayDiff from now to the group date picks the header color: negative values use the
        // second color, zero and above the first.
        int diff = DateUtils.getDayDiff(Calendar.getInstance(), groupItem.date);
        String dateText = DateUtils.getDayDescription(context, groupItem.date);
        String weekDayNotWeak = DateUtil.getWeekdayName(groupItem.date.get(Calendar.DAY_OF_WEEK));

        // Header reads the month and day from format, then the day description and weekday name in
        // parentheses.
        holder.groupText.setText(format.format(groupItem.date.getTime()) + "  (" + dateText + " " + weekDayNotWeak + ")");
        if (diff >= 0) {
            holder.groupText.setTextColor(Color.parseColor("#3e3e3e"));
        } else {
            holder.groupText.setTextColor(Color.parseColor("#888e92"));
        }

    }

    /**
     * 绑定每天的日程哦
     */
    private void bindScheduleItem(ItemHolder holder, int position) {
        int type = this.getItemViewType(position - 1);////开头的一个初始位置的日期的日程
        // A BirthdayItem or anything that is not a ScheduleItem hides itemLayout.
        Object childItem = getItemAt(position);
        if (childItem != null && childItem instanceof BirthdayItem) {
            holder.itemLayout.setVisibility(View.GONE);
        } else if (childItem != null && childItem instanceof ScheduleItem) {
            ScheduleItem scheduleItem = (ScheduleItem) childItem;

            if (scheduleItem != null) {
                // Makes the layout visible again, since a recycled holder may have been hidden by
                // one of the other branches.
                holder.itemLayout.setVisibility(View.VISIBLE);
                holder.titleText.setText(scheduleItem.getTitle());
                holder.summaryText.setText(scheduleItem.getTimeText());

                // 日程类别状态
                if (StringUtils.isEmpty(scheduleItem.getScheduleType())) {
                    // The badge is hidden for an empty category; otherwise its background is
                    // chosen from the category text by ScheduleDayGrouper.
                    holder.scheduleTypeText.setVisibility(View.GONE);
                } else {
                    holder.scheduleTypeText.setVisibility(View.VISIBLE);
                    holder.scheduleTypeText.setText(scheduleItem.getScheduleType());
                    holder.scheduleTypeText.setBackgroundResource(ScheduleDayGrouper.getTypeBackground(scheduleItem.getScheduleType()));
                }

                // Finished items use one color on both title and summary; unfinished items set
                // both back (the summary to its layout color), so a recycled row keeps no grey.
                if (scheduleItem.isFinished()) {
                    holder.titleText.setTextColor(-1299673454);
                    holder.summaryText.setTextColor(-1299673454);
                }else {
                    holder.titleText.setTextColor(-15000289);
                    holder.summaryText.setTextColor(Color.parseColor("#333333"));
                }

                holder.endText.setText(scheduleItem.getEndText());

                /**
                 * 地点
                 */
                SpannableStringBuilder builder = new SpannableStringBuilder();
                if (!StringUtils.isEmpty(scheduleItem.getLocation())) {
                    // The location gets an icon only when the item supplies a non-zero drawable
                    // id.
                    if (scheduleItem.getLocationIcon() != 0) {
                        // The ImageSpan on [0,1) draws the icon in place of the first space, and
                        // the second space separates it from the location text.
                        builder.append("  ");
                        Drawable drawable = context.getResources().getDrawable(scheduleItem.getLocationIcon());
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                        builder.setSpan(span, 0,  1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    builder.append(scheduleItem.getLocation());
                }

                // An empty builder means there is no location, so fromText is hidden instead of
                // left blank.
                if (StringUtils.isEmpty(builder.toString())) {
                    holder.fromText.setVisibility(View.GONE);
                } else {
                    holder.fromText.setVisibility(View.VISIBLE);
                    holder.fromText.setText(builder);
                }

                /**
                 * 提醒
                 */
                builder.clear();

                if (scheduleItem.getAlarmCount() > 0) {
                    // fromText's visibility was set just above, so the separator only appears when
                    // a location line is shown.
                    if (holder.fromText.getVisibility() == View.VISIBLE) {
                        builder.append(" | ");
                    }
                    // Two spaces are appended and the span covers the first of them. E.g. with a
                    // location shown, " | " gives length 3, the spaces make it 5, so the span is
                    // [3,4) and the remaining space separates the icon from the count text.
                    builder.append("  ");
                    Drawable drawable = context.getResources().getDrawable(R.drawable.schedule_edit_item_alarm);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    VerticalImageSpan span = new VerticalImageSpan(drawable);
                    builder.setSpan(span, builder.length() - 2, builder.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    // The alarm count follows, with a fixed suffix.
                    builder.append(String.valueOf(scheduleItem.getAlarmCount()) + "个提醒");
                }

                // With no alarms the builder stays empty and alarmText is hidden.
                if (StringUtils.isEmpty(builder.toString())) {
                    holder.alarmText.setVisibility(View.GONE);
                } else {
                    holder.alarmText.setVisibility(View.VISIBLE);
                    holder.alarmText.setText(builder);
                }

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(scheduleItem.getStartTime());

                int diff = DateUtils.getDayDiff(Calendar.getInstance(), calendar);
                if (diff >= 0) {
                    holder.iconView.setBackgroundResource(R.drawable.shape_circle_gray);
                } else {
                    holder.iconView.setBackgroundResource(R.drawable.shape_circle_gray);
                }

            } else {
                holder.itemLayout.setVisibility(View.GONE);
            }
        } else {
            holder.itemLayout.setVisibility(View.GONE);
        }

        // The connector lines show only when the next row is another schedule. A following group
        // header hides them, and so does the last row: getItemAt returns null past the end, and
        // null counts as TYPE_BIRTHDAY.
        if (getItemViewType(position + 1) == TYPE_SCHEDULE) {
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.bottomLine1.setVisibility(View.VISIBLE);
            holder.bottomLine2.setVisibility(View.VISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.INVISIBLE);
            holder.bottomLine1.setVisibility(View.INVISIBLE);
            holder.bottomLine2.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Holds the views of whichever layout was inflated; the fields of the other types stay null,
     * so each binder may only touch the fields of its own type.
     */
    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        View dashLine;
        RelativeLayout itemLayout;
        public int position;
        TextView groupText;
        TextView summaryText;
        TextView titleText;
        TextView fromText;
        TextView alarmText;
        TextView endText;
        ImageView iconView;
        FrameLayout topLine, bottomLine, bottomLine1, bottomLine2;
        TextView scheduleTypeText;
        TextView birthdayNameText; // 下一个生日的提示哦

        public ItemHolder(View v) {
            super(v);
            Integer integer = (Integer)v.getTag();
            // 0 and 1 match TYPE_GROUP and TYPE_SCHEDULE; every other tag is treated as the
            // birthday layout.
            if(integer == 0){
                groupText = v.findViewById(R.id.group_text);
            }else if(integer == 1){
                itemLayout = v.findViewById(R.id.item_layout);
                summaryText = v.findViewById(R.id.summary);//日程内容
                titleText = v.findViewById(R.id.title);//活动
                dashLine = v.findViewById(R.id.dash_line);//隐线
                fromText = v.findViewById(R.id.from_desc_text);//地点
                alarmText = v.findViewById(R.id.alarm_desc_text);//提醒个数
                endText = v.findViewById(R.id.end);//结束
                iconView = (ImageView) v.findViewById(R.id.icon);
                topLine = v.findViewById(R.id.top_line);
                bottomLine = v.findViewById(R.id.bottom_line);
                bottomLine1 = v.findViewById(R.id.bottom_line1);
                bottomLine2 = v.findViewById(R.id.bottom_line2);
                scheduleTypeText = v.findViewById(R.id.schedule_type);//活动：票务出行会议提醒
            }else{
                summaryText = v.findViewById(R.id.summary);//生日日程内容
                birthdayNameText = v.findViewById(R.id.bithday_name);
                titleText = v.findViewById(R.id.title);//生日
                dashLine = v.findViewById(R.id.dash_line);//隐线
            }

            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The tag holds the adapter position written in onBindViewHolder.
                listener.onItemClick((Integer) view.getTag());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            boolean result = false;
            if (listener != null) {
                result = listener.onItemLongClick((Integer) view.getTag());
            }
            return result;
        }
    }

    public void setOnItemListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * A null list is stored as given; only the constructor replaces null with an empty list. The
     * whole data set is then reported as changed.
     */
    public void setItems(List<ScheduleGroup> items) {
        this.items = items;
        super.notifyDataSetChanged();
    }

    /**
     * Indexes the group list directly, so position is a group index, not an adapter row position.
     */
    public ScheduleGroup getGroupAt(int position) {

        return items.get(position);
    }


    /**
     * Returns the adapter position of the first group header whose date is the same day as
     * calendar, or -1. Every step calls getItemAt, which rescans from the first group.
     */
    public int findDayPosition(Calendar calendar) {
        int descCount = getItemCount();
        int position = 0;
        boolean find = false;
        Calendar c = Calendar.getInstance();
        for (position = 0; position < descCount; position++) {
            if (getItemViewType(position) != TYPE_GROUP) {
                continue;
            }

            ScheduleGroup group = (ScheduleGroup) getItemAt(position);
            if (DateUtils.isSameDay(calendar, group.date)) {
                find = true;
                break;
            }
        }
        return find ? position : -1;
    }

    /**
     * Each group spends one position on its header and then one per child, and an empty group
     * still takes its header row. E.g. child counts [1,0,3] and position 2: group 0 is not at 0,
     * so it drops to 1; 1 is not below 1, so subtracting leaves 0; group 1 returns its header.
     * Positions past the end return null.
     */
    public Object getItemAt(int position) {

        for (int i = 0; i < items.size(); i++) {
            ScheduleGroup group = items.get(i);

            if (position == 0) {
                groupIndex = i;
                childIndex = 0;
                return group;
            }
            position--;

            if (position < group.children.size()) {
                groupIndex = i;
                childIndex = position;
                return group.children.get(position);
            }
            position -= group.children.size();
        }

        return null;
    }

    public int countItems(List<ScheduleGroup> items) {
        int count = 0;
        // Each group header counts as a row too.
        count += items.size();
        for (ScheduleGroup item : items) {
            count += item.children.size();
        }
        return count;
    }
}
