/*
 * Defines the three roles of the schedule preview screen and the callback that links them. The
 * presenter holds the screen logic. It pushes text into the view through the show and hide calls,
 * hands Intents to the view to start other screens, and closes the screen with finish or
 * setResultAndFinish. The model loads and saves data and reports each outcome through
 * ResultCallback rather than a return value, so callers see results only in onSuccess or
 * onFailure.
 */
package com.taltedex.calendar.mvp.schedulepreview;

import android.content.Intent;

import com.taltedex.calendar.schedule.FollowerList;
import com.taltedex.calendar.scheduledata.ScheduleItem;
import com.taltedex.calendar.scheduledata.entities.Schedule;

import java.util.List;

/**
 * 契约
 */
public interface SchedulePreviewContract {

	/**
	 * 视图，用于绑定数据和刷新视图
	 */
	interface SchedulePreviewView {

		void showContact(String contact);

		/**
		 * defaultSelection is the preselected option index; the presenter passes -1 when nothing
		 * should be preselected.
		 */
		void showOptionsDialog(String[] options, int defaultSelection);

		void showEmptyView();

		void showCancelOption();

		void showRemark(String remark);

		void hideActionPanel();

		void startEditActivity(Intent edIntent);

		void showSource(String source);

		void startShareActivity(Intent intent);

		void startMapActivity(Intent intent);

		/**
		 * options may be null for a plain confirmation; the presenter builds these lists so that
		 * their indexes match the cases of its deleteSchedule.
		 */
		void showConfirmDialog(String title, String msg, String[] options, int defaultSelection);

		void hideEditAndDelete();

		void dismissDialog();

		void showDate();

		void hideSource();

		void showMessage(String msg);

		void hideTimeInfo();

		void hideLocation();

		void hideNote();

		void startActivityForResult(Intent intent, int requestCode, boolean canFinish);

		void showLocation(String location);

		void showAlert(String title, String msg);

		void showCountdown();

		void showSourceDetail(String source);

		void hideCountdown();

		void showToast(String msg);

		void showPhone(String phone);

		void hideEdit();

		void startSearchActivity(Intent intent);

		void showLoading();

		void hideContact();

		void hideTitle();

		void showFollowersDlg(FollowerList followers, long alarmTime,
				boolean linkingPhone);

		void finish();

		void hideRemark();

		void startContactActivity(Intent intent);

		void setTitle(String title);

		void startSysCalendarUpdate(Intent updateSysCalendarIntent);

		/**
		 * The presenter implementation calls this from its constructor, so the view has its
		 * presenter before any data is shown.
		 */
		void setPresenter(SchedulePreviewPresenter presenter);

		void showDetail();

		void startRemindActivity(Intent intent);

		void startSysCalendarDisplay(Intent updateSysCalendarIntent);

		void showNote(String note);

		void startDetailActivity(Intent intent);

		void hideLoading();

		void showRepeatInfo(String info);

		void setResultAndFinish(int resultCode, Intent data);

		void hideRepeatInfo();

		void showEdit();

		void hideDetail();

		void showActionPanel();

		void hideCompleteOption();

		void showTimeInfo(String info);

		void startBrowserActivity(Intent intent);

		void showDetailItems(List<AlarmDescItem> items);

		void showCompleteOption();
	}

	/**
	 * 为视图添加的行为
	 */
	interface SchedulePreviewPresenter {

		void finishWithResult();

		void showContent();

		void onPause();

		void onResume();

		void onStop();

		void onEditResult(Intent result);

		void onDisplayResult(Intent result);

		void onDataReady();

		void switchCompleteState();

		/**
		 * The int is an option index: for an occurrence after the first date, the presenter
		 * implementation reads 0, 1 and 2 as this occurrence, this and later ones, and all.
		 */
		void deleteSchedule(int index);

		void onCompleteClicked();

		void onDeleteClicked();

		void onSourceClicked();

		// 刷新日程
		void reload();

		// 正在加载中。。。
		void startLoading();

		// 编辑
		void editSchedule();

		void onMoreClicked();

		void onShareClicked();

		void onContactClicked();

		void onLocationClicked();

		void onCompleteOptionSelected(int type);

		void onNoteClicked();

		void finishWithStartTime();

		void onItemSelected(int type);
	}

	/**
	 * 数据处理
	 */
	interface SchedulePreviewModel {
		/**
		 * On success the presenter implementation casts the result to SchedulePreviewData; on
		 * failure it finishes the view.
		 */
		void loadData(ResultCallback callback);

		// 保存
		void saveSchedule(Schedule sc, List<ScheduleItem> removedEntries, ResultCallback callback);

		void updateSysEvent(long updateSysEventId, long displaySysEventId, String displaySysEventRRule, ResultCallback callback);

		void syncSysEvent(long updateSysEventId, ResultCallback callback);

		void refreshSchedule(Schedule scheduleCopy, ResultCallback callback);
	}

	/**
	 * 数据处理结果，1. 成功 2. 失败
	 */
	interface ResultCallback {

		void onSuccess(Object result);

		void onFailure(String title, String msg);
	}

}
