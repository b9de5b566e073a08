/*
 * Fills each row of a sideways-scrolling futures list with one FuturesItem's name, prices, bid and
 * ask figures, open, last clear, position data and time. SwipeBaseAdapter creates the rows and
 * calls onBindItem for each position. This class maps each getter to a view id.
 */
package com.taltedex.calendar.lifeServices.adapter;

import android.content.Context;

import com.taltedex.calendar.classic.R;

import java.util.List;

import model.FuturesItem;

public class FuturesQuoteAdapter extends SwipeBaseAdapter<FuturesItem> {

    /**
     * Handed to every bound holder. If it is null, ItemViewHolder ignores taps and does not
     * consume long presses.
     */
    private ItemViewHolder.ItemClickListener listener;

    public FuturesQuoteAdapter(Context context, List<FuturesItem> items, int layoutId, ItemViewHolder.ItemClickListener listener) {
        // layoutId must contain id_move_layout as a LinearLayout, which SwipeBaseAdapter looks up
        // on every new row. It must also contain each id that onBindItem sets.
        super(context, items, layoutId);
        this.listener = listener;
    }

    @Override
    public void onBindItem(ItemViewHolder helper, FuturesItem item) {
        // Each id must be a TextView inside layoutId, because setText casts without checking. The
        // listener is set on every bind so recycled holders report clicks to this adapter's
        // listener.
        helper.setText(R.id.id_name, item.getName())
                .setText(R.id.id_tv_latestpri, item.getLatestPrice())
                .setText(R.id.id_tv_change, item.getChange())
                .setText(R.id.id_tv_maxpri, item.getMaxPrice())
                .setText(R.id.id_tv_minpri, item.getMinPrice())
                .setText(R.id.id_tv_buypri, item.getBuyPrice())
                .setText(R.id.id_tv_buyvol, item.getBuyVolume())
                .setText(R.id.id_tv_sellpri, item.getSellPrice())
                .setText(R.id.id_tv_sellvol, item.getSellVolume())
                .setText(R.id.id_tv_open, item.getOpenPrice())
                .setText(R.id.id_tv_lastclear, item.getLastClear())
                .setText(R.id.id_tv_position, item.getPosition())
                .setText(R.id.id_tv_zengcang, item.getPositionChange())
                .setText(R.id.id_tv_time, item.getTime())
                .setListener(listener);
    }


}
