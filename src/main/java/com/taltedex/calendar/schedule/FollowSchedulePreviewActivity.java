/*
 * Shows one stored schedule, chosen by the "id" extra, as a detail screen and lets the user change
 * its reminders, change its category or remove it. onCreate registers a receiver for the
 * schedule-update broadcast and then calls loadAndBind. loadAndBind loads the row and its items,
 * wires the delete row and the title bar, and fills each section through refreshViews. Reminder
 * and category edits happen in other activities started for result with request codes 1 and 8, and
 * onActivityResult writes the changes back through ScheduleDao and rebinds. While the activity
 * lives, the same update broadcast reloads the row and redraws every section.
 */
package com.taltedex.calendar.schedule;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.ScheduleFilter;
import com.taltedex.calendar.scheduledata.ScheduleItem;
import com.taltedex.calendar.scheduledata.entities.Schedule;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.view.CustomAlertDialog;

import app.reminder.AlarmScheduler;
import app.reminder.ReminderUtil;
import app.task.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FollowSchedulePreviewActivity extends AppCompatActivity {
	public final static String WX_INVITE_EXTRA = "wx_invite";

	public final static String TAG_CAT_EXTRA = "tag_cat";
	public final static String CATEGORY_EXTRA = "category";
	public final static int MAX_ALARM_COUNT = 10;
	public final static int ALARM_ITEM_LIMIT = 6;

	/**
	 * Read from the "id" extra. It stays 0 when the extra is absent, and loadSchedule then looks
	 * up id 0.
	 */
	private long scheduleId;

	private float density;

	private ScheduleDao scheduleDb;
	/**
	 * Replaced on each loadSchedule and reused by onActivityResult to remove and add alarms.
	 */
	private ScheduleFilter repeatUtils;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private ScheduleUpdateReceiver updateReceiver = new ScheduleUpdateReceiver();

	ReminderUtil alarmMapper;
	/**
	 * Items of the schedule from ScheduleFilter. bindAlarm derives the reminder minutes from them,
	 * so they must be reloaded after the alarms change.
	 */
	List<ScheduleItem> instances;
	LinearLayout scheduleLayout;
	/**
	 * Reminder offsets in minutes, shared by bindAlarm, buildAlarmItems and onActivityResult. This
	 * same list object is put in the Bundle sent to the reminder editor.
	 */
	ArrayList<Integer> alarms = new ArrayList<Integer>();

	private int itemWidth;
	private int columnWidth;

	/**
	 * Looked up in initDeleteButton, so bindTitle fails with a NullPointerException if it runs
	 * before that.
	 */
	private TextView contextText;
	public View detailLayout;

	String pendingName;
	String pendingTag;
	int pendingCount;

	public Schedule schedule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.alarmMapper = new ReminderUtil();
		// Window features must be requested before setContentView, otherwise Android throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.follow_schedule_preview_activity);
		// Registering before any early finish keeps the unregister in onDestroy valid.
		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered.
		registerUpdateReceiver();

		// parsing params
		Intent intent = getIntent();

		if (intent.hasExtra("id")) {
			// Integer.MAX_VALUE is the fallback default, and getting it back ends the screen
			// before anything is bound. For example, an "id" of 42 passes, while an absent extra
			// skips this check entirely.
			scheduleId = intent.getLongExtra("id",
					Integer.MAX_VALUE);
			if (scheduleId == Integer.MAX_VALUE) {
				finish();
				return;
			}
		}
		hook();
		loadAndBind();

	}

	@Override
	protected void onDestroy() {
		unregisterUpdateReceiver();

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 预留hook
	 */
	private void hook() {
	}

	/**
	 * loadSchedule must succeed first. initDeleteButton must then run before refreshViews, because
	 * it looks up scheduleLayout and contextText, which bindAlarm and bindTitle use.
	 */
	public void loadAndBind() {
		if (!loadSchedule())
			return;
		initDeleteButton();
		initTitleBar();
		refreshViews();
	}

	@SuppressLint("SimpleDateFormat")
	private boolean loadSchedule() {

		this.density = getResources().getDisplayMetrics().density;
		scheduleDb = new ScheduleDao(this);
		schedule = scheduleDb.getById(scheduleId);
		// A missing row, or one whose sync state is "d", closes the screen and returns false, so
		// loadAndBind stops.
		if (schedule == null) {
			finish();
			return false;
		} else if ("d".equals(schedule.getSyncState())) {
			finish();
			return false;
		}

		// Splits the screen width minus 50 dp into three equal columns. For example, 1080 px at
		// density 3 gives (1080 - 150) / 3 = 310 px.
		this.itemWidth = this.columnWidth = (int) ((DeviceUtil.getScreenWidth(this) - 50 * density) / 3);

		repeatUtils = new ScheduleFilter();
		// Reloaded on every load so that bindAlarm reads reminders for the current row.
		instances = repeatUtils.getScheduleItems(this, schedule.getId());
		return true;

	}

	public void refreshViews() {
		// The update receiver calls this without checking loadSchedule's result, so this null
		// check is what closes the screen when the row is gone.
		if (schedule == null) {
			finish();
			return;
		}

		bindTitle();
		bindTime();
		bindAlarm();
		setDescription();
		bindDetail();
		bindCategory();
		bindRepeat();
	}

	public void initTitleBar(){

		RelativeLayout titlebarLay = (RelativeLayout) findViewById(butterknife.R.id.title);
		View leftButton = titlebarLay.findViewById(R.id.left_back);
		TextView titleText = (TextView) titlebarLay.findViewById(R.id.title_center_text);
		TextView shareButton = (TextView) titlebarLay.findViewById(R.id.title_right_button2);
		TextView editButton = (TextView) titlebarLay.findViewById(R.id.title_right_button);
		leftButton.setVisibility(View.VISIBLE);
		shareButton.setVisibility(View.VISIBLE);
		editButton.setVisibility(View.VISIBLE);
		titleText.setText("日程详情");
		// Each button gets its own TitleClickListener, but only the back button reacts.
		leftButton.setOnClickListener(new TitleClickListener());
		shareButton.setOnClickListener(new TitleClickListener());
		editButton.setOnClickListener(new TitleClickListener());

		// All three buttons were just shown and are now reset. The share button always ends
		// hidden, and the edit button is shown only when the schedule type is 95.
		shareButton.setVisibility(View.GONE);
		editButton.setVisibility(View.GONE);
		// 修改按钮
		if (schedule.getType() != 95) {
			shareButton.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
		} else {
			shareButton.setVisibility(View.GONE);
			editButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only the left_back id is handled; clicks from other ids do nothing.
	 */
	class TitleClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id){
				case R.id.left_back:
					finish();
					break;
			}
		}
	}

	private void bindTitle() {
		contextText.setText(schedule.getTitle());
	}

	protected void bindTime() {
		View timeLayout = findViewById(R.id.lay_time);
		ImageView timeIcon = (ImageView) timeLayout
				.findViewById(R.id.icon_image);
		timeIcon.setImageResource(R.drawable.schedule_edit_item_time);
		TextView timeText = (TextView) timeLayout
				.findViewById(R.id.title_text);
		timeText.setText(ScheduleFilter.formatTime(
				schedule.isAllDayEvent(), schedule));
		// Opaque ARGB colour for the time text.
		timeText.setTextColor(0xFF1B1D1F);
	}



	private void setDescription() {
		TextView contextTextView = (TextView) findViewById(R.id.desc_text);

		// TextUtils.isEmpty treats null and "" alike, so both hide the description view.
		if (!TextUtils.isEmpty(schedule.getDescription())) {
			contextTextView.setText(schedule.getDescription());
			contextTextView.setVisibility(View.VISIBLE);
		} else {
			contextTextView.setVisibility(View.GONE);
		}
	}

	public void bindDetail() {
		String detailUrl = schedule.getDetailUrl();
		detailLayout = findViewById(R.id.lay_detail);
		// With a URL, the row shows the arrow and a single line ellipsized at the end. Without
		// one, both the row and its divider line are hidden.
		if (!TextUtils.isEmpty(detailUrl)) {
			findViewById(R.id.detail_line).setVisibility(View.VISIBLE);
			detailLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});
			ImageView iconImage = (ImageView) detailLayout
					.findViewById(R.id.icon_image);
			iconImage.setImageResource(R.drawable.schedule_edit_item_url);
			detailLayout.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
			TextView detailText = (TextView) detailLayout.findViewById(R.id.title_text);
			detailText.setSingleLine(true);
			detailText.setEllipsize(TextUtils.TruncateAt.END);
			detailText.setText(schedule.getDetailUrl());
		} else {
			detailLayout.setVisibility(View.GONE);
			findViewById(R.id.detail_line).setVisibility(View.GONE);
		}
	}


	public void bindCategory() {
		// The remark holds the category name. It is captured as final by the click listener, so
		// bindCategory must run again after the category changes to pass the new name.
		final String categoryName = schedule.getRemark();

		View typeLayout = findViewById(R.id.lay_type);
		View typeLine = findViewById(R.id.type_line);
		// The type row and its divider are always hidden on this screen.
		typeLine.setVisibility(View.GONE);
		typeLayout.setVisibility(View.GONE);

		RelativeLayout categoryLay = (RelativeLayout) findViewById(R.id.category_layout);
		TextView categoryText = (TextView)categoryLay.findViewById(R.id.category);
		TextView categoryDescText = (TextView)categoryLay.findViewById(R.id.category_text);

		// An empty name shows placeholder texts in place of a category.
		if(!StringUtils.isEmpty(categoryName)){
			categoryText.setText(categoryName);
			categoryDescText.setText("");
		}else {
			categoryDescText.setText("未分类");
			categoryText.setText("类别");
		}

		categoryLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(FollowSchedulePreviewActivity.this, ScheduleCategoryActivity.class);
				// The current category is passed only when one is set. The result returns to
				// onActivityResult under request code 8.
				if(!StringUtils.isEmpty(categoryName))
					intent.putExtra(TAG_CAT_EXTRA, categoryName);
				startActivityForResult(intent, 8);
			}
		});

	}

	private void bindRepeat() {
		// A state of 0 hides the repeat row and its divider. Any other state shows the text built
		// by ScheduleFilter.formatRepeat.
		if (schedule.getState() == 0) {
			findViewById(R.id.lay_repeat).setVisibility(View.GONE);
			findViewById(R.id.repeat_line).setVisibility(View.GONE);
		} else {
			View layout = findViewById(R.id.lay_repeat);
			ImageView iconImage = (ImageView) layout
					.findViewById(R.id.icon_image);
			iconImage.setImageResource(R.drawable.schedule_edit_item_repeat);
			TextView title = (TextView) layout.findViewById(R.id.title_text);
			title.setText(ScheduleFilter.formatRepeat(this, schedule, schedule.isAllDayEvent()));
			layout.setVisibility(View.VISIBLE);
			findViewById(R.id.repeat_line).setVisibility(View.VISIBLE);
		}
	}

	public void initDeleteButton(){
		// These two views are cached for bindAlarm and bindTitle, so this method must run before
		// refreshViews.
		scheduleLayout = (LinearLayout) findViewById(R.id.schedule_linear_layout);
		contextText = (TextView) findViewById(R.id.tv_context);

		View deleteLay = findViewById(R.id.delete_layout);

		String schedulecid = schedule.getCid();

		// Looks up a row by this schedule's cid. Only when none is found is the delete row shown
		// and wired to confirmRemove; otherwise it is hidden.
		Schedule linkedSchedule = scheduleDb.getByCid(schedulecid);

		if (linkedSchedule == null) {
			// Type 95 changes only the button text; the click still goes to confirmRemove.
			if (schedule.getType() == 95){
				Button deleteButton = (Button)findViewById(R.id.delete_button);
				deleteButton.setText("退出此日程");
			}
			deleteLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					confirmRemove();
				}
			});

			deleteLay.setVisibility(View.VISIBLE);
		}else{
			deleteLay.setVisibility(View.GONE);
		}

	}


	public void confirmRemove(){

		CustomAlertDialog.AlertDialogBuilder builder = new CustomAlertDialog.AlertDialogBuilder(this);

		builder.setMessage("确定将此日程移出我的日程？");

		builder
				.setPositiveButton("移出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try{
							// Deletes the row by id, then calls AlarmScheduler.setNextAlarm after
							// the row is gone, then closes the screen.
							ScheduleDao db = new ScheduleDao(FollowSchedulePreviewActivity.this);
							db.delete(schedule.getId());
							AlarmScheduler.setNextAlarm(FollowSchedulePreviewActivity.this);
							finish();
						}catch (Exception e){
							// Any exception from the delete or the rescheduling keeps the screen
							// open and shows a short toast.
							e.printStackTrace();
							Toast.makeText(FollowSchedulePreviewActivity.this,"操作失败",Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.create()
				.show();

	}

	public void registerUpdateReceiver() {
		IntentFilter filter = new IntentFilter();
		// WidgetReceiver also handles this same action string.
		filter.addAction("com.taltedex.calendar.action.schedule.update");
		registerReceiver(updateReceiver, filter);
	}

	public void unregisterUpdateReceiver() {
		unregisterReceiver(updateReceiver);
	}

	class ScheduleUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.taltedex.calendar.action.schedule.update")) {
				// Reloads the row and its items, then redraws every section.
				FollowSchedulePreviewActivity.this.loadSchedule();
				FollowSchedulePreviewActivity.this.refreshViews();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					// On OK, the row is saved and its old alarms are removed before the new minute
					// list is added. instances is then reloaded so the redraw shows the new
					// reminders. On cancel, bindAlarm restores the display from the existing
					// instances.
					scheduleDb.update(schedule);

					repeatUtils.removeAlarms(this, schedule.getId());
					alarms.clear();
					alarms.addAll(data.getIntegerArrayListExtra("alarms"));
					repeatUtils.addAlarms(this, alarms, schedule);
					instances = repeatUtils.getScheduleItems(this, schedule.getId());
					refreshViews();
				} else
					bindAlarm();
				break;
			case 8:
				if(resultCode == RESULT_OK){
					String category = data.getStringExtra(CATEGORY_EXTRA);
					// A null category becomes "", which is bound and then written to the row as
					// the remark.
					if(category == null)
						category = "";
					schedule.setRemark(category);
					bindCategory();
					scheduleDb.update(schedule);
				}
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * update alarm item
	 */
	public void bindAlarm() {
		alarms.clear();
		// Rebuilt from instances on every call, so reminder edits show only after instances has
		// been reloaded.
		alarms.addAll(alarmMapper.getReminderMinutes(instances));

		View alarmLayout = scheduleLayout
				.findViewById(R.id.alarm_layout);
		// Opens the reminder editor with the schedule, the current minutes and the all-day flag.
		// Its result arrives as request code 1.
		alarmLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(FollowSchedulePreviewActivity.this,
						ScheduleAlarmActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putParcelable("schedule", schedule);
				mBundle.putIntegerArrayList("alarms", alarms);
				mBundle.putBoolean("allday",
						schedule.isAllDayEvent());
				it.putExtras(mBundle);
				startActivityForResult(it, 1);
			}
		});

		LinearLayout alarmDescLayout = (LinearLayout) scheduleLayout
				.findViewById(R.id.alarm_desc_layout);
		// Hidden on every bind; only buildAlarmItems shows it again, when there is more than one
		// reminder.
		alarmDescLayout.setVisibility(View.GONE);

		TextView alarmText = (TextView) scheduleLayout
				.findViewById(R.id.alarm_text);
		TextView alarmDescText = (TextView) alarmLayout
				.findViewById(R.id.alarm_desc_text);
		// Zero reminders show the add prompt, and several show a count plus one row each. Exactly
		// one shows its text and trigger time, so a list of [30] runs the loop below once.
		if (alarms.size() == 0) {
			alarmText.setText("添加提醒");
			alarmDescText.setText("不提醒");

		} else if (alarms.size() > 1) {
			alarmText.setText("提醒次数");

			alarmDescText.setText(alarms.size()+"次");

			buildAlarmItems();
		} else {
			SimpleDateFormat alarmDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			for (int mminute : alarms) {
				alarmText.setText(alarmMapper.formatReminderText(mminute));
				alarmDescText.setText(alarmDateFormat.format(AlarmScheduler
						.getAlarmDate(this, schedule, mminute)));
			}
		}
	}

	/*
	 * update alarm layout when alarms more than one
	 */
	private void buildAlarmItems() {
		SimpleDateFormat alarmDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		LayoutInflater inflater = LayoutInflater.from(this);

		LinearLayout alarmDescLayout = (LinearLayout) findViewById(R.id.alarm_desc_layout);
		alarmDescLayout.setVisibility(View.VISIBLE);
		// Cleared first so that repeated refreshes do not stack duplicate rows.
		alarmDescLayout.removeAllViews();
		ReminderUtil mapper = new ReminderUtil();
		// Sorts the shared alarms list in place, so the list later sent to the reminder editor is
		// in this sorted order.
		mapper.sortReminders(alarms);
		for (int i = 0; i < alarms.size(); i++) {
			int minute = alarms.get(i);
			String str = mapper.formatReminderText(minute);
			View view = inflater.inflate(R.layout.schedule_alarm_desc_item_layout, null);
			TextView leftText = (TextView)view.findViewById(R.id.left_text);
			leftText.setText(str + ":");
			TextView rightText = (TextView)view.findViewById(R.id.right_text);
			// Each row pairs the reminder text with its trigger time in yyyy-MM-dd HH:mm form.
			rightText.setText(alarmDateFormat.format(AlarmScheduler
					.getAlarmDate(this, schedule, minute)));
			alarmDescLayout.addView(view);
		}
	}
}
