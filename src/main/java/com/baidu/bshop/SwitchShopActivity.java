/*
 * Lists the shops available to switch to, page by page, and returns the chosen one to the caller.
 * onCreate shows a loading view and requests page 1, and one shared callback replaces or appends
 * adapter items. The footer and scroll listener appear only after a full first page. A row click
 * saves the shop code, sets a cookie and finishes with the shop. The search row opens the search
 * page, and the shop picked there is passed straight through as this page's result.
 */
package com.baidu.bshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.baidu.bshop.adapter.ShopListAdapter;
import com.baidu.bshop.bean.ShopListBean;
import com.baidu.bshop.net.HttpClient;
import com.baidu.bshop.net.NetCallback;
import com.baidu.bshop.utils.AccountUtils;
import com.baidu.bshop.utils.ApiUrls;
import com.baidu.bshop.utils.ByteUtil;
import com.baidu.bshop.widget.EmptyPage;
import com.baidu.bshop.widget.TitleBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 切换店铺页面
 */
public class SwitchShopActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener , PullToRefreshBase.OnLastItemVisibleListener{

    private RelativeLayout searchLayout;
    private TitleBar titleBar;
    private PullToRefreshListView listView; //下拉刷新
    private EmptyPage emptyPage;    // 空数据，网络失败页面
    private ShopListAdapter adapter;
    private View footerView;

    /**
     * 一次加载的数量
     */
    private int pageSize = 20;
    /**
     * Next page to request. A value of 1 replaces the list and later pages append; it moves only
     * after a non-empty reply.
     */
    private int page = 1;
    /**
     * Set false while a scroll-triggered page is in flight and after any failure or empty page, so
     * scrolling stops loading until a page arrives with items.
     */
    private boolean hasMore = true;
    /**
     * Built on the first load and reused, so its handlers read page when the reply arrives.
     */
    private NetCallback<ShopListBean> callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_shop);
        titleBar = findViewById(R.id.title_bar_switch_shop);
        titleBar.setTitle("切换店铺");
        titleBar.getLeftBtn().setOnClickListener(this);
        searchLayout = findViewById(R.id.rl_search);
        searchLayout.setOnClickListener(this);

        //列表
        listView = findViewById(R.id.lv_switch_shop);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        footerView = View.inflate(mContext, R.layout.footer_refresh, null);
        footerView.setVisibility(View.INVISIBLE);
        adapter = new ShopListAdapter(mContext);
        // The caller's shop_code goes to the adapter and is also sent as shopCode in every list
        // request.
        adapter.setCurrentShopCode(getIntent().getStringExtra("shop_code"));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        emptyPage = new EmptyPage(mContext);
        // The loading view acts as the list's empty view until the first reply replaces it with
        // the list, the no-shop view or the network-problem view.
        emptyPage.showLoading();
        listView.setEmptyView(emptyPage);
        listView.setOnItemClickListener(this);
        loadShops();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 matches the search page started from onClick. Its result intent,
        // carrying shop_data, is passed on unchanged.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            //选中店铺
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                //返回按钮
                finish();
                break;
            case R.id.rl_search:
                //搜索
                startActivityForResult(new Intent(mContext, SearchShopActivity.class), 1000);
                break;
            default:
                break;
        }
    }

    private void loadShops() {
        if (callback == null) {
            callback = new NetCallback<ShopListBean>() {
                @Override
                public void onFailure(Request request, Response response, String netErrNo, String message) {
                    super.onFailure(request, response, netErrNo, message);
                    // A failure stops scroll loading. On page 1, clicking the network-problem view
                    // requests the same page again; later pages are not retried by scrolling.
                    hasMore = false;
                    //page=1时，网络失败，空页面重新触发加载
                    if (page == 1) {
                        emptyPage.showNetProblem(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadShops();
                            }
                        });
                    }
                    listView.onRefreshComplete();
                }

                @Override
                public void onSuccess(Response response, ShopListBean shopListBean) {
                    if (shopListBean != null && shopListBean.data != null) {
                        if (shopListBean.data.list != null && shopListBean.data.list.size() != 0) {
                            hasMore = true;
                            // Example with pageSize 20: a first reply of 20 shops attaches the
                            // footer and listener, while a reply of 12 fills the list but leaves
                            // scroll loading off, since a short page means the end.
                            if (page == 1) {
                                adapter.setList(shopListBean.data.list);
                                if (shopListBean.data.list.size() == pageSize) {
                                    footerView.setVisibility(View.VISIBLE);
                                    //上拉加载
                                    listView.getRefreshableView().addFooterView(footerView, null, false);
                                    listView.setOnLastItemVisibleListener(SwitchShopActivity.this);
                                }
                            } else {
                                adapter.addList(shopListBean.data.list);
                            }
                            // Advanced only after items arrive, so the next load asks for the
                            // following page.
                            page++;
                        } else {
                            // An empty page ends paging; on page 1 the no-shop view is shown
                            // instead of a list.
                            hasMore = false;
                            footerView.setVisibility(View.GONE);
                            if (page == 1) {
                                emptyPage.showEmpty(R.drawable.shopkeeper_no_data, R.string.no_shop);
                            }
                        }
                    } else {
                        // A reply without data is handled like an empty page.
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
        // No query parameter is sent here, so the whole list is paged.
        Map<Object, Object> params = new HashMap<>();
        params.put("shopCode", getIntent().getStringExtra("shop_code"));
        params.put("page", page);
        params.put("pageSize", pageSize);
        HttpClient.getInstance().request(ApiUrls.shopListUrl, params, callback, ShopListBean.class, this);
    }

    @Override
    public final void onLastItemVisible() {
        // When the reply brings items, hasMore is set true again and the next page can be loaded.
        if (hasMore) {
            //请求返回前不再重复加载同一页
            hasMore = false;
            loadShops();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //选中店铺
        ShopListBean.ShopDataBean bean = adapter.getShop(position - 1);
        AccountUtils.saveShopCode(mContext, bean.shopCode);
        // The code is stored locally and set as a shopCode cookie on the given domain before the
        // shop is returned under shop_data.
        ByteUtil.setCookie(".store.example", mContext, "shopCode=" + bean.shopCode);
        Intent intent = new Intent();
        intent.putExtra("shop_data", bean);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
