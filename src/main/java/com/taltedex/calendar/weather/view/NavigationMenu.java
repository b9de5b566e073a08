/*
 * Hosts a city list inside a navigation drawer, wiring a WeatherCityAdapter into a RecyclerView
 * with an ItemTouchHelper. An edit mode is kept in the editing flag. A long press or the edit
 * button enters it by hiding the add button and switching the adapter to edit mode. Only the edit
 * button leaves it, which saves the city order and sends a broadcast intent. setListeners supplies
 * the drawer and both callbacks; until it is called, closing, opening and the callbacks do
 * nothing.
 */
package com.taltedex.calendar.weather.view;

import android.support.v4.widget.DrawerLayout;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.weather.WeatherAddCity;
import com.taltedex.calendar.weather.entities.ActivityUtils;
import com.taltedex.calendar.weather.entities.ItemTouchCallback;
import com.taltedex.calendar.weather.entities.DragStartListener;
import app.weather.citylist.WeatherCityAdapter;

public class NavigationMenu extends RelativeLayout implements DragStartListener{

    /**
     * Set only by setListeners; closeMenu and openMenu return early while it is null.
     */
    private DrawerLayout drawerLayout;

    public interface OnEditModeListener {
        void onEditModeChanged(boolean isEditMode);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private OnEditModeListener editListener;
    private OnItemSelectedListener selectListener;


    LayoutInflater inflater;
    Context context;

    RecyclerView recyclerView;

    WeatherCityAdapter adapter;

    private ItemTouchHelper itemTouchHelper;

    ImageView addButton;
    TextView editButton;

    public NavigationMenu(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public NavigationMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public NavigationMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    /**
     * Mirrors the adapter's edit mode: every branch that calls setEditMode updates this flag right
     * after.
     */
    boolean editing = false;

    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.navigation_menu, null);
        // Inflating with a null root drops the layout root's own params, so match-parent in both
        // directions is supplied here.
        addView(view, new RelativeLayout.LayoutParams(-1, -1));
        // 返回和刷新只在城市管理页（同一布局）有用，抽屉里不显示
        view.findViewById(R.id.back_bt).setVisibility(GONE);
        view.findViewById(R.id.update_layout).setVisibility(GONE);

        // The menu passes itself, as a DragStartListener, to the adapter.
        adapter = new WeatherCityAdapter(context, this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The helper sends touch gestures on the list to ItemTouchCallback, which acts on the same
        // adapter.
        ItemTouchCallback callback = new ItemTouchCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        adapter.setCityActionListener(new WeatherCityAdapter.OnCityActionListener() {
            @Override
            public void onCityClick(String city, int position) {
                // While editing a tap does nothing: closeDrawer ignores the lock, and the drawer
                // must stay open until 完成. Otherwise the drawer closes before the listener is
                // told; if setListeners has not supplied a drawer, closing does nothing.
                if (editing) return;
                closeMenu();
                if (selectListener != null) {
                    selectListener.onItemSelected(position);
                }

            }

            @Override
            public boolean onCityLongClick(int position) {
                // A long press only enters edit mode. Pressing again while editing changes
                // nothing, and leaving still goes through the edit button.
                if (!editing) {
                    addButton.setVisibility(View.GONE);
                    editButton.setText(context.getResources()
                            .getString(R.string.finish));
                    if (editListener != null) editListener.onEditModeChanged(true);

                    adapter.setEditMode(true);
                    editing = true;

                }

                return false;
            }
        });

        addButton = (ImageView) view.findViewById(R.id.add_weather);

        addButton.setBackgroundResource(R.drawable.weather_add_icon);
        addButton.setVisibility(VISIBLE);
        // The header + and the list's + 添加城市 row both open the add-city screen.
        OnClickListener addCity = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back, with request code 1, to the activity that
                // ActivityUtils.getActivity finds for the tapped view.
                Intent intent = new Intent(getContext(), WeatherAddCity.class);
                ActivityUtils.getActivity(v).startActivityForResult(intent, 1);
                StatService.onEvent(context, "NavigationMenu", "添加城市", 1);
            }
        };
        addButton.setOnClickListener(addCity);
        adapter.setAddCityListener(addCity);

        editButton = (TextView) view.findViewById(R.id.edit_weather);
        editButton.setText("编辑");
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering here repeats the long-press branch, and the two must stay in step with
                // editing.
                if (!editing) {
                    addButton.setVisibility(View.GONE);
                    editButton.setText(context.getResources()
                            .getString(R.string.finish));
                    if (editListener != null) editListener.onEditModeChanged(true);

                    adapter.setEditMode(true);
                    editing = true;

                } else {
                    // Only this branch saves the order and sends the broadcast. Entering edit
                    // mode, by button or long press, does neither.
                    addButton.setVisibility(View.VISIBLE);
                    editButton.setText(context.getResources()
                            .getString(R.string.edit));
                    if (editListener != null) editListener.onEditModeChanged(false);

                    adapter.setEditMode(false);
                    editing = false;
                    adapter.saveCityOrder();
                    context.sendBroadcast(new Intent("com.taltedex.calendar.weather.action.delete.sequence"));
                    StatService.onEvent(context, "NavigationMenu", "编辑", 1);
                }
            }
        });
    }

    /**
     * Call this for the drawer actions and callbacks to take effect; a null argument disables just
     * that part.
     */
    public void setListeners(DrawerLayout drawerLayout, OnEditModeListener editListener,
                             OnItemSelectedListener selectListener) {
        this.drawerLayout = drawerLayout;
        this.editListener = editListener;
        this.selectListener = selectListener;
    }

    public void closeMenu() {
        if (drawerLayout == null) return;
        // DrawerLayout.closeDrawer throws IllegalArgumentException if this view is not one of its
        // drawers; openDrawer does the same.
        drawerLayout.closeDrawer(this);
    }

    public void openMenu() {
        if (drawerLayout == null) return;
        drawerLayout.openDrawer(this);
    }

    public void refreshCities(Context context) {
        // Returns early on a null adapter; otherwise the adapter reloads the list using the given
        // context.
        if (adapter == null) return;

        adapter.reloadCities(context);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
    }
}
