/*
 * Shows the user names handed in by the launching intent and lets the user pick one. Picking asks
 * for confirmation in a dialog, then returns the chosen name to the caller as the "user_name"
 * extra with RESULT_OK. If the intent carries no list or an empty one, an empty-state page is
 * shown instead. The list, its adapter and the empty page are all wired in onCreate, so the
 * item-click path relies on the adapter already holding the names.
 */
package com.baidu.bshop.identity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.bshop.BaseActivity;
import com.baidu.bshop.R;
import com.baidu.bshop.adapter.UserNameAdapter;
import com.baidu.bshop.bean.UserName;
import com.baidu.bshop.widget.EmptyPage;
import com.baidu.bshop.widget.TitleBar;

import java.util.ArrayList;

public class ChooseUserNameActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TitleBar titleBar;
    private ListView listView;
    private UserNameAdapter adapter;
    private EmptyPage emptyPage;

    /**
     * Alias of this for use inside the anonymous dialog callback, where this refers to the
     * callback object.
     */
    private ChooseUserNameActivity activity;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.left_btn) {
            return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_choose_user_name);
        // Clears the checkLogin flag inherited from BaseActivity for this screen.
        checkLogin = false;

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        listView = (ListView) findViewById(R.id.lv_user_name);

        titleBar.setTitle("找回用户名");
        titleBar.getLeftBtn().setOnClickListener(this);
        titleBar.setBottomLineIsVisible(true);

        adapter = new UserNameAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The empty page is added to the list's own parent and then registered as its empty view.
        // The list view then switches between the two itself, based on the adapter's item count.
        emptyPage = new EmptyPage(activity);
        emptyPage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) listView.getParent()).addView(emptyPage);
        listView.setEmptyView(emptyPage);

        ArrayList<UserName> list = getIntent().getParcelableArrayListExtra("user_name_list");
        // A null list and an empty list both lead to the empty page. A non-empty list replaces
        // whatever the adapter already held.
        if(list != null && list.size() > 0){
            adapter.userNames.clear();
            adapter.userNames.addAll(list);
            adapter.notifyDataSetChanged();
        }else{
            emptyPage.showEmpty(R.mipmap.no_data, R.string.no_user_name);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        showNormalDialog("", "是否登录此账号", "取消", "确定", new OnClickDialog() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                Intent data_back = new Intent();
                // position is final so the dialog callback can still read it when the user
                // confirms. The returned name is the ucname field of the adapter item.
                data_back.putExtra("user_name", ((UserName) adapter.getItem(position)).ucname);
                activity.setResult(RESULT_OK, data_back);
                activity.finish();
            }
        });
    }
}//end class
