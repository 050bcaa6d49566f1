/*
 * Reuses StatementFragment's WebView and bridge but loads SDK.protocolUrl instead.
 */
package com.tool.floatsdk.ui;

import com.tool.floatsdk.SDK;

/**
 * The user agreement at SDK.protocolUrl; its page closes itself through FloatSDK like the statement.
 */
public class ProtocolFragment extends StatementFragment {

    @Override
    protected String getUrl() {
        return SDK.protocolUrl;
    }
}
