/*
 * Lists alarm sounds found by recursively scanning the system audio folder, lets the user pick
 * one, plays it as a preview and stores the choice. loadRings builds ringList, with a blank entry
 * at index 0 for the default alarm followed by the found files sorted by name, and computes
 * selectedIndex from the stored ring name. RingListAdapter reads both fields to draw the rows and
 * the check icon. A click writes the name and path to AlarmPrefs, previews the sound through one
 * shared MediaPlayer, redraws the list and sends a broadcast; the player is stopped when the page
 * is hidden and released on destroy.
 */
package com.taltedex.calendar.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.prefs.AlarmPrefs;
import app.reminder.AlarmScheduler;
import app.task.ProgressAsyncTask;
import app.task.StringUtils;

public class AlarmRingFragment2 extends Fragment {

	/**
	 * Row data read directly by the adapter; once loadRings has run, index 0 is the blank default
	 * entry.
	 */
	private List<RingItem> ringList = new ArrayList<>();
	/**
	 * Position of the highlighted row, or -1 when the stored name matches neither the default
	 * marker nor any entry; the adapter compares each row position against it.
	 */
	private int selectedIndex;

	private AlarmPrefs ringSetting;
	/**
	 * Only one player is kept; playRing releases the previous one before creating the next.
	 */
	private MediaPlayer mediaPlayer;
	private ListView listView;

	private RingListAdapter ringAdapter;
	/**
	 * Kept across onCreateView calls so the list is built only once per fragment instance.
	 */
	View rootView;

