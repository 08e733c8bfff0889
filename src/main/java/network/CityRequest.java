/*
 * Wraps a Volley GET of a JSON object. A caller builds it with a URL, sets the success and error
 * listeners, then calls send. send creates the request queue on first use and enqueues the request
 * with a tag and a cache choice. The listeners are passed into the request when send builds it, so
 * they must be set before send is called. Two helpers log the URL with the response's key count,
 * or with the error, when debug logging is on.
 */
package network;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import config.BuildFlags;

/**
 * A GET of a JSON object from the city API; all requests go through one queue, and the listeners
 * are called on the main thread.
 */
public class CityRequest {
    /**
     * Static, so every instance shares one queue. It is built from the application context, so it
     * never keeps an activity alive.
     */
    private static RequestQueue queue;

    private final String url;
    private Response.Listener<JSONObject> listener;
    private Response.ErrorListener errorListener;

    public CityRequest(String url) {
        this.url = url;
    }

    public void setListener(Response.Listener<JSONObject> listener) {
        this.listener = listener;
    }

    public void setErrorListener(Response.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * A null listener set before this call goes into the request as null.
     */
    public void send(Context context, String tag, boolean shouldCache) {
        if (queue == null)
            queue = Volley.newRequestQueue(context.getApplicationContext());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        // Volley can cancel every queued request that carries the same tag.
        request.setTag(tag);
        request.setShouldCache(shouldCache);
        queue.add(request);
    }

    public void onResponseReceived(JSONObject response) {
        if (BuildFlags.debugLogging)
            Log.d("cityidentity", "CityRequest " + url + " - " + response.length() + " keys");
    }

    public void onErrorReceived(VolleyError error) {
        if (BuildFlags.debugLogging)
            Log.e("cityidentity", "CityRequest " + url + " - " + error);
    }
}
