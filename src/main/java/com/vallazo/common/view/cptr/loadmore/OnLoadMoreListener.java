package com.vallazo.common.view.cptr.loadmore;

/** Called when the list is scrolled to its end (or its footer tapped) while load-more is on. */
public interface OnLoadMoreListener {
    void loadMore();
}
