/*
 * Shows feedback topics as a list with one row type, each row with a title, a number and an icon
 * background taken from a FeedbackTopic. onBindViewHolder stores the row's position as the item
 * view's tag. The holder's click handler reads that tag back to find the topic and hands it to the
 * listener set through setListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;

import java.util.ArrayList;
import java.util.List;

import app.network.FeedbackTopic;

/**
 * A flat list of feedback rows. Taps pass the whole FeedbackTopic to the listener.
 */
public class FeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<FeedbackTopic> items;
    FeedbackClickListener listener;

    private Context context;

    /**
     * A null list is replaced by an empty one, so getItemCount and the click check can call size()
     * without a null test. A non-null list is kept by reference, so the caller's later changes
     * show up once the adapter is notified.
     */
    public FeedbackAdapter(Context context, List<FeedbackTopic> data) {
        this.context = context;
        items = data;
        if (items == null) {
            items = new ArrayList<>();
        }
    }

    public void setListener(FeedbackClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FeedbackViewHolder viewHolder = (FeedbackViewHolder) holder;
        // The click handler reads this tag back as the row's index. It is refreshed on every bind
        // because a recycled row may now show another position.
        holder.itemView.setTag(position);
        FeedbackTopic topic = items.get(position);

        viewHolder.titleView.setText(topic.getTitle());
        viewHolder.numView.setText(topic.getNumber());
        viewHolder.iconView.setBackgroundResource(topic.getBackgroundRes());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.feed_back_item_layout, parent, false);
        v.setTag(viewType);
        return new FeedbackViewHolder(v);
    }

    public class FeedbackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView iconView;
        public TextView titleView;
        public TextView numView;

        public FeedbackViewHolder(View view) {
            super(view);
            int viewType = (int) view.getTag();
            titleView = (TextView) view.findViewById(R.id.title_text);
            iconView = (ImageView) view.findViewById(R.id.icon);
            numView = (TextView) view.findViewById(R.id.num_text);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps are ignored. The size check drops a tap whose stored
            // position lies past the end of a list that shrank after the row was bound.
            if (FeedbackAdapter.this.listener == null) return;
            int position = (int) v.getTag();
            if (position < items.size()) {
                FeedbackAdapter.this.listener.onItemClick(items.get(position));
            }
        }
    }

    public interface FeedbackClickListener {
        void onItemClick(FeedbackTopic item);
    }
}
