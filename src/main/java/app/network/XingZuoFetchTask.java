/*
 * Fetches one page of horoscope data for one sign on a background thread, caches it, and reports
 * the outcome to a listener on the main thread. doInBackground builds the query, calls
 * HttpUtils.get, unwraps an optional "data" object and checks it with Gson. Only then does it hand
 * the unwrapped JSON to XingZuoCache.putValue. The failed flag set in the background decides in
 * onPostExecute whether onFailure or onSuccess runs. doInBackground is overridden directly, so the
 * superclass's runTask chain is not used here.
 */
package app.network;

import android.content.Context;

import app.reminder.XingZuoCache;
import app.task.HttpUtils;
import app.task.ProgressAsyncTask;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 下载一个星座一页的运势并存入 XingZuoCache 读取的缓存。
 * execute(星座英文名, 页码, "")；成功（取得并能解析）时 onSuccess(true)，服务器无数据时 onSuccess(false)，
 * 请求失败时 onFailure()，都在主线程回调。
 * <p>
 * 请求：GET {@value #XINGZUO_URL}?sign=aries&page=1；
 * 应答：XingZuoData 的 JSON，或以 {"code":0,"data":{…}} 包着它。
 */
public class XingZuoFetchTask extends ProgressAsyncTask<Object, Void, Boolean> {

    public static final String XINGZUO_URL = "https://www.vendor.example/calendar/xingzuo";

    public interface XingZuoFetchListener {
        void onSuccess(Boolean result);

        void onFailure();
    }

    private final Context context;
    private final XingZuoFetchListener listener;
    private boolean failed;

    public XingZuoFetchTask(Context context, boolean showDialog, XingZuoFetchListener listener) {
        super(context);
        // The superclass keeps the caller's context for the progress dialog, which only shows for
        // an Activity; the cache write uses the application context when one exists.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
        setShowDialog(showDialog);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        String sign = String.valueOf(params[0]);
        // A missing or null second argument means page 1; a given value must be a Number, such as
        // an Integer.
        int page = params.length > 1 && params[1] != null ? ((Number) params[1]).intValue() : 1;
        Map<String, String> query = new LinkedHashMap<String, String>();
        query.put("sign", sign);
        query.put("page", String.valueOf(page));
        String body = HttpUtils.get(XINGZUO_URL, query);
        // An empty or null body, which HttpUtils returns for network errors and non-2xx replies,
        // counts as a failure rather than as "no data".
        if (body == null || body.trim().length() == 0) {
            failed = true;
            return false;
        }
        try {
            JSONObject json = new JSONObject(body);
            JSONObject data = json.optJSONObject("data");
            // The cached payload is the unwrapped object: for {"code":0,"data":{…}} only the inner
            // object is kept, so readers parse it directly as XingZuoData. If "data" is absent or
            // not an object, the whole reply is used.
            String payload = data != null ? data.toString() : json.toString();
            XingZuoData parsed = new Gson().fromJson(payload, XingZuoData.class);
            // A reply that parses but has no overall section means "no data": nothing is cached
            // and the listener gets onSuccess(false), not onFailure.
            if (parsed == null || parsed.getOverall() == null) {
                return false;
            }
            XingZuoCache.putValue(context, sign, page, payload);
            return true;
        } catch (Exception e) {
            failed = true;
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // When dismissOnFinish is on, the superclass closes the dialog before the listener runs.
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
