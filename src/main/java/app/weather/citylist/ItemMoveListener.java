/*
 * Declares three position-based callbacks; only onItemMove returns a result, a boolean, to its
 * caller.
 */
package app.weather.citylist;

/**
 * 列表行的拖动、移除与拖动结束回调（由 ItemTouchCallback 调用）。
 */
public interface ItemMoveListener {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

    void onItemClear(int position);
}
