/*
 * Stand-in for the WeChat SDK's app-extend media object (cn.sharesdk.wechat.utils.WXAppExtendObject): the
 * extInfo an app put into a message that WeChat now shows.
 */
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
