package com.vallazo.common.view.cptr;

import android.view.View;

/**
 * What a pull-to-refresh frame asks its owner: whether a pull may start, and what a refresh does.
 * By default a pull starts only while the content is scrolled to its top.
 */
public abstract class PtrDefaultHandler {

    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return content == null || !content.canScrollVertically(-1);
    }

    public abstract void onRefreshBegin(PtrFrameLayout frame);
}
