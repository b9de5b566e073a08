package com.taltedex.calendar.lifeServices.adapter;

import android.content.Context;

import com.taltedex.calendar.classic.R;

import java.util.List;

import model.StockQuote;

/**
 * Swipe-row adapter for stock quotes. Each row shows the name plus nine price and time fields.
 */
public class StockQuoteAdapter extends SwipeBaseAdapter<StockQuote> {

    private ItemViewHolder.ItemClickListener listener;

    public StockQuoteAdapter(Context context, List<StockQuote> items, int layoutId, ItemViewHolder.ItemClickListener listener) {
        super(context, items, layoutId);
        this.listener = listener;
    }

    @Override
    public void onBindItem(ItemViewHolder helper, StockQuote item) {
        // Every id here must be a TextView inside layoutId, because setText casts without
        // checking. The listener is set on each bind so reused holders report clicks to this
        // adapter's listener.
        helper.setText(R.id.id_name, item.getName())
                .setText(R.id.id_tv_midpri, item.getMidPrice())
                .setText(R.id.id_tv_buypri, item.getBuyPrice())
                .setText(R.id.id_tv_sellpri, item.getSellPrice())
                .setText(R.id.id_tv_maxpri, item.getMaxPrice())
                .setText(R.id.id_tv_minpri, item.getMinPrice())
                .setText(R.id.id_tv_todayopen, item.getTodayOpen())
                .setText(R.id.id_tv_closeyes, item.getYesterdayClose())
                .setText(R.id.id_tv_quantpri, item.getQuantPrice())
                .setText(R.id.id_tv_time, item.getTime())
                .setListener(listener);
    }


}
