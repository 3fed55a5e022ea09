/*
 * Provides a WebView that runs the app's hybrid pages and turns custom-scheme navigations into
 * native actions. initSettings configures the view, installs PageClient and ChromeClient, and lays
 * an EmptyPage overlay over the content that shows loading or network-error states. PageClient
 * intercepts every navigation. Custom-scheme URLs are dispatched as commands and never loaded, and
 * ordinary URLs from a MainActivity host are opened in a new WebviewActivity. The page callbacks
 * share lastUrl, finishedUrl, loadFailed and titleMap: a page start records lastUrl, a main-frame
 * error sets loadFailed so the finish keeps the error overlay, and onReceivedTitle fills titleMap,
 * which the finish reads to notify the TitleListener. Many commands run only when the context is
 * an Activity or BaseActivity and do nothing otherwise.
 */
package com.baidu.bshop.hybrid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.baidu.bshop.BaseActivity;
import com.baidu.bshop.LoanVerifyScanActivity;
import com.baidu.bshop.MainActivity;
import com.baidu.bshop.R;
import com.baidu.bshop.SettingActivity;
import com.baidu.bshop.SignInActivity;
import com.baidu.bshop.WebviewActivity;
import com.baidu.bshop.WebviewFullscreenActivity;
import com.baidu.bshop.bean.NativeInfo;
import com.baidu.bshop.utils.JsonUtil;
import com.baidu.bshop.utils.KeyboardUtils;
import com.baidu.bshop.utils.LocationUtil;
import com.baidu.bshop.utils.PermissionRequest;
import com.baidu.bshop.utils.ShareUtil;
import com.baidu.bshop.widget.EmptyPage;
import com.baidu.mobstat.StatService;

import java.util.HashMap;

import org.json.JSONObject;

public class HybridWebview extends WebView {

    private final String tag = HybridWebview.class.getSimpleName();
    /**
     * Host context captured by initSettings. Command handling casts it to Activity or
     * BaseActivity, and getActivity casts it unconditionally, so the view needs an Activity
     * context for those paths to work.
     */
    Context context;
    private EmptyPage emptyPage;
    /**
     * URL most recently started or opened. The refresh command and the error-page retry reload it,
     * and shouldOverrideUrlLoading compares against it so that a URL already handed to a new
     * activity is loaded in place if requested again.
     */
    private String lastUrl;
    /**
     * Set only by a main-frame error and cleared on each page start and each intercepted
     * navigation. onPageFinished reads it to decide whether to hide the overlay.
     */
    private boolean loadFailed;
    /**
     * Page titles keyed by the URL the view reported when the title arrived, so onPageFinished can
     * look up the title for the URL it finishes.
     */
    private HashMap<String, String> titleMap;
    private TitleListener titleListener;
    /**
     * URL of the last page that finished loading. It is passed as the "referer" extra to every
     * WebView activity opened from here, and stays null until the first page finishes.
     */
    private String finishedUrl;
    /**
     * Cleared on every page start, so a value set through setIsEditMenu holds only until the next
     * navigation.
     */
    public boolean isEditMenu;
    /**
     * Becomes true once the showSoftInput command runs. After that, goback and hideSoftInput hide
     * the keyboard, and nothing in this class sets it back to false.
     */
    private boolean softInputEnabled = false;

    /**
     * Called on every page finish with the recorded title, or with an empty string when none was
     * recorded or the title only repeated the URL.
     */
    public interface TitleListener {
        void onTitleReceived(String title);
    }

    public String getFinishedUrl() {
        return finishedUrl;
    }

    public HybridWebview(Context context) {
        super(context);
        initSettings(context);
    }

