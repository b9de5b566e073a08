/*
 * Drives the schedule detail screen. The constructor reads the caller's Intent (schedule id, shown
 * occurrence start, source type), picks an external or local model and asks it for data. The
 * success callback stores the schedule, its reminder entries and the occurrence start, and then
 * updateView fills every row. Completion and delete actions change the schedule through
 * ScheduleDao, update its reminders, and then either refresh the menu or finish. Most handlers
 * read the schedule field directly, so a load must have succeeded first; repeatStartTime, compared
 * with the first date, decides which options a repeating schedule offers.
 */
package com.taltedex.calendar.mvp.schedulepreview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.taltedex.calendar.WebViewActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.schedule.FollowerList;
import com.taltedex.calendar.schedule.ScheduleActivity;
import com.taltedex.calendar.scheduledata.entities.Schedule;
import com.taltedex.calendar.scheduledata.ScheduleDao;
import com.taltedex.calendar.scheduledata.ScheduleFilter;
import com.taltedex.calendar.scheduledata.ScheduleItem;
import com.taltedex.calendar.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import model.ExternalScheduleModel;
import model.LocalScheduleModel;
import calendar.provider2.CalendarDataSource;
import app.reminder.AlarmScheduler;
import app.reminder.ReminderUtil;
import app.task.NetworkUtils;
import app.task.StringUtils;

