/*
 * Static helpers for the status bar, app metadata, screen sizes, storage paths, APK install and
 * segmented RSA encryption. getScreenWidth and getScreenHeight read the sizes that saveDisplaySize
 * writes to the DISPLAY_PREFS preferences file. Until something has been saved there, they fall
 * back to the live display metrics. setStatusBarStyle calls setStatusBarColorWithMode, which calls
 * setStatusBarColor and then setDarkIcons, and each step returns early when the API level is too
 * low.
 */
package com.taltedex.calendar.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import javax.crypto.Cipher;

import com.taltedex.calendar.classic.R;

/**
 * 设备与应用信息、屏幕尺寸、状态栏、安装包等工具
 */
public class DeviceUtil {

    /**
     * 服务器公钥 (RSA 1024, X.509/Base64), 用于 rsaEncryptSegments; 对应的私钥在服务器一方
     */
    private static final String SERVER_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCu6o91Hjcy6eAk9zu6Eii0cPk3lpAPEN0EgW1OgzyHX6V2p7lzTjGoM4XU7nDwWIGwq+nuy51NwmKvzP3CxLzmEWZV7aAa1U/T/4zyUCXOFhjwVxx6KZnp0kBGIg7B10IaDAlSK+0jMb377dH8Ah8iJSACYW3yh5KaaKfAEdNSRQIDAQAB";

    /**
     * Preferences file name shared by saveDisplaySize (which writes it) and
     * getScreenWidth/getScreenHeight (which read it), under the keys "width" and "height".
     */
    private static final String DISPLAY_PREFS = "display_size";

    // ---------------- 状态栏 ----------------

