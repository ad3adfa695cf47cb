// Stand-in for ShareSDK's WeChat message, which is not served: only the media object.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public Object mediaObject;
}
