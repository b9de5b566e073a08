/*
 * Redirects HTTP requests: getServerBase finds the base, setServerBase stores or clears it, and
 * resolve rewrites each URL against it. A non-blank system property overrides the stored
 * preference. The base is read afresh on every resolve call, so a change made with setServerBase
 * applies from the next request on.
 */
package app.network;

import android.content.Context;
import android.content.SharedPreferences;

import app.task.ResourceHelper;

/**
 * 服务器地址, 以及服务器设置 (server setting):
 * <p>
 * 设置了服务器基址时 (系统属性 {@value #PROPERTY_SERVER_BASE}, 或 SharedPreferences 文件
 * {@value #PREFS_NAME} 的 {@value #KEY_SERVER_BASE} 键, 形如 "http://127.0.0.1:8080"),
 * 应用请求的每个 http/https 地址都换到该基址下: 协议、主机和端口换成基址的, 路径和参数不变,
 * 如 https://www.vendor.example/app/AppUpdate?aidx=50_ → http://127.0.0.1:8080/app/AppUpdate?aidx=50_。
 * 未设置时按代码中写的地址请求。所有 HTTP 请求都经 {@link #resolve(String)}。
 */
public class ApiUrls {

    public static final String PROPERTY_SERVER_BASE = "calendar.server.base";
    public static final String PREFS_NAME = "server_settings";
    public static final String KEY_SERVER_BASE = "server_base";

    /** 远程配置 (推荐应用、推广、评分提示、底部图标) 与节假日数据版本 */
    private static final String DO_WHAT_URL = "https://www.vendor.example/app/doWhat";

    public static String getDoWhatUrl() {
        return DO_WHAT_URL;
    }

    /**
     * 当前的服务器基址, 未设置时为 null
     */
    public static String getServerBase() {
        String base = System.getProperty(PROPERTY_SERVER_BASE);
        if (base == null || base.trim().length() == 0) {
            // Without a context from ResourceHelper the preference cannot be read, so only the
            // system property counts.
            Context context = ResourceHelper.getContext();
            if (context != null) {
                base = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_SERVER_BASE, null);
            }
        }
        if (base == null || base.trim().length() == 0) {
            return null;
        }
        base = base.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    /**
     * 保存服务器基址; null 或 "" 时清除, 恢复代码中的地址
     */
    public static void setServerBase(Context context, String base) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (base == null || base.trim().length() == 0) {
            editor.remove(KEY_SERVER_BASE);
        } else {
            editor.putString(KEY_SERVER_BASE, base.trim());
        }
        // commit writes synchronously, so a getServerBase call right after this already sees the
        // new value.
        editor.commit();
    }

    /**
     * 按服务器设置换算请求地址
     */
    public static String resolve(String url) {
        if (url == null) {
            return null;
        }
        String base = getServerBase();
        if (base == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        // Only URLs starting with "http" (case-insensitive) and containing "://" are rewritten;
        // file:, content: or scheme-less strings pass through unchanged.
        if (scheme < 0 || !url.regionMatches(true, 0, "http", 0, 4)) {
            return url;
        }
        int pathStart = url.indexOf('/', scheme + 3);
        int queryStart = url.indexOf('?', scheme + 3);
        if (pathStart < 0 || (queryStart >= 0 && queryStart < pathStart)) {
            pathStart = queryStart;
        }
        String rest = pathStart < 0 ? "/" : url.substring(pathStart);
        if (rest.startsWith("?")) {
            rest = "/" + rest;
        }
        return base + rest;
    }
}
