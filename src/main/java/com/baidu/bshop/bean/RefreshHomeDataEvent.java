package com.baidu.bshop.bean;

import android.support.annotation.Keep;

/**
 * Event with no fields; only its type distinguishes it.
 */
@Keep
public class RefreshHomeDataEvent {
}
