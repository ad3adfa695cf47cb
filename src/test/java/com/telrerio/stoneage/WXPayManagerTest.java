/*
 * Tests WXPayManager through the calls Unity makes. launchUnity clears the static instance and
 * creates the launcher, which sets UnityPlayer.currentActivity. startUnity then gets the manager
 * and drains the main looper. Each test reads Unity's messages back from ShadowLog and WeChat's
 * side from WeChatApp. startUnity and unityMessages are public static so that other tests and
 * TopUpExample can reuse them.
 */
package com.telrerio.stoneage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WXPayManagerTest {

    /** Starts Unity's launcher with no WXPayManager yet. */
    private static void launchUnity() throws Exception {
        // Robolectric keeps statics between tests; the old instance belongs to a gone activity.
        Field instance = WXPayManager.class.getDeclaredField("Instance");
        // setAccessible lets the reflective write go through whatever access modifier the field
        // has.
        instance.setAccessible(true);
        instance.set(null, null);
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    /** Plays Unity: starts its launcher and calls GetInstance() early, as the C# side does. */
    public static WXPayManager startUnity() throws Exception {
        launchUnity();
        WXPayManager manager = WXPayManager.GetInstance();
        // Running the pending main-looper tasks means that work posted by GetInstance has finished
        // before the manager is used.
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    /** What Unity has received, in order. */
    public static List<String> unityMessages() {
        // ShadowLog records android.util.Log calls. UnityPlayer.UnitySendMessage logs under
        // "Unity" as "object.method: text".
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void openWXPaySendsPayReqToWeChat() throws Exception {
        WeChatApp weChat = new WeChatApp();
        startUnity().openWXPay("{\"mch_id\":\"m1\",\"prepay_id\":\"p1\",\"nonce_str\":\"n1\",\"time_stamp\":\"42\",\"sign\":\"s1\"}");

        // Only the launching notice is expected, because WeChat has not answered yet.
        assertEquals(List.of("TopUpPanel.OnWXPayCallback: 微信支付唤起中..."), unityMessages());
        PayReq req = weChat.receivedPayReq();
        // appId comes from the app's configuration and not from the JSON. packageValue is fixed,
        // and extData is an empty string rather than null.
        assertEquals("YOUR_WECHAT_APP_ID", req.appId);
        assertEquals("m1", req.partnerId);
        assertEquals("p1", req.prepayId);
        assertEquals("n1", req.nonceStr);
        assertEquals("42", req.timeStamp);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("s1", req.sign);
        assertEquals("", req.extData);
    }

    @Test
    public void openWXPayInTheSameCallAsGetInstanceReachesWeChat() throws Exception {
        WeChatApp weChat = new WeChatApp();
        // Unlike startUnity, this leaves the main looper idle-free, so openWXPay runs before
        // queued work.
        launchUnity();
        // The fragment commit has not run yet, so the fragment has no activity.
        WXPayManager.GetInstance().openWXPay("{\"mch_id\":\"m1\",\"prepay_id\":\"p1\",\"nonce_str\":\"n1\",\"time_stamp\":\"42\",\"sign\":\"s1\"}");

        assertEquals("p1", weChat.receivedPayReq().prepayId);
    }

    @Test
    public void openWXPayWithMalformedJsonSendsNothing() throws Exception {
        WeChatApp weChat = new WeChatApp();
        startUnity().openWXPay("{\"mch_id\":");

        // The notice is still sent even though parsing fails. No intent reaches WeChat.
        assertEquals(List.of("TopUpPanel.OnWXPayCallback: 微信支付唤起中..."), unityMessages());
        assertNull(weChat.receivedPayReq());
    }

    @Test
    public void openWXMiniPayLaunchesReleaseMiniProgram() throws Exception {
        // The instance is not kept. It is created only to install the WeChat package and provider
        // and to reset miniProgramLaunch.
        new WeChatApp();
        startUnity().openWXMiniPay("{\"userName\":\"gh_1\",\"tokenId\":\"abc\"}");

        assertEquals(List.of("TopUpPanel.OnWXPayCallback: 微信小程序支付唤起中..."), unityMessages());
        assertEquals("gh_1", WeChatApp.miniProgramLaunch[1]);
        // The path is built from tokenId, so "abc" gives "pages/payment/result?tokenid=abc". Note
        // the lower-case key.
        assertEquals("pages/payment/result?tokenid=abc", WeChatApp.miniProgramLaunch[2]);
        // The type is compared in string form, because it arrives among the query's selectionArgs.
        assertEquals(String.valueOf(WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE), WeChatApp.miniProgramLaunch[3]);
    }
}
