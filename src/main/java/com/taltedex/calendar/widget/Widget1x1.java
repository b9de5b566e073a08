/*
 * Runs the 1x1 home-screen calendar widget, which shows today's day of month, lunar-calendar text
 * and a fixed title, and opens StartActivity when the image is tapped. buildViews fills a
 * RemoteViews through populateViews and adds the click intent. onUpdate, updateWidget and
 * updateAllWidgets send that view to the AppWidgetManager, and onReceive refreshes every placed
 * instance on each broadcast it gets. Enabling the widget turns on a separate WidgetReceiver
 * component through PackageManager.
 */
package com.taltedex.calendar.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.RemoteViews;

import app.reminder.DateUtil;

import com.taltedex.calendar.StartActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.weather.entities.LunarDate;

import java.util.Calendar;

public class Widget1x1 extends AppWidgetProvider {

	/**
	 * Hardcoded package for the WidgetReceiver ComponentName, used instead of
	 * context.getPackageName().
	 */
	private static final String packageName = "com.taltedex.calendar.classic";
	/**
	 * 创建1x1小部件
	 *
	 * @param context
	 * @return
	 */
	private static RemoteViews buildViews(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_1x1_layout);
		populateViews(views, context);
		// 点击响应
		Intent clickIntent = new Intent(context, StartActivity.class);
		// The extra and the action tag this launch as coming from the 1x1 widget.
		clickIntent.putExtra("widget1x1", true);
		clickIntent.setAction("widgt1x1.calendar");
		// NEW_TASK is needed because the activity is started from outside any existing activity
		// task.
		clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// WidgetScheduleHelper binds the intent to the img view, so only that view responds to
		// taps.
		WidgetScheduleHelper.setActivityClickIntent(context, Widget1x1.class, clickIntent, views,
				R.id.img);
		return views;
	}

	// 绘制文字部分Bitmap
	private static Bitmap createTitleBitmap(Context context) {
		float density = context.getApplicationContext().getResources().getDisplayMetrics().density;
		// Sizes are dp scaled by density and rounded by adding 0.5 before truncation; at density
		// 2.0, 70 dp gives (int)140.5 = 140 px.
		Bitmap myBitmap = Bitmap.createBitmap((int) (70 * density + 0.5f),
				(int) (80 * density + 0.5f), Bitmap.Config.ARGB_8888);
		Canvas myCanvas = new Canvas(myBitmap);
		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#ffffff"));
		paint.setTextSize((int) (16 * density + 0.5f));
		paint.setColor(Color.WHITE);
		paint.setShadowLayer(1, 0, 1, Color.BLACK);
		paint.setAntiAlias(true);
		// drawText takes the baseline as y, so 77 dp places the title near the bottom of the 80 dp
		// bitmap.
		myCanvas.drawText("玛雅日历", (int) (9 * density + 0.5f), (int) (77 * density + 0.5f), paint);
		return myBitmap;
	}

	// 绘制背景图片
	private static Bitmap createBackgroundBitmap(Context context) {
		float density = context.getApplicationContext().getResources().getDisplayMetrics().density;
		Bitmap myBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.main_icon_bg);
		Canvas myCanvas = new Canvas();
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		myCanvas.drawBitmap(myBitmap, 100 * density, 5 * density,
				paint);
		return myBitmap;
	}

	// 绘制日期数字部分Bitmap
	private static Bitmap createDayBitmap(Context context, Calendar c) {
		float density = context.getApplicationContext().getResources().getDisplayMetrics().density;
		Bitmap myBitmap = Bitmap.createBitmap((int) (70 * density + 0.5f),
				(int) (48 * density + 0.5f), Bitmap.Config.ARGB_8888);
		Canvas myCanvas = new Canvas(myBitmap);
		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#000000"));

		paint.setTextSize((int) (24 * density + 0.5f));
		paint.setFakeBoldText(true);
		paint.setAntiAlias(true);
		myCanvas.drawText(DateUtil.padTwo(c.get(Calendar.DAY_OF_MONTH)), (int) (25 * density + 0.5f),
				(int) (43 * density + 0.5f), paint);

		return myBitmap;
	}

	// 绘制农历部分Bitmap
	private static Bitmap createLunarBitmap(Context context, LunarDate ld) {
		float density = context.getApplicationContext().getResources().getDisplayMetrics().density;
		Bitmap myBitmap = Bitmap.createBitmap((int) (70 * density + 0.5f),
				(int) (60 * density + 0.5f), Bitmap.Config.ARGB_8888);
		Canvas myCanvas = new Canvas(myBitmap);
		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#000000"));
		paint.setTextSize((int) (9 * density + 0.5f));
		paint.setAntiAlias(true);
		myCanvas.drawText(ld.getLunarText(), (int) (23 * density + 0.5f), (int) (53 * density + 0.5f), paint);
		return myBitmap;
	}

	public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId) {
		// Each call builds fresh views, so the date reflects the moment of this update.
		appWidgetManager.updateAppWidget(appWidgetId, buildViews(context));
	}

	private static void populateViews(RemoteViews views, Context context) {
		Calendar cal = Calendar.getInstance();
		// The lunar text is derived from the same Calendar instance, so the day number and the
		// lunar text describe the same moment.
		LunarDate ld = new LunarDate(cal);

		views.setImageViewResource(R.id.img, R.drawable.main_icon_bg);
		// Plain string concatenation gives no padding, so the 5th shows as "5".
		views.setTextViewText(R.id.widget_day, cal.get(Calendar.DAY_OF_MONTH)+"");
		views.setTextViewText(R.id.data_lunar, ld.getLunarText());
		views.setTextViewText(R.id.widget_name,"玛雅日历");
	}

	public static boolean updateAllWidgets(Context context) {

		ComponentName componentName = new ComponentName(context, "com.taltedex.calendar.widget.Widget1x1");
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetId = appWidgetManager.getAppWidgetIds(componentName);
		// A null id array reports failure without touching any widget.
		if (appWidgetId == null) {
			return false;
		}
		int length = appWidgetId.length;
		for (int id : appWidgetId) {
			updateWidget(context, appWidgetManager, id);
		}
		// True only when at least one instance exists and was updated; an empty array returns
		// false.
		return length > 0;
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

	}

	@Override
	public void onDisabled(Context context) {
		// 其他小部件仍需要Widget接收器，保持启用
		this.setWidgetReceiver(context, true);
	}

	@Override
	public void onEnabled(Context context) {
		this.setWidgetReceiver(context, true);
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every broadcast delivered here, not just update broadcasts, redraws all instances before
		// the base class dispatches to onUpdate and the other callbacks.
		updateAllWidgets(context);
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// One RemoteViews is built and applied to all ids in the batch.
		appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context));
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * 对Widget接收器设置
	 * 
	 * @param enabled
	 */
	private void setWidgetReceiver(Context context, boolean enabled) {
		ComponentName componentName = new ComponentName(packageName, "com.taltedex.calendar.receiver.WidgetReceiver");
		PackageManager pm = context.getPackageManager();
		// DONT_KILL_APP changes the component state without killing the app's running process.
		pm.setComponentEnabledSetting(componentName,
				enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

}
