/*
 * Shows NewsItem rows in one of two layouts chosen by image count: exactly one image URL gives the
 * single-image layout, and every other case, including a null item or URL list, gives the
 * three-image layout. Binding fills the title and source/date text, dims the title when the item's
 * key appears in the comma-separated read-id string kept in NewsPrefs, and loads images with
 * Glide. A tap forwards to the holder's onClick, which reports the position to
 * OnCardClickListener. It then dims the title, appends the item's id to the stored string, and
 * opens WebViewActivity with the url and a title color.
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

public class NewsCardAdapter extends RecyclerView.Adapter<NewsCardAdapter.NewsCardViewHolder> {
    /**
     * Null until setOnItemClickListener is called; the holder's onClick skips the callback while
     * it is null.
     */
    private OnCardClickListener clickListener;

    /**
     * These values are both the RecyclerView view types and the key the holder constructor uses to
     * pick which view ids to look up.
     */
    private static final int TYPE_SINGLE_IMAGE = 0;
    private static final int TYPE_THREE_IMAGE = 1;


    Context context;

    private List<NewsItem> items;

    /**
     * One copy is shared by every row and refreshed on each bind. A click appends to the value
     * stored at the time of the click.
     */
    String readIds = "";

    /**
     * Created once in the constructor; its getNewid and setNewid read and write the
     * comma-separated read-id string.
     */
    NewsPrefs readHistory;

    public NewsCardAdapter(Context context, List<NewsItem> list) {
        super();
        this.context = context;
        this.items = list;
        if (this.items == null) {
            this.items = new ArrayList<NewsItem>();
        }
        readHistory = new NewsPrefs(context);

    }

    @Override
    public NewsCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = null;

        switch (viewType) {
            case TYPE_SINGLE_IMAGE:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.xz_news_item_layout, parent, false);
                break;

            case TYPE_THREE_IMAGE:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_three_item_layout, parent, false);
                break;
        }
        // The holder constructor unboxes this tag, so it must be set before construction.
        itemView.setTag(Integer.valueOf(viewType));
        NewsCardViewHolder vh = new NewsCardViewHolder(itemView);
        return vh;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        NewsItem newsItem = items.get(position);

        // Exactly one URL selects the single layout; two URLs, for example, fall to the
        // three-image layout, which then has fewer than three and clears its images.
        if (newsItem != null && newsItem.getImageUrls() != null && newsItem.getImageUrls().size() == 1) {
            return TYPE_SINGLE_IMAGE;
        }
        return TYPE_THREE_IMAGE;
    }

    private void bindSingleImage(NewsCardViewHolder vh, final int position) {

        final NewsItem item = items.get(position);

        vh.title.setText(item.getTitle());
        vh.date.setText(item.getSource() + "     " +item.getDate());
        // Read again on every bind so rows bound after a click see the id that the click appended.
        readIds = readHistory.getNewid();

        // Wrapping both sides in commas makes this a whole-entry match: with a stored "12,34", key
        // 3 looks for ",3," in ",12,34," and misses, while key 34 matches.
        if(("," + readIds + ",").contains("," + item.getKey() + ",")){
            // The same color with a leading alpha byte in #AARRGGBB form, so read titles draw
            // translucent.
            vh.title.setTextColor(Color.parseColor("#40383838"));
        }else {
            vh.title.setTextColor(Color.parseColor("#383838"));
        }


        // This method is only reached when the list has exactly one URL, so index 0 exists.
        Glide.with(context).load(item.getImageUrls().get(0)).into(vh.image);
        // Setting this replaces the holder's own click listener, so the tap is passed on to it
        // so that OnCardClickListener is still invoked.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vh.onClick(v);
                vh.title.setTextColor(Color.parseColor("#40383838"));
                // Appends a comma and the id to the value read from prefs now, not to readIds; for
                // example, stored "5" and id 7 give "5,7".
                readHistory.setNewid(readHistory.getNewid()  + "," + item.getId());
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", item.getUrl());
                intent.putExtra("titleColor", context.getResources().getColor(R.color.main_color));

                context.startActivity(intent);

            }
        });

    }

    private void bindThreeImages(NewsCardViewHolder vh, final int position) {


        final NewsItem item = items.get(position);

        vh.title.setText(item.getTitle());
        vh.date.setText(item.getSource() + "     " +item.getDate());
        readIds = readHistory.getNewid();

        if(("," + readIds + ",").contains("," + item.getKey() + ",")){
            vh.title.setTextColor(Color.parseColor("#40383838"));
        }else {
            vh.title.setTextColor(Color.parseColor("#383838"));
        }

        // At least three URLs are needed to load images; extra ones are ignored. Below three, the
        // recycled image views are cleared.
        if (item != null && item.getImageUrls() != null && item.getImageUrls().size() > 2) {
            Glide.with(context).load(item.getImageUrls().get(0)).into(vh.image1);
            Glide.with(context).load(item.getImageUrls().get(1)).into(vh.image2);
            Glide.with(context).load(item.getImageUrls().get(2)).into(vh.image3);
        } else {
            // The String cast picks Glide's load(String) overload, since a bare null would be
            // ambiguous among its load overloads.
            Glide.with(context).load((String) null).into(vh.image1);
            Glide.with(context).load((String) null).into(vh.image2);
            Glide.with(context).load((String) null).into(vh.image3);
        }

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
    public void onBindViewHolder(NewsCardViewHolder holder, int position) {

        holder.itemView.setTag(Integer.valueOf(position));

        // Recomputed from the current item so the bind method matches the layout this holder was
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

    public class NewsCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        TextView title;
        TextView date;

        TextView description;
        ImageView image;


        ImageView image1;
        ImageView image2;
        ImageView image3;

        public NewsCardViewHolder(View itemView) {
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

            // The bind methods replace this listener, and their listeners call this onClick
            // directly.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The tag is the position stored at bind time; the size check guards against a list
            // that has shrunk since then.
            int position = (Integer) v.getTag();
            if (clickListener != null && items.size() > position) {
                clickListener.onItemClick(position);
            }
        }
    }

    /**
     * Unlike the constructor, this keeps a null list as is, so callers must pass a non-null list;
     * notifyDataSetChanged then rebinds every visible row.
     */
    public void setItems(List<NewsItem> list) {
        this.items = list;
        notifyDataSetChanged();
    }


    public void setOnItemClickListener(OnCardClickListener listener) {
        this.clickListener = listener;
    }

    public static interface OnCardClickListener {
        public void onItemClick(int position);
    }


}
