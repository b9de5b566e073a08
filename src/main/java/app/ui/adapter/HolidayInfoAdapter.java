/*
 * Shows a list of label and value pairs from FestivalIntro.CardField, each row reading the title
 * plus ":" followed by the value. HolidayDetailAdapter sets it on the nested list of its first
 * card. Each row is tagged with its position at bind time.
 */
package app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;

import java.util.ArrayList;
import java.util.List;

import app.network.FestivalIntro;

public class HolidayInfoAdapter extends RecyclerView.Adapter<HolidayInfoAdapter.InfoViewHolder> {
    List<FestivalIntro.CardField> items;
    private HolidayInfoAdapter.InfoClickListener listener; // 监听器

    Context context;

    /**
     * A null list becomes an empty one, so getItemCount returns 0 instead of failing.
     */
    public HolidayInfoAdapter(Context context, List<FestivalIntro.CardField> data) {
        this.context = context;
        items = data;
        if (items == null) {
            items = new ArrayList<>();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    private void bindItem(HolidayInfoAdapter.InfoViewHolder viewHolder, int position) {
        FestivalIntro.CardField cardField = items.get(position);
        // A null entry clears the row's text.
        if (cardField == null) {
            viewHolder.titleView.setText("");
            viewHolder.desView.setText("");
            return;
        }
        // For a field with title "Custom" and value "Lanterns", the row shows "Custom:" and
        // "Lanterns". A null value is passed straight to setText.
        viewHolder.titleView.setText(cardField.getTitle() + ":");
        viewHolder.desView.setText(cardField.getValue());
    }

    @Override
    public void onBindViewHolder(final HolidayInfoAdapter.InfoViewHolder viewHolder, int position) {
        viewHolder.itemView.setTag(position);
        bindItem(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public HolidayInfoAdapter.InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated from the same layout because getItemViewType returns only 0.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ho_detail_fisrt_recy_item_layout, parent, false);
        v.setTag(viewType);
        return new HolidayInfoAdapter.InfoViewHolder(v);
    }

    public class InfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        TextView desView;

        public InfoViewHolder(View view) {
            super(view);
            int viewType = (int) view.getTag();
            titleView = (TextView) view.findViewById(R.id.title);
            desView = (TextView) view.findViewById(R.id.des);


            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read from the tag, but no listener is called, so taps on rows have
            // no effect.
            int position = (int) v.getTag();

        }
    }


    public interface InfoClickListener {
        void onItemClick(int position);
    }


}
