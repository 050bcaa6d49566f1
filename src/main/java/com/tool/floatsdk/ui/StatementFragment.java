/*
 * Hosts a WebView that loads getUrl with JavaScript on and a StatementInterface bound under the
 * name FloatSDK, through which the page reaches the SDK. Subclasses such as ProtocolFragment
 * change only the URL.
 */
package com.tool.floatsdk.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tool.floatsdk.entity.InitParams;

/**
 * The game's statement page. Its JavaScript reaches the SDK through StatementInterface as FloatSDK.
 */
public class StatementFragment extends Fragment {

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge gets both the activity and this fragment, and it is registered before loadUrl
        // because an interface takes effect on the next page load.
        webView.addJavascriptInterface(new StatementInterface(getActivity(), this), "FloatSDK");
        webView.loadUrl(getUrl());
        return webView;
    }

    protected String getUrl() {
        return InitParams.host + "statement?game_id=" + InitParams.getInitParams().config.gameId;
    }
}
