/*
 * Sends the SDK's form-encoded requests to the game server and keeps at most one splash fragment.
 * init and submitRankInfo each build an ordered parameter map and pass it to post with a callback.
 * post runs request on a new thread, turns the response body or any failure into a JSONObject, and
 * posts the callback through the shared main-looper handler. init's callback stores
 * SDK.access_token, which submitRankInfo then sends, so a submit made before init has answered
 * carries whatever token SDK held before. The splash methods all read and write the static
 * splashFragment.
 */
package com.tool.floatsdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tool.floatsdk.SDK;
import com.tool.floatsdk.entity.InitParams;
import com.tool.floatsdk.listener.InitListener;
import com.tool.floatsdk.listener.RankSubmitListener;
import com.tool.floatsdk.ui.SplashFragment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Talks to the game server and keeps the splash fragment. Requests are form POSTs made on a
 * background thread; their answers are handled on the main looper.
 */
public class SDKAPI {

    /**
     * Bound to the main looper, so every ResultCallback runs on the UI thread, where listeners may
     * touch views.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Non-null exactly while a splash added by showSplashView has not been removed by
     * removeSplashView; it guards against adding twice and removing twice.
     */
    private static SplashFragment splashFragment;

    /**
     * Receives either the server's parsed JSON or, when anything failed, an object holding only
     * msg, which the code checks treat as failure.
     */
    private interface ResultCallback {
        void onResult(JSONObject result);
    }

    /**
     * Reports the public device values of InitParams and stores the answered token.
     */
    public static void init(Activity activity, InitParams param, InitListener listener) {
        // LinkedHashMap keeps insertion order, so the body lists the reflected fields first and
        // game_id last.
        Map<String, String> params = new LinkedHashMap<>();
        try {
            // getFields returns only public fields, inherited ones included, and Java gives them
            // in no set order, so the order of these pairs in the body may vary.
            for (Field field : InitParams.class.getFields()) {
                Class<?> type = field.getType();
                // Only instance fields of type String or int are sent; static fields such as host
                // and object fields such as config or user are skipped.
                if (!Modifier.isStatic(field.getModifiers()) && (type == String.class || type == int.class)) {
                    Object value = field.get(param);
                    // A null String field is sent as an empty value rather than as the text null.
                    params.put(field.getName(), value == null ? "" : value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            Log.e(SDK.TAG, "init: " + e);
        }
        // game_id is read from the nested config object, which the reflection loop never reaches.
        params.put("game_id", param.config.gameId);
        post("init", params, new ResultCallback() {
            @Override
            public void onResult(JSONObject result) {
                // Code 0 means success; the failure object built in post has no code, so it reads
                // as -1 and is logged.
                if (result.optInt("code", -1) == 0) {
                    // Later calls such as submitRankInfo send this token; on failure the previous
                    // token is left unchanged.
                    SDK.access_token = result.optString("access_token");
                } else {
                    Log.e(SDK.TAG, "init failed: " + result.optString("msg"));
                }
            }
        });
    }

    /**
     * The score goes out as text and is checked only by the server; the listener is called on the
     * main thread.
     */
    public static void submitRankInfo(Activity activity, String score, String ranking_list_id, final RankSubmitListener listener) {
        Map<String, String> params = new LinkedHashMap<>();
        // Whatever token init's callback last stored, or the earlier value if init has not
        // answered yet.
        params.put("access_token", SDK.access_token);
        params.put("ranking_list_id", ranking_list_id);
        params.put("score", score);
        post("rank/submit", params, new ResultCallback() {
            @Override
            public void onResult(JSONObject result) {
                // Any missing or non-zero code goes to submitFail with the server's msg, or with
                // the exception text when the request itself failed.
                if (result.optInt("code", -1) == 0) {
                    listener.submitSuccess();
                } else {
                    listener.submitFail(result.optString("msg"));
                }
            }
        });
    }

    private static void post(final String path, final Map<String, String> params, final ResultCallback callback) {
        final String url = InitParams.host + path;
        // A fresh thread for every request, with no pool or limit; the caller returns at once and
        // hears back only through callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result;
                try {
                    // Network errors, HTTP error statuses and bodies that are not JSON all land in
                    // the catch below.
                    result = new JSONObject(request(url, params));
                } catch (Exception e) {
                    Log.e(SDK.TAG, "post " + url, e);
                    // Builds an object with only msg set to the exception text and no code, so
                    // both callbacks take their failure branch.
                    result = new JSONObject(Collections.singletonMap("msg", String.valueOf(e)));
                }
                final JSONObject answer = result;
                // The callback therefore always runs later on the main thread, after the code that
                // started the request has returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(answer);
                    }
                });
            }
        }).start();
    }

    /**
     * Joins params into a form body, posts it and returns the whole response body as one string.
     */
    private static String request(String url, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // String.valueOf turns a null value, such as a null ranking_list_id, into the text
            // null.
            String value = String.valueOf(entry.getValue());
            // device_type is URL-encoded by InitParams already.
            if (!"device_type".equals(entry.getKey())) {
                // Only values are encoded, not keys; e.g. a score of "1 0" goes out as score=1+0.
                value = URLEncoder.encode(value, "UTF-8");
            }
            // The & goes before every pair but the first: a map {a=1, b=2} gives a=1&b=2.
            body.append(body.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(value);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Closing the stream ends the request body before the response is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // getInputStream throws for HTTP error statuses, which post turns into a failure
            // object.
            try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
                // The \A delimiter matches only at the start of input, so next returns the whole
                // body; an empty body makes next throw, which post also catches.
                return scanner.useDelimiter("\\A").next();
            }
        } finally {
            // Runs on both return and throw, so the connection is released either way.
            connection.disconnect();
        }
    }

    public static void showSplashView(Activity activity) {
        // A second call while a splash is held does nothing, so only one fragment is ever added.
        if (splashFragment != null) {
            return;
        }
        splashFragment = new SplashFragment();
        // Added over android.R.id.content so it covers the game's views; commit is asynchronous,
        // so the fragment's view exists only after the main looper has run.
        activity.getFragmentManager()
                .beginTransaction()
                .add(android.R.id.content, splashFragment)
                .commit();
    }

    public static void removeSplashView(Activity activity) {
        if (splashFragment == null) {
            return;
        }
        activity.getFragmentManager().beginTransaction()
                .remove(splashFragment)
                .commit();
        // Cleared at once, so getSplashProgress and setSplashProgress then behave as if no splash
        // were shown.
        splashFragment = null;
    }

    /**
     * 0 while no splash is shown.
     */
    public static int getSplashProgress() {
        return splashFragment == null ? 0 : splashFragment.getSplashProgress();
    }

    /**
     * Progress set while no splash is held is dropped, not kept for a later splash.
     */
    public static void setSplashProgress(int progress) {
        if (splashFragment != null) {
            splashFragment.setSplashProgress(progress);
        }
    }
}
