/*
 * Hosts the memorial edit fragment found in R.id.fragment and wires the title bar and the back key
 * to it. The fragment calls onResult with a type: types 1 and 2 show a save button that calls the
 * fragment's onRefresh and make back call its onHide; other types hide save and make back finish
 * the activity. The hardware back key always goes to onHide, and onResume asks the fragment to
 * update the title.
 */
package com.taltedex.calendar.birthday.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltedex.calendar.BaseFragmentActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.fragment.BaseFragment;
import com.taltedex.calendar.fragment.MemorialEditFragment;
import com.taltedex.calendar.utils.DeviceUtil;

import app.task.StringUtils;

public class EditMemorialActivity extends BaseFragmentActivity implements BaseFragment.ResultCallback {

	// 关闭事件，左侧关闭按钮
	View.OnClickListener closeListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			EditMemorialActivity.this.finish();
		}
	};

	// 左侧返回按钮事件
	View.OnClickListener fragmentBackListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			getEditFragment().onHide();
		}
	};

	// 右侧保存按钮事件
	View.OnClickListener saveListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			getEditFragment().onRefresh();
		}
	};

	View.OnClickListener fragmentActionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getEditFragment().onDataChanged();
		}
	};

	/**
	 * Fetched again on every call; onResume casts it to MemorialEditFragment, so the layout must
	 * hold that type.
	 */
	private BaseFragment getEditFragment() {
		return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memorial_edit_laoyut);

		DeviceUtil.setStatusBarColor(this, this.getResources().getColor(R.color.main_color));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 拦截返回事件
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			// Only the first back event is consumed and passed to the fragment, which decides
			// whether to leave; key repeats and other keys get the default handling.
			getEditFragment().onHide();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Stores the new intent so that later getIntent calls return it rather than the one that
		// started the activity.
		setIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		MemorialEditFragment EditMemorialFragment = (MemorialEditFragment) getEditFragment();
		EditMemorialFragment.updateTitle();
	}

	// 通知当前需要显示的顶部标题和已经编辑的信息（是添加，还是编辑）
	@Override
	public void onResult(int requestCode, int type, String title) {

		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.top_layout);

		// Does nothing when the layout has no top bar.
		if (topLayout == null) {
			return;
		}

		// 设置标题
		TextView titleView = (TextView) topLayout.findViewById(R.id.title_text);
		if (!StringUtils.isEmpty(title)) {
			titleView.setText(title);
		} else {
			// An empty title falls back to the create-memorial title.
			titleView.setText(R.string.create_memorial);
		}
		Button saveButton = (Button) findViewById(R.id.right_button);
		saveButton.setVisibility(View.INVISIBLE);

		ImageView backButton = (ImageView) topLayout.findViewById(R.id.left_button);

		// Types 1 and 2 are the editing states; in them, back also goes through the fragment
		// instead of closing the activity.
		if (type == 1 || type == 2) {

			// 保存再次显示
			saveButton.setVisibility(View.VISIBLE);
			saveButton.setText("保存");
			saveButton.setOnClickListener(saveListener);
			backButton.setOnClickListener(fragmentBackListener);

		} else {

			// 保存再次被关闭
			saveButton.setVisibility(View.GONE);

			// 当前显示界面，关闭
			backButton.setOnClickListener(closeListener);
		}
	}
}
