/*
 * Implements the default page-callable actions; the empty module value registers each under its
 * bare name, such as "close". Each handler gets the activity, webview, parsed params and a
 * callback, and replies through callback.respond with 0 or an error code. The actions cover
 * closing and back navigation, launching other screens, location, sharing, sign results and key
 * exchange. For key exchange, the AES key and iv from CryptoUtil are encrypted with a server key
 * cached in AppConfig.aesKey. getaeskeyiv reuses that cached key and fetches it over HTTP only
 * while it is empty.
 */
package com.baidu.bshop.hybrid.js.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.baidu.bshop.BaseActivity;
import com.baidu.bshop.LoanVerifyScanActivity;
import com.baidu.bshop.MainActivity;
import com.baidu.bshop.R;
import com.baidu.bshop.RightButtonUpdater;
import com.baidu.bshop.SettingActivity;
import com.baidu.bshop.SignInActivity;
import com.baidu.bshop.WebviewActivity;
import com.baidu.bshop.WebviewFullscreenActivity;
import com.baidu.bshop.bean.BaseNetBean;
import com.baidu.bshop.bean.EncryBean;
import com.baidu.bshop.bean.NativeInfo;
import com.baidu.bshop.hybrid.HybridWebview;
import com.baidu.bshop.hybrid.annotation.JsAction;
import com.baidu.bshop.hybrid.annotation.JsModule;
import com.baidu.bshop.hybrid.js.JsCallback;
import com.baidu.bshop.utils.AesUtil;
import com.baidu.bshop.utils.ApiUrls;
import com.baidu.bshop.utils.AppConfig;
import com.baidu.bshop.utils.ByteUtil;
import com.baidu.bshop.utils.CryptoUtil;
import com.baidu.bshop.utils.JsonUtil;
import com.baidu.bshop.utils.KeyboardUtils;
import com.baidu.bshop.utils.LocationUtil;
import com.baidu.bshop.utils.ShareUtil;
import com.baidu.bshop.net.HttpClient;
import com.baidu.bshop.net.NetCallback;
import com.baidu.mobstat.StatService;

import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * With an empty value, compactJsName returns the action name alone, so these actions have no
 * prefix.
 */
@JsModule(value = "")
public class HybridJsDefault {

    /** Returns the AES key and iv, each encrypted with the server key. */
    private void respondAesKeyIv(final JsCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Reads AppConfig.aesKey, so callers must have set it first; getaeskeyiv checks it and
            // the fetch path sets it before calling here. Key and iv are both encrypted with that
            // same key.
            String key = AesUtil.encrypt(CryptoUtil.getInstance().key, ByteUtil.toBytes(AppConfig.aesKey));
            String iv = AesUtil.encrypt(CryptoUtil.getInstance().iv, ByteUtil.toBytes(AppConfig.aesKey));
            jsonObject.putOpt("key", key);
            jsonObject.putOpt("iv", iv);
            jsonObject.putOpt("aestype", "128");
            callback.respond(0, "", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.respond(0, "", new JSONObject());
        }
    }

    /** Fetches the server key, then answers with the encrypted key and iv. */
    private void getPublicKey(Activity activity ,final JsCallback callback) {
        HashMap<Object, Object> data = new HashMap<>();
        final NetCallback netCallBack = new NetCallback(){
            @Override
            public void onSuccess(Response response, BaseNetBean data) {
                EncryBean encryBean = (EncryBean)data;
                // The fetched key is stored in shared static state before the emptiness check, so
                // later getaeskeyiv calls skip the network while it is non-empty.
                AppConfig.aesKey = encryBean.data.key;
                if (TextUtils.isEmpty(AppConfig.aesKey)) {
                    callback.respond(10000, "", new JSONObject());
                    return;
                }
                respondAesKeyIv(callback);
            }

            @Override
            public void onFailure(Request request, Response response, String type, String msg) {
                // Superclass failure handling runs first, then the page gets code 10000 with an
                // empty object.
                super.onFailure(request, response, type, msg);
                callback.respond(10000, "", new JSONObject());
            }
        };
        HttpClient.getInstance().post(ApiUrls.PUBLIC_KEY,data, netCallBack, EncryBean.class, this);
    }

