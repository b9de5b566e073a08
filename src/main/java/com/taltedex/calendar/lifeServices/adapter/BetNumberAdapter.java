/*
 * Shows an array of numeric strings as selectable rows, with only the row at selectedPosition
 * showing its icon. Each bind stores the row's position in the item view's tag. A click reads that
 * position back, moves the selection, rebinds every row and then reports the position to the
 * listener.
 */
package com.taltedex.calendar.lifeServices.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.task.StringUtils;

import com.taltedex.calendar.classic.R;

public class BetNumberAdapter extends RecyclerView.Adapter<BetNumberAdapter.BetViewHolder> {

    private Activity activity;

    private BetSelectListener onSelectListener;

    /**
     * Index of the marked row, set by the constructor and replaced on each handled click.
     */
    private int selectedPosition = 0;
    String[] numbers;

    public BetNumberAdapter(Activity activity,int selectedPosition, String[] numbers) {
        this.activity = activity;
        this.selectedPosition = selectedPosition;
        this.numbers = numbers;
    }

    @Override
    public void onBindViewHolder(@NonNull BetViewHolder holder, int position) {

        // The click handler casts this tag back to an int, so a recycled view always carries the
        // position it was last bound to.
        holder.itemView.setTag(position);
        // Only the selected row shows its icon.
        holder.iconView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        // Empty entries get no suffix and skip parsing. A non-empty entry must be plain digits,
        // since Integer.parseInt throws NumberFormatException otherwise. For example, "51" shows
        // as "51期" and "50" as "50个".
        if (!StringUtils.isEmpty(numbers[position])) {
            // values above 50 are counted in draws, smaller ones in numbers
            if (Integer.parseInt(numbers[position]) > 50) {
                holder.numText.setText(numbers[position] + "期");
            } else {
                holder.numText.setText(numbers[position] + "个");
            }
        }
    }

    @Override
    public BetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.life_settint_bet_item_layout, parent, false);
        return new BetViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if(numbers == null) return 0;
        return numbers.length;
    }

    public void setOnSelectListener(BetSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    class BetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public FrameLayout lineLayout;
        public TextView numText;
        public ImageView iconView;

        public BetViewHolder(View view) {
            super(view);
            numText = (TextView) view.findViewById(R.id.num_text);
            iconView = (ImageView) view.findViewById(butterknife.R.id.icon);
            lineLayout = (FrameLayout)view.findViewById(R.id.line);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = (int) v.getTag();
            // Without a listener, a click changes nothing, not even the marked row.
            if (onSelectListener != null) {
                selectedPosition = pos;
                // Rebinding every row hides the icon on the previously marked row before the
                // listener hears of the new one.
                notifyDataSetChanged();
                onSelectListener.onBetSelected(v, pos);
            }

        }
    }

    public interface BetSelectListener {
        void onBetSelected(View view, int position);
    }

}
