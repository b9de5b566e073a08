/*
 * Fills each row of a sideways-scrolling quote list with one ExchangeQuote's name, prices, limit,
 * volume and time. SwipeBaseAdapter inflates the rows and calls onBindItem for each position. This
 * class only maps each field to a view id and passes on the click listener.
 */
package com.taltedex.calendar.lifeServices.adapter;

import android.content.Context;

import com.taltedex.calendar.classic.R;

import java.util.List;

import model.ExchangeQuote;

public class ExchangeQuoteAdapter extends SwipeBaseAdapter<ExchangeQuote> {

    private ItemViewHolder.ItemClickListener listener;

    public ExchangeQuoteAdapter(Context context, List<ExchangeQuote> items, int layoutId, ItemViewHolder.ItemClickListener listener) {
        super(context, items, layoutId);
        this.listener = listener;
    }

    @Override
    public void onBindItem(ItemViewHolder helper, ExchangeQuote item) {
        // Each listed id must exist in layoutId as a TextView, since ItemViewHolder.setText casts
        // without checking. The listener is attached again on every bind.
        helper.setText(R.id.id_name, item.getName())
                .setText(R.id.id_tv_latestpri, item.getLatestPrice())
                .setText(R.id.id_tv_openpri, item.getOpenPrice())
                .setText(R.id.id_tv_maxpri, item.getMaxPrice())
                .setText(R.id.id_tv_minpri, item.getMinPrice())
                .setText(R.id.id_tv_limit, item.getLimit())
                .setText(R.id.id_tv_yespri, item.getYesterdayPrice())
                .setText(R.id.id_tv_totalvol, item.getTotalVolume())
                .setText(R.id.id_tv_time, item.getTime())
                .setListener(listener);
    }


}