    /**
     * 状态栏颜色 (API 21+)
     */
    public static void setStatusBarColor(Activity activity, int color) {
        // Window.setStatusBarColor only exists from API 21, so a null activity or an older
        // platform makes this a no-op.
        if (activity == null || Build.VERSION.SDK_INT < 21) {
            return;
        }
        Window window = activity.getWindow();
        // The platform ignores the status bar color unless the translucent flag is cleared and the
        // window draws the system bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * 状态栏颜色, darkIcons 为 true 时状态栏图标与文字为深色 (API 23+)
     */
    public static void setStatusBarColorWithMode(Activity activity, int color, boolean darkIcons) {
        setStatusBarColor(activity, color);
        // Icon darkness needs API 23, so on API 21–22 only the color changes.
        setDarkIcons(activity, darkIcons);
    }

    /**
     * 内容延伸到状态栏下 (透明状态栏) 并设置其颜色与图标深浅
     */
    public static void setStatusBarStyle(Activity activity, int color, boolean darkIcons) {
        if (activity == null || Build.VERSION.SDK_INT < 21) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // The new bits are ORed into the current visibility flags so that flags set elsewhere are
        // kept. LAYOUT_FULLSCREEN lets the content draw under the status bar, and LAYOUT_STABLE
        // keeps the insets fixed.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setStatusBarColorWithMode(activity, color, darkIcons);
    }

    private static void setDarkIcons(Activity activity, boolean darkIcons) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23; below that, icons keep the platform
        // default.
        if (activity == null || Build.VERSION.SDK_INT < 23) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (darkIcons) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // Only the light-status-bar bit is cleared, so any other visibility flags stay as they
            // were.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * 收起通知栏 (StatusBarManager.collapsePanels)
     */
    public static void collapseStatusBar(Context context) {
        try {
            // The "statusbar" service is reached through reflection: on API 17+ the method is
            // "collapsePanels", before that "collapse". Any failure, such as a missing method or a
            // denied permission, is printed and otherwise ignored.
            Object service = context.getSystemService("statusbar");
            if (service == null) {
                return;
            }
            Method collapse = service.getClass().getMethod(Build.VERSION.SDK_INT >= 17 ? "collapsePanels" : "collapse");
            collapse.invoke(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------- 应用信息 ----------------

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Both a missing package info and a null versionName give "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 应用 meta-data 中 key 的值 (字符串或数字); 没有时为 ""
     */
    public static String getMetaData(Context context, String key) {
        try {
            // String.valueOf turns numeric meta-data into text, so an integer value 123 comes back
            // as "123". A missing bundle, a missing key or a lookup failure all give "".
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 渠道名 (meta-data BaiduMobAd_CHANNEL)
     */
    public static String getChannel(Context context) {
        return getMetaData(context, "BaiduMobAd_CHANNEL");
    }

    // ---------------- 屏幕 ----------------

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static float getDensity(Context context) {
        return metrics(context).density;
    }

    /**
     * 屏幕宽度 (px); 主界面记录过的显示区域优先
     */
    public static int getScreenWidth(Context context) {
        // A stored value of 0 (the default) means nothing has been saved, so the width from the
        // current display metrics is used instead.
        int saved = context.getSharedPreferences(DISPLAY_PREFS, Context.MODE_PRIVATE).getInt("width", 0);
        return saved > 0 ? saved : metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        int saved = context.getSharedPreferences(DISPLAY_PREFS, Context.MODE_PRIVATE).getInt("height", 0);
        return saved > 0 ? saved : metrics(context).heightPixels;
    }

    /**
     * 记录主界面的显示区域大小 (px)
     */
    public static void saveDisplaySize(Context context, int width, int height) {
        // Non-positive sizes are dropped, so the stored values stay above 0, which the "saved > 0"
        // checks in the getters depend on.
        if (context == null || width <= 0 || height <= 0) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(DISPLAY_PREFS, Context.MODE_PRIVATE).edit();
        editor.putInt("width", width);
        editor.putInt("height", height);
        editor.apply();
    }

    /**
     * 顶部留白块的高度: 24dp (密度 3 时为 72px)
     */
    public static int getTileSize(Context context) {
        // The cast truncates the result: at density 2.75 it gives 66 rather than 66.0.
        return (int) (24 * getDensity(context));
    }

    /**
     * 月视图高度: 350dp (密度 3 时为 1050px)
     */
    public static int getMonthViewHeight(Context context) {
        return (int) (350 * getDensity(context));
    }

    /**
     * 周视图中一个日期格的宽度: 屏宽去掉左右各 3dp 后分成 7 份
     */
    public static int getCellSize(Context context) {
        // The 3dp margins on each side total 6dp. For example, with a width of 1080 at density 3:
        // (1080 − 18) / 7 = 151.7, truncated to 151. The width comes from getScreenWidth, so a
        // size saved earlier takes precedence.
        return (int) ((getScreenWidth(context) - 6 * getDensity(context)) / 7);
    }

    // ---------------- 其他 ----------------

    public static boolean hasWhitespace(String text) {
        // A null or empty string returns false.
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.isWhitespace(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 关闭页面, 使用返回动画
     */
    public static void finishWithAnimation(Activity activity) {
        activity.finish();
        // Called after finish() so that this pair of animations replaces the default close
        // transition.
        activity.overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
    }

    public static boolean isActivityAlive(Context context) {
        // A non-Activity context counts as alive whenever it is non-null. An Activity must be
        // neither finishing nor, on API 17+ where isDestroyed exists, destroyed.
        if (!(context instanceof Activity)) {
            return context != null;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !(Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Service class names are compared by exact equality with the given fully qualified name.
        // On newer platform versions, this list holds only the calling app's own services.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service != null && className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 重新启动应用: 以新任务打开启动页并结束当前页
     */
    public static void restartApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // When the package has no launch intent, nothing is started but the current page is still
        // finished.
        if (intent != null) {
            // CLEAR_TASK together with NEW_TASK removes the existing task, so the launch page
            // starts on a fresh back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
    }

    /**
     * 存储根目录: 外部存储已挂载时为外部存储, 否则为应用数据目录
     */
    public static String getStorageDirectory(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * 图片目录 (公共 Pictures 目录; 不可用时为应用自己的图片目录)
     */
    public static String getPictureFolder(Context context) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Fallbacks in order: the public Pictures folder if it exists or can be created, then the
        // app's own external Pictures folder, then "Pictures" under the internal files folder.
        // That last folder is not created here.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        if (dir == null) {
            dir = new File(context.getFilesDir(), "Pictures");
        }
        return dir.getAbsolutePath();
    }

    /**
     * 安装 APK (API 24+ 经 FileProvider, authority 为 "<包名>.fileprovider")
     */
    public static void installApk(Context context, String path) {
        File file = new File(path);
        // A missing file returns silently and opens no installer.
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 用服务器公钥加密: 按密钥允许的最大长度 (117 字节) 分段做 RSA/ECB/PKCS1Padding,
     * 密文依次拼接后做 URL 安全的 Base64 (无换行); 失败时返回 ""
     */
    public static String rsaEncryptSegments(String text) {
        try {
            // The constant is decoded from Base64 and parsed as an X.509 public key on every call.
            byte[] keyBytes = Base64.decode(SERVER_PUBLIC_KEY, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] data = text.getBytes("UTF-8");
            // With a 1024-bit key the RSA block is 128 bytes, and PKCS#1 v1.5 padding takes 11 of
            // them, leaving at most 117 bytes of plaintext per block.
            int block = 117;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Each chunk is encrypted on its own into a 128-byte block. For example, 300 bytes of
            // UTF-8 becomes chunks of 117, 117 and 66 bytes, giving 384 bytes of ciphertext. Empty
            // text never enters the loop and encodes to "".
            for (int offset = 0; offset < data.length; offset += block) {
                out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
            }
            // URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_WRAP leaves out line
            // breaks.
            return Base64.encodeToString(out.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null text, is printed and gives "".
            return "";
        }
    }
}
