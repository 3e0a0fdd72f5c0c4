/*
 * Stand-in for ShareSDK's cn.sharesdk.wechat.friends.Wechat platform: its name, by which ShareSDK.getPlatform hands it out.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
