/*
 * Shows one row per AlmanacItem, filling in the hour, the description and the yi and ji texts.
 * Only the first row shows its two line views, left and first; every other row hides both. A null
 * list is replaced with an empty one.
 */
package com.taltedex.calendar.lifeServices.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;

import java.util.ArrayList;
import java.util.List;

import model.AlmanacInfo;

public class ShichenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    List<AlmanacInfo.AlmanacItem> items;
    private LayoutInflater inflater;

    public ShichenAdapter(Context context,List<AlmanacInfo.AlmanacItem> items) {
        this.mContext = context;
        this.items = items;
        inflater = LayoutInflater.from(mContext);

        if(this.items == null){
            this.items = new ArrayList<>();
        }
    }

    @Override
    public int getItemCount() {
        if(items != null) return items.size();
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ShichenViewHolder holder1 = (ShichenViewHolder) holder;
        // The bound position replaces the viewType tag set in onCreateViewHolder.
        holder.itemView.setTag(position);
        AlmanacInfo.AlmanacItem item = items.get(position);
        holder1.hourText.setText(item.getHour());
        holder1.desText.setText(item.getDescription());
        holder1.yiText.setText(item.getYi());
        holder1.jiText.setText(item.getJi());

        // Both branches set visibility because rows are recycled: a view first bound at position 0
        // and reused further down must hide the lines again.
        if(position == 0){
            holder1.leftLine.setVisibility(View.VISIBLE);
            holder1.firstLine.setVisibility(View.VISIBLE);
        }else{
            holder1.leftLine.setVisibility(View.GONE);
            holder1.firstLine.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.life_huangli_shichen_item_layout, parent, false);

        // ShichenViewHolder's constructor casts this tag to int, so it must be set before the
        // holder is built. A null tag would make the unboxing throw a NullPointerException.
        view.setTag(viewType);

        return new ShichenViewHolder(view);
    }

    class ShichenViewHolder extends RecyclerView.ViewHolder {

        FrameLayout leftLine;
        FrameLayout firstLine;
        TextView hourText;
        TextView desText;
        TextView yiText;
        TextView jiText;

        public ShichenViewHolder(View view) {
            super(view);
            int pos  = (int) view.getTag();
            leftLine = (FrameLayout) view.findViewById(R.id.left_line);
            firstLine = (FrameLayout) view.findViewById(R.id.first_line);
            hourText = (TextView) view.findViewById(R.id.hour_text);
            desText = (TextView) view.findViewById(R.id.des_text);
            yiText = (TextView) view.findViewById(R.id.yi_text);
            jiText = (TextView) view.findViewById(R.id.ji_text);

        }

    }

}
