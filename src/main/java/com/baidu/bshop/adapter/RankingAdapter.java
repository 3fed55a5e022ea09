/*
 * Lists ranking entries with rank, name and an integral value, showing a medal icon in place of
 * the number for ranks 1 to 3. setData stores the list that getCount and getView read.
 */
package com.baidu.bshop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.bshop.bean.RankingBean;

import java.util.List;

public class RankingAdapter extends BaseAdapter {
    /**
     * Holds RankingBean.RankInfo elements; getView casts each row to that type.
     */
    private List mData;
    private Context mContext;

    static class ViewHolder {
        ImageView icon;
        TextView integral;
        TextView name;
        TextView rank;
    }

    public RankingAdapter(Context context) {
        this.mContext = context;
    }

    public int getCount() {
        return this.mData != null ? this.mData.size() : 0;
    }

    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(this.mContext, 2130968667, null);
            holder.rank = (TextView) convertView.findViewById(2131493222);
            holder.name = (TextView) convertView.findViewById(2131493107);
            holder.icon = (ImageView) convertView.findViewById(2131493110);
            holder.integral = (TextView) convertView.findViewById(2131493223);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RankingBean.RankInfo rankInfo = (RankingBean.RankInfo) this.mData.get(position);
        // The top three ranks show a medal icon instead of the number
        switch (rankInfo.rank) {
            // Each case sets both views' visibility because a recycled row may come from a medal
            // row or from a numbered one.
            case 1:
                holder.icon.setImageResource(2130903126);
                // INVISIBLE, not GONE, keeps the hidden view's space, so the name column stays
                // aligned across rows.
                holder.rank.setVisibility(View.INVISIBLE);
                holder.icon.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.icon.setImageResource(2130903128);
                holder.rank.setVisibility(View.INVISIBLE);
                holder.icon.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.icon.setImageResource(2130903130);
                holder.rank.setVisibility(View.INVISIBLE);
                holder.icon.setVisibility(View.VISIBLE);
                break;
            // Any rank outside 1 to 3, including zero or a negative value, shows its number. The
            // icon is made INVISIBLE so its space is kept, matching the medal rows.
            default:
                holder.rank.setText(String.valueOf(rankInfo.rank));
                holder.rank.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.INVISIBLE);
                break;
        }
        holder.name.setText(rankInfo.name);
        holder.integral.setText(rankInfo.integral);
        return convertView;
    }

    /**
     * Stores the reference without notifying; the caller refreshes the list.
     */
    public void setData(List data) {
        this.mData = data;
    }
}
