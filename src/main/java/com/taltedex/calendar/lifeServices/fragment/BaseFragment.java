/*
 * Defers a fragment's data loading until its view exists and it is visible, then fires the load
 * hooks once. onActivityCreated and setUserVisibleHint both lead into loadOnFirstVisible, which
 * checks the shared viewReady and loaded flags. Whichever of the two calls comes last triggers the
 * load.
 */
package com.taltedex.calendar.lifeServices.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 懒加载的 Fragment 基类：视图建好且第一次对用户可见时（在 ViewPager 中由 setUserVisibleHint 得知，
 * 不在 ViewPager 中时 onActivityCreated 即可见）加载一次数据。
 * 子类按各自的叫法覆写其中一个加载钩子：loadData、initData、onDataLoad、refreshData、reloadData、loadIfEmpty。
 */
public class BaseFragment extends Fragment {

    /** onActivityCreated 之后、onDestroyView 之前为 true */
    private boolean viewReady;
    /** 已加载过一次 */
    private boolean loaded;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewReady = true;
        loadOnFirstVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadOnFirstVisible();
    }

    @Override
    public void onDestroyView() {
        viewReady = false;
        super.onDestroyView();
    }

    private void loadOnFirstVisible() {
        // All three conditions must hold. loaded is set before the hooks run and is never cleared,
        // so a view recreated after onDestroyView does not load again.
        if (!viewReady || loaded || !getUserVisibleHint()) {
            return;
        }
        loaded = true;
        // Every hook is called in this fixed order, so a subclass that overrides only one gets
        // just that one effect.
        initData();
        loadData();
        onDataLoad();
        refreshData();
        reloadData();
        loadIfEmpty();
    }

    /** 是否已加载过 */
    public boolean isLoaded() {
        return loaded;
    }

    /** 第一次可见时加载（星座运势） */
    public void loadData() {
    }

    /** 第一次可见时加载（账户贵金属） */
    public void initData() {
    }

    /** 第一次可见时加载（贵金属、期货行情） */
    public void onDataLoad() {
    }

    /** 第一次可见时加载（倒数日） */
    public void refreshData() {
    }

    /** 第一次可见时加载（生日、纪念日列表） */
    public void reloadData() {
    }

    /** 第一次可见时加载（日程列表，正在加载时不重复） */
    public void loadIfEmpty() {
    }
}
