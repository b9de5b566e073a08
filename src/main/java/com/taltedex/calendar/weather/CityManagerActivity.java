/*
 * Manages the user's saved weather cities, shown as a three-column grid. Tapping a city closes the
 * screen and returns that city's position to the caller. The grid's add cell opens WeatherAddCity,
 * and the chosen city comes back through onActivityResult, where an AddCityTask stores it and then
 * reloads the adapter. The refresh button runs a WeatherUpdater while a spinning icon and a
 * progress dialog are shown. Edit mode is entered by a long-press or by the edit button, and
 * leaving it saves the new city order and broadcasts that the order changed. The editing flag and
 * the adapter's edit mode are always switched together.
 */
package com.taltedex.calendar.weather;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.view.CustomAlertDialog;
import com.taltedex.calendar.weather.entities.AddCityTask;
import com.taltedex.calendar.weather.entities.DragStartListener;
import com.taltedex.calendar.weather.entities.ItemTouchCallback;
import com.taltedex.calendar.weather.entities.WeatherUpdater;

import app.weather.citylist.WeatherCityAdapter;

import app.task.NetworkUtils;

public class CityManagerActivity extends AppCompatActivity implements DragStartListener, View.OnClickListener {

    /**
     * Binds the ItemTouchCallback gestures to the grid. It is attached once in onCreate.
     */
    private ItemTouchHelper itemTouchHelper;

    TextView editButton;
    ImageView backIcon;
    WeatherCityAdapter adapter;
    RecyclerView recyclerView;

    /**
     * Mirrors the adapter's edit mode. Both the long-press path and the edit button read and flip
     * it, so it must change together with adapter.setEditMode and the edit button's icon and text.
     */
    boolean editing = false;
    /**
     * Static, so it holds the density from the most recent onCreate and can be read without an
     * instance.
     */
    static float density;

    RelativeLayout updateLayout;
    ImageView updateImage;

