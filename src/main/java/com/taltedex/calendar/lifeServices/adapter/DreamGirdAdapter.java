/*
 * Feeds a grid of dream categories from a list of FortuneInfo, showing each entry's name as the
 * label and an icon chosen by that name. getView reuses a passed-in cell when there is one and
 * binds its two views through ViewHolder. It then sets the icon through bindTypeIcon and finally
 * the text. The list is kept by reference, not copied.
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
import com.taltedex.calendar.lifeServices.FortuneInfo;

import java.util.List;

public class DreamGirdAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<FortuneInfo> items;

    public DreamGirdAdapter(List<FortuneInfo> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero items, so the grid never asks getItem for a position in it.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Valid only for positions 0 to getCount()-1; List.get throws otherwise.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids follow positions rather than entries when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // Inflated without a parent, so the cell is not attached here; the grid attaches the
        // returned view itself.
        if (view == null) {
            view = inflater.inflate(R.layout.life_dream_girdview_item, null);
        }
        FortuneInfo item = (FortuneInfo) getItem(position);

        // A new holder is built on every call, and ButterKnife.bind looks both views up again in
        // the current cell, even when it is a reused one.
        final ViewHolder holder = new ViewHolder(view);
        // The icon is set before the text, so a null name throws inside bindTypeIcon before the
        // label is touched.
        bindTypeIcon(item.getName(), holder, view);
        holder.dreamTypeText.setText(item.getName());
        return view;
    }

    /**
     * Compares name with each category label by exact equals and sets the matching drawable as the
     * icon's background. The checks are separate ifs rather than else-ifs, so every comparison
     * runs on each call. A name that matches none leaves the background as it was. name must be
     * non-null.
     */
    private void bindTypeIcon(String name, ViewHolder holder, View view) {
        if (name.equals("娱乐类")) {
            holder.dreamTypeIcon.setBackground(view.getResources().getDrawable(
                    R.drawable.life_img_recreation));
        }
        if (name.equals("宗教类")) {
            holder.dreamTypeIcon.setBackground(view.getResources().getDrawable(
                    R.drawable.life_img_religion));
        }
        if (name.equals("山水类")) {
            holder.dreamTypeIcon.setBackground(view.getResources().getDrawable(
                    R.drawable.life_img_landscape));
        }
        if (name.equals("恐怖类")) {
            holder.dreamTypeIcon.setBackground(view.getResources().getDrawable(
                    R.drawable.life_img_terror));
        }
        if (name.equals("情爱类")) {
            holder.dreamTypeIcon.setBackground(view.getResources().getDrawable(
                    R.drawable.life_img_love));
        }
        if (name.equals("疾病类")) {
            holder.dreamTypeIcon.setBackground(view.getResources().getDrawable(
                    R.drawable.life_img_illness));
        }
        if (name.equals("身体类")) {
            holder.dreamTypeIcon.setBackground(view.getResources().getDrawable(
                    R.drawable.life_img_body));
        }
        if (name.equals("食物类")) {
            holder.dreamTypeIcon.setBackground(view.getResources().getDrawable(
                    R.drawable.life_img_food));
        }
        if (name.equals("运动类")) {
            holder.dreamTypeIcon.setBackground(view.getResources().getDrawable(
                    R.drawable.life_img_sports));
        }
        if (name.equals("动物类")) {
            holder.dreamTypeIcon.setBackground(view.getResources().getDrawable(
                    R.drawable.life_img_animalia));
        }
        if (name.equals("鬼神类")) {
            holder.dreamTypeIcon.setBackground(view.getResources().getDrawable(
                    R.drawable.life_img_construct));
        }
        if (name.equals("活动类")) {
            holder.dreamTypeIcon.setBackground(view.getResources().getDrawable(
                    R.drawable.life_img_active));
        }
        if (name.equals("建筑类")) {
            holder.dreamTypeIcon.setBackground(view.getResources().getDrawable(
                    R.drawable.life_img_buildings));
        }
        if (name.equals("其他类")) {
            holder.dreamTypeIcon.setBackground(view.getResources().getDrawable(
                    R.drawable.life_img_other));
        }
        if (name.equals("人物类")) {
            holder.dreamTypeIcon.setBackground(view.getResources().getDrawable(
                    R.drawable.life_img_people));
        }
        if (name.equals("生活类")) {
            holder.dreamTypeIcon.setBackground(view.getResources().getDrawable(
                    R.drawable.life_img_life));
        }
        if (name.equals("物品类")) {
            holder.dreamTypeIcon.setBackground(view.getResources().getDrawable(
                    R.drawable.life_img_item_type));
        }
        if (name.equals("植物类")) {
            holder.dreamTypeIcon.setBackground(view.getResources().getDrawable(
                    R.drawable.life_img_botany));
        }
        if (name.equals("植物类")) {
            holder.dreamTypeIcon.setBackground(view.getResources().getDrawable(
                    R.drawable.life_img_botany));
        }
        if (name.equals("自然类")) {
            holder.dreamTypeIcon.setBackground(view.getResources().getDrawable(
                    R.drawable.life_img_nature));
        }
    }

    /**
     * Holds the two cell views. Its constructor fills them through ButterKnife.bind, which runs
     * DreamGirdAdapter$ViewHolder_ViewBinding and throws if either id is missing or has the wrong
     * type.
     */
    static class ViewHolder {
        @BindView(R.id.dream_type_icon)
        ImageView dreamTypeIcon;
        @BindView(R.id.dream_type_text)
        TextView dreamTypeText;
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
