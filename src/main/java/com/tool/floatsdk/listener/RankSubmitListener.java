/*
 * Rank submit outcome: success, or failure carrying the server's or exception's message.
 */
package com.tool.floatsdk.listener;

public interface RankSubmitListener {

    void submitSuccess();

    void submitFail(String msg);
}
