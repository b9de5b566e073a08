/*
 * Lays out solar terms two per row beside a month label, and highlights the row that holds the
 * current term. The list is read in consecutive pairs, so the row count is half the list size. Row
 * n shows entries 2n and 2n+1 under monthNames[n]. Each half of a row has its own click handler
 * that reports that term's name and date to the optional DateSelectListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.network.SolarTermItem;

import com.taltedex.calendar.classic.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SolarTermAdapter extends RecyclerView.Adapter<SolarTermAdapter.TermViewHolder> {
    private List<SolarTermItem> terms;
    Context context;
    private DateSelectListener listener;


    /**
     * Indexed by row position, so row 0 carries the second-month label; twelve labels cover 24
     * terms at two per row.
     */
    private String[] monthNames = new String[]{"2月·孟春", "3月·仲春", "4月·季春", "5月·孟夏", "6月·仲夏", "7月·季夏", "8月·孟秋", "9月·仲秋", "10月·季秋", "11月·孟冬", "12月·仲冬", "1月·季冬"};

    public SolarTermAdapter(Context context, List<SolarTermItem> terms) {
        this.context = context;
        // Stored as given; a null list becomes an empty one, so the adapter shows no rows.
        this.terms = terms;
        if (this.terms == null) {
            this.terms = new ArrayList<>();
        }
    }

    @NonNull
    @Override
    public TermViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.solar_term_item_layout, parent, false);
        view.setTag(viewType);
        TermViewHolder vHolder = new TermViewHolder(view);
        return vHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so there is a single view type.
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull TermViewHolder holder, int position) {
        holder.itemView.setTag(position);
        bindRow(holder, position);
    }


    /**
     * Row 3, for example, shows monthNames[3] ("5月·孟夏") with terms 6 and 7. The index is final so
     * the click handlers created below read that same pair when tapped later.
     */
    private void bindRow(TermViewHolder holder, final int position) {
        holder.monthNickName.setText(monthNames[position]);
        final int index = position * 2;
        SolarTermItem firstItem = terms.get(index);
        SolarTermItem secondItem = terms.get(index + 1);
        holder.nameFirst.setText(firstItem.getName());
        holder.nameSecond.setText(secondItem.getName());

        Calendar calendar = (Calendar) firstItem.getDate().clone();
        // Both dates use this one pattern: four-digit year, then two-digit month and day, each
        // followed by its Chinese unit character.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        holder.dateFirst.setText(format.format(calendar.getTime()));
        calendar = (Calendar) secondItem.getDate().clone();
        holder.dateSecond.setText(format.format(calendar.getTime()));

        // The current term's name and date take the main colour and the row gets the highlight
        // background; if the first term is current, the second is not checked. The last branch
        // resets every colour and clears the background, because a recycled holder may still carry
        // an earlier highlight.
        if (firstItem.isCurrent()) {
            holder.nameFirst.setTextColor(context.getResources().getColor(R.color.main_color));
            holder.dateFirst.setTextColor(context.getResources().getColor(R.color.main_color));
            holder.itemLayout.setBackgroundResource(R.drawable.solar_term_bg);
        } else if (secondItem.isCurrent()) {
            holder.itemLayout.setBackgroundResource(R.drawable.solar_term_bg);
            holder.nameSecond.setTextColor(context.getResources().getColor(R.color.main_color));
            holder.dateSecond.setTextColor(context.getResources().getColor(R.color.main_color));
        } else {
            holder.itemLayout.setBackgroundResource(0);
            holder.nameFirst.setTextColor(Color.parseColor("#000000"));
            holder.dateFirst.setTextColor(Color.parseColor("#707070"));
            holder.nameSecond.setTextColor(Color.parseColor("#000000"));
            holder.dateSecond.setTextColor(Color.parseColor("#707070"));
        }

        // Each tap re-reads the term at the captured index after a size check, so a list that has
        // shrunk since binding causes no out-of-range read.
        holder.firstLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && terms.size() > index) {
                    SolarTermItem firstItem = terms.get(index);
                    listener.onDateSelected(firstItem.getName(), firstItem.getDate());

                }
            }
        });
        holder.secondLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && terms.size() > index + 1) {
                    SolarTermItem secondItem = terms.get(index + 1);
                    listener.onDateSelected(secondItem.getName(), secondItem.getDate());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Integer division leaves a trailing odd term without a row; 25 terms give 12 rows.
        return terms.size() / 2;
    }

    public class TermViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView monthNickName, nameFirst, dateFirst;
        TextView nameSecond, dateSecond;
        RelativeLayout firstLayout, secondLayout;
        LinearLayout itemLayout;

        /**
         * Finds each child view once per holder, so bindRow only sets text, colours, backgrounds
         * and listeners.
         */
        public TermViewHolder(View itemView) {
            super(itemView);
            int viewType = (int) itemView.getTag();

            monthNickName = itemView.findViewById(R.id.month_nickName);
            nameFirst = itemView.findViewById(R.id.name);
            dateFirst = itemView.findViewById(R.id.date);
            nameSecond = itemView.findViewById(R.id.name_2);
            dateSecond = itemView.findViewById(R.id.date_2);
            firstLayout = itemView.findViewById(R.id.relative_first);
            secondLayout = itemView.findViewById(R.id.relative_second);
            itemLayout = itemView.findViewById(R.id.relative_item_all);
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (listener != null && terms.size() > position) {
                SolarTermItem item = terms.get(position);
                listener.onDateSelected(item.getName(), item.getDate());
            }
        }
    }

    public void setListener(DateSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tapped term's name and the Calendar date stored in that term.
     */
    public interface DateSelectListener {
        void onDateSelected(String name, Calendar date);
    }
}
