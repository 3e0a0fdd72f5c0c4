/*
 * Stand-in for ShareSDK's cn.sharesdk.tencent.qzone.QZone platform: its name, by which ShareSDK.getPlatform hands it out.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
