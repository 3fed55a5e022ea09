package com.baidu.bshop.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.baidu.bshop.R;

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
        initDialog(R.layout.dialog_from_bottom, R.style.BottomDialog);
        mFirstTv = (TextView) mView.findViewById(R.id.tv_first);
        mSecondTv = (TextView) mView.findViewById(R.id.tv_second);
        mThirdTv = (TextView) mView.findViewById(R.id.tv_third);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return mDialog;
    }

    public TextView getFristTv() {
        return mFirstTv;
    }

    public TextView getSecondTv() {
        return mSecondTv;
    }

    /**
     * Shows the bottom sheet, which slides up through its style; a tap on a row goes to the listener, which dismisses.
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
        mDialog.show();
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
