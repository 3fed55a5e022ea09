package com.baidu.bshop;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.bshop.adapter.SearchResultShowAdapter;
import com.baidu.bshop.widget.ClearEditText;
import com.baidu.bshop.widget.EmptyPage;

/**
 * A search box over a result list. Extras: "hint" for the box, "adapter" (FLAG_COURSE or
 * FLAG_PROCESS of SearchResultShowAdapter) and "type" (the progress tab searched). The keyboard's
 * search key searches; scrolling to the end loads the next page while the server has more rows.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,
        SearchResultShowAdapter.SearchAdapterListener {

    private ClearEditText mSearchEt;
    private SearchResultShowAdapter mAdapter;
    /** Set while a next page is on its way, so that scrolling asks for it once. */
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mSearchEt = (ClearEditText) findViewById(R.id.et_search);
        mSearchEt.setHint(getIntent().getStringExtra("hint"));
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                isLoading = false;
                mAdapter.setKeyWord(mSearchEt.getText().toString().trim());
                return true;
            }
        });
        findViewById(R.id.tv_search_cancel).setOnClickListener(this);

        EmptyPage emptyPage = (EmptyPage) findViewById(R.id.empty_page);
        ListView listView = (ListView) findViewById(R.id.lv_search);
        mAdapter = SearchResultShowAdapter.get(getIntent().getIntExtra("adapter", SearchResultShowAdapter.FLAG_COURSE));
        mAdapter.setContext(this);
        mAdapter.setEmptyView(emptyPage);
        mAdapter.setListView(listView);
        mAdapter.setType(getIntent().getIntExtra("type", 0));
        mAdapter.setSearchAdapterListener(this);
        listView.setAdapter(mAdapter);
        listView.setEmptyView(emptyPage);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!isLoading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && mAdapter.getCount() < mAdapter.getTotalNum()) {
                    isLoading = true;
                    mAdapter.append();
                }
            }
        });
    }

    @Override
    public void onDataChange() {
        isLoading = false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_search_cancel) {
            finish();
            overridePendingTransition(0, 0);
        }
    }
}
