/*
 * Shows a non-scrolling list of calendar cards, built as groups of CalendarItem and drawn by
 * HomeAdapter. initView inflates info_layout and builds every card group through rebuildItems
 * before it wires the RecyclerView. Later calls pass a bit mask to refreshItems. It rebuilds only
 * the groups whose bits are set, keeps the other groups' existing items and then notifies the
 * adapter. selectedDate is shared by the card builders and the adapter. Each date setter copies
 * the incoming Calendar, gives the copy to the adapter and may rebuild one date-dependent group.
 */
package com.taltedex.calendar.nd;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.view.CustomLinearLayoutManager;

import app.calendar.card.CalendarItem;
import app.calendar.card.CardBuilder;
import app.prefs.CalendarPrefs;
import app.ui.adapter.HomeAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InfoView extends RelativeLayout {

    float density;
    RecyclerView recyclerView;
    HomeAdapter adapter;
    CustomLinearLayoutManager layoutManager;
    CalendarPrefs settings;
    private Calendar selectedDate;
    Context context;
    /**
     * This list is given to HomeAdapter in initView and is only ever cleared and refilled in
     * place, never reassigned. The reference the adapter received therefore stays the one that
     * rebuildItems fills.
     */
    private ArrayList<CalendarItem> items = new ArrayList<>();

    public InfoView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    private void prepareItemAt(int position) {
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int offset = position - firstVisiblePosition;
        if (offset >= 0) {
            View view = recyclerView.getChildAt(offset + 1);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
        }
    }

    /**
     * Returns a new list holding, in their original order, the items whose getType equals type.
     * Empty or non-matching input gives an empty list. rebuildItems uses it to carry a group over
     * unchanged.
     */
    private List<CalendarItem> filterByType(List<CalendarItem> list, int type) {
        List<CalendarItem> temp = new ArrayList<CalendarItem>();
        for (CalendarItem item : list) {
            if (item.getType() == type) {
                temp.add(item);
            }
        }
        return temp;
    }

    /**
     * Re-runs the adapter's bind for one position without a data-set change. A position with no
     * attached holder gives null, so off-screen positions are skipped, as are holders of any other
     * class.
     */
    private void rebindItem(int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            if (holder instanceof HomeAdapter.HomeViewHolder) {
                HomeAdapter.HomeViewHolder userHolder = (HomeAdapter.HomeViewHolder) holder;
                adapter.onBindViewHolder(userHolder, position);
            }
        }
    }

    /**
     * Refills items group by group in a fixed order of types: 0, 1, 2, 3, 6, 4, 5. A set bit asks
     * CardBuilder for fresh cards, and a clear bit copies that type's old items. The bits are 1
     * default, 2 today schedule, 4 Huangli, 8 empty card, 0x10 weather, 0x20 XingZuo and 0x40
     * festival. For example, flags 8 rebuilds only the type-3 card and keeps the rest.
     */
    private void rebuildItems(int flags) {
        List<CalendarItem> existing = new ArrayList<CalendarItem>();
        // The copy is needed because items is cleared on the next line, and every clear-bit branch
        // reads from this copy.
        existing.addAll(items);
        items.clear();

        if ((flags & 1) > 0) {
            items.addAll(CardBuilder.buildDefaultCard(0));
        } else {
            items.addAll(filterByType(existing, 0));
        }

        if ((flags & 2) > 0) {
            items.addAll(CardBuilder.buildTodayScheduleCard(getContext(), selectedDate));

        } else {
            items.addAll(filterByType(existing, 1));

        }
        // When a group's setting is off, neither branch runs, so that group's existing items are
        // dropped instead of kept.
        if (settings.isShowHuangli()) {
            if ((flags & 4) > 0) {
                items.addAll(CardBuilder.buildHuangliCard(getContext(), selectedDate));
            } else {
                items.addAll(filterByType(existing, 2));
            }
        }

        if ((flags & 8) > 0) {
            items.addAll(CardBuilder.buildEmptyCard(3));
        } else {
            items.addAll(filterByType(existing, 3));
        }
        if (settings.isShowJieri()) {
            if ((flags & 0x40) > 0) {
                items.addAll(CardBuilder.buildFestivalCard(getContext(), selectedDate));
            } else {
                items.addAll(filterByType(existing, 6));
            }
        }

        if (settings.isShowWeather()) {
            if ((flags & 0x10) > 0) {
                // Weather and XingZuo cards use the current time, not selectedDate.
                items.addAll(CardBuilder.buildWeatherCard(getContext(), Calendar.getInstance()));
            } else {
                items.addAll(filterByType(existing, 4));
            }
        }

        if (settings.isShowXingzuo() && settings.isFirstShowXingzuo()) {
            if ((flags & 0x20) > 0) {
                items.addAll(CardBuilder.buildXingZuoCard(getContext(), Calendar.getInstance()));
            } else {
                items.addAll(filterByType(existing, 5));
            }
        }
        existing.clear();

    }


    public void initView(Context context) {
        density = getContext().getResources().getDisplayMetrics().density;
        RelativeLayout view = (RelativeLayout) RelativeLayout.inflate(context, R.layout.info_layout, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        settings = new CalendarPrefs(context);
        selectedDate = Calendar.getInstance();
        // Integer.MAX_VALUE has every low bit set, so the first build creates every enabled group
        // before HomeAdapter receives the list.
        rebuildItems(Integer.MAX_VALUE);
        adapter = new HomeAdapter(context, items);
        layoutManager = new CustomLinearLayoutManager(this.context);
        layoutManager.setScrollEnabled(false);
        recyclerView.setFocusable(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        // This manager replaces the CustomLinearLayoutManager set above, so the list measures
        // through this one. The layoutManager field still refers to the custom one.
        recyclerView.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public void onMeasure(RecyclerView.Recycler recycler,
                                  RecyclerView.State state, int widthSpec,
                                  int heightSpec) {
                if (getChildCount() > 0) {
                    //get the first view and measure.
                    View view = recycler.getViewForPosition(0);
                    measureChild(view, widthSpec, heightSpec);
                    //set height to 3 * height of first view.
                    int width = MeasureSpec.getSize(widthSpec);
                    setMeasuredDimension(width, 3 * view.getMeasuredHeight());
                } else {
                    super.onMeasure(recycler, state, widthSpec, heightSpec);
                }
            }

            @Override
            public boolean canScrollVertically() {
                // Returning false keeps the list from scrolling itself, which leaves vertical
                // scrolling to the enclosing MainLayout.
                return false;
            }
        });
        // The cast applies after multiplying: at density 2.75 the subtraction is 137 px.
        setRecyclerViewMinHeight(DeviceUtil.getScreenHeight(context) - DeviceUtil.getTileSize(context) - (int) (DeviceUtil.getDensity(context) * 50));
        addView(view);
    }

    public void onViewSettled() {

    }

    /**
     * After the selected groups are rebuilt, the whole data set is reported as changed, so every
     * visible card is bound again.
     */
    public void refreshItems(int flags) {
        rebuildItems(flags);
        adapter.notifyDataSetChanged();
    }

    public void refreshGroupThree() {
        refreshItems(8);
    }

    public void setDateForGroupTwo(Calendar calendar) {
        // Cloning keeps later changes to the caller's Calendar away from the cards. Bit 4 rebuilds
        // only the Huangli group for the new date.
        selectedDate = (Calendar) calendar.clone();
        adapter.setCalendar(selectedDate);
        refreshItems(4);
    }

    public void setDateForGroupOne(Calendar calendar) {
        selectedDate = (Calendar) calendar.clone();
        adapter.setCalendar(selectedDate);
        refreshItems(2);
    }

    /**
     * recyclerView is only assigned inside initView, so a call made before that does nothing.
     */
    public void setRecyclerViewMinHeight(int height) {
        if (recyclerView != null) {
            recyclerView.setMinimumHeight(height);
        }
    }

    /**
     * Only the adapter's date changes here. No group is rebuilt and the adapter is not notified.
     */
    public void setTime(Calendar time) {
        selectedDate = (Calendar) time.clone();
        adapter.setCalendar(selectedDate);
    }

}
