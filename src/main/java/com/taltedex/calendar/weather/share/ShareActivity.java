/*
 * Screen that lets the user send the title, content, image and optional URL given in the launching
 * intent to QQ or WeChat (chat or Moments), with buttons laid out in initShareButtons. onCreate
 * reads the extras, creates the Tencent and WeChat handles and registers ShareImageReceiver. A tap
 * goes to ShareTypeClickListener, which records the button's type in pendingShareType and, when
 * needed, first gets the image ready. The receiver, the click listener and ShareImageSaver all
 * write the shared fields imagePath, bitmap and progressDialog before dispatchShare builds the
 * platform request. WeChat paths finish right after sending, QQ paths finish from their Tencent
 * callbacks, and onDestroy recycles the bitmap and unregisters the receiver.
 */
package com.taltedex.calendar.weather.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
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

import app.task.ImageUtils;
import app.task.StringUtils;

import org.json.JSONObject;

/**
 * 分享界面
 */
public class ShareActivity extends Activity {

    /** 新浪微博 */
    private static final int TYPE_SINA_WEIBO = 0;
    /** 微信 */
    private static final int TYPE_WEIXIN = 1;
    /** 微信朋友圈 */
    private static final int TYPE_WEIXIN_CIRCLE = 2;
    /** qq分享 */
    private static final int TYPE_QQ = 3;
    /**
     * dispatchShare routes this value to the QZone listener and then finishes; initShareButtons
     * gives no button this tag.
     */
    private static final int TYPE_CLOSE = 4;

    /** Intent extra数据，指定分享类型 */
    public static final String EXTRA_SHARE_TYPE = "share_type";
    /** Intent extra数据，指定分享图片路径 */
    public static final String EXTRA_IMAGE = "image";
    /**
     * Private boolean extra; when it is absent, fromEvent is derived from eventId instead.
     */
    private static final String EXTRA_IS_EVENT = "isEvent";
    /** Intent extra数据，指定分享标题 */
    public static final String EXTRA_TITLE = "title";
    /** Intent extra数据，指定分享文字 */
    public static final String EXTRA_CONTENT = "content";
    /** Intent extra数据，指定分享页面Url */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_WEIBO_CONTENT = "weibo_content";
    public static final String EXTRA_EVENT_ID = "eventId";
    public static final String EXTRA_PURPOSE = "purpose";
    public static final String EXTRA_THUMBNAIL = "thumbnail";
    /**
     * Boolean extra; when true, shareToQQ sends req_type 5 with only the local image instead of
     * title, summary and image.
     */
    public static final String EXTRA_QQ_ONLY_SHARE_PIC = "qq_only_share_pic";

    public static final String EXTRA_CITY_ID = "city_id";

    /**
     * Values of shareType. Only SHARE_MODE_WEB makes the click listener obtain an image before
     * dispatching; any other value dispatches at once.
     */
    public static final int SHARE_MODE_WEB = 1;
    public static final int SHARE_MODE_PIC = 2;

    /** qq tencent */
    private Tencent mTencent;

    /**
     * Created in initSdks; used for the install check and for every WeChat sendReq.
     */
    private IWXAPI wxApi;

    /** 分享的图片 */
    String imagePath;
    /**
     * Decoded share image, written by ShareTypeClickListener, ShareImageSaver, ShareImageReceiver
     * and dispatchShare's logo fallback, and recycled in onDestroy; sendImageToWx finishes without
     * sending when it is null or recycled.
     */
    Bitmap bitmap;

    /** 分享的标题 */
    private String shareTitle;
    /** 分享的内容 */
    private String shareContent;

    private LinearLayout qqButton;
    private LinearLayout sinaButton;
    private LinearLayout weixinButton;
    private LinearLayout weixinCircleButton;
    private String transactionPrefix;

    LinearLayoutManager layoutManager;

    /**
     * Created by ShareTypeClickListener while waiting for the image broadcast; ShareImageReceiver
     * cancels it whatever action arrives.
     */
    Dialog progressDialog;
    int shareCount = 0;
    /**
     * When true, WeChat chat messages built in sendWxMessage carry no title; Moments messages
     * still get shareTitle.
     */
    private boolean hideTitle = false;
    private boolean onlyPicShare = false;

