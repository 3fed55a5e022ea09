package com.baidu.bshop;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plays the browser for a web view, which Robolectric's WebView doesn't run: pages come from the
 * backend stand-in and reach the app's clients as a real WebView would hand them on.
 */
public class WebPage {

    /** The page at the view's last loaded URL arrives; returns that URL. */
    public static String load(WebView view) throws IOException {
        String url = shadowOf(view).getLastLoadedUrl();
        arrive(view, url);
        return url;
    }

    /** The user follows a link (an absolute URL): the app's WebViewClient may take it, else the page arrives. */
    public static void click(WebView view, String href) throws IOException {
        if (!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, href)) {
            arrive(view, href);
        }
    }

    /** The page's title, a history entry, then onPageFinished. */
    private static void arrive(WebView view, String url) throws IOException {
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>")));
        shadowOf(view).pushEntryToHistory(url);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
    }
}
