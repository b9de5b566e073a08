/*
 * Builds the "my" page: a header with a user image and six menu icons driven by a layout JSON, a
 * shortcut grid, a recommended-apps grid, a life-services grid and menu rows that open activities
 * or web pages. Data comes in through public methods such as setLayoutData, parseRecommendData,
 * onDownloadEvent and updateInstallState, and through background threads that post message codes
 * to the handler. The recommended-apps grid and the download and install updates all work on the
 * shared list from BaseApplication.getPluginList(). onCreateView inflates the layout once and
 * caches rootView, so later calls only reattach it and register the broadcast receiver again.
 */
package com.taltedex.calendar.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import action.ServiceClickHandler;
import adapter.ShortcutAdapter;
import bean.BannerItem;
import bean.ShortcutItem;
import card.CardItem;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.taltedex.calendar.BackupsActivity;
import com.taltedex.calendar.BaseApplication;
import com.taltedex.calendar.FeedBackActivity;
import com.taltedex.calendar.RecordNumWebViewActivity;
import com.taltedex.calendar.ScheduleAlertSetup;
import com.taltedex.calendar.SettingActivity;
import com.taltedex.calendar.SetupAlarmRingsActivity;
import com.taltedex.calendar.WebViewActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.lifeServices.adapter.ServiceListAdapter;
import com.taltedex.calendar.task.ShareHelper;
import com.taltedex.calendar.utils.AppHelper;
import com.taltedex.calendar.utils.AppMarketUtils;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.view.CustomAlertDialog;
import com.taltedex.calendar.view.IconTextView;
import com.taltedex.calendar.view.MyGridLayoutManager;
import com.taltedex.calendar.view.VerticalViewPager;
import app.task.HttpUtils;
import app.task.NetworkUtils;
import app.task.StringUtils;
import app.network.PluginApp;
import app.network.UrlConfig;
import model.ServiceItem;
import app.prefs.CalendarPrefs;
import app.ui.adapter.SpreadAdapter;
import store.ServicePrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ViewPager.OnPageChangeListener, but only initViewPager registers it with the vertical
 * pager.
 */
