package com.baidu.bshop.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    /**
     * The app's cache directory on external storage when it is mounted, otherwise the internal one.
     */
    public static File getCacheDirectory(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir;
    }
}
