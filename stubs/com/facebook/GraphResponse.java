/* Stand-in for the Facebook Android SDK (not rebuilt): the members the game calls. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject graphObject;

    GraphResponse(JSONObject graphObject) {
        this.graphObject = graphObject;
    }

    /** The answer's JSON body; null when the request failed. */
    public JSONObject getJSONObject() {
        return graphObject;
    }
}
