/*
 * Shows one row per OilPriceItem: the city and four price strings, each set as given. The
 * constructor turns a null list into an empty one, so the other methods need no null checks.
 * Binding stores the row position in the item view's tag. The holder's click handler reads it back
 * and forwards it to the optional listener.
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

import java.util.ArrayList;
import java.util.List;

import model.OilPriceItem;

public class OilPriceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;

    /**
     * This field is package-visible, so code in this package can reach the same list; getItemCount
     * reports its current size.
     */
    List<OilPriceItem> items;
    private OilPriceClickListener onItemClickListener;

    public OilPriceAdapter(Context context, List<OilPriceItem> items) {
        this.mContext = context;
        this.items = items;
        if (items == null) {
            this.items = new ArrayList<>();
        }
    }

    public void setOnItemClickListener(OilPriceClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        OilPriceViewHolder itemHolder = (OilPriceViewHolder) holder;
        // OilPriceViewHolder.onClick reads this back as the clicked position.
        holder.itemView.setTag(position);

        OilPriceItem item = items.get(position);
        itemHolder.cityText.setText(item.getCity());
        itemHolder.price92Text.setText(item.getPrice92());
        itemHolder.price95Text.setText(item.getPrice95());
        itemHolder.price98Text.setText(item.getPrice98());
        itemHolder.price0Text.setText(item.getPrice0());

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.life_oil_price_item_layout, parent, false);
        // onBindViewHolder replaces this viewType tag with the position, and it runs before a row
        // is shown.
        convertView.setTag(viewType);
        return new OilPriceViewHolder(convertView);

    }

    public class OilPriceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView cityText;
        public TextView price0Text;
        public TextView price92Text;
        public TextView price95Text;
        public TextView price98Text;

        public OilPriceViewHolder(View view) {
            super(view);

            cityText = (TextView) view.findViewById(R.id.oil_price_city);
            price92Text = (TextView) view.findViewById(R.id.oil_price_92h);
            price95Text = (TextView) view.findViewById(R.id.oil_price_95h);
            price98Text = (TextView) view.findViewById(R.id.oil_price_98h);
            price0Text = (TextView) view.findViewById(R.id.oil_price_0h);

            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            int position = (int) v.getTag();
            // The size check drops clicks whose stored position no longer fits the list. For
            // example, with three rows shrunk to two, a tag of 2 gives 2 > 2, which is false, so
            // there is no callback.
            if (onItemClickListener != null && items.size() > position) {
                onItemClickListener.onItemClick(position);
            }

        }
    }

    public interface OilPriceClickListener {
        void onItemClick(int position);
    }
}
