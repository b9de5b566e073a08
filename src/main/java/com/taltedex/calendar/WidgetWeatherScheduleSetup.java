/*
 * Presets the style radio group and the type checkboxes from the saved preferences. On OK, save
 * rebuilds both values from the controls, commits them together with runBackground true,
 * broadcasts only to this package and returns the widget id. RESULT_CANCELED is set first, so
 * leaving without OK cancels placing the widget.
 */
package com.taltedex.calendar;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.taltedex.calendar.classic.R;

/**
 * 天气日程小组件（4x3）的设置页：背景样式（0 默认，1 白色，2 蓝色）和列表显示的条目类型。
 * 写入 widgetScheduleWeather4x3 的 selectedPosition 和 cids（类型代码以逗号结尾，如 "1,2,"），
 * 再发出 com.taltedex.calendar.action.setup.widget.bg，由 WidgetReceiver 刷新小组件。
 * 作为小组件的配置页启动时（带 EXTRA_APPWIDGET_ID）返回 RESULT_OK。
 */
public class WidgetWeatherScheduleSetup extends Activity {

	public static final String PREFS_NAME = "widgetScheduleWeather4x3";
	public static final String ACTION_SETUP_BG = "com.taltedex.calendar.action.setup.widget.bg";

	/**
	 * The index into STYLE_IDS is what gets stored as selectedPosition. TYPE_IDS and TYPE_CODES
	 * are parallel arrays: the same index pairs a checkbox with its code.
	 */
	private static final int[] STYLE_IDS = {R.id.style_default, R.id.style_white, R.id.style_blue};
	private static final int[] TYPE_IDS = {R.id.type_schedule, R.id.type_birthday, R.id.type_memorial, R.id.type_task, R.id.type_group};
	private static final String[] TYPE_CODES = {"1", "2", "3", "4", "44"};

	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_weather_schedule_setup_layout);
		// 用户直接返回时不添加小组件
		setResult(RESULT_CANCELED);
		appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// A stored index outside 0..2 falls back to the default style.
		int selectedPosition = settings.getInt("selectedPosition", 0);
		((RadioGroup) findViewById(R.id.style_group)).check(STYLE_IDS[selectedPosition >= 0 && selectedPosition < STYLE_IDS.length ? selectedPosition : 0]);
		// 未设置过时与小组件 onEnabled 的默认值一致
		String cids = "," + settings.getString("cids", "1,2,22,");
		// A leading comma lets each code be matched as ",code,". Example: the default "1,2,22,"
		// becomes ",1,2,22,", which matches "2" but not "4"; likewise ",4," never matches inside
		// ",44,". Code 22 has no checkbox here, so save writes back only checked codes from
		// TYPE_CODES.
		for (int i = 0; i < TYPE_IDS.length; i++) {
			((CheckBox) findViewById(TYPE_IDS[i])).setChecked(cids.contains("," + TYPE_CODES[i] + ","));
		}

		findViewById(R.id.setup_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		int checkedId = ((RadioGroup) findViewById(R.id.style_group)).getCheckedRadioButtonId();
		int selectedPosition = 0;
		// When no button is checked, the id is -1, nothing matches, and position 0 is saved.
		for (int i = 0; i < STYLE_IDS.length; i++) {
			if (STYLE_IDS[i] == checkedId) {
				selectedPosition = i;
			}
		}
		StringBuilder cids = new StringBuilder();
		for (int i = 0; i < TYPE_IDS.length; i++) {
			if (((CheckBox) findViewById(TYPE_IDS[i])).isChecked()) {
				// Each code is followed by a comma. Schedule and task checked gives "1,4,";
				// nothing checked gives "".
				cids.append(TYPE_CODES[i]).append(",");
			}
		}

		SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, 0).edit();
		editor.putInt("selectedPosition", selectedPosition);
		editor.putString("cids", cids.toString());
		editor.putBoolean("runBackground", true);
		// commit writes synchronously, so the values are on disk before the broadcast is sent.
		editor.commit();

		Intent broadcast = new Intent(ACTION_SETUP_BG);
		// Limits delivery to receivers in this app.
		broadcast.setPackage(getPackageName());
		sendBroadcast(broadcast);

		Intent result = new Intent();
		// When opened outside widget configuration, INVALID_APPWIDGET_ID is returned unchanged.
		result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_OK, result);
		finish();
	}
}
