/*
 * Wraps a JSON array of follower records plus a total count, loaded from and written back to a
 * JSON string with the keys "count" and "followers". The position-based getters read the keys
 * "head", "n" and "u" from one record. They return "" or 0 when no array is loaded or when the
 * position has no object. removeFollower rebuilds the array and resets the count, and size changes
 * only when refreshSize is called.
 */
package com.taltedex.calendar.schedule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粉丝列表
 * 
 *
 */
public class FollowerList {

	/**
	 * Set from "count" on load, but replaced by the real array length after any removal.
	 */
	int totalCount = 0;
	int size = 0;

	JSONArray followers;

	/**
	 * Copies every entry except the one at position into a fresh array. For example, three
	 * followers with position 1 keep entries 0 and 2 and set totalCount to 2. A position outside
	 * the range copies everything.
	 */
	public void removeFollower(int position) {

		JSONArray newJsonArray = new JSONArray();

		for (int i = 0; i < followers.length(); i++) {
			if (i != position) {
				try {
					newJsonArray.put(followers.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		followers = newJsonArray;
		totalCount = newJsonArray.length();
	}

	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * Caches the array length in size. If no array is loaded, it returns the previous value, 0 at
	 * first.
	 */
	public int refreshSize() {
		if (followers != null) {
			size = followers.length();
		}
		return size;
	}

	public String getHeadImage(int position) {
		if (followers != null) {
			try {
				return followers.getJSONObject(position).optString("head");
			} catch (JSONException e) {
				return "";
			}
		}
		return "";
	}

	public String getNickname(int position) {
		if (followers != null) {
			try {
				return followers.getJSONObject(position).optString("n");
			} catch (JSONException e) {
				return "";
			}
		}
		return "";
	}

	public long getUserId(int position) {

		if (followers != null) {
			try {
				return followers.getJSONObject(position).optLong("u");
			} catch (JSONException e) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * totalCount is assigned before the array is read, so a string without "followers" still
	 * updates the count but keeps the old array. The exception is swallowed.
	 */
	public void loadFromJson(String s) {
		try {
			JSONObject json = new JSONObject(s);
			totalCount = json.optInt("count");
			followers = json.getJSONArray("followers");
		} catch (JSONException e) {
		}
	}

	public String toJson() {
		JSONObject json = new JSONObject();

		try {
			json.put("count", totalCount);
			json.put("followers", followers);
		} catch (JSONException e) {

		}

		return json.toString();
	}
}
