/*
 * Looks up system bar heights from the platform's dimen resources and adds them to views' padding
 * or margins, so content drawn under the bars stays clear of them. Both apply methods do nothing
 * below KITKAT. They add to the current values, so calling one twice on a view shifts it twice.
 */
package com.talviren.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

/**
 * 沉浸式状态栏：内容画到状态栏下面，需要让出的控件加上状态栏（和导航栏）的高度
 */
public class ImmerseModeUtils {

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    /**
     * Resolves an android dimen resource by name; getIdentifier returns 0 when no such resource
     * exists, and that case yields 0 pixels instead of an exception.
     */
    private static int getSystemDimen(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void applyInsetPadding(Activity activity, boolean statusBar, boolean navigationBar, View... views) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
        int top = statusBar ? getStatusBarHeight(activity) : 0;
        int bottom = navigationBar ? getSystemDimen(activity, "navigation_bar_height") : 0;
        for (View view : views) {
            // Existing padding is kept and the bar height is added to it, e.g. a top padding of 8
            // with a 48 px status bar becomes 56.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + top,
                    view.getPaddingRight(), view.getPaddingBottom() + bottom);
        }
    }

    public static void applyInsetMargins(Activity activity, boolean statusBar, boolean navigationBar, View... views) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
        int top = statusBar ? getStatusBarHeight(activity) : 0;
        int bottom = navigationBar ? getSystemDimen(activity, "navigation_bar_height") : 0;
        for (View view : views) {
            // Each view's layout params must be MarginLayoutParams, or this cast throws.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.topMargin += top;
            params.bottomMargin += bottom;
            // Setting the params back is what makes the view lay out again with the new margins.
            view.setLayoutParams(params);
        }
    }
}
