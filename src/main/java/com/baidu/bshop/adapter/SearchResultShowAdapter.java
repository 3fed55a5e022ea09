/*
 * Defines the shared state and the factory for paged search-result list adapters. Subclasses keep
 * paging counters (current page, total pages, total count), a list view, an empty-page view and a
 * listener, and callers read the counters back through the getters. A caller gets a concrete
 * adapter from get with a type flag, then wires in the context, list view and empty view through
 * the setters. It then drives loading through setKeyWord and append.
 */
package com.baidu.bshop.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.baidu.bshop.widget.EmptyPage;

public abstract class SearchResultShowAdapter extends BaseAdapter {

    protected static final String TAG = SearchResultShowAdapter.class.getSimpleName();
    /**
     * Type flags accepted by get; any other value yields no adapter.
     */
    public static final int FLAG_COURSE = 1;
    public static final int FLAG_PROCESS = 2;

    // 上下文对象
    protected Context mContext;

    // 数据总页数
    protected int mTotalPage;

    // 当前是第几页
    protected int mCurrentPage;

    // 返回数据的总数量
    protected int mTotalNum;

    // 显示数据的 ListView
    protected ListView mListView;

    // 适配器类型
    protected int mType;

    // 空页面视图
    protected EmptyPage mEmptyView;

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setListView(ListView listView) {
        this.mListView = listView;
    }

    public int getTotalPage() {
        return mTotalPage;
    }

    /**
     * Notified through onDataChange; it stays null until setSearchAdapterListener is called.
     */
    protected SearchAdapterListener mSearchAdapterListener;

    public int getTotalNum() {
        return mTotalNum;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setEmptyView(EmptyPage emptyPage) {
        mEmptyView = emptyPage;
    }

    /**
     * Maps a type flag to a new adapter: FLAG_COURSE (1) gives a CourseSearchAdapter, FLAG_PROCESS
     * (2) gives a ProcessSearchAdapter, and any other value returns null, so callers must check
     * for null. Each call creates a fresh instance. mType is not set here, so setType is a
     * separate step.
     */
    public static SearchResultShowAdapter get(int type) {
        SearchResultShowAdapter adapter = null;
        switch (type) {
            case FLAG_COURSE:
                adapter = new CourseSearchAdapter();
                break;

            case FLAG_PROCESS:
                adapter = new ProcessSearchAdapter();
                break;

            default:
                break;
        }

        return adapter;
    }

    /**
     * 设置查询关键字
     * @param keyWord 关键字
     */
    public abstract void setKeyWord(String keyWord);

    /**
     * 追加新的数据到现有的数据后面
     */
    public abstract void append();

    /**
     * 设置adapter类型
     * @param type 类型
     */
    public void setType(int type) {
        mType = type;
    }

    /**
     * 设置SearchAdapter的监听器
     */
    public void setSearchAdapterListener(SearchAdapterListener listener) {
        mSearchAdapterListener = listener;
    }

    /**
     * SearchAdapter 的监听器
     */
    public interface SearchAdapterListener {

        /**
         * 当数据发生变化时回调
         */
        public void onDataChange();
    }

}
