/*
 * Pages through a list of image paths in a ViewPager, loading each path into an ImageView with
 * ImageLoader. Only four ImageViews exist; instantiateItem picks one by position modulo four and
 * tags it with its position, which getItemPosition reads back. updatePosition marks a position so
 * that this page and its two neighbours are rebuilt on the next notifyDataSetChanged.
 */
package com.baidu.bshop.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.bshop.utils.ImageLoader;

import java.util.List;

public class PreviewPictureAdapter extends PagerAdapter {
    public static final int VIEW_SIZE = 4;
    private List mPathList;
    private int mUpdatePosition;
    private SparseArray mViews;

    public PreviewPictureAdapter(Context context) {
        this.mViews = new SparseArray();
        // -2 marks no update: it matches only positions -3, -2 and -1, none of which exist, so
        // every page reports unchanged.
        this.mUpdatePosition = -2;
        for (int i = 0; i < VIEW_SIZE; i++) {
            this.mViews.append(i, new ImageView(context));
        }
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public int getCount() {
        return this.mPathList == null ? 0 : this.mPathList.size();
    }

    /** Pages next to the updated position are recreated, the rest stay. */
    public int getItemPosition(Object object) {
        int position = ((Integer) ((View) object).getTag(2131492875)).intValue();
        // Example: after updatePosition(5), pages 4, 5 and 6 return POSITION_NONE and are
        // instantiated again, reloading their images.
        if (position == this.mUpdatePosition - 1 || position == this.mUpdatePosition || position == this.mUpdatePosition + 1) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        // Pages four apart share one ImageView, e.g. positions 1 and 5, so this holds only while
        // at most four consecutive pages are attached at once.
        ImageView imageView = (ImageView) this.mViews.get(position % VIEW_SIZE);
        imageView.setTag(2131492875, Integer.valueOf(position));
        container.addView(imageView);
        ImageLoader.load((String) this.mPathList.get(position), imageView);
        return imageView;
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setPathList(List pathList) {
        this.mPathList = pathList;
    }

    public void updatePosition(int position) {
        this.mUpdatePosition = position;
        notifyDataSetChanged();
    }
}
