/*
 * Shows articles with title, description, date and image, and dims the rows the user has already
 * opened. Read state is a comma-joined string of article ids. It is loaded once from XingZuoPrefs
 * in the constructor, checked on every bind, and extended and saved back on each click. A click
 * also opens the article URL in WebViewActivity and then notifies the optional NewsClickListener
 * with the row position.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.network.Article;
import app.prefs.XingZuoPrefs;
import app.task.StringUtils;

import com.bumptech.glide.Glide;
import com.taltedex.calendar.WebViewActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {
    private List<Article> newsList;
    Context context;
    /**
     * Grows by a comma plus the id on each click and is saved whole. Clicking the same article
     * twice appends its id twice.
     */
    String readIds ="";
    XingZuoPrefs prefs;
    private NewsClickListener listener;

    public interface NewsClickListener {
        void onItemClick(int position) ;
    }


    public NewsAdapter(Context context, List<Article> newsList) {
        this.context = context;
        // Stored as given; a null list becomes an empty one, so getItemCount returns 0.
        this.newsList = newsList;
        if (this.newsList == null) {
            this.newsList = new ArrayList<>();
        }
        prefs = new XingZuoPrefs(context);
        readIds = prefs.getNewsId();
    }

    @NonNull
    @Override
    public NewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xz_news_item_layout, parent, false);
        // The tag is replaced by the position in onBindViewHolder before any click can read it.
        view.setTag(viewType);
        NewsViewHolder vHolder = new NewsViewHolder(view);
        return vHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final NewsViewHolder holder, int position) {
        // NewsViewHolder.onClick reads this position to tell the listener which row was tapped.
        holder.itemView.setTag(position);
        final Article article = newsList.get(position);
        holder.titleText.setText(article.getTitle());
        holder.descText.setText(article.getDescription());
        holder.dateText.setText(article.getDate());

        // Glide loads the image URL into the row's image view for every bind, including recycled
        // rows.
        Glide.with(context).load(article.getImageUrl()).into(holder.imageView);
        // When nothing has been read, every row gets the default colours. Otherwise, read state is
        // a comma-delimited match of the article id against the joined string.
        if (StringUtils.isEmpty(readIds)) {
            holder.titleText.setTextColor(Color.parseColor("#383838"));
            holder.descText.setTextColor(Color.parseColor("#8e8e8e"));
            holder.dateText.setTextColor(Color.parseColor("#a0a0a0"));
        } else {
            // The added trailing comma lets the last id match as well. For example, readIds
            // ",12,7" becomes ",12,7,", which contains ",7," and ",12," but not ",1,", so id 1 is
            // not taken as read.
            if ((readIds + ",").contains("," + article.getId() + ",")) {
                holder.titleText.setTextColor(Color.parseColor("#40383838"));
                holder.descText.setTextColor(Color.parseColor("#40383838"));
                holder.dateText.setTextColor(Color.parseColor("#40383838"));
            } else {
                holder.titleText.setTextColor(Color.parseColor("#383838"));
                holder.descText.setTextColor(Color.parseColor("#8e8e8e"));
                holder.dateText.setTextColor(Color.parseColor("#a0a0a0"));
            }
        }

        // This replaces the listener the holder's constructor set on itemView, so the holder's
        // onClick runs only through the explicit call at the end.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dims the row at once rather than waiting for a rebind, then records and persists
                // the id before opening the page.
                holder.titleText.setTextColor(Color.parseColor("#40383838"));
                holder.descText.setTextColor(Color.parseColor("#40383838"));
                holder.dateText.setTextColor(Color.parseColor("#40383838"));
                readIds += ("," + article.getId());
                prefs.setNewsId(readIds);
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", article.getUrl());
                intent.putExtra("titleColor", "#9b5cf9");
                context.startActivity(intent);
                holder.onClick(v);

            }
        });

    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }


    public class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleText;
        public TextView descText;
        public TextView dateText;
        public RoundImageView imageView;

        public NewsViewHolder(View itemView) {
            super(itemView);
            int viewType = (int) itemView.getTag();
            titleText=itemView.findViewById(R.id.title);
            descText=itemView.findViewById(R.id.des);
            dateText=itemView.findViewById(R.id.date);
            imageView=itemView.findViewById(R.id.image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            if (listener != null && newsList.size() > position) {
                listener.onItemClick(position);
            }
        }
    }

    public void setListener(NewsClickListener listener) {
        this.listener = listener;
    }
}
