/*
 * Tracks whether a fragment page really faces the user by combining three signals: resumed, the
 * user-visible hint, and not hidden. Each lifecycle hook and each hint change recomputes the
 * combined value. onVisibilityChanged fires only when that value changes, so repeated calls in the
 * same state notify nothing.
 */
package com.taltedex.calendar.weather.view;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 分页中的 Fragment 基类：页面对用户可见/不可见时调用 onVisibilityChanged
 * （ViewPager 的 setUserVisibleHint 与 onResume/onPause 合起来判断，只在状态改变时通知）。
 */
public class WeatherBaseFragment extends Fragment {

    /**
     * Not assigned anywhere in this class.
     */
    protected View rootView;

    private boolean visibleToUser;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The hint may arrive before the fragment is resumed; isResumed in the check keeps the
        // page invisible until onResume.
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility();
    }

    private void updateVisibility() {
        boolean visible = isResumed() && getUserVisibleHint() && !isHidden();
        if (visible != visibleToUser) {
            visibleToUser = visible;
            onVisibilityChanged(visible);
        }
    }

    /**
     * 页面是否正对用户可见
     */
    public boolean isVisibleToUser() {
        return visibleToUser;
    }

    /**
     * Empty hook that receives only changes of state, never the same state twice in a row.
     */
    protected void onVisibilityChanged(boolean visible) {
    }
}
