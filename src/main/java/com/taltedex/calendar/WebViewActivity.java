/*
 * A thin layer over RecordNumWebViewActivity that normalizes the launch intent, then adds a fixed
 * title, an optional title bar colour and an optional ad bar. The static openUrl variants all
 * build the same intent through buildIntent and launch it through start with a custom transition;
 * openUrlWithAd only adds four ad extras. onCreate must rewrite the "url" extra before calling
 * super.onCreate. The title, colour and ad steps run afterwards, once the parent has set up views
 * such as titleText.
 */
package com.taltedex.calendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.taltedex.calendar.classic.R;

/**
 * 应用内浏览器。网址取 "url" 或 KEY_URL；KEY_TITLE 非空时标题固定，否则显示网页标题；
 * "titleColor"（颜色值或 "#rrggbb"）为标题栏底色；isHelp 为帮助页；
 * 带广告打开时底部显示广告条，点击在本页打开广告链接。
 * 网页的加载、进度、外部协议与下载处理同 RecordNumWebViewActivity。
 */
public class WebViewActivity extends RecordNumWebViewActivity {

    public static final String KEY_URL = "KEY_URL";
    public static final String KEY_TITLE = "KEY_TITLE";
    static final String KEY_AD_ENABLED = "adEnabled";
    static final String KEY_AD_ID = "adId";
    static final String KEY_AD_URL = "adUrl";
    static final String KEY_AD_NAME = "adName";

    /**
     * Taken from KEY_TITLE, or the help title when isHelp is set; when non-empty it stays in the
     * title bar instead of the page title.
     */
    private String fixedTitle;

    public static void openUrl(Activity activity, String url) {
        // An empty title means the page's own title is shown.
        openUrl(activity, url, "");
    }

    /** title 为空时显示网页自己的标题 */
    public static void openUrl(Activity activity, String url, String title) {
        start(activity, buildIntent(activity, url, title));
    }

    /**
     * Identical to the three-argument openUrl.
     */
    public static void openUrlWithTitle(Activity activity, String url, String title) {
        openUrl(activity, url, title);
    }

    public static void openUrlWithAd(Activity activity, String url, String title, boolean enabled,
                                     String adId, String adUrl, String adName) {
        Intent intent = buildIntent(activity, url, title);
        intent.putExtra(KEY_AD_ENABLED, enabled);
        intent.putExtra(KEY_AD_ID, adId);
        intent.putExtra(KEY_AD_URL, adUrl);
        intent.putExtra(KEY_AD_NAME, adName);
        start(activity, intent);
    }

    private static Intent buildIntent(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        return intent;
    }

    private static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
        // The transition is applied on the calling activity right after startActivity.
        activity.overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // 两种叫法的网址统一放到 "url"，由父类加载
        if (intent.getStringExtra("url") == null) {
            intent.putExtra("url", intent.getStringExtra(KEY_URL));
        }
        super.onCreate(savedInstanceState);

        fixedTitle = intent.getStringExtra(KEY_TITLE);
        // The help title is used only when no explicit title was passed.
        if (TextUtils.isEmpty(fixedTitle) && intent.getBooleanExtra("isHelp", false)) {
            fixedTitle = getString(R.string.views_help_title);
        }
        if (!TextUtils.isEmpty(fixedTitle)) {
            titleText.setText(fixedTitle);
            WebView webView = (WebView) findViewById(R.id.web_view);
            // Replaces the chrome client with one that only forwards progress to updateProgress,
            // so page titles do not overwrite the fixed title.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    updateProgress(newProgress);
                }
            });
        }
        // Bundle.get returns the raw object, so both an int colour and a colour string reach
        // applyTitleColor.
        applyTitleColor(intent.getExtras() == null ? null : intent.getExtras().get("titleColor"));
        showAd(intent);
    }

    /**
     * An Integer is used as is. A non-empty String goes through Color.parseColor, e.g. "#3F51B5".
     * An unparseable string is logged and ignored, and null or any other type keeps the layout's
     * default. Only when a colour is found does the title text turn white.
     */
    private void applyTitleColor(Object value) {
        Integer color = null;
        if (value instanceof Integer) {
            color = (Integer) value;
        } else if (value instanceof String && !TextUtils.isEmpty((String) value)) {
            try {
                color = Color.parseColor((String) value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (color != null) {
            findViewById(R.id.title_layout).setBackgroundColor(color);
            titleText.setTextColor(Color.WHITE);
        }
    }

    private void showAd(Intent intent) {
        final String adUrl = intent.getStringExtra(KEY_AD_URL);
        final String adName = intent.getStringExtra(KEY_AD_NAME);
        // The bar appears only when ads are enabled, the ad URL is non-empty and the parent's
        // hasNetwork is true; otherwise it keeps its layout visibility.
        if (!intent.getBooleanExtra(KEY_AD_ENABLED, false) || TextUtils.isEmpty(adUrl) || !hasNetwork) {
            return;
        }
        final String adId = intent.getStringExtra(KEY_AD_ID);
        TextView adBar = (TextView) findViewById(R.id.ad_bar);
        adBar.setText(adName);
        adBar.setVisibility(View.VISIBLE);
        adBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the event with adId, then loads the ad URL into the same WebView instead of
                // starting a new activity.
                StatService.onEvent(WebViewActivity.this, "网页广告", adId);
                ((WebView) findViewById(R.id.web_view)).loadUrl(adUrl);
            }
        });
    }
}
