/*
 * Holds one RecyclerView row, caches its child views by id and forwards taps and long presses to
 * an ItemClickListener as adapter positions. The setters look up views through getView and return
 * this, so binding code can chain them. setListener returns nothing, so it must come last in a
 * chain.
 */
package com.taltedex.calendar.lifeServices.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {


    /**
     * Maps each view id to the view found under itemView, so each id is searched only once per
     * holder.
     */
    private SparseArray<View> views;
    private ItemClickListener listener;

    public ItemViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        views = new SparseArray<>();
    }

    public <T extends View> T getView(int id) {
        View view = views.get(id);
        // A missing id stores null, so later calls search again and still return null.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // Unchecked cast: a caller that asks for the wrong view type gets a ClassCastException
        // where it assigns the result.
        return (T) view;
    }

    public ItemViewHolder setImageRes(int id, int res) {
        ImageView imageView = this.getView(id);
        imageView.setImageResource(res);
        return this;
    }

    public ItemViewHolder setText(int id, CharSequence sequence) {
        TextView textView = this.getView(id);
        textView.setText(sequence);
        return this;
    }


    public ItemViewHolder setVisible(int id, int visible) {
        View view = this.getView(id);
        view.setVisibility(visible);
        return this;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition returns RecyclerView.NO_POSITION while the row's position is pending,
        // so the listener may receive that value.
        if (listener != null)
            listener.onItemClick(getAdapterPosition());
    }

    @Override
    public boolean onLongClick(View view) {
        if (listener != null)
            listener.onItemLongClick(getAdapterPosition());
        // Returning true when a listener is set consumes the long press, so the click listener
        // does not fire on release.
        return listener != null;
    }

    public interface ItemClickListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }
}
