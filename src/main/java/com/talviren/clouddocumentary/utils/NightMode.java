/*
 * Stores a night flag in preferences and dims the given activity's own window to match. Brightness
 * is a per-window attribute, so applyNightMode reads the flag back and re-applies it to each
 * activity it is called with.
 */
package com.talviren.clouddocumentary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Window;
import android.view.WindowManager;

/**
 * The night flag lives in the private preferences "config.xml" under key "isNight"; every method
 * here must use that same name and key.
 */
public class NightMode {


    private static void setBrightness(Activity context, int brightness) {

        Window window = context.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Maps the 0–255 input to the 0–1 range the window expects; enableNightMode's value of 10
        // gives about 0.04.
        lp.screenBrightness = brightness / 255f;
        window.setAttributes(lp);
    }
    public static boolean isNightMode(Activity activity){
    	SharedPreferences p = activity.getSharedPreferences("config.xml",
                Context.MODE_PRIVATE);
        return p.getBoolean("isNight", false);
    }
    /** 打开夜间模式 */
    public static void enableNightMode(Activity activity) {

        setBrightness(activity, 10);

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so isNightMode reads true right after.
        activity.getSharedPreferences("config.xml", Context.MODE_PRIVATE).edit()
                .putBoolean("isNight", true).apply();

    }
    /** 关闭夜间模式*/
    public static void disableNightMode(Activity activity) {
    	Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting instead of fixing a
        // level.
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        window.setAttributes(lp);

        activity.getSharedPreferences("config.xml", Context.MODE_PRIVATE)

                .edit().putBoolean("isNight", false) .apply();
    }
    /**按保存的状态应用夜间模式*/
    public static void applyNightMode(Activity activity) {

        SharedPreferences p = activity.getSharedPreferences("config.xml",
                Context.MODE_PRIVATE);

        boolean switchToNight = p.getBoolean("isNight", false);
        if(switchToNight){
        	enableNightMode(activity);
        }else{
        	disableNightMode(activity);
        }
    }
}
