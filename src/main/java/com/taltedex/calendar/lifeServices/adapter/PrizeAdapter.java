/*
 * Fills a RecyclerView with one row per prize level from a list of LotteryResult.PrizeInfo,
 * showing name, winning condition, winner count with 注 and amount with 元. The ViewHolder caches
 * the row's four TextViews so each bind only sets text.
 */
package com.taltedex.calendar.lifeServices.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;

import java.util.List;

import model.LotteryResult;

/**
 * 彩票奖级表：每行一个奖级，显示奖级名、中奖条件（如 "6+1"）、中奖注数与单注奖金
 */
public class PrizeAdapter extends RecyclerView.Adapter<PrizeAdapter.PrizeViewHolder> {

    private final Context context;
    /**
     * Held by reference, so after the list changes the caller must notify the adapter.
     */
    private final List<LotteryResult.PrizeInfo> prizes;

    public PrizeAdapter(Context context, List<LotteryResult.PrizeInfo> prizes) {
        this.context = context;
        this.prizes = prizes;
    }

    @Override
    public PrizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // so the row's layout params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.life_prize_item_layout, parent, false);
        return new PrizeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PrizeViewHolder holder, int position) {
        LotteryResult.PrizeInfo prize = prizes.get(position);
        holder.nameText.setText(prize.getPrizeName());
        holder.requireText.setText(prize.getPrizeRequire());
        // Units are appended as fixed Chinese text after the raw values.
        holder.numText.setText(prize.getPrizeNum() + "注");
        holder.amountText.setText(prize.getPrizeAmount() + "元");
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return prizes == null ? 0 : prizes.size();
    }

    static class PrizeViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView requireText;
        TextView numText;
        TextView amountText;

        PrizeViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.prize_name);
            requireText = (TextView) view.findViewById(R.id.prize_require);
            numText = (TextView) view.findViewById(R.id.prize_num);
            amountText = (TextView) view.findViewById(R.id.prize_amount);
        }
    }
}
