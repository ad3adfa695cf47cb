/*
 * Checks that WXPayEntryActivity turns each PayResp from WeChat into one message for TopUpPanel.
 * startUnity runs first so that a manager and a current activity exist. setPayErrCode has to come
 * before answerPay, because the code is copied into the PayResp when the intent is built.
 */
package com.telrerio.stoneage.wxapi;

import static com.telrerio.stoneage.WXPayManagerTest.startUnity;
import static com.telrerio.stoneage.WXPayManagerTest.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrerio.stoneage.WeChatApp;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    @Test
    public void paidResultReachesUnityAndCloses() throws Exception {
        WeChatApp weChat = new WeChatApp();
        startUnity();
        // Without this call the answer keeps the default ERR_USER_CANCEL and counts as unpaid.
        weChat.setPayErrCode(BaseResp.ErrCode.ERR_OK);
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class, weChat.answerPay()).setup().get();

        assertEquals(List.of("TopUpPanel.OnWXPayCallback: 微信支付成功！"), unityMessages());
        // The activity closes itself once it has reported the result.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unpaidResultsReportFailureAlsoFromANewIntent() throws Exception {
        WeChatApp weChat = new WeChatApp();
        startUnity();
        ActivityController<WXPayEntryActivity> controller =
                Robolectric.buildActivity(WXPayEntryActivity.class, weChat.answerPay()).setup();
        // Delivers a second answer to the same activity instance. Each answer gives one failure
        // message, so two are expected. The text ends in null here because answerPay sets only
        // errCode.
        controller.newIntent(weChat.answerPay());

        assertEquals(List.of("TopUpPanel.OnWXPayCallback: 微信支付失败：null",
                "TopUpPanel.OnWXPayCallback: 微信支付失败：null"), unityMessages());
    }
}
