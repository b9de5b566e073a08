/*
 * Stand-in for TwinklingRefreshLayout's IHeaderView (com.lcodecore.tkrefreshlayout), which no
 * registry serves: the header a TwinklingRefreshLayout shows while pulled and while refreshing.
 */
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {

    View getView();

    /** While the finger pulls down; fraction = pulled height / header height. */
    void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

    /** While the header springs back after a release short of the header height. */
    void onPullReleasing(float fraction, float maxHeadHeight, float headHeight);

    void startAnim(float maxHeadHeight, float headHeight);

    void onFinish(OnAnimEndListener animEndListener);

    void reset();
}
