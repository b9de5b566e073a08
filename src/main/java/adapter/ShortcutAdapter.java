/*
 * Fills a grid of shortcut cells, each with a title and an icon loaded from the item's URL through
 * Glide. Taps go to one OnItemClickListener, which can be set or replaced at any time because it
 * is read only when a tap happens.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taltedex.calendar.classic.R;

import java.util.List;

import bean.ShortcutItem;

/**
 * 快捷入口网格：每格一个图标和标题，点击交给 OnItemClickListener。
 */
public class ShortcutAdapter extends RecyclerView.Adapter<ShortcutAdapter.ShortcutHolder> {

    /**
     * Callback for a tapped shortcut; it receives the item bound to that cell.
     */
    public interface OnItemClickListener {
        void onItemClick(ShortcutItem item);
    }

    private final Context context;
    private final List<ShortcutItem> items;
    /**
     * May stay null, and a tap then does nothing. It is read at click time, so a listener set
     * after binding still receives taps.
     */
    private OnItemClickListener listener;

    public ShortcutAdapter(Context context, List<ShortcutItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty grid.
        return items == null ? 0 : items.size();
    }

    @Override
    public ShortcutHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShortcutHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shortcut_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ShortcutHolder holder, int position) {
        final ShortcutItem item = items.get(position);
        holder.title.setText(item.title);
        // The request is tied to the Context given to the constructor, not to the parent view's
        // context.
        Glide.with(context).load(item.drawingUrl).into(holder.icon);
        // A new click listener is attached on each bind, replacing the one a recycled holder had,
        // so each tap reports the item now shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    static class ShortcutHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        ShortcutHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.icon);
            title = (TextView) view.findViewById(R.id.title);
        }
    }
}