    private String eventId = null;
    private boolean fromEvent = false;
    /**
     * A non-empty task id makes both WeChat targets send a webpage card pointing at shareUrl
     * instead of the bitmap as an image.
     */
    String taskId = "";
    String shareUrl = "";
    int shareType = SHARE_MODE_WEB;

    private ShareImageReceiver imageReceiver = new ShareImageReceiver();

    private Rect visibleRect = null;
    /**
     * Tag of the last tapped button, -1 before any tap. It is read again when an asynchronously
     * prepared image arrives, and onActivityResult uses it to decide whether to forward results to
     * the QQ login listener.
     */
    int pendingShareType = -1;

    private View.OnClickListener shareTypeClickListener = new ShareTypeClickListener(this);

    /**
     * 分享到qq空间
     */
    private View.OnClickListener shareBundleListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            // Without a valid QQ session, this logs in first and shares to QZone only from the
            // login success callback; error or cancel finishes the activity through the base
            // listener.
            if (!mTencent.isSessionValid()) {
                ShareListener listener = new ShareListener() {
                    @Override
                    void onSuccess(JSONObject values) {
                        shareToQzone();
                    }
                };
                mTencent.login(ShareActivity.this, "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo", listener);
            } else {
                shareToQzone();
            }
        }
    };

    /**
     * 分享到qq好友
     */
    private View.OnClickListener qqLoginListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            // qqAuthListener continues into shareToQQ after login; the login result reaches it
            // through onActivityResult while pendingShareType is TYPE_QQ.
            if (!mTencent.isSessionValid()) {
                mTencent.login(ShareActivity.this, "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo", qqAuthListener);
            } else {
                shareToQQ();
            }
        }
    };

    private ShareListener qqAuthListener = new ImageShareListener(this);

    /**
     * Builds and sends the request for one target once the image is prepared. A null shareContent,
     * meaning no content extra, shows the network toast and shares nothing. Values with no case
     * here, such as TYPE_SINA_WEIBO (0), fall through the switch and do nothing after the image
     * fallback.
     */
    final void dispatchShare(int shareType) {
        if (shareContent == null) {
            Toast.makeText(this, R.string.please_check_network_status, Toast.LENGTH_LONG).show();
            return;
        }

        // With no image path, the bundled logo is flattened onto white and saved, so every target
        // gets a local path; bitmap now holds the flattened logo rather than a user image.
        if (StringUtils.isEmpty(imagePath)) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
            bitmap = drawOnWhite(this, bitmap);
            imagePath = ImageUtils.saveBitmap(this, bitmap);
        }

        // The WeChat branches call finish right after sendReq. The QQ branch leaves the activity
        // open, because the Tencent listeners finish it on completion, error or cancel.
        switch (shareType) {
            case TYPE_WEIXIN: {
                String content = shareContent;
                if (!StringUtils.isEmpty(taskId)) {
                    sendWebpageToWx(content, shareUrl, false);
                } else {
                    sendImageToWx(content, false);
                }
                StatService.onEvent(ShareActivity.this, "ShareActivity", "微信好友分享", 1);
                finish();
            }
            break;
            case TYPE_WEIXIN_CIRCLE: {
                String content = shareContent;
                if (!StringUtils.isEmpty(taskId)) {
                    sendWebpageToWx(content, shareUrl, true);
                } else {
                    sendImageToWx(content, true);
                }

                StatService.onEvent(ShareActivity.this, "ShareActivity", "朋友圈分享", 1);
                finish();
            }
            break;
            case TYPE_QQ: {
                // Calls the click handler directly with a null view, which the handler never
                // reads; it logs in first if the session is not valid.
                qqLoginListener.onClick(null);
                StatService.onEvent(ShareActivity.this, "ShareActivity", "QQ分享", 1);
            }
            break;
            case TYPE_CLOSE: {
                shareBundleListener.onClick(null);
                finish();
            }
            break;
        }
    }

    /**
     * Answers the image request broadcast sent by ShareTypeClickListener. It decodes the delivered
     * path at half size (inSampleSize 2, so 1080x1920 becomes 540x960) and dispatches the pending
     * type. An empty path only closes the dialog, and a failed decode shows a toast.
     */
    class ShareImageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // The dialog is cancelled before the action check, so any delivered broadcast clears
            // the waiting state.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            if (action.equals("com.taltedex.calendar.success.get.share.img")) {

                imagePath = intent.getStringExtra("image");
                if (!StringUtils.isEmpty(imagePath)) {
                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    options2.inSampleSize = 2;
                    bitmap = BitmapFactory.decodeFile(imagePath, options2);
                    if (bitmap != null) {
                        dispatchShare(pendingShareType);
                    } else {
                        Toast.makeText(context, "获取分享图片失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Sends the same title, summary and local image bundle as the image-and-text branch of
     * shareToQQ, plus cflag 1. The plain ShareListener finishes the activity on every outcome.
     */
    private void shareToQzone() {

        final Bundle param = new Bundle();
        param.putInt("req_type", 1);
        param.putString("title", shareTitle);
        param.putString("imageLocalUrl", imagePath);
        param.putString("summary", shareContent);
        param.putString("appName", getString(com.umeng.umzid.R.string.app_name));
        param.putInt("cflag", 1);

        com.tencent.connect.share.QQShare sender = new com.tencent.connect.share.QQShare(this, mTencent.getQQToken());
        sender.shareToQQ(this, param, new ShareListener());
    }

    /**
     * Shows its own toast when WeChat is missing, so callers only need to act on the false result.
     */
    private boolean isWxInstalled() {
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(this, R.string.not_installed_wx, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    final void checkTaskComplete() {
        if (!StringUtils.isEmpty(taskId)
                && (!StringUtils.isEmpty("0"))) {
        }
    }

    private String buildTransaction(final String type) {
        if (StringUtils.isEmpty("purpose")) {
            return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
        }
        return transactionPrefix + System.currentTimeMillis();
    }

    /** 在白色背景上面画. */
    public static Bitmap drawOnWhite(Context context, Bitmap bitmap) {
        Bitmap destBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(destBitmap);
        canvas.drawColor(context.getResources().getColor(android.R.color.white));
        canvas.drawBitmap(bitmap, 0, 0, new Paint());
        return destBitmap;
    }

    /** 检查分享类型是否可用 **/
    final boolean checkShareAvailable(int shareType) {
        // Only the two WeChat types need the install check; QQ (3), for example, returns true
        // without calling isWxInstalled.
        return (shareType != TYPE_WEIXIN && shareType != TYPE_WEIXIN_CIRCLE) || isWxInstalled();
    }

    /**
     * Must run before any button can be tapped, because the click paths dereference mTencent and
     * wxApi without null checks.
     */
    private void initSdks() {
        Tencent.setIsPermissionGranted(true);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this, "com.taltedex.calendar.classic.fileprovider");
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
    }

    private void initShareButtons() {
        sinaButton = (LinearLayout) findViewById(R.id.sina_weibo);
        qqButton = (LinearLayout) findViewById(R.id.qq_share);
        // Event shares hide the Weibo and QQ buttons and set the parent's weight sum to 0.5, so
        // the two WeChat buttons fill that row.
        if (fromEvent) {
            LinearLayout linearLayout = (LinearLayout) sinaButton.getParent();
            linearLayout.setWeightSum(0.5f);
            sinaButton.setVisibility(View.GONE);
            qqButton.setVisibility(View.GONE);
        }
        weixinButton = (LinearLayout) findViewById(R.id.weixin);
        weixinCircleButton = (LinearLayout) findViewById(R.id.weixin_circle);

        ImageView imageView = ((ImageView) sinaButton.findViewById(R.id.img));
        imageView.setImageResource(R.drawable.share_sina);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        TextView textView = (TextView) sinaButton.findViewById(R.id.txt);
        textView.setText(R.string.share_to_sina);
        // ShareTypeClickListener casts the view tag to Integer, so each button given that listener
        // needs one of the TYPE_ constants as its tag.
        sinaButton.setTag(TYPE_SINA_WEIBO);
        sinaButton.setOnClickListener(shareTypeClickListener);
        imageView = ((ImageView) qqButton.findViewById(R.id.img));
        imageView.setImageResource(R.drawable.share_qq);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        textView = (TextView) qqButton.findViewById(R.id.txt);
        textView.setText(R.string.share_to_qq);
        qqButton.setTag(TYPE_QQ);
        qqButton.setOnClickListener(shareTypeClickListener);
        imageView = (ImageView) weixinButton.findViewById(R.id.img);
        imageView.setImageResource(R.drawable.share_wx);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        textView = (TextView) weixinButton.findViewById(R.id.txt);
        textView.setText(R.string.share_to_weixin);
        weixinButton.setTag(TYPE_WEIXIN);
        weixinButton.setOnClickListener(shareTypeClickListener);
        imageView = (ImageView) weixinCircleButton.findViewById(R.id.img);
        imageView.setImageResource(R.drawable.share_wx_circle);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        textView = (TextView) weixinCircleButton.findViewById(R.id.txt);
        textView.setText(R.string.share_to_circle);
        weixinCircleButton.setTag(TYPE_WEIXIN_CIRCLE);
        weixinCircleButton.setOnClickListener(shareTypeClickListener);
    }

    /**
     * Makes a WeChat thumbnail. The bitmap is scaled to 150 px wide with the same aspect ratio:
     * 1080x1920 becomes 150x266, since 150*1920/1080 truncates to 266. It is then compressed as
     * JPEG at quality 90, 80 and so on until the output is under 32000 bytes. If even quality 10
     * is too big, that last output is returned anyway. Only the temporary scaled copy is recycled.
     */
    private byte[] compressThumb(Bitmap bitmap) {
        Bitmap tmpBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150 * bitmap.getHeight()
                / bitmap.getWidth(), true);

        ByteArrayOutputStream baos = null;
        int quality = 90;
        byte[] output = null;

        while (quality > 0) {
            baos = new ByteArrayOutputStream();
            tmpBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            output = baos.toByteArray();
            try {
                baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (output.length < 32000) {
                break;
            }
            quality -= 10;
        }

        tmpBitmap.recycle();
        return output;
    }

    /**
     * The title parameter becomes the description, and for a text message also the body. msg.title
     * is shareTitle except in chat when hideTitle is set. A non-null pic is sent as an image
     * object with a compressed thumbnail; otherwise a text object is sent, and the transaction
     * prefix reflects which.
     */
    private void sendWxMessage(String title, Bitmap pic, boolean isToTimeline) {
        WXMediaMessage msg = new WXMediaMessage();
        WXMediaMessage.IMediaObject mediaObject = null;

        String type = "text";
        if (isToTimeline) {
            msg.title = shareTitle;
            msg.description = title;
        } else {
            if (!hideTitle) {
                msg.title = shareTitle;
            }
            msg.description = title;
        }

        if (pic != null) {
            // send pic
            mediaObject = new WXImageObject(pic);
            msg.mediaObject = mediaObject;
            msg.thumbData = compressThumb(pic);
            type = "img";
        } else {
            WXTextObject textObject = new WXTextObject();
            textObject.text = title;
            mediaObject = textObject;
            msg.mediaObject = mediaObject;
        }

        // send message to WeChat
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction(type);
        req.message = msg;
        // Moments when isToTimeline is true, otherwise a chat with a single contact.
        req.scene = isToTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * Sends to QQ friends. It adds targetUrl only when shareUrl is non-empty, and the outcome is
     * handled by ToastShareListener, which shows a toast and finishes.
     */
    final void shareToQQ() {
        final Bundle param = new Bundle();
        if (onlyPicShare) {
            param.putInt("req_type", 5);
            param.putString("imageLocalUrl", imagePath);
        } else {
            param.putInt("req_type", 1);
            param.putString("title", shareTitle);
            param.putString("summary", shareContent);
            param.putString("imageLocalUrl", imagePath);
        }
        if (!StringUtils.isEmpty(shareUrl)) {
            param.putString("targetUrl", shareUrl);
        }
        param.putString("appName", getString(com.umeng.umzid.R.string.app_name));
        com.tencent.connect.share.QQShare sender = new com.tencent.connect.share.QQShare(this, mTencent.getQQToken());
        sender.shareToQQ(this, param, new ToastShareListener(this));
    }

    /**
     * bitmap is decoded from imagePath when missing; without it the card is sent with no thumbnail.
     */
    private void sendWebpageToWx(String title, String url, boolean isToTimeline) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // Moments shows the content text as both title and description, while chat uses shareTitle
        // as the title.
        if (isToTimeline) {
            msg.title = title;
        } else {
            msg.title = shareTitle;
        }
        msg.description = title;
        // This fallback decodes the file at full size, unlike the half-size decodes on the click
        // and broadcast paths, so compressThumb may scale a much larger bitmap.
        if (bitmap == null && !StringUtils.isEmpty(imagePath)) {
            bitmap = BitmapFactory.decodeFile(imagePath);
        }
        if (bitmap != null) {
            msg.thumbData = compressThumb(bitmap);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = isToTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
        checkTaskComplete();
    }

    /**
     * Finishes without sending when WeChat is not installed (after isWxInstalled's toast), or when
     * there is no usable bitmap.
     */
    private void sendImageToWx(String text, boolean isToTimeline) {

        if (isWxInstalled()) {
            if (bitmap == null || bitmap.isRecycled()) {
                finish();
                return;
            }

            sendWxMessage(text, bitmap, isToTimeline);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only while the pending type is QQ is the result handed to the Tencent SDK, which
        // delivers it to qqAuthListener and so continues into shareToQQ after login.
        switch (pendingShareType) {
            case TYPE_QQ: {
                Tencent.onActivityResultData(requestCode, resultCode, data, qqAuthListener);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the opening transition; onPause does the same for the closing one.
        this.overridePendingTransition(0, 0);

        Intent intent = getIntent();

        ImageUtils.initWindow(this);

        setContentView(R.layout.share_layout);

        if (intent.hasExtra(EXTRA_IMAGE)) {
            imagePath = intent.getStringExtra(EXTRA_IMAGE);
        }
        if (intent.hasExtra("task_id")) {
            taskId = intent.getStringExtra("task_id");
        }
        if (intent.hasExtra(EXTRA_URL)) {
            shareUrl = intent.getStringExtra(EXTRA_URL);
        }
        if (intent.hasExtra(EXTRA_IS_EVENT)) {
            fromEvent = intent.getBooleanExtra(EXTRA_IS_EVENT, false);
        } else {
            // eventId is still null here, so this branch always leaves fromEvent false.
            fromEvent = eventId == null ? false : true;
        }
        if (getIntent().hasExtra(EXTRA_QQ_ONLY_SHARE_PIC)) {
            onlyPicShare = getIntent().getBooleanExtra(EXTRA_QQ_ONLY_SHARE_PIC, false);
        }
        if (intent.hasExtra(EXTRA_SHARE_TYPE)) {
            shareType = intent.getIntExtra(EXTRA_SHARE_TYPE, SHARE_MODE_WEB);
        }
        // Either may be null when the extra is missing; a null content later blocks dispatchShare.
        shareTitle = intent.getStringExtra(EXTRA_TITLE);
        shareContent = intent.getStringExtra(EXTRA_CONTENT);

        initSdks();
        initShareButtons();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.taltedex.calendar.success.get.share.img");
        // Android 13 and later require an export flag; NOT_EXPORTED restricts delivery of the
        // image-ready action to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(imageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(imageReceiver, intentFilter);
        }

    }

    @Override
    protected void onDestroy() {

        // The bitmap may hold a user image or the logo fallback; it is recycled here only if no
        // other path has already recycled it.
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
        // The receiver field is set at construction and registered in onCreate, so this
        // unregistration pairs with that registration.
        if (imageReceiver != null) {
            unregisterReceiver(imageReceiver);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A touch-down outside the visible bounds of the R.id.global view closes the screen, acting
     * like tapping outside a dialog.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (visibleRect == null) {
                visibleRect = new Rect();
            }
            findViewById(R.id.global).getGlobalVisibleRect(visibleRect);
            if (!visibleRect.contains((int) event.getX(), (int) event.getY())) {
                finish();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Base Tencent callback. onComplete casts the response to JSONObject and passes it to
     * onSuccess, and by default success, error and cancel all finish the activity. Subclasses
     * override onSuccess to chain the next step; warnings are ignored.
     */
    class ShareListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            onSuccess((JSONObject) response);
        }

        void onSuccess(JSONObject values) {
            finish();
        }

        @Override
        public void onError(UiError e) {
            finish();
        }

        @Override
        public void onCancel() {
            finish();
        }

        @Override
        public void onWarning(int arg0) {

        }
    }
}
