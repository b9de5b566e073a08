/*
 * Shows service entries in a RecyclerView as an icon with a name, and reports taps with the
 * position and the entry. onBindViewHolder stores the position as the row's tag, and
 * ServiceViewHolder.onClick reads it back to find the entry in the current items list. Icons come
 * from one of three paths. An entry with no id gets a placeholder, and the "more" entry added by
 * setItemsWithMore gets a bundled drawable. Every other entry gets a Glide load of its icon.
 */
package com.taltedex.calendar.lifeServices.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.taltedex.calendar.classic.R;

import java.util.ArrayList;
import java.util.List;

import model.ServiceItem;
import app.task.StringUtils;

public class ServiceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Null until setOnItemClickListener is called; taps are ignored while it is null.
     */
    private ServiceClickListener listener;

    /**
     * The constructor keeps the caller's list by reference, while setItemsWithMore swaps in its
     * own copy.
     */
    List<ServiceItem> items = new ArrayList<>();

    public ServiceListAdapter(Context context, List<ServiceItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(ServiceClickListener listener) {
        this.listener = listener;
    }


    // Keeps the first seven entries and appends a "more" entry
    public void setItemsWithMore(List<ServiceItem> items) {
        // The given list must have at least seven entries, or subList throws. The entries are
        // copied, so the add below leaves the given list unchanged.
        this.items = new ArrayList<>(items.subList(0, 7));
        ServiceItem more = new ServiceItem();
        more.setId("more");
        more.setName("更多");
        more.setEnName("MORE");
        more.setIcon("");
        this.items.add(more);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        ServiceViewHolder itemHolder = (ServiceViewHolder) holder;
        // onClick reads this tag to find the entry, so it must hold the current position. It
        // overwrites the viewType tag set at creation.
        holder.itemView.setTag(position);
        ServiceItem item = items.get(position);
        String name = item.getName();
        // Turns the two characters backslash and n into a real line break, so a name stored as
        // A\nB with a literal backslash shows on two lines. The name must be non-null.
        itemHolder.name.setText(name.replace("\\n", "\n"));
        String type = item.getId();
        // An entry with no id skips icon loading and shows the placeholder icon.
        if (StringUtils.isEmpty(type)) {
            // Cancels any Glide load still pending for this reused view, so that load cannot later
            // overwrite the placeholder.
            Glide.with(context).clear(itemHolder.icon);
            itemHolder.icon.setImageResource(R.drawable.life_head_portrait);
            return;
        }
        // The "more" id is the one setItemsWithMore assigns; any entry whose id is "more" also
        // gets the bundled icon.
        if (type.equals("more")) {
            Drawable more_icon = context.getResources().getDrawable(R.drawable.life_img_more);
            itemHolder.icon.setImageDrawable(more_icon);
        } else {
            // The placeholder shows until the load finishes. Glide ties the request to the
            // ImageView, so rebinding the view replaces the earlier request.
            RequestBuilder<Drawable> builder = Glide.with(context)
                    .load(item.getIcon())
                    .placeholder(R.drawable.life_head_portrait);

            builder.into(itemHolder.icon);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.life_services_item_layout, parent, false);
        // onBindViewHolder overwrites this tag with the position before any tap can read it.
        view.setTag(viewType);
        return new ServiceViewHolder(view);
    }

    public interface ServiceClickListener {
        void onItemClick(int position, ServiceItem item);

    }

    public class ServiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ServiceViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(butterknife.R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
            view.setOnClickListener(this);
        }

        public ImageView icon;
        public TextView name;

        @Override
        public void onClick(View v) {
            // The bound position is stored as the item view's tag
            int pos = (int) v.getTag();
            // The size check skips a tap whose stored position lies beyond the current list, as
            // when setItemsWithMore has shortened it.
            if (listener != null && items.size() > pos) {
                listener.onItemClick(pos, items.get(pos));
            }
        }
    }
}
