/*
 * Receives WeChat Pay results: onCreate and onNewIntent pass intents to the SDK, and a pay
 * response sets one of two static flags by its error code and then closes the activity with a
 * custom transition.
 */
package com.taltedex.calendar.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taltedex.calendar.classic.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	

	private IWXAPI api;
	/**
	 * Public static result flags; this class only ever sets them to true, never back to false.
	 */
	public static boolean paySucceeded = false;
	public static boolean payFailed = false;
	@Override
    public void onBackPressed() {
        finish();
        this.overridePendingTransition(R.anim.enter_activity, R.anim.return_activity);
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pay_result);
		
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
        
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// A zero error code counts as success and any other value as failure; responses that
			// are not payments leave the activity open.
			if(resp.errCode == 0) {
				paySucceeded = true;
			} else {
				payFailed = true;
			}
			onBackPressed();
		}
	}

}
