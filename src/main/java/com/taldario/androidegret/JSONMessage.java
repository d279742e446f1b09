package com.taldario.androidegret;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message from the game. A message that is not JSON gives an empty object, so a caller's
 * lookups of required keys end in JSONException.
 */
public class JSONMessage {
    private String message;

    public JSONMessage(String message) {
        this.message = message;
    }

    public JSONObject toJSON() {
        try {
            return new JSONObject(message);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
}
