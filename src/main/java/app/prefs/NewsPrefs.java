/*
 * Caches news data in the "news_preferences" file opened in multi-process mode: an id, title and
 * JSON info strings, a pager index and a show-news switch. Each value has its own getter and
 * setter, and nothing here keeps the id, the info strings and the index consistent with one
 * another, so a caller that changes one must update the rest itself. String getters return "" and
 * the index 0 when unset; every write commits before returning.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class NewsPrefs {

    private SharedPreferences prefs;
    private static final String PREFS_NAME = "news_preferences";
    // 新闻ID
    private static final String KEY_NEWID = "newid";
    // 准备标题化新闻信息
    private static final String KEY_NEWS_TITLE_INFO = "news_title_info";
    // 准备json化新闻信息
    private static final String KEY_NEWS_INFO = "news_info";
    // 现在新闻的索引
    private static final String KEY_VIEWPAGER_POS = "viewpager_pos";
    // 是否显示新闻栏
    private  static final String KEY_SHOW_NEWS = "show_news";


    public NewsPrefs(Context context) {
        // 4 is Context.MODE_MULTI_PROCESS
        prefs = context.getSharedPreferences(PREFS_NAME, 4);
    }

    public String getNewid() {
        return prefs.getString(KEY_NEWID, "");
    }

    public void setNewid(String str) {
        prefs.edit().putString(KEY_NEWID, str).commit();
    }

    public String getNewsTitleInfo() {
        return prefs.getString(KEY_NEWS_TITLE_INFO, "");
    }

    public void setNewsTitleInfo(String info) {
        prefs.edit().putString(KEY_NEWS_TITLE_INFO, info).commit();
    }

    public String getNewsInfo() {
        return prefs.getString(KEY_NEWS_INFO, "");
    }

    public void setNewsInfo(String str) {
        prefs.edit().putString(KEY_NEWS_INFO, str).commit();
    }

    public int getViewpagerPos() {
        // 0 when unset; nothing checks it against the number of cached items.
        return prefs.getInt(KEY_VIEWPAGER_POS, 0);
    }

    public void setViewpagerPos(int pos) {
        prefs.edit().putInt(KEY_VIEWPAGER_POS, pos).commit();
    }


    /**
     * 设置是否显示新闻
     */
    public void setShowNews(boolean showNews) {
        prefs.edit().putBoolean(KEY_SHOW_NEWS,showNews).commit();
    }

    /**
     * 是否显示新闻
     */
    public boolean isShowNews() {
        // Off by default until setShowNews(true) is stored.
        return prefs.getBoolean(KEY_SHOW_NEWS, false);
    }

    /**
     * 清除
     */
    public void clear() {
        // Removes every key in news_preferences, so the show switch reverts to false and the
        // cached strings to "".
        prefs.edit().clear().commit();
    }
}
