/*
 * Reports the vertical scroll offset to a listener during a drag and keeps reporting after the
 * finger lifts, while the view is still moving. Each touch event reports the current offset
 * directly. On release, a delayed message starts a handler loop that polls getScrollY and re-posts
 * itself every 5 ms for as long as the offset keeps changing.
 */
package com.taltedex.calendar.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {


    public interface OnScrollListener {

        void onScrolled(int scrolly);

    }

    private OnScrollListener scrollListener;
    private int lastScrollY;

    /**
     * Each run reports the current offset. It re-posts itself only when the offset differs from
     * the previous poll, so the loop ends once two consecutive polls match.
     */
    private Handler scrollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            int scrolly = MyScrollView.this.getScrollY();

            if (scrollListener != null) {
                scrollListener.onScrolled(scrolly);
            }

            if (lastScrollY != scrolly) {

                lastScrollY = scrolly;
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5);
            }
        }
    };


    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (scrollListener != null) {
            // Storing the offset here gives the post-release polling loop its first value to
            // compare against.
            lastScrollY = this.getScrollY();
            scrollListener.onScrolled(lastScrollY);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP: {

                // The first poll runs 20 ms after release, giving the scroll time to move before
                // offsets are compared.
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 20);
            }
            break;
        }


        return super.onTouchEvent(ev);
    }


    public void setScrolListener(OnScrollListener l) {
        this.scrollListener = l;
    }


}
