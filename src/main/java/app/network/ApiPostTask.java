package app.network;

import android.content.Context;

import app.task.HttpUtils;
import app.task.ProgressAsyncTask;

/**
 * 后台以表单 POST: execute(url, params), params 为 "k=v&k=v" (值会做 URL 编码)。
 * showDialog 为 true 且 Context 为 Activity 时显示进度框。
 * 结果在主线程回调: 有响应正文时 onSuccess, 否则 onFailure。
 */
public class ApiPostTask extends ProgressAsyncTask<String, Void, String> {

    public interface ResultCallback {
        void onSuccess(String result);

        void onFailure();
    }

    private final ResultCallback callback;

    public ApiPostTask(Context context, boolean showDialog, ResultCallback callback) {
        super(context);
        this.callback = callback;
        setShowDialog(showDialog);
    }

    @Override
    protected String runTask(String... params) {
        if (params == null || params.length == 0 || params[0] == null) {
            return null;
        }
        return HttpUtils.post(params[0], params.length > 1 ? HttpUtils.encodeQuery(params[1]) : "");
    }

    @Override
    protected void onTaskFinished(String result) {
        if (callback == null) {
            return;
        }
        if (result != null && result.length() > 0) {
            callback.onSuccess(result);
        } else {
            callback.onFailure();
        }
    }
}
