/*
 * Plain holder of one game's id, name, icon, skin and URL strings.
 */
package com.tool.floatsdk.entity;

import android.support.annotation.NonNull;

public class TopicGameConfig {

    public String gameId;
    public String gameName;
    public String gameIcon;
    public String skinId;
    public String gameUrl;

    @NonNull
    @Override
    public String toString() {
        // Lists all five fields for logging; a null field prints as 'null' inside its quotes.
        return "TopicGameConfig{" +
                "gameId='" + gameId + '\'' +
                ", gameName='" + gameName + '\'' +
                ", gameIcon='" + gameIcon + '\'' +
                ", skinId='" + skinId + '\'' +
                ", gameUrl='" + gameUrl + '\'' +
                '}';
    }
}