    public HybridWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings(context);
    }

    public HybridWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings(context);
    }

    /**
     * Only available from API 21. Every constructor ends in initSettings, so any way of inflating
     * the view gets the same configuration and clients.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HybridWebview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSettings(context);
    }

    /**
     * Must run once per instance before any load. It also adds the EmptyPage child, which starts
     * in the loading state and covers the page until a finish without errors hides it.
     */
    private void initSettings(Context context) {
        this.context = context;

        // The password-saving setting is turned off only on versions below API 18.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getSettings().setSavePassword(false);
        }

        // 不许访问本地文件
        getSettings().setAllowFileAccess(false);
        // Together with the previous line, file URLs can reach neither other files nor other
        // origins.
        getSettings().setAllowFileAccessFromFileURLs(false);
        getSettings().setAllowUniversalAccessFromFileURLs(false);

        getSettings().setJavaScriptEnabled(true);
        getSettings().setBuiltInZoomControls(false);
        getSettings().setSupportZoom(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setDatabaseEnabled(true);
        getSettings().setDisplayZoomControls(false);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Every load goes to the network. Without a connection the main frame fails and the
        // net-problem overlay appears instead of a cached page.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        // A fixed text zoom of 100 percent keeps page text from following the system font-size
        // setting.
        getSettings().setTextZoom(100);
        // enable Web Storage: localStorage, sessionStorage
        String databasePath = context.getDir("database", Context.MODE_PRIVATE).getPath();
        // Geolocation data lives in the app-private "database" directory, which getDir creates if
        // it is absent.
        getSettings().setGeolocationDatabasePath(databasePath);
        getSettings().setGeolocationEnabled(true);
        getSettings().setDomStorageEnabled(true);

        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // On versions below API 17, removes the JavaScript interfaces with these names that the
        // platform WebView adds to pages.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTPS pages may not load HTTP subresources. Third-party cookies are accepted for
            // this view only.
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(this, true);
        }
        setWebChromeClient(new ChromeClient());
        setWebViewClient(new PageClient());
        emptyPage = new EmptyPage(context);
        emptyPage.showLoading();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The overlay is a full-size child of the WebView itself, which is why destroy removes all
        // child views before tearing down.
        addView(emptyPage, layoutParams);

        titleMap = new HashMap<String, String>();
    }

    /**
     * Stops loading, drops child views and history, and detaches from the parent before the
     * platform destroy. The instance must not be used after this call.
     */
    @Override
    public void destroy() {
        this.stopLoading();

        this.removeAllViews();

        this.clearHistory();

        // remove the web view from it's parent and then destroy it
        ViewGroup parent = (ViewGroup) this.getParent();
        if (parent != null) {
            parent.removeView(this);
        }

        super.destroy();
    }

    public String getLastUrl() {
        return lastUrl;
    }

    /**
     * Changing this also changes what refresh and retry reload and what the duplicate-URL check in
     * shouldOverrideUrlLoading compares against.
     */
    public void setLastUrl(String lastUrl) {
        this.lastUrl = lastUrl;
    }

    public void setIsEditMenu(boolean isEditMenu) {
        this.isEditMenu = isEditMenu;
    }

    public void setOnReceivedTitleListener(TitleListener listener) {
        titleListener = listener;
    }

    /**
     * WebViewClient that handles navigation commands, page lifecycle, errors and SSL, and updates
     * the outer view's shared state.
     */
    final class PageClient extends BaseWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Any intercepted navigation clears the error flag, so an earlier failure does not
            // keep the overlay shown for the next load.
            loadFailed = false;
            if (url.startsWith("baidubshop")) {
                // the action is the url without its query part
                String action = url;
                if (action.contains("?")) {
                    action = action.substring(0, action.indexOf("?"));
                }
                // Actions with no matching case fall through and still return true below, so they
                // are swallowed rather than loaded.
                switch (action) {
                    case "baidubshop://goback":
                        if (softInputEnabled) {
                            KeyboardUtils.hideKeyboard(context, HybridWebview.this);
                        }
                        // Steps back in the page history. When there is no history, the host
                        // Activity is closed instead.
                        if(canGoBack()){
                            goBack();
                        } else if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                        break;
                    case "baidubshop://refresh":
                        loadUrl(lastUrl);
                        break;
                    case "baidubshop://backtohome":
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).finish();
                        }
                        break;
                    case "baidubshop://location":
                        // Reports coordinates to the page's locationCoordinate function in one of
                        // three ways: cached values when a fix is already available, an
                        // asynchronous request when it is not, or false with default coordinates
                        // when location permission is missing.
                        if (LocationUtil.checkPermission(context)) {
                            LocationUtil.MyLocation location = LocationUtil.getInstance().getLastLocation();
                            if (!location.succ) {
                                LocationUtil.getInstance().requestLocation(new LocationUtil.LocationCallback() {
                                    @Override
                                    public void onLocationReceived(LocationUtil.MyLocation location) {
                                        HybridUtil.callJs(HybridWebview.this,
                                                "locationCoordinate(" + true + ", " + location.longitude + ", " + location.latitude + ")");

                                    }

                                    @Override
                                    public void onLocationFailed(LocationUtil.LocationError error) {
                                        HybridUtil.callJs(HybridWebview.this,
                                                "locationCoordinate(" + false + ", " + error.getLocation().longitude + ", " + error.getLocation().latitude + ")");

                                    }
                                });
                                // Leaves the switch so the synchronous report below does not also
                                // fire. The page gets its answer later from one of the two
                                // callbacks.
                                break;
                            }
                            HybridUtil.callJs(HybridWebview.this,
                                    "locationCoordinate(" + true + ", " + location.longitude + ", " + location.latitude + ")");

                        } else {
                            HybridUtil.callJs(HybridWebview.this,
                                    "locationCoordinate(" + false + ", " + LocationUtil.MyLocation.getDefault().longitude
                                            + ", " + LocationUtil.MyLocation.getDefault().latitude + ")");
                        }
                        break;
                    case "baidubshop://openUrl":
                        // The text after "?" is parsed as JSON. When there is no "?", indexOf
                        // gives -1 and substring(0) passes the whole URL to the parser.
                        String subUrl = url.substring(url.indexOf("?") + 1);
                        JSONObject jsonObject = HybridUtil.parseJson(subUrl);
                        if (jsonObject != null) {
                            String urlPath = JsonUtil.getString(jsonObject, "url");
                            // Only http and https targets are opened. An empty url field or any
                            // other scheme ends the command silently.
                            if (TextUtils.isEmpty(urlPath) || !URLUtil.isNetworkUrl(urlPath)) {
                                break;
                            }
                            boolean inner = JsonUtil.getBoolean(jsonObject, "inner");
                            // When inner is false, the URL goes to an external app through a
                            // chooser, and only if some activity can handle it.
                            if (!inner) {
                                Uri uri = Uri.parse(urlPath);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                                if (intent.resolveActivity(context.getPackageManager()) != null) {
                                    context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
                                }
                            } else {
                                // The title flag picks the titled WebviewActivity or the
                                // fullscreen one. Both receive the target URL and the current page
                                // as referer.
                                boolean title = JsonUtil.getBoolean(jsonObject, "title");
                                if (title) {
                                    Intent intent = new Intent(context, WebviewActivity.class);
                                    intent.putExtra("url", urlPath);
                                    intent.putExtra("referer", finishedUrl);
                                    context.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(context, WebviewFullscreenActivity.class);
                                    intent.putExtra("url", urlPath);
                                    intent.putExtra("referer", finishedUrl);
                                    context.startActivity(intent);
                                }
                            }
                        }
                        break;
                    case "baidubshop://share":
                        // Parsed the same way as openUrl. All five fields are read as given and
                        // passed to ShareUtil, with the final argument null.
                        String shareSubUrl = url.substring(url.indexOf("?") + 1);
                        JSONObject shareJsonObject = HybridUtil.parseJson(shareSubUrl);
                        if (shareJsonObject != null) {
                            String title = JsonUtil.getString(shareJsonObject, "title");
                            String text = JsonUtil.getString(shareJsonObject, "text");
                            String imageUrl = JsonUtil.getString(shareJsonObject, "imageUrl");
                            String webUrl = JsonUtil.getString(shareJsonObject, "webUrl");
                            String saveImgUrl = JsonUtil.getString(shareJsonObject, "saveImgUrl");
                            ShareUtil.share(context,title,text,imageUrl,webUrl,saveImgUrl, null);
                        }
                        break;
                    case "baidubshop://showSoftInput":
                        KeyboardUtils.showKeyboard(context, HybridWebview.this);
                        softInputEnabled = true;
                        break;
                    case "baidubshop://hideSoftInput":
                        if (softInputEnabled) {
                            KeyboardUtils.hideKeyboard(context, HybridWebview.this);
                        }
                        break;
                    // Sends a typed result back to the caller and finishes the host. Any exception
                    // while reading the JSON, including a null parse result or a non-numeric
                    // industry, is printed and breaks out before setResult, so the Activity stays
                    // open with no result.
                    case "baidubshop://sign":
                        if (context instanceof Activity) {
                            JSONObject signJsonObject = HybridUtil.parseJson(url.substring(url.indexOf("?") + 1));
                            Intent resultIntent = new Intent();
                            try {
                                resultIntent.putExtra("type", signJsonObject.getString("type"));
                                switch (signJsonObject.getString("type")) {
                                    case "surveylist":
                                        resultIntent.putExtra("surveyId", signJsonObject.getString("surveyid"));
                                        break;
                                    case "surveyimg":
                                        resultIntent.putExtra("progress", signJsonObject.getString("progress"));
                                        break;
                                    case "report":
                                        resultIntent.putExtra("progress", signJsonObject.getString("progress"));
                                        break;
                                    case "shoplist":
                                        resultIntent.putExtra("shopId", signJsonObject.getString("shopid"));
                                        resultIntent.putExtra("shopName", signJsonObject.getString("shopname"));
                                        // The industry arrives as a string and is sent as an int,
                                        // so "3" becomes the int extra 3.
                                        resultIntent.putExtra("industry", Integer.parseInt(signJsonObject.getString("industry")));
                                        break;
                                    default:
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                            ((Activity) context).setResult(Activity.RESULT_OK, resultIntent);
                            ((Activity) context).finish();
                        }
                        break;
                    case "baidubshop://uploadfile":
                        if (context instanceof BaseActivity) {
                            // The order id is the segment after the first "=". For example, a
                            // query of orderId=42 gives "42", which parses to 42.
                            String orderIdText = url.split("=")[1].trim();
                            int orderId = Integer.parseInt(orderIdText);
                            ((BaseActivity) context).showPicDialog(orderId);
                        }
                        break;
                    case "baidubshop://modifyfile":
                        if (context instanceof BaseActivity) {
                            String orderIdText = url.split("=")[1].trim();
                            int orderId = Integer.parseInt(orderIdText);
                            ((BaseActivity) context).intoPicUpload(orderId);
                        }
                        break;
                    case "baidubshop://callphone":
                        if (context instanceof BaseActivity) {
                            StatService.onEvent(context, "Callkh", "拨打客户电话");
                            // The phone number is the segment after the first "=", passed on
                            // untrimmed. A statistics event is logged before the call check.
                            String phone = url.split("=")[1]; //获取电话号码
                            ((BaseActivity) context).checkCall(phone);
                        }
                        break;

                    case "baidubshop://patrolSign":
                        // 发起巡店
                        if (context instanceof BaseActivity) {
                            context.startActivity(new Intent(context, SignInActivity.class));
                        }
                        break;
                    case "baidubshop://nativecamera":
                        // Passes the fixed request code 10001 with a null second argument.
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).nativeCamera(10001, null);
                        }
                        break;
                    case "baidubshop://cashLoan":
                        // Calls checkLocationPermission directly when location is already granted
                        // or the device is below API 23. Otherwise it first requests both location
                        // permissions, with a listener bound to the activity.
                        if (context instanceof BaseActivity) {
                            StatService.onEvent(context, "Main", "借现金");
                            BaseActivity baseActivity = ((BaseActivity) context);
                            if (LocationUtil.checkPermission(baseActivity)) {
                                baseActivity.checkLocationPermission();
                            } else {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    baseActivity.checkLocationPermission();
                                } else {
                                    PermissionRequest.with(baseActivity)
                                            .permission("android.permission.ACCESS_COARSE_LOCATION")
                                            .permission("android.permission.ACCESS_FINE_LOCATION")
                                            .request(new BaseActivity.LocationPermissionListener(baseActivity));
                                }
                            }
                        }
                        break;
                    case "baidubshop://scanqrcode"://扫描二维码
                        if(context instanceof Activity){
                            StatService.onEvent(context, "Main", "扫描验证");
                            // Opens the scan screen with a slide-up transition.
                            // overridePendingTransition must follow startActivity to apply to this
                            // launch.
                            context.startActivity(new Intent(context, LoanVerifyScanActivity.class));
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_bottom,R.anim.slide_out_to_top);
                        }
                        break;
                    case "baidubshop://setting":
                        StatService.onEvent(context, "Main", "设置");
                        // Unlike most commands, this one has no context type check and builds the
                        // intent from the view's own context.
                        context.startActivity(new Intent(getContext(), SettingActivity.class));
                        break;
                    case "baidubshop://nativeInfo":
                        // The native info JSON is inserted directly as the argument of the page
                        // function, so the page receives an object literal.
                        HybridUtil.callJs(HybridWebview.this,
                                "getNativeInformation(" + NativeInfo.instance().toJsonString(context) + ")");
                        break;

                    case "baidubshop://clearHistory":
                        clearHistory();
                        break;
                }
                return true;
            }

            // Malformed URLs are consumed without loading anything.
            if (!URLUtil.isValidUrl(url)) {
                return true;
            }
            // In the main screen, each new URL opens in its own WebviewActivity. lastUrl is
            // updated first, so a second request for the same URL fails the check and loads in
            // place through the base client.
            if (!url.equals(lastUrl) && context instanceof MainActivity) {
                lastUrl = url;
                Intent intent = new Intent(context, WebviewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("referer", finishedUrl);
                context.startActivity(intent);
                return true;
            }
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each start shows the loading overlay again and records the URL for refresh and
            // retry. isEditMenu is reset here as well.
            super.onPageStarted(view, url, favicon);
            emptyPage.showLoading();
            lastUrl = url;
            loadFailed = false;
            isEditMenu = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }
            finishedUrl = url;
            // After a main-frame error, the overlay stays visible with the net-problem view
            // instead of revealing the failed page.
            if (!loadFailed) {
                emptyPage.setVisibility(GONE);
            }
            if (titleListener != null) {
                // Looks up the title by the finished URL. A URL whose title was never recorded
                // gives null, which is sent as an empty string.
                String title = titleMap.get(url);
                if (TextUtils.isEmpty(title)) {
                    title = "";
                }
                titleListener.onTitleReceived(title);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (!request.isForMainFrame()) {
                return;
            }
            loadFailed = true;
            emptyPage.showNetProblem(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry shows the loading state again and reloads lastUrl, which onPageStarted
                    // set to the failed page.
                    emptyPage.showLoading();
                    loadUrl(lastUrl);
                }
            });
        }

        @Override
        protected Activity getActivity() {
            return (Activity) context;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the load. The handler is never told to proceed.
            handler.cancel();
        }
    }

    /**
     * WebChromeClient that handles geolocation prompts, title collection, file choosers and
     * AppCache quota for this view.
     */
    final class ChromeClient extends BaseChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Below API 23 there are no runtime permissions, so the origin is granted at once. The
            // final false means the grant is not retained for later prompts.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                callback.invoke(origin, true, false);
                return;
            }
            if (LocationUtil.checkPermission(context)) {
                callback.invoke(origin, true, false);
                return;
            } else {
                if (context instanceof BaseActivity) {
                    // Asks for both location permissions and passes the outcome, delivered as a
                    // Boolean, to the page's callback. Hosts that are not a BaseActivity are
                    // denied.
                    PermissionRequest.with((BaseActivity) context)
                            .permission("android.permission.ACCESS_FINE_LOCATION")
                            .permission("android.permission.ACCESS_COARSE_LOCATION")
                            .request(new PermissionRequest.PermissionListener() {
                                @Override
                                public void onResult(Object result) {
                                    Boolean granted = (Boolean) result;
                                    callback.invoke(origin, granted, false);
                                }
                            });
                } else {
                    callback.invoke(origin, false, false);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The title is keyed by the URL the view currently reports. Nothing is stored when
            // that URL is empty, and a title identical to the URL is stored as empty, so the
            // listener never shows a raw URL as a title.
            String url = view.getUrl();
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (url.equals(title)) {
                title = "";
            }
            titleMap.put(url, title);
        }

        // For Android 5.0+
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(
                WebView webview, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {


            if (context instanceof BaseActivity) {
                ((BaseActivity) context).filePathCallback = filePathCallback;
                if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && !TextUtils.isEmpty(fileChooserParams.getAcceptTypes()[0])) {
                    ((BaseActivity) context).chooseFile(fileChooserParams.getAcceptTypes()[0]);
                } else {
                    ((BaseActivity) context).chooseFile("image/*");
                }
            }

            return true;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType, String capture) {


            if (TextUtils.isEmpty(acceptType)) {
                acceptType = "image/*";
            }

            if (context instanceof BaseActivity) {
                ((BaseActivity) context).uploadMessage = uploadMessage;
                ((BaseActivity) context).chooseFile(acceptType);
            }

        }

        @Override
        public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the space requested. For example, a 5 MB need raises the quota to 10
            // MB.
            quotaUpdater.updateQuota(spaceNeeded * 2);
        }

    }
}
