/*
 * Receives WeChat SDK callbacks for login and message sharing. onCreate builds the IWXAPI,
 * registers the app id and passes the launching intent to the SDK, which calls onReq or onResp on
 * this activity. onNewIntent repeats that hand-off for intents delivered to an existing instance.
 * onResp turns the error code and command type into a toast, passes the code of a successful login
 * to requestAccessToken, then finishes, so the activity lasts for one response.
 */
package com.taltedex.calendar.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.taltedex.calendar.classic.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate; onNewIntent depends on it already being set.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_layout);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the intent just delivered.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are accepted, but every branch ends without acting on them.
        switch (req.getType()) {

            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                break;

            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {

        // The outer switch is the result code and the inner switch the command: a denied login
        // shows one message for any command, while cancel and other failures show different text
        // for login than for sharing.
        switch (resp.errCode) {

            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, R.string.errcode_deny, Toast.LENGTH_LONG).show();
                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                switch (resp.getType()) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        Toast.makeText(this, "取消登录", Toast.LENGTH_LONG).show();
                        break;
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        Toast.makeText(this, R.string.errcode_cancel, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
                break;

            case BaseResp.ErrCode.ERR_OK:
                switch (resp.getType()) {
                    // Only a successful login goes further: the code from SendAuth.Resp and the
                    // response's transaction are passed to requestAccessToken.
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        String code = ((SendAuth.Resp) resp).code;
                        requestAccessToken(code, resp.transaction);
                        break;
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        break;
                    default:
                        break;
                }
                break;

            default:
                switch (resp.getType()) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        Toast.makeText(this, "登录失败", Toast.LENGTH_LONG).show();
                        break;
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        Toast.makeText(this, R.string.errcode_unknown, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
                break;
        }

        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
            String extraData = launchMiniProgramResp.extMsg;
        }
        // Runs after every response, whatever its command or result code.
        finish();
    }



    private void requestAccessToken(String codeStr, String trans) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="
                + codeStr + "&grant_type=authorization_code";
    }


    private void requestUserInfo(String Acc, String id, String nickStr) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + Acc + "&openid=" + id;
    }
}
