/*
 * Lists image views, one per drawable resource id in the array given to the constructor. getView
 * reuses a recycled row and its cached ImageHolder when one is passed in. Otherwise it inflates a
 * new row. In both cases it sets the image background to that position's resource.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.taltedex.calendar.classic.R;

/**
 * 小部件图片列表的适配器
 */
public class WidgetImageAdapter extends BaseAdapter {
    int selectedIndex = 0;

    private LayoutInflater inflater;
    private int[] resIds;
    private Context context;

    /**
     * 构造函数 传入对象本身 图片资源
     *
     */
    public WidgetImageAdapter(int[] resIds, Context context, int selectedIndex) {
        this.resIds = resIds;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        // One entry per resource id; the array must not be null, or the count cannot be read.
        return resIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed resource id, while getItemId returns the position itself.
        return resIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.widget_img_adapter_layout, null);
            holder = new ImageHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.img);
            // Storing the holder in the tag lets a recycled row skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ImageHolder) convertView.getTag();
        }
        // For any position below getCount the modulo leaves the index unchanged; with 5 ids,
        // position 3 gives 3 % 5 = 3.
        holder.imageView.setBackgroundResource(resIds[position % resIds.length]);

        return convertView;
    }

    /**
     * 列表项视图的缓存类
     *
     */
    class ImageHolder {
        ImageView imageView;
    }
}
