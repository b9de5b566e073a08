/*
 * Builds a loading dialog from a fixed style and layout; all three public methods return a new
 * dialog made by create.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;

import com.taltedex.calendar.classic.R;

/**
 * 生活服务页请求数据时显示的"加载中"对话框。调用方自己 show/dismiss。
 * 各页面以 create / createLoadingDialog / createDialog 三种叫法取用，同一个对话框。
 */
public class LoadingDialogs {

    public static Dialog create(Context context) {
        Dialog dialog = new Dialog(context, R.style.customAlertDialog);
        dialog.setContentView(R.layout.loading_dialog_layout);
        // Back can cancel it, but taps outside do not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static Dialog createLoadingDialog(Context context) {
        return create(context);
    }

    public static Dialog createDialog(Context context) {
        return create(context);
    }
}
