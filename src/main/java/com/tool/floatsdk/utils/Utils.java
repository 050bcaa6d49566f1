/*
 * Finds resources and views by their name in the host app's package.
 */
package com.tool.floatsdk.utils;

import android.content.Context;
import android.view.View;

/**
 * Resources are looked up by name in the host app's package, so the SDK ships without an R class.
 */
public class Utils {

    public static int getIdentifier(Context context, String name, String type) {
        // Returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View view, String name) {
        // The cast is unchecked, so a view of another type fails only at the caller's assignment.
        return (T) view.findViewById(getIdentifier(view.getContext(), name, "id"));
    }
}
