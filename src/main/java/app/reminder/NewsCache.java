/*
 * Reads and writes per-channel news lists in one JSON object held by NewsPrefs. Every call
 * reparses the whole stored string through readAll, and save writes all of it back, so channels a
 * save does not touch are carried over unchanged. getNews and saveNews pass straight through to
 * load and save.
 */
package app.reminder;

import android.content.Context;

import app.network.NewsItem;
import app.prefs.NewsPrefs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 各新闻频道的本地缓存：NewsPrefs 的 news_info 中存一个 JSON 对象，键为频道类别，值为该频道的新闻列表；
 * 键「类别#page」存该列表已取到的页数。
 */
public class NewsCache {

    /**
     * An unparsable store is treated as empty, so the next save replaces it with only the channel
     * being saved.
     */
    private static JSONObject readAll(NewsPrefs prefs) {
        String all = prefs.getNewsInfo();
        if (all != null && all.length() > 0) {
            try {
                return new JSONObject(all);
            } catch (JSONException e) {
                // 缓存损坏时从空开始
            }
        }
        return new JSONObject();
    }

    /** 频道的缓存新闻，没有则为 null */
    public static List<NewsItem> load(Context context, String key) {
        // The list is stored as a JSON string value, not a nested array, so it is read with
        // optString and then decoded by Gson in a second step.
        String json = readAll(new NewsPrefs(context)).optString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, new TypeToken<List<NewsItem>>() {
            }.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static List<NewsItem> getNews(Context context, String key) {
        return load(context, key);
    }

    /** 频道缓存已取到的页数，没有则为 1 */
    public static int loadPage(Context context, String key) {
        return readAll(new NewsPrefs(context)).optInt(key + "#page", 1);
    }

    /** 以新列表及其页数替换频道的缓存 */
    public static void save(Context context, String key, List<NewsItem> list, int page) {
        NewsPrefs prefs = new NewsPrefs(context);
        JSONObject all = readAll(prefs);
        try {
            // The list and its page count are both put before the single write at the end, so they
            // are stored together.
            all.put(key, new Gson().toJson(list));
            all.put(key + "#page", page);
        } catch (JSONException e) {
            return;
        }
        prefs.setNewsInfo(all.toString());
    }

    public static void saveNews(Context context, String key, List<NewsItem> list, int page) {
        save(context, key, list, page);
    }
}