	private void initListView() {

		// Must run before the adapter is set, because getCount reads ringList and the click
		// handler uses the ringSetting created there.
		loadRings();

		ringAdapter = new RingListAdapter(getContext());

		listView = (ListView) rootView.findViewById(R.id.listView);
		listView.setAdapter(ringAdapter);
		listView.setDivider(null);
		// 对列表控件进行点击监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Positions map straight into ringList because the list has no header rows;
				// position 0 stores an empty name and path, which playRing treats as the default
				// alarm sound.
				selectedIndex = position;

				String ringPath = ringList.get(selectedIndex).path;
				String ringName = ringList.get(selectedIndex).name;
				ringSetting.setAlertRingName(ringName);
				ringSetting.setAlertRingPath(ringPath);

				playRing(ringPath);

				ringAdapter.notifyDataSetChanged();

				getContext().sendBroadcast(new Intent("com.taltedex.calendar.system.ring.setting"));

			}
		});

	}

	/**
	 * Comma-separated names already added by scanRingFiles, for example "a,b,"; as a field it
	 * persists between scans, so names found in an earlier scan are not added again.
	 */
	String addedNames = "";

	private void loadRings() {

		if (ringList == null) {
			ringList = new ArrayList<>();
		}
		ringList.clear();

		ringList = scanRingFiles("/system/media/audio");

		// Case-insensitive sort by display name, so "alarm" comes before "Beep"; it runs before
		// the blank entry is inserted, which keeps the default row first.
		Collections.sort(ringList, new Comparator<RingItem>() {
			@Override
			public int compare(RingItem ringSetting, RingItem ringSetting2) {
				return ringSetting.name.compareToIgnoreCase(ringSetting2.name);
			}
		});

		RingItem ringSetting = new RingItem();
		ringSetting.name = "";
		ringSetting.path = "";

		// The adapter shows a string resource for this row instead of its empty name.
		ringList.add(0, ringSetting);

		this.ringSetting = new AlarmPrefs(getContext());

		String ringName = this.ringSetting.getAlertRingName();

		// A stored name equal to this fixed marker selects the default row; otherwise the
		// highlight starts at -1 until the loop finds a matching name.
		if (!StringUtils.isEmpty(ringName) && ringName.equals("默认铃声")) {
			selectedIndex = 0;
		} else {
			selectedIndex = -1;
		}

		int count = ringList.size();
		// The first match wins, so with duplicate names the earlier sorted entry is highlighted;
		// an empty stored name matches the blank entry at index 0.
		for (int i = 0; i < count; i++) {
			String name = ringList.get(i).name;
			if (ringName.equals(name)) {
				selectedIndex = i;
				break;
			}
		}

	}

	// 得到系统铃声文件列表
	private List<RingItem> scanRingFiles(String rootPath) {
		List<RingItem> ringList = new ArrayList<>();

		// The check matches substrings, so any path containing "ui", such as a folder named
		// "build", is skipped together with its subtree.
		if (rootPath.indexOf("camera") >= 0 || rootPath.indexOf("ui") >= 0) {
			return ringList;
		}

		File rootFile = new File(rootPath);
		File[] files = rootFile.listFiles();
		// listFiles returns null for a missing or unreadable directory; both that case and an
		// empty folder yield an empty list.
		if (files == null || files.length == 0) {
			return ringList;
		}
		for (File file : files) {

			if (file.isDirectory()) {// 文件目录
				// Subfolders share the addedNames field, so a name is kept only from the first
				// file seen with it.
				ringList.addAll(scanRingFiles(file.getAbsolutePath()));
			} else if (file.isFile()) {// 文件
				RingItem ringSetting = new RingItem();
				String fileName = file.getName();
				// 获得文件名
				if (file.getName().lastIndexOf(".") > 0) {
					fileName = file.getName().substring(0, file.getName().lastIndexOf("."));
					ringSetting.name = fileName;
				} else {
					ringSetting.name = file.getName();
				}

				ringSetting.path = file.getAbsolutePath();

				// Wrapping both sides in commas matches whole names: with addedNames "Beep2," the
				// name "Beep" looks for ",Beep," in ",Beep2,", does not find it and is added.
				if (StringUtils.isEmpty(addedNames) || !("," + addedNames).contains("," + ringSetting.name + ",")) {
					addedNames = addedNames + ringSetting.name + ",";
					ringList.add(ringSetting);
				}
			}
		}

		return ringList;
	}

	private List<RingItem> queryMediaStoreRings() {
		List<RingItem> ringList = new ArrayList<>();
		ContentResolver resolver = getContext().getContentResolver();

		Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA
		}, null, null, MediaStore.Audio.Media.TITLE);

		if (cursor == null) {
			return ringList;
		}
		int titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
		int pathIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
		RingItem ringSetting = null;
		while (cursor.moveToNext()) {

			// A new item is made when there is none yet, when the previous one has an empty name
			// or path, or when the row's non-empty title or path differs from it, so identical
			// back-to-back rows collapse into one.
			if (ringSetting == null || StringUtils.isEmpty(ringSetting.name) || StringUtils.isEmpty(ringSetting.path)
					|| (!StringUtils.isEmpty(cursor.getString(titleIndex)) && !ringSetting.name.equals(cursor.getString(titleIndex)))
					|| (!StringUtils.isEmpty(cursor.getString(pathIndex)) && !ringSetting.path.equals(cursor.getString(pathIndex)))) {
				ringSetting = new RingItem();
				ringSetting.name = cursor.getString(titleIndex);
				ringSetting.path = cursor.getString(pathIndex);
				this.ringList.add(ringSetting);
			}

		}
		cursor.close();
		return ringList;
	}

	// 播放系统铃声。如果path不为空，则播放指定路径中的音乐,否则，播放默认的系统铃声
	private void playRing(String path) {

		// 播放音乐时，先判断是否有正在播放的，如果有，需要停机处理，以释放相关资源；
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			// Release frees the player's native resources; the old instance cannot be used after
			// this.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = new MediaPlayer();

		try {
			// 恢复到默认铃声
			if (path.equals("")) {
				mediaPlayer.setDataSource(getActivity(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
			} else {
				mediaPlayer.setDataSource(path);
			}
			// 设置播放时的声音类型为铃声类型
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			// 准备播放
			mediaPlayer.prepare();
			// 开始播放
			mediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stops the preview without releasing; the player is released and cleared only when stop
	 * throws IllegalStateException, otherwise the next playRing or onDestroy releases it.
	 */
	private void stopRing() {

		if (mediaPlayer != null) {

			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				try {
					mediaPlayer.release();
				} catch (Exception exception) {
                    exception.printStackTrace();
				}
				mediaPlayer = null;
			}

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (rootView != null) {
			// 缓存的rootView需要判断是否已经被加过parent，
			// 如果有parent需要从parent删除，要不然会发生这个rootView已经有parent的错误。
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
			return rootView;
		}

		// Inflated without attaching, because the framework adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.setup_alarm_rings_view, container, false);

		initListView();

		return rootView;

	}

	// 在后台更新提醒的任务
	class ReminderUpdateTask extends ProgressAsyncTask<Void, Void, Void> {

		public ReminderUpdateTask(Context context) {
			super(context);

			setMessageRes(R.string.updating_reminder);
		}

		@Override
		protected Void doWork(Void... params) {
			/* do in background */
			AlarmScheduler reminderScheduler = new AlarmScheduler();

			reminderScheduler.resetAlarms(getContext());

			return null;
		}

		@Override
		protected void onResult(Void result) {
			super.onResult(result);
		}

	}

	/**
	 * The name is the file name without its extension; the path is the absolute file path, and
	 * both are empty for the default entry.
	 */
	public static class RingItem {

		public String name = "";
		public String path = "";

	}

	// 提醒设置的铃声列表
	class RingListAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;

		public RingListAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return ringList.size();
		}

		@Override
		public Object getItem(int position) {
			return ringList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup viewGroup) {
			RingViewHolder viewHolder;
			View view;

			if (convertView == null) {
				viewHolder = new RingViewHolder();
				view = inflater.inflate(R.layout.ring_list_item_text, null);
				viewHolder.titleView = (TextView) view
						.findViewById(butterknife.R.id.text);
				viewHolder.iconView = (ImageView) view
						.findViewById(butterknife.R.id.icon);

				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (RingViewHolder) view.getTag();
			}

			// Every row gets the same icon; only its visibility marks the selected row.
			viewHolder.iconView.setBackgroundResource(R.drawable.music_icon);

			if (position == 0) {
				viewHolder.titleView
						.setText(getString(R.string.alarm_default_ring));
			} else {
				viewHolder.titleView.setText(ringList.get(position).name);
			}
			if (position == selectedIndex) {
				viewHolder.iconView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the icon's space, so titles stay aligned.
				viewHolder.iconView.setVisibility(View.INVISIBLE);
			}

			return view;
		}

	}

	class RingViewHolder {
		TextView titleView;
		ImageView iconView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Needed here because stopRing only stops the player and does not release it.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Re-reads the preference through the given context using the same rules as loadRings, then
	 * redraws; ringList is not rescanned.
	 */
	public void updateSelection(Context context) {

		this.ringSetting = new AlarmPrefs(context);
		String ringName = this.ringSetting.getAlertRingName();
		if (!StringUtils.isEmpty(ringName) && ringName.equals("默认铃声")) {
			selectedIndex = 0;
		} else {
			selectedIndex = -1;
		}

		int count = ringList.size();
		for (int i = 0; i < count; i++) {
			String name = ringList.get(i).name;
			if (ringName.equals(name)) {
				selectedIndex = i;
				break;
			}
		}

		// The adapter is null until onCreateView has run, in which case only selectedIndex
		// changes.
		if (ringAdapter != null) {
			ringAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Leaving the page stops any preview; becoming visible again does not restart it.
		if (!isVisibleToUser) {
			stopRing();
		}

	}

}
