/*
 * checkUpdate builds the query on the calling thread, runs the request in an anonymous AsyncTask
 * on the thread pool, and handles the result on the main thread in three branches: failure, up to
 * date, update. Only the update branch writes UpdatePrefs, so a failed or up-to-date check leaves
 * earlier stored values untouched. The listener hears nothing in the up-to-date case.
 */
package app.network;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.Map;

import app.prefs.UpdatePrefs;
import app.task.HttpUtils;

import com.taltedex.calendar.utils.DeviceUtil;

/**
 * 版本检查: GET 更新接口 (aidx, apkname, currentversion)。有新版本时把提示间隔、次数、说明、
 * 下载地址与版本号存入 UpdatePrefs 并回调 onUpdateAvailable; 请求失败时回调 onFailure。
 * showToast 为 true 时 (手动检查) 对"已是最新"与失败给出提示。
 */
public class UpdateCheckTask {

    public static final String UPDATE_URL = "https://www.vendor.example/app/AppUpdate?";

    public interface UpdateListener {
        void onUpdateAvailable(UpdateCheckResult result);

        void onFailure();
    }

    private final Context context;
    private final boolean showToast;
    private final UpdateListener listener;

    public UpdateCheckTask(Context context, boolean showToast, UpdateListener listener) {
        // Keeping the application context means the pending task holds no Activity reference; the
        // given context is used only when there is no application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.showToast = showToast;
        this.listener = listener;
    }

    public void checkUpdate() {
        // The LinkedHashMap keeps the query order aidx, apkname, currentversion.
        final Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("aidx", "50_");
        params.put("apkname", context.getPackageName());
        params.put("currentversion", String.valueOf(DeviceUtil.getVersionCode(context)));
        // THREAD_POOL_EXECUTOR lets the check run alongside other AsyncTasks instead of queueing
        // behind them on the serial default executor.
        new AsyncTask<Void, Void, UpdateCheckResult>() {
            // failed is set only in doInBackground and read in onPostExecute, which runs after it.
            // parse never returns null, so result is non-null whenever failed is false.
            private boolean failed;

            @Override
            protected UpdateCheckResult doInBackground(Void... voids) {
                String body = HttpUtils.get(UPDATE_URL, params);
                if (body == null || body.length() == 0) {
                    failed = true;
                    return null;
                }
                try {
                    return UpdateCheckResult.parse(body);
                } catch (org.json.JSONException e) {
                    failed = true;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(UpdateCheckResult result) {
                if (failed) {
                    if (showToast) {
                        Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
                    }
                    if (listener != null) {
                        listener.onFailure();
                    }
                    return;
                }
                if (!result.hasUpdate()) {
                    if (showToast) {
                        Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                UpdatePrefs prefs = new UpdatePrefs(context);
                prefs.setUpdateRate(result.updateRate);
                prefs.setUpdateTimes(result.updateTimes);
                prefs.setUpdateDesc(result.updateDesc);
                prefs.setApkUrl(result.apkUrl);
                prefs.setVersion(result.version);
                if (listener != null) {
                    listener.onUpdateAvailable(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
