/*
 * Maps a numeric weather condition code to a drawable resource id for three uses: the in-app
 * weather icon, the large notification icon and the status bar icon. Each method builds a 47-entry
 * table indexed directly by the code, so only codes 0 to 46 are looked up. Any other code gets a
 * fallback drawable instead of an array index. Codes without their own artwork, such as 11, 12, 21
 * to 28 and 37 to 44, point at a shared default drawable.
 */
package com.taltedex.calendar.weather.entities;

import com.taltedex.calendar.classic.R;

public class WeatherIcons {
	
	
	/**
	 * 获取天气图标
	 */
	public static int getWeatherIcon(int condition) {

		// The position in the array is the condition code, so the order must not change. A new
		// code needs an entry at its index and a matching change to the bound check. The array is
		// rebuilt on every call.
		int[] icon = new int[]{
				R.drawable.weather0,
				R.drawable.weather_1,
				R.drawable.weather_2,
				R.drawable.weather_3,
				R.drawable.weather_4,
				R.drawable.weather_5,
				R.drawable.weather_6,
				R.drawable.weather_7,
				R.drawable.weather_8,
				R.drawable.weather_9,
				R.drawable.weather_10,
				R.drawable.weather0,
				R.drawable.weather0,
				R.drawable.weather_13,
				R.drawable.weather_14,
				R.drawable.weather_15,
				R.drawable.weather_16,
				R.drawable.weather_17,
				R.drawable.weather_18,
				R.drawable.weather_19,
				R.drawable.weather_20,
				R.drawable.weather0,
				R.drawable.weather0,
				R.drawable.weather0,
				R.drawable.weather0,
				R.drawable.weather0,
				R.drawable.weather0,
				R.drawable.weather0,
				R.drawable.weather0,
				R.drawable.weather_29,
				R.drawable.weather_30,
				R.drawable.weather_31,
				R.drawable.weather_32,
				R.drawable.weather_33,
				R.drawable.weather_34,
				R.drawable.weather_35,
				R.drawable.weather_36,
				R.drawable.weather0,
				R.drawable.weather0,
				R.drawable.weather0,
				R.drawable.weather0,
				R.drawable.weather0,
				R.drawable.weather0,
				R.drawable.weather0,
				R.drawable.weather0,
				R.drawable.weather_45,
				R.drawable.weather_46
		};

		
		// The 47-entry table accepts codes 0 to 46. For example, 5 returns weather_5, while 47 or
		// -1 return weather_3 instead of throwing ArrayIndexOutOfBoundsException.
		if((condition >= 47)||(condition < 0))
		{
			return R.drawable.weather_3;
		}
		return icon[condition];
	}
	
	/**
	 * 获取通知栏的中央图标
	 */
	public static int getNotifyIcon(int condition) {

		// Same index layout as the in-app table but drawn from the weather_notify set; unassigned
		// codes point at weather_notify0.
		int[] icon = new int[]{
				R.drawable.weather_notify0,
				R.drawable.weather_notify1,
				R.drawable.weather_notify2,
				R.drawable.weather_notify3,
				R.drawable.weather_notify4,
				R.drawable.weather_notify5,
				R.drawable.weather_notify6,
				R.drawable.weather_notify7,
				R.drawable.weather_notify8,
				R.drawable.weather_notify9,
				R.drawable.weather_notify10,
				R.drawable.weather_notify0,
				R.drawable.weather_notify0,
				R.drawable.weather_notify13,
				R.drawable.weather_notify14,
				R.drawable.weather_notify15,
				R.drawable.weather_notify16,
				R.drawable.weather_notify17,
				R.drawable.weather_notify18,
				R.drawable.weather_notify19,
				R.drawable.weather_notify20,
				R.drawable.weather_notify0,
				R.drawable.weather_notify0,
				R.drawable.weather_notify0,
				R.drawable.weather_notify0,
				R.drawable.weather_notify0,
				R.drawable.weather_notify0,
				R.drawable.weather_notify0,
				R.drawable.weather_notify0,
				R.drawable.weather_notify29,
				R.drawable.weather_notify30,
				R.drawable.weather_notify31,
				R.drawable.weather_notify32,
				R.drawable.weather_notify33,
				R.drawable.weather_notify34,
				R.drawable.weather_notify35,
				R.drawable.weather_notify36,
				R.drawable.weather_notify0,
				R.drawable.weather_notify0,
				R.drawable.weather_notify0,
				R.drawable.weather_notify0,
				R.drawable.weather_notify0,
				R.drawable.weather_notify0,
				R.drawable.weather_notify0,
				R.drawable.weather_notify0,
				R.drawable.weather_notify45,
				R.drawable.weather_notify46
		};

		
		// Out-of-range codes fall back to weather_notify0, the same drawable used for unassigned
		// codes.
		if((condition >= 47)||(condition < 0))
		{
			return R.drawable.weather_notify0;
		}
		return icon[condition];
	}
	
	/**
	 * 获取通知栏的图标
	 */
	public static int getNotifyStatusIcon(int condition) {

		// Same 47 positions, but codes 20, 21, 22, 26, 27, 28, 39 and 40 take drawables from the
		// weather_notify set rather than weather_notify_icon. The other unassigned codes use
		// weather_notify_icon.
		int[] icon = new int[]{
				R.drawable.weather_notify_icon,
				R.drawable.weather_notify_icon1,
				R.drawable.weather_notify_icon2,
				R.drawable.weather_notify_icon3,
				R.drawable.weather_notify_icon4,
				R.drawable.weather_notify_icon5,
				R.drawable.weather_notify_icon6,
				R.drawable.weather_notify_icon7,
				R.drawable.weather_notify_icon8,
				R.drawable.weather_notify_icon9,
				R.drawable.weather_notify_icon10,
				R.drawable.weather_notify_icon,
				R.drawable.weather_notify_icon,
				R.drawable.weather_notify_icon13,
				R.drawable.weather_notify_icon14,
				R.drawable.weather_notify_icon15,
				R.drawable.weather_notify_icon16,
				R.drawable.weather_notify_icon17,
				R.drawable.weather_notify_icon18,
				R.drawable.weather_notify_icon19,
				R.drawable.weather_notify20,
				R.drawable.weather_notify0,
				R.drawable.weather_notify0,
				R.drawable.weather_notify_icon,
				R.drawable.weather_notify_icon,
				R.drawable.weather_notify_icon,
				R.drawable.weather_notify0,
				R.drawable.weather_notify0,
				R.drawable.weather_notify0,
				R.drawable.weather_notify_icon29,
				R.drawable.weather_notify_icon30,
				R.drawable.weather_notify_icon31,
				R.drawable.weather_notify_icon32,
				R.drawable.weather_notify_icon33,
				R.drawable.weather_notify_icon34,
				R.drawable.weather_notify_icon35,
				R.drawable.weather_notify_icon36,
				R.drawable.weather_notify_icon,
				R.drawable.weather_notify_icon,
				R.drawable.weather_notify0,
				R.drawable.weather_notify0,
				R.drawable.weather_notify_icon,
				R.drawable.weather_notify_icon,
				R.drawable.weather_notify_icon,
				R.drawable.weather_notify_icon,
				R.drawable.weather_notify_icon45,
				R.drawable.weather_notify_icon46
		};
		
		// Codes outside 0 to 46 return weather_notify_icon, the generic status icon.
		if((condition >= 47)||(condition < 0))
		{
			return R.drawable.weather_notify_icon;
		}
		return icon[condition];
	}

}
