/*
 * Runs the top-up flow once from end to end. WXPayManagerTest's helpers start Unity and read what
 * it was sent. A WeChatApp instance captures what the WeChat SDK hands to WeChat and builds
 * WeChat's answers. The order of steps matters: WeChatApp is built first, so the WeChat package
 * and the mini-program provider are installed before any request goes out, and each read of a
 * started activity removes that intent from Robolectric's queue.
 */
package com.telrerio.stoneage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telrerio.stoneage.wxapi.WXEntryActivity;
import com.telrerio.stoneage.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays Unity's C# calls and the WeChat app's replies (WeChatApp) under Robolectric and
 * prints what WeChat, the screen and Unity receive. Asserts nothing; the tests do. Run it with
 * mvn -B -q test -Dtest=TopUpExample [-DpayInfo=JSON] [-DminiPayInfo=JSON] [-DextInfo=TEXT]
 */
@RunWith(RobolectricTestRunner.class)
public class TopUpExample {

    @Test
    public void run() throws Exception {
        // Each input can be replaced by the -D system property of the same name. The default pay
        // JSON holds the five fields that openWXPay copies into PayReq.
        String payInfo = System.getProperty("payInfo",
                "{\"mch_id\":\"mch-1\",\"prepay_id\":\"prepay-1\",\"nonce_str\":\"nonce-1\",\"time_stamp\":\"1700000000\",\"sign\":\"sign-1\"}");
        String miniPayInfo = System.getProperty("miniPayInfo", "{\"userName\":\"gh_sample\",\"tokenId\":\"token-1\"}");
        String extInfo = System.getProperty("extInfo", "sample extInfo");
        // The constructor also clears miniProgramLaunch, so a launch left over from an earlier run
        // cannot show up here.
        WeChatApp weChat = new WeChatApp();

        WXPayManager manager = WXPayManagerTest.startUnity();
        manager.openWXPay(payInfo);
        // This must come right after openWXPay, because receivedPayReq takes the next started
        // intent. It returns null if that intent is not for the WeChat package.
        PayReq req = weChat.receivedPayReq();
        System.out.println(req == null ? "WeChat got no pay request" : "WeChat got a pay request: appId=" + req.appId
                + " partnerId=" + req.partnerId + " prepayId=" + req.prepayId + " nonceStr=" + req.nonceStr
                + " timeStamp=" + req.timeStamp + " packageValue=" + req.packageValue + " sign=" + req.sign
                + " extData=" + req.extData);
        manager.openWXMiniPay(miniPayInfo);
        // The provider's query fills this static array with its selectionArgs. It stays null if no
        // launch query arrived.
        System.out.println(WeChatApp.miniProgramLaunch == null ? "WeChat launched no mini program"
                : "WeChat launches mini program " + Arrays.toString(WeChatApp.miniProgramLaunch)
                + " [appId, userName, path, miniprogramType (0 = release), extData]");

        System.out.println("WeChat answers the payment unpaid (errCode -2)");
        // setPayErrCode is never called, so the answer keeps the default ERR_USER_CANCEL. setup()
        // runs WXPayEntryActivity's creation on that intent.
        Robolectric.buildActivity(WXPayEntryActivity.class, weChat.answerPay()).setup();

        WXAppExtendObject extend = new WXAppExtendObject();
        extend.extInfo = extInfo;
        Robolectric.buildActivity(WXEntryActivity.class, weChat.showMessage(new WXMediaMessage(extend))).setup();
        System.out.println("ShowMessageFromWX toasts: " + ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(WXEntryActivity.class, weChat.getMessage()).setup();
        // This is the activity started while GetMessageFromWX was handled. A null check guards the
        // print.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("GetMessageFromWX starts: " + (started == null ? "nothing" : started.getComponent().getClassName()));

        System.out.println("Unity received:");
        // Messages are listed in the order they were logged: the two open calls come first, then
        // the pay answer.
        WXPayManagerTest.unityMessages().forEach(message -> System.out.println("  " + message));
    }
}
