/*
 * Holds the app configuration payload, a set of named URLs, and moves it between the network
 * response, a JSON cache file and a bundled asset. readFromFile first parses the cache file and
 * falls back to the bundled "app-config.json" only when that yields no object. mergeData overlays
 * a newer config onto an existing one field by field, and saveToFile writes the merged result back
 * as JSON. All file and parse errors are caught and printed, so callers see only a possibly null
 * result.
 */
package com.baidu.bshop.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.baidu.bshop.BshopApplication;
import com.baidu.bshop.utils.FileUtils;

import java.io.InputStream;
import java.io.Serializable;

@Keep
public class AppConfigBean extends BaseNetBean {

    @Keep
    public static class AppConfigDataBean implements Serializable {

        /**
         * Built from the two simple class names, giving "AppConfigBean$AppConfigDataBean", and
         * passed to FileUtils.getFile under CACHE_DIR as the cache file name, so it must stay the
         * same between saves and reads.
         */
        private final static String TAG = AppConfigBean.class.getSimpleName() + "$" + AppConfigDataBean.class.getSimpleName();

        public AppConfigUrlsBean urls;

        public void saveToFile() {
            try {
                final String data = BshopApplication.getInstance().getJsonParser().toJson(this);
                // An empty serialization is not written, so any earlier cache file stays in place.
                if (!TextUtils.isEmpty(data)) {
                    FileUtils.writeFile(FileUtils.getFile(FileUtils.CACHE_DIR, TAG), data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Result can still be null when both the cache file and the bundled asset fail to parse.
         */
        public static AppConfigDataBean readFromFile() {
            AppConfigDataBean result = null;
            try {
                final String data = FileUtils.readFile(FileUtils.getFile(FileUtils.CACHE_DIR, TAG));
                result = BshopApplication.getInstance().getJsonParser().fromJson(data, AppConfigDataBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // fall back to the bundled config
            if (result == null) {
                // Also reached when the read or parse throws, because the catch above leaves
                // result null.
                result = readFromAssets();
            }
            return result;
        }

        public static AppConfigDataBean readFromAssets() {
            AppConfigDataBean result = null;

            try {
                final InputStream is = BshopApplication.getInstance().getAssets().open("app-config.json");
                final String data = FileUtils.readStream(is);
                result = BshopApplication.getInstance().getJsonParser().fromJson(data, AppConfigDataBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * A null argument or one without urls leaves this config unchanged.
         */
        public void mergeData(AppConfigDataBean data) {
            if (data == null || data.urls == null) return;

            if (urls == null) {
                // Takes the incoming object by reference, so the two configs then share one urls
                // instance.
                urls = data.urls;
            } else {
                urls.mergeData(data.urls);
            }
        }
    }

    @Keep
    public class AppConfigUrlsBean implements Serializable {

        public String goldhelp;
        public String msg;
        public String bindwallet;
        public String kefu;
        public String feedback;
        public String goldexchange;

        /**
         * Only non-empty incoming values overwrite; for example existing kefu "a" with incoming
         * kefu "" or null stays "a", while incoming "b" replaces it.
         */
        public void mergeData(AppConfigUrlsBean data) {
            if (data == null) return;

            if (!TextUtils.isEmpty(data.goldhelp)) {
                goldhelp = data.goldhelp;
            }
            if (!TextUtils.isEmpty(data.msg)) {
                msg = data.msg;
            }
            if (!TextUtils.isEmpty(data.bindwallet)) {
                bindwallet = data.bindwallet;
            }
            if (!TextUtils.isEmpty(data.kefu)) {
                kefu = data.kefu;
            }
            if (!TextUtils.isEmpty(data.feedback)) {
                feedback = data.feedback;
            }
            if (!TextUtils.isEmpty(data.goldexchange)) {
                goldexchange = data.goldexchange;
            }
        }
    }

    public AppConfigDataBean data;

}
