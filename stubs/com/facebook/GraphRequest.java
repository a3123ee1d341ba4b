/*
 * Stand-in for the Facebook Android SDK (not rebuilt): the members the game calls.
 * executeAndWait sends the request to the Graph host, the setting facebook.graph.url
 * (https://graph.facebook.com unless it is set), and waits for the answer; it fails on the main thread, as on a
 * device. The game sends no parameters.
 */
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public GraphResponse executeAndWait() {
        Uri url = Uri.parse(System.getProperty("facebook.graph.url", "https://graph.facebook.com")).buildUpon()
                .appendEncodedPath(graphPath).appendQueryParameter("access_token", accessToken.getToken()).build();
        JSONObject body = null;
        try {
            if (Looper.getMainLooper().isCurrentThread()) {
                throw new NetworkOnMainThreadException();
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setRequestMethod(httpMethod.name());
            try (InputStream in = connection.getInputStream()) {
                body = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException | NetworkOnMainThreadException e) {
            Log.w("GraphRequest", graphPath + " failed: " + e);
        }
        GraphResponse response = new GraphResponse(body);
        if (callback != null) {
            callback.onCompleted(response);
        }
        return response;
    }
}
