package com.baidu.bshop.network;

import android.content.Context;

import com.a.a.a.n;

public final class VolleyImageLoader {

    private static n mImageLoader = null;

    private VolleyImageLoader() {

    }

    public static synchronized n getInstance(Context ctx) {
        if (null == mImageLoader) {
            mImageLoader = new n(
                    VolleyQueueInstance.getInstance(ctx).getQueue(),
                    new BitmapCache());
        }
        return mImageLoader;
    }

}
