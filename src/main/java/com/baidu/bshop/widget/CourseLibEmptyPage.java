/*
 * Full-size LinearLayout that fills itself with the empty-page layout from whichever constructor
 * runs, so it works both from code and from XML.
 */
package com.baidu.bshop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.bshop.R;

/**
 * 空页面
 */
public class CourseLibEmptyPage extends LinearLayout {

    /**
     * Because inflate is given this as the root, it returns this page rather than a separate
     * child.
     */
    private View viewGroup;

    /**
     * 构造函数
     */
    public CourseLibEmptyPage(Context context) {
        super(context);

        init(context);
    }

    public CourseLibEmptyPage(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public CourseLibEmptyPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The null check stops a second inflation if init is called again on the same instance.
        if (viewGroup == null) {
            viewGroup = inflater.inflate(R.layout.widget_courselib_empty_page, this);
        }
     
    }

    

}
