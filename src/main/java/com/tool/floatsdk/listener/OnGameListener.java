package com.tool.floatsdk.listener;

/**
 * Set by the game through SDK.setGameListener for the SDK to call back.
 */
public interface OnGameListener {
}
