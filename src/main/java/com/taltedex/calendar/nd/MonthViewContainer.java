/*
 * Holds the month grid as two MonthView pages in a CalendarViewFlipper, one shown and one hidden.
 * A date change first loads the new date into the hidden page and then flips to it, either with a
 * slide in one of two directions or without animation. Settings and listeners go to both pages, so
 * whichever page is current behaves the same, while queries read the current page. On each
 * touch-down it asks the parent MainLayout not to intercept the gesture.
 */
package com.taltedex.calendar.nd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.DeviceUtil;

import java.util.Calendar;

public class MonthViewContainer extends RelativeLayout {

	public final static int MONTH_VIEW_ID = 0xC;

	public static final String FIRST_DAY_PREF_NAME = "first_day";
	public static final String FIRST_DAY_KEY = "first_day";

	public static final int FIRST_DAY_TYPE_NONE = 0;
	public static final int FIRST_DAY_TYPE_SUNDAY = 1;

	private int firstDayType;
	private int maxHeight;
	private int pagerHeight;
	private MainLayout parentLayout;
	private float touchStartX;
	private float touchStartY;
	private int touchSlop;
	private float density;

	private CalendarViewFlipper flipper;

	/**
	 * These animations are reused across flips. Each one slides horizontally by one full view
	 * width relative to itself, with no vertical motion. The prev pair moves content toward the
	 * left, and the next pair moves it toward the right.
	 */
	TranslateAnimation prevInAnimation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f,
			Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
	TranslateAnimation prevOutAnimation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1.0f,
			Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
	TranslateAnimation nextInAnimation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0f,
			Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
	TranslateAnimation nextOutAnimation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f,
			Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);

	public MonthViewContainer(Context context) {
		super(context);
		initState(context);
	}

	/**
	 * flipper must be assigned before createMonthView runs, because each MonthView is built with
	 * it.
	 */
	private void initFlipper(Context context) {
		flipper = new CalendarViewFlipper(context);
		flipper.addMonthView(createMonthView());
		flipper.addMonthView(createMonthView());
		flipper.getCurrentView().requestFocus();
		flipper.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				pagerHeight);
		// The flipper is pagerHeight tall and has a 20 dp bottom margin.
		params.bottomMargin = (int) (density * 20);
		addView(flipper, params);
		setBackground(context.getResources().getDrawable(
				R.drawable.calendar_month_view_bg));
	}

	private TextView yearText;
	private TextView monthText;
	private TextView weekText;

	/**
	 * Returns 2 when the stored first_day value is 0 or absent, and FIRST_DAY_TYPE_SUNDAY
	 * otherwise. The result becomes each page's initial firstDayType.
	 */
	private int readFirstDayType(Context context) {
		SharedPreferences firstDayPref = context.getSharedPreferences(
				FIRST_DAY_PREF_NAME, Context.MODE_PRIVATE);
		int dayType = FIRST_DAY_TYPE_NONE;
		if (dayType == firstDayPref.getInt(FIRST_DAY_KEY, 0))
			dayType = 2;
		else
			dayType = FIRST_DAY_TYPE_SUNDAY;
		return dayType;
	}

	@SuppressLint("NewApi")
	private void initState(Context context) {
		setId(MONTH_VIEW_ID);
		density = getContext().getResources().getDisplayMetrics().density;
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		firstDayType = readFirstDayType(context);
		// pagerHeight is the month grid height plus 10 dp, and maxHeight starts equal to it.
		pagerHeight = (DeviceUtil.getMonthViewHeight(context)) + (int) (10 * density);
		maxHeight = pagerHeight;
		// Runs last because the flipper's layout uses pagerHeight and the pages use firstDayType.
		initFlipper(context);
	}

	/**
	 * Each page starts on today's date, with the current firstDayType and the grid height from
	 * DeviceUtil.
	 */
	public View createMonthView() {
		MonthView monthView = new MonthView(getContext(),flipper);
		monthView.setParent(this);
		monthView.initialize(Calendar.getInstance(), firstDayType,
				DeviceUtil.getMonthViewHeight(getContext()));
		monthView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		return monthView;
	}

	/**
	 * Both directions fill the hidden page and call flipToNext, so only the animation pair
	 * differs. A duration of 500 ms is set on every animated call.
	 */
	public void changeDateForward(Calendar date, boolean animation) {
		getNextView().updateDate(getContext(), date, date);
		if (animation) {
			nextInAnimation.setDuration(500);
			nextOutAnimation.setDuration(500);
			flipper.setInAnimation(nextInAnimation);
			flipper.setOutAnimation(nextOutAnimation);
			flipper.flipToNext();
		} else {
			flipper.flipWithoutAnimation();
		}
	}

	/**
	 * Same steps as changeDateForward, using the prev animation pair.
	 */
	public void changeDateBackward(Calendar date, boolean animation) {
		getNextView().updateDate(getContext(), date, date);
		if (animation) {
			prevInAnimation.setDuration(500);
			prevOutAnimation.setDuration(500);
			flipper.setInAnimation(prevInAnimation);
			flipper.setOutAnimation(prevOutAnimation);
			flipper.flipToNext();
		} else {
			flipper.flipWithoutAnimation();
		}
	}

	/**
	 * Needs setParent to have been called first.
	 */
	public void allowParentTouch() {
		parentLayout.requestDisallowInterceptTouchEvent(false);
	}

	public MonthView getCurrentView() {
		return ((MonthView) flipper.getCurrentView());
	}

	public int getFirstDayType() {
		return firstDayType;
	}

	public int getLineHeight() {
		return ((MonthView) flipper.getCurrentView()).getLineHeight();
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	/**
	 * Gives the current page's line height, the same value getLineHeight returns.
	 */
	public int getMinHeight() {
		return ((MonthView) flipper.getCurrentView()).getLineHeight();
	}

	public MonthView getNextView() {
		return (MonthView) flipper.getNextView();
	}

	public Calendar getSelectedDate() {
		return ((MonthView) flipper.getCurrentView()).getSelected();
	}

	public int getWeekThresHold() {
		MonthView monthView = ((MonthView) flipper.getCurrentView());
		return monthView.getMarginTop() - (monthView.getHeight() / 6 - getLineHeight())
				+ monthView.getCurrentLine()
				* (getLineHeight() + monthView.getMarginTop());
	}

	public void refreshMonthViews() {
		((MonthView) flipper.getCurrentView()).refreshData();
		((MonthView) flipper.getNextView()).refreshData();
	}

	public void loadSpecialDays() {
		((MonthView) flipper.getCurrentView()).getSpecialDays();
		((MonthView) flipper.getNextView()).getSpecialDays();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false leaves the whole gesture to the pages. With no parent set, nothing is
		// requested.
		if (event.getAction() == MotionEvent.ACTION_DOWN && parentLayout != null) {
			parentLayout.requestDisallowInterceptTouchEvent(true);
		}
		return false;
	}

	/**
	 * Pushed to both pages, since either one may be current after a flip.
	 */
	public void setFirstDayType(int firstDayType) {
		this.firstDayType = firstDayType;
		MonthView current = ((MonthView) flipper.getCurrentView());
		MonthView next = ((MonthView) flipper.getNextView());
		current.setFirstDayType(firstDayType);
		next.setFirstDayType(firstDayType);
	}

	public void setOnDateChangedListener(
			BaseCalendarView.OnDateChangedListener onDateChangedListener) {
		((MonthView) flipper.getCurrentView())
				.setOnDateChangedListener(onDateChangedListener);
		((MonthView) flipper.getNextView())
				.setOnDateChangedListener(onDateChangedListener);
	}

	public void setParent(MainLayout parent) {
		parentLayout = parent;
	}

	/**
	 * Only the current page changes. The hidden page keeps its own selection.
	 */
	public void setSelectedDate(Calendar date) {
		((MonthView) flipper.getCurrentView()).setSelected(date);
	}

	public MonthViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initState(context);
	}

	public MonthViewContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initState(context);
	}

}
