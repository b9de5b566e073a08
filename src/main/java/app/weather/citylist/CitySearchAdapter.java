/*
 * Shows city search results in a list and fills them from a city query chosen by the kind of text
 * typed. A caller passes the typed text to searchCity, which picks a letter-only lookup or a
 * general lookup and, if there are matches, replaces the list. If there are no matches, it shows a
 * "no city" toast and keeps the old results. getView then draws each entry as city and province,
 * reusing row views through a holder.
 */
package app.weather.citylist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.weather.entities.CityInfo;

import app.weather.citydb.CityQuery;

import java.util.ArrayList;
import java.util.List;

public class CitySearchAdapter extends AlertListAdapter {

    Context context;

    LayoutInflater inflater;

    /**
     * One Toast kept for the adapter's lifetime, so repeated empty searches update and re-show the
     * same toast instead of stacking new ones.
     */
    private Toast toast;

    public CitySearchAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    /**
     * Runs the general city query. With a null or empty result it shows the toast and leaves the
     * current items as they are.
     */
    private void searchByPinyin(String city) {
        List<CityInfo> cityList = new CityQuery().queryCities(context, city);
        if (cityList == null || cityList.size() == 0) {
            if (toast == null) {
                toast = Toast.makeText(context, R.string.weather_no_city, Toast.LENGTH_SHORT);
            } else {
                toast.setText(R.string.weather_no_city);
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.show();
            return;
        }
        setItems(cityList);
    }

    /**
     * Only swaps the list reference and does not notify any observer, so the caller must refresh
     * the list view afterwards.
     */
    @Override
    public void setItems(List<CityInfo> items) {
        this.items = items;
    }

    /**
     * Any character outside ASCII a–z and A–Z sends the whole text to the general query; only pure
     * Latin-letter input uses the letter lookup. For example, "bj" goes to queryCitiesByLetters,
     * while "b1" goes to the general query. An empty string skips the loop and reaches the letter
     * lookup.
     */
    public void searchCity(String city) {
        boolean isSearchByPinyin = false;
        for (char c : city.toCharArray()) {
            if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z')) {
                searchByPinyin(city);
                isSearchByPinyin = true;
                break;
            }
        }
        if (isSearchByPinyin) {
            return;
        }
        List<CityInfo> cityList = new CityQuery().queryCitiesByLetters(context, city);
        if (cityList == null || cityList.size() == 0) {
            if (toast == null) {
                toast = Toast.makeText(context, R.string.weather_no_city, Toast.LENGTH_SHORT);
            } else {
                toast.setText(R.string.weather_no_city);
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.show();
            return;
        }
        setItems(cityList);
    }

    @Override
    public int getCount() {
        return items.size();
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
        // Holder pattern: a new row is inflated and tagged with its holder once, and recycled rows
        // reuse the holder from their tag.
        CityViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.weather_search_city_item_layout, null);
            holder = new CityViewHolder();
            holder.cityText = (TextView) convertView.findViewById(R.id.city_province);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }
        // Row text is the city, two spaces, a dash, two spaces and the province.
        holder.cityText.setText(items.get(position).getCity() + "  -  " + items.get(position).getProvince());
        return convertView;
    }

    class CityViewHolder {
        TextView cityText;
        RelativeLayout layout;
    }

}
