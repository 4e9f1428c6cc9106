/*
 * Starts Parse with an id, client key and server address from string resources as soon as the
 * process creates the application. It keeps a static reference so other code can reach the shared
 * Volley request queue.
 */
package com.telrania.sunsetEditor;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.parse.Parse;

/**
 * Holds the one Volley request queue every screen uses, and connects Parse to the backend named in
 * the settings (res/values/strings.xml).
 */
public class AutoEraserApplication extends Application {

    private static AutoEraserApplication instance;
    private RequestQueue requestQueue;

    /**
     * Null until onCreate has run.
     */
    public static synchronized AutoEraserApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }

    /**
     * The queue is created on first use, so it lives as long as the application.
     */
    public <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) {
            // Built from the application context, so the queue holds no activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }
}