public class SchedulePreviewPresenterImpl implements
		SchedulePreviewContract.SchedulePreviewPresenter {

	/**
	 * These match the completion-state values 2 and 3 that updateCompleteButton and
	 * switchCompleteState read from the schedule.
	 */
	private static final int COMPLETE = 2;// 完成日程
	private static final int CANCEL = 3;// 取消日程

	public SchedulePreviewContract.SchedulePreviewView view;

	public SchedulePreviewContract.SchedulePreviewModel model;

	public Context context;

	private SchedulePreviewData previewData;
	private ScheduleDao scheduleManager;
	private ScheduleFilter scheduleHelper;

	/**
	 * 当前显示的日程
	 */
	public Schedule schedule;

	/**
	 * 日程的提醒信息项
	 */
	public List<ScheduleItem> entries; // 日程项的提醒信息

	private boolean displayOnly;
	private boolean dirty = false;
	private String keyword = "";

	private long scheduleId;
	/**
	 * Start of the occurrence shown. Without REPEAT_START_TIME (e.g. opened right after saving) it
	 * becomes the schedule's first date once loaded.
	 */
	private long repeatStartTime;

	/**
	 * Copy of the schedule's completion state made by updateCompleteButton; it stays unchanged for
	 * states other than 0, 2 and 3.
	 */
	private int completeState; // 日程的完成状态

	public FollowerList scheduleParams = new FollowerList();

	private boolean clickBeforeStart;
	public long clickedTime;

	private long pendingTime;

	/**
	 * 1 selects ExternalScheduleModel; any other value, including a missing extra, selects
	 * LocalScheduleModel.
	 */
	int fromType = 0;

	public SchedulePreviewPresenterImpl() {

	}

	public SchedulePreviewPresenterImpl(SchedulePreviewContract.SchedulePreviewView view, Context context, Intent intent) {

		this.view = view;
		this.context = context;
		this.view.setPresenter(this);

		scheduleManager = new ScheduleDao(this.context);
		scheduleHelper = new ScheduleFilter();

		if (intent != null) {
			if (intent.hasExtra("id")) {
				// Integer.MAX_VALUE is the sentinel for an unusable id: getLongExtra returns it
				// when the extra is not a long, and the screen closes before a model is built.
				scheduleId = intent.getLongExtra("id", Integer.MAX_VALUE);
				if (scheduleId == Integer.MAX_VALUE) {
					view.finish();
					return;
				}
			}
			repeatStartTime = intent.getLongExtra("REPEAT_START_TIME", Long.MIN_VALUE);
		}


		if (intent != null && intent.hasExtra("fromType")) {
			fromType = intent.getIntExtra("fromType", 0);
		}

		if (fromType == 1) {
			model = new ExternalScheduleModel(scheduleId, this.context);
		} else {
			model = new LocalScheduleModel(scheduleId, this.context);
		}

		setTitleDefault();
		// Loading starts here; the checks below see a non-null schedule only if the model
		// delivered its result before loadData returned.
		loadPreviewData();

		// When the caller reports a changed start time, the screen returns that start time as
		// RESULT_DATA_STARTTIME and closes at once.
		if (intent != null && intent.hasExtra("starttime_changed") && intent.getBooleanExtra("starttime_changed", false)) {
			Intent result = new Intent();
			result.putExtra("RESULT_DATA_STARTTIME", ScheduleFilter
					.getStartTimeMillis(schedule));
			view.setResultAndFinish(Activity.RESULT_OK, result);
		}

		if (intent != null) {
			long clickTime = intent.getLongExtra("EXTRA_CLICK_TIME", Long.MIN_VALUE);
			if (clickTime != Long.MIN_VALUE && schedule != null) {
				Calendar clickTimeCalendar = Calendar.getInstance();
				Calendar startTimeCalendar = (Calendar) clickTimeCalendar.clone();

				clickTimeCalendar.setTimeInMillis(clickTime);
				clearTimeOfDay(clickTimeCalendar);

				startTimeCalendar.setTime(schedule.getFirstDate());
				clearTimeOfDay(startTimeCalendar);

				// Both sides are cut to midnight, so only the day counts: a click at 09:00 on the
				// first day, against a first date at 18:00, compares equal and clickBeforeStart
				// stays false.
				if (clickTimeCalendar.compareTo(startTimeCalendar) < 0) {
					clickBeforeStart = true;
				}
			}
		}

	}

	private void clearTimeOfDay(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	private void updateCompleteButton() {
		switch (schedule.getCompleteState()) {
			case 0:
				view.hideCompleteOption();
				completeState = 0;
				break;
			case 2:
				view.showCompleteOption();
				completeState = 2;
				break;
			case 3:
				view.showCancelOption();
				completeState = 3;
				break;
		}
	}

	private void setTitleDefault() {
		view.setTitle("日程详情");
	}

	/**
	 * Builds one row per reminder offset returned for the entries: a label made of the offset text
	 * plus a colon, and the alarm time in yyyy-MM-dd HH:mm form; with null entries the view gets
	 * an empty list.
	 */
	protected void loadInfoItems() {
		List<AlarmDescItem> items = new ArrayList<AlarmDescItem>();
		if (entries != null) {
			ReminderUtil reminderUtil = new ReminderUtil();
			List<Integer> reminderMinutes = reminderUtil.getReminderMinutes(entries);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

			for (int i = 0; i < reminderMinutes.size(); i++) {
				int min = reminderMinutes.get(i);
				String typeDesc = reminderUtil.formatReminderText(min);
				// getAlarmDate moves an all-day schedule's first date, so it gets a copy
				String dateDesc = sdf.format(AlarmScheduler.getAlarmDate(context, (Schedule) schedule.clone(), min));
				items.add(new AlarmDescItem(typeDesc + ":", dateDesc));
			}
		}
		view.showDetailItems(items);
	}

	protected void loadRemark() {

		String remark = schedule.getRemark();
		if (StringUtils.isEmpty(remark)) {
			view.hideRemark();
		} else {
			view.showRemark(remark);

		}
	}

	public void onShowActions() {
		view.showActionPanel();
	}

	/**
	 * Schedules from type 1 and those with access type 95 lose both edit and delete. For any other
	 * schedule that is not checked completed as a whole, edit is hidden when the shown occurrence
	 * is before the first date or is not a marked date. In every remaining case edit is shown.
	 */
	protected void updateMenu() {
		if (schedule.getFromType() == 1) {  //系统日程
			view.hideEditAndDelete();
		} else if (schedule.getAccessType() == 95) {
			view.hideEditAndDelete();
		} else if (!schedule.isCheckCompleted()
				&& (DateUtils.compareDate(new Date(repeatStartTime), schedule.getFirstDate()) < 0 || !schedule
				.isMarkedOn(new Date(repeatStartTime)))) {
			view.hideEdit();
		} else {
			view.showEdit();
		}
	}

	protected void loadLocation() {
		// The location row shows the schedule's title text.
		String location = schedule.getTitle();

		if (StringUtils.isEmpty(location)) {
			view.hideLocation();
		} else {
			view.showLocation(location);
		}
	}

	public void loadDate() {
		view.showDate();
	}

	/**
	 * 联系人
	 */
	protected void loadContact() {
		// The contact row shows the schedule's URL, which onContactClicked later opens.
		String contact = schedule.getUrl();
		if (StringUtils.isEmpty(contact)) {
			view.hideContact();
		} else {
			view.showContact(contact);

		}
	}

	/**
	 * 日程来源
	 */
	protected void loadSource() {

		// The text in the location field is shown as the source; a literal "null" string counts as
		// empty.
		String source = schedule.getLocation();

		if (StringUtils.isEmpty(source) || source.equals("null")) {
			view.hideSource();
		} else {
			// Only the part before the last '@' is shown: "abc@def" shows "abc", while "@def"
			// leaves nothing and falls back to the tap-to-view text.
			if (source.contains("@")) {
				source = source.substring(0, schedule.getLocation().lastIndexOf(
						"@"));
				if (StringUtils.isEmpty(source)) {
					source = "点击查看";
				}
			}
			view.showSource(source);
		}
	}

	protected void loadRepeatInfo() {

		// State 0 gets no repeat row; any other state is formatted as a repeat rule, using the
		// schedule's all-day flag.
		if (this.schedule.getState() == 0) {
			view.hideRepeatInfo();
		} else {
			String repeatInfo = ScheduleFilter.formatRepeatInfo(context, this.schedule, schedule.isAllDayEvent());
			view.showRepeatInfo(repeatInfo);
			if (completeState == CANCEL) {
				view.showToast("重复日程不支持倒计时显示");
			}
		}
	}

	protected void loadTimeInfo() {
		view.showTimeInfo(ScheduleFilter.getTimeInfo(schedule.isAllDayEvent(), schedule));
	}

	protected void loadNote() {
		view.showNote(schedule.getNote());
	}

	/**
	 * A null result is ignored and leaves the screen as it was; a failure closes the screen.
	 */
	public void loadPreviewData() {
		model.loadData(new SchedulePreviewContract.ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				previewData = (SchedulePreviewData) result;
				if (previewData != null) {
					schedule = previewData.getSchedule();
					entries = previewData.getEntries();
					if (repeatStartTime == Long.MIN_VALUE && schedule != null) {
						repeatStartTime = schedule.getFirstDate().getTime();
					}
					updateView();
				}
			}

			@Override
			public void onFailure(String title, String msg) {
				view.finish();
			}
		});
	}

	/**
	 * Rows are filled first. Then come the menu and the completion option, which depend on
	 * repeatStartTime and the completion state, and finally the action panel is shown. A missing
	 * schedule closes the screen instead.
	 */
	public void updateView() {

		if (schedule == null) {
			view.finish();
			return;
		}

		loadDate();
		loadNote();
		loadLocation();
		loadContact();
		loadSource();
		loadRemark();
		loadTimeInfo();
		loadInfoItems();
		loadRepeatInfo();
		updateMenu();
		updateCompleteButton();
		onShowActions();

	}

	@Override
	public void finishWithResult() {
		Intent result = new Intent();
		view.setResultAndFinish(Activity.RESULT_OK, result);

	}

	@Override
	public void showContent() {
		view.hideLoading();
		view.showDetail();
	}

	private void onViewHidden() {

	}

	@Override
	public void onPause() {
		onViewHidden();
	}

	@Override
	public void onResume() {
		loadPreviewData();
		if (schedule != null) {
			onDataReady();
		}

	}

	@Override
	public void onStop() {
		onViewHidden();
	}

	@Override
	public void onEditResult(Intent result) {
		loadPreviewData();
	}

	@Override
	public void onDisplayResult(Intent result) {
		updateView();
	}

	@Override
	public void onDataReady() {

	}

	/**
	 * Maps completion state 2 to extension state 1 and state 3 to extension state 0, then saves;
	 * other states change nothing, and the view is not refreshed here.
	 */
	@Override
	public void switchCompleteState() {
		switch (schedule.getCompleteState()) {
			case COMPLETE:
				schedule.setExtensionState(1);
				scheduleManager.save(schedule);
				break;
			case CANCEL:
				schedule.setExtensionState(0);
				scheduleManager.save(schedule);
				break;
		}
	}

	@Override
	public void deleteSchedule(int remindId) {
		// A system-calendar schedule is removed from the system calendar by its event id; on
		// failure a toast shows and the screen stays open.
		if (schedule.getFromType() == 1) {
			try {
				CalendarDataSource source = new CalendarDataSource(context);
				source.deleteEvent(schedule.getEventId());
				view.finish();
			} catch (Exception e) {
				e.printStackTrace();
				view.showToast(context.getString(R.string.delete_fail));
			}
			return;
		}

		// A schedule with state 0 is deleted outright, whatever index was chosen.
		if (this.schedule.getState() == 0) {
			try {
				scheduleManager.delete(this.schedule.getId());
				AlarmScheduler.setNextAlarm(context);
				view.finish();
			} catch (Exception e) {
				e.printStackTrace();
				view.showToast(context.getString(R.string.delete_fail));
			}
		} else if (DateUtils.compareDate(new Date(repeatStartTime), this.schedule.getFirstDate()) > 0) {

			// For an occurrence after the first date, the index follows the three options from
			// onDeleteClicked. 0 flags just this date. 1 ends the repeat the day before it, so an
			// occurrence on the 10th ends the series on the 9th. 2 deletes the whole schedule.
			switch (remindId) {
				case 0:
					this.schedule.addFlaggedDate(new Date(repeatStartTime));
					scheduleManager.save(this.schedule);
					scheduleHelper.updateReminder(this.schedule, context);
					break;
				case 1:
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(repeatStartTime);
					c.add(Calendar.DAY_OF_MONTH, -1);
					this.schedule.setRepeatEndDate(c.getTime());
					scheduleManager.save(this.schedule);
					scheduleHelper.updateReminder(this.schedule, context);
					break;
				case 2:
					scheduleManager.delete(this.schedule.getId());
					AlarmScheduler.setNextAlarm(context);
					break;
			}
			view.finish();
		} else {
			// Here onDeleteClicked offered only the delete-all option, so index 0 deletes the
			// whole schedule; other indexes just close the screen.
			if (remindId == 0) {
				scheduleManager.delete(this.schedule.getId());
				AlarmScheduler.setNextAlarm(context);
			}
			view.finish();
		}
	}

	/**
	 * A schedule with state 0 toggles its completed flag at once. A repeating one opens an options
	 * dialog whose chosen index goes to onCompleteOptionSelected. Every list is built so that
	 * index 0 is the action that method runs for type 0.
	 */
	@Override
	public void onCompleteClicked() {
		this.schedule.isCheckCompleted();
		if (this.schedule.getState() == 0) {
			this.schedule.isCheckCompleted();
			this.schedule.setCheckCompleted(!this.schedule.isCheckCompleted());
			scheduleManager.save(this.schedule);
			scheduleHelper.updateReminder(this.schedule, context);
			updateMenu();

			if (completeState == CANCEL) {
				view.showToast("标记完成的日程不支持倒计时显示");
			}
		} else {
			if (this.schedule.isCheckCompleted()) {
				String[] items = {"取消全部标记完成"};
				view.showOptionsDialog(items, -1);
			} else {
				if (DateUtils.compareDate(new Date(repeatStartTime),
						this.schedule.getFirstDate()) >= 0) {
					String[] items = {};
					if (this.schedule.isMarkedOn(new Date(repeatStartTime))) {
						// Cancelling all is offered only when more than one date is marked.
						if (this.schedule.getExtension()
								.getDates().size() > 1) {
							items = new String[]{"仅取消标记完成此条",
									"取消全部标记完成"};

						} else {
							items = new String[]{"仅取消标记完成此条"};
						}
						view.showOptionsDialog(items, 0);
					} else {
						items = new String[]{"仅标记完成此条",
								"全部标记完成"};
						view.showOptionsDialog(items, 0);
					}
				} else {
					String[] items = {"全部标记完成"};
					view.showOptionsDialog(items, -1);
				}
			}
		}
	}

	/**
	 * Dialog option indexes match the cases in deleteSchedule; the strict after-first-date test
	 * means the first occurrence itself gets only the delete-all option.
	 */
	@Override
	public void onDeleteClicked() {
		if (schedule.getFromType() == 1) {
			view.showConfirmDialog("提醒", "删除该日程会同时把系统日历的日程删除，确定删除系统日程？", null, -1);
		} else if (this.schedule.getState() == 0) {
			view.showConfirmDialog("确定删除此日程？", "删除后日程信息将不能恢复。", null, -1);
		} else if (DateUtils.compareDate(new Date(repeatStartTime), this.schedule.getFirstDate()) > 0) {
			String[] items = {"删除当前日程", "删除当前和后续日程", "删除所有日程"};
			view.showConfirmDialog("删除后日程信息将不能恢复。", "此日程为重复日程", items, -1);
		} else {
			String[] items = {"删除所有日程"};
			view.showConfirmDialog("删除后日程信息将不能恢复。", "此日程为重复日程", items, -1);
		}
	}

	@Override
	public void onSourceClicked() {
		if (NetworkUtils.isNetworkAvailable(context)) {
			// The source reads "name@url": the part after the last '@' opens, titled with the
			// name (the whole text opens when there is no '@').
			String source = schedule.getLocation();
			int at = source.lastIndexOf("@");
			view.startBrowserActivity(new Intent(context, WebViewActivity.class)
					.putExtra(WebViewActivity.KEY_URL, source.substring(at + 1))
					.putExtra(WebViewActivity.KEY_TITLE, at > 0 ? source.substring(0, at) : ""));
		} else {
			view.showToast(context.getString(R.string.please_check_network_status));
		}
	}

	@Override
	public void onItemSelected(int type) {

	}

	@Override
	public void reload() {
		loadPreviewData();
	}

	// 正在加载中。。。
	@Override
	public void startLoading() {
		view.showLoading();
	}

	// 呈现编辑日程页
	@Override
	public void editSchedule() {
		// System schedules only get an alert. Others open the editor with the id and the same
		// occurrence start, so the editor works on the occurrence being shown.
		if (schedule.getFromType() == 1) {
			view.showAlert("提醒", "系统日程无法编辑，若需修改，请到系统日历里面进行修改");
		} else {
			Intent edIntent = new Intent(context, ScheduleActivity.class);
			edIntent.putExtra("type", "schedule");
			edIntent.putExtra("id", schedule.getId());
			edIntent.putExtra("REPEAT_START_TIME", repeatStartTime);
			view.startEditActivity(edIntent);
		}
	}

	@Override
	public void onMoreClicked() {

	}

	@Override
	public void onShareClicked() {
	}

	@Override
	public void onContactClicked() {
		// Opens the schedule's URL in WebViewActivity with an empty title.
		view.startBrowserActivity(new Intent(context, WebViewActivity.class)
				.putExtra(WebViewActivity.KEY_URL, schedule.getUrl())
				.putExtra(WebViewActivity.KEY_TITLE, ""));
	}

	@Override
	public void onLocationClicked() {
	}

	@Override
	public void onCompleteOptionSelected(int type) {

		// Only schedules whose state is not 0 act here; type is the index chosen in the dialog
		// from onCompleteClicked.
		if (this.schedule.getState() != 0) {
			if (this.schedule.isCheckCompleted()) {
				if (type == 0) {
					this.schedule.setCheckCompleted(!this.schedule.isCheckCompleted());
					scheduleManager.save(this.schedule);
					scheduleHelper.updateReminder(this.schedule, context);
					updateMenu();
				}
			} else {
				boolean markedOn = this.schedule.isMarkedOn(new Date(repeatStartTime));
				if (DateUtils.compareDate(new Date(repeatStartTime),
						this.schedule.getFirstDate()) >= 0) {
					// On or after the first date, type 0 adds or removes just this date's mark.
					// Type 1 clears completion and every mark when this date was marked, and
					// otherwise sets the whole schedule completed.
					if (type == 0) {
						// 仅当前这一条
						if (markedOn) {
							this.schedule.removeMarkedDate(new Date(repeatStartTime));
						} else {
							this.schedule.addMarkedDate(new Date(repeatStartTime));
						}
					} else if (type == 1) {
						// 全部
						if (markedOn) {
							this.schedule.setCheckCompleted(false);
							this.schedule.clearMarkedDates();
						} else {
							this.schedule.setCheckCompleted(true);
						}
					}
					scheduleManager.save(this.schedule);
					scheduleHelper.updateReminder(this.schedule, context);
					updateMenu();
				} else if (type == 0) {
					this.schedule.setCheckCompleted(!this.schedule.isCheckCompleted());
					scheduleManager.save(this.schedule);
					scheduleHelper.updateReminder(this.schedule, context);
					updateMenu();
				}
			}
		}
	}

	@Override
	public void onNoteClicked() {
	}

	@Override
	public void finishWithStartTime() {
		// Returns the schedule's start time to the caller as RESULT_DATA_STARTTIME.
		Intent result = new Intent();
		result.putExtra("RESULT_DATA_STARTTIME", ScheduleFilter.getStartTimeMillis(schedule));
		view.setResultAndFinish(Activity.RESULT_OK, result);
	}

}
