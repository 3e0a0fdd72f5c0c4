/*
 * Stand-in for the WeChat SDK's message (WXMediaMessage, which ShareSDK re-exports in cn.sharesdk.wechat.utils):
 * only the media object the app reads.
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
