package com.baidu.bshop.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.bshop.hybrid.js.JsCallback;

/**
 * Shares what a web page hands over through the system's share chooser.
 */
public class ShareUtil {

    /**
     * The text is the page's text followed by its link (or the image's, when there is no link).
     * The callback, when given, hears that the chooser was opened.
     */
    public static void share(Context context, String title, String text, String imageUrl, String webUrl,
                             String saveImgUrl, JsCallback callback) {
        String link = TextUtils.isEmpty(webUrl) ? imageUrl : webUrl;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(link) ? text : text + " " + link);
        Intent chooser = Intent.createChooser(intent, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
        if (callback != null) {
            callback.respond(0, null, null);
        }
    }
}
