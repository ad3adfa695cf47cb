/*
 * Handles messages that WeChat forwards through the ShareSDK handler activity. A get-message
 * request brings up this app's default launch activity. A show-message request carrying an
 * app-extend object shows that object's extra info as a short toast. Null messages and other media
 * kinds are ignored.
 */
package com.telrerio.stoneage.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

	/**
	 * 收到微信终端的GetMessageFromWXReq请求时，拉起本程序的默认入口Activity。
	 */
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage message) {
		if (message != null) {
			Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
			startActivity(iLaunchMyself);
		}
	}

	/*
     * 收到微信终端的ShowMessageFromWXReq请求时，显示其中的附加信息。
     */
	@Override
	public void onShowMessageFromWXReq(WXMediaMessage message) {
		if (message != null && message.mediaObject != null &&
				(message.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) message.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}

}
