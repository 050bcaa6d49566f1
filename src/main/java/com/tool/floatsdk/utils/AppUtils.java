/*
 * Reads the host app's label and icon from its ApplicationInfo through the PackageManager.
 */
package com.tool.floatsdk.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class AppUtils {

    public static String getAppName(Context context) {
        // The label comes back as plain text, without any styling.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static Drawable getAppIcon(Context context) {
        return context.getApplicationInfo().loadIcon(context.getPackageManager());
    }
}
