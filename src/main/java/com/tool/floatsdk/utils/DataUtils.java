/*
 * Reads and writes a few SDK flags and a saved uuid in the private float_sdk preferences file, and
 * reports the screen size. Writes use apply, so the in-memory values change at once and reach disk
 * later.
 */
package com.tool.floatsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

/**
 * The SDK's own settings, kept in its SharedPreferences.
 */
public class DataUtils {

    private static final String PREFS = "float_sdk";
    private static final String SOUND_EFFECT = "sound_effect";
    private static final String MUSIC = "music";
    private static final String RANK_ASK_AGAIN = "rank_ask_again";
    private static final String UUID = "uuid";

    private static SharedPreferences getPrefs(Context context) {
        // Every method uses this one name, so all keys share a single file that only the host app
        // can read.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveSoundEffect(Context context, boolean isOpen) {
        getPrefs(context).edit().putBoolean(SOUND_EFFECT, isOpen).apply();
    }

    public static void saveMusic(Context context, boolean isOpen) {
        getPrefs(context).edit().putBoolean(MUSIC, isOpen).apply();
    }

    /**
     * True once the player ticked "don't ask again" in RankDialog.
     */
    public static boolean getRankAskAgain(Context context) {
        // Defaults to false, so the rank dialog keeps being shown until a true is saved.
        return getPrefs(context).getBoolean(RANK_ASK_AGAIN, false);
    }

    public static void saveRankAskAgain(Context context, boolean notAsk) {
        getPrefs(context).edit().putBoolean(RANK_ASK_AGAIN, notAsk).apply();
    }

    public static String getUUID(Context context) {
        // An empty string means no uuid has been saved yet.
        return getPrefs(context).getString(UUID, "");
    }

    public static void saveUUID(Context context, String uuid) {
        getPrefs(context).edit().putString(UUID, uuid).apply();
    }

    /**
     * {width, height} in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // These follow the current orientation, so width and height swap when the device rotates.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
