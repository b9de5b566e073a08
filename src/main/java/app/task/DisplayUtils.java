/*
 * Reads screen size and density from the context's display metrics and converts dp to pixels. It
 * also works out the status bar height and launches a WeChat mini program through the Tencent open
 * SDK. getStatusBarHeight falls back step by step from the window's visible frame to the system
 * dimension resource to a fixed 24 dp.
 */
package app.task;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 屏幕尺寸、密度与状态栏
 */
public class DisplayUtils {

    /** 微信开放平台的应用 id (与分享使用的相同) */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /** 小程序原始 id */
    public static final String MINI_PROGRAM_ID = "YOUR_MINI_PROGRAM_ID";

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static float getDensity(Context context) {
        return metrics(context).density;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 7 dp at
        // density 1.5 is 10.5 and becomes 11, while 24 dp at density 2.75 is 66.0 and stays 66.
        return (int) (dp * getDensity(context) + 0.5F);
    }

    /**
     * 状态栏高度: 窗口可见区域的上边界, 窗口尚未布局时取系统的 status_bar_height
     */
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The visible frame's top is 0 before the window is laid out, so only a positive value is
        // trusted.
        if (frame.top > 0) {
            return frame.top;
        }
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : dpToPx(activity, 24);
    }

    /**
     * 打开微信小程序; 未安装微信时提示
     */
    public static void openMiniProgram(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID);
        // The check returns before any request is built, so nothing is sent when WeChat is absent.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = MINI_PROGRAM_ID;
        // The release type opens the published mini program rather than a development or preview
        // build.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }
}
