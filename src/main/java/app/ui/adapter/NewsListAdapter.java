/*
 * Shows NewsItem rows in a single-image layout when an item has exactly one image URL, and in a
 * three-image layout otherwise. Binding fills the title and source/date text, dims the title when
 * the item's id appears in the comma-separated read-id string kept in NewsPrefs, and loads images
 * with Glide. A tap forwards to the holder's onClick, which reports the position to
 * OnItemClickListener. It then dims the title, appends the id to the stored string, and opens
 * WebViewActivity with the url and a title color. Both the read check and the click use getId, so
 * a clicked row is drawn dimmed on its next bind.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taltedex.calendar.WebViewActivity;
import com.taltedex.calendar.classic.R;

import app.network.NewsItem;
import app.prefs.NewsPrefs;

import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.NewsViewHolder> {

    /**
     * Null until setOnItemClickListener is called; the holder's onClick skips the callback while
     * it is null.
     */
    private OnItemClickListener clickListener;

    /**
     * Used both as view types and by the holder constructor to choose which view ids to look up.
     */
    private static final int TYPE_SINGLE_IMAGE = 0;
    private static final int TYPE_THREE_IMAGE = 1;


    Context context;

    private List<NewsItem> items;

    /**
     * This is shared by all rows and reloaded on every bind.
     */
    String readIds = "";

    NewsPrefs readHistory;

    public NewsListAdapter(Context context, List<NewsItem> list) {
        super();
        this.context = context;
        this.items = list;
        if (this.items == null) {
            this.items = new ArrayList<NewsItem>();
        }

        // Created once from the context; getNewid and setNewid read and write the comma-separated
        // read-id string.
        readHistory = new NewsPrefs(context);


    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = null;

        switch (viewType) {
            case TYPE_SINGLE_IMAGE:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.xz_news_item_layout, parent, false);
                break;

            case TYPE_THREE_IMAGE:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_three_item_layout, parent, false);
                break;
        }
        // The holder constructor unboxes this tag, so it is set before the holder is built;
        // getItemViewType returns only the two handled values, so itemView is assigned by this
        // point.
        itemView.setTag(Integer.valueOf(viewType));
        NewsViewHolder vh = new NewsViewHolder(itemView);
        return vh;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        NewsItem newsItem = items.get(position);

        // Exactly one URL selects the single layout; a null item, a null list, or zero or two URLs
        // all go to the three-image layout.
        if (newsItem != null && newsItem.getImageUrls() != null && newsItem.getImageUrls().size() == 1) {
            return TYPE_SINGLE_IMAGE;
        }

        return TYPE_THREE_IMAGE;
    }

    private void bindSingleImage(NewsViewHolder vh, final int position) {

        final NewsItem item = items.get(position);

        vh.title.setText(item.getTitle());
        vh.date.setText(item.getSource() + "     " +item.getDate());
        // Reloaded on every bind so a row bound after a click sees the id that the click appended.
        readIds = readHistory.getNewid();

        // Commas on both sides make this a whole-entry match: with a stored "12,34", id 3 searches
        // ",12,34," for ",3," and misses, while id 34 matches.
        if(("," + readIds + ",").contains("," + item.getId() + ",")){
            // The #AARRGGBB form adds an alpha byte to the normal title color, so read titles draw
            // translucent.
            vh.title.setTextColor(Color.parseColor("#40383838"));
        }else {
            vh.title.setTextColor(Color.parseColor("#383838"));
        }


        Glide.with(context).load(item.getImageUrls().get(0)).into(vh.image);
        // This replaces the holder's constructor listener, so the tap is passed on to it so that
        // OnItemClickListener is still called.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vh.onClick(v);
                vh.title.setTextColor(Color.parseColor("#40383838"));
                // Appends to the value read from prefs now, not to readIds; for example, stored
                // "5" and id 7 become "5,7".
                readHistory.setNewid(readHistory.getNewid() +  "," + item.getId());
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", item.getUrl());
                intent.putExtra("titleColor", context.getResources().getColor(R.color.main_color));

                context.startActivity(intent);

            }
        });

    }

    private void bindThreeImages(NewsViewHolder vh, final int position) {


        final NewsItem item = items.get(position);

        vh.title.setText(item.getTitle());
        vh.date.setText(item.getSource() + "     " +item.getDate());
        readIds = readHistory.getNewid();

        if(("," + readIds + ",").contains("," + item.getId() + ",")){
            vh.title.setTextColor(Color.parseColor("#40383838"));
        }else {
            vh.title.setTextColor(Color.parseColor("#383838"));
        }

        // Images load only with three or more URLs, and any beyond the third are ignored. With
        // fewer, the image views are cleared.
        if (item != null && item.getImageUrls() != null && item.getImageUrls().size() > 2) {
            Glide.with(context).load(item.getImageUrls().get(0)).into(vh.image1);
            Glide.with(context).load(item.getImageUrls().get(1)).into(vh.image2);
            Glide.with(context).load(item.getImageUrls().get(2)).into(vh.image3);
        } else {
            // clear cancels any pending load for the view and releases what it shows, so a
            // recycled holder does not keep the previous row's images.
            Glide.with(context).clear(vh.image1);
            Glide.with(context).clear(vh.image2);
            Glide.with(context).clear(vh.image3);
        }

        // The holder's onClick runs first, so OnItemClickListener hears of the tap before the page
        // opens.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vh.onClick(v);
                vh.title.setTextColor(Color.parseColor("#40383838"));
                readHistory.setNewid(readHistory.getNewid() +  "," + item.getId());

                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", item.getUrl());
                intent.putExtra("titleColor", context.getResources().getColor(R.color.main_color));

                context.startActivity(intent);
            }
        });

    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {

        holder.itemView.setTag(Integer.valueOf(position));

        // Recomputed from the current item so the bind path matches the layout this holder was
        // created for.
        int viewType = getItemViewType(position);

        switch (viewType) {
            case TYPE_SINGLE_IMAGE:
                bindSingleImage(holder, position);
                break;

            case TYPE_THREE_IMAGE:
                bindThreeImages(holder, position);
                break;

        }


    }

    public class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        TextView title;
        TextView date;

        TextView description;
        ImageView image;


        ImageView image1;
        ImageView image2;
        ImageView image3;

        public NewsViewHolder(View itemView) {
            super(itemView);

            int type = (Integer) itemView.getTag();
            if (type == TYPE_SINGLE_IMAGE) {
                title = (TextView) itemView.findViewById(R.id.title);
                description = (TextView) itemView.findViewById(R.id.des);
                date = (TextView) itemView.findViewById(R.id.date);
                image = (ImageView) itemView.findViewById(R.id.image);

            } else {
                title = (TextView) itemView.findViewById(R.id.title);
                date = (TextView) itemView.findViewById(R.id.date);

                image1 = (ImageView) itemView.findViewById(R.id.image1);
                image2 = (ImageView) itemView.findViewById(R.id.image2);
                image3 = (ImageView) itemView.findViewById(R.id.image3);

            }

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The tag is the position set at bind time; the size check skips clicks once the list
            // has shrunk below it.
            int position = (Integer) v.getTag();
            if (clickListener != null && items.size() > position) {
                clickListener.onItemClick(position);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }


    /**
     * Unlike the constructor, this does not replace a null list, so callers must pass a non-null
     * list; notifyDataSetChanged then rebinds all rows.
     */
    public void setItems(List<NewsItem> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    public static interface OnItemClickListener {
        public void onItemClick(int position);
    }

}
