/*
 * Drives the two WeChat OpenSDK callback activities directly through onResp with hand-built
 * response objects. WXEntryActivity must toast a message for a share result and then finish.
 * WXPayEntryActivity must record the payment outcome in its static flags and finish. The flags
 * outlive each activity instance, so the pay test clears them first.
 */
package com.taltedex.calendar.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.taltedex.calendar.wxapi.WXEntryActivity;
import com.taltedex.calendar.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** WeChat's answers to a share and to a payment, as the OpenSDK hands them to the callback screens. */
@RunWith(RobolectricTestRunner.class)
public class WeChatCallbackTest {

    @Test
    public void shareAnswerIsToastedAndTheCallbackScreenCloses() {
        Intent fromWeChat = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        // The same explicit intent serves both instances; each answer gets a freshly built
        // activity, since the first one is already finishing after its answer.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
        SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        activity.onResp(cancelled);
        assertEquals("已取消分享", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        WXEntryActivity second = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
        SendMessageToWX.Resp denied = new SendMessageToWX.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        second.onResp(denied);
        assertEquals("授权被拒绝", ShadowToast.getTextOfLatestToast());
        assertTrue(second.isFinishing());
    }

    @Test
    public void payAnswerSetsTheResultFlags() {
        // Both flags are static and shared across runs, so they are reset before any answer; a
        // value left over from elsewhere could otherwise satisfy the asserts.
        WXPayEntryActivity.paySucceeded = false;
        WXPayEntryActivity.payFailed = false;
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp failed = new PayResp();
        failed.errCode = BaseResp.ErrCode.ERR_COMM;
        activity.onResp(failed);
        assertTrue(WXPayEntryActivity.payFailed);
        assertFalse(WXPayEntryActivity.paySucceeded);
        assertTrue(activity.isFinishing());

        // payFailed is not reset before this second answer, so only the rise of paySucceeded is
        // checked.
        WXPayEntryActivity again = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp ok = new PayResp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        again.onResp(ok);
        assertTrue(WXPayEntryActivity.paySucceeded);
    }
}
