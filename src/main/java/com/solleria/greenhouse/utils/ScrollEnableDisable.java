package com.solleria.greenhouse.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * LinearLayoutManager whose scrolling can be switched off, so the device pager holds still while a
 * switch, colour wheel or seek bar on a card is being touched.
 */
public class ScrollEnableDisable extends LinearLayoutManager {
    private boolean isScrollEnabled = true;

    public ScrollEnableDisable(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollHorizontally() {
        // Both must allow it: while disabled, neither direction scrolls; once enabled again, the
        // orientation decides as usual.
        return isScrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return isScrollEnabled && super.canScrollVertically();
    }
}
