/*
 * Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK), which the real app gets from the
 * ShareSDK libraries (not served by Maven Central). Only what the app calls: initSDK and one Platform per name.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
    private static final HashMap<String, Platform> platforms = new HashMap<>();

    public static void initSDK(Context context) {
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }
}
