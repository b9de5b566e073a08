/*
 * doInBackground sets the failed flag on any fetch or parse failure, and onPostExecute reads it
 * after the background step, so a failure and a successful empty page stay distinct. request and
 * load differ only in their parameter names.
 */
package app.network;

import android.content.Context;

import app.task.HttpUtils;
import app.task.ProgressAsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 取一个新闻频道的一页（页码从 1 起）。request/load(类别, 页码)；取得时 onSuccess(列表，可为空)，
 * 请求或解析失败时 onFailure()，都在主线程回调。
 * <p>
 * 请求：GET {@value #NEWS_URL}?type=&lt;类别&gt;&amp;page=&lt;页码&gt;；
 * 应答：NewsItem 的 JSON 数组，或以 {"code":0,"data":[…]} 包着它。
 */
public class NewsPageTask extends ProgressAsyncTask<Object, Void, List<NewsItem>> {

    public static final String NEWS_URL = "https://www.vendor.example/calendar/news";

    public interface NewsPageListener {
        void onFailure();

        void onSuccess(List<NewsItem> list);
    }

    private final NewsPageListener listener;
    private boolean failed;

    public NewsPageTask(Context context, boolean showDialog, NewsPageListener listener) {
        super(context);
        this.listener = listener;
        setShowDialog(showDialog);
    }

    public void request(String category, int page) {
        execute(category, page);
    }

    public void load(String typeId, int page) {
        execute(typeId, page);
    }

    @Override
    protected List<NewsItem> doInBackground(Object... params) {
        Map<String, String> query = new LinkedHashMap<String, String>();
        // Both params must be passed or indexing throws; String.valueOf turns a null category into
        // the text "null" rather than dropping it. The LinkedHashMap keeps type before page in the
        // query.
        query.put("type", String.valueOf(params[0]));
        query.put("page", String.valueOf(params[1]));
        String body = HttpUtils.get(NEWS_URL, query);
        if (body == null || body.trim().length() == 0) {
            failed = true;
            return null;
        }
        try {
            String trimmed = body.trim();
            JSONArray array;
            if (trimmed.startsWith("[")) {
                array = new JSONArray(trimmed);
            } else {
                JSONObject json = new JSONObject(trimmed);
                // An object reply without a "data" array counts as an empty page, not a failure,
                // e.g. {"code":1} yields onSuccess with an empty list.
                array = json.optJSONArray("data");
                if (array == null) {
                    array = new JSONArray();
                }
            }
            return new Gson().fromJson(array.toString(), new TypeToken<List<NewsItem>>() {
            }.getType());
        } catch (Exception e) {
            failed = true;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<NewsItem> result) {
        super.onPostExecute(result);
        if (listener == null) {
            return;
        }
        if (failed) {
            listener.onFailure();
        } else {
            listener.onSuccess(result);
        }
    }
}
