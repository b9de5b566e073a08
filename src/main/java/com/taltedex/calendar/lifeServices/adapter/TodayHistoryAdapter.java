/*
 * Shows one row per HistoryItem with its title and date text, and forwards the clicked row's
 * position to an optional listener. The constructor turns a null list into an empty one. Each bind
 * tags the item view with its position. The holder's click handler reads it back and calls the
 * listener only when that position still lies inside the list.
 */
package com.taltedex.calendar.lifeServices.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import model.HistoryItem;

public class TodayHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月d日");

    private final Context mContext;

    List<HistoryItem> items;
    /**
     * This listener is optional; clicks are dropped while it is null.
     */
    private TodayHistoryAdapter.HistoryClickListener onItemClickListener;

    public TodayHistoryAdapter(Context context, List<HistoryItem> items) {
        this.mContext = context;
        this.items = items;
        if (items == null) {
            this.items = new ArrayList<>();
        }
    }

    public void setOnItemClickListener(TodayHistoryAdapter.HistoryClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        HistoryViewHolder itemHolder = (HistoryViewHolder) holder;
        // onClick casts this tag to int. It replaces the viewType tag from onCreateViewHolder
        // before the row is shown.
        holder.itemView.setTag(position);

        HistoryItem item = items.get(position);
        itemHolder.titleText.setText(item.getTitle());
        // The date is shown as the item's own string, with no formatting here.
        itemHolder.dateText.setText(item.getDate());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.life_today_history_item_layout, parent, false);
        convertView.setTag(viewType);
        return new HistoryViewHolder(convertView);

    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView dateText;
        public TextView titleText;
        public TextView desText;

        public HistoryViewHolder(View view) {
            super(view);

            dateText = (TextView) view.findViewById(R.id.date_text);
            titleText = (TextView) view.findViewById(R.id.title_text);
            desText = (TextView) view.findViewById(R.id.des_text);

            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            int position = (int) v.getTag();
            // A stored position equal to or above the current size is ignored; for example, a tag
            // of 5 against a list of 5 items.
            if (onItemClickListener != null && items.size() > position) {
                onItemClickListener.onHistoryClick(position);
            }

        }
    }

    public interface HistoryClickListener {
        void onHistoryClick(int pos);
    }

}
