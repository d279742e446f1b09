package com.taldario.androidegret;

import org.json.JSONObject;

/**
 * Player info from the game's "__onRegister", "__onLogin" and "__onUpdate" messages. The keys are
 * the field names, and a missing key leaves its field null or 0.
 */
public class UserInfo {
    public String uid;
    public String userId;
    public String serverId;
    public String serverName;
    public String channelUserId;
    public String sex;
    public String friendParams;
    public String name;
    public long createTime;
    public int serverIdNum;
    public int level;
    public int vip;
    public int rank;

    public UserInfo(String message) {
        JSONObject json = new JSONMessage(message).toJSON();
        uid = json.optString("uid", null);
        userId = json.optString("userId", null);
        serverId = json.optString("serverId", null);
        serverName = json.optString("serverName", null);
        channelUserId = json.optString("channelUserId", null);
        sex = json.optString("sex", null);
        friendParams = json.optString("friendParams", null);
        name = json.optString("name", null);
        createTime = json.optLong("createTime");
        serverIdNum = json.optInt("serverIdNum");
        level = json.optInt("level");
        vip = json.optInt("vip");
        rank = json.optInt("rank");
    }
}
