/*
 * Flattens a list of ScheduleGroup objects into RecyclerView rows, where each group takes one
 * position followed by one position per child, and binds every row with the same inflated layout.
 * getItemCount, getItemViewType and the bind path all go through getItemAt, which walks the groups
 * from the start on each call and records the last hit in groupIndex and childIndex. Group rows
 * are bound to nothing, and other rows are cast to ScheduleItem and fill time, title, end,
 * location and alarm text. The row's view tag first carries the view type into the holder
 * constructor, then is overwritten with the adapter position that the click callbacks pass to the
 * FollowerListener.
 */
package com.taltedex.calendar.schedule;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import data.ScheduleGroup;
import app.calendar.card.ScheduleItem;
import image.ImageCache;
import image.ImageLoader;
import app.task.StringUtils;

/**
 * Lists schedule rows with a single layout. A day's group position reports TYPE_GROUP and is bound
 * empty; the other positions hold a ScheduleItem.
 */
public class ScheduleFollowerAdapter extends RecyclerView.Adapter {

    /**
     * Values for getItemViewType; this adapter only ever returns TYPE_GROUP and TYPE_SCHEDULE.
     */
    static final int TYPE_GROUP = 0;
    static final int TYPE_SCHEDULE = 1;
    static final int TYPE_BIRTHDAY = 2;

    private Context context;
    List<ScheduleGroup> items;
    ImageLoader followerProvider;
    ImageCache avatarCache;
    /**
     * Written by getItemAt as a side effect: the group index and the child index within it for the
     * position looked up last. A group header sets childIndex to 0, the same value as its first
     * child.
     */
    int groupIndex;
    int childIndex;
    SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
    private FollowerListener listener;

    public ScheduleFollowerAdapter(Context context, List<ScheduleGroup> groups) {
        this.context = context;
        // Null is replaced by an empty list so getItemCount and getItemAt can iterate without a
        // null check.
        this.items = groups;

        if (this.items == null) {
            items = new ArrayList<ScheduleGroup>();
        }
    }

    @Override
    public int getItemCount() {

        // Rows are the groups plus all their children, e.g. two groups with 2 and 1 children give
        // 2 + 3 = 5 rows.
        return countItems(items);
    }

    @Override
    public int getItemViewType(int position) {

        // Anything that is not a ScheduleGroup counts as TYPE_SCHEDULE, including null from a
        // position past the end.
        return getItemAt(position) instanceof ScheduleGroup ? TYPE_GROUP : TYPE_SCHEDULE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        v = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.info_list_item_schedule_layout, viewGroup, false);
        // The view type reaches the FollowerHolder constructor through this tag and decides
        // whether the schedule views are looked up; onBindViewHolder later replaces the tag with
        // the position.
        v.setTag(viewType);
        RecyclerView.ViewHolder vh = new FollowerHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FollowerHolder viewHolder = (FollowerHolder) holder;

        // The click handlers read the position back from this tag, so it must be refreshed on
        // every bind of a recycled view.
        holder.itemView.setTag(position);

