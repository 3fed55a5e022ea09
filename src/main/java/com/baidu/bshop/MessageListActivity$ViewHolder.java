package com.baidu.bshop;

import android.widget.ImageView;
import android.widget.TextView;

//在getView中缓存列表项的控件
class MessageListActivity$ViewHolder
{

    /**
     * Row views are looked up once per inflated row and kept in that row's tag.
     */
    ImageView mIconIv;
    TextView mTitleTv;
    TextView mDetailTv;
    TextView mTimeTv;

    final MessageListActivity activity;


    MessageListActivity$ViewHolder(MessageListActivity messagelistactivity)
    {
        super();
        activity = messagelistactivity;
    }
}
