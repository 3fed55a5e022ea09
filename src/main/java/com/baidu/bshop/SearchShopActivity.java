/*
 * Searches the shop list by name as the user types and returns the picked shop to the caller. Each
 * text change resets paging and sends a request through one shared callback. That callback drops
 * replies whose query no longer matches the current keyword, fills or appends to the adapter, and
 * decides whether the scroll footer and later pages are offered. Picking a row saves the shop
 * code, sets a cookie and finishes with the shop as the result.
 */
package com.baidu.bshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.bshop.adapter.ShopListAdapter;
import com.baidu.bshop.bean.ShopListBean;
import com.baidu.bshop.net.HttpClient;
import com.baidu.bshop.net.NetCallback;
import com.baidu.bshop.utils.AccountUtils;
import com.baidu.bshop.utils.ApiUrls;
import com.baidu.bshop.utils.ByteUtil;
import com.baidu.bshop.utils.KeyboardUtils;
import com.baidu.bshop.widget.ClearEditText;
import com.baidu.bshop.widget.EmptyPage;
import com.baidu.bshop.widget.TitleBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 搜索店铺名称页面
 */
public class SearchShopActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener {

    private TitleBar titleBar;
    ClearEditText searchInput;
    private TextView cancelButton;
    private PullToRefreshListView listView; //下拉刷新
    EmptyPage emptyPage;    // 空数据，网络失败页面
    private View footerView;

    ShopListAdapter adapter;
    /**
     * 一次加载的数量
     */
    private int pageSize = 20;
    /**
     * Next page to request. A value of 1 means the reply replaces the list, and higher values
     * append; it is advanced only after a non-empty reply.
     */
    int page = 1;
    /**
     * Guards scroll-triggered loads: it is cleared while a page is in flight and set again when a
     * page arrives with items or a request fails.
     */
    private boolean hasMore = true;
    /**
     * Created on the first load and reused for every request, so it reads page and keyword when a
     * reply arrives, not when the request was sent.
     */
    private NetCallback<ShopListBean> callback;
    /**
     * Current search text, or null once the box is cleared; every reply is matched against it.
     */
    String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_shop);
        titleBar = findViewById(R.id.title_bar_search_shop);
        titleBar.setTitle("搜索店铺名称");
        titleBar.getLeftBtn().setOnClickListener(this);

        //搜索框初始化
        searchInput = findViewById(R.id.et_seach_shop);
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        //延迟弹出键盘
        searchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(mContext, searchInput);
            }
        }, 100);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Every edit, even one character, restarts at page 1 and sends a new request;
                // replies for older text are filtered out in the callback.
                if (!TextUtils.isEmpty(s.toString())) {//搜索关键字
                    keyword = s.toString();
                    page = 1;
                    loadShops(s.toString());
                } else {
                    //清空列表
                    keyword = null;
                    emptyPage.showEmpty(R.drawable.shopkeeper_no_data, R.string.no_shop);
                    adapter.setList(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cancelButton = findViewById(R.id.tv_search_cancel);
        cancelButton.setOnClickListener(this);
        //列表
        listView = findViewById(R.id.lv_search_shop);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        footerView = View.inflate(mContext, R.layout.footer_refresh, null);
        footerView.setVisibility(View.INVISIBLE);
        adapter = new ShopListAdapter(mContext);
        listView.setAdapter(adapter);
        adapter.setCurrentShopCode("");
        listView.setOnItemClickListener(this);
        emptyPage = new EmptyPage(mContext);
        listView.setEmptyView(emptyPage);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                //返回按钮
                finish();
                break;
            case R.id.tv_search_cancel:
                //取消
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //选中店铺
        ShopListBean.ShopDataBean bean = adapter.getShop(position - 1);
        AccountUtils.saveShopCode(mContext, bean.shopCode);
        // The chosen code is stored locally and set as a shopCode cookie for the given domain
        // before the shop is returned under shop_data.
        ByteUtil.setCookie(".store.example", mContext, "shopCode=" + bean.shopCode);
        Intent intent = new Intent();
        intent.putExtra("shop_data", bean);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void loadShops(final String query) {
        if (callback == null) {
            callback = new NetCallback<ShopListBean>() {
                @Override
                public void onFailure(Request request, Response response, String netErrNo, String message) {
                    //旧关键字的回复已过时，丢弃
                    if (!TextUtils.equals(request.url().queryParameter("query"), keyword)) {
                        return;
                    }
                    super.onFailure(request, response, netErrNo, message);
                    // Leaving hasMore true lets the next scroll to the bottom retry the failed
                    // page, since page was not advanced.
                    hasMore = true;
                    //page=1时，网络失败，空页面重新触发加载
                    if (page == 1) {
                        emptyPage.showNetProblem(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadShops(keyword);
                            }
                        });
                    }
                    listView.onRefreshComplete();
                }

                @Override
                public void onSuccess(Response response, ShopListBean shopListBean) {
                    if (!TextUtils.equals(response.request().url().queryParameter("query"), keyword)) {
                        return;
                    }
                    if (shopListBean != null && shopListBean.data != null) {
                        if (shopListBean.data.list != null && shopListBean.data.list.size() != 0) {
                            hasMore = true;
                            // A first page replaces the list. The footer and end-of-list listener
                            // are attached only when it is full, e.g. 20 of pageSize 20, since a
                            // shorter page means no more results.
                            if (page == 1) {
                                adapter.setList(shopListBean.data.list);
                                if (shopListBean.data.list.size() == pageSize) {
                                    footerView.setVisibility(View.VISIBLE);
                                    //上拉加载
                                    listView.getRefreshableView().removeFooterView(footerView);
                                    listView.getRefreshableView().addFooterView(footerView, null, false);
                                    listView.setOnLastItemVisibleListener(SearchShopActivity.this);
                                }
                            } else {
                                adapter.addList(shopListBean.data.list);
                            }
                            // Advanced only on a non-empty reply, so an empty or failed page is
                            // requested again with the same number.
                            page++;
                        } else {
                            // An empty page ends paging: the footer is hidden, and if it was the
                            // first page the no-shop view is shown.
                            hasMore = false;
                            footerView.setVisibility(View.GONE);
                            if (page == 1) {
                                emptyPage.showEmpty(R.drawable.shopkeeper_no_data, R.string.no_shop);
                            }
                        }
                    } else {
                        // A reply with no data is handled like an empty page.
                        hasMore = false;
                        if (page != 1) {
                            footerView.setVisibility(View.GONE);
                        } else {
                            emptyPage.showEmpty(R.drawable.shopkeeper_no_data, R.string.no_shop);
                        }
                    }
                    listView.onRefreshComplete();
                }
            };
        }
        // shopCode comes from the intent's shop_code extra. query is the text passed in, which for
        // retries and scroll loads is the current keyword.
        Map<Object, Object> params = new HashMap<>();
        params.put("shopCode", getIntent().getStringExtra("shop_code"));
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("query", query);
        HttpClient.getInstance().request(ApiUrls.shopListUrl, params, callback, ShopListBean.class, this);
    }

    @Override
    public final void onLastItemVisible() {
        // A reply with items sets hasMore true again, and so does a failure; an empty reply leaves
        // it false, so scrolling stops loading.
        if (hasMore) {
            //请求返回前不再重复加载同一页
            hasMore = false;
            loadShops(keyword);
        }
    }
}