        if (getItemViewType(position) == TYPE_GROUP) {
            bindEmpty(viewHolder, position);
            return;
        }
        bindScheduleItem(viewHolder, position);
    }

    private void bindEmpty(FollowerHolder holder, int position) {

    }

    private void bindScheduleItem(FollowerHolder holder, int position) {
        // Hides the dash line on the first child of a day, i.e. when the row above is the group
        // header. position is at least 1 here, because position 0 is always the first group
        // header.
        int type = this.getItemViewType(position - 1);
        if (type == TYPE_GROUP) {
            holder.dashLine.setVisibility(View.INVISIBLE);
        } else {
            holder.dashLine.setVisibility(View.VISIBLE);
        }
        // Children that reach this binder must be ScheduleItem instances, or the cast throws.
        ScheduleItem scheduleItem = (ScheduleItem) getItemAt(position);

        holder.summaryText.setText(scheduleItem.getTimeText());
        holder.titleText.setText(scheduleItem.getTitle());
        // Both branches set both colors, so a recycled row does not keep a finished item's color;
        // unfinished summaries get back the color list captured from the layout in the holder.
        if (scheduleItem.isFinished()) {
            holder.titleText.setTextColor(-1299673454);
            holder.summaryText.setTextColor(-1299673454);
        }else {
            holder.titleText.setTextColor(-15000289);
            holder.summaryText.setTextColor(holder.summaryColors);
        }

        holder.endText.setText(scheduleItem.getEndText());

        /**
         * 地点
         */
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The location gets an icon prefix only when the item supplies a non-zero drawable id;
        // otherwise only the text is shown.
        if (!StringUtils.isEmpty(scheduleItem.getLocation())) {
            if (scheduleItem.getLocationIcon() != 0) {
                // Two spaces: the ImageSpan on [0,1) draws the icon in place of the first, and the
                // second leaves a gap before the location text.
                builder.append("  ");
                Drawable drawable = context.getResources().getDrawable(scheduleItem.getLocationIcon());
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                builder.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            builder.append(scheduleItem.getLocation());
        }

        // The builder is empty when there is no location, which hides fromText instead of leaving
        // a blank line.
        if (StringUtils.isEmpty(builder.toString())) {
            holder.fromText.setVisibility(View.GONE);
        }else {
            holder.fromText.setVisibility(View.VISIBLE);
            holder.fromText.setText(builder);
        }

        /**
         * 提醒
         */
        builder.clear();

        if (scheduleItem.getAlarmCount() > 0) {
            // fromText's visibility was set just above, so the " | " separator only appears when a
            // location line is shown.
            if (holder.fromText.getVisibility() == View.VISIBLE) {
                builder.append(" | ");
            }
            builder.append("  ");
        }

        // With no alarms the builder stays empty and alarmText is hidden.
        if (StringUtils.isEmpty(builder.toString())) {
            holder.alarmText.setVisibility(View.GONE);
        } else {
            holder.alarmText.setVisibility(View.VISIBLE);
            holder.alarmText.setText(builder);
        }
    }

    /**
     * Only TYPE_SCHEDULE rows look up the schedule views; group rows stay empty.
     */
    class FollowerHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        View followersLayout;
        public int position;
        TextView groupText;
        TextView summaryText;
        /**
         * Text colors read from the layout before any bind changes them; used to restore the
         * summary for unfinished items.
         */
        ColorStateList summaryColors;
        TextView titleText;
        TextView fromText;
        TextView alarmText;
        TextView endText;
        ImageView iconView;
        View dashLine;
        TextView followerText;
        RelativeLayout[] followerLayouts = new RelativeLayout[3];
        ImageView[] followerIcons = new ImageView[3];
        ImageView[] followerVips = new ImageView[3];

        public FollowerHolder(View v) {
            super(v);
            // Tag set in onCreateViewHolder; for any other type every view field stays null.
            int type = (Integer)v.getTag();
            if (type == TYPE_SCHEDULE) {
                summaryText = v.findViewById(R.id.summary);
                summaryColors = summaryText.getTextColors();
                titleText = v.findViewById(R.id.title);
                alarmText = v.findViewById(R.id.alarm_desc_text);
                fromText = v.findViewById(R.id.from_desc_text);
                endText = v.findViewById(R.id.end);
                dashLine = v.findViewById(R.id.dash_line);
                iconView = (ImageView) v.findViewById(R.id.icon);
                followersLayout = v.findViewById(R.id.followers_layout);
                followerLayouts[0] = (RelativeLayout) v.findViewById(R.id.follower0);
                followerLayouts[1] = (RelativeLayout) v.findViewById(R.id.follower1);
                followerLayouts[2] = (RelativeLayout) v.findViewById(R.id.follower2);
                followerIcons[0] = (ImageView) v.findViewById(R.id.icon0);
                followerIcons[1] = (ImageView) v.findViewById(R.id.icon1);
                followerIcons[2] = (ImageView) v.findViewById(R.id.icon2);
                followerVips[0] = (ImageView) v.findViewById(R.id.vip0);
                followerVips[1] = (ImageView) v.findViewById(R.id.vip1);
                followerVips[2] = (ImageView) v.findViewById(R.id.vip2);
                followerText = (TextView) v.findViewById(R.id.follower_text);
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

    public interface FollowerListener {
        public void onItemClick(int position);

        public boolean onItemLongClick(int position);
    }

    public void setOnItemListener(FollowerListener listener) {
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
     * Indexes the group list directly, so position here is a group index, not an adapter row
     * position.
     */
    public ScheduleGroup getGroupAt(int position) {

        return items.get(position);
    }


    /**
     * Returns the adapter position of the first group header whose date is the same day as
     * calendar, or -1 if none matches. Each step calls getItemAt, which rescans from the first
     * group, so the cost grows with groups times rows.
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
     * Walks the groups, spending one position on the header and then one per child. E.g. child
     * counts [2,1] and position 3: group 0 is not at 0, so it drops to 2; 2 is not below 2, so
     * subtracting leaves 0; group 1 then returns its header. Positions past the end return null.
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
