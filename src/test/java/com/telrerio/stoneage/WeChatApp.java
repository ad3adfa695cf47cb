// Stand-in for the WeChat app, which is not here: installed into Robolectric's package manager, it
// takes the WeChat SDK's pay requests and mini-program launches, and answers the game's entry
// activities as WeChat does. As a billing stand-in it answers a payment unpaid (user cancelled)
// unless a test's own call sets another errCode.
package com.telrerio.stoneage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.telrerio.stoneage.wxapi.WXEntryActivity;
import com.telrerio.stoneage.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WeChatApp {
    /** The last mini-program launch: appId, userName, path, miniprogramType, extData. */
    public static String[] miniProgramLaunch;

    private final Application app = RuntimeEnvironment.getApplication();
    private int payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;

    public WeChatApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                info.packageName + ".PayEntry");
        shadowOf(app.getPackageManager()).installPackage(info);
        miniProgramLaunch = null;
        Robolectric.setupContentProvider(MiniProgramProvider.class, "com.tencent.mm.sdk.comm.provider");
    }

    /** Only a test's own call makes a payment paid. */
    public void setPayErrCode(int errCode) {
        payErrCode = errCode;
    }

    /** The pay request that the SDK sent to WeChat, or null when none was sent. */
    public PayReq receivedPayReq() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME.equals(intent.getComponent().getPackageName())) {
            return null;
        }
        PayReq req = new PayReq();
        req.fromBundle(intent.getExtras());
        return req;
    }

    /** Answers the payment to WXPayEntryActivity; returns the intent that WeChat starts it with. */
    public Intent answerPay() {
        PayResp resp = new PayResp();
        resp.errCode = payErrCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return send(WXPayEntryActivity.class, bundle);
    }

    public Intent showMessage(WXMediaMessage message) {
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = message;
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        return send(WXEntryActivity.class, bundle);
    }

    public Intent getMessage() {
        Bundle bundle = new Bundle();
        new GetMessageFromWX.Req().toBundle(bundle);
        return send(WXEntryActivity.class, bundle);
    }

    private Intent send(Class<?> entry, Bundle bundle) {
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }

    public static class MiniProgramProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (uri.getPath().endsWith("launchWXMiniprogram")) {
                miniProgramLaunch = selectionArgs;
            }
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
