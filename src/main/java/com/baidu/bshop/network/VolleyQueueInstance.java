/*
 * Holds one process-wide Volley RequestQueue behind a lazily created singleton; VolleyRequest and
 * VolleyImageLoader both reach the network through it.
 */
package com.baidu.bshop.network;

import android.content.Context;

import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;

public final class VolleyQueueInstance {

    private static RequestQueue mQueue;

    private static VolleyQueueInstance sVolleyRequestQueueInstance;

    private VolleyQueueInstance() {

    }

    /**
     * Synchronized so only the first caller creates the queue; Volley.newRequestQueue also starts
     * its dispatcher threads, and later callers' Contexts are ignored.
     */
    public static synchronized VolleyQueueInstance getInstance(Context ctx) {
        if (sVolleyRequestQueueInstance == null) {
            sVolleyRequestQueueInstance = new VolleyQueueInstance();
            mQueue = Volley.newRequestQueue(ctx);
        }
        return sVolleyRequestQueueInstance;
    }
    
    public RequestQueue getQueue() {
        return mQueue;
    }
}