public class MyFragment extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * Both codes are handled by the handler below: 55 comes from checkUpdate when the server
     * reports an update, and 56 from parseRecommendData after it refills the plugin list.
     */
    public static final int MSG_UPDATE_AVAILABLE = 55;
    public static final int MSG_RECOMMEND_LOADED = 56;

    /**
     * Reset to false at the start of every parseRecommendData call, and set to true only when the
     * data has is_recommend equal to 1.
     */
    boolean isRecommend = false;
    String selectedId = "0";
    int selectedIndex = 0;

    protected ArrayList<BannerItem> banners;

    List<CardItem> cards = new ArrayList<>();
    protected ShortcutAdapter shortcutAdapter;
    List<ShortcutItem> shortcutList = new ArrayList<>();

    LinearLayout settingButton;
    RelativeLayout accountInfo;
    VerticalViewPager viewPager;
    ImageView headPortrait, vipDecorate;
    IconTextView nickName;
    RecyclerView shortcutRecycler;

    public static final int REQUEST_ALARM_SETUP = 2;

    ImageView userImage;
    ImageView settingIcon, alarmIcon, ringIcon, backupsIcon, helpIcon, feedbackIcon;
    ShareHelper taskManager;

    private LinearLayout recommendLayout;
    RecyclerView recommendRecycler;
    ServiceListAdapter lifeServicesAdapter;
    private ServicePrefs lifeServiceStore;
    CalendarPrefs weatherHelper;
    /**
     * Holds the header JSON given to setLayoutData before the view exists, so that initViews can
     * apply it once the views are inflated.
     */
    String layoutJson = "";

    @BindView(R.id.life_services_recycler)
    RecyclerView lifeServicesRecycler;

    @BindView(R.id.life_services_layout)
    RelativeLayout lifeServicesLayout;

    @BindView(R.id.score_text)
    TextView scoreText;

    @BindView(R.id.score_text_tip)
    TextView scoreTip;

    @BindView(R.id.score_unit_name)
    TextView scoreUnitName;
    SpreadAdapter recommendAdapter;
    List<ServiceItem> lifeServiceList = new ArrayList<>();
    List<String> selectedServices = new ArrayList<>();
    ArrayList<String> selectedServiceIds = new ArrayList<>();

    /**
     * Built with a Callback and no explicit Looper, so it runs on the looper of the thread that
     * creates the fragment. Results from the worker threads in loadIcon-free paths such as
     * checkUpdate and parseRecommendData therefore reach the views through this handler.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                // Drops any message that arrives after the fragment is detached, because each case
                // below needs getContext() or getActivity() to show a Toast or touch the views.
                if (MyFragment.this.getContext() == null) {
                    return true;
                }

                switch (msg.what) {

                    // The bundle's "data" string holds a JSON object whose own "data" field is a
                    // JSON array written as a string, so it is parsed twice. When that array is
                    // empty, the current shortcuts are left as they are.
                    case 12: {
                        String jsonString = msg.getData().getString("data");
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            if (jsonObject.has("data") && !StringUtils.isEmpty(jsonObject.optString("data"))) {
                                JSONArray jsonArray = new JSONArray(jsonObject.optString("data"));
                                if (jsonArray.length() > 0) {
                                    int length = jsonArray.length();
                                    // The list is cleared only after the new array is known to be
                                    // non-empty, and the loop then refills the same list object
                                    // that showShortcuts hands to the adapter.
                                    shortcutList.clear();
                                    for (int i = 0; i < length; i++) {
                                        JSONObject json = jsonArray.getJSONObject(i);

                                        ShortcutItem shortcout = new ShortcutItem();
                                        shortcout.clickType = json.optInt("clickType");
                                        shortcout.drawingUrl = json.optString("drawingUrl");
                                        shortcout.clickUrl = json.optString("clickUrl");
                                        shortcout.localType = json.optString("localType");
                                        if (json.has("title")) {
                                            shortcout.title = json.optString("title");
                                        }
                                        // flag, shareTitle, shareDesc and shareImg are read with
                                        // the throwing getters. If one is missing, the
                                        // JSONException is caught below, shortcutList keeps only
                                        // the items parsed before it, and showShortcuts is not
                                        // called.
                                        if (json.getInt("flag") == 1) {
                                            shortcout.isShare = true;
                                            shortcout.shareTitle = json.getString("shareTitle");
                                            shortcout.shareDesc = json.getString("shareDesc");
                                            shortcout.shareImg = json.getString("shareImg");
                                        } else {
                                            shortcout.isShare = false;
                                        }
                                        shortcutList.add(shortcout);
                                    }
                                    showShortcuts(shortcutList);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                    case MSG_UPDATE_FAILED:
                        // Code 45 is posted by checkUpdate when the request or the parsing throws.
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                        break;

                    // Code 50 is posted by checkUpdate when the reply's isUpdate is anything other
                    // than 1, including when the field is missing, since optInt then returns 0.
                    case MSG_NO_UPDATE:
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.no_update), Toast.LENGTH_SHORT).show();
                        break;

                    case MSG_UPDATE_AVAILABLE:
                        AppMarketUtils.rateCurrentApp(getActivity());
                        break;

                    case MSG_RECOMMEND_LOADED:
                        // Shows the recommended-apps row only when the shared plugin list has at
                        // least one entry, and hides it otherwise. The null checks cover a message
                        // that arrives before initMainItems has created the layout and adapter.
                        if (BaseApplication.getPluginList() != null && BaseApplication.getPluginList().size() > 0) {
                            if (recommendLayout != null) {
                                recommendLayout.setVisibility(View.VISIBLE);
                            }
                            if (recommendAdapter != null) {
                                recommendAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (recommendLayout != null) {
                                recommendLayout.setVisibility(View.GONE);
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    });

    /**
     * Glide's get() blocks until the file is ready, so the download runs on a new thread, and the
     * decoding and scaling go back to the UI thread. context must be an Activity because of the
     * cast used for runOnUiThread. A null imageView or an empty url does nothing, so the view
     * keeps its current image.
     */
    private void loadIcon(final Context context, final ImageView imageView, final String url, final int id) {
        if (imageView != null && !StringUtils.isEmpty(url)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final File file = Glide.with(context)
                                .asFile().load(url)
                                .placeholder(id)
                                .skipMemoryCache(false)
                                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .get();
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                                if (bitmap == null) {
                                    return;
                                }

                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();

                                // scale the icon to a height of 35dp
                                Matrix matrix = new Matrix();
                                // The scale maps the bitmap's height to 35 dp in pixels and is
                                // applied to both axes to keep the aspect ratio. For example, with
                                // a density of 3.0, a 140x210 px file gives scale = 105 / 210 =
                                // 0.5, and the result is 70x105 px.
                                float scale = DeviceUtil.getDensity(context) * 35.0F / height;
                                matrix.postScale(scale, scale);


                                // Passing the matrix makes createBitmap return a scaled copy, and
                                // the filter flag set to true smooths the scaling.
                                Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                        width, height, matrix, true);

                                imageView.setImageBitmap(resizedBitmap);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Chooses the grid width from the item count: 1 item gives 1 column, 3 items or 5 or more give
     * 3 columns, and 2 or 4 items give 2 columns. For example, 4 items form a 2x2 grid and 6 form
     * a 3x2 grid. A null or empty list leaves the recycler as it is.
     */
    private void showShortcuts(List<ShortcutItem> shortcutList) {
        if (shortcutList != null && shortcutList.size() > 0) {
            shortcutRecycler.setVisibility(View.VISIBLE);
            int size = shortcutList.size();
            MyGridLayoutManager layoutManager;
            if (size == 1) {
                layoutManager = new MyGridLayoutManager(getActivity(), 1);
            } else if (size == 3 || size > 4) {
                layoutManager = new MyGridLayoutManager(getActivity(), 3);
            } else {
                layoutManager = new MyGridLayoutManager(getActivity(), 2);
            }
            // Scrolling is turned off so the grid lays out every row inside the page instead of
            // scrolling on its own.
            layoutManager.setScrollEnabled(false);
            shortcutRecycler.setLayoutManager(layoutManager);

            // A new adapter and layout manager are created on each call, so a second shortcut
            // message fully replaces the previous grid setup.
            shortcutAdapter = new ShortcutAdapter(BaseApplication.getAppContext(), shortcutList);
            shortcutRecycler.setHasFixedSize(true);
            shortcutRecycler.setAdapter(shortcutAdapter);
            shortcutAdapter.setOnItemClickListener(new ShortcutAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ShortcutItem action) {
                    if (action == null) {
                        return;
                    }
                    // The click only records a StatService event keyed by the item title. Any
                    // further handling of the shortcut happens inside ShortcutAdapter, if at all.
                    StatService.onEvent(getContext(), action.title, action.title);
                }
            });
        }
    }

    /**
     * Turns the stored selection string into trimmed ids by removing the brackets and splitting on
     * commas. For example, "[3, 7, 12]" becomes "3", "7" and "12". Note that "[]" leaves an empty
     * string, and split then yields a single "" entry.
     */
    private void loadSelectedServices() {
        selectedServiceIds.clear();
        if (!StringUtils.isEmpty(lifeServiceStore.getSelectedIds())) {
            String tempStr = lifeServiceStore.getSelectedIds().replace("[", "").replace("]", "");

            String[] spliteStr = tempStr.split(",");

            for (int i = 0; i < spliteStr.length; i++) {
                selectedServiceIds.add(spliteStr[i].trim());
            }
        }
    }

    private BroadcastReceiver taskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    public void onPermissionGranted(Activity context, boolean toInstall) {
    }

    private void resetState() {
    }

    private void clearRecommend() {
    }

    private void refreshState() {
    }


    /**
     * The request codes are static, like the install and state fields below, so their values are
     * shared by every instance of the fragment. onActivityResult acts only on REQUEST_INSTALL and
     * REQUEST_REFRESH.
     */
    public static final int REQUEST_INSTALL = 112;
    public static final int REQUEST_REFRESH = 113;
    public static final int REQUEST_SETTINGS = 114;
    public static final int REQUEST_OTHER = 115;
    public static int lastRequest;

    /**
     * Read and cleared in onActivityResult. Clearing it before startInstall means a repeated
     * REQUEST_INSTALL result does not start the install a second time.
     */
    public static boolean pendingInstall;
    public static int state;
    public static int stateReady = 1;
    public static int stateDone = 2;
    /**
     * Mirrors the last value passed to onHiddenChanged, and onStart reads it.
     */
    private boolean hidden;

    /**
     * Keeps the last recommendation JSON so that initMainItems can parse it again once
     * recommendLayout and recommendAdapter exist.
     */
    String recommendData = "";

    /**
     * Can be called before or after the view is created. Before creation, loadHeaderData finds the
     * views still null and only the stored layoutJson matters, which initViews applies later.
     */
    public void setLayoutData(String layoutJson, Context context) {
        this.layoutJson = layoutJson;

        loadHeaderData(layoutJson, context);
    }

    /**
     * A null or empty string returns before the shared plugin list is touched, so that list keeps
     * its previous entries. When is_recommend is 1, the list is cleared and rebuilt. If recomVos
     * is missing, the list stays empty and no message is posted.
     */
    public void parseRecommendData(Context context, String data) {
        isRecommend = false;
        recommendData = data;

        try {
            if (data == null || data.equals("")) {
                return;
            }
            JSONObject object = new JSONObject(data);
            if (object.has("is_recommend") && object.optInt("is_recommend") == 1) {

                isRecommend = true;
                BaseApplication.getPluginList().clear();
                JSONArray array = object.optJSONArray("recomVos");
                if (array != null) {
                    // index always equals i here. It records each app's position in the server
                    // order, and indexOfApp uses it to find the app again after the sort below
                    // reorders the list.
                    for (int i = 0, index = 0; i < array.length(); i++, index++) {
                        // json.get throws when imgUrl, title, apkUrl or apkname is missing. The
                        // catch below then leaves the list holding only the apps added so far, and
                        // MSG_RECOMMEND_LOADED is not sent.
                        JSONObject json = (JSONObject) array.get(i);
                        PluginApp app = new PluginApp();
                        app.imgUrl = String.valueOf(json.get("imgUrl"));
                        app.title = String.valueOf(json.get("title"));
                        app.apkUrl = String.valueOf(json.get("apkUrl"));
                        app.packageName = String.valueOf(json.get("apkname"));
                        app.installed = false;
                        app.index = index;
                        BaseApplication.getPluginList().add(app);
                    }

                    // The order comes from PluginApp's own comparison, and updateInstallState
                    // sorts the list again after each install change.
                    Collections.sort(BaseApplication.getPluginList());

                    // Visibility and adapter refresh go through the handler, so this method can be
                    // called from a thread other than the one that owns the views.
                    Message msg = new Message();
                    msg.what = MSG_RECOMMEND_LOADED;
                    handler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateDownloadProgress(int appId, float v) {
        // appId is mapped to the adapter position through indexOfApp.
        // The holder is null when that row is not currently bound, and then the update is skipped.
        RecyclerView.ViewHolder holder = recommendRecycler.findViewHolderForAdapterPosition(indexOfApp(appId));

        // v is a fraction from 0 to 1, because onDownloadEvent divides the percentage by 100.
        if (holder != null && holder instanceof SpreadAdapter.SpreadViewHolder) {
            SpreadAdapter.SpreadViewHolder spreadHolder = (SpreadAdapter.SpreadViewHolder) holder;
            spreadHolder.progressView.setVisibility(View.VISIBLE);
            spreadHolder.progressView.setProgress(v);
        }
    }

    /**
     * Hides the progress view of the finished row and clears the downloading flag of the plugin at
     * the same mapped position. The size check skips the flag when indexOfApp fell back to an
     * appId past the end of the list.
     */
    public void updateDownloadState(int appId, float progress) {
        try {
            int index = indexOfApp(appId);
            RecyclerView.ViewHolder holder = recommendRecycler.findViewHolderForAdapterPosition(index);
            if (holder != null && holder instanceof SpreadAdapter.SpreadViewHolder) {
                SpreadAdapter.SpreadViewHolder spreadHolder = (SpreadAdapter.SpreadViewHolder) holder;
                spreadHolder.progressView.setProgress(progress);
                spreadHolder.progressView.setVisibility(View.GONE);
            }

            if (BaseApplication.getPluginList() != null && BaseApplication.getPluginList().size() > index) {
                BaseApplication.getPluginList().get(index).downloading = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the action string. A progress event turns the integer percentage into a
     * fraction, so 45 becomes 0.45. A failure passes appId to setRemovingPosition as it is,
     * without indexOfApp. A completed download goes to updateDownloadState, and a package-add
     * event redraws the whole grid.
     */
    public void onDownloadEvent(String action, int appId, int progress, String extra) {
        if ("com.taltedex.calendar.dynamic".equals(action)) {
            if (recommendAdapter != null) {
                updateDownloadProgress(appId, progress / 100.0F);
            }
        } else if ("com.taltedex.calendar.fail".equals(action)) {
            if (recommendAdapter != null) {
                recommendAdapter.setRemovingPosition(appId);
            }
            Toast.makeText(getContext(), getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
        } else if ("com.taltedex.calendar.download.complete".equals(action)) {
            updateDownloadState(appId, 0.0F);
        } else if ("com.taltedex.calendar.PAKCAGE_ADD".equals(action)) {
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Updates only the first plugin whose packageName matches. It then sorts the list again and
     * lets the adapter drop finished rows. The row stays visible while any plugin is still not
     * installed, and an empty list hides it.
     */
    public void updateInstallState(String packageName, boolean installed) {
        if (BaseApplication.getPluginList() == null) {
            return;
        }

        for (int i = 0; i < BaseApplication.getPluginList().size(); i++) {
            PluginApp app = BaseApplication.getPluginList().get(i);
            if (app.packageName.equals(packageName)) {
                app.installed = installed;
                break;
            }
        }

        Collections.sort(BaseApplication.getPluginList());
        if (recommendAdapter != null) {
            recommendAdapter.removeFinished();
        }

        // the list stays visible while at least one app is not installed
        boolean showRecommend = false;
        for (int i = 0; i < BaseApplication.getPluginList().size(); i++) {
            PluginApp app = BaseApplication.getPluginList().get(i);
            if (app.installed) {
                continue;
            } else {
                showRecommend = true;
                break;
            }
        }

        if (showRecommend) {
            if (recommendLayout != null) {
                recommendLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (recommendLayout != null) {
                recommendLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Looks for the list position whose PluginApp.index equals appId. For example, after a sort
     * that moves the app with index 2 to the front, indexOfApp(2) returns 0. When there is no
     * match or no list, appId itself is returned, which is the right position only while the list
     * is still in server order.
     */
    public int indexOfApp(int appId) {
        if (BaseApplication.getPluginList() != null) {
            for (int i = 0; i < BaseApplication.getPluginList().size(); i++) {
                PluginApp task = BaseApplication.getPluginList().get(i);
                if (appId == task.index) {
                    return i;
                }
            }
        }

        return appId;
    }

    private void setupClicks() {
    }

    /**
     * Fills the grid with every life service, the stored selection first, as seven cells and
     * "more", and shows it.
     */
    private void refreshLifeServices() {
        // The list is cleared and refilled in place rather than replaced, because
        // lifeServicesAdapter was built over this same lifeServiceList object in initLifeServices.
        lifeServiceList.clear();
        lifeServiceList.addAll(ServiceClickHandler.getAllServices(selectedServiceIds));
        lifeServicesAdapter.setItemsWithMore(lifeServiceList);
        lifeServicesAdapter.notifyDataSetChanged();
        lifeServicesRecycler.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view still has its old parent. A View can have only one parent, so adding it
        // again without removing it first would throw IllegalStateException. The receiver is
        // registered again here because onDestroyView unregistered it.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.taltedex.calendar.action.task.finish");
            intentFilter.addAction("com.taltedex.calendar.action.sys.task.data");
            getActivity().registerReceiver(taskReceiver, intentFilter);
            return rootView;
        }

        // Order matters here. ButterKnife has to bind the life-services views before initViews
        // uses them, and initHeaderViews has to set the icon fields before initViews calls
        // loadHeaderData.
        rootView = inflater.inflate(R.layout.my_frament_layout, container, false);

        ButterKnife.bind(this, rootView);

        initHeaderViews();

        initViews();

        return rootView;
    }

    View rootView;

    @Override
    public void onStart() {
        super.onStart();
        if (!hidden && banners != null) {
            banners.size();
        }
    }

    /**
     * ButterKnife routes every listed view id to this method. Only the three ids that have cases
     * open a screen.
     */
    @OnClick({R.id.personal_infor_layout, R.id.third_party_info_layout,
            R.id.record_number_text, R.id.immediate_score_user, R.id.order_layout, R.id.platform_trade_layout,
            R.id.distribution_layout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.record_number_text:
                Intent recordNumWebViewActivity = new Intent(getActivity(), RecordNumWebViewActivity.class);
                recordNumWebViewActivity.putExtra("url", "https://beian.miit.gov.cn/");
                getActivity().startActivity(recordNumWebViewActivity);
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            case R.id.personal_infor_layout:
                // The link is built by appending "source=<channel>&aidx=50_" to the base from
                // UrlConfig, so the base must already end with "?" or "&". For example, a base
                // ending in "?" with channel "abc" gives "...?source=abc&aidx=50_".
                String url = UrlConfig.getPersonalInfoUrl() + "source=" + DeviceUtil.getMetaData(getActivity(), "BaiduMobAd_CHANNEL") + "&aidx=50_";
                WebViewActivity.openUrl(getActivity(), url);
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            case R.id.third_party_info_layout:
                url = UrlConfig.getPartnersUrl() + "source=" + DeviceUtil.getMetaData(getActivity(), "BaiduMobAd_CHANNEL") + "&aidx=50_";
                WebViewActivity.openUrl(getActivity(), url);
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This matches the registration made on both paths of onCreateView, so each time the view
        // is created there is exactly one registration to remove.
        getActivity().unregisterReceiver(taskReceiver);
    }

    @Override
    public void onPageSelected(int position) {
        // Removing before sending keeps at most one pending message 91, so each page change
        // restarts the 5000 ms delay. onStop removes it as well.
        handler.removeMessages(91);
        handler.sendEmptyMessageDelayed(91, 5000);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The connectivity check and its Toast run on the calling thread. The HTTP request runs on a
     * new thread, and its outcome comes back only as handler messages. An empty or null reply
     * posts nothing at all.
     */
    protected void checkUpdate() {
        if (!NetworkUtils.isConnected(getContext())) {
            Toast.makeText(getContext(), "\u8bf7\u68c0\u67e5\u7f51\u7edc\u72b6\u6001", Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("aidx", "50_");
                    // getContext() and getActivity() are called on the worker thread. If the
                    // fragment detaches during the request, the resulting exception posts
                    // MSG_UPDATE_FAILED, and the handler then drops it because the context is
                    // null.
                    param.put("apkname", getContext().getPackageName());
                    param.put("currentversion", String.valueOf(DeviceUtil.getVersionCode(getActivity())));
                    String result = HttpUtils.get("https://www.appmaker.example/app/AppUpdate?", param);

                    if (result != null && !result.equals("")) {
                        JSONObject jsonObject = new JSONObject(result);
                        int isUpdate = jsonObject.optInt("isUpdate");
                        if (isUpdate == 1) {
                            handler.sendEmptyMessage(MSG_UPDATE_AVAILABLE);
                        } else {
                            handler.sendEmptyMessage(MSG_NO_UPDATE);
                        }
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(MSG_UPDATE_FAILED);
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Each init method looks up its views in rootView, so rootView must already be inflated. When
     * setLayoutData was not called first, the header JSON falls back to the value stored in
     * CalendarPrefs.
     */
    private void initViews() {
        initMainItems();
        initHelpItem();
        initCommentItem();
        initVersionText();
        initFeedbackItem();
        initBackupsItem();
        initPrivacyItems();
        initLifeServices();

        if (StringUtils.isEmpty(layoutJson)) {
            weatherHelper = new CalendarPrefs(getContext());
            layoutJson = weatherHelper.getHolidayImgData();
        }

        loadHeaderData(layoutJson, getContext());
    }

    /**
     * The store must exist before loadSelectedServices reads it. The 4-column grid starts hidden
     * and becomes visible only through refreshLifeServices.
     */
    private void initLifeServices() {
        lifeServiceStore = new ServicePrefs(getContext());
        loadSelectedServices();

        lifeServicesAdapter = new ServiceListAdapter(getContext(), lifeServiceList);

        lifeServicesRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        lifeServicesRecycler.setHasFixedSize(true);
        lifeServicesRecycler.setNestedScrollingEnabled(false);
        lifeServicesRecycler.setAdapter(lifeServicesAdapter);
        lifeServicesRecycler.setVisibility(View.GONE);

        lifeServicesAdapter.setOnItemClickListener(new ServiceListAdapter.ServiceClickListener() {
            @Override
            public void onItemClick(int pos, ServiceItem item) {

                // The stored selection is read again before each click is handled, so the ids
                // passed to handleClick match what is saved. The grid is then rebuilt from the ids
                // as they stand after the click.
                loadSelectedServices();
                ServiceClickHandler.handleClick(getActivity(), item, selectedServiceIds, lifeServiceList, selectedServices);
                refreshLifeServices();
            }
        });
        refreshLifeServices();
    }

    private void initMainItems() {

        LinearLayout alarmLayout = (LinearLayout) rootView.findViewById(R.id.alarm_layout);
        alarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ScheduleAlertSetup.class);
                // This is started through the Activity, so the result with REQUEST_ALARM_SETUP
                // goes to the Activity's onActivityResult, not to this fragment's.
                getActivity().startActivityForResult(intent, REQUEST_ALARM_SETUP);
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                StatService.onEvent(getContext(), "\u5168\u5929\u65e5\u7a0b\u63d0\u9192\u65f6\u95f4\u70b9", "\u5168\u5929\u65e5\u7a0b\u63d0\u9192\u65f6\u95f4\u70b9");
            }
        });

        LinearLayout ringLayout = (LinearLayout) rootView.findViewById(R.id.ring_layout);
        ringLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.onEvent(getContext(), "\u8bbe\u7f6e\u63d0\u9192\u94c3\u58f0", "\u8bbe\u7f6e\u63d0\u9192\u94c3\u58f0");
                // The ring screen opens only when external storage is mounted. Otherwise a dialog
                // is shown, and its OK button only closes it.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    CustomAlertDialog.AlertDialogBuilder builder = new CustomAlertDialog.AlertDialogBuilder(getContext());
                    builder.setMessage(R.string.qingcharusdkawanchengtixingshezhicaozuo).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
                    return;
                }

                startActivity(new Intent(getActivity(), SetupAlarmRingsActivity.class));
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });


        RelativeLayout checkUpdateLayout = (RelativeLayout) rootView.findViewById(R.id.check_update_layout);
        checkUpdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });

        recommendLayout = (LinearLayout) rootView.findViewById(R.id.recomm_app_layout);

        // The adapter is built over the shared plugin list. Later changes reach the screen through
        // notifyDataSetChanged in the handler, onDownloadEvent and removeFinished in
        // updateInstallState.
        recommendAdapter = new SpreadAdapter(getActivity(), BaseApplication.getPluginList());
        recommendRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recommendRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        recommendRecycler.setHasFixedSize(true);
        recommendRecycler.setAdapter(recommendAdapter);

        // Replays any recommendation data that arrived before the views existed. When
        // recommendData is still empty, the method returns at once.
        parseRecommendData(getContext(), recommendData);
    }

    private void initBackupsItem() {
        LinearLayout backupsLayout = (LinearLayout) rootView.findViewById(R.id.backups_layout);
        backupsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), BackupsActivity.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });
    }

    private void initCommentItem() {
        RelativeLayout commentLayout = (RelativeLayout) rootView.findViewById(R.id.comment_layout);
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.onEvent(getContext(), "\u8bbe\u7f6e\u5e02\u573a\u597d\u8bc4", "\u8bbe\u7f6e\u5e02\u573a\u597d\u8bc4");
                AppMarketUtils.rateCurrentApp(getContext());
            }
        });
    }

    private void initHelpItem() {
        LinearLayout helpLayout = (LinearLayout) rootView.findViewById(R.id.help_layout);
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // The URL, an empty title and the isHelp flag are passed as extras to
                // WebViewActivity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("KEY_URL", "http://www.appmaker.example/help/index.html");
                intent.putExtra("KEY_TITLE", "");
                intent.putExtra("isHelp", true);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                StatService.onEvent(getContext(), "\u5e2e\u52a9\u987b\u77e5", "\u5e2e\u52a9\u987b\u77e5");
            }
        });
    }

    private void initFeedbackItem() {
        LinearLayout feedbackLayout = (LinearLayout) rootView.findViewById(R.id.feedback_layout);
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.onEvent(getContext(), "\u610f\u89c1\u53cd\u9988", "\u610f\u89c1\u53cd\u9988");
                Intent intent = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });
    }

    private void initVersionText() {
        TextView textView = (TextView) rootView.findViewById(R.id.version_text);
        // Shows the version name from DeviceUtil, converted with String.valueOf, so a null value
        // is shown as "null".
        textView.setText(String.valueOf(DeviceUtil.getVersionName(getActivity())));
    }


    private void initPrivacyItems() {

        RelativeLayout privacyLayout = (RelativeLayout) rootView.findViewById(R.id.privacy_layout);

        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same query format as the personal-info and partner links, and opens it
                // through openUrlWithTitle with a fixed title.
                String url = UrlConfig.getPrivacyUrl() + "source=" + DeviceUtil.getMetaData(getActivity(), "BaiduMobAd_CHANNEL") + "&aidx=50_";
                WebViewActivity.openUrlWithTitle(getActivity(), url, "\u9690\u79c1\u653f\u7b56");
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);

            }
        });

        RelativeLayout argeementLayout = (RelativeLayout) rootView.findViewById(R.id.agreement_layout);
        argeementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "http://www.appmaker.example/agreement.html";
                WebViewActivity.openUrl(getActivity(), url);
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);

            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The stored flag is read in onStart.
        this.hidden = hidden;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the delayed message 91 that onPageSelected schedules, so nothing from it is
        // delivered while the fragment is stopped.
        handler.removeMessages(91);
    }

    private void initHeaderViews() {

        // The six icon fields found below are the targets that loadHeaderData fills, either with
        // server images through loadIcon or with the default drawables.
        taskManager = new ShareHelper(getActivity());

        settingButton = (LinearLayout) rootView.findViewById(R.id.setting_bt);

        viewPager = (VerticalViewPager) rootView.findViewById(R.id.view_pager);
        headPortrait = (ImageView) rootView.findViewById(R.id.head_portrait);
        vipDecorate = (ImageView) rootView.findViewById(R.id.vip_decorate);
        nickName = (IconTextView) rootView.findViewById(R.id.nick_name);
        shortcutRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_layout);
        accountInfo = (RelativeLayout) rootView.findViewById(R.id.account_info);

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });

        userImage = (ImageView) rootView.findViewById(R.id.img);

        settingIcon = (ImageView) rootView.findViewById(R.id.setting_icon);
        alarmIcon = (ImageView) rootView.findViewById(R.id.alarm_icon);
        ringIcon = (ImageView) rootView.findViewById(R.id.ring_icon);
        backupsIcon = (ImageView) rootView.findViewById(R.id.backups_icon);
        helpIcon = (ImageView) rootView.findViewById(R.id.help_icon);
        feedbackIcon = (ImageView) rootView.findViewById(R.id.feedback_icon);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.taltedex.calendar.action.task.finish");
        intentFilter.addAction("com.taltedex.calendar.action.sys.task.data");

        // The receiver is registered here when the view is first inflated, and again in
        // onCreateView when the cached view is reused. onDestroyView unregisters it.
        getActivity().registerReceiver(taskReceiver, intentFilter);
    }

    /**
     * Both "head" and "middle" are read with optString and then parsed as JSON arrays. Only the
     * first head entry's picUrl is used, and it is shown circle-cropped. An empty layoutJson
     * changes nothing.
     */
    public void loadHeaderData(String layoutJson, final Context context) {
        if (!StringUtils.isEmpty(layoutJson)) {
            try {

                JSONObject jsonObject = new JSONObject(layoutJson);
                String imgUrl = "";
                JSONArray accountArray;

                if (jsonObject.has("head")) {
                    accountArray = new JSONArray(jsonObject.optString("head"));

                    if (accountArray.length() > 0) {
                        JSONObject json = accountArray.getJSONObject(0);

                        imgUrl = json.optString("picUrl");
                    }
                }

                if (userImage != null) {
                    if (!StringUtils.isEmpty(imgUrl)) {
                        Glide.with(context)
                                .load(imgUrl)
                                .placeholder(R.drawable.user_my)
                                .skipMemoryCache(false)
                                .circleCrop()
                                .into(userImage);
                    } else {
                        // With no picUrl, the default image is set as the background instead of
                        // through Glide.
                        userImage.setBackgroundResource(R.drawable.user_my);
                    }
                }

                // the menu icons are only taken from the server when all six are present
                boolean iconsLoaded = false;
                if (jsonObject.has("middle")) {
                    JSONArray middleArray = new JSONArray(jsonObject.optString("middle"));
                    // Needs at least six entries (length > 5), and entries after the sixth are
                    // ignored. For example, a middle array of 4 entries falls through to the six
                    // default drawables below. An entry with an empty picUrl is skipped by
                    // loadIcon, so that icon keeps its current image.
                    if (middleArray.length() > 5) {
                        for (int i = 0; i < middleArray.length(); i++) {
                            JSONObject json = middleArray.getJSONObject(i);
                            if (i == 0) {
                                loadIcon(context, settingIcon, json.optString("picUrl"), R.drawable.setting_img);
                            } else if (i == 1) {
                                loadIcon(context, alarmIcon, json.optString("picUrl"), R.drawable.alarm_img);
                            } else if (i == 2) {
                                loadIcon(context, ringIcon, json.optString("picUrl"), R.drawable.ring_img);
                            } else if (i == 3) {
                                loadIcon(context, backupsIcon, json.optString("picUrl"), R.drawable.backups_icon);
                            } else if (i == 4) {
                                loadIcon(context, helpIcon, json.optString("picUrl"), R.drawable.help_img);
                            } else if (i == 5) {
                                loadIcon(context, feedbackIcon, json.optString("picUrl"), R.drawable.feedback_img);
                            }
                        }
                        iconsLoaded = true;
                    }
                }

                if (!iconsLoaded) {
                    if (settingIcon != null) {
                        settingIcon.setBackgroundResource(R.drawable.setting_img);
                    }
                    if (alarmIcon != null) {
                        alarmIcon.setBackgroundResource(R.drawable.alarm_img);
                    }
                    if (ringIcon != null) {
                        ringIcon.setBackgroundResource(R.drawable.ring_img);
                    }
                    if (backupsIcon != null) {
                        backupsIcon.setBackgroundResource(R.drawable.backups_icon);
                    }
                    if (helpIcon != null) {
                        helpIcon.setBackgroundResource(R.drawable.help_img);
                    }
                    if (feedbackIcon != null) {
                        feedbackIcon.setBackgroundResource(R.drawable.feedback_img);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initViewPager() {
        // Cancels the pager's horizontal slide and moves each page vertically instead. For
        // example, at position -0.5 a page gets alpha 0.5, translationY of -0.5 times its height
        // and translationX of +0.5 times its width. Pages more than one position away are made
        // fully transparent.
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View view, float position) {
                int pageWidth = view.getWidth();
                int pageHeight = view.getHeight();

                if (position < -1) { // [-Infinity,-1)
                    view.setAlpha(0);

                } else if (position <= 0) { // [-1,0]
                    view.setAlpha(1 + position);
                    view.setTranslationY(pageHeight * position);
                    view.setTranslationX(pageWidth * -position);

                } else if (position <= 1) { // (0,1]
                    view.setAlpha(1 - position);
                    view.setTranslationY(pageHeight * position);
                    view.setTranslationX(pageWidth * -position);

                } else { // (1,+Infinity]
                    view.setAlpha(0);
                }
            }
        });

        viewPager.addOnPageChangeListener(this);

        // banners starts empty, and onStart reads it only when the fragment is not hidden.
        banners = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Removes the first metadata entry whose value equals url. The loop breaks right after remove,
     * so the iterator is never advanced again after the map has changed. A null or empty map is
     * left as it is.
     */
    public void removeCachedUrl(Context context, String url) {

        Map<String, String> metaData = BaseApplication.getMetaData();
        if (metaData != null && metaData.size() > 0) {

            Iterator iterator = metaData.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                if (!StringUtils.isEmpty(value) && value.equals(url)) {

                    metaData.remove(key);
                    break;
                }
            }
        }
    }

    public static final int MSG_UPDATE_FAILED = 45;
    public static final int MSG_NO_UPDATE = 50;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_INSTALL with RESULT_OK while pendingInstall is set, and REQUEST_REFRESH
        // with RESULT_OK, do anything. Every other code or result falls through.
        switch (requestCode) {

            case REQUEST_INSTALL:
                if (resultCode == Activity.RESULT_OK) {
                    if (pendingInstall) {
                        pendingInstall = false;
                        startInstall(getActivity());
                        return;
                    }
                }
                break;

            case REQUEST_REFRESH:
                if (resultCode == Activity.RESULT_OK) {
                    refreshState();
                }
                break;
        }
    }

    public void startInstall(Activity activity) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For request 97, a single denied result is enough to show the dialog. An empty
        // grantResults array counts as granted, because the loop does not run.
        switch (requestCode) {
            case 97:
                boolean granted = true;
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        granted = false;
                        break;
                    }
                }

                if (!granted) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alertDialog_1);
                    View view = getActivity().getLayoutInflater().inflate(R.layout.delete_layout_4, null);
                    view.setBackgroundResource(R.drawable.white_circle);
                    // The permission list from AppHelper is added after the fixed tip text,
                    // separated by a blank line.
                    String permissions1 = AppHelper.buildPermissionTip(getActivity());

                    TextView textView = (TextView) view.findViewById(butterknife.R.id.text);
                    String tip = "\u6743\u9650\u5df2\u88ab\u62d2\u7edd\n\u8bf7\u624b\u52a8\u6388\u4e88\u4ee5\u4e0b\u6743\u9650\u53bb\u53c2\u4e0e\u6d3b\u52a8\n\n" + permissions1;

                    textView.setText(tip);

                    builder.setView(view);
                    final AlertDialog dialog = builder.create();

                    TextView positive = (TextView) view.findViewById(R.id.positive);
                    positive.setText("\u786e\u5b9a");
                    positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    View negative = view.findViewById(R.id.negative);
                    negative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                    // the dialog takes 86% of the screen width
                    Window window = dialog.getWindow();
                    if (window != null) {
                        WindowManager.LayoutParams lp = window.getAttributes();
                        int width = getResources().getDisplayMetrics().widthPixels;
                        int newWidth = Math.round(width * 0.86f);
                        lp.width = newWidth;

                        window.setAttributes(lp);
                    }
                }
                break;
            default:
                break;
        }
    }


    public void onServiceSelected(String selectedId) {
    }


    /**
     * 在“全天日程提醒时间”一行的末尾显示默认提醒时间（"HH:mm"），由 MainTab 在设置改变后调用。
     */
    public void setReminderTime(String time) {
        // Does nothing before the view is inflated. Otherwise it finds the time TextView by its
        // tag, so repeated calls update a single view instead of adding another one to the alarm
        // row.
        if (rootView == null) {
            return;
        }
        LinearLayout alarmLayout = (LinearLayout) rootView.findViewById(R.id.alarm_layout);
        TextView timeText = (TextView) alarmLayout.findViewWithTag("reminder_time");
        if (timeText == null) {
            timeText = new TextView(getContext());
            timeText.setTag("reminder_time");
            timeText.setTextColor(0xff707070);
            alarmLayout.addView(timeText);
        }
        timeText.setText(time);
    }

}
