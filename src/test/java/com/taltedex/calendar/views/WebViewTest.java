/*
 * Starts WebViewActivity and RecordNumWebViewActivity with different intent extras and checks what
 * the shadow WebView loaded, the title text and, for the record page, the offline error view. Two
 * helpers read the last loaded URL through the WebView shadow and the text of title_text. The
 * browser test covers both extra spellings the activity accepts: KEY_URL and KEY_TITLE with
 * isHelp, and url with a string titleColor.
 */
package com.taltedex.calendar.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.taltedex.calendar.RecordNumWebViewActivity;
import com.taltedex.calendar.WebViewActivity;
import com.taltedex.calendar.classic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    /**
     * The shadow records the URL passed to the WebView; nothing is fetched.
     */
    private static String loadedUrl(android.app.Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    private static String title(android.app.Activity a) {
        return ((TextView) a.findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void browserTakesEitherUrlKeyTitleAndColour() {
        Context ctx = RuntimeEnvironment.getApplication();
        // 帮助页：KEY_URL、空 KEY_TITLE、isHelp
        Intent help = new Intent(ctx, WebViewActivity.class)
                .putExtra("KEY_URL", "http://help.test/help/index.html").putExtra("KEY_TITLE", "")
                .putExtra("isHelp", true);
        // setup runs onCreate, so the URL is loaded before it returns; with an empty KEY_TITLE and
        // isHelp set, the title becomes the help caption 使用帮助.
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, help).setup().get();
        assertEquals("http://help.test/help/index.html", loadedUrl(a));
        assertEquals("使用帮助", title(a));

        // 资讯：url 与字符串颜色；无固定标题时显示网页标题
        Intent news = new Intent(ctx, WebViewActivity.class)
                .putExtra("url", "http://help.test/news/1.html").putExtra("titleColor", "#9b5cf9");
        WebViewActivity b = Robolectric.buildActivity(WebViewActivity.class, news).setup().get();
        assertEquals("http://help.test/news/1.html", loadedUrl(b));
        WebView web = (WebView) b.findViewById(R.id.web_view);
        // The shadow WebView loads no page, so the page title is delivered by calling the
        // activity's chrome client directly; with no fixed title the activity copies it into
        // title_text.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "新闻标题");
        assertEquals("新闻标题", title(b));
        // titleColor arrives as a hex string and is applied as a ColorDrawable background on
        // title_layout, so the parsed int is compared.
        assertEquals(Color.parseColor("#9b5cf9"),
                ((ColorDrawable) b.findViewById(R.id.title_layout).getBackground()).getColor());
    }

    @Test
    public void recordPageShowsErrorWithoutNetwork() {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(ctx, RecordNumWebViewActivity.class).putExtra("url", "https://record.test/record");
        RecordNumWebViewActivity online = Robolectric.buildActivity(RecordNumWebViewActivity.class, intent).setup().get();
        assertEquals("https://record.test/record", loadedUrl(online));

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The same intent is reused for the second launch, so only the missing active network
        // separates the two outcomes.
        shadowOf(cm).setActiveNetworkInfo(null);
        RecordNumWebViewActivity offline = Robolectric.buildActivity(RecordNumWebViewActivity.class, intent).setup().get();
        // Offline, the web view is hidden and error_text carries the no-network message.
        assertEquals(View.GONE, offline.findViewById(R.id.web_view).getVisibility());
        assertEquals("无网络，请检查网络状态！", ((TextView) offline.findViewById(R.id.error_text)).getText().toString());
    }
}
