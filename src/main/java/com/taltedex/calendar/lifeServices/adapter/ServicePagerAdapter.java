/*
 * Pages through a list of HoroscopeFortuneFragment instances and titles each tab with the
 * fragment's getDayType. FragmentPagerAdapter keeps the fragments it creates in the
 * FragmentManager and calls getItem only for pages not yet added. The list must therefore keep the
 * same fragment at each position.
 */
package com.taltedex.calendar.lifeServices.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.taltedex.calendar.lifeServices.HoroscopeFortuneFragment;

import java.util.List;

public class ServicePagerAdapter extends FragmentPagerAdapter {

    private List<HoroscopeFortuneFragment> fragments;

    public ServicePagerAdapter(FragmentManager fm, List<HoroscopeFortuneFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return (fragments != null) ? fragments.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getDayType();
    }

}
