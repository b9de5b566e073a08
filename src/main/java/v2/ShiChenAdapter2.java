/*
 * Binds one cell per map in a caller-owned list into a horizontal RecyclerView, reading the
 * "shichen" and "jishi" values on each bind. The highlighted position is fixed when the adapter is
 * built. The click listener is attached during binding, so a listener set later reaches only cells
 * bound after that.
 */
package v2;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;

import java.util.HashMap;
import java.util.List;

/**
 * 黄历页横排的十二时辰：每格时辰名（"shichen"）和吉凶（"jishi"），当前时辰高亮（-1 为不高亮）。
 * 列表由调用方原地刷新后再通知。
 */
public class ShiChenAdapter2 extends RecyclerView.Adapter<ShiChenAdapter2.ViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Final, so moving the highlight needs a new adapter; -1 never equals a position.
     */
    private final int currentIndex;
    /**
     * Held by reference and read on every bind and count, so in-place changes show after a notify
     * call.
     */
    private final List<HashMap<String, Object>> items;
    private View.OnClickListener cellClickListener;

    public ShiChenAdapter2(Context context, int currentIndex, List<HashMap<String, Object>> items) {
        this.inflater = LayoutInflater.from(context);
        this.currentIndex = currentIndex;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.huangli_shichen_cell_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HashMap<String, Object> item = items.get(position);
        Object shichen = item.get("shichen");
        Object jishi = item.get("jishi");
        // Missing values show as empty text instead of null.
        holder.shichenText.setText(shichen == null ? "" : shichen.toString());
        holder.jishiText.setText(jishi == null ? "" : jishi.toString());
        boolean current = position == currentIndex;
        // Resource 0 removes the background, so a recycled view that was highlighted does not keep
        // it.
        holder.itemView.setBackgroundResource(current ? R.drawable.huangli_shichen_current_bg : 0);
        // jishi is compared with the string 凶. The highlighted cell uses white, 凶 gets one fixed
        // color, and any other value, a missing one included, gets another.
        int color = current ? Color.WHITE : ("凶".equals(jishi) ? Color.parseColor("#888888") : Color.parseColor("#dc3c3c"));
        holder.shichenText.setTextColor(current ? Color.WHITE : Color.parseColor("#333333"));
        holder.jishiText.setTextColor(color);
        holder.itemView.setOnClickListener(cellClickListener);
    }

    /** 点任一格时辰时调用 */
    public void setOnCellClickListener(View.OnClickListener listener) {
        this.cellClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView shichenText;
        TextView jishiText;

        ViewHolder(View view) {
            super(view);
            shichenText = (TextView) view.findViewById(R.id.shichen_text);
            jishiText = (TextView) view.findViewById(R.id.jishi_text);
        }
    }
}
