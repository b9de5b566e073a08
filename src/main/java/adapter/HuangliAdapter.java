/*
 * Binds a list of almanac sections to RecyclerView rows using the huangli_section layouts. Each
 * section row inflates one child entry row per item into its own LinearLayout on every bind. Rows
 * are recycled, so every bind first resets the visibility and children that an earlier section may
 * have left behind.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;

import java.util.List;

import model.HuangliSection;

/**
 * 黄历详情列表：一节一行（位置即节的序号），显示标题、说明（为空不显示）和条目（名称、宜/忌标记、解释）。
 */
public class HuangliAdapter extends RecyclerView.Adapter<HuangliAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Kept as passed in, not copied; after the caller changes this list, the adapter must be
     * notified for the RecyclerView to redraw.
     */
    private final List<HuangliSection> sections;

    public HuangliAdapter(Context context, List<HuangliSection> sections) {
        this.inflater = LayoutInflater.from(context);
        this.sections = sections;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.huangli_section_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HuangliSection section = sections.get(position);
        holder.titleText.setText(section.getTitle());
        if (TextUtils.isEmpty(section.getDescription())) {
            // A null or empty description hides the view, so no blank gap is left under the title.
            holder.descText.setVisibility(View.GONE);
        } else {
            // VISIBLE is set again because a recycled holder may have had the view hidden by a
            // section without a description.
            holder.descText.setVisibility(View.VISIBLE);
            holder.descText.setText(section.getDescription());
        }
        // Clears entry rows from the section this holder showed before; without this, rows would
        // pile up across binds.
        holder.itemsLayout.removeAllViews();
        List<HuangliSection.SectionItem> items = section.getItems();
        // A null item list leaves the section with only its title and description.
        if (items == null) {
            return;
        }
        for (HuangliSection.SectionItem item : items) {
            // Inflated with attachToRoot false so layout params come from the container, then
            // added by hand at the end of the loop.
            View row = inflater.inflate(R.layout.huangli_section_entry_layout, holder.itemsLayout, false);
            TextView tag = (TextView) row.findViewById(R.id.entry_tag);
            // If an item is marked both yi and ji, the yi label and background win, because both
            // ternaries test isYi first.
            if (item.isYi() || item.isJi()) {
                tag.setVisibility(View.VISIBLE);
                tag.setText(item.isYi() ? "宜" : "忌");
                tag.setBackgroundResource(item.isYi() ? R.drawable.huangli_yi_tag_bg : R.drawable.huangli_ji_tag_bg);
            } else {
                tag.setVisibility(View.GONE);
            }
            ((TextView) row.findViewById(R.id.entry_name)).setText(item.getName());
            TextView explanation = (TextView) row.findViewById(R.id.entry_explanation);
            // An entry with no explanation hides the explanation view, and VISIBLE is restored
            // otherwise, for the same reason as the description above.
            if (TextUtils.isEmpty(item.getExplanation())) {
                explanation.setVisibility(View.GONE);
            } else {
                explanation.setVisibility(View.VISIBLE);
                explanation.setText(item.getExplanation());
            }
            holder.itemsLayout.addView(row);
        }
    }

    @Override
    public int getItemCount() {
        // A null section list shows an empty list rather than throwing.
        return sections == null ? 0 : sections.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView descText;
        LinearLayout itemsLayout;

        ViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.section_title);
            descText = (TextView) view.findViewById(R.id.section_description);
            itemsLayout = (LinearLayout) view.findViewById(R.id.section_items);
        }
    }
}
