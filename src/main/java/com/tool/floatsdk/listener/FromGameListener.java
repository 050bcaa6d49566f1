/*
 * Declares the game-to-SDK calls: play state, sound effect and music switches, revive, and adding
 * or removing the float on an activity.
 */
package com.tool.floatsdk.listener;

import android.app.Activity;

/**
 * Calls the game makes into the SDK.
 */
public interface FromGameListener {

    void setPlayState(boolean play);

    void setSoundEffects(boolean isOpen);

    void setBackgroundMusic(boolean isOpen);

    void setRevive(boolean revive);

    void addFloat(Activity activity);

    void removeFloat(Activity activity);
}
