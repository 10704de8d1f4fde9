// Stand-in for the Facebook SDK's GraphRequest: Facebook can't be reached, so the requests are answered from an
// in-memory graph of accounts, pages and posts that a test or the start fills with putNode.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphRequest {
    private static final Map<String, JSONObject> NODES = new HashMap<String, JSONObject>();
    private static final Map<String, List<String>> LIKES = new HashMap<String, List<String>>();

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /**
     * putNode and getLikes exist only here, not on the SDK's GraphRequest; they fill and read the
     * in-memory graph.
     */
    public static void putNode(String id, String name) {
        try {
            NODES.put(id, new JSONObject().put("id", id).put("name", name));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static List<String> getLikes(String id) {
        List<String> likes = LIKES.get(id);
        return likes == null ? new ArrayList<String>() : likes;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    // Answers on the main thread, as the SDK's callbacks arrive.
    public void executeAsync() {
        // The response is computed right away on the calling thread and only the callback is
        // posted; the SDK's executeAsync runs the request in the background and returns a
        // GraphRequestAsyncTask.
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null) {
            return new GraphResponse(null, new FacebookRequestError("An active access token must be used"));
        }
        String[] path = graphPath.replaceFirst("^/", "").split("/");
        String id = path[0].equals("me") ? accessToken.getUserId() : path[0];
        JSONObject node = NODES.get(id);
        if (node == null) {
            return new GraphResponse(null, new FacebookRequestError("Object with ID '" + id + "' does not exist"));
        }
        try {
            if (httpMethod == HttpMethod.POST && path.length == 2 && path[1].equals("likes")) {
                if (!LIKES.containsKey(id)) {
                    LIKES.put(id, new ArrayList<String>());
                }
                LIKES.get(id).add(accessToken.getUserId());
                return new GraphResponse(new JSONObject().put("success", true), null);
            }
            if (httpMethod == HttpMethod.GET && path.length == 1) {
                JSONObject answer = new JSONObject().put("id", id);
                String fields = parameters.getString("fields");
                if (fields != null) {
                    for (String field : fields.split(",")) {
                        answer.putOpt(field, node.opt(field));
                    }
                }
                return new GraphResponse(answer, null);
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
        return new GraphResponse(null, new FacebookRequestError("Unsupported request " + httpMethod + " " + graphPath));
    }
}
