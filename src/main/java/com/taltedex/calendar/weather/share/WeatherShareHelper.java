/*
 * Sends shares to WeChat through IWXAPI and to QQ through the Tencent SDK on behalf of one
 * Activity. A share request carries a JSON string with "state", "title", "desc" and "url" fields
 * plus a local image path. ShareHandler.onShare checks the request, parses the JSON and, when the
 * state is "ok" ignoring case, dispatches on the ShareInfo platform to a clipboard copy, a WeChat
 * webpage share or a QQ share; any other state goes to the abstract onShareFailed. Each WeChat
 * sender wraps a WXMediaMessage in a SendMessageToWX.Req whose transaction id is a prefix plus the
 * current milliseconds.
 */
package com.taltedex.calendar.weather.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.taltedex.calendar.classic.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;


public class WeatherShareHelper {

    /**
     * Fields stay null when the JSON lacks them or parsing fails.
     */
    public class ShareResult {
        public String state;
        public String title;
        public String desc;
        public String url;
        public String reason;
    }

    /**
     * onComplete casts the response to JSONObject and hands it to onResult; the other callbacks do
     * nothing.
     */
    class QqListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            onResult((JSONObject) response);
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onWarning(int arg0) {

        }

        protected void onResult(JSONObject response) {
        }
    }

    ;

    /**
     * Every callback is empty; an instance is passed to shareToQq, so QQ results are not acted on.
     */
    class DefaultQqListener extends QqListener {
        @Override
        protected void onResult(JSONObject response) {
        }


        @Override
        public void onError(UiError e) {
        }


        @Override
        public void onCancel() {

        }

    }

    /**
     * Created in the constructor and used by every WeChat sender.
     */
    private IWXAPI wxApi;
    /**
     * Read by sendWebpageToWeixin, which falls back to "web" when it is null.
     */
    private String transactionPrefix;
    private Activity activity;


    public WeatherShareHelper(Activity activity, Intent originIntent) {

        this.activity = activity;
        wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
    }


    /**
     * For example, prefix "img" yields "img" followed by the millisecond count; a null prefix
     * yields the digits alone.
     */
    private String makeTransactionId(String transactionPrefix) {
        return (transactionPrefix == null ? String.valueOf(System.currentTimeMillis()) : transactionPrefix + System.currentTimeMillis());
    }

    /**
     * The state is copied whenever present, but title, desc and url only when the state is "ok"
     * ignoring case; reason is read in either case. If the JSON is malformed, the stack trace is
     * printed and the result is returned with state null, which onShare treats as a failure.
     */
    private ShareResult parseShareResult(String jsonString) {
        ShareResult sr = new ShareResult();
        JSONObject req = null;
        try {
            req = new JSONObject(jsonString);
            if (req.has("state")) {
                String state = req.getString("state");
                sr.state = req.getString("state");

                if (state.equalsIgnoreCase("ok")) {
                    if (req.has("title"))
                        sr.title = req.getString("title");
                    if (req.has("desc"))
                        sr.desc = req.getString("desc");
                    if (req.has("url"))
                        sr.url = req.getString("url");
                }
            }
            if (req.has("reason"))
                sr.reason = req.getString("reason");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sr;
    }

    /**
     * 压缩到微信分享缩略图的大小
     */
    private byte[] compressThumbnail(Bitmap txBitmap) {

        int thumbWidth = 150;
        // The width is fixed at 150 and the height keeps the aspect ratio with integer division;
        // for example, 600×900 becomes 150×225.
        int thumbHeight = txBitmap.getHeight() * 150 / txBitmap.getWidth();

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(txBitmap, thumbWidth, thumbHeight, true);
        byte[] thumbnailBytes = null;
        // Tries JPEG quality 90, 80, … down to 10 and stops at the first result under 32000 bytes.
        // If none fits, the quality-10 bytes are returned.
        for (int quality = 90; quality > 0; quality -= 10) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);

            thumbnailBytes = stream.toByteArray();
            try {
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (thumbnailBytes.length < 32 * 1000)
                break;
        }
        // Only the scaled copy is recycled here.
        scaledBitmap.recycle();
        return thumbnailBytes;
    }

    /**
     * Always targets the chat session scene, and the result of sendReq is not returned.
     */
    private void sendWebpageToWeixin(String description, Bitmap thumbBitmap, String title, String pageUrl) {
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.description = description;
        WXWebpageObject wpo = new WXWebpageObject();
        wpo.webpageUrl = pageUrl;
        msg.mediaObject = wpo;
        msg.thumbData = compressThumbnail(thumbBitmap);

        String wxTransactionPrefix = transactionPrefix;
        if (wxTransactionPrefix == null) {
            wxTransactionPrefix = "web";
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransactionId(wxTransactionPrefix);
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    public boolean shareToQq(String title, String summary, String pageUrl, String imgPath) {

        Bundle params = new Bundle();
        // Passes the local image path, target URL and summary in the Bundle keys the QQ share
        // reads.
        params.putInt("req_type", 1);
        params.putString("title", title); //分享的标题
        params.putString("imageLocalUrl", imgPath);//分享的本地图片路径
        params.putString("targetUrl", pageUrl);
        params.putString("summary", summary);
        params.putString("appName", activity.getResources().getString(com.umeng.umzid.R.string.app_name));
        // Sets the SDK's permission flag before createInstance builds the Tencent instance used
        // for the share.
        Tencent.setIsPermissionGranted(true);

        Tencent tencentInstance = Tencent.createInstance("YOUR_QQ_APP_ID", activity, "com.taltedex.calendar.classic.fileprovider");
        com.tencent.connect.share.QQShare sender = new com.tencent.connect.share.QQShare(activity, tencentInstance.getQQToken());
        sender.shareToQQ(activity, params, new DefaultQqListener());
        // Returns false whatever the share's outcome.
        return false;

    }

    /**
     * Sends an image message when a bitmap is given, otherwise a plain text message. The
     * transaction prefix is "img" or "text" to match, and the method returns what sendReq returns.
     */
    public boolean shareToWeixin(String message, Bitmap thumbBitmap, boolean flagTimeline) {


        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(activity, R.string.not_installed_wx, Toast.LENGTH_SHORT).show();
            return false;
        }

        WXMediaMessage msg = new WXMediaMessage();
        msg.title = activity.getString(R.string.weather_sharing);
        msg.description = message;

        if (thumbBitmap != null) {

            msg.mediaObject = new WXImageObject(thumbBitmap);
            Bitmap thumbB = Bitmap.createScaledBitmap(thumbBitmap, 150, thumbBitmap.getHeight() * 150 / thumbBitmap.getWidth(), true);
        } else {
            WXTextObject textObj = new WXTextObject();
            textObj.text = message;
            msg.mediaObject = textObj;
        }


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        String transaction = (thumbBitmap == null ?
                makeTransactionId("text") : makeTransactionId("img"));


        req.transaction = transaction;
        req.message = msg;
        // flagTimeline selects the timeline scene; otherwise the message goes to a chat session.
        req.scene = flagTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return wxApi.sendReq(req);
    }

    /**
     * Requires state to equal "OK" ignoring case, like parseShareResult. A
     * missing desc, title or url throws JSONException and the method returns false. True means the
     * request was handed over, not that sendReq succeeded.
     */
    public boolean shareFromJson(String jsonArgs, String imgPathArgs) {

        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(activity, R.string.not_installed_wx, Toast.LENGTH_SHORT).show();
            return false;
        }

        boolean isOk = false;
        try {
            JSONObject jsonObj = new JSONObject(jsonArgs);
            String state = jsonObj.getString("state");
            if (!state.equalsIgnoreCase("OK")) {
                return false;
            }

            String imgPath = imgPathArgs;
            String desc = jsonObj.getString("desc");
            String title = jsonObj.getString("title");
            String url = jsonObj.getString("url");
            // decodeFile gives null for a missing or undecodable file, which ends the share with
            // false.
            Bitmap thumbBitmap = BitmapFactory.decodeFile(imgPath);
            if (thumbBitmap == null) {
                return false;
            }
            sendWebpageToWeixin(desc, thumbBitmap, title, url);


            isOk = true;
        } catch (Exception e) {
            isOk = false;
        }

        return isOk;
    }

    /**
     * Unlike the other WeChat senders, this one does not check that WeChat is installed. The
     * thumbnail is compressed as JPEG like compressThumbnail.
     */
    public boolean shareWebpageToWeixin(String title, Bitmap thumbImage, String description, String url, boolean flagTimeline) {

        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.description = description;
        msg.mediaObject = webpageObject;

        if (thumbImage != null) {

            // Scaled to 150 pixels wide here, and compressThumbnail then scales it to the same
            // size again before JPEG compression.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumbImage, 150, thumbImage.getHeight() * 150 / thumbImage.getWidth(), true);
            byte[] bBitmap = compressThumbnail(thumbBmp);
            msg.thumbData = bBitmap;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The "webpage" prefix keeps these transaction ids apart from the "img" and "text" ones.
        String transaction = makeTransactionId("webpage");
        req.transaction = transaction;
        req.message = msg;
        req.scene = flagTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return wxApi.sendReq(req);
    }


    /**
     * onShare requires both fields to be non-null.
     */
    public class ShareRequest {
        String json;
        String imagePath;

    }

    /**
     * Platform keys matched in onShare; its "weixin" and "qq" cases use the same strings as
     * PLATFORM_WEIXIN and PLATFORM_QQ.
     */
    public static final String PLATFORM_LINK = "link";
    public static final String PLATFORM_WEIXIN = "weixin";
    public static final String PLATFORM_QQ = "qq";

    /**
     * Holds a platform key, URL and timestamp fixed at construction.
     */
    public class ShareInfo {

        private String platform;
        private String url;
        private long timestamp;

        public ShareInfo(String platform, String url, long timestamp) {
            this.platform = platform;
            this.url = url;
            this.timestamp = timestamp;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getPlatform() {
            return platform;
        }

        public String getUrl() {
            return url;
        }
    }

    public interface ShareTarget {
        ShareInfo getShareInfo();

        void onShare(ShareRequest request);
    }

    /**
     * Being an inner class, it uses the enclosing helper's parse and share methods; subclasses
     * supply only onShareFailed.
     */
    public abstract class ShareHandler implements ShareTarget {

        private Context context;
        private ShareInfo shareInfo;

        public ShareHandler(Context context, ShareInfo shareInfo) {
            this.shareInfo = shareInfo;
            this.context = context;
        }

        @Override
        public ShareInfo getShareInfo() {
            return this.shareInfo;
        }

        @Override
        public void onShare(ShareRequest shareRequest) {

            // A missing JSON string or image path shows the network-status toast and ends the
            // share.
            if (shareRequest.json == null || shareRequest.imagePath == null) {

                Toast.makeText(context, R.string.please_check_network_status, Toast.LENGTH_SHORT).show();
                return;
            }
            ShareResult sr = parseShareResult(shareRequest.json);
            if ("ok".equalsIgnoreCase(sr.state)) {
                // The platform must be non-null, since a switch on a null String throws
                // NullPointerException; an unknown platform does nothing.
                switch (shareInfo.platform) {
                    case PLATFORM_LINK:
                        copyLinkToClipboard(sr);
                        break;
                    case "weixin":
                        this.shareViaWeixin(shareRequest);
                        break;
                    case "qq":
                        this.shareViaQq(shareRequest);
                        break;
                }


            } else {
                this.onShareFailed(sr);
            }
        }

        public void copyLinkToClipboard(ShareResult sr) {

            // Uses the android.text ClipboardManager; hasText after setText decides which toast is
            // shown.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
            clipboard.setText(sr.url);
            if (clipboard.hasText()) {
                Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "复制到剪贴板失败", Toast.LENGTH_SHORT).show();
            }

        }


        public void shareViaQq(ShareRequest shareRequest) {
            // Parses the JSON again to get title, summary and URL for the QQ share.
            ShareResult sr = parseShareResult(shareRequest.json);
            shareToQq(sr.title, sr.desc, sr.url, shareRequest.imagePath);
        }

        public void shareViaWeixin(ShareRequest shareRequest) {
            // shareFromJson repeats the WeChat install and state checks, and its boolean result is
            // discarded here.
            shareFromJson(shareRequest.json, shareRequest.imagePath);
        }

        abstract public void onShareFailed(ShareResult sr);
    }
}