    /**
     * Handed to the adapter for its add cell. It starts the city picker with request code 1, and
     * the picker's answer arrives in onActivityResult.
     */
    View.OnClickListener addCityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StatService.onEvent(CityManagerActivity.this, "添加城市", "添加城市");
            Intent addCity = new Intent(CityManagerActivity.this, WeatherAddCity.class);
            startActivityForResult(addCity, 1);
            overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only result code 2 counts as a chosen city. Any other result code, including RESULT_OK
        // (-1) and RESULT_CANCELED (0), is ignored. Request code 1 is the one started by
        // addCityListener.
        if ((requestCode == 1 || requestCode == 3) && resultCode == 2) {
            String cityName = data.getStringExtra("city");
            String cityId = data.getStringExtra("cityid");
            boolean isLocation = data.getBooleanExtra("isLocation", false);
            data.getBooleanExtra("hasLocation", false);

            // The dialog is indeterminate and cancelable, so the user can dismiss it while the
            // task is still running. This is why both callbacks check isShowing before they cancel
            // it.
            final ProgressDialog progressDialog = ProgressDialog.show(this, "",
                    getResources().getString(R.string.weather_weather_waiting), true,
                    true);
            // onError only closes the dialog and leaves the grid as it was. onSuccess first
            // reloads the cities, so the new one appears, and then closes the dialog.
            AddCityTask.AddCityListener listener = new AddCityTask.AddCityListener() {
                @Override
                public void onError(Integer result) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                }

                @Override
                public void onSuccess(Boolean result) {
                    if (adapter != null) {
                        adapter.reloadCities(CityManagerActivity.this);
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                }
            };
            AddCityTask task = new AddCityTask(this, false, listener);
            // The arguments are positional: the name, an empty string, the id and the location
            // flag, in the order AddCityTask reads them.
            task.execute(cityName, "", cityId, isLocation);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        DeviceUtil.finishWithAnimation(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_bt:
                DeviceUtil.finishWithAnimation(this);
                break;
            case R.id.update_layout:
                // Nothing is started while offline. Only a toast tells the user to check the
                // network.
                if (NetworkUtils.isConnected(this)) {
                    // The rotation runs until one of the updater callbacks clears it.
                    Animation mAnim = AnimationUtils.loadAnimation(this, R.anim.weather_rotate_anim);
                    updateImage.startAnimation(mAnim);
                    final ProgressDialog progressDialog = ProgressDialog.show(this, "",
                            getResources().getString(R.string.weather_weather_waiting), true,
                            true);
                    // Both callbacks cancel the dialog and clear the animation, each behind a
                    // guard, so they work in either order and if both run. onSuccess reloads the
                    // grid only when result is true. onFinish shows the failure dialog only when
                    // result is false.
                    WeatherUpdater.UpdateListener listener = new WeatherUpdater.UpdateListener() {
                        @Override
                        public void onSuccess(Boolean result) {
                            if (updateImage.getAnimation() != null) {
                                updateImage.setAnimation(null);
                            }
                            if (result) {
                                if (adapter != null) {
                                    adapter.reloadCities(CityManagerActivity.this);
                                }
                            }
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }
                        }

                        @Override
                        public void onFinish(Boolean result) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }
                            if (updateImage.getAnimation() != null) {
                                updateImage.setAnimation(null);
                            }
                            if (!result) {
                                CustomAlertDialog.AlertDialogBuilder builder = new CustomAlertDialog.AlertDialogBuilder(CityManagerActivity.this);
                                builder.setMessage(getString(R.string.failed_load_weather));
                                builder.setPositiveButton(R.string.weather_close, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                builder.create().show();
                            }
                        }
                    };
                    new WeatherUpdater(this, false, listener).execute();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.please_check_network_status,
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtil.setStatusBarColor(this, getResources().getColor(R.color.main_color));
        setContentView(R.layout.navigation_menu);
        density = getResources().getDisplayMetrics().density;

        adapter = new WeatherCityAdapter(this, this);

        updateLayout = (RelativeLayout) findViewById(R.id.update_layout);
        updateLayout.setOnClickListener(this);
        updateImage = (ImageView) findViewById(R.id.update_img);
        updateImage.setBackgroundResource(R.drawable.weather_update_icon);
        // Clears any animation left on the refresh icon, so the screen opens with it still.
        if (updateImage.getAnimation() != null) {
            updateImage.setAnimation(null);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        adapter.setAddCityListener(addCityListener);
        // Cities are added from the grid's add cell; the header + (for the drawer) is hidden.
        findViewById(R.id.add_weather).setVisibility(View.GONE);
        // The callback wraps the adapter, so drag gestures picked up by the ItemTouchHelper are
        // passed on to the adapter.
        ItemTouchCallback callback = new ItemTouchCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        adapter.setCityActionListener(new WeatherCityAdapter.OnCityActionListener() {
            @Override
            public void onCityClick(String cityId, int position) {
                // The caller receives the tapped city's grid position under "position" with
                // RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra("position", position);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }

            @Override
            public boolean onCityLongClick(int position) {
                // This repeats the edit button's "enter edit mode" branch. editButton is assigned
                // further down in onCreate, which works because this callback can only run after
                // onCreate has finished. A long-press while already editing changes nothing, and
                // false is returned in both cases.
                if (!editing) {
                    editButton.setBackgroundResource(R.drawable.weather_finish_icon);
                    editButton.setText(R.string.finish);
                    if (null != updateImage) {
                        updateImage.setVisibility(View.GONE);
                    }
                    adapter.setEditMode(true);
                    editing = true;
                }
                return false;
            }
        });
        editButton = (TextView) findViewById(R.id.edit_weather);
        editButton.setBackgroundResource(R.drawable.weather_edit_icon);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaving edit mode saves the order before broadcasting, so a receiver that reads
                // the stored order when this action arrives sees the new sequence.
                if (editing) {
                    updateImage.setVisibility(View.VISIBLE);
                    editButton.setBackgroundResource(R.drawable.weather_edit_icon);
                    editButton.setText(R.string.edit);
                    adapter.setEditMode(false);
                    editing = false;
                    adapter.saveCityOrder();
                    sendBroadcast(new Intent("com.taltedex.calendar.weather.action.delete.sequence"));
                    StatService.onEvent(CityManagerActivity.this, "NavigationMenu", "编辑", 1);
                } else {
                    updateImage.setVisibility(View.GONE);
                    editButton.setBackgroundResource(R.drawable.weather_finish_icon);
                    editButton.setText(R.string.finish);
                    adapter.setEditMode(true);
                    editing = true;
                }
            }
        });

        ((TextView) findViewById(R.id.back_bt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
    }
}
