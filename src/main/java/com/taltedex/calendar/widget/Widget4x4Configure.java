/*
 * Configuration activity for a 4x4 widget that lets the user pick one of four background styles.
 * onCreate sets a cancelled result, builds the screen and reads the target widget id from the
 * launching intent, finishing at once if none is given. Tapping a row sets selectedStyle and
 * redraws the highlight. The confirm button saves the style in WidgetPrefs, redraws that widget
 * through Widget4x4 and returns RESULT_OK with the id.
 */
package com.taltedex.calendar.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.prefs.WidgetPrefs;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.DeviceUtil;

public class Widget4x4Configure extends Activity implements OnClickListener {

	/**
	 * Stays INVALID_APPWIDGET_ID until onCreate reads EXTRA_APPWIDGET_ID from the intent.
	 */
	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	/**
	 * Index of the chosen style, 0 to 3, matching the four rows from top to bottom; it starts at
	 * 0, so the first row is highlighted when the screen opens.
	 */
	private int selectedStyle = 0;


	private TextView first_style,two_style,third_style,four_style;

	private ImageView first_check,two_check,third_check,four_check;


	/**
	 * Inflates the layout, caches the label and check views, wires the four row containers to this
	 * activity's onClick, then sets up the title bar and draws the initial highlight.
	 */
	private void initViews() {
		setContentView(R.layout.widget_4x4_configure_layout);

		RelativeLayout first_select = (RelativeLayout) findViewById(R.id.first_selected);

		RelativeLayout two_select = (RelativeLayout) findViewById(R.id.two_selected);

		RelativeLayout third_select = (RelativeLayout) findViewById(R.id.third_selected);

		RelativeLayout four_select = (RelativeLayout) findViewById(R.id.four_selected);

		first_style = (TextView) findViewById(R.id.firth_style);

		two_style = (TextView) findViewById(R.id.two_style);

		third_style = (TextView) findViewById(R.id.third_style);

		four_style = (TextView) findViewById(R.id.four_style);

		first_check = (ImageView) findViewById(R.id.first_radd);

		two_check = (ImageView) findViewById(R.id.two_radd);

		third_check = (ImageView) findViewById(R.id.third_radd);

		four_check = (ImageView) findViewById(R.id.four_radd);

		first_select.setOnClickListener(this);
		two_select.setOnClickListener(this);
		third_select.setOnClickListener(this);
		four_select.setOnClickListener(this);


		setupTitleBar();
		// Must run after the views are found, since updateSelection writes to every cached label
		// and check.
		updateSelection();
	}

	/**
	 * 初始化标题
	 */
	private void setupTitleBar() {

		TextView cancelButton = (TextView) findViewById(R.id.title_right_button);
		cancelButton.setBackgroundColor(Color.TRANSPARENT);
		cancelButton.setText("确定");
		// The right title button confirms, saving the selection and closing.
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveAndFinish();
			}
		});

		TextView backface = (TextView) findViewById(R.id.title_left_button);
		backface.setBackgroundColor(Color.TRANSPARENT);
		backface.setText("取消");
		// The left title button closes without saving, so the RESULT_CANCELED set in onCreate
		// stands.
		backface.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView titleText = (TextView) findViewById(R.id.title_text_button);
		titleText.setText("主题选择");

	}

	/**
	 * 更新选择
	 */
	private void updateSelection() {

		// All rows are first reset to grey and unchecked, then only the selected one is
		// highlighted; a value outside 0 to 3 leaves every row unchecked.
		first_style.setTextColor(Color.parseColor("#111111"));
		two_style.setTextColor(Color.parseColor("#111111"));
		third_style.setTextColor(Color.parseColor("#111111"));
		four_style.setTextColor(Color.parseColor("#111111"));

		first_check.setBackgroundResource(R.drawable.picker_box);
		two_check.setBackgroundResource(R.drawable.picker_box);
		third_check.setBackgroundResource(R.drawable.picker_box);
		four_check.setBackgroundResource(R.drawable.picker_box);

		if(selectedStyle ==0){
			first_style.setTextColor(Color.parseColor("#ef8f1c"));
			first_check.setBackgroundResource(R.drawable.picker_box_checked);
		}
		else if(selectedStyle==1){
			two_style.setTextColor(Color.parseColor("#ef8f1c"));
			two_check.setBackgroundResource(R.drawable.picker_box_checked);
		}
		else if(selectedStyle ==2){
			third_style.setTextColor(Color.parseColor("#ef8f1c"));
			third_check.setBackgroundResource(R.drawable.picker_box_checked);
		}
		else if(selectedStyle ==3){
			four_style.setTextColor(Color.parseColor("#ef8f1c"));
			four_check.setBackgroundResource(R.drawable.picker_box_checked);
		}
	}

	/**
	 * 保存
	 */
	private void saveAndFinish() {
		WidgetPrefs settings = new WidgetPrefs(this);
		// The style is persisted before the widget is redrawn, so the redraw can use the new
		// value.
		settings.setWidget4x4Bg(selectedStyle);

		// 更新widget
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		Widget4x4 widget = new Widget4x4();
		widget.updateWidget(this, appWidgetManager, appWidgetId);

		// 返回成功
		Intent resultValue = new Intent();
		// The host expects the widget id back in the result extras to confirm this instance.
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(Activity.RESULT_OK, resultValue);
		finish();
	}

	@Override 
	public void onClick(View v) {
		// Each of the four row ids maps to a fixed style index; clicks from other views change
		// nothing.
		switch (v.getId()) {
			case R.id.first_selected:
				selectedStyle =0;
				updateSelection();
				break;
			case R.id.two_selected:
				selectedStyle =1;
				updateSelection();
				break;
			case R.id.third_selected:
				selectedStyle = 2;
				updateSelection();
				break;

			case R.id.four_selected:
				selectedStyle = 3;
				updateSelection();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, which happens in initViews
		// below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Set first so that leaving the screen by any route other than confirm reports
		// cancellation to the widget host.
		setResult(RESULT_CANCELED);
		initViews();
		// 设置状态栏为主题色
		DeviceUtil.setStatusBarColor(this, getResources().getColor(R.color.main_color));
		// Find the widget id from the intent.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt( AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// If they gave us an intent without the widget id, just bail.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			// Without a widget id there is nothing to configure or report back to, so the screen
			// closes with the cancelled result.
			finish();
		}

	}
}
