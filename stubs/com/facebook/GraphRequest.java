// Stand-in for the Facebook SDK's GraphRequest (the Graph API, not rebuilt): a "me" request answers
// the asked fields that its token knows (id, name, email), posted to the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the answer from the token alone, unlike the SDK's GraphRequest, which asks the Graph API
 * over the network.
 */
public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing, unlike the SDK's, which returns the GraphRequestAsyncTask it starts.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = new JSONObject();
                try {
                    for (String field : parameters.getString("fields", "id,name").split(",")) {
                        field = field.trim();
                        if (field.equals("id")) {
                            me.put("id", accessToken.getUserId());
                        } else if (field.equals("name")) {
                            me.put("name", accessToken.name);
                        } else if (field.equals("email")) {
                            me.put("email", accessToken.email);
                        }
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
