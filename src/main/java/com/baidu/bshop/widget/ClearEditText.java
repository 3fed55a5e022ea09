/*
 * Extends the platform text field to show a right-side clear icon while it holds text, and to run
 * a format check on blur that is chosen by the contentType attribute read in the constructor. The
 * watcher added in init shows or removes the icon as the user types and groups bank card digits.
 * Leaving focus removes the icon and its touch listener, then dispatches to the check for the
 * current type, and any failure appears as a short toast. mIsDisplay gates whether the icon can
 * appear at all. For the custom keyboard type, each focus change also hides the system soft
 * keyboard.
 */
package com.baidu.bshop.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.bshop.R;
import com.baidu.bshop.utils.Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 获取焦点出现退格,失去焦点检测是否正确内容
 */
public class ClearEditText extends EditText {

    /**
     * 静态变量
     */
    public static final String TAG = ClearEditText.class.getSimpleName(); // 打印Log的标签

    public static final int TYPE_DEFAULT = -1; // 输入框默认类型
    public static final int TYPE_NAME_CN = 1; // 输入框类型-中文名检测
    public static final int TYPE_IDCARD = 2; // 输入框类型-身份证检测
    public static final int TYPE_MOBILE = 3; // 输入框类型-手机号检测
    public static final int TYPE_BANKCARD_DEBIT = 4; // 输入框类型-储蓄卡检测
    public static final int TYPE_MONEY = 5; // 输入框类型-金额检测
    public static final int TYPE_BANKCARD = 6; // 输入框类型-银行卡检测
    public static final int TYPE_MONEY_TAKECASH = 7; // 输入框类型-提现金额检测
    public static final int TYPE_IDCARD_REPEAT = 8; // 重复身份证检测
    public static final int TYPE_EMAIL = 9; // 输入框类型-邮箱检测
    public static final int TYPE_TELEPHONE = 10; // 输入框类型-固话
    public static final int TYPE_NAME_CN_AND_EN = 11; // 输入框类型-中文或英文名检测
    public static final int TYPE_TELEPHONE_AREA_CODE = 12; // 输入框类型-电话区号
    public static final int TYPE_SAFE_KEYBOARD = 13; // 自定义键盘

    public static final int TYPE_NORMAL = 0; // 常规输入框(常规输入框带有清空键)
    /**
     * Package-visible so that ClearEditTextWatcher can read it on every text event; it holds one
     * of the TYPE_ constants, or any other integer set in XML, which then selects no check.
     */
    int contentType = TYPE_DEFAULT;
    /**
     * Raw screen X of the last ACTION_DOWN on the field. On ACTION_UP it is used to tell a tap on
     * the icon from a rightward drag.
     */
    float downX = 0.0f;
    Context mContext;
    /**
     * Public so the watcher can read it; when false, neither focus nor typing installs the clear
     * icon.
     */
    public boolean mIsDisplay = true;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // The TypedArray must be recycled, as in the line after the read, before the constructor
        // returns.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClearEditText);
        // 获取输入框类型属性，如果没有则默认为-1
        contentType = typedArray.getInt(R.styleable.ClearEditText_contentType, TYPE_DEFAULT);
        typedArray.recycle();

