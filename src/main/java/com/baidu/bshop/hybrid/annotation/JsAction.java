package com.baidu.bshop.hybrid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An action the web pages may invoke by name, a method taking
 * (Activity, HybridWebview, JSONObject params, JsCallback).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JsAction {
    String value();
}
