/*
 * doInBackground fetches, normalises the reply to a bare array string via toArray, caches it when
 * usable and otherwise falls back to the cached copy; onPostExecute then delivers only a non-empty
 * list. A usable fresh reply always replaces the cache, while an empty or malformed one never
 * overwrites it.
 */
package app.network;

import android.content.Context;
import android.os.AsyncTask;

import app.prefs.NewsPrefs;
import app.task.HttpUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 取新闻频道列表，存入 NewsPrefs 的 news_title_info；取不到时用上次存下的列表。
 * 有频道时在主线程回调 onChannels。
 * <p>
 * 请求：GET {@value #CHANNELS_URL}；应答：ChannelItem 的 JSON 数组，或以 {"code":0,"data":[…]} 包着它。
 */
public class ChannelTask extends AsyncTask<Void, Void, List<ChannelItem>> {

    public static final String CHANNELS_URL = "https://www.vendor.example/calendar/news/channels";

    public interface ChannelListener {
        void onChannels(List<ChannelItem> channels);
    }

    private final NewsPrefs prefs;
    private final ChannelListener listener;

    public ChannelTask(Context context, ChannelListener listener) {
        this.prefs = new NewsPrefs(context);
        this.listener = listener;
    }

    @Override
    protected List<ChannelItem> doInBackground(Void... params) {
        String body = HttpUtils.get(CHANNELS_URL);
        String array = toArray(body);
        if (array != null) {
            // The normalised array is stored, not the raw body, so this task only ever caches a
            // bare JSON array, whichever reply form arrived.
            prefs.setNewsTitleInfo(array);
        } else {
            array = toArray(prefs.getNewsTitleInfo());
        }
        if (array == null) {
            return null;
        }
        try {
            return new Gson().fromJson(array, new TypeToken<List<ChannelItem>>() {
            }.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String toArray(String body) {
        if (body == null || body.trim().length() == 0) {
            return null;
        }
        try {
            String trimmed = body.trim();
            // A leading '[' means a bare array; anything else must be an object with a "data"
            // array. Empty arrays count as missing, so an empty reply falls back to the cache.
            JSONArray array = trimmed.startsWith("[") ? new JSONArray(trimmed) : new JSONObject(trimmed).optJSONArray("data");
            return array == null || array.length() == 0 ? null : array.toString();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<ChannelItem> channels) {
        if (channels != null && !channels.isEmpty() && listener != null) {
            listener.onChannels(channels);
        }
    }
}
