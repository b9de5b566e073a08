/*
 * Lists MeasureItem articles as rows with a Glide-loaded icon and a name, and opens
 * WebViewActivity with the article's url when a row is tapped. Each bind also adds a one-shot
 * pre-draw listener that stores that row's measured height in measuredHeight, which
 * getMeasuredHeight returns to callers. The stored value comes from whichever bound row drew last,
 * and it is 0 until one has.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taltedex.calendar.WebViewActivity;
import com.taltedex.calendar.classic.R;

import app.calendar.card.MeasureItem;

import java.util.ArrayList;
import java.util.List;

public class MeasureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;

    List<MeasureItem.Article> items;

    /**
     * A null list is replaced with an empty one; a given list is kept by reference.
     */
    public MeasureAdapter(Context context, List<MeasureItem.Article> list){
        super();
        this.context = context;
        this.items = list;
        if(this.items==null) {
            this.items = new ArrayList<MeasureItem.Article>();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;

        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.measure_item_layout, parent, false);
        // The holder constructor unboxes this tag, so it is set first; with no getItemViewType
        // override, viewType is always 0 here.
        itemView.setTag(Integer.valueOf(viewType));
        MeasureViewHolder vh = new MeasureViewHolder(itemView);
        return vh;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Written only by the pre-draw callbacks registered in onBindViewHolder.
     */
    private int measuredHeight;

    public int getMeasuredHeight() {
        return measuredHeight;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MeasureViewHolder vh = (MeasureViewHolder)holder;
        holder.itemView.setTag(Integer.valueOf(position));
        MeasureItem.Article article = items.get(position);

        Glide.with(context).load(article.getImageUrl()).into(vh.icon);
        vh.name.setText(article.getName());

        // A new listener is installed on every bind and replaces the holder's constructor
        // listener, so the holder's empty onClick no longer runs for bound rows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", article.getUrl());

                context.startActivity(intent);
            }
        });


        // The listener removes itself on its first call so it fires once per bind, and returning
        // true lets that frame draw.
        holder.itemView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                holder.itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                measuredHeight = holder.itemView.getMeasuredHeight();

                return true;
            }
        });

    }


    public class MeasureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

        public int position;

        ImageView icon;
        TextView name;

        public MeasureViewHolder(View itemView) {
            super(itemView);
            // the tag holds the view type and must be set before construction
            ((Integer) itemView.getTag()).intValue();
            icon = (ImageView)itemView.findViewById(R.id.icon);

            name = (TextView)itemView.findViewById(R.id.name);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }

        /**
         * Returning false leaves the long press unconsumed.
         */
        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

}
