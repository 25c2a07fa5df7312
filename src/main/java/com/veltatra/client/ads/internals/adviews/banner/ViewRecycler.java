/*
 * Keeps scrap views for reuse in per-view-type piles, each a SparseArray keyed by the view's slot
 * index. setViewTypeCount must run before anything else, because it allocates one pile per type
 * and makes the type-0 pile the default. moveActiveViewsToScrap empties every active slot into the
 * pile for its type, then trimScrapHeap caps each pile at the number of active slots.
 */
package com.veltatra.client.ads.internals.adviews.banner;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;

class ViewRecycler {
    private SparseArray<View>[] scrapViews;
    private int viewTypeCount;
    private SparseArray<View> defaultScrapViews;
    private View[] activeViews = new View[0];
    private int[] activeViewTypes = new int[0];

    public void setViewTypeCount(int viewTypeCount) {
        // A count below 1 would leave no default pile at index 0.
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }
        // Generic arrays cannot be created directly, so a raw array is cast.
        SparseArray<View>[] recycledViews = (SparseArray<View>[]) new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            recycledViews[i] = new SparseArray<View>();
        }
        this.viewTypeCount = viewTypeCount;
        defaultScrapViews = recycledViews[0];
        scrapViews = recycledViews;
    }

    protected boolean isValidViewType(int viewType) {
        return viewType >= 0;
    }

    void moveActiveViewsToScrap() {
        final View[] activeViews = this.activeViews;
        final int[] activeViewTypes = this.activeViewTypes;
        // With only one type, every view goes to the default pile and its type value is not used
        // to choose a pile.
        final boolean multipleScraps = viewTypeCount > 1;
        SparseArray<View> scrapViews = defaultScrapViews;
        // Walks the slots from last to first, clearing each one whether or not its view is kept.
        for (int i = activeViews.length - 1; i >= 0; i--) {
            final View victim = activeViews[i];
            if (victim != null) {
                int whichScrap = activeViewTypes[i];

                activeViews[i] = null;
                // -1 marks the slot as having no view type.
                activeViewTypes[i] = -1;
                // Views with a negative type are dropped rather than scrapped.
                if (!isValidViewType(whichScrap)) {
                    // Do not move views that should be ignored
                    continue;
                }
                if (multipleScraps) {
                    scrapViews = this.scrapViews[whichScrap];
                }
                scrapViews.put(i, victim);
                // setAccessibilityDelegate exists from API 14 on; clearing it drops any delegate
                // the view had.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    victim.setAccessibilityDelegate(null);
                }
            }
        }
        trimScrapHeap();
    }

    private void trimScrapHeap() {
        final int activeLength = activeViews.length;
        final int scrapTypeCount = viewTypeCount;
        final SparseArray<View>[] scrapViews = this.scrapViews;
        for (int i = 0; i < scrapTypeCount; i++) {
            final SparseArray<View> scrapPile = scrapViews[i];
            final int scrapCount = scrapPile.size();
            // For example, a pile of 5 with 3 active slots gives an excess of 2, so the entries at
            // indices 4 and 3, which have the largest keys, are removed. With no active slots,
            // each pile is emptied.
            final int excess = scrapCount - activeLength;
            for (int j = scrapCount - 1, k = 0; k < excess; j--, k++) {
                scrapPile.remove(scrapPile.keyAt(j));
            }
        }
    }
}
