/*
 * Lists KeyValue pairs with the key as the title and the value as the description, reusing the row
 * layout of the dream list. For each row, getView makes the description multi-line and hides the
 * image, which key-value rows do not use. A null list counts as empty.
 */
package com.taltedex.calendar.lifeServices.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.lifeServices.KeyValue;

import java.util.List;

public class PostCodeListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Package-private and held by reference, so other classes in this package can read or replace
     * it.
     */
    List<KeyValue> items;

    public PostCodeListAdapter(List<KeyValue> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.life_dream_listview_item, null);
        }
        KeyValue info = (KeyValue) getItem(position);

        final ViewHolder holder = new ViewHolder(view);
        holder.tvTitle.setText(info.getKey());
        // Set on every bind so that a long value wraps over several lines, whatever the shared
        // layout sets for this view.
        holder.tvDes.setSingleLine(false);
        holder.tvDes.setText(info.getValue());
        // The image slot of the shared layout has no use in a key-value row.
        holder.tvImg.setVisibility(View.GONE);
        return view;
    }

    static class ViewHolder {
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_des)
        TextView tvDes;
        @BindView(R.id.tv_img)
        ImageView tvImg;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
