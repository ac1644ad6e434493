/*
 * Posts a form of parameters to the backend with Volley and hands the answer back on the main
 * thread. When the system property backend.url is set (e.g. http://127.0.0.1:8089), the scheme and
 * host of every URL, and of the images loaded from the file host, are replaced by it; unset, the
 * URLs stay as written.
 */
package com.evravan.jfpassport.helper;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.net.URI;
import java.util.Map;

public class JfServer {

    public interface onJfSResponse {
        void onRequestStart();

        void onSuccess(String response);

        void onError(VolleyError error);
    }

    private static RequestQueue queue;
    private static Context queueContext;

    public static void request(Context ctx, String url, Map<String, String> params, String screen, String tag, onJfSResponse listener) {
        Context app = ctx.getApplicationContext();
        // One queue serves the whole application; a new application gets its own.
        if (queue == null || queueContext != app) {
            queue = Volley.newRequestQueue(app);
            queueContext = app;
        }
        listener.onRequestStart();
        Logger.d(screen, tag + " : " + url);
        StringRequest request = new StringRequest(Request.Method.POST, backendUrl(url), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        request.setTag(tag);
        queue.add(request);
    }

    /** The URL as the app reaches it: the backend's own calls and the images of its file host. */
    public static String backendUrl(String url) {
        String backend = System.getProperty("backend.url");
        if (backend == null || backend.isEmpty()) return url;
        URI uri = URI.create(url);
        return backend.replaceAll("/+$", "") + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }
}
