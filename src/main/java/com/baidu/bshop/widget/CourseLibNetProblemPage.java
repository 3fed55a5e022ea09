/*
 * LinearLayout that fills itself with the network-error layout from any constructor and exposes
 * its refresh TextView, so the host can attach its own click handling.
 */
package com.baidu.bshop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.bshop.R;

/**
 * 网络异常页面
 */
public class CourseLibNetProblemPage extends LinearLayout {

    private View viewGroup;
    
    private TextView mRefreshBtn;

    /**
     * 构造函数
     */
    public CourseLibNetProblemPage(Context context) {
        super(context);

        init(context);
    }

    public CourseLibNetProblemPage(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public CourseLibNetProblemPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewGroup == null) {
            // With this as the root, the layout's views become children of this page.
            viewGroup = inflater.inflate(R.layout.widget_courselib_netproblem_page, this);
        }
        
        // The refresh view is looked up once after inflation, so getRefreshBtn returns the same
        // view each time.
        mRefreshBtn = (TextView) viewGroup.findViewById(R.id.tv_refresh);
    }

    public TextView getRefreshBtn() {
        return mRefreshBtn;
    }

}
