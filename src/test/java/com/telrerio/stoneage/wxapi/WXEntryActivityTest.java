/*
 * Checks WXEntryActivity's handling of WeChat's two message requests. WeChatApp builds each intent
 * as WeChat would send it, and setup() runs the activity's creation. Each test then reads the
 * effect from Robolectric's started-activity queue or from its toast shadow.
 */
package com.telrerio.stoneage.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.telrerio.stoneage.WeChatApp;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void getMessageFromWXStartsTheLauncher() {
        Robolectric.buildActivity(WXEntryActivity.class, new WeChatApp().getMessage()).setup();

        // A GetMessageFromWX request brings the game's launcher to the front.
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showMessageFromWXToastsExtInfo() {
        WXAppExtendObject extend = new WXAppExtendObject();
        extend.extInfo = "ext-1";
        Robolectric.buildActivity(WXEntryActivity.class, new WeChatApp().showMessage(new WXMediaMessage(extend))).setup();

        // The app-extend object's extInfo is shown unchanged as the toast text.
        assertEquals("ext-1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showMessageFromWXOfOtherMediaToastsNothing() {
        Robolectric.buildActivity(WXEntryActivity.class,
                new WeChatApp().showMessage(new WXMediaMessage(new WXTextObject("text")))).setup();

        // A text object is not an app-extend object, so no toast is made at all.
        assertNull(ShadowToast.getLatestToast());
    }
}
