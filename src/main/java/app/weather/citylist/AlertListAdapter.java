/*
 * An abstract BaseAdapter that reads a row's title, level and description from CityInfo items,
 * which subclasses supply through setItems before any getter runs.
 */
package app.weather.citylist;

import android.widget.BaseAdapter;

import com.taltedex.calendar.weather.entities.CityInfo;

import java.util.List;

public abstract class AlertListAdapter extends BaseAdapter {

	public List<CityInfo> items;

	public abstract void setItems(List<CityInfo> items);

	public String getTitle(int position) {
		return items.get(position).getTitle();
	}

	public String getLevel(int position) {
		return items.get(position).getLevel();
	}

	public String getDescription(int position) {
		return items.get(position).getDescription();
	}
}
