/*
 * Shows the holiday entries from HolidayManager in a vertical list and opens HolidayDetailActivity
 * when one is tapped. It passes the holiday's name, its date and an is_solar_term flag of false.
 * The view is built once; later onCreateView calls detach the cached root from its old parent and
 * return it without reloading the data.
 */
package com.taltedex.calendar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.network.HolidayItem;
import app.reminder.HolidayManager;
import app.ui.adapter.HolidayAdapter2;

import com.taltedex.calendar.HolidayDetailActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.weather.view.WeatherBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class HolidayListFragment extends WeatherBaseFragment implements HolidayAdapter2.OnHolidayClickListener {

    View rootView;
    HolidayAdapter2 adapter;
    RecyclerView recyclerView;

    /**
     * Backing list handed to HolidayAdapter2; loadHolidays refills it in place rather than
     * replacing it.
     */
    List<HolidayItem> holidays = new ArrayList<>();

    /**
     * Needs adapter to exist, so it runs at the end of the first onCreateView. Clearing first
     * keeps a second call from doubling the entries.
     */
    private void loadHolidays() {
        holidays.clear();
        HolidayManager libraryManager = new HolidayManager();
        holidays.addAll(libraryManager.getHolidayEntries());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onHolidayClick(String name, String date) {
        Intent intent = new Intent(getContext(), HolidayDetailActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("date", date);
        intent.putExtra("is_solar_term", false);
        startActivity(intent);
        // Sets the out_anim and enter_anim pair for the activity transition; it must come right
        // after startActivity to apply to that launch.
        getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the root keeps the list already loaded. The root is detached first because a
        // view can have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }

        rootView = inflater.inflate(R.layout.public_fragment_layout, container, false);
        adapter = new HolidayAdapter2(getContext(), holidays);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setOnHolidayClickListener(this);
        loadHolidays();

        return rootView;
    }
}
