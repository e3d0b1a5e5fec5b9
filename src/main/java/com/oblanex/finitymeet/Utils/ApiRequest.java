/*
 * Sends a JSON object as the body of a POST request through Volley and hands the JSON reply or the
 * error to an optional onResponse callback. sendRequest builds the request and queues it on the
 * queue that RequestSingleton holds for the given context. Both outcomes are also written to the
 * debug log.
 */
package com.oblanex.finitymeet.Utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class ApiRequest {
    public String TAG = "ApiRequest";
    public String url = "";

    public ApiRequest(String url, JSONObject requestData, Context ctx) {
        this.url = url;
        this.requestData = requestData;
        this.ctx = ctx;
    }

    public ApiRequest(String url, JSONObject requestData, onResponse responseListener, Context ctx) {
        this.url = url;
        this.requestData = requestData;
        this.listener = responseListener;
        this.ctx = ctx;
    }

    public JSONObject requestData;
    public onResponse listener;
    public Context ctx;

    public void setResponseListener(onResponse listener){
        this.listener = listener;
    }

    /**
     * The callbacks read listener when the result arrives, not when the request is queued, so a
     * listener set after this call still receives the result.
     */
    public void sendRequest(){
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, this.url, this.requestData, response -> {
            if (this.listener != null) {
                listener.response(response);
            }
            Log.d(TAG, "received response from the server. ");
            Log.d(TAG, response.toString());
        }, error -> {
            if (this.listener != null) {
                listener.error(error);
            }
            Log.d(TAG, "received an error from the server.");
            // getMessage may be null; String.valueOf turns that into the text "null" for logging.
            Log.d(TAG, String.valueOf(error.getMessage()));
        });
        RequestSingleton.getInstance(this.ctx).addToRequestQueue(jsonObjectRequest);
    }

    public interface onResponse {
        public void response(JSONObject response);
        public void error(VolleyError error);
    }
}
