/*
 * Lists currency items with a code, a name and a flag image, and hands the tapped item to the
 * listener given to the constructor. The flag is found from the item's code through FlagResolver.
 * The listener is called without a null check, so it must be non-null.
 */
package com.taltedex.calendar.lifeServices.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import helper.FlagResolver;

import com.taltedex.calendar.classic.R;

import java.util.List;

import model.CurrencyItem;
import model.CurrencySelectListener;

public class CurrencySelectAdapter extends RecyclerView.Adapter<CurrencySelectAdapter.CurrencyViewHolder> {

    private Context mContext;
    private List<CurrencyItem> items;

    private CurrencySelectListener listener;

    public CurrencySelectAdapter(Context context,List<CurrencyItem> list,CurrencySelectListener listener) {
        this.mContext = context;
        this.items = list;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(CurrencyViewHolder holder, int position) {

        holder.codeText.setText(items.get(position).getCode());
        holder.nameText.setText(items.get(position).getName());
        int flagId = FlagResolver.getFlagResId(mContext, items.get(position).getCode());
        // A result of 0 is not a valid Android resource id, so no background is set for that row.
        if(flagId != 0){
            holder.flagImage.setBackgroundResource(flagId);
        }

        // A new listener is attached on each bind and captures this position. A tap therefore
        // looks up the item at the position the row was last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
               listener.onCurrencySelected(items.get(position));
            }
        });

    }

    @Override
    public CurrencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.life_currency_select_two, parent, false);
        return new CurrencyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows.
        if(items != null) return items.size();
        return 0;
    }


    class CurrencyViewHolder extends RecyclerView.ViewHolder {

        public ImageView flagImage;
        public TextView codeText;
        public TextView nameText;

        public CurrencyViewHolder(View view) {
            super(view);
            flagImage = (ImageView) view.findViewById(R.id.national_flag);
            codeText = (TextView) view.findViewById(R.id.code);
            nameText = (TextView) view.findViewById(R.id.name);
        }


    }

}
