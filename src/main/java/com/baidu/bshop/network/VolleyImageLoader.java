/*
 * Lazily creates one process-wide ImageLoader on the shared Volley queue with a BitmapCache, so
 * all image loads share one queue and one cache.
 */
package com.baidu.bshop.network;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;

public final class VolleyImageLoader {

    private static ImageLoader mImageLoader = null;

    private VolleyImageLoader() {

    }

    /**
     * Synchronized so concurrent first calls build only one loader; the Context matters only on
     * the first call.
     */
    public static synchronized ImageLoader getInstance(Context ctx) {
        if (null == mImageLoader) {
            mImageLoader = new ImageLoader(
                    VolleyQueueInstance.getInstance(ctx).getQueue(),
                    new BitmapCache());
        }
        return mImageLoader;
    }

}
