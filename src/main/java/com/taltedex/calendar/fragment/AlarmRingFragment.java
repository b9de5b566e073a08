/*
 * Lets the user pick an alarm ring from the MP3 files in the shared media store, and plays the
 * pick as a preview. onCreateView records the storage-read permission state. initView then loads,
 * sorts and matches the rings and binds them to a ListView through RingAdapter, which reads
 * ringList and selectedIndex directly. A tap saves the title and path to AlarmPrefs, replays the
 * sound through the single MediaPlayer field and broadcasts the change. Hiding the fragment stops
 * that sound, and onDestroy releases it. reload forces a load whatever permission state was
 * recorded, and refreshSelection reruns only the title match.
 */
package com.taltedex.calendar.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;

import app.prefs.AlarmPrefs;
import app.reminder.AlarmScheduler;
import app.task.ProgressAsyncTask;
import app.task.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlarmRingFragment extends Fragment {

	/**
	 * Held in sorted order, so adapter positions, click positions and selectedIndex all index the
	 * same entries.
	 */
	private List<RingItem> ringList = new ArrayList<RingItem>();
	private RingAdapter adapter;
	private MediaPlayer player;
	private AlarmPrefs settings;
	private ListView listView;

	/**
	 * Position in the sorted ringList whose title equals the stored ring name, or -1 when none
	 * does; RingAdapter shows the icon only on this row.
	 */
	private int selectedIndex;
	private String defaultRingDir = "/system/media/audio";

	View rootView;

	private void initView() {
		loadRings();
		adapter = new RingAdapter(getContext());

		listView = (ListView) rootView.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Both values are saved: loadRings and refreshSelection match on the title, and
				// playRing plays the path.
				selectedIndex = position;
				String ringPath = ringList.get(selectedIndex).path;
				String ringName = ringList.get(selectedIndex).title;
				settings.setAlertRingName(ringName);
				settings.setAlertRingPath(ringPath);
				playRing(ringPath);
				// Redraws the rows so the icon moves to the tapped row.
				adapter.notifyDataSetChanged();

				getContext().sendBroadcast(new Intent("com.taltedex.calendar.local.ring.setting"));
			}

		});
	}

	/**
	 * 加载铃声列表
	 */
	private void loadRings() {
		if (ringList == null) {
			ringList = new ArrayList<AlarmRingFragment.RingItem>();
		}
		// permissionState holds a checkSelfPermission result, where 0 is PERMISSION_GRANTED; any
		// other value leaves ringList as it was, so a denied read shows an empty list until reload
		// is called.
		if (permissionState != 0) {
			return;
		}
		// queryMediaRings appends each kept row to ringList itself while it reads, so the clear
		// must come first; the list it returns is empty and adds nothing.
		ringList.clear();
		ringList.addAll(queryMediaRings());
		// Case-insensitive order, e.g. "alarm", "Bell", "chime".
		Collections.sort(ringList, new Comparator<RingItem>() {
			@Override
			public int compare(RingItem rl, RingItem rr) {
				return rl.title.compareToIgnoreCase(rr.title);
			}
		});

		settings = new AlarmPrefs(getContext());
		String curRingName = settings.getAlertRingName();
		// Stays -1 when no title matches, including on an empty list; the stored name must not be
		// null or equals throws.
		selectedIndex = -1;
		for (int i = 0; i < ringList.size(); i++) {
			if (curRingName.equals(ringList.get(i).title)) {
				selectedIndex = i;
				break;
			}
		}

	}

	String scannedNames = "";

	/**
	 * 扫描目录
	 */
	private List<RingItem> scanRingDir(String path) {
		List<RingItem> list = new ArrayList<AlarmRingFragment.RingItem>();

		if (path.indexOf("camera") >= 0 || path.indexOf("ui") >= 0) {
			return list;
		}

		File file = new File(path);
		File[] files = file.listFiles();
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			if (f.isDirectory()) {
				list.addAll(scanRingDir(f.getAbsolutePath()));
			} else if (f.isFile()) {
				RingItem l = new RingItem();
				if (f.getName().lastIndexOf(".") > 0) {
					l.title = f.getName().substring(
							0,
							f.getName().lastIndexOf("."));
				} else {
					l.title = f.getName();
				}
				l.path = f.getAbsolutePath();

				if (!StringUtils.isEmpty(scannedNames)
						&& ("," + scannedNames).contains("," + l.title + ",")) {
					continue;
				}

				scannedNames += l.title + ",";
				list.add(l);


			}
		}
		return list;
	}

	/**
	 * 查询媒体库中的音频，直接加入铃声列表
	 */
	private List<RingItem> queryMediaRings() {

		List<RingItem> rings = new ArrayList<RingItem>();
		// Only audio/mpeg rows, already ordered by TITLE, with just the title, file path and size
		// columns.
		Cursor cursor = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE}, "mime_type=?", new String[]{"audio/mpeg"}, MediaStore.MediaColumns.TITLE);
		if (cursor != null) {
			int titleColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.TITLE);
			int pathColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
			RingItem ringItem = null;
			while (cursor.moveToNext()) {
				// Skips a row that repeats the last kept item, e.g. a kept ("Bell", "/a/bell.mp3")
				// followed by ("Bell", "/a/bell.mp3") or by ("", "/a/bell.mp3"); only the last
				// kept item is compared, so equal rows with others between them are both kept.
				if (ringItem != null && !StringUtils.isEmpty(ringItem.title) && !StringUtils.isEmpty(ringItem.path)
						&&
						(StringUtils.isEmpty(cursor.getString(titleColumnIndex)) || ringItem.title.equals(cursor.getString(titleColumnIndex)))
						&&
						(StringUtils.isEmpty(cursor.getString(pathColumnIndex)) || ringItem.path.equals(cursor.getString(pathColumnIndex)))
						) {
					continue;
				}
				// 307200 bytes is 300 KiB, and only larger files are kept, so a 250 KiB clip is
				// dropped and a 1 MB song is kept; ringItem keeps pointing at the last kept item
				// for the check above.
				long sizeindx = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
				if (sizeindx > 307200) {
					ringItem = new RingItem();
					ringItem.title = cursor.getString(titleColumnIndex);
					ringItem.path = cursor.getString(pathColumnIndex);
					ringList.add(ringItem);
				}
			}
			cursor.close();
		}


		return rings;
	}

	private void playRing(String path) {
		// Releases any earlier preview first, so at most one sound plays.
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
		player = new MediaPlayer();
		try {
			// An empty path, the RingItem default, plays the system default notification sound
			// instead of a file.
			if (path.equals("")) {
				player.setDataSource(getActivity(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			} else {
				player.setDataSource(path);
			}
			// Set before prepare so the preview uses the ring stream's volume.
			player.setAudioStreamType(AudioManager.STREAM_RING);
			// prepare is synchronous here, so the file is opened before start is called.
			player.prepare();
			player.start();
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

	class RingAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;

		public RingAdapter(Context context) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		public int getCount() {
			return ringList.size();
		}

		public Object getItem(int position) {
			return ringList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * View holder pattern: a recycled row keeps its holder in the tag, so the two lookups run
		 * only when a row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			RingViewHolder holder;
			if (convertView == null) {
				holder = new RingViewHolder();
				convertView = inflater.inflate(
						R.layout.ring_list_item_text, null);
				holder.title = (TextView) convertView
						.findViewById(butterknife.R.id.text);
				holder.icon = (ImageView) convertView
						.findViewById(butterknife.R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (RingViewHolder) convertView.getTag();
			}

			holder.icon.setBackgroundResource(R.drawable.music_icon);
			holder.title.setText(ringList.get(position).title);
			if (position == selectedIndex) {
				holder.icon.setVisibility(View.VISIBLE);
			} else {
				holder.icon.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * Stops playback; only when stop throws IllegalStateException is the player released and
	 * dropped. After a normal stop the instance stays for playRing or onDestroy to release.
	 */
	private void stopPlayer() {
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
				try {
					player.release();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				player = null;
			}
		}
	}

	public void reload() {
		// Resets the recorded state to granted so the loadRings guard lets the query run.
		permissionState = 0;
		loadRings();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	int permissionState = 0;

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {

		// A View can have only one parent, so the cached root is detached from its previous
		// container before it is returned again.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}

			return rootView;
		}

		rootView = inflater.inflate(R.layout.setup_alarm_rings_view, container, false);
		// Runtime permissions exist from API 23; below that permissionState stays 0 and the list
		// loads.
		if (Build.VERSION.SDK_INT >= 23) {
			permissionState = ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.READ_EXTERNAL_STORAGE);
		}
		initView();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.release();
			player = null;
		}

	}

	/**
	 * 闹钟重置任务
	 */
	class UpdateReminderTask extends ProgressAsyncTask<Void, Void, Void> {

		public UpdateReminderTask(Context context) {
			super(context);
			setProgressMessage(R.string.updating_reminder);
		}

		@Override
		protected Void doInBackground(Void... params) {
			AlarmScheduler scheduler = new AlarmScheduler();
			scheduler.resetAlarms(getTaskContext());
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
		}

	}

	/**
	 * Same title match as loadRings, against prefs read through the given context, without
	 * requerying; adapter is null if the view was never created.
	 */
	public void refreshSelection(Context context) {
		settings = new AlarmPrefs(context);
		String curRingName = settings.getAlertRingName();
		selectedIndex = -1;
		for (int i = 0; i < ringList.size(); i++) {
			if (curRingName.equals(ringList.get(i).title)) {
				selectedIndex = i;
				break;
			}
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	class RingViewHolder {
		TextView title;
		ImageView icon;
	}

	/**
	 * Both fields default to "", so an item never filled in plays the default notification sound
	 * in playRing.
	 */
	class RingItem {
		public String title = "";
		public String path = "";
	}

	/**
	 * 关闭铃声
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Stops the preview whenever the fragment stops being the visible page.
		if (!isVisibleToUser) {
			stopPlayer();
		}
	}

}
