/*
 * Backs a grid of city cells from parallel name and id lists. A cell whose text equals the
 * localized locate string acts as the locate cell: it is never disabled and gets the locate icon
 * when showLocate is set. Other cells are dimmed and disabled once WeatherCache already holds
 * their id.
 */
package app.weather.citylist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.weather.entities.WeatherCache;

import java.util.List;

/**
 * 热门城市表格：第一格为“定位”，其后是热门城市；已添加过的城市不可再选（灰色）。
 */
public class HotCityAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> names;
    private final List<String> ids;
    private final boolean showLocate;

    public HotCityAdapter(Context context, List<String> names, List<String> ids, boolean showLocate) {
        this.context = context;
        this.names = names;
        this.ids = ids;
        this.showLocate = showLocate;
    }

    public String getCityName(int position) {
        return names.get(position);
    }

    public String getCityId(int position) {
        // ids may be shorter than names; positions past its end map to an empty id instead of
        // throwing.
        return position < ids.size() ? ids.get(position) : "";
    }

    private boolean isLocateCell(int position) {
        // The locate cell is found by text, not by position, so it can sit at any index.
        return context.getString(R.string.locate).equals(getCityName(position));
    }

    /**
     * 已在天气缓存中的城市不可选；“定位”格总可选
     */
    public boolean isDisabled(int position) {
        if (isLocateCell(position)) {
            return false;
        }
        return WeatherCache.hasCity(context, getCityId(position));
    }

    @Override
    public int getCount() {
        return names == null ? 0 : names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.weather_hot_city_item, parent, false);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.city_name);
        nameView.setText(getCityName(position));
        // WeatherCache is consulted on every bind, so the disabled state follows the cache
        // whenever the grid is redrawn.
        boolean disabled = isDisabled(position);
        nameView.setEnabled(!disabled);
        nameView.setAlpha(disabled ? 0.4f : 1f);
        // Both branches set the drawables because a recycled convertView may still carry the
        // locate icon.
        if (isLocateCell(position) && showLocate) {
            nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.weather_locate_icon, 0, 0, 0);
        } else {
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        return convertView;
    }
}
