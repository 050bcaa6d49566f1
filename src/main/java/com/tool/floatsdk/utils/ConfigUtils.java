/*
 * Reads the JSON asset tool_config.json from the host app's assets into a JSONObject.
 */
package com.tool.floatsdk.utils;

import android.content.Context;
import android.util.Log;

import com.tool.floatsdk.SDK;

import java.util.Scanner;

import org.json.JSONObject;

public class ConfigUtils {

    private static final String CONFIG_FILE = "tool_config.json";

    /**
     * An absent or broken file gives an empty object, so every key reads as empty.
     */
    public static JSONObject getConfigData(Context context) {
        try (Scanner scanner = new Scanner(context.getAssets().open(CONFIG_FILE), "UTF-8")) {
            // \A matches only at the start of input, so next returns the whole file as one token.
            return new JSONObject(scanner.useDelimiter("\\A").next());
        } catch (Exception e) {
            Log.e(SDK.TAG, "getConfigData: " + CONFIG_FILE + " unreadable", e);
            return new JSONObject();
        }
    }
}
