/*
 * Builds the settings screen. onCreate binds the layout and runs initViews, which wires each row
 * to a listener that flips a stored preference, sends a broadcast, logs an analytics event or
 * opens another screen. The first day of the week is stored as 0 or 1 in its own SharedPreferences
 * file. checkUpdate queries a remote service on a worker thread and posts the result to
 * messageHandler, which shows a toast or calls AppMarketUtils.rateCurrentApp and then refreshes
 * the recommended-app grid. That grid reads a list shared through BaseApplication: parseRecommend
 * fills it, and the download and install methods find entries by each entry's position field
 * rather than by list index.
 */
package com.taltedex.calendar;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mobstat.StatService;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.DeviceIds;
import com.taltedex.calendar.utils.AppMarketUtils;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.utils.VersionInfo;
import com.taltedex.calendar.view.CustomAlertDialog;
import com.taltedex.calendar.preferences.sphelper.PreferenceHelper;

import app.network.PluginApp;
import app.prefs.AlarmPrefs;
import app.prefs.LifeInfoPrefs;
import app.prefs.NotifyPrefs;
import app.reminder.DateUtil;
import app.task.HttpUtils;
import app.task.NetworkUtils;
import app.task.StringUtils;
import app.ui.adapter.SpreadAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingActivity extends AppCompatActivity {

	/**
	 * The preference key and the preferences file name have the same value; getFirstDay and
	 * saveFirstDay both read and write through this pair.
	 */
	public static final String PREF_FIRST_DAY_KEY = "first_day";
	public static final String PREF_FIRST_DAY_NAME = "first_day";
	/**
	 * These are the only two stored values, which lets the switcher toggle between them with 1
	 * minus the current value.
	 */
	public static final int FIRST_DAY_MONDAY = 0;
	public static final int FIRST_DAY_SUNDAY = 1;


	/**
	 * Request code passed to startActivityForResult when the all-day reminder time row opens
	 * ScheduleAlertSetup.
	 */
	public static final int REQUEST_ALERT_SETUP = 2;


	private ImageView weatherSwitch;
	private TextView alarmTimeText;
	private TextView weekRightText;
	private LinearLayout weekSwitcher;

	/**
	 * Holds the in-memory copy of the notify_week_calendar preference; each click flips this field
	 * and writes it back, so it must match the stored value from initWeekNotify onward.
	 */
	boolean weekNotifyEnabled = true;
	boolean hasRecommend = false;
	RecyclerView recyclerView;
	SpreadAdapter adapter;
	View placeholderView;

	private LinearLayout recommendLayout;

	@BindView(R.id.app_info_layout)
	RelativeLayout appInfoLayout;

	@BindView(R.id.app_info_text)
	TextView appInfoText;

	@BindView(R.id.title_text)
	TextView titleText;

	boolean weatherEnabled = true;
	private LifeInfoPrefs settingsStore;
	private TextView weekLeftText;

	/**
	 * Message codes for messageHandler. The update codes come from checkUpdate's worker thread and
	 * MSG_RECOMMEND_LOADED comes from parseRecommend.
	 */
	public static final int MSG_UPDATE_FAILED = 45;
	public static final int MSG_NO_UPDATE = 50;
	public static final int MSG_HAS_UPDATE = 55;

	public static final int MSG_RECOMMEND_LOADED = 56;

	/**
	 * The Handler is created without a Looper while the activity is being constructed, so it binds
	 * to that thread's looper, the main thread. Toasts and view changes requested from the update
	 * thread therefore run where views may be touched.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			try {
				if (SettingActivity.this == null) {
					return true;
				}
				switch (msg.what) {

					case MSG_UPDATE_FAILED:
						Toast.makeText(SettingActivity.this, getResources().getString(R.string.update_failed),
								Toast.LENGTH_SHORT).show();
						break;

					case MSG_NO_UPDATE:
						Toast.makeText(SettingActivity.this, getResources().getString(R.string.no_update),
								Toast.LENGTH_SHORT).show();
						break;
					// An available update calls rateCurrentApp and, having no break, then runs the
					// recommended-app case as well.
					case MSG_HAS_UPDATE:
						AppMarketUtils.rateCurrentApp(SettingActivity.this);
						// 继续刷新推荐应用
					case MSG_RECOMMEND_LOADED:

						// The grid area is shown only when the shared list has at least one entry;
						// a null or empty list hides it.
						if ((BaseApplication.getPluginList() != null && BaseApplication.getPluginList().size() > 0)) {
							if (recommendLayout != null) {
								recommendLayout.setVisibility(View.VISIBLE);
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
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
	 * Looks up the holder for a list index. The lookup returns null when that row is not currently
	 * laid out, and then nothing is drawn. progress is a fraction from 0 to 1.
	 */
	private void showItemProgress(int position, float progress) {

		RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);//找到ViewHolder
		if (viewHolder instanceof SpreadAdapter.SpreadViewHolder && viewHolder != null) {
			SpreadAdapter.SpreadViewHolder holder = (SpreadAdapter.SpreadViewHolder) viewHolder;
			holder.progressView.setVisibility(View.VISIBLE);
			holder.progressView.setProgress(progress);

		}
	}

	/**
	 * Counts taps on the title. It is never reset, so from the fifth tap on, each tap rebuilds and
	 * shows the info text again.
	 */
	int clickCount = 0;

	private void initAppInfo() {

		String info = "";
		// Index 0 is written as the id type and index 1 as the id, so both appear only when at
		// least two entries come back; otherwise deviceInfo stays empty.
		String[] deviceIds = DeviceIds.getDeviceIds(this);
		if (deviceIds != null && deviceIds.length > 1) {
			info = "uuid：" + deviceIds[1] + "\nidType：" + deviceIds[0];
		}
		// Kept hidden until the title is tapped five times.
		appInfoLayout.setVisibility(View.GONE);
		final String deviceInfo = info;
		titleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickCount++;
				if (clickCount >= 5) {
					appInfoLayout.setVisibility(View.VISIBLE);
					String newInfo = "VersionCode : " + VersionInfo.getVersionCode() + "\nVersionName : "
							+ VersionInfo.getVersionName() + "\n渠道 : " + VersionInfo.getChannel() + "\n" + deviceInfo;
					appInfoText.setText(newInfo);
				}
			}
		});
	}

	private int getFirstDay() {

		SharedPreferences settings = getSharedPreferences(PREF_FIRST_DAY_NAME, Context.MODE_PRIVATE);
		// With nothing saved, the result is 0, which is FIRST_DAY_MONDAY.
		return settings.getInt(PREF_FIRST_DAY_KEY, 0);

	}

	/***
	 * 提醒时间与提醒铃声设置
	 */
	private void initAlarmItem() {
		// initWeather's click listener writes through settingsStore, so this method must run
		// before any weather toggle is tapped.
		settingsStore = new LifeInfoPrefs(this);
		LinearLayout alarm = (LinearLayout) findViewById(R.id.alarm_layout);
		alarm.findViewById(R.id.more_item_top_icon).setVisibility(View.GONE);
		((TextView) alarm.findViewById(R.id.more_item_top_text)).setText("全天提醒时间");

		alarm.findViewById(R.id.more_item_bottom_icon).setVisibility(View.GONE);
		((TextView) alarm.findViewById(R.id.more_item_bottom_text)).setText("提醒铃声");
		alarmTimeText = (TextView) alarm
				.findViewById(R.id.more_item_right_first_text);
		alarmTimeText.setVisibility(View.VISIBLE);

		// The default time is held in seconds. For example, 30600 gives 30600 / 3600 = 8 hours and
		// (30600 % 3600) / 60 = 1800 / 60 = 30 minutes, shown as hours:minutes.
		int alarmTime = new AlarmPrefs(this).getDefaultTime();
		String tm = DateUtil.padTwo(alarmTime / 3600) + ":" + DateUtil.padTwo((alarmTime % 3600) / 60);
		alarmTimeText.setText(tm);

		// The row is hidden, but its listener is still attached and takes effect if the row is
		// shown again.
		alarm.findViewById(R.id.top_layout).setVisibility(View.GONE);
		alarm.findViewById(R.id.top_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SettingActivity.this,
								ScheduleAlertSetup.class);
						startActivityForResult(intent, REQUEST_ALERT_SETUP);
						StatService.onEvent(SettingActivity.this, "全天日程提醒时间点", "全天日程提醒时间点");
					}
				});

		alarm.findViewById(R.id.bottom_layout).setVisibility(View.GONE);
		alarm.findViewById(R.id.bottom_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StatService.onEvent(SettingActivity.this, "设置提醒铃声", "设置提醒铃声");
						// Choosing a ringtone needs mounted external storage. Without it, a dialog
						// whose OK button does nothing beyond closing is shown, and the ringtone
						// screen is not opened.
						if (!Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							new CustomAlertDialog.AlertDialogBuilder(
									SettingActivity.this)
									.setMessage(
											R.string.qingcharusdkawanchengtixingshezhicaozuo)
									.setPositiveButton(
											R.string.alert_dialog_ok,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).create()
									.show();
							return;
						}
						Intent newIntent = new Intent(SettingActivity.this,
								SetupAlarmRingsActivity.class);
						startActivity(newIntent);
					}
				});

		alarm.findViewById(R.id.line_third).setVisibility(View.GONE);
		alarm.findViewById(R.id.third_item_icon).setVisibility(View.GONE);
		((TextView) alarm.findViewById(R.id.third_item_text))
				.setText(getResources().getString(R.string.system_calendar));

		// This row is looked up on the whole activity, not inside the alarm layout.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.third_layout);
		layout.setVisibility(View.GONE);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		alarm.findViewById(R.id.line_four).setVisibility(View.GONE);
		alarm.findViewById(R.id.four_item_icon).setVisibility(View.GONE);
		((TextView) findViewById(R.id.four_item_text))
				.setText("生理期消息推送");

		RelativeLayout update = (RelativeLayout) findViewById(R.id.check_update_layout);
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(SettingActivity.this, "检查更新", "检查更新");
				checkUpdate();
			}
		});


	/* 推荐应用 */
		recommendLayout = (LinearLayout) findViewById(R.id.recomm_app_layout);
		recommendLayout.setVisibility(View.GONE);
		// The adapter gets the shared list object itself. parseRecommend and updateRecommendState
		// change that same list and then ask the adapter to refresh.
		adapter = new SpreadAdapter(this, BaseApplication.getPluginList());

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		// Five recommended apps per grid row.
		final GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);

	}

	private void initBackups() {
		RelativeLayout backups_layout = (RelativeLayout) findViewById(R.id.backups_layout);
		backups_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
        /*
         * 备份
         */
				Intent intent = new Intent(SettingActivity.this, BackupsActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initComment() {
		RelativeLayout comment_layout = (RelativeLayout) findViewById(R.id.comment_layout);
		comment_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

        /*
         * 市场好评
         */
				StatService.onEvent(SettingActivity.this, "设置市场好评", "设置市场好评");
				AppMarketUtils.rateCurrentApp(SettingActivity.this);
			}
		});
	}

	private void refreshWeekFirstDay() {
		updateWeekFirstDayView();
	}

	private void initFeedback() {
		RelativeLayout feedback_layout = (RelativeLayout) findViewById(R.id.feedback_layout);
		feedback_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
        /*
         * 意见反馈
         */
				StatService.onEvent(SettingActivity.this, "意见反馈", "意见反馈");
				Intent intent = new Intent(SettingActivity.this,
						FeedBackActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initWeekFirstDay() {

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.week_first_day_layout);
		((TextView) layout.findViewById(R.id.label))
				.setText(R.string.calendar_week_first_day);

		weekSwitcher = (LinearLayout) layout.findViewById(R.id.switcher);
		weekLeftText = (TextView) weekSwitcher.findViewById(R.id.text_left);
		weekRightText = (TextView) weekSwitcher.findViewById(R.id.text_right);

		weekLeftText.setVisibility(View.GONE);
		weekRightText.setVisibility(View.GONE);
		updateWeekFirstDayView();

		weekSwitcher.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggles the value: a stored 0 (Monday) becomes 1 (Sunday), and 1 becomes 0.
				int firstDay = 1 - getFirstDay();
				saveFirstDay(firstDay);

				updateWeekFirstDayView();

				// The broadcast is sent after the commit so receivers read the new value. It is
				// sent once without a target, then the same intent is sent again aimed only at the
				// widget receiver class.
				Intent intent = new Intent("com.taltedex.calendar.action.firstday.change");
				sendBroadcast(intent);

				intent.setComponent(new ComponentName(SettingActivity.this,
						"com.taltedex.calendar.receiver.WidgetReceiver"));
				sendBroadcast(intent);

			}
		});

	}

	private void initHelp() {
		RelativeLayout help_layout = (RelativeLayout) findViewById(R.id.help_layout);
		help_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	private void initWeekNotify() {

		// The helper is initialised before it is read; an unset preference counts as enabled.
		PreferenceHelper.init(this);
		boolean weekNotify = PreferenceHelper.getBoolean("notify_week_calendar", true);
		weekNotifyEnabled = weekNotify;

		final ImageView weekNotifySwitch = (ImageView) findViewById(R.id.week_switch);
		if (weekNotify) {
			weekNotifySwitch
					.setBackgroundResource(R.drawable.group_create_switch_on);
		} else {
			weekNotifySwitch
					.setBackgroundResource(R.drawable.group_create_switch_off);
		}

		weekNotifySwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the cached field rather than rereading the preference, which is why
				// initWeekNotify seeds it first.
				weekNotifyEnabled = !weekNotifyEnabled;
				PreferenceHelper.putBoolean("notify_week_calendar", weekNotifyEnabled);
				if (weekNotifyEnabled) {
					weekNotifySwitch
							.setBackgroundResource(R.drawable.group_create_switch_on);
					StatService.onEvent(SettingActivity.this, "通知栏视图显示-开", "通知栏视图显示-开");
				} else {
					weekNotifySwitch
							.setBackgroundResource(R.drawable.group_create_switch_off);
					StatService.onEvent(SettingActivity.this, "通知栏视图显示-关", "通知栏视图显示-关");
				}
				Intent intent = new Intent(
						"com.taltedex.calendar.action.SETUP_WEEK_NOTIFICATION");
				sendBroadcast(intent);
			}
		});
	}

	private void initPrivacy() {
		RelativeLayout privacy_layout = (RelativeLayout) findViewById(R.id.privacy_layout);
		privacy_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
        /*
         * 隐私策略
         */
				Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
				intent.putExtra("url", "http://www.vendor.example/app/policy.html");
				startActivity(intent);
			}
		});
	}

	/**
	 * The order is significant: initAlarmItem creates settingsStore, which the weather switch
	 * uses, and initWeekFirstDay assigns weekSwitcher before updateWeekFirstDayView draws into it.
	 */
	private void initViews() {

		initBack();
		initAlarmItem();
		initWeekFirstDay();
		initWeekNotify();
		initWeather();
		initAppInfo();
		initShow();
	}

	private void initShow() {
		RelativeLayout showLayout = (RelativeLayout) findViewById(R.id.show_layout);
		showLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/*
				 * 日历显示
				 */
				Intent intent = new Intent(SettingActivity.this, CalShowSetting.class);
				startActivity(intent);
			}
		});
	}

	private void initBack() {
		TextView back_text = (TextView) findViewById(R.id.help_back);
		back_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
			}
		});
	}

	private void showVersion() {
		TextView versonText = (TextView) findViewById(R.id.version_text);
		versonText.setText(String.valueOf(DeviceUtil.getVersionName(this)));
	}

	private void saveFirstDay(int flag) {
		SharedPreferences settings = getSharedPreferences(PREF_FIRST_DAY_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PREF_FIRST_DAY_KEY, flag);
		editor.commit();
	}

	private void updateWeekFirstDayView() {

		// This logs an analytics event on every call, including the first draw from
		// initWeekFirstDay, not only when the user changes the setting.
		if (getFirstDay() == FIRST_DAY_MONDAY) {
			weekSwitcher.setBackgroundResource(R.drawable.week_of_mon);
			StatService.onEvent(SettingActivity.this, "修改周首日-周一", "修改周首日-周一");
		} else {
			weekSwitcher.setBackgroundResource(R.drawable.week_of_sun);
			StatService.onEvent(SettingActivity.this, "修改周首日-周日", "修改周首日-周日");
		}
	}


	/**
	 * A toggle writes the new state to two stores, the WEATHER flag in LifeInfoPrefs and
	 * NotifyPrefs, then broadcasts so listeners refresh the weather display.
	 */
	private void initWeather() {
		((RelativeLayout) findViewById(R.id.weather_layout)).setVisibility(View.VISIBLE);

		// 添加天气的开关
		final NotifyPrefs notifyPrefs = new NotifyPrefs(this);
		weatherSwitch = (ImageView) findViewById(R.id.weather_switch);

		weatherEnabled = notifyPrefs.isNotifyWeather();
		if (weatherEnabled) {
			weatherSwitch
					.setBackgroundResource(R.drawable.group_create_switch_on);
		} else {
			weatherSwitch
					.setBackgroundResource(R.drawable.group_create_switch_off);
		}

		weatherSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				weatherEnabled = !weatherEnabled;
				if (weatherEnabled) {
					// 显示天气
					weatherSwitch
							.setBackgroundResource(R.drawable.group_create_switch_on);

					settingsStore.setFlag("WEATHER", true);

					StatService.onEvent(SettingActivity.this, "显示天气-开", "显示天气-开");

				} else {
					// 不显示天气
					weatherSwitch
							.setBackgroundResource(R.drawable.group_create_switch_off);

					settingsStore.setFlag("WEATHER", false);
					StatService.onEvent(SettingActivity.this, "显示天气-关", "显示天气-关");
				}

				notifyPrefs.setNotifyWeather(weatherEnabled);

				sendBroadcast(new Intent("com.taltedex.calendar.action.notify.show.weather"));
			}
		});
	}


	protected void checkUpdate() {

		// With no network, only a toast is shown and no request thread is started.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, "请检查网络状态", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {

					Map<String, String> params = new HashMap<String, String>();

					// The parameters are sent as the query string of the GET request; the current
					// version code lets the server decide whether isUpdate is 1.
					params.put("aidx", "50" + "_");
					params.put("apkname", getPackageName());
					params.put("currentversion", String.valueOf(DeviceUtil.getVersionCode(SettingActivity.this)));

					String url = "https://www.vendor.example/app/AppUpdate?";

					String jsonString = HttpUtils.get(url, params);

					// A null or empty response ends the thread without posting any message, so the
					// user sees no toast.
					if (jsonString == null || jsonString.equals("")) {
						return;
					}

					JSONObject json = new JSONObject(jsonString);
					// optInt returns 0 when isUpdate is missing, so a reply without that field is
					// treated as no update.
					int flag = json.optInt("isUpdate");

					if (flag == 1) {
						messageHandler.sendEmptyMessage(MSG_HAS_UPDATE);
					} else {
						messageHandler.sendEmptyMessage(MSG_NO_UPDATE);
					}


				} catch (Exception e) {
					// Network and JSON errors both end here and surface as the update-failed
					// toast.
					messageHandler.sendEmptyMessage(MSG_UPDATE_FAILED);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Dispatches download events by action string. Progress arrives as a percentage and is scaled
	 * to a fraction, so 45 becomes 0.45. The fail branch passes the raw position value to
	 * setRemovingPosition without mapping it through findPositionById.
	 */
	public void onDownloadEvent(String action, int position, int progress) {

		if ("com.taltedex.calendar.dynamic".equals(action)) {
			if (adapter != null) {
				showItemProgress(findPositionById(position), progress / 100.0f);
			}

		} else if ("com.taltedex.calendar.fail".equals(action)) {
			if (adapter != null) {
				adapter.setRemovingPosition(position);
			}

			Toast.makeText(SettingActivity.this, getString(R.string.download_fail), Toast.LENGTH_SHORT).show();

		} else if ("com.taltedex.calendar.download.complete".equals(action)) {
			updateDownloadProgress(position, 0f);
		} else if ("com.taltedex.calendar.PAKCAGE_ADD".equals(action)) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Maps a PluginApp position value to its current index by linear search. For example, if
	 * sorting moved the entry with position 3 to index 0, this returns 0. A null list or no match
	 * returns the input unchanged.
	 */
	public int findPositionById(int posId) {
		if (BaseApplication.getPluginList() == null) {
			return posId;
		}

		for (int i = 0; i < BaseApplication.getPluginList().size(); i++) {
			if (posId == BaseApplication.getPluginList().get(i).position) {
				return i;
			}
		}

		return posId;
	}

	public void parseRecommend(Context context, String recommendString) {
		// Reset first, so it ends true only when the JSON parses and is_recommend equals 1.
		hasRecommend = false;
		if (recommendString == null || recommendString.equals("")) {
			return;
		}
		try {
			JSONObject json = new JSONObject(recommendString);
			if (!json.has("is_recommend") || json.optInt("is_recommend") != 1) { // 是否推荐
				return;
			}
			hasRecommend = true;
			// The shared list is cleared before recomVos is checked, so a reply with is_recommend
			// 1 but no array leaves the list empty and posts no refresh message.
			BaseApplication.getPluginList().clear();
			JSONArray jsonArrays = json.optJSONArray("recomVos");
			if (jsonArrays != null) {
				int position = 0;
				for (int i = 0; i < jsonArrays.length(); i++) {
					JSONObject recommend = (JSONObject) jsonArrays.get(i);
					// get throws when a key is missing. The catch then ends parsing: entries
					// already added stay in the list unsorted, and no refresh message is sent.
					String imgUrl = String.valueOf(recommend.get("imgUrl"));
					String title = String.valueOf(recommend.get("title"));
					String apkUrl = String.valueOf(recommend.get("apkUrl"));
					String packagename = String.valueOf(recommend.get("apkname"));

					PluginApp plugin = new PluginApp();
					plugin.imageUrl = imgUrl;
					plugin.title = title;
					plugin.apkUrl = apkUrl;
					plugin.packageName = packagename;
					plugin.installed = false;
					// Records the entry's original order in the reply. This value survives the
					// sort below and is what download events use to find the entry.
					plugin.position = position;
					BaseApplication.getPluginList().add(plugin);
					position++;

				}

				// The order comes from PluginApp's natural ordering, so list indexes no longer
				// need to match position values.
				Collections.sort(BaseApplication.getPluginList());

				// The grid refresh goes through messageHandler so the view changes run on its
				// thread.
				Message msg = new Message();
				msg.what = MSG_RECOMMEND_LOADED;
				messageHandler.sendMessage(msg);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Ends a download's display: the position value is mapped to an index, the row's progress bar
	 * is reset and hidden, and the entry's downloading flag is cleared.
	 */
	public void updateDownloadProgress(int position, float progress) {
		try {
			position = findPositionById(position);
			// Touches the views only when position is below the number of attached child views.
			if (recyclerView != null && recyclerView.getChildCount() > position) {
				RecyclerView.ViewHolder viewHolder
						= recyclerView.findViewHolderForAdapterPosition(position);
				if (viewHolder != null && viewHolder instanceof SpreadAdapter.SpreadViewHolder) {
					SpreadAdapter.SpreadViewHolder spreadViewHolder = (SpreadAdapter.SpreadViewHolder) viewHolder;
					spreadViewHolder.progressView.setProgress(progress);
					spreadViewHolder.progressView.setVisibility(View.GONE);
				}
			}
			// The bounds check guards the list access, because findPositionById returns its input
			// unchanged when it finds no match.
			if (BaseApplication.getPluginList() != null && BaseApplication.getPluginList().size() > position) {
				BaseApplication.getPluginList().get(position).downloading = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the first entry whose package name matches, re-sorts the list, lets the adapter drop
	 * finished items, and shows the grid only while some entry is still not installed. An empty
	 * list hides the grid.
	 */
	public void updateRecommendState(String packageName, boolean state) {
		if (BaseApplication.getPluginList() == null) {
			return;
		}

		for (int i = 0; i < BaseApplication.getPluginList().size(); i++) {
			PluginApp plugin = BaseApplication.getPluginList().get(i);
			if (plugin.packageName.equals(packageName)) {
				plugin.installed = state;
				break;
			}
		}


		Collections.sort(BaseApplication.getPluginList());
		if (adapter != null) {
			adapter.removeFinished();
		}

		boolean hasNotInstall = false;
		for (int i = 0; i < BaseApplication.getPluginList().size(); i++) {
			PluginApp plugin = BaseApplication.getPluginList().get(i);
			if (!plugin.installed) {
				hasNotInstall = true;
				break;
			}
		}
		if (hasNotInstall) {
			if (recommendLayout != null) {
				recommendLayout.setVisibility(View.VISIBLE);
			}
		} else {
			if (recommendLayout != null) {
				recommendLayout.setVisibility(View.GONE);
			}
		}

	}

	public void setAlarmTimeText(String str) {
		// Does nothing until initAlarmItem has created the text view, or when StringUtils.isEmpty
		// reports the text as empty.
		if (alarmTimeText == null || StringUtils.isEmpty(str)) {
			return;
		}
		alarmTimeText.setText(str);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_frament_layout);

		// Binding must follow setContentView so the annotated fields resolve; initAppInfo uses
		// them when initViews runs.
		ButterKnife.bind(this);

		DeviceUtil.setStatusBarColor(SettingActivity.this, getResources().getColor(R.color.main_color));


		initViews();
	}

}
