/*
 * Parses a JSON text response into a list of Category objects, each holding an id, a title and a
 * picture URL. parseCategories gives back a list only when the response has a "state" of "ok" and
 * a "category" array. It returns null for empty input, for any other state and for any JSON error.
 */
package com.taltedex.calendar.schedule;

import java.util.ArrayList;
import java.util.List;

import app.task.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类
 * 
 * 
 */
public class Category {

	int categoryId;
	String title;
	String picUrl;

	@Override
	public String toString() {
		return "Category [id=" + categoryId + ", title=" + title + ", pic=" + picUrl + "]";
	}

	/**
	 * Each array entry becomes one Category, and a missing key leaves that field at its default of
	 * 0 or null. For example, {"state":"ok","category":[{"id":3,"title":"A"}]} yields one Category
	 * with id 3, title "A" and picUrl null.
	 */
	public static List<Category> parseCategories(String response) {

		if (StringUtils.isEmpty(response)) {
			return null;
		}

		List<Category> categories = new ArrayList<Category>();

		JSONObject responseJson = null;

		try {
			responseJson = new JSONObject(response);
			if (responseJson.has("state") && responseJson.getString("state").equals("ok")) {

				// With org.json a missing "category" key throws JSONException here, so that case
				// ends in the catch and returns null rather than an empty list.
				JSONArray array = responseJson.getJSONArray("category");

				if (array != null) {
					for (int i = 0, size = array.length(); i < size; i++) {
						Category category = new Category();
						JSONObject categoryJson = array.getJSONObject(i);
						if (categoryJson.has("id")) {
							category.setCategoryId(categoryJson.getInt("id"));
						}
						if (categoryJson.has("title")) {
							category.setTitle(categoryJson.getString("title"));
						}
						if (categoryJson.has("pic")) {
							category.setPicUrl(categoryJson.getString("pic"));
						}
						categories.add(category);
					}

					return categories;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String pic) {
		this.picUrl = pic;
	}
}
