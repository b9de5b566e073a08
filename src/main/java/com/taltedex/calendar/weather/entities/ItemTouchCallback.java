/*
 * Adapts ItemTouchHelper to the city list. Drags are reported to an ItemMoveListener, and rows
 * that implement LoadCallback are told when a drag starts and ends. A long press starts a drag and
 * swiping is off, so only reordering happens here.
 */
package com.taltedex.calendar.weather.entities;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import app.weather.citylist.ItemMoveListener;

/**
 * 城市列表的拖动排序：拖动交给 ItemMoveListener.onItemMove，松手时 onItemClear。
 * 长按开始拖动，并通知被选中的行（LoadCallback）；不支持侧滑删除（删除走编辑模式的删除按钮）。
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private final ItemMoveListener listener;

    public ItemTouchCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Grids can move items in four directions and lists only up and down; the swipe flags are
        // always 0.
        int dragFlags;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        // Rows of different view types never swap; otherwise the listener's return value tells the
        // helper whether the move was made.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        return listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // 长按选中一行：行的 LoadCallback.onFinished 把它调暗并报告长按（城市列表借此进入编辑模式）
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof LoadCallback) {
            ((LoadCallback) viewHolder).onFinished();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super runs first to reset the dragged view's drawing before the row restores itself and
        // the listener is told.
        super.clearView(recyclerView, viewHolder);
        // 松手：onStarted 让行恢复不透明
        if (viewHolder instanceof LoadCallback) {
            ((LoadCallback) viewHolder).onStarted();
        }
        // The adapter position can be RecyclerView.NO_POSITION if the item was removed during the
        // drag.
        listener.onItemClear(viewHolder.getAdapterPosition());
    }
}
