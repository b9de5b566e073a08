/*
 * Lists 24 solar terms with their dates in a three-column grid and highlights one of them. Tapping
 * a term opens HolidayDetailActivity with its name, a month-day string and is_solar_term set to
 * true. loadSolarTerms takes the names from the solar_term string array and the dates from
 * LunarCalendar for two consecutive years, then refreshes the adapter. onCreateView builds the
 * view and loads the data only on its first call.
 */
package com.taltedex.calendar.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.network.SolarTermItem;
import app.reminder.DateUtil;
import app.ui.adapter.SolarTermAdapter;

import com.taltedex.calendar.HolidayDetailActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.huangli.LunarCalendar;
import com.taltedex.calendar.utils.DateUtils;
import com.taltedex.calendar.view.DividerItemDecoration;
import com.taltedex.calendar.weather.view.WeatherBaseFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SolarTermFragment extends WeatherBaseFragment implements SolarTermAdapter.DateSelectListener {

    View rootView;
    SolarTermAdapter adapter;
    RecyclerView recyclerView;
    List<SolarTermItem> terms = new ArrayList<>();

    /**
     * Replaced by the arrays that LunarCalendar.getSolarTermDates returns, and read by the same
     * index as solarTermNames.
     */
    Calendar[] solarTermDates = new Calendar[24];

    /**
     * Static, so every instance shares it, and each loadSolarTerms call reloads it.
     */
    private static String[] solarTermNames;

    /**
     * The list runs from name index 2 to 23 of the base year, then indices 0 and 1 from the
     * following year, giving 24 entries in that order. terms is not cleared here, so this must run
     * once per list, and onCreateView calls it only on the first build.
     */
    private void loadSolarTerms() {
        solarTermNames = getActivity().getResources().getStringArray(R.array.solar_term);
        LunarCalendar lunarCalendar = new LunarCalendar(getContext());
        Calendar curCalendar = Calendar.getInstance();
        int year = curCalendar.get(Calendar.YEAR);
        int month = curCalendar.get(Calendar.MONTH) + 1;
        int day = curCalendar.get(Calendar.DAY_OF_MONTH);
        // A date in month 1 before day 21 uses the previous year's table. So month 1, day 10 of
        // year Y reads the table for Y-1, while month 1, day 25 reads the table for Y.
        if (month < 2 && day < 21)
            year--;
        solarTermDates = LunarCalendar.getSolarTermDates(year);
        // Highlight rule for both loops: the first term for which compareDate returns zero or more
        // is highlighted. Later terms stay plain unless compareDate returns exactly zero for them
        // too. foundDate carries over into the second loop, so a highlight in the first loop keeps
        // the next year's two terms plain.
        boolean foundDate = false;
        for (int i = 2; i < 24; i++) {
            SolarTermItem item = new SolarTermItem();
            item.setName(solarTermNames[i]);
            int stats = DateUtils.compareDate(curCalendar, solarTermDates[i]);
            if (stats == 0) {
                foundDate = true;
                item.setHighlight(true);
            } else if (foundDate) {
                item.setHighlight(false);
            } else {
                if (stats < 0) {
                    item.setHighlight(false);
                } else {
                    foundDate = true;
                    item.setHighlight(true);
                }
            }
            item.setDate(solarTermDates[i]);
            terms.add(item);
        }
        // Loads the next year's table, because indices 0 and 1 close the list after index 23.
        solarTermDates = LunarCalendar.getSolarTermDates(year + 1);
        for (int i = 0; i < 2; i++) {
            SolarTermItem item = new SolarTermItem();
            item.setName(solarTermNames[i]);
            int stats = DateUtils.compareDate(curCalendar, solarTermDates[i]);
            if (stats == 0) {
                foundDate = true;
                item.setHighlight(true);
            } else if (foundDate) {
                item.setHighlight(false);
            } else {
                if (stats < 0) {
                    item.setHighlight(false);
                } else {
                    foundDate = true;
                    item.setHighlight(true);
                }
            }
            item.setDate(solarTermDates[i]);
            terms.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDateSelected(String name, Calendar date) {
        // Calendar months are 0-based, hence the +1: MONTH 2 with DAY_OF_MONTH 5 becomes padTwo(3)
        // + "月" + padTwo(5) + "日".
        String dateStr = DateUtil.padTwo(date.get(Calendar.MONTH) + 1) + "月" + DateUtil.padTwo(date.get(Calendar.DAY_OF_MONTH)) + "日";
        Intent intent = new Intent(getContext(), HolidayDetailActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("date", dateStr);
        intent.putExtra("is_solar_term", true);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }

        rootView = inflater.inflate(R.layout.solar_term_fragment_layout, container, false);
        adapter = new SolarTermAdapter(getContext(), terms);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Three columns lay the 24 terms out in eight rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
        DividerItemDecoration decoration = new DividerItemDecoration(1, Color.parseColor("#eaedf0"));
        recyclerView.addItemDecoration(decoration);

        loadSolarTerms();
        return rootView;
    }
}
