package com.baidu.bshop;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.bshop.bean.MessageListInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

//主要是三个TextView和一个ImageView，题目、详细描述、时间、左侧图标(更改状态)
public class MessageListActivity$Myadapter extends BaseAdapter {

    final MessageListActivity activity;


    public MessageListActivity$Myadapter(MessageListActivity messagelistactivity)
    {
        super();
        activity = messagelistactivity;
    }

    public int getCount()
    {
        return activity.mInfoList.size();
    }

    public Object getItem(int i)
    {
        return null;
    }

    public long getItemId(int i)
    {
        return 0L;
    }

    /**
     * A recycled row keeps its ViewHolder in the tag, so the view lookups run only when a row is
     * first inflated.
     */
    public View getView(int i, View view, ViewGroup viewgroup)
    {
        MessageListActivity$ViewHolder viewholder = null;
        if(view == null)
        {
            viewholder = new MessageListActivity$ViewHolder(activity);
            view = View.inflate(activity.getApplicationContext(), R.layout.message_list_item, null);
            viewholder.mIconIv = (ImageView)view.findViewById(R.id.iv_listicon);
            viewholder.mTitleTv = (TextView)view.findViewById(R.id.message_title_tv);
            viewholder.mDetailTv = (TextView)view.findViewById(R.id.message_detail_tv);
            viewholder.mTimeTv = (TextView)view.findViewById(R.id.message_time_tv);
            view.setTag(viewholder);
        } else
        {
            viewholder = (MessageListActivity$ViewHolder)view.getTag();
        }
        if(activity.mInfoList != null)
        {
            MessageListInfo.MessageInfo messageinfo = (MessageListInfo.MessageInfo)activity.mInfoList.get(i);
            viewholder.mTitleTv.setText(messageinfo.title);
            viewholder.mDetailTv.setText(messageinfo.content);
            // created_time is in seconds. For example, 1500000000 becomes 1500000000000 ms.
            long l = Long.valueOf(messageinfo.created_time).longValue() * 1000L;
            long l1 = System.currentTimeMillis();
            // Formatting to yyyy/MM/dd and parsing back drops the time of day. The two dates are
            // therefore equal only on the same calendar day in the default time zone.
            SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy/MM/dd");
            Date date = new Date(simpledateformat.format(new Date(l)));
            Date date1 = new Date(simpledateformat.format(new Date(l1)));
            // Today's messages show HH:mm, older ones show the date.
            if(date.compareTo(date1) != 0)
                viewholder.mTimeTv.setText(simpledateformat.format(new Date(l)));
            else
            {
                SimpleDateFormat simpledateformat1 = new SimpleDateFormat("HH:mm");
                viewholder.mTimeTv.setText(simpledateformat1.format(new Date(l)));
            }
            // Status "0" selects the unread icon and any other value the read one. Types outside
            // "2" to "6" keep whatever icon the recycled row had.
            switch(messageinfo.type)
            {
                case "2":
                    if(messageinfo.status.equals("0"))
                        viewholder.mIconIv.setImageResource(R.drawable.icon_list_process_noread);
                    else
                        viewholder.mIconIv.setImageResource(R.drawable.icon_list_process_read);
                    break;
                case "3":
                    if(messageinfo.status.equals("0"))
                        viewholder.mIconIv.setImageResource(R.drawable.icon_list_statistic_noread);
                    else
                        viewholder.mIconIv.setImageResource(R.drawable.icon_list_statistic_read);
                    break;
                case "4":
                    if(messageinfo.status.equals("0"))
                        viewholder.mIconIv.setImageResource(R.drawable.icon_list_deals_noread);
                    else
                        viewholder.mIconIv.setImageResource(R.drawable.icon_list_deals_read);
                    break;
                case "5":
                    if(messageinfo.status.equals("0"))
                        viewholder.mIconIv.setImageResource(R.drawable.icon_list_repay_noread);
                    else
                        viewholder.mIconIv.setImageResource(R.drawable.icon_list_repay_read);
                    break;
                case "6":
                    if(messageinfo.status.equals("0"))
                        viewholder.mIconIv.setImageResource(R.drawable.icon_list_pause_noread);
                    else
                        viewholder.mIconIv.setImageResource(R.drawable.icon_list_pause_read);
                    break;
            }
        }
        return view;
    }
}
