/*
 * Lets the user choose a city for the weather screen in one of three ways: typing a query into a
 * search list, tapping a grid of popular cities, or tapping the locate entry to use the device
 * position. onCreate starts a background load of the popular-city list and draws the screen at
 * once. When the load ends, messageHandler redraws the views from hotCityNames and hotCityIds. The
 * same handler receives location outcomes. Every path that chooses a city goes through
 * returnCityResult, which hands the name and id back as the activity result and closes the screen.
 * A non-empty query swaps the grid for the search list, and clearing it swaps back.
 */
package com.taltedex.calendar.weather;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mobstat.StatService;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.weather.entities.CityDatabase;
import com.taltedex.calendar.weather.entities.LocationHelper2;
import com.taltedex.calendar.weather.entities.WeatherCache;

import app.prefs.CalendarPrefs;

import app.weather.citylist.CitySearchAdapter;
import app.weather.citylist.HotCityAdapter;

import app.task.HttpUtils;
import app.task.NetworkUtils;
import app.task.StringUtils;

import settings.LocationPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherAddCity extends AppCompatActivity {

    private EditText queryEditText;

    private TextView hotCityText;

    private ListView cityListView;

    private CitySearchAdapter searchAdapter;

    private GridView gridView;

    private HotCityAdapter gridAdapter;

    private ImageView deleteButton;

    /**
     * Built-in JSON array of objects with "cityid" and "city" string fields. parseCityList reads
     * it as it is when the device is offline or the download returns null; a non-null download
     * replaces it.
     */
    private String hotCityJson = "[{\"cityid\":\"1000\",\"city\":\"\u4e1c\u839e\"},{\"cityid\":\"104\",\"city\":\"\u5927\u8fde\"},{\"cityid\":\"1045\",\"city\":\"\u5357\u4eac\"},{\"cityid\":\"1061\",\"city\":\"\u65e0\u9521\"},{\"cityid\":\"1084\",\"city\":\"\u5e38\u5dde\"},{\"cityid\":\"1093\",\"city\":\"\u82cf\u5dde\"},{\"cityid\":\"1185\",\"city\":\"\u676d\u5dde\"},{\"cityid\":\"1208\",\"city\":\"\u5b81\u6ce2\"},{\"cityid\":\"1286\",\"city\":\"\u5357\u660c\"},{\"cityid\":\"1399\",\"city\":\"\u6d4e\u5357\"},{\"cityid\":\"1407\",\"city\":\"\u9752\u5c9b\"},{\"cityid\":\"1547\",\"city\":\"\u5408\u80a5\"},{\"cityid\":\"1654\",\"city\":\"\u798f\u5dde\"},{\"cityid\":\"1665\",\"city\":\"\u53a6\u95e8\"},{\"cityid\":\"1742\",\"city\":\"\u77f3\u5bb6\u5e84\"},{\"cityid\":\"182\",\"city\":\"\u957f\u6625\"},{\"cityid\":\"1909\",\"city\":\"\u592a\u539f\"},{\"cityid\":\"2\",\"city\":\"\u5317\u4eac\"},{\"cityid\":\"2182\",\"city\":\"\u897f\u5b89\"},{\"cityid\":\"2331\",\"city\":\"\u5170\u5dde\"},{\"cityid\":\"24\",\"city\":\"\u5929\u6d25\"},{\"cityid\":\"2440\",\"city\":\"\u897f\u5b81\"},{\"cityid\":\"250\",\"city\":\"\u54c8\u5c14\u6ee8\"},{\"cityid\":\"2635\",\"city\":\"\u6210\u90fd\"},{\"cityid\":\"2827\",\"city\":\"\u6606\u660e\"},{\"cityid\":\"284739\",\"city\":\"\u94f6\u5ddd\"},{\"cityid\":\"2982\",\"city\":\"\u8d35\u9633\"},{\"cityid\":\"3084\",\"city\":\"\u62c9\u8428\"},{\"cityid\":\"3173\",\"city\":\"\u9999\u6e2f\"},{\"cityid\":\"3176\",\"city\":\"\u6fb3\u95e8\"},{\"cityid\":\"3179\",\"city\":\"\u53f0\u5317\"},{\"cityid\":\"379\",\"city\":\"\u90d1\u5dde\"},{\"cityid\":\"39\",\"city\":\"\u4e0a\u6d77\"},{\"cityid\":\"52\",\"city\":\"\u91cd\u5e86\"},{\"cityid\":\"537\",\"city\":\"\u6b66\u6c49\"},{\"cityid\":\"650\",\"city\":\"\u957f\u6c99\"},{\"cityid\":\"776\",\"city\":\"\u5357\u5b81\"},{\"cityid\":\"886\",\"city\":\"\u5e7f\u5dde\"},{\"cityid\":\"892\",\"city\":\"\u6df1\u5733\"},{\"cityid\":\"900\",\"city\":\"\u6c55\u5934\"},{\"cityid\":\"917\",\"city\":\"\u4f5b\u5c71\"},{\"cityid\":\"94\",\"city\":\"\u6c88\u9633\"}]";

    /**
     * Grid labels kept in step with hotCityIds by parseCityList: index 0 of each list is the
     * locate entry, and index i of one matches index i of the other, so one grid position gives
     * both name and id.
     */
    public List<String> hotCityNames = new ArrayList<String>();

    public List<String> hotCityIds = new ArrayList<String>();

    boolean isFirstIn = false;
    boolean showLocateItem = false;
    /**
     * Set true only when a city comes from a location fix, and false when a popular city is
     * tapped.
     */
    boolean isLocated = false;
    LocationPreferences locationHelper;

    CalendarPrefs calendarPrefs;
    /**
     * Filled by ButterKnife in onCreate. It is shown when location permission is missing and the
     * stored preference still allows it, and hidden again when the permission callback arrives.
     */
    @BindView(R.id.permission_dialog)
    LinearLayout permissionDialog;

    /**
     * Handles a tap on a search result: it takes the display title and the id that the adapter
     * reports for that row, returns the city, then hides the keyboard and logs an analytics event.
     */
    AdapterView.OnItemClickListener searchItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Only warns when offline; the tap still goes on to return the city.
            if (!NetworkUtils.isNetworkAvailable(WeatherAddCity.this)) {
                Toast.makeText(WeatherAddCity.this, R.string.searching_calendar_apply_failed, Toast.LENGTH_SHORT).show();
            }

            CitySearchAdapter adapter = (CitySearchAdapter) cityListView.getAdapter();
            String city_title = adapter.getTitle(position);
            String cityid = adapter.getLevel(position);
            // Only the text before the first "  -  " separator is kept as the city name, so "A  -
            // B" yields "A", and a title without the separator is kept whole.
            String[] st = city_title.split("  -  ");
            returnCityResult(st[0], cityid, false);

            // finish does not stop this method, so the keyboard is hidden and the event logged
            // both when the city was accepted and when returnCityResult refused it.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(queryEditText.getWindowToken(), 0);

            StatService.onEvent(WeatherAddCity.this, "WeatherAddCity", "搜索城市：" + st[0], 1);

        }

    };


    /**
     * Handles a tap in the popular-city grid. The entry whose name equals the locate string starts
     * location; any other enabled entry is returned directly as the chosen city.
     */
    AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HotCityAdapter adapter = (HotCityAdapter) gridView.getAdapter();

            if (!NetworkUtils.isNetworkAvailable(WeatherAddCity.this)) {
                Toast.makeText(WeatherAddCity.this, R.string.searching_calendar_apply_failed, Toast.LENGTH_SHORT).show();
            }

            // Cells the adapter reports as disabled ignore taps, after the offline warning above.
            if (adapter.isDisabled(position)) {
                return;
            }

            String city_title = adapter.getCityName(position);
            String cityid = adapter.getCityId(position);

            new LocationPreferences(WeatherAddCity.this);
            if (city_title != null && city_title.equals(getString(R.string.locate))) {

                // Without fine location permission no fix is tried here; the permission is
                // requested, and onRequestPermissionsResult starts locating if it is granted.
                if (ContextCompat.checkSelfPermission(WeatherAddCity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    // The in-screen explanation panel is used only while the preference allows it;
                    // after that preference is turned off, a long toast is shown instead.
                    if (calendarPrefs != null && calendarPrefs.isLocationPermissionShow()) {
                        permissionDialog.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(WeatherAddCity.this, "请检查定位权限是否打开", Toast.LENGTH_LONG).show();
                    }
                    ActivityCompat.requestPermissions(WeatherAddCity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);

                } else {

                    // messageHandler is passed so that the location outcome can reach the
                    // handler's location cases.
                    new LocationHelper2(WeatherAddCity.this, messageHandler).startLocation(WeatherAddCity.this);

                }

            } else {
                // A popular city is not a location fix, so it is subject to the full-list check in
                // returnCityResult.
                isLocated = false;
                returnCityResult(city_title, cityid, false);

                StatService.onEvent(WeatherAddCity.this, "WeatherAddCity", "热门城市：" + city_title, 1);

            }

        }

    };


    /**
     * Hides the soft keyboard for the window holding view; nothing happens when either argument is
     * null.
     */
    public static void hideKeyboard(Context contex, View view) {

        if (contex != null && view != null) {
            if (android.os.Build.VERSION.SDK_INT >= 3) {
                InputMethodManager inputMethodManager = (InputMethodManager)
                        contex.getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(
                        view.getWindowToken(), 0);
            }
        }

    }


    private void initBackButton() {

        TextView view = (TextView) this.findViewById(R.id.title_left_button);

        view.setBackgroundResource(R.drawable.back_bt);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();

            }

        });

    }

    /**
     * Finds and wires the screen's views. It runs once from onCreate and again each time the
     * popular-city load ends with entries, and each run builds a new HotCityAdapter from the
     * current hotCityNames and hotCityIds.
     */
    private void initViews() {

        // 城市搜索相关
        queryEditText = (EditText) findViewById(R.id.query_edittext);
        // Every edit ends in filterCities, which switches between the grid and the search list.
        queryEditText.addTextChangedListener(searchTextWatcher);
        queryEditText.setTextColor(Color.WHITE);

        hotCityText = (TextView) findViewById(R.id.hot_city_text);

        deleteButton = (ImageView) findViewById(R.id.deleted);
        // Starts hidden because the field starts empty. filterCities shows it once text is typed;
        // tapping it clears the text, which brings the grid back through the watcher.
        deleteButton.setVisibility(View.GONE);

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                queryEditText.setText("");
            }

        });

        if (queryEditText.getText().toString() == null || queryEditText.getText().toString().equals("")) {
            deleteButton.setVisibility(View.GONE);
        }

        searchAdapter = new CitySearchAdapter(this);
        cityListView = (ListView) findViewById(R.id.city_list);
        cityListView.setOnItemClickListener(searchItemClickListener);
        cityListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {

                    case OnScrollListener.SCROLL_STATE_FLING:
                        break;

                    case OnScrollListener.SCROLL_STATE_IDLE:
                        break;

                    // Dragging the results by touch hides the keyboard; fling and idle states do
                    // nothing.
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 触屏滑动
                        hideKeyboard(WeatherAddCity.this, queryEditText);
                        break;

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

        });


        // 热门城市相关
        gridAdapter = new HotCityAdapter(this, this.hotCityNames, this.hotCityIds, showLocateItem);
        // showLocateItem is passed as false and is never changed in this class.
        gridView = (GridView) this.findViewById(R.id.gridview);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(gridItemClickListener);

        // Shows the current-city label, two spaces, then the stored city name, or nothing after
        // the spaces when no name is stored.
        TextView textView = (TextView) findViewById(R.id.location_city);
        LocationPreferences locationHelper = new LocationPreferences(this);
        String city = "";
        if (!StringUtils.isEmpty(locationHelper.getCityName())) {
            city = locationHelper.getCityName();
        }
        textView.setText(getString(R.string.current_city_text) + "  " + city);

    }


    /**
     * Created without a looper argument while the activity is built on the main thread, so
     * messages sent from the loader thread are handled on the main thread, where views may be
     * changed.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_LOCATION_OK: {
                    Toast.makeText(WeatherAddCity.this, getString(R.string.weather_location_ok), Toast.LENGTH_LONG).show();

                    LocationPreferences locationHelper = new LocationPreferences(WeatherAddCity.this);
                    String city = locationHelper.getCityName();
                    String cityId = locationHelper.getCityId();
                    // An empty stored id gives no result, and the screen stays open after the
                    // success toast.
                    if (!StringUtils.isEmpty(cityId)) {
                        isLocated = true;
                        returnCityResult(city, cityId, true);
                        StatService.onEvent(WeatherAddCity.this, "WeatherAddCity", "热门城市定位：" + city, 1);
                    }
                    break;
                }
                case WHAT_LOCATION_ERROR: {
                    Toast.makeText(WeatherAddCity.this, getString(R.string.weather_location_error), Toast.LENGTH_SHORT).show();
                    break;
                }
                case WHAT_CITY_ADD_ERROR: {
                    Toast.makeText(WeatherAddCity.this, getString(R.string.weather_cityadd_error_1), Toast.LENGTH_SHORT).show();
                    break;
                }
                // loadHotCities sends this message whether the download and parse succeeded or
                // not. An empty id list means nothing was parsed; otherwise the views are rebuilt
                // with the new grid data.
                case WHAT_CITIES_LOADED: {
                    if (hotCityIds.size() == 0) {
                        Toast.makeText(WeatherAddCity.this, getString(R.string.please_check_network_status), Toast.LENGTH_LONG).show();
                    } else {
                        initViews();
                    }
                    break;
                }
            }
            super.handleMessage(msg);

        }

    };

    /**
     * Ends the choice. The caller receives result code 2 and the extras "province" (always empty),
     * "city", "cityid" and "isLocation", and then the activity finishes.
     */
    private void returnCityResult(String cityname, String cityid, Boolean isLocation) {

        // Only manually chosen cities are refused when WeatherCache reports the list full. A
        // located city is always returned, and a refused one leaves the screen open with a toast.
        if (!isLocation && WeatherCache.isFull(this)) {
            Toast.makeText(this, R.string.weather_cityadd_error_2, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent data = new Intent();

        data.putExtra("province", "");
        data.putExtra("city", cityname);
        data.putExtra("cityid", cityid);
        data.putExtra("isLocation", isLocation);

        WeatherAddCity.this.setResult(2, data);
        WeatherAddCity.this.finish();

    }

    /**
     * Filters only in afterTextChanged; the other two callbacks are empty.
     */
    TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            filterCities(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

    };


    /**
     * With empty text, the hot-city heading, the grid and its adapter come back, and the list and
     * delete button are hidden. With any other text, the heading is cleared, the delete button is
     * shown, the search runs, and the list replaces the grid.
     */
    private void filterCities(String text) {
        if (text.length() == 0) {
            hotCityText.setText(getString(R.string.hot_cities));
            deleteButton.setVisibility(View.GONE);
            gridView.setAdapter(gridAdapter);
            cityListView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            hotCityText.setText("");
            deleteButton.setVisibility(View.VISIBLE);
            // The search runs before the adapter is attached, so the list shows the results for
            // this text.
            searchAdapter.searchCity(text);
            cityListView.setAdapter(searchAdapter);
            cityListView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            // When the database file named "weathercity_tmp" is absent and the network is down, a
            // long toast asks the user to check the network; the search above has already run
            // either way.
            File tmpcity = new File(this.getApplicationContext().getDatabasePath("weathercity_tmp").getPath());
            if (!tmpcity.isFile() && !NetworkUtils.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.please_check_network_status, Toast.LENGTH_LONG).show();
            }

        }

    }


    /**
     * Fetches and parses the popular-city list off the main thread. It then always posts
     * WHAT_CITIES_LOADED to messageHandler, so the screen is updated on the main thread after
     * success or failure.
     */
    public void loadHotCities() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Offline, the built-in JSON is parsed unchanged.
                    if (NetworkUtils.isNetworkAvailable(WeatherAddCity.this)) {
                        String respon = null;
                        respon = HttpUtils.httpGet("https://calendar.example/weather/MoJiHotCitys");
                        // A failed request keeps the built-in list.
                        if (respon != null) hotCityJson = respon;
                    }
                    // Any exception here skips to the catch and leaves the lists as parseCityList
                    // left them; the message below is still sent.
                    parseCityList(hotCityJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = WHAT_CITIES_LOADED;
                messageHandler.sendMessage(msg);
            }

        }).start();

    }


    /**
     * Turns a JSON array of objects with "city" and "cityid" into the two parallel lists, with the
     * locate entry first. An array of two cities gives three names and three ids: locate, then the
     * two cities in array order. Null or empty input leaves hotCityNames as a new empty list and
     * does not touch hotCityIds. A missing key throws JSONException to the caller.
     */
    public void parseCityList(String hotCityJson) throws Exception {

        hotCityNames = new ArrayList<String>();

        if (!StringUtils.isEmpty(hotCityJson)) {

            JSONArray cityarray = new JSONArray(hotCityJson.toString());

            hotCityIds.clear();
            hotCityNames.clear();

            hotCityNames.add(getString(R.string.locate));
            hotCityIds.add(getString(R.string.locate));

            int count = cityarray.length();

            for (int i = 0; i < count; i++) {

                JSONObject jsonobject = cityarray.getJSONObject(i);
                String city = jsonobject.getString("city");
                String cityid = jsonobject.getString("cityid");

                hotCityNames.add(city);
                hotCityIds.add(cityid);

            }

        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        DeviceUtil.setStatusBarColor(WeatherAddCity.this, Color.TRANSPARENT);

        // requestWindowFeature is called above this line because Android rejects window features
        // once the content view is set.
        setContentView(R.layout.weather_manager_add_city);

        // Must follow setContentView, because ButterKnife looks up permissionDialog in the
        // inflated layout.
        ButterKnife.bind(this);
        calendarPrefs = new CalendarPrefs(this);


        Intent i = getIntent();
        if (i.hasExtra(IS_FIRST_IN_KEY)) {
            isFirstIn = i.getBooleanExtra(IS_FIRST_IN_KEY, false);
        }

        CityDatabase.ensureCityDatabase(this);

        // The load runs on its own thread, so initViews below may see the lists before parsing
        // ends; the grid is rebuilt when WHAT_CITIES_LOADED arrives.
        loadHotCities();

        locationHelper = new LocationPreferences(this);

        initViews();

        initBackButton();

    }

    /**
     * Ends the analytics page session that onResume opens under the same page label.
     */
    @Override
    protected void onPause() {
        super.onPause();

        StatService.onPageEnd(this, "添加页");

    }


    /**
     * Message codes matched in messageHandler's switch; any other value only reaches the super
     * call.
     */
    final public static int WHAT_LOCATION_OK = 1;
    final public static int WHAT_LOCATION_ERROR = 2;
    final public static int WHAT_CITY_ADD_ERROR = 3;
    final public static int WHAT_CITIES_LOADED = 4;
    final public static String IS_FIRST_IN_KEY = "is_first_in";

    /**
     * Passed to requestPermissions and compared in onRequestPermissionsResult to match the
     * callback to this request.
     */
    final public static int PERMISSION_REQUEST_CODE = 123;

    /**
     * Checks the permission again instead of reading grantResults, and starts locating when it is
     * granted. The panel is hidden either way. Whenever Android reports that no rationale should
     * be shown, which includes after a grant, the preference is turned off, so later taps show the
     * toast instead of the panel.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                new LocationHelper2(this, messageHandler).startLocation(this);
            }
            permissionDialog.setVisibility(View.GONE);

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                calendarPrefs.setLocationPermissionShow(false);
            }
        }

    }

    /**
     * Opens the analytics page session that onPause ends.
     */
    @Override
    protected void onResume() {
        super.onResume();

        StatService.onPageStart(this, "添加页");

    }

}
