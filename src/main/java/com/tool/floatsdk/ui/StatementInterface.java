/*
 * Serves as the JavaScript bridge for a StatementFragment's WebView: page script can close the
 * fragment or open a protocol page. WebView runs these methods on a background thread, so both
 * switch to the UI thread before any fragment transaction. The Activity and fragment are held
 * weakly and checked again inside each Runnable, because they can be collected between the call
 * and the moment the Runnable runs.
 */
package com.tool.floatsdk.ui;

import android.app.Activity;
import android.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tool.floatsdk.SDK;

import java.lang.ref.WeakReference;

public class StatementInterface {

    private WeakReference<Activity> mActivityReference;
    private WeakReference<StatementFragment> mStatementReference;

    public StatementInterface(Activity activity, StatementFragment fragment) {
        mStatementReference = new WeakReference<>(fragment);
        mActivityReference = new WeakReference<>(activity);
    }

    @JavascriptInterface
    public void closeWebView() {
        // Without a live Activity there is no UI thread to post to, so the call is dropped.
        Activity activity = mActivityReference.get();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = mActivityReference.get();
                if (activity == null) {
                    return;
                }
                StatementFragment fragment = mStatementReference.get();
                if (fragment == null) {
                    return;
                }
                activity.getFragmentManager().beginTransaction()
                        .remove(fragment)
                        .commit();
            }
        });
    }

    @JavascriptInterface
    public void openProtocolUrl(String url) {
        // Logged before validation, so empty URLs also appear in the log.
        Log.e(SDK.TAG, "openProtocolUrl ==> " + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Activity activity = mActivityReference.get();
        if (activity == null) {
            return;
        }
        // The URL is stored in the shared static field before ProtocolFragment is added, so it is
        // already set when the fragment is created.
        SDK.protocolUrl = url;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = mActivityReference.get();
                if (activity == null) {
                    return;
                }
                Fragment fragment = Fragment.instantiate(activity, ProtocolFragment.class.getName());
                // Added over the content root, on top of the statement fragment, which stays in
                // place.
                activity.getFragmentManager()
                        .beginTransaction()
                        .add(android.R.id.content, fragment)
                        .commit();
            }
        });
    }
}
