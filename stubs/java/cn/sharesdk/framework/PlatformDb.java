/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the authorised account of a platform on this device.
 */
package cn.sharesdk.framework;

public class PlatformDb {
    String userId;

    public String getUserId() {
        return userId;
    }
}
