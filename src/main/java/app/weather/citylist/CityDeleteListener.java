/*
 * Handles a tap on a row's delete icon. With a single row left it only shows a short tip;
 * otherwise it opens a dialog asking to confirm deleting the district's weather. The adapter, row
 * data and bound position are kept so that DeleteConfirmListener can do the removal.
 */
package app.weather.citylist;

import android.view.View;
import android.widget.Toast;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.view.CustomAlertDialog;
import com.taltedex.calendar.weather.entities.WeatherData;

class CityDeleteListener implements View.OnClickListener {

    final WeatherCityAdapter adapter;
    final WeatherData city;
    final int position;

    CityDeleteListener(WeatherCityAdapter adapter, WeatherData city, int position) {
        this.adapter = adapter;
        this.city = city;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.cities != null && adapter.cities.size() == 1) {
            Toast.makeText(adapter.context, adapter.context.getResources().getString(R.string.tip),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        CustomAlertDialog.AlertDialogBuilder dialogBuilder = new CustomAlertDialog.AlertDialogBuilder(adapter.context);
        dialogBuilder.setTitle("").setMessage("确定要删除“" + city.getDistrict() + "”天气信息吗？");
        // OK hands this listener to DeleteConfirmListener, which reads its adapter, city and
        // position.
        dialogBuilder.setPositiveButton(R.string.alert_dialog_ok, new DeleteConfirmListener(this))
                .setNegativeButton(R.string.cancel, null);
        dialogBuilder.create().show();
    }
}
