/*
 * Shows one row per entry in the public userNames list, and reads that list directly on every
 * call. getView reuses a recycled row's ViewHolder tag, or inflates item_user_name and tags it,
 * then writes ucname and role.
 */
package com.baidu.bshop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.bshop.R;
import com.baidu.bshop.bean.UserName;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the user names found for a phone: the name and the account's role. The caller fills
 * userNames and calls notifyDataSetChanged.
 */
public class UserNameAdapter extends BaseAdapter {
    /**
     * Callers change this list directly, and getCount and getView see those changes at once.
     */
    public List<UserName> userNames = new ArrayList<>();
    private Context mContext;

    public UserNameAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return userNames.size();
    }

    @Override
    public Object getItem(int i) {
        return userNames.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // The ViewHolder tag set here is what the else branch reads back when a row is recycled.
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_user_name, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) view.findViewById(R.id.tv_user_name);
            viewHolder.role = (TextView) view.findViewById(R.id.tv_role);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        UserName userName = userNames.get(i);
        viewHolder.name.setText(userName.ucname);
        viewHolder.role.setText(userName.role);
        return view;
    }

    static class ViewHolder {
        TextView name;
        TextView role;
    }
}
