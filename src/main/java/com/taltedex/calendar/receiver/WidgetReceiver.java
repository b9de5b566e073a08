/*
 * Fans broadcasts out to the app's home-screen widgets and notifications through four independent
 * if-blocks, each matching its own set of actions. Time, date, user-present, connectivity,
 * widget-update and first-day actions refresh all six widget classes imported here and the week
 * notification. Weather actions refresh the 4x2 weather, 4x3 and 4x4 widgets and post the weather
 * notification. Schedule, birthday and first-day actions refresh the 4x4 and 4x3 widgets, and the
 * background-setup action refreshes only the 4x3 widget. The blocks are not chained with else, so
 * an action listed in several sets runs every matching block in turn.
 */
package com.taltedex.calendar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.taltedex.calendar.weather.widget.WeatherWidget4x2;
import com.taltedex.calendar.widget.WeatherScheduleWidget4x3;
import com.taltedex.calendar.widget.Widget1x1;
import com.taltedex.calendar.widget.Widget4x4;
import com.taltedex.calendar.widget.WidgetDaysMatter4x2;
import com.taltedex.calendar.widget.WidgetMonth4x2;

import app.notify.WeekCalendarNotifier;

import app.notify2.WeatherNotification;

public class WidgetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.intent.action.TIMEZONE_CHANGED") ||
                action.equals("android.intent.action.TIME_SET")||
                action.equals("android.intent.action.DATE_CHANGED")||
                action.equals(Intent.ACTION_USER_PRESENT)||action.equals(ConnectivityManager.CONNECTIVITY_ACTION)||
                action.equals("com.taltedex.calendar.action.widget.update")||action.equals("com.taltedex.calendar.action.firstday.change")) {

            // Each widget refresh sits in its own try, so a NoClassDefFoundError from one widget
            // class is swallowed and the remaining widgets and notifications still update.
            try{
                WeatherWidget4x2 weekWeatherWidget = new WeatherWidget4x2();
                weekWeatherWidget.refreshAllWidgets(context);
            }catch (java.lang.NoClassDefFoundError e){
            }

            try{
                WeatherScheduleWidget4x3 weatherScheduleWidget = new WeatherScheduleWidget4x3();
                weatherScheduleWidget.updateAllWidgets(context);
            }catch (java.lang.NoClassDefFoundError e){
            }
            try {
                Widget4x4 widget4x4 = new Widget4x4();
                widget4x4.updateAllWidgets(context);
            }catch (java.lang.NoClassDefFoundError e){

            }
            try {
                // The new instance is discarded; the refresh itself is a static call.
                new Widget1x1();
                Widget1x1.updateAllWidgets(context);
            }catch (java.lang.NoClassDefFoundError e){

            }

            try{
                WidgetMonth4x2 widgetCalendar4x2 = new WidgetMonth4x2();
                widgetCalendar4x2.refreshAllWidgets(context);
            }catch (java.lang.NoClassDefFoundError e){
            }

            try{
                WidgetDaysMatter4x2 widgetDaysMatter4x2 = new WidgetDaysMatter4x2();
                widgetDaysMatter4x2.updateAllWidgets(context);
            }catch (java.lang.NoClassDefFoundError e){
            }

            // The week notification is rebuilt on a separate thread, so onReceive returns without
            // waiting for it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WeekCalendarNotifier.showWeekNotification(context);
                }
            }).start();
        }
        // Weather actions skip the 1x1 and month widgets that the first block refreshes.
        if (action.equals("com.taltedex.calendar.weather.action.weather.update") ||
                action.equals("com.taltedex.calendar.weather.action.delete.sequence")||
                action.equals("com.taltedex.calendar.weather.action.all.weather.update")){

            try{
                WeatherWidget4x2 weekWeatherWidget = new WeatherWidget4x2();
                weekWeatherWidget.refreshAllWidgets(context);
            }catch (java.lang.NoClassDefFoundError e){
            }

            try{
                WeatherScheduleWidget4x3 weatherScheduleWidget = new WeatherScheduleWidget4x3();
                weatherScheduleWidget.updateAllWidgets(context);
            }catch (java.lang.NoClassDefFoundError e){
            }

            try {
                Widget4x4 widget4x4 = new Widget4x4();
                widget4x4.updateAllWidgets(context);
            }catch (java.lang.NoClassDefFoundError e){

            }

            // This call is outside any try, so an error thrown here ends onReceive before the
            // days-matter widget and the week notification below run.
            WeatherNotification.postNotification(context);

            try{
                WidgetDaysMatter4x2 widgetDaysMatter4x2 = new WidgetDaysMatter4x2();
                widgetDaysMatter4x2.updateAllWidgets(context);
            }catch (java.lang.NoClassDefFoundError e){
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    WeekCalendarNotifier.showWeekNotification(context);
                }
            }).start();
        }
        // The first-day change also matched the first block. For that action, Widget4x4 and
        // WeatherScheduleWidget4x3 are refreshed a second time here.
        if(action.equals("com.taltedex.calendar.action.schedule.update")
                || action.equals("com.taltedex.calendar.action.birthday.update")
                || action.equals("com.taltedex.calendar.action.firstday.change")){

            try {
                Widget4x4 widget4x4 = new Widget4x4();
                widget4x4.updateAllWidgets(context);
            }catch (java.lang.NoClassDefFoundError e){
            }

            try {
                WeatherScheduleWidget4x3 weatherScheduleWidget4x3 = new WeatherScheduleWidget4x3();
                weatherScheduleWidget4x3.updateAllWidgets(context);
            }catch (java.lang.NoClassDefFoundError e){
            }
        }

        // The background-setup action touches only the 4x3 widget.
        if(action.equals("com.taltedex.calendar.action.setup.widget.bg")){
            try {
                WeatherScheduleWidget4x3 weatherScheduleWidget = new WeatherScheduleWidget4x3();
                weatherScheduleWidget.updateAllWidgets(context);
            }catch (java.lang.NoClassDefFoundError e){
            }
        }
    }
}
