package com.taldario.androidegret;

import org.json.JSONObject;

/**
 * The game's "__pay" message: {cost, itemName, id, orderInfo}. orderInfo is null when the
 * message has none.
 */
public class PayInfo {
    public int cost;
    public String itemName;
    public String id;
    public JSONObject orderInfo;

    public PayInfo(String message) {
        JSONObject json = new JSONMessage(message).toJSON();
        cost = json.optInt("cost");
        itemName = json.optString("itemName", null);
        id = json.optString("id", null);
        orderInfo = json.optJSONObject("orderInfo");
    }
}
