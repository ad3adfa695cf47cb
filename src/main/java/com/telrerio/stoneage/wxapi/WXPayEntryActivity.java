/*
 * Receives the WeChat SDK's return after a payment and hands the intent to WXPayManager, which
 * dispatches it back to onReq or onResp. A pay response is turned into a success or failure report
 * to Unity, and then the activity closes itself.
 */
package com.telrerio.stoneage.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telrerio.stoneage.WXPayManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private WXPayManager wxPayManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Going through GetInstance creates the fragment and its api if this activity is the first
        // to need them.
        wxPayManager = WXPayManager.GetInstance();
        try {
            wxPayManager.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent instead of the one the activity was
        // created with.
        setIntent(intent);
        wxPayManager.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only pay responses are reported, while other types go straight to finish.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayResp resp = (PayResp) baseResp;

            // Any code other than ERR_OK, cancel included, is reported as a failure with no detail
            // text.
            if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                wxPayManager.onWXPayCallback(false, null);
            } else {
                wxPayManager.onWXPayCallback(true, resp.extData);
            }
        }
        // The activity sets no layout, and finishing after every response keeps it from lingering
        // over the game.
        finish();
    }
}
