package com.baidu.bshop.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Two dialogs: a centred one showing a caller's layout (initDialog, showAnimationDialog()), and a
 * sheet at the bottom with two choices and a cancel row (initFromBottomDialog,
 * showAnimationDialog(OnDialogClickListener)).
 */
public class DialogUtil {

    private Activity mActivity;
    private Dialog mDialog;
    private View mView;
    private TextView mFirstTv;
    private TextView mSecondTv;
    private TextView mThirdTv;

    public DialogUtil(Activity activity) {
        mActivity = activity;
    }

    /**
     * Builds the centred dialog around the layout; style 0 takes the theme's dialog style.
     */
    public void initDialog(int layoutId, int style) {
        mView = LayoutInflater.from(mActivity).inflate(layoutId, null);
        mDialog = new Dialog(mActivity, style);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mView);
    }

    /**
     * The content of the dialog built last, where the caller finds its views.
     */
    public View getView() {
        return mView;
    }

    /**
     * Shows the centred dialog, its content growing from the middle.
     */
    public void showAnimationDialog() {
        show(new ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f));
    }

    public void disMissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Builds the bottom sheet. The caller sets the texts of the two choices; the third row cancels.
     */
    public Dialog initFromBottomDialog() {
        LinearLayout sheet = new LinearLayout(mActivity);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.LTGRAY);
        mFirstTv = addRow(sheet, 0);
        mSecondTv = addRow(sheet, 1);
        mThirdTv = addRow(sheet, Util.dip2px(mActivity, 8));
        mThirdTv.setText("取消");
        mView = sheet;
        mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(sheet);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return mDialog;
    }

    private TextView addRow(LinearLayout sheet, int topMargin) {
        TextView row = new TextView(mActivity);
        row.setGravity(Gravity.CENTER);
        row.setBackgroundColor(Color.WHITE);
        row.setTextColor(Color.BLACK);
        row.setTextSize(18);
        int padding = Util.dip2px(mActivity, 14);
        row.setPadding(0, padding, 0, padding);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = topMargin;
        sheet.addView(row, lp);
        return row;
    }

    public TextView getFristTv() {
        return mFirstTv;
    }

    public TextView getSecondTv() {
        return mSecondTv;
    }

    /**
     * Shows the bottom sheet sliding up; a tap on a row goes to the listener, which dismisses.
     */
    public void showAnimationDialog(final OnDialogClickListener listener) {
        View.OnClickListener rows = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mFirstTv) {
                    listener.onFirstClick();
                } else if (v == mSecondTv) {
                    listener.onSecondClick();
                } else {
                    listener.onThirdClick();
                }
            }
        };
        mFirstTv.setOnClickListener(rows);
        mSecondTv.setOnClickListener(rows);
        mThirdTv.setOnClickListener(rows);
        show(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0));
    }

    private void show(Animation animation) {
        animation.setDuration(200);
        mDialog.show();
        mView.startAnimation(animation);
    }

    public interface OnDialogClickListener {
        void onFirstClick();

        void onSecondClick();

        void onThirdClick();
    }
}
