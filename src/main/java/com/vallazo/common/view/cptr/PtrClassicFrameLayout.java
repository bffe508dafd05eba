package com.vallazo.common.view.cptr;

import android.content.Context;
import android.util.AttributeSet;

/** The pull-to-refresh frame with the classic text header ("下拉刷新" / "释放刷新" / "正在刷新…"). */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