        // The watcher is added only after super has applied any text from XML, so that initial
        // text does not pass through it.
        init();
    }

    /**
     * 检测银行卡输入是否正确（零钱入口）
     */
    private void checkCashcardInvaild() {
        if (TextUtils.isEmpty(getTextWithoutSpace())) {
            return;
        }
        if (getTextWithoutSpace().length() < 16) {
            return;
        }
    }

    /**
     * 检测邮箱输入是否正确（邮箱）
     */
    private void checkEmailInvaild() {
        if (TextUtils.isEmpty(getTextWithoutSpace())) {
            return;
        }
        if (!Util.isEmailValid(getText().toString().trim())) {
            return;
        }
    }

    /**
     * 检测银行卡输入是否正确
     */
    private void checkNormalCashcardInvaild() {
        if (TextUtils.isEmpty(getTextWithoutSpace())) {
            return;
        }
        if (getTextWithoutSpace().length() < 16) {
            return;
        }
    }

    /**
     * 检测提现金额格式是否正确
     */
    private void checkTakeCashMoneyInvaild() {
        if (TextUtils.isEmpty(getTextWithoutSpace())) {
            return;
        }

        // Later limits compare this value in units where 10000 matches the 100 yuan in the
        // message. For example, a total of 25000 passes the first two limits, but 25000 % 10000 =
        // 5000, so the multiple-of-100 message shows.
        int total = Util.stringToFen(getTextWithoutSpace());
        // 不能少于100
        if (total < 10000) {
            // Each failing rule returns at once, so at most one toast appears per blur.
            setErrorStatus("提现金额不可小于100元");
            return;
        }

        // 不能大于1000000
        if (total > 1000000) {
            setErrorStatus("单笔提现最高为10000元");
            return;
        }

        // 必须为100的整数倍
        if ((total % 10000) != 0) {
            setErrorStatus("提现金额必须为100的整数倍");
            return;
        }
    }

    /**
     * 检测固话区号输入是否正确
     */
    private void checkTelephoneAreaCodeInvaild() {
        if (TextUtils.isEmpty(getTextWithoutSpace())) {
            return;
        }
    }

    /**
     * 检测固话输入是否正确
     */
    private void checkTelephoneInvaild() {
        if (TextUtils.isEmpty(getTextWithoutSpace())) {
            return;
        }
        if (!Util.isTelephoneNO(getText().toString())) {
            return;
        }
    }

    /**
     * 输入格式检测
     */
    private void checkVerifications() {
        // TYPE_DEFAULT, TYPE_MONEY, TYPE_NORMAL and TYPE_SAFE_KEYBOARD reach the default branch
        // and get no check.
        switch (contentType) {
            case TYPE_NAME_CN:

                checkNameInvaild();
                break;

            case TYPE_IDCARD:

                checkIdcardVaild();
                break;
            case TYPE_IDCARD_REPEAT:

                checkIdcardRepeatVaild();
                break;
            case TYPE_MOBILE:

                checkMobileInvaild();
                break;

            case TYPE_BANKCARD_DEBIT:

                checkCashcardInvaild();
                break;

            case TYPE_BANKCARD:

                checkNormalCashcardInvaild();
                break;

            case TYPE_MONEY_TAKECASH:

                checkTakeCashMoneyInvaild();
                break;

            case TYPE_NAME_CN_AND_EN:

                checkNameWithEngInvaild();
                break;

            case TYPE_EMAIL:

                checkEmailInvaild();
                break;

            case TYPE_TELEPHONE:

                checkTelephoneInvaild();
                break;

            case TYPE_TELEPHONE_AREA_CODE:

                checkTelephoneAreaCodeInvaild();
                break;

            default:
                break;
        }
    }

    private void formatMoney() {
        String content = getText().toString().trim();
        // 如果是整数数字
        if (!TextUtils.isEmpty(content) && content.matches("^[0-9]+$")) {
            try {
                int m = Integer.parseInt(content);
                content = m + ".00";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setText(content);
    }

    /**
     * 隐藏系统键盘，并通过反射关闭获取焦点时弹出输入法；都不可用时将输入类型置空
     */
    private void hideSoft() {
        // The system keyboard is hidden first, because a later step only stops it from opening on
        // future focus.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // 强制隐藏键盘
        imm.hideSoftInputFromWindow(getWindowToken(), 0);

        try {
            // getMethod finds public methods, including those inherited from TextView. The second
            // name is tried only when this one does not exist.
            Method method = EditText.class.getMethod("setSoftInputShownOnFocus", new Class[] { boolean.class });
            method.setAccessible(true);
            method.invoke(this, false);
        } catch (NoSuchMethodException e) {
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[] { boolean.class });
                method.setAccessible(true);
                method.invoke(this, false);
            } 
            catch (NoSuchMethodException e1){
                // Setting a null input type is the last resort, used when the second method is
                // also missing or its call fails. If the first method exists but its call throws,
                // the error is only printed and no fallback runs.
                this.setInputType(InputType.TYPE_NULL);
                e1.printStackTrace();
            }catch (Exception e1) {
                this.setInputType(InputType.TYPE_NULL);
            }
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化检测监听
     */
    private void init() {
        // The same instance is passed twice: once for reading contentType and mIsDisplay, and once
        // as the field whose text and cursor the watcher rewrites.
        addTextChangedListener(new ClearEditTextWatcher(this, this));
    }

    /**
     * 是否输入空白检测
     */
    public void checkEmpty() {

        // Unlike the per-type checks, this is public and is not run on blur; it shows a toast when
        // the text holds nothing but spaces.
        if (TextUtils.isEmpty(getTextWithoutSpace())) {
            setErrorStatus("输入不能为空");
            return;
        }
    }

    /**
     * 检测重复身份证输入
     */
    public void checkIdcardRepeatVaild() {
        if (TextUtils.isEmpty(getTextWithoutSpace())) {
            return;
        }
    }

    /**
     * 检测身份证输入
     */
    public void checkIdcardVaild() {
        if (TextUtils.isEmpty(getTextWithoutSpace())) {
            return;
        }
    }

    /**
     * 检测手机号输入是否正确
     */
    public void checkMobileInvaild() {
        if (TextUtils.isEmpty(getTextWithoutSpace())) {
            return;
        }
        if (!Util.isMobileNO(getTextWithoutSpace())) {
            return;
        }
    }

    /**
     * 检测中文名输入是否正确
     */
    public void checkNameInvaild() {
        if (TextUtils.isEmpty(getTextWithoutSpace())) {
            return;
        }
        if (getTextWithoutSpace().length() < 2) {
            return;
        }
        if (!Util.isChinese(getTextWithoutSpace())) {
            return;
        }
    }

    /**
     * 检测中文或英文名输入是否正确
     */
    public void checkNameWithEngInvaild() {
        if (TextUtils.isEmpty(getTextWithoutSpace())) {
            return;
        }
        if (getTextWithoutSpace().length() < 2) {
            return;
        }
        if (!Util.isNameValid(getTextWithoutSpace())) {
            return;
        }
    }

    /**
     * 清空输入内容和状态图片
     */
    public void clear() {
        setText("");
        removeStatus();
    }

    /**
     * 取出除空格以外的字串
     */
    public String getTextWithoutSpace() {
        // Removes every ASCII space, then trim strips other leading or trailing control
        // characters. For example, "6222 0000 1111" becomes "622200001111".
        return getText() != null ? getText().toString().replaceAll(" ", "").trim() : "";
    }

    /**
     * 获取焦点时显示清除按钮，失去焦点时移除状态并检测输入
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // 获取焦点
        if (focused && getText().toString().length() > 0 && mIsDisplay) {
            // The test uses the raw length, so text made only of spaces still shows the icon.
            setClearStatus();
        }
        // 失去焦点
        else if (!focused) {
            // Moving the cursor to the start on blur keeps the text shown from its first
            // character.
            setSelection(0);
            removeStatus();
            // The icon is removed before the check runs, and the check then runs on every loss of
            // focus.
            checkVerifications();
        }

        // 自定义键盘隐藏键盘()
        if (contentType == TYPE_SAFE_KEYBOARD) {

            // Runs on both gaining and losing focus, so the system keyboard stays closed for this
            // type.
            hideSoft();
        }

        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    /**
     * 清除输入框状态内容
     */
    public void removeStatus() {

        // Clears all four compound drawables, not only the right one.
        ClearEditText.this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        // Dropping the listener stops taps on the right edge from clearing text while no icon is
        // shown.
        setOnTouchListener(null);
    }

    /**
     * 设置输入框向右清除图标
     */
    public void setClearStatus() {
        // setClearIcon places the icon and installs the clearing touch listener.
        final Drawable drawable = this.getResources().getDrawable(R.drawable.to_clear_right);
        this.setClearIcon(drawable);
    }

    /**
     * 设置输入框向右清除图标的显示与隐藏
     *
     * @param isDisplay
     *            删除的图标是否显示 true 显示；false 隐藏
     */
    public void setClearStatusDisplay(boolean isDisplay) {
        mIsDisplay = isDisplay;
    }

    /**
     * 使用setCompoundDrawables方法在右侧加入一个图片，点击该图片清空输入
     *
     * @param drawable
     *            设置输入框向右清除图标
     */
    public void setClearIcon(final Drawable drawable) {

        // 设置右侧的清除图标
        ClearEditText.this.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        // 用于点击右侧清除图标时，清空输入
        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The text is cleared only on ACTION_UP when three conditions hold. The finger
                // moved right by at most 5dp since the press. The X within the field is at or beyond
                // its width minus icon width minus right padding, e.g. 1000 - 48 - 16 = 936. A drag
                // to the left of any length still qualifies.
                boolean consumed = false;

                // action按下的时候
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // getRawX is in screen coordinates, so later movement is measured even if the
                    // view scrolls.
                    downX = event.getRawX();
                }

                // 右侧清除区响应事件
                // 当手指抬起的位置在EditText的图标的显示区域
                // 点击图标屏幕位置在EditText正常滑动区域无效
                if (event.getAction() == MotionEvent.ACTION_UP
                        && (event.getRawX() - downX) <= Util.dip2px(mContext, 5)
                        && event.getX() >= (ClearEditText.this.getWidth()
                                - ClearEditText.this.getCompoundDrawables()[2].getBounds().width()
                                - ClearEditText.this.getPaddingRight())) {
                    // Every other event returns false, so the field still handles it and normal
                    // cursor placement keeps working.
                    consumed = true;
                    // clear also removes this listener, since it calls removeStatus.
                    clear();
                }

                return consumed;
            }
        });
    }

    /**
     * 显示错误信息
     *
     * @param msg
     *            错误信息
     */
    public void setErrorStatus(String msg) {

        // The toast uses the context given at construction, and its message is shown as given.
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 外界方法调用 设置输入框输入文字,不需要 刷新状态
     */
    public void setTextWithoutStatus(String str) {
        // setText runs the watcher, which may install the icon. clearFocus fires onFocusChanged
        // only if the field was focused, and then runs the type check.
        setText(str);
        clearFocus();
        // Removing the status last undoes the icon that the watcher may have set during setText.
        removeStatus();
    }
}
