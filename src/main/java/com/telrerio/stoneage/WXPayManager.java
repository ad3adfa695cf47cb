/*
 * Bridges Unity game code to the WeChat open SDK for payments, using one headless, retained
 * fragment from GetInstance that holds a lazily registered API object. openWXPay and openWXMiniPay
 * parse a JSON string of order fields into either a pay request or a mini-program launch.
 * handleIntent passes the SDK's returning intents to a caller's handler. Outcomes come back
 * through onWXPayCallback. That method and both open methods report status text to the TopUpPanel
 * object's OnWXPayCallback method in Unity. The request and intent methods each run initWXApi
 * first, so none of them needs a separate setup call.
 */
package com.telrerio.stoneage;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayManager extends Fragment {
    private static WXPayManager Instance;
    private static final String TAG = "WXPayManager";

    /**
     * Logger name is the fully qualified class name, com.telrerio.stoneage.WXPayManager.
     */
    private static String name = WXPayManager.class.getPackage().getName() + "." + WXPayManager.class.getSimpleName();
    private static Logger log = Logger.getLogger(name);

    /**
     * Lazily creates the single instance and attaches it, with no UI, to Unity's current activity
     * under TAG.
     */
    public static WXPayManager GetInstance() {
        if (Instance == null) {
            Instance = new WXPayManager();
            UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(Instance, TAG).commit();
        }
        return Instance;
    }

    private final String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI api;

    /**
     * Creates and registers the WeChat API once, and every later call reuses it. The context is
     * Unity's current activity, so it is there even before Instance's commit has run.
     */
    private void initWXApi()
    {
        if (api == null)
        {
            api = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity, APP_ID, false);
            api.registerApp(APP_ID);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps this fragment, and the api it holds, across recreation of the host
        // activity, so they are not built again.
        setRetainInstance(true);
    }

    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        initWXApi();
        if (api != null) {
            api.handleIntent(intent, handler);
        }
    }

    public void openWXPay(String payInfo) {
        initWXApi();
        // The status text goes out before parsing, so Unity receives it even when payInfo is
        // malformed and no request is sent.
        UnityPlayer.UnitySendMessage("TopUpPanel", "OnWXPayCallback", "微信支付唤起中...");
        try {
            JSONObject json = new JSONObject(payInfo);

            PayReq req = new PayReq();
            req.appId = APP_ID;
            // optString gives an empty string for a missing key, so a partial payInfo still yields
            // a request rather than an exception.
            req.partnerId = json.optString("mch_id");
            req.prepayId = json.optString("prepay_id");
            req.nonceStr = json.optString("nonce_str");
            req.timeStamp = json.optString("time_stamp");
            // Only package has a fallback, Sign=WXPay, which is used when payInfo omits that key.
            req.packageValue = json.optString("package", "Sign=WXPay");
            req.sign = json.optString("sign");
            req.extData = "";
            api.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void openWXMiniPay(String payInfo) {
        initWXApi();
        UnityPlayer.UnitySendMessage("TopUpPanel", "OnWXPayCallback", "微信小程序支付唤起中...");
        try {
            JSONObject json = new JSONObject(payInfo);

            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = json.optString("userName");
            // tokenId becomes a query parameter, so a tokenId of abc gives
            // pages/payment/result?tokenid=abc.
            req.path = "pages/payment/result?tokenid=" + json.optString("tokenId");
            // Opens the released mini-program rather than a test or preview build.
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            api.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * WXPayEntryActivity calls this with the outcome, and errs is appended to the failure text.
     */
    public void onWXPayCallback(boolean success, String errs) {
        try {
            if (success) {
                UnityPlayer.UnitySendMessage("TopUpPanel", "OnWXPayCallback", "微信支付成功！");
            } else {
                UnityPlayer.UnitySendMessage("TopUpPanel", "OnWXPayCallback", "微信支付失败：" + errs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
