/*
 * Shows short messages either as the platform's plain toast or as a centred custom toast carrying
 * an icon. The error and success helpers only pick the icon, resolve string resources, and pass on
 * to the three-argument showToast.
 */
package com.baidu.bshop.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.bshop.R;

/**
 * One Toast of each kind is reused, so rapid calls update the text instead of queuing new toasts.
 * Each reused toast and its view hold the application context, not the calling screen.
 */
public class ToastUtil {

    /**
     * The custom icon toast, created on the first three-argument call.
     */
    private static Toast toast = null;
    /**
     * The plain toast, shared by both two-argument showToast overloads.
     */
    private static Toast systemToast = null;

    /**
     * Used only by the custom toast to compare call times.
     */
    private static long lastTime = 0;
    private static long thisTime = 0;

    /**
     * The text of the last custom toast whose view was replaced, used to spot a repeat of the same
     * message.
     */
    private static String oldMsg;

    public static void showErrorToast(Context context, int stringRes) {
        showToast(context, context.getResources().getString(stringRes),
                2130903123);
    }

    public static void showErrorToast(Context context, String msg) {
        showToast(context, msg, 2130903123);
    }

    public static void showSuccessToast(Context context, int stringRes) {
        showToast(context, context.getResources().getString(stringRes),
                2130903125);
    }

    public static void showSuccessToast(Context context, String msg) {
        showToast(context, msg, 2130903125);
    }

    /**
     * The resource id goes straight to the platform, which resolves the text.
     */
    public static void showToast(Context context, int stringRes) {
        if (systemToast == null) {
            systemToast = Toast.makeText(context.getApplicationContext(), stringRes, Toast.LENGTH_SHORT);
        } else {
            systemToast.setText(stringRes);
        }

        systemToast.show();
    }

    public static void showToast(Context context, CharSequence msg) {
        if (systemToast == null) {
            systemToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        } else {
            systemToast.setText(msg);
        }

        systemToast.show();
    }

    public static void showToast(Context context, String msg, int drawableInt) {

        // A fresh view is inflated on every call, but it is attached only when the toast is first
        // created or the message changes.
        View v = View.inflate(context.getApplicationContext(), 2130968695, null);
        TextView tv = (TextView) v.findViewById(R.id.toast_text);
        tv.setText(msg);

        Drawable d = context.getResources().getDrawable(drawableInt);
        // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
        // minimum size first.
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        tv.setCompoundDrawables(d, null, null, null);

        if (toast == null) {
            toast = new Toast(context.getApplicationContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(v);
            toast.show();
            lastTime = System.currentTimeMillis();

        } else {
            thisTime = System.currentTimeMillis();

            // A repeated message reshows the stored toast with its existing view, so a new icon
            // passed with the same text is not shown.
            if (msg.equals(oldMsg)) {

                // Reshows only when the clock has moved on. For example, lastTime 1000 and
                // thisTime 1000 shows nothing, while 1001 shows the toast.
                if (thisTime - lastTime > 0) {
                    toast.show();
                }

            } else {
                oldMsg = msg;
                tv.setText(msg);
                toast.setView(v);
                toast.show();

            }
        }

        // Runs on both branches. On the creation branch thisTime still holds its earlier value,
        // which is 0 on the first ever call.
        lastTime = thisTime;
    }

}
