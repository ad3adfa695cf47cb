// Stand-in for ShareSDK's WeChat app-extend object, which is not served: only its extra info.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {
    public String extInfo;
}
