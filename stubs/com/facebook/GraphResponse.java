// Stand-in for the Facebook SDK's GraphResponse (the Graph API, not rebuilt): the answered object.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }

    @Override
    public String toString() {
        return "{GraphResponse: " + object + "}";
    }
}
