/*
 * Shows picture thumbnails in a RecyclerView with a check mark per item, tracking which positions
 * are selected. setPicturePaths or updateView replace the selected set, and onBindViewHolder draws
 * each check mark from that set. The adapter itself is the click listener for both image views in
 * every holder. onClick reads the position stored in a view's tag, then either forwards the tap or
 * toggles selection. Locally selected pictures plus mWebNum may not pass five.
 */
package com.baidu.bshop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.bshop.R;
import com.baidu.bshop.utils.ImageLoader;
import com.baidu.bshop.utils.ToastUtil;
import com.baidu.bshop.utils.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 用于展示选择的图片
 */
public class ShowPictureAdapter extends Adapter<ShowPictureAdapter.ViewHolder> implements
        View.OnClickListener {

    private final static String TAG = ShowPictureAdapter.class.getSimpleName();

    private Context mContext;

    private ArrayList mPicturePaths;
    private OnItemClickListener mListener;
    private List mSelectedPositionList;
    /**
     * Count of pictures that share the limit of five with the locally selected ones; only
     * updateView sets it, so it is 0 until then.
     */
    private int mWebNum;


    public ShowPictureAdapter(Context context) {
        this.mContext = context;
        mSelectedPositionList = new ArrayList();
    }

    /**
     * Swaps in the path list and resets the selection to defaultChecked, which must be non-null;
     * it does not notify the RecyclerView, so the caller must refresh it.
     */
    public void setPicturePaths(ArrayList list, Collection defaultChecked) {
        this.mPicturePaths = list;

        // 清空上一次缓存的路径
        mSelectedPositionList.clear();

        // 缓存默认选中的图片位置
        mSelectedPositionList.addAll(defaultChecked);
    }

    /**
     * Keeps the current paths but replaces the selection and sets the count that shares the limit
     * of five.
     */
    public void updateView(Collection positions, int webNum) {
        mWebNum = webNum;

        mSelectedPositionList.clear();

        // the position of default selected picture
        mSelectedPositionList.addAll(positions);
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(
                R.layout.layout_item_chapter, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // 记录位置，点击时取回
        holder.imageView.setTag(2131492875, position);
        // Both views carry the position under the same tag key; onClick reads it back with that
        // key, so the two must match.
        holder.selectView.setTag(2131492875, position);

        // The thumbnail side is 83 dp converted to pixels, passed as both width and height to the
        // loader.
        int size = Util.dip2px(mContext, 83);

        ImageLoader.load((String) mPicturePaths.get(position), holder.imageView, size,
                size);

        // contains compares boxed Integer values, so the set must hold Integer positions.
        if (mSelectedPositionList.contains(position)) {
            holder.selectView.setImageResource(R.drawable.btn_check);
        } else {
            holder.selectView.setImageResource(R.drawable.btn_uncheck);
        }
    }

    @Override
    public int getItemCount() {
        return mPicturePaths == null ? 0 : mPicturePaths.size();
    }

    @Override
    public void onClick(View view) {
        // Without a listener, taps do nothing at all, including toggling selection.
        if (mListener == null) {
            return;
        }

        int id = view.getId();

        switch (id) {
        case R.id.iv_chapter:
            // The tag was set in onBindViewHolder, so it gives the position of this view's latest
            // bind.
            int position = (Integer) view.getTag(2131492875);
            mListener.onClick(view, position);
            break;
        case R.id.iv_select:
            if (view instanceof ImageView) {
                position = (Integer) view.getTag(2131492875);
                // selected is the new state after the tap: true when the position was not yet in
                // the set.
                boolean selected = !mSelectedPositionList.contains(position);

                if (selected) {
                    // Example: with 3 positions selected and mWebNum at 2, the sum is 5, so the
                    // new selection is refused with a toast and the listener is not told.
                    if (mSelectedPositionList.size() + mWebNum == 5) {
                        ToastUtil.showToast(mContext, "最多上传5张", R.drawable.toast_fail);
                        return;
                    }

                    mSelectedPositionList.add(position);
                    ((ImageView) view).setImageResource(R.drawable.btn_check);
                } else {
                    // Boxed so that remove works by value; remove(int) would remove by index
                    // instead.
                    mSelectedPositionList.remove(new Integer(position));
                    ((ImageView) view).setImageResource(R.drawable.btn_uncheck);
                }

                // Reports the new state after both the set and the check image have changed.
                mListener.onSelect(position, selected);
            }
            break;
        }
    }

    public interface OnItemClickListener {

        public void onClick(View v, int position);

        public void onSelect(int position, boolean selected);
    }

    /**
     * 展示图片的 HolderView
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView selectView;

        public ViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.iv_chapter);
            selectView = (ImageView) itemView.findViewById(R.id.iv_select);

            // Both views share this adapter as their listener; onClick tells them apart by view
            // id.
            imageView.setOnClickListener(ShowPictureAdapter.this);
            selectView.setOnClickListener(ShowPictureAdapter.this);
        }
    }
}
