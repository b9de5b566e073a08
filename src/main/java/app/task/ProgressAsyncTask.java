/*
 * Wraps AsyncTask with an optional ProgressDialog that opens in onPreExecute and closes on
 * completion or cancellation. The background and completion steps are each a chain of overridable
 * methods, each calling the next, ending in doWork returning null and an empty onResult. A
 * subclass overrides whichever link it uses, and overriding an earlier link cuts off the later
 * ones. Dialog settings must be made before the task starts, because onPreExecute reads them once.
 * Cancelling the dialog cancels the task.
 */
package app.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * 带进度对话框的 AsyncTask。
 * <p>
 * 各处子类用不同的方法名实现同一件事, 这里一并支持:
 * 后台工作 doInBackground ≡ runTask ≡ runInBackground ≡ loadInBackground ≡ doWork;
 * 开始时 onPreExecute → onTaskStarted; 结束时 onPostExecute → onTaskFinished ≡ postLoad ≡ onResult;
 * 启动 execute ≡ start ≡ startTask; 提示文字 setMessage ≡ setMessageRes ≡ setProgressMessage ≡ showMessage;
 * 是否显示对话框 setShowDialog ≡ setShowProgress ≡ setShowProgressDialog。
 * 对话框只在 Context 为未结束的 Activity 时显示。
 */
public abstract class ProgressAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final Context taskContext;
    private ProgressDialog progressDialog;
    private boolean showDialog = true;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = false;
    private boolean dismissOnFinish = true;
    /**
     * 0 means no message; any other value is read as a string resource id when the dialog is
     * built.
     */
    private int messageRes = 0;

    public ProgressAsyncTask(Context context) {
        this.taskContext = context;
    }

    public Context getTaskContext() {
        return taskContext;
    }

    public void setShowDialog(boolean show) {
        this.showDialog = show;
    }

    public void setShowProgress(boolean show) {
        setShowDialog(show);
    }

    public void setShowProgressDialog(boolean show) {
        setShowDialog(show);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
    }

    /**
     * 结束时是否关闭对话框 (false 时由调用方关闭)
     */
    public void setDismissOnFinish(Boolean dismiss) {
        // Null is treated as true, the default.
        this.dismissOnFinish = dismiss == null || dismiss;
    }

    public void setMessage(int resId) {
        this.messageRes = resId;
    }

    public void setMessageRes(int resId) {
        setMessage(resId);
    }

    public void setProgressMessage(int resId) {
        setMessage(resId);
    }

    public void showMessage(int resId) {
        setMessage(resId);
    }

    public void start(Params... params) {
        execute(params);
    }

    /**
     * 无参数启动 (后台方法收到的参数数组为 null)
     */
    public void startTask() {
        // Subclasses that read params[0], such as XingZuoFetchTask, must be started with arguments
        // through start or execute instead.
        execute((Params[]) null);
    }

    @Override
    protected void onPreExecute() {
        // A non-Activity context or a finishing Activity gets no dialog, since a dialog needs a
        // live Activity window; onTaskStarted runs either way.
        if (showDialog && taskContext instanceof Activity && !((Activity) taskContext).isFinishing()) {
            progressDialog = new ProgressDialog(taskContext);
            if (messageRes != 0) {
                progressDialog.setMessage(taskContext.getString(messageRes));
            }
            progressDialog.setCancelable(cancelable);
            progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            if (cancelable) {
                progressDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(android.content.DialogInterface dialog) {
                        // cancel(true) may interrupt the background thread, and AsyncTask then
                        // calls onCancelled instead of onPostExecute, so onTaskFinished and its
                        // chain do not run.
                        cancel(true);
                    }
                });
            }
            progressDialog.show();
        }
        onTaskStarted();
    }

    protected void onTaskStarted() {
    }

    @Override
    protected Result doInBackground(Params... params) {
        return runTask(params);
    }

    protected Result runTask(Params... params) {
        return runInBackground(params);
    }

    protected Result runInBackground(Params... params) {
        return loadInBackground(params);
    }

    protected Result loadInBackground(Params... params) {
        return doWork(params);
    }

    protected Result doWork(Params... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Result result) {
        // The dialog is closed before onTaskFinished runs, so result handlers start with it
        // already gone.
        if (dismissOnFinish) {
            dismissDialog();
        }
        onTaskFinished(result);
    }

    @Override
    protected void onCancelled() {
        // Cancellation always closes the dialog, whatever setDismissOnFinish says.
        dismissDialog();
    }

    protected void onTaskFinished(Result result) {
        postLoad(result);
    }

    protected void postLoad(Result result) {
        onResult(result);
    }

    protected void onResult(Result result) {
    }

    /**
     * 关闭进度对话框
     */
    private void dismissDialog() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException ignored) {
                // 所属窗口已销毁
            }
            // Clearing the reference, even when dismiss threw, makes any later call a no-op.
            progressDialog = null;
        }
    }
}
