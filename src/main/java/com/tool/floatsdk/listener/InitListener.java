/*
 * Callback through which the game hears that SDK initialization has run.
 */
package com.tool.floatsdk.listener;

public interface InitListener {

    void initSuccess();
}
