/*
 * Carries out a confirmed delete. It removes the city from WeatherCache, clears the "location"
 * preferences if that city was the located one, then removes its row and lowers cityCount.
 */
package app.weather.citylist;

import android.content.Context;
import android.content.DialogInterface;

import com.taltedex.calendar.weather.entities.WeatherCache;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final CityDeleteListener parent;

    DeleteConfirmListener(CityDeleteListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        WeatherCache.removeCity(parent.adapter.context, parent.city.getCityId(), parent.city.getLocated());
        if (parent.city.getLocated()) {
            // remove location data
            parent.adapter.context.getSharedPreferences("location", Context.MODE_PRIVATE).edit().clear().apply();
        }
        // The position was fixed at bind time, so this bounds check guards against a list that has
        // since shrunk.
        if (parent.adapter.cities != null && parent.adapter.cities.size() > parent.position) {
            parent.adapter.cities.remove(parent.position);
            parent.adapter.cityCount--;
            parent.adapter.notifyDataSetChanged();
        }
    }
}
