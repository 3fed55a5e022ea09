package com.baidu.bshop.network;

import android.content.Context;

import com.a.a.a.q;
import com.a.a.s;

public final class VolleyQueueInstance {

    private static s mQueue;

    private static VolleyQueueInstance sVolleyRequestQueueInstance;

    private VolleyQueueInstance() {

    }

    public static synchronized VolleyQueueInstance getInstance(Context ctx) {
        if (sVolleyRequestQueueInstance == null) {
            sVolleyRequestQueueInstance = new VolleyQueueInstance();
            mQueue = q.a(ctx);
        }
        return sVolleyRequestQueueInstance;
    }
    
    public s getQueue() {
        return mQueue;
    }
}