    /**
     * A null callback means nothing is sent. The location must be non-null because its fields are
     * read. enabled is true only when a fix was obtained with permission, and a JSON error sends
     * code 10000 with no body.
     */
    private void respondLocation(JsCallback callback, LocationUtil.MyLocation location, boolean enabled) {
        if (callback != null) {
            JSONObject result = new JSONObject();
            try {
                result.putOpt("enabled", enabled);
                result.putOpt("longitude", location.longitude);
                result.putOpt("latitude", location.latitude);
                callback.respond(0, null, result);
            } catch (JSONException e) {
                callback.respond(10000, null, null);
            }
        }
    }

    @JsAction(value = "aesdncrypt")
    public final void aesdncrypt(Activity act, HybridWebview webview, JSONObject params, JsCallback callback) {
        // optString yields "" when "result" is absent; an empty decrypt result is answered with
        // 10000 even though the object was already filled.
        String result = params.optString("result");
        String aesResult = CryptoUtil.getInstance().decrypt(result, CryptoUtil.getInstance().key,
                CryptoUtil.getInstance().iv);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("aesResult", aesResult);
            if (TextUtils.isEmpty(aesResult)) {
                callback.respond(10000, "解密失败", new JSONObject());
                return;
            }
            callback.respond(0, "解密成功", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.respond(10000, "解密失败", new JSONObject());
        }
    }

    @JsAction(value = "callphone")
    public final void callphone(Activity act, HybridWebview webview, JSONObject params, JsCallback callback) {
        // Only a BaseActivity can place the call; any other host gets 10000. The 0 reply is sent
        // once checkCall returns.
        if (act instanceof BaseActivity) {
            StatService.onEvent(act, "Callkh", "拨打客户电话");
            String phone = params.optString("phone");

            ((BaseActivity) act).checkCall(phone);
            if (callback != null) {
                callback.respond(0, null, null);
            }
        } else {
            if (callback != null) {
                callback.respond(10000, null, null);
            }
        }
    }

