/*
 * Shows search results grouped by day: each ScheduleGroup becomes a header row followed by one row
 * per child, with the keyword from setItems highlighted in result titles. Row positions map to
 * objects through getItemAt, which scans the groups from the start on every call and records the
 * hit in groupIndex and childIndex. getItemViewType chooses between the header and result layouts,
 * and that value is passed through the view tag to SearchHolder to decide which views to look up.
 * After binding, the tag holds the position that the click callbacks forward to SearchListener.
 */
package com.taltedex.calendar.schedule;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.lifeServices.picker.WeekUtils;
import com.taltedex.calendar.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import data.ScheduleGroup;
import app.calendar.card.CalendarItem;
import app.calendar.card.ScheduleItem;
import app.task.StringUtils;

public class ScheduleSearchAdapter extends RecyclerView.Adapter {

    /**
     * TYPE_ITEM covers both ScheduleItem and CalendarItem children.
     */
    static final int TYPE_GROUP = 0;
    static final int TYPE_ITEM = 1;

    private Context context;
    List<ScheduleGroup> items;
    int groupIndex;
    int childIndex;
    private SearchListener listener;
    /**
     * Starts empty, which skips highlighting until setItems supplies a keyword.
     */
    String keyword = "";

    public ScheduleSearchAdapter(Context context, List<ScheduleGroup> groups) {
        this.context = context;
        this.items = groups;

        // Null becomes an empty list so counting and lookup can iterate without a null check.
        if (this.items == null) {
            items = new ArrayList<ScheduleGroup>();
        }
    }

    public static interface SearchListener {
        public void onItemClick(int position);

        public boolean onItemLongClick(int position);
    }

    @Override
    public int getItemCount() {

        return countItems(items);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns -1 for an object of neither kind, including null from a position past the end;
        // onBindViewHolder then matches no case and binds nothing.
        if (getItemAt(position) instanceof ScheduleGroup) {
            return TYPE_GROUP;
        } else if (getItemAt(position) instanceof ScheduleItem) {
            return TYPE_ITEM;
        } else if (getItemAt(position) instanceof CalendarItem) {
            return TYPE_ITEM;
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = null;
        switch (viewType) {
            case TYPE_GROUP:
                v = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.schedule_search_item_group_layout, viewGroup, false);
                break;
            case TYPE_ITEM:
                v = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.schedule_search_item_layout, viewGroup, false);
                break;
        }
        // Carries the view type into the SearchHolder constructor; onBindViewHolder later
        // overwrites it with the position.
        v.setTag(viewType);
        RecyclerView.ViewHolder vh = new SearchHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchHolder viewHolder = (SearchHolder) holder;

        // The click handlers read the position from this tag, so it is refreshed on every bind.
        holder.itemView.setTag(position);

        int itemViewType = getItemViewType(position);

        switch (itemViewType) {
            case TYPE_GROUP:
                bindDateItem(viewHolder, position);
                break;
            case TYPE_ITEM:
                bindSearchItem(viewHolder, position);
                break;
        }
    }

    /**
     * 日期
     */
    private void bindDateItem(SearchHolder holder, int position) {
        ScheduleGroup groupItem = (ScheduleGroup) getItemAt(position);

        Calendar calendar = groupItem.date;
        String calendar_week = WeekUtils.getWeekName(calendar.get(Calendar.DAY_OF_WEEK));

        // The day difference from now to the group date picks a relative label. 0, -1 and 1 get
        // fixed words, and other values get a count, e.g. -3 becomes "3天前" and 5 becomes "5天后".
        int diff = DateUtils.daysBetween(new Date(), calendar.getTime());

        String type = "";

        if (diff == 0) {
            type = "今天";
        } else if (diff == -1) {
            type = "昨天";
        } else if (diff == 1) {
            type = "明天";
        } else if (diff < 0) {
            type = (-diff) + "天前";
        } else {
            type = diff + "天后";
        }

        // Header is the date from DateUtils.dateFormat, followed by the relative label and weekday
        // name in parentheses.
        holder.groupText.setText(DateUtils.dateFormat.format(groupItem.date.getTime())
                + "  (" + type + " " + calendar_week + ")");
    }


    class SearchHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        FrameLayout dashLine;
        public int position;
        TextView groupText;
        TextView groupLunarText;
        TextView titleText;
        TextView typeText;
        TextView decsText;

        public SearchHolder(View v) {
            super(v);
            int type = (Integer) v.getTag();
            // Headers look up the two group text views; every other type takes the result views.
            if (type == TYPE_GROUP) {
                groupText = v.findViewById(R.id.group_text);
                groupLunarText = v.findViewById(R.id.group_lunar_text);
            } else {
                titleText = v.findViewById(R.id.title);
                typeText = v.findViewById(R.id.type);
                decsText = v.findViewById(R.id.decs);
                dashLine = v.findViewById(R.id.dash_line);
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

    public void setOnItemListener(SearchListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the groups and the keyword together, so the next bind highlights against the new
     * keyword. A null list is stored as given.
     */
    public void setItems(List<ScheduleGroup> items, String str) {
        this.items = items;
        keyword = str;
        super.notifyDataSetChanged();
    }

    /**
     * Each group spends one position on its header and then one per child. E.g. child counts [2,2]
     * and position 4: group 0 drops to 3, then to 1 after its children; group 1 drops to 0, and 0
     * is below 2, so its first child is returned. Positions past the end return null.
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

    /**
     * Binds a search result and highlights every occurrence of the keyword in its title.
     */
    private void bindSearchItem(SearchHolder holder, int position) {

        // The dash line is hidden on every result row.
        holder.dashLine.setVisibility(View.GONE);

        // getItemAt runs twice here, each a scan from the first group; the cast needs every
        // non-group child to be a CalendarItem.
        if (getItemAt(position) != null) {
            CalendarItem item = (CalendarItem) getItemAt(position);
            holder.typeText.setText(item.getTypeText());
            holder.typeText.setBackgroundResource(ScheduleDayGrouper.getTypeBackground(item.getTypeText()));

            // The description is the all-day text or the time text, with " | " and the location
            // appended only when a location exists.
            if (item.isAllDay()) {
                if (StringUtils.isEmpty(item.getLocation())) {
                    holder.decsText.setText("全天");
                } else {
                    holder.decsText.setText("全天" + " | " + item.getLocation());
                }
            } else {
                if (StringUtils.isEmpty(item.getLocation())) {
                    holder.decsText.setText(item.getTimeText());
                } else {
                    holder.decsText.setText(item.getTimeText() + " | " + item.getLocation());
                }
            }

            String title = item.getTitle();
            if (!StringUtils.isEmpty(title)) {
                SpannableString spannableString = new SpannableString(title);
                int leftOffset = 0;
                // Matching is case-insensitive by lowercasing both sides. leftOffset moves past
                // each match, so matches never overlap; e.g. keyword "team" in "Team meeting team"
                // colors [0,4) and [13,17), then leftOffset equals the length and the loop ends.
                // An empty keyword skips the loop, since indexOf would keep returning leftOffset
                // without advancing.
                while (leftOffset < title.length() && keyword.length() > 0) {
                    int index = title.toLowerCase().indexOf(keyword.toLowerCase(), leftOffset);
                    if (index == -1) {
                        break;
                    }
                    leftOffset = index + keyword.length();
                    spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.main_color))
                            , index, leftOffset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.titleText.setText(spannableString);
            } else {
                // An empty title clears text a recycled row may still show.
                holder.titleText.setText("");
            }
        }


    }
}
