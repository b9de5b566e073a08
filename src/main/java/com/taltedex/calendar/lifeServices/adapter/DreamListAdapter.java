/*
 * Shows a list of FortuneInfo entries as rows, with the summary as the title and the content as
 * the description. getView reuses a passed-in row if there is one, binds its two text views
 * through ViewHolder and fills them. A null list counts as empty.
 */
package com.taltedex.calendar.lifeServices.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.lifeServices.FortuneInfo;

import java.util.List;

public class DreamListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<FortuneInfo> items;

    public DreamListAdapter(List<FortuneInfo> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Valid only for positions below getCount; List.get throws otherwise.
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
        FortuneInfo info = (FortuneInfo) getItem(position);

        // Built anew on every call, so both views are looked up again even on a reused row.
        final ViewHolder holder = new ViewHolder(view);
        holder.tvTitle.setText(info.getSummary());
        holder.tvDes.setText(info.getContent());
        return view;
    }

    static class ViewHolder {
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_des)
        TextView tvDes;
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
