/*
 * Recognizes single taps, double taps and long presses on RecyclerView rows with a GestureDetector
 * that only observes touch events. Each gesture is mapped to the child view under the touch and
 * its adapter position, then passed to the callback.
 */
package com.taltedex.calendar.weather.entities;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView 的单击、长按、双击识别，不拦截滑动。
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickCallback {
        void onItemClick(View childView, int position);

        void onItemLongClick(View childView, int position);

        void onItemDoubleClick(View childView, int position);
    }

    private final OnItemClickCallback callback;
    private GestureDetector gestureDetector;
    private RecyclerView recyclerView;

    public RecyclerItemClickListener(OnItemClickCallback callback) {
        this.callback = callback;
    }

    private GestureDetector getDetector(RecyclerView view) {
        // The detector is created lazily and rebuilt when the listener is attached to another
        // RecyclerView, because its callbacks read the recyclerView field to find children.
        if (gestureDetector == null || recyclerView != view) {
            recyclerView = view;
            gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && callback != null) {
                        // The position can be RecyclerView.NO_POSITION when the child's adapter
                        // position is not known.
                        callback.onItemClick(child, recyclerView.getChildAdapterPosition(child));
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && callback != null) {
                        callback.onItemDoubleClick(child, recyclerView.getChildAdapterPosition(child));
                        return true;
                    }
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && callback != null) {
                        callback.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }
        return gestureDetector;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Every event is fed to the detector but false is returned, so the RecyclerView still
        // scrolls and its children still get their touches. For the same reason onTouchEvent is
        // never called and stays empty.
        getDetector(rv).onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
