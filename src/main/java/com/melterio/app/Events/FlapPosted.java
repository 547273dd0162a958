/*
 * Holds one posted flap's JSON as an event object; ForestFragment's EventBus handler
 * onEvent(FlapPosted) reads it and stores the flap.
 */
package com.melterio.app.Events;

import org.json.JSONObject;

public class FlapPosted {

    private JSONObject flapJson;

    public JSONObject getFlapJson() {
        return flapJson;
    }

    public void setFlapJson(JSONObject flapJson) {
        this.flapJson = flapJson;
    }

    public FlapPosted(JSONObject newFlap) {
        this.flapJson = newFlap;

    }
}
