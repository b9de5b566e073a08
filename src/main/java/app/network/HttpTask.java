/*
 * Each instance handles one request: the post flag chosen at construction sets the method,
 * doInBackground performs it off the main thread, and onPostExecute treats a null or empty body as
 * failure.
 */
package app.network;

import android.content.Context;
import android.os.AsyncTask;

import app.task.HttpUtils;

/**
 * 后台请求: execute(url, query)。post 为 true 时以表单 POST query, 否则 GET url?query;
 * query 中的值会做 URL 编码; url 为空时不请求。
 * 结果在主线程回调: 有响应正文时 onSuccess, 否则 onFailure。
 */
public class HttpTask extends AsyncTask<String, Void, String> {

    public interface HttpListener {
        void onSuccess(String body);

        void onFailure();
    }

    private final Context context;
    private final HttpListener listener;
    private final boolean post;

    public HttpTask(Context context, HttpListener listener) {
        this(context, listener, false);
    }

    public HttpTask(Context context, HttpListener listener, boolean post) {
        this.context = context;
        this.listener = listener;
        this.post = post;
    }

    @Override
    protected String doInBackground(String... params) {
        String url = params.length > 0 ? params[0] : null;
        // The query is encoded before the url check; a missing second parameter gives "", which
        // later selects a plain GET with nothing appended.
        String query = params.length > 1 ? HttpUtils.encodeQuery(params[1]) : "";
        if (url == null || url.length() == 0) {
            return null;
        }
        if (post) {
            return HttpUtils.post(url, query);
        }
        if (query.length() == 0) {
            return HttpUtils.get(url);
        }
        // Joins with '&' when the url already has a query, e.g. "x?a=1" with "b=2" gives
        // "x?a=1&b=2".
        return HttpUtils.get(url + (url.indexOf('?') < 0 ? "?" : "&") + query);
    }

    @Override
    protected void onPostExecute(String body) {
        if (listener == null) {
            return;
        }
        if (body != null && body.length() > 0) {
            listener.onSuccess(body);
        } else {
            listener.onFailure();
        }
    }
}
