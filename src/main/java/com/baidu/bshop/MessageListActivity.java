/*
 * Shows a paged list of messages fetched from UrlConfig.MSG_LIST, ten per request, with pull-down
 * reload, scroll-to-bottom paging, and a tap that opens a detail or progress screen and asks the
 * server to mark the message read. getMessageList fills the shared mInfoList, which Myadapter
 * reads on every draw, and advances mCurrentPage, which the refresh and scroll listeners use to
 * pick the next page. isRefreshing blocks a second list request while one is pending. After a
 * mark-read reply sets a message's status to "1", onResume redraws the list so its icon switches
 * to the read image.
 */
package com.baidu.bshop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.baidu.bshop.bean.MessageListInfo;
import com.baidu.bshop.network.OnResponseListener;
import com.baidu.bshop.network.VolleyRequest;
import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.Mtj;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.widget.EmptyPage;
import com.baidu.bshop.widget.TitleBar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 消息列表的activity
 *
 */
public class MessageListActivity extends BaseActivity {
    PullToRefreshListView mMessageLv;
    EmptyPage mEmptyPage;
    View mFootview;
    /**
     * Next page to request: it starts at 1 and each successful list response adds one, so after n
     * loaded pages it holds n + 1.
     */
    int mCurrentPage = 1;
    private static final int DEFAULT_PAGENUM = 1;
    /**
     * Sent as pageSize, and also used by the scroll listener to count loaded rows as (mCurrentPage
     * - 1) * PAGE_SIZE.
     */
    private static final int PAGE_SIZE = 10;
    // 消息总数，用来做加载更多的判断
    int mTotal;
    // 消息项的集合对象
    List mInfoList = new ArrayList();
    // 防止刷新时重复加载
    boolean isRefreshing = false;
    // 获取数据判断
    boolean isGetData = false;
    Myadapter mAdapter;
    /**
     * Index in mInfoList of the last message whose mark-read request succeeded; onResume redraws
     * only while it is still inside the list.
     */
    int mSelectPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.e(TAG, "onCreate");
        setContentView(R.layout.message_list_layout);
        initView();
        getMessageList(mCurrentPage);
    }

    /**
     * Requests one page and, on reply, replaces mInfoList when mCurrentPage is 1 or appends to it
     * otherwise; that choice reads mCurrentPage rather than the page argument.
     */
    final void getMessageList(final int page) {
        //标示执行了网络请求,防止重复调用
        isRefreshing = true;
        //新建消息列表请求对象
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            params.put("pageSize", PAGE_SIZE);

            VolleyRequest request = new VolleyRequest(mContext, UrlConfig.MSG_LIST, 1, params, false);
            request.execute(new OnResponseListener() {

                @Override
                public void onResponse(JSONObject data) {
                    isRefreshing = false;
                    isGetData = true;
                    // Preparing the empty page with the no-message image here means that image
                    // appears whenever the returned list is empty, in place of the loading state
                    // set in initView.
                    mEmptyPage.setVisibility(View.VISIBLE);
                    mEmptyPage.showEmpty(R.drawable.no_message, R.string.no_message);
                    mMessageLv.onRefreshComplete();
                    MessageListInfo infos = new MessageListInfo(data);
                    // total arrives as a string; a non-numeric value makes parseInt throw
                    // NumberFormatException.
                    mTotal = Integer.parseInt(infos.pagination.total);
                    if (mCurrentPage == DEFAULT_PAGENUM) {
                        mInfoList = infos.list;
                    } else {
                        mInfoList.addAll(infos.list);
                    }
                    //若请求的数据总量和列表中数据的总量相等，则表示没有更多数据了，即底部就不需要显示进度条
                    if (mTotal == mAdapter.getCount()) {
                        mMessageLv.getRefreshableView().removeFooterView(mFootview);
                    }
                    mAdapter.notifyDataSetChanged();
                    // With 23 messages: page 1 leaves 10 rows and mCurrentPage 2, page 2 leaves 20
                    // and 3, page 3 leaves 23, which equals mTotal, so the footer is removed and
                    // mCurrentPage becomes 4.
                    mCurrentPage++;
                }

                @Override
                public void onProgress(long current, long total) {
                }

                @Override
                public void onError(VolleyError error, boolean noMsg) {
                    isRefreshing = false;
                    mFootview.setVisibility(View.GONE);
                    // Setting mEmptyPage as the empty view again lets it show while the list has
                    // no rows.
                    mMessageLv.setEmptyView(mEmptyPage);
                    // The network-problem page with its retry is shown only if no page has ever
                    // loaded, so a failed later page keeps the rows already on screen.
                    if (!isGetData) {
                        mEmptyPage.showNetProblem(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getMessageList(DEFAULT_PAGENUM);
                            }
                        });
                    }
                    mMessageLv.onRefreshComplete();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    final void goDetail(String type) {
        Intent intent = new Intent(this, MessageDetailActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    final void goProcess(int position) {
        // The click position runs one ahead of mInfoList, so position - 1 selects the tapped
        // message; position 1 maps to index 0.
        String bid = ((MessageListInfo.MessageInfo) mInfoList.get(position - 1)).extra.bid;
        int loanId = ((MessageListInfo.MessageInfo) mInfoList.get(position - 1)).extra.loanId;
        Intent intent = new Intent(this, QueryProcessActivity2.class);
        // The next screen gets a URL built from BASE_URL with the message's bid and loanId as
        // query parameters.
        intent.putExtra("url", UrlConfig.BASE_URL + "orderdetail?bid=" + bid + "&loanId=" + loanId);
        startActivity(intent);
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar_layout);
        titleBar.setTitle(R.string.message);
        titleBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //消息列表prtListView控件初始化
        mMessageLv = (PullToRefreshListView) findViewById(R.id.message_lv);
        //加载摁钮
        mFootview = View.inflate(mContext, R.layout.listview_footer, null);
        // The footer is added as a non-selectable row and kept invisible until the scroll listener
        // starts loading another page.
        mMessageLv.getRefreshableView().addFooterView(mFootview, null, false);
        mFootview.setVisibility(View.INVISIBLE);
        //设置EmptyPage
        mEmptyPage = new EmptyPage(mContext);
        // The loading state stays until the first list response or error replaces it.
        mEmptyPage.showLoading();
        mMessageLv.setEmptyView(mEmptyPage);
        //设置适配器
        mAdapter = new Myadapter(this);
        mMessageLv.setAdapter(mAdapter);

        mMessageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Types 2 and 3 open MessageDetailActivity and are marked read by type; types 4 to
                // 6 open the progress page and are marked read by message id; any other type does
                // nothing.
                String type = ((MessageListInfo.MessageInfo) mInfoList.get(position - 1)).type;
                String msgId = ((MessageListInfo.MessageInfo) mInfoList.get(position - 1)).id;

                switch (type) {
                    case "2":
                        Mtj.onEvent(mContext, "Message", "进聚合消息");
                        goDetail(type);
                        // modifyStatus takes an index into mInfoList, hence position - 1 again.
                        modifyStatus(null, type, position - 1);
                        break;
                    case "3":
                        Mtj.onEvent(mContext, "Message", "进聚合消息");
                        goDetail(type);
                        modifyStatus(null, type, position - 1);
                        break;
                    case "4":
                        Mtj.onEvent(mContext, "Message", "进进度详情");
                        goProcess(position);
                        modifyStatus(msgId, null, position - 1);
                        break;
                    case "5":
                        Mtj.onEvent(mContext, "Message", "进进度详情");
                        goProcess(position);
                        modifyStatus(msgId, null, position - 1);
                        break;
                    case "6":
                        Mtj.onEvent(mContext, "Message", "进进度详情");
                        goProcess(position);
                        modifyStatus(msgId, null, position - 1);
                        break;
                }
            }
        });

        mMessageLv.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                // 请求未返回时不再刷新，它的回复会结束下拉状态
                if (isRefreshing) {
                    return;
                }
                //下拉刷新时，设置当前页为1 （在加载完成后会自己加 1）
                mCurrentPage = DEFAULT_PAGENUM;
                getMessageList(mCurrentPage);
                //隐藏mFootView并移除原来的、再加上mFootView
                mFootview.setVisibility(View.INVISIBLE);
                // Removing before re-adding leaves exactly one footer, whether or not an earlier
                // response had already removed it after loading every message.
                mMessageLv.getRefreshableView().removeFooterView(mFootview);
                mMessageLv.getRefreshableView().addFooterView(mFootview, null, false);
            }
        });

        //添加滚动事件
        mMessageLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastItem;

            //在滚动时一直调用
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // lastItem is one past the last visible row, so it equals the count of
                // view.getAdapter(), which also counts header and footer rows, exactly when the
                // final row is on screen.
                lastItem = firstVisibleItem + visibleItemCount;
            }

            //在滚动状态改变时调用
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A total of at most ten fits on the first page, so no further page is requested.
                if (mTotal <= PAGE_SIZE) {
                    return;
                }

                if (lastItem == view.getAdapter().getCount() && scrollState == SCROLL_STATE_IDLE) {
                    LogUtils.e(TAG, "Total" + mTotal + "mCurrentPage" + mCurrentPage + "getFooterViewsCount" + mMessageLv.getRefreshableView().getFooterViewsCount());
                    //(mCurrentPage - 1) * PAGE_SIZE 为已加载的条数，小于总数时加载下一页
                    if (mTotal > (mCurrentPage - 1) * PAGE_SIZE) {
                        // A pending request, from paging or pull-down, suppresses this one; its
                        // own reply advances mCurrentPage.
                        if (isRefreshing == false) {
                            mFootview.setVisibility(View.VISIBLE);
                            getMessageList(mCurrentPage);
                        }
                    }
                }
            }
        });
    }

    //请求修改消息状态
    final void modifyStatus(String msgId, String type, final int position) {
        // Posts msgId, or type when msgId is null, to MOD_MSG_STATUS; on success it marks the
        // captured item read and records its index for onResume. A failure is only logged, so the
        // item keeps its unread icon.
        JSONObject targetJSON = new JSONObject();
        // 先取出列表项：回复前下拉刷新可能已替换mInfoList
        final MessageListInfo.MessageInfo info = (MessageListInfo.MessageInfo) mInfoList.get(position);
        try {
            if (msgId != null) {
                targetJSON.put("msgId", msgId);
            } else {
                targetJSON.put("type", type);
            }

            VolleyRequest request = new VolleyRequest(mContext, UrlConfig.MOD_MSG_STATUS, 1, targetJSON, false);
            request.execute(new OnResponseListener() {
                @Override
                public void onResponse(JSONObject data) {
                    LogUtils.e(TAG, data.toString());
                    //修改列表项的状态
                    info.status = "1";
                    mSelectPosition = position;
                }

                @Override
                public void onProgress(long current, long total) {
                }

                @Override
                public void onError(VolleyError error, boolean noMsg) {
                    LogUtils.e(TAG, error.toString());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //查看信息后更新列表
        if (mSelectPosition < mInfoList.size()) {
            LogUtils.e(TAG, "infolist" + ((MessageListInfo.MessageInfo) mInfoList.get(mSelectPosition)).status);
            //刷新列表
            mAdapter.notifyDataSetChanged();
        }

    }

    //在getView中缓存列表项的控件
    static class ViewHolder
    {

        /**
         * Row views looked up once per inflated row and reused through the row's tag.
         */
        ImageView mIconIv;
        TextView mTitleTv;
        TextView mDetailTv;
        TextView mTimeTv;

        final MessageListActivity activity;


        ViewHolder(MessageListActivity messagelistactivity)
        {
            super();
            activity = messagelistactivity;
        }
    }

    //主要是三个TextView和一个ImageView，题目、详细描述、时间、左侧图标(更改状态)
    public static class Myadapter extends BaseAdapter {

        final MessageListActivity activity;


        public Myadapter(MessageListActivity messagelistactivity)
        {
            super();
            activity = messagelistactivity;
        }

        /**
         * Reads the activity's mInfoList field on each call, so a list replaced in getMessageList
         * is seen after notifyDataSetChanged.
         */
        public int getCount()
        {
            return activity.mInfoList.size();
        }

        public Object getItem(int i)
        {
            // Returns null; the click handler reads mInfoList directly instead of calling getItem.
            return null;
        }

        public long getItemId(int i)
        {
            return 0L;
        }

        public View getView(int i, View view, ViewGroup viewgroup)
        {
            ViewHolder viewholder = null;
            // A recycled row carries its ViewHolder as tag, so inflation and findViewById run only
            // for new rows.
            if(view == null)
            {
                viewholder = new ViewHolder(activity);
                view = View.inflate(activity.getApplicationContext(), R.layout.message_list_item, null);
                viewholder.mIconIv = (ImageView)view.findViewById(R.id.iv_listicon);
                viewholder.mTitleTv = (TextView)view.findViewById(R.id.message_title_tv);
                viewholder.mDetailTv = (TextView)view.findViewById(R.id.message_detail_tv);
                viewholder.mTimeTv = (TextView)view.findViewById(R.id.message_time_tv);
                view.setTag(viewholder);
            } else
            {
                viewholder = (ViewHolder)view.getTag();
            }
            if(activity.mInfoList != null)
            {
                MessageListInfo.MessageInfo messageinfo = (MessageListInfo.MessageInfo)activity.mInfoList.get(i);
                viewholder.mTitleTv.setText(messageinfo.title);
                viewholder.mDetailTv.setText(messageinfo.content);
                // created_time is in seconds and Date expects milliseconds, so a value of 90
                // becomes 90000.
                long createdMillis = Long.valueOf(messageinfo.created_time).longValue() * 1000L;
                long nowMillis = System.currentTimeMillis();
                SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy/MM/dd");
                // Formatting to yyyy/MM/dd and parsing back with the Date(String) constructor
                // drops the time of day, so the two Dates compare equal only when both fall on the
                // same local calendar day.
                Date createdDay = new Date(simpledateformat.format(new Date(createdMillis)));
                Date today = new Date(simpledateformat.format(new Date(nowMillis)));
                // Messages from earlier days show their date; messages from today show only hour
                // and minute.
                if(createdDay.compareTo(today) != 0)
                    viewholder.mTimeTv.setText(simpledateformat.format(new Date(createdMillis)));
                else
                {
                    SimpleDateFormat simpledateformat1 = new SimpleDateFormat("HH:mm");
                    viewholder.mTimeTv.setText(simpledateformat1.format(new Date(createdMillis)));
                }
                // Each handled type has its own unread icon for status "0" and a read icon for any
                // other status; other types leave whatever icon the recycled row had.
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
}
