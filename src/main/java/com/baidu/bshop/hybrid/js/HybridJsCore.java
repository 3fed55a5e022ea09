/*
 * Bridges page JavaScript calls to native handler methods. The constructor builds a table by
 * reflection: for each class that HybridUtil registers and that is annotated JsModule, it creates
 * one instance and records each declared method that has a non-empty JsAction value, under a
 * dotted name. A page call to invoke looks up its name in that table. It then calls the match with
 * the activity, the webview, the parsed args and a callback handle bound to callbackId. Unknown
 * names and handler failures are answered through HybridUtil.callJs with an error code, and init
 * returns the native info JSON.
 */
package com.baidu.bshop.hybrid.js;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.baidu.bshop.bean.NativeInfo;
import com.baidu.bshop.hybrid.HybridUtil;
import com.baidu.bshop.hybrid.HybridWebview;
import com.baidu.bshop.hybrid.annotation.JsAction;
import com.baidu.bshop.hybrid.annotation.JsModule;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class HybridJsCore {
    private Activity mAct;
    private HybridWebview mWebview;
    /**
     * The list is filled once in the constructor and only read afterwards, so classes registered
     * with HybridUtil later are not seen by this instance.
     */
    private final List<JsMethodInfo> mJsMethods;

    public HybridJsCore(Activity act, HybridWebview webview) {
        this.mAct = act;
        this.mWebview = webview;
        this.mJsMethods = getMethodList();
    }

    private static final class JsMethodInfo {
        public String name;
        public Method method;
        public Object target;
    }

    /** Joins module prefix and action name with a dot, skipping empty parts. */
    private static String compactJsName(String prefix, String name) {
        // For example, ("", "close") gives "close", ("user", "") gives "user", and ("user",
        // "info") gives "user.info".
        if (TextUtils.isEmpty(prefix)) {
            return name == null ? "" : name;
        }
        if (TextUtils.isEmpty(name)) {
            return prefix == null ? "" : prefix;
        }
        return prefix + '.' + name;
    }

    /** Collects the annotated JS-callable methods of all registered classes. */
    private static List<JsMethodInfo> getMethodList() {
        List<JsMethodInfo> methods = new ArrayList<>();
        if (HybridUtil.getInstance().jsClazzes() != null) {
            for (Class<?> clazz : HybridUtil.getInstance().jsClazzes()) {
                if (clazz == null) {
                    continue;
                }
                try {
                    if (clazz.isAnnotationPresent(JsModule.class)) {
                        JsModule jsModule = clazz.getAnnotation(JsModule.class);
                        // One instance per class is shared by all of its actions; newInstance
                        // needs an accessible no-arg constructor, and if it throws, the catch
                        // drops only this class and the loop goes on.
                        Object target = clazz.newInstance();
                        // getDeclaredMethods includes non-public methods but not inherited ones;
                        // non-public ones still work because invoke makes them accessible.
                        for (Method method : clazz.getDeclaredMethods()) {
                            if (method.isAnnotationPresent(JsAction.class)) {
                                JsAction jsAction = method.getAnnotation(JsAction.class);
                                if (!TextUtils.isEmpty(jsAction.value())) {
                                    String name = compactJsName(jsModule.value(), jsAction.value());
                                    JsMethodInfo info = new JsMethodInfo();
                                    info.name = name;
                                    info.target = target;
                                    info.method = method;
                                    methods.add(info);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return methods;
    }

    /**
     * Methods marked JavascriptInterface are called from the page on a WebView background thread,
     * not the UI thread, which is why handlers post UI work with runOnUiThread.
     */
    @JavascriptInterface
    public final String init() {
        return NativeInfo.instance().toJsonString(this.mAct);
    }

    @JavascriptInterface
    public final void invoke(String name, String args, String callbackId) {
        // A request named "invoke" gets the same unsupported reply (code 10001) as an unknown
        // name.
        if (TextUtils.isEmpty(name) || "invoke".equals(name)) {
            HybridUtil.callJs(this.mWebview, callbackId, 10001, "客户端不支持", null);
            return;
        }

        for (JsMethodInfo info : this.mJsMethods) {
            if (TextUtils.equals(info.name, name)) {
                try {
                    if (!info.method.isAccessible()) {
                        info.method.setAccessible(true);
                    }
                    // Each handler must accept these four arguments in this order; a mismatch or
                    // an exception thrown inside the handler lands in the catch and is answered
                    // with code 10000.
                    info.method.invoke(info.target, this.mAct, this.mWebview, HybridUtil.parseJson(args),
                            new JsCallbackHandle(this.mWebview, callbackId));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    HybridUtil.callJs(this.mWebview, callbackId, 10000, "失败", null);
                }
                // Only the first entry with a matching name runs, so duplicate names across
                // modules resolve by list order.
                return;
            }
        }

        HybridUtil.callJs(this.mWebview, callbackId, 10001, "客户端不支持", null);
    }
}
