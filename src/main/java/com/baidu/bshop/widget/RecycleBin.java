/*
 * Holds up to five discarded views for reuse, evicting the oldest when full, and hands one back
 * preferring a view whose Integer tag equals the requested position.
 */
package com.baidu.bshop.widget;

import android.view.View;

import java.util.ArrayList;

public class RecycleBin {
    private ArrayList<View> mCurrentScrap;

    private static final int MAX_SIZE = 5;

    public RecycleBin() {
        mCurrentScrap = new ArrayList<View>();
    }

    /**
     * When full, drops index 0, the oldest, so the five newest are kept.
     */
    public void addScrapView(View v, int position) {
        if (mCurrentScrap.size() >= MAX_SIZE) {
            mCurrentScrap.remove(0);
            mCurrentScrap.add(v);
        } else {
            mCurrentScrap.add(v);

        }
    }

    public void clear() {
        // Removes from the end so the remaining indices stay valid while the list shrinks.
        final ArrayList scrap = mCurrentScrap;
        final int scrapCount = scrap.size();
        for (int i = 0; i < scrapCount; i++) {
            scrap.remove(scrapCount - 1 - i);
        }
    }

    /**
     * Returns the first view tagged with this position, else the most recently added one, and null
     * only when empty; the returned view leaves the bin.
     */
    public View retrieveFromScrap(int position) {
        final int size = mCurrentScrap.size();

        if (size > 0) {
            for (int i = 0; i < size; i++) {
                View v = mCurrentScrap.get(i);
                Object tag = v.getTag();
                if (tag instanceof Integer) {
                    if (((Integer) tag).intValue() == position) {
                        return mCurrentScrap.remove(i);
                    }
                }
            }
            // did not find one that matches.
            return mCurrentScrap.remove(size - 1);
        }

        return null;
    }

}
