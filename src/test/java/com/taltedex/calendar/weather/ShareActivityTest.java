/*
 * Launches ShareActivity with a fixed set of share extras and checks what each share button does:
 * WeChat shows a not-installed toast and stays open, QQ finishes, a missing image makes the
 * activity ask for one by broadcast, and an unreachable image URL shows a failure toast.
 * shareIntent builds the intent, adding image only when a path or URL is given.
 */
package com.taltedex.calendar.weather;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.weather.share.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * A null image leaves the extra out entirely, which is the no-picture case checked last in the
     * first test.
     */
    private static Intent shareIntent(Context context, String image) {
        Intent intent = new Intent(context, ShareActivity.class)
                .putExtra("content", "天气").putExtra("title", "天气").putExtra("weibo_content", "")
                .putExtra("thumbnail", true).putExtra("qq_only_share_pic", true);
        if (image != null) {
            intent.putExtra("image", image);
        }
        return intent;
    }

    @Test
    public void sharesAPictureThroughWeChatAndQq() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A real 40 by 60 blue PNG is written to the cache directory so the image extra points at
        // an existing local file.
        File file = new File(context.getCacheDir(), "weather_share.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // 微信：本机没装微信，提示，留在分享面板
        ShareActivity wx = Robolectric.buildActivity(ShareActivity.class, shareIntent(context, file.getPath())).setup().get();
        // No WeChat package is installed in the Robolectric environment, so the click only shows
        // the toast.
        wx.findViewById(R.id.weixin).performClick();
        assertEquals(context.getString(R.string.not_installed_wx), ShadowToast.getTextOfLatestToast());
        assertFalse(wx.isFinishing());

        // QQ：先登录，没装 QQ 时登录失败，关闭
        ShareActivity qq = Robolectric.buildActivity(ShareActivity.class, shareIntent(context, file.getPath())).setup().get();
        qq.findViewById(R.id.qq_share).performClick();
        assertTrue(qq.isFinishing());

        // 还没有图片：请天气页生成分享图
        ShareActivity none = Robolectric.buildActivity(ShareActivity.class, shareIntent(context, null)).setup().get();
        // With no image extra, the QQ button sends get.share.img, read as the last broadcast,
        // instead of sharing.
        none.findViewById(R.id.qq_share).performClick();
        List<Intent> sent = shadowOf((Application) context).getBroadcastIntents();
        assertEquals("com.taltedex.calendar.get.share.img", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void aWebImageThatCannotBeFetchedIsReported() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing is expected to listen on port 1 of the local host, so fetching this image fails.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                shareIntent(context, "http://127.0.0.1:1/share.png")).setup().get();
        share.findViewById(R.id.qq_share).performClick();
        // The fetch finishes off the test thread, so the test polls for the failure toast.
        WeatherTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "获取分享图片失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The latest dialog shown during the fetch must be dismissed once the failure is reported.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
