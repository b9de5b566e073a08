/*
 * Serves as the base for RecyclerView lists whose rows share one horizontal scroll position.
 * onCreateViewHolder inflates layoutId, scrolls the row's id_move_layout to scrollOffset and
 * records it in moveLayouts. onBindViewHolder hands the item at each position to the subclass's
 * onBindItem. Code that scrolls the list sideways can move every existing row through
 * getMoveLayouts and call setScrollOffset, so rows created later start at the same offset.
 */
package com.taltedex.calendar.lifeServices.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.taltedex.calendar.classic.R;

import java.util.ArrayList;
import java.util.List;

public abstract class SwipeBaseAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {

    private LayoutInflater inflater;
    private List<T> items;
    private int layoutId;
    /**
     * Grows by one for each created holder and is never trimmed. It is returned directly, not
     * copied, so callers see and can change the live list.
     */
    private ArrayList<View> moveLayouts = new ArrayList<>();
    private int scrollOffset;

    public SwipeBaseAdapter(Context context, List<T> items, int layoutId) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.layoutId = layoutId;
    }

    public ArrayList<View> getMoveLayouts() {
        return moveLayouts;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
        onBindItem(itemViewHolder, items.get(position));
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(layoutId, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        // New rows start at the current horizontal offset and are kept so they can be scrolled together
        LinearLayout moveLayout = holder.getView(R.id.id_move_layout);
        moveLayout.scrollTo(scrollOffset, 0);
        moveLayouts.add(moveLayout);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setScrollOffset(int offset) {
        // Affects only rows created after this call; existing rows must be scrolled through
        // getMoveLayouts.
        scrollOffset = offset;
    }

    @Override
    public int getItemViewType(int position) {
        // Defers to the base method, which returns 0 for every position, so all rows share one
        // layout.
        return super.getItemViewType(position);
    }

    public abstract void onBindItem(ItemViewHolder viewHolder, T t);


}
