/*
 * Shows keyword search results for loan applications, fetched ten at a time and rendered as rows
 * with name, phone, course, status and either a time or a reason marker. setKeyWord resets state
 * and starts a fetch; getData sends the keyword, type and page, appends the returned entries to
 * mPage and refreshes the list; append advances the page and fetches again. Tapping a row's
 * process area goes through mListener to onViewClick, which either fetches and shows failure
 * reasons in a dialog for status 1 or opens the detail screen. Tapping the row itself also opens
 * the detail screen.
 */
package com.baidu.bshop.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.bshop.BaseActivity;
import com.baidu.bshop.QueryProcessActivity;
import com.baidu.bshop.QueryProcessDetailActivity;
import com.baidu.bshop.bean.ProcessInfos;
import com.baidu.bshop.network.OnResponseListener;
import com.baidu.bshop.network.SimpleOnResponseListener;
import com.baidu.bshop.network.VolleyRequest;
import com.baidu.bshop.utils.LogUtils;
import com.baidu.bshop.utils.UrlConfig;
import com.baidu.bshop.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessSearchAdapter extends SearchResultShowAdapter {
    private static final int PAGE_SIZE = 10;
    private static final int TYPE_COUNT = 2;
    private static final int TYPE_COURSE = 1;
    private static final int TYPE_NAME = 0;
    private String mKeyWord;
    /**
     * Forwards process-area clicks to onViewClick; getView attaches it to every row's process
     * area.
     */
    QueryProcessActivity.OnButtonListener mListener;
    /**
     * Retry action handed to the network-error view: it reruns getData with the current keyword
     * and page.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            getData();
        }
    };
    /**
     * Accumulated results for the current keyword, as ProcessInfos.ProcessInfo elements.
     * Successful fetches append to it; errors and setKeyWord clear it.
     */
    ArrayList mPage = new ArrayList();

    public static class ViewHolder {
        public TextView mCourseTV;
        public TextView mNameTV;
        public TextView mPhoneTV;
        public LinearLayout mProcessLl;
        public TextView mReasonTv;
        public TextView mStatusTV;
        public TextView mTimeTV;
    }

    /**
     * Does not assign mContext; only the other constructor does.
     */
    public ProcessSearchAdapter() {
        this.mListener = new QueryProcessActivity.OnButtonListener() {
            public void onButtonClick(View view) {
                ProcessSearchAdapter.this.onViewClick(view);
            }
        };
    }

    public ProcessSearchAdapter(Context context) {
        this.mContext = context;
        this.mListener = new QueryProcessActivity.OnButtonListener() {
            public void onButtonClick(View view) {
                ProcessSearchAdapter.this.onViewClick(view);
            }
        };
    }

    final void getData() {
        try {
            JSONObject params = new JSONObject();
            // The request carries the keyword, the inherited search type, the current page number
            // and a fixed page size of 10.
            params.put("word", this.mKeyWord);
            params.put("type", this.mType);
            params.put("pageNo", this.mCurrentPage);
            params.put("pageSize", PAGE_SIZE);
            new VolleyRequest(this.mContext, UrlConfig.GETLOANLIST, 1, params, false).execute(new SimpleOnResponseListener() {
                // On a network error the page list is cleared and the empty view offers a retry
                // that calls getData again.
                public void onError(VolleyError error, boolean noMsg) {
                    ProcessSearchAdapter.this.mPage.clear();
                    ProcessSearchAdapter.this.mEmptyView.showNetProblem(ProcessSearchAdapter.this.mOnClickListener);
                    ProcessSearchAdapter.this.notifyDataSetChanged();
                }

                public void onResponse(JSONObject response) {
                    ProcessInfos infos = new ProcessInfos(response);
                    if (infos == null) {
                        ProcessSearchAdapter.this.mEmptyView.showEmpty(2130903110, 2131099780);
                    } else {
                        // The server's page info overwrites the local counters, so append
                        // continues from the page the server reports.
                        ProcessSearchAdapter.this.mTotalPage = infos.pageInfo.pageCount;
                        ProcessSearchAdapter.this.mCurrentPage = infos.pageInfo.page;
                        ProcessSearchAdapter.this.mTotalNum = infos.pageInfo.totalCount;
                        if (infos.list != null) {
                            // An empty list still shows the empty view, and it is appended as is,
                            // leaving earlier pages in mPage.
                            if (infos.list.size() == 0) {
                                ProcessSearchAdapter.this.mEmptyView.showEmpty(2130903110, 2131099780);
                            }
                            // Results are appended, not replaced, so a fresh search needs mPage
                            // cleared first, as setKeyWord does.
                            ProcessSearchAdapter.this.mPage.addAll(infos.list);
                            // The item click listener is set again after every successful fetch;
                            // it opens the detail screen with the same extras as goToDetail.
                            ProcessSearchAdapter.this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                    Intent intent = new Intent(ProcessSearchAdapter.this.mContext, QueryProcessDetailActivity.class);
                                    ProcessInfos.ProcessInfo processInfo = (ProcessInfos.ProcessInfo) ProcessSearchAdapter.this.mPage.get(position);
                                    intent.putExtra("name", processInfo.name);
                                    intent.putExtra("status", processInfo.statusInfo);
                                    intent.putExtra("loanId", processInfo.loanId);
                                    intent.putExtra("bid", processInfo.bid);
                                    ProcessSearchAdapter.this.mContext.startActivity(intent);
                                }
                            });
                        } else {
                            ProcessSearchAdapter.this.mEmptyView.showEmpty(2130903110, 2131099780);
                        }
                    }
                    // The listener is told after every successful response, empty or not, and the
                    // adapter then refreshes.
                    if (ProcessSearchAdapter.this.mSearchAdapterListener != null) {
                        ProcessSearchAdapter.this.mSearchAdapterListener.onDataChange();
                    }
                    ProcessSearchAdapter.this.notifyDataSetChanged();
                }
            });
        } catch (JSONException e) {
            // A failure while building the parameters is only logged, and no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * Fetches the failure reasons for one application by bid and loanId and shows them in a
     * dialog. While the request runs, a loading dialog is shown if the context is a BaseActivity.
     */
    private void getReasonData(String bid, int loanId) {
        if (this.mContext instanceof BaseActivity) {
            ((BaseActivity) this.mContext).showLoadingDialog(true);
        }
        JSONObject params = new JSONObject();
        try {
            params.put("bid", bid);
            params.put("loanId", loanId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new VolleyRequest(this.mContext, UrlConfig.GETAPPLYFAILEDREASON, 1, params, false).execute(new OnResponseListener() {
            public void onProgress(long bytesRead, long totalSize) {
            }

            public void onError(VolleyError volleyError, boolean noMsg) {
                // Errors show a fixed fallback message resource instead of reasons.
                ProcessSearchAdapter.this.showReasonDialog(ProcessSearchAdapter.this.mContext.getResources().getString(2131099714));
                if (ProcessSearchAdapter.this.mContext instanceof BaseActivity) {
                    ((BaseActivity) ProcessSearchAdapter.this.mContext).dismissLoadingDialog();
                }
            }

            public void onResponse(JSONObject jsonObject) {
                if (ProcessSearchAdapter.this.mContext instanceof BaseActivity) {
                    ((BaseActivity) ProcessSearchAdapter.this.mContext).dismissLoadingDialog();
                }
                StringBuffer reason = new StringBuffer();
                try {
                    JSONArray array = jsonObject.getJSONArray("failedReason");
                    // Reasons are joined with newlines and no trailing one: entries a and b give
                    // a, a newline, then b. An empty array, or a missing or malformed field, falls
                    // back to the same message used for errors.
                    if (array.length() != 0) {
                        for (int i = 0; i < array.length(); i++) {
                            if (i != array.length() - 1) {
                                reason.append(array.getString(i) + "\n");
                            } else {
                                reason.append(array.getString(i));
                            }
                        }
                        ProcessSearchAdapter.this.showReasonDialog(reason.toString());
                        return;
                    }
                    ProcessSearchAdapter.this.showReasonDialog(ProcessSearchAdapter.this.mContext.getResources().getString(2131099714));
                } catch (JSONException e) {
                    e.printStackTrace();
                    ProcessSearchAdapter.this.showReasonDialog(ProcessSearchAdapter.this.mContext.getResources().getString(2131099714));
                }
            }
        });
    }

    /**
     * Opens the detail screen for the entry at index in mPage, passing name, status text, loanId
     * and bid as extras.
     */
    private void goToDetail(int index) {
        Intent intentDetail = new Intent(this.mContext, QueryProcessDetailActivity.class);
        LogUtils.e(this.TAG, index + "++++++++++++++" + this.mPage.size());
        ProcessInfos.ProcessInfo processInfo = (ProcessInfos.ProcessInfo) this.mPage.get(index);
        intentDetail.putExtra("name", processInfo.name);
        intentDetail.putExtra("status", processInfo.statusInfo);
        intentDetail.putExtra("loanId", processInfo.loanId);
        intentDetail.putExtra("bid", processInfo.bid);
        this.mContext.startActivity(intentDetail);
    }

    /**
     * The clicked view's tag is the row position set in getView. Status 1 rows fetch failure
     * reasons; every other status opens the detail screen.
     */
    final void onViewClick(View view) {
        ProcessInfos.ProcessInfo processInfo = (ProcessInfos.ProcessInfo) this.mPage.get(((Integer) view.getTag()).intValue());
        LogUtils.e(this.TAG, view.getTag() + "按钮点击事件");
        if (processInfo.status == 1) {
            getReasonData(processInfo.bid, processInfo.loanId);
        } else {
            goToDetail(((Integer) view.getTag()).intValue());
        }
    }

    /**
     * Builds a styled dialog anchored at top center and pushed down by 180dp converted to pixels,
     * with a fixed title and the given reason text; its close view dismisses it.
     */
    final void showReasonDialog(String reason) {
        final Dialog dialog = new Dialog(this.mContext, 2131296621);
        dialog.setContentView(2130968653);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.y = Util.dip2px(this.mContext, 180.0f);
        window.setAttributes(lp);
        dialog.show();
        // The views are looked up after show(), which works because setContentView has already
        // inflated the layout.
        TextView titleTv = (TextView) dialog.findViewById(2131492964);
        TextView reasonTv = (TextView) dialog.findViewById(2131493086);
        titleTv.setText("失败原因");
        reasonTv.setText(reason);
        ((TextView) dialog.findViewById(2131493148)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public int getCount() {
        return this.mPage.size();
    }

    /**
     * getItem and getItemId return placeholders; click handlers read entries from mPage by
     * position instead.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(this.mContext, 2130968666, null);
            holder = new ViewHolder();
            holder.mNameTV = (TextView) convertView.findViewById(2131493215);
            holder.mPhoneTV = (TextView) convertView.findViewById(2131493216);
            holder.mCourseTV = (TextView) convertView.findViewById(2131493213);
            holder.mTimeTV = (TextView) convertView.findViewById(2131493219);
            holder.mStatusTV = (TextView) convertView.findViewById(2131493218);
            holder.mReasonTv = (TextView) convertView.findViewById(2131493220);
            holder.mProcessLl = (LinearLayout) convertView.findViewById(2131493217);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProcessInfos.ProcessInfo processInfo = (ProcessInfos.ProcessInfo) this.mPage.get(position);
        // When the helper returns a match, every occurrence of it in the name is wrapped in a
        // colored font tag and rendered through Html.fromHtml; otherwise the plain name is shown.
        String s = Util.getIgnoreCaseStr(processInfo.name, this.mKeyWord);
        if (s != null) {
            holder.mNameTV.setText(Html.fromHtml(processInfo.name.replace(s, "<font color='#5db5eb'>" + s + "</font>")));
        } else {
            holder.mNameTV.setText(processInfo.name);
        }
        holder.mPhoneTV.setText(processInfo.phone);
        holder.mCourseTV.setText(processInfo.courseName);
        holder.mStatusTV.setText(processInfo.statusInfo);
        // Each branch sets both visibilities and the status color, since a recycled row keeps what
        // the previous row set. Status 1 shows the reason marker and hides the time. Other
        // statuses show the last handling time, colored by status; 1 and 4 or 5 share one color.
        if (processInfo.status == 1) {
            holder.mReasonTv.setVisibility(View.VISIBLE);
            holder.mTimeTV.setVisibility(View.GONE);
            holder.mStatusTV.setTextColor(this.mContext.getResources().getColor(2131427379));
        } else {
            holder.mReasonTv.setVisibility(View.GONE);
            holder.mTimeTV.setVisibility(View.VISIBLE);
            holder.mTimeTV.setText(processInfo.lastDealTime);
            if (processInfo.status == 3) {
                holder.mStatusTV.setTextColor(this.mContext.getResources().getColor(2131427370));
            } else if (processInfo.status == 4 || processInfo.status == 5) {
                holder.mStatusTV.setTextColor(this.mContext.getResources().getColor(2131427379));
            } else {
                holder.mStatusTV.setTextColor(this.mContext.getResources().getColor(2131427356));
            }
        }
        // A new listener is attached on each bind, and the position tag is refreshed so
        // onViewClick resolves the row shown now, not the one the recycled view first held.
        holder.mProcessLl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ProcessSearchAdapter.this.mListener.onButtonClick(v);
            }
        });
        holder.mProcessLl.setTag(Integer.valueOf(position));
        return convertView;
    }

    public void append() {
        // Advances the page and wraps to 0 after the last: with 3 total pages, page 2 becomes 0.
        // mTotalPage must be nonzero, so a response must have set it first.
        this.mCurrentPage = ++this.mCurrentPage % this.mTotalPage;
        getData();
    }

    /**
     * Replaces mPage with the given elements without notifying the list.
     */
    public void setData(List page) {
        this.mPage.clear();
        this.mPage.addAll(page);
    }

    /**
     * Starts a new search: clears results, refreshes to an empty list, shows the loading state,
     * then fetches page 0.
     */
    public void setKeyWord(String keyWord) {
        this.mKeyWord = keyWord;
        this.mCurrentPage = 0;
        this.mPage.clear();
        notifyDataSetChanged();
        this.mEmptyView.showLoading();
        getData();
    }

    /**
     * Stores the keyword only; no reset or fetch happens.
     */
    public void setKey(String key) {
        this.mKeyWord = key;
    }
}
