/*
 * Shows one row per two-hour period (时辰) from a list of CalendarItem, filling name, time range and
 * luck text. The row at selectedIndex gets a pink background. Luck text starting with "凶" is grey,
 * and any other luck text is red.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;

import java.util.List;

import app.calendar.card.CalendarItem;

/**
 * 时辰列表：每行一个时辰，标题为时辰名（如“子时”），时间为时段（如“23:00-00:59”），说明为吉凶；选中行高亮。
 */
public class ShiChenAdapter extends RecyclerView.Adapter<ShiChenAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Fixed at construction; changing the highlighted row means building a new adapter. A value
     * outside 0 to size-1, such as -1, highlights no row.
     */
    private final int selectedIndex;
    private final List<CalendarItem> items;

    public ShiChenAdapter(Context context, int selectedIndex, List<CalendarItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.selectedIndex = selectedIndex;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.huangli_shichen_row_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CalendarItem item = items.get(position);
        holder.nameText.setText(item.getTitle());
        holder.timeText.setText(item.getTimeText());
        holder.luckText.setText(item.getDescription());
        boolean selected = position == selectedIndex;
        // Both branches set a color because holders are recycled; otherwise a reused row would
        // keep the highlight of the row it showed before.
        holder.itemView.setBackgroundColor(selected ? Color.parseColor("#fdeaea") : Color.WHITE);
        String luck = item.getDescription();
        // Only a description starting with "凶" turns grey; a null or any other description, such
        // as "吉", stays red.
        holder.luckText.setTextColor(luck != null && luck.startsWith("凶") ? Color.parseColor("#888888") : Color.parseColor("#dc3c3c"));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView timeText;
        TextView luckText;

        ViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.shichen_name);
            timeText = (TextView) view.findViewById(R.id.shichen_time);
            luckText = (TextView) view.findViewById(R.id.shichen_luck);
        }
    }
}