    @JsAction(value = "close")
    public final void close(final Activity act, final HybridWebview webview, JSONObject params, final JsCallback callback) {
        // The keyboard is hidden first, then finishing and replying are posted to the UI thread
        // because this handler is called off it.
        KeyboardUtils.hideKeyboard(act, webview);
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                act.finish();
                if (callback != null) {
                    callback.respond(0, null, null);
                }
            }
        });
    }

    @JsAction(value = "editmenu")
    public final void editmenu(Activity act, HybridWebview webview, JSONObject params, JsCallback callback) {
        if (callback != null) {
            // The cast requires the host to be a WebviewFullscreenActivity; when callback is null
            // nothing happens. The reply is left to RightButtonUpdater, which receives the
            // callback.
            WebviewFullscreenActivity activity = (WebviewFullscreenActivity) act;
            String editText = params.optString("editText");
            activity.runOnUiThread(new RightButtonUpdater(activity, editText, callback));
        }
    }

    @JsAction(value = "getaeskeyiv")
    public final void getaeskeyiv(Activity activity, HybridWebview webview, JSONObject params, JsCallback callback) {
        if (callback != null) {
            // For example, the first call in a process with no cached key goes through
            // getPublicKey, and later calls answer immediately.
            if (!TextUtils.isEmpty(AppConfig.aesKey)) {
                respondAesKeyIv(callback);
            } else {
                getPublicKey(activity,callback);
            }
        }
    }

    @JsAction(value = "goback")
    public final void goback(final Activity act, final HybridWebview webview, JSONObject params, final JsCallback callback) {
        KeyboardUtils.hideKeyboard(act, webview);
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Steps back through the webview history first and finishes the activity only when
                // there is none; the reply is 0 in both cases.
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    act.finish();
                }
                if (callback != null) {
                    callback.respond(0, null, null);
                }

            }
        });
    }

    @JsAction(value = "gold")
    public void gold(Activity activity, HybridWebview webview, JSONObject params, JsCallback callback) {
        // The reply is sent before MainActivity is launched with the "toTab" extra; NEW_TASK lets
        // the start work from any activity context.
        callback.respond(0,"成功",new JSONObject());
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("toTab", 1);
        activity.startActivity(intent);
    }

    @JsAction(value = "location")
    public final void location(Activity act, HybridWebview webview, JSONObject params, final JsCallback callback) {
        // Three cases: with permission and a successful cached fix, reply at once; with permission
        // but no fix, request one and reply from its callback; without permission, reply with the
        // last location and enabled false.
        if (LocationUtil.checkPermission(act)) {
            if (LocationUtil.getInstance().getLastLocation().succ) {
                respondLocation(callback, LocationUtil.getInstance().getLastLocation(), true);
            } else {
                LocationUtil.getInstance().requestLocation(new LocationUtil.LocationCallback() {
                    @Override
                    public void onLocationReceived(LocationUtil.MyLocation location) {
                        respondLocation(callback, location, true);
                    }

                    @Override
                    public void onLocationFailed(LocationUtil.LocationError error) {
                        // The error carries a location object, which is sent with enabled false.
                        respondLocation(callback, error.getLocation(), false);
                    }
                });
            }
        } else {
            respondLocation(callback, LocationUtil.getInstance().getLastLocation(), false);
        }
    }

    @JsAction(value = "modifyfile")
    public final void modifyfile(Activity act, HybridWebview webview, JSONObject params, JsCallback callback) {
        if (act instanceof BaseActivity) {
            // optInt returns 0 when "orderInfoId" is missing or not a number.
            int id = params.optInt("orderInfoId");
            ((BaseActivity) act).intoPicUpload(id);
            if (callback != null) {
                callback.respond(0, null, null);
            }
        } else {
            if (callback != null) {
                callback.respond(10000, null, null);
            }
        }
    }

    @JsAction(value = "nativeInfo")
    public final void nativeInfo(Activity act, HybridWebview webview, JSONObject params, JsCallback callback) {

        try {
            // Sends the same JSON that the bridge's init returns, parsed into a JSONObject; a
            // parse failure gives 10000.
            callback.respond(0, null, new JSONObject(NativeInfo.instance().toJsonString(act)));
        } catch (JSONException e) {
            callback.respond(10000, null, null);
        }
    }

    @JsAction(value = "nativecamera")
    public final void nativecamera(Activity act, HybridWebview webview, JSONObject params, JsCallback callback) {
        if (act instanceof BaseActivity) {
            ((BaseActivity) act).nativeCamera(10001, callback);
        } else {
            if (callback != null) {
                callback.respond(15000, null, null);
            }
        }
    }

    @JsAction(value = "openUrl")
    public final void openUrl(Activity act, HybridWebview webview, JSONObject params, JsCallback callback) {
        // Missing params, an empty url, or a url that URLUtil.isNetworkUrl rejects (not http or
        // https) are all answered with 10000.
        if (params == null) {
            if (callback != null) {
                callback.respond(10000, null, null);
            }
            return;
        }
        String url = JsonUtil.getString(params, "url");
        if (TextUtils.isEmpty(url) || !URLUtil.isNetworkUrl(url)) {
            if (callback != null) {
                callback.respond(10000, null, null);
            }
            return;
        }
        // "inner" opens the url in the app: "title" true selects WebviewActivity, otherwise
        // WebviewFullscreenActivity. Both get the webview's last finished URL as referer.
        boolean isInner = JsonUtil.getBoolean(params, "inner");
        if (isInner) {
            boolean hasTitle = JsonUtil.getBoolean(params, "title");
            if (hasTitle) {
                Intent intent = new Intent(act, WebviewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("referer", webview.getFinishedUrl());
                act.startActivity(intent);
                if (callback != null) {
                    callback.respond(0, null, null);
                }
            } else {
                Intent intent = new Intent(act, WebviewFullscreenActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("referer", webview.getFinishedUrl());
                act.startActivity(intent);
                if (callback != null) {
                    callback.respond(0, null, null);
                }
            }
        } else {
            // An external url opens through a browser chooser, and only when some activity can
            // handle ACTION_VIEW; this path sends no reply.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if(intent.resolveActivity(act.getPackageManager()) != null){
                act.startActivity(Intent.createChooser(intent, "请选择浏览器"));
            }
        }
    }

    @JsAction(value = "pagefinish")
    public final void pagefinish(Activity activity, HybridWebview webview, JSONObject params, JsCallback callback) {
        // The cast requires a WebviewFullscreenActivity. The callback is stored in the activity
        // instead of being answered now.
        if (callback != null) {
            ((WebviewFullscreenActivity) activity).setBackCallback(callback);
        }
    }

    @JsAction(value = "patrolSign")
    public final void patrolSign(final Activity act, HybridWebview webview, JSONObject params, JsCallback callback) {
        act.startActivity(new Intent(act, SignInActivity.class));
        if (callback != null) {
            callback.respond(0,null,null);
        }
    }

    @JsAction(value = "scanqrcode")
    public final void scanqrcode(Activity activity, HybridWebview webview, JSONObject params, JsCallback callback) {
        StatService.onEvent(activity, "Main", "扫描验证");
        activity.startActivity(new Intent(activity, LoanVerifyScanActivity.class));
        // The transition override must directly follow startActivity so the scan screen slides in
        // from the bottom.
        activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
        if (callback != null) {
            callback.respond(0, null, null);
        }
    }

    @JsAction(value = "setting")
    public final void setting(Activity act, HybridWebview webview, JSONObject params, JsCallback callback) {
        StatService.onEvent(act, "Main", "设置");
        act.startActivity(new Intent(act, SettingActivity.class));
        if (callback != null) {
            callback.respond(0, null, null);
        }
    }

    @JsAction(value = "share")
    public final void share(Activity act, HybridWebview webview, JSONObject params, JsCallback callback) {
        // When params is present, the strings are read from it and passed with the callback to
        // ShareUtil, which does the reply.
        if (params == null) {
            callback.respond(10000, null, null);
            return;
        }
        String title = JsonUtil.getString(params, "title");
        String text = JsonUtil.getString(params, "text");
        String imageUrl = JsonUtil.getString(params, "imageUrl");
        String webUrl = JsonUtil.getString(params, "webUrl");
        String saveImgUrl = JsonUtil.getString(params, "saveImgUrl");
        ShareUtil.share(act, title, text, imageUrl, webUrl, saveImgUrl, callback);
    }

    /** Passes the sign result of the given type back to the calling activity and closes. */
    @JsAction(value = "sign")
    public final void sign(Activity act, HybridWebview webview, JSONObject params, JsCallback callback) {
        // The type is copied as is, and extra fields depend on it. For example,
        // {"type":"shoplist","shopid":"7","shopname":"A","industry":"3"} adds shopId "7", shopName
        // "A" and industry 3.
        Intent intent = new Intent();
        intent.putExtra("type", params.optString("type"));
        switch (params.optString("type")) {
            case "surveylist":
                intent.putExtra("surveyId", params.optString("surveyid"));
                break;
            case "shoplist":
                intent.putExtra("shopId", params.optString("shopid"));
                intent.putExtra("shopName", params.optString("shopname"));
                // parseInt throws on a missing or non-numeric industry. The bridge's catch then
                // answers 10000, and the activity is neither given a result nor finished.
                intent.putExtra("industry", Integer.parseInt(params.optString("industry")));
                break;
            case "surveyimg":
            case "report":
                intent.putExtra("progress", params.optString("progress"));
                break;
        }
        if (callback != null) {
            callback.respond(0, null, null);
        }
        // The result goes to the activity that started this one for a result, and finishing
        // delivers it.
        act.setResult(Activity.RESULT_OK, intent);
        act.finish();
    }

    @JsAction(value = "uploadfile")
    public final void uploadfile(Activity act, HybridWebview webview, JSONObject params, JsCallback callback) {
        // Same pattern as modifyfile, but it opens the picture dialog for the order id; 0 is used
        // when the id is missing.
        if (act instanceof BaseActivity) {
            int id = params.optInt("orderInfoId");
            ((BaseActivity) act).showPicDialog(id);
            if (callback != null) {
                callback.respond(0, null, null);
            }
        } else {
            if (callback != null) {
                callback.respond(10000, null, null);
            }
        }
    }
}
