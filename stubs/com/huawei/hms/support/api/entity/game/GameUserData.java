/* Stand-in for HMS's signed-in player entity; see HMSAgent. */
package com.huawei.hms.support.api.entity.game;

public class GameUserData {
    private final String playerId;
    private final String displayName;
    private final int playerLevel;
    private final int isAuth;
    private final String ts;

    public GameUserData(String playerId, String displayName, int playerLevel, int isAuth, String ts) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.playerLevel = playerLevel;
        this.isAuth = isAuth;
        this.ts = ts;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getPlayerLevel() {
        return playerLevel;
    }

    public int getIsAuth() {
        return isAuth;
    }

    public String getTs() {
        return ts;
    }

    /** No sign-in server signs here: a plain hash of the player and the time stands in. */
    public String getGameAuthSign() {
        return Integer.toHexString((playerId + ts).hashCode());
    }

    @Override
    public String toString() {
        return "GameUserData{playerId=" + playerId + ", isAuth=" + isAuth + ", level=" + playerLevel + "}";
    }
}
