/*
 * Touch drives a three-state machine in mStatus. Interception moves IDLE to PULLING once a
 * downward drag passes the touch slop and the handler allows it, and onTouchEvent then moves
 * header and content together by half the drag. Release either enters REFRESHING at the header's
 * height or animates back to IDLE. Header and content keep fixed layout positions and are only
 * translated, so mOffset alone is the visible pull. Load-more uses its own flag and is refused
 * while refreshing.
 */
package com.vallazo.common.view.cptr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallazo.common.view.cptr.loadmore.OnLoadMoreListener;
import com.vallazo.common.view.cptr.recyclerview.RecyclerAdapterWithHF;

/**
 * Pull-to-refresh frame around one content view (its child in the layout). Pulling the content down
 * past the header's height and letting go starts a refresh (the handler's onRefreshBegin) until
 * refreshComplete. When the content is a RecyclerView whose adapter is a RecyclerAdapterWithHF and
 * load-more is on, a footer row is shown; reaching the end of the list or tapping the footer calls
 * the load-more listener until loadMoreComplete.
 */
public class PtrFrameLayout extends ViewGroup {

    /**
     * IDLE means no gesture, PULLING means this view owns the drag, and REFRESHING holds the
     * header open until refreshComplete.
     */
    private static final int IDLE = 0, PULLING = 1, REFRESHING = 2;

    private final TextView mHeader;
    private final TextView mFooter;
    private View mContent;
    private PtrDefaultHandler mPtrHandler;
    private OnLoadMoreListener mOnLoadMoreListener;
    private final int mTouchSlop;
    private int mStatus = IDLE;
    /**
     * Current translation in px of header and content: 0 when closed, the header's height while
     * refreshing.
     */
    private int mOffset;
    /**
     * Reference Y: first the finger-down position, then reset where the pull is taken over.
     */
    private float mDownY;
    private ValueAnimator mAnimator;
    private boolean mLoadMoreEnable;
    private boolean mLoadingMore;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setPadding(0, pad, 0, pad);
        mHeader.setText("下拉刷新");
        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setPadding(0, pad, 0, pad);
        mFooter.setText("加载更多");
        // RecyclerView.LayoutParams, because the footer becomes a RecyclerView row through the
        // adapter, not a child of this frame.
        mFooter.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // A tap goes through the same guards in loadMore as reaching the list's end.
        mFooter.setOnClickListener(v -> loadMore());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first inflated child becomes the content; the header is added afterwards, so it
        // is never picked here.
        if (getChildCount() > 0) mContent = getChildAt(0);
        addView(mHeader);
        if (mContent instanceof RecyclerView) {
            ((RecyclerView) mContent).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    // dy > 0 means the list moved toward its end, and canScrollVertically(1) being
                    // false means the last row is reached; loadMore's flags stop repeats while a
                    // load runs.
                    if (dy > 0 && !rv.canScrollVertically(1)) loadMore();
                }
            });
        }
    }

    public void setPtrHandler(PtrDefaultHandler handler) {
        mPtrHandler = handler;
    }

    public PtrDefaultHandler getPtrHandler() {
        return mPtrHandler;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    /** Shows the footer row (more pages to load) or takes it away. */
    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
        // The footer can only be added through a RecyclerAdapterWithHF already set on the
        // RecyclerView, so set the adapter before calling this.
        if (!(mContent instanceof RecyclerView)) return;
        RecyclerView.Adapter<?> adapter = ((RecyclerView) mContent).getAdapter();
        if (!(adapter instanceof RecyclerAdapterWithHF)) return;
        if (enable) ((RecyclerAdapterWithHF) adapter).addFooter(mFooter);
        else ((RecyclerAdapterWithHF) adapter).removeFooter(mFooter);
    }

    /** Starts a refresh as if the user had pulled: the header shows and onRefreshBegin runs. */
    public void autoRefresh() {
        if (mStatus == REFRESHING || mPtrHandler == null) return;
        beginRefresh();
    }

    /** Ends a refresh; harmless when none is running. */
    public void refreshComplete() {
        if (mStatus != REFRESHING) return;
        mStatus = IDLE;
        mHeader.setText("下拉刷新");
        animateTo(0);
    }

    /** Ends a load-more; harmless when none is running. Without more pages the footer goes. */
    public void loadMoreComplete(boolean hasMore) {
        // Cleared every time, so a completion that arrives after the footer was removed still
        // leaves the flag false.
        mLoadingMore = false;
        mFooter.setText("加载更多");
        if (!hasMore) setLoadMoreEnable(false);
    }

    private void loadMore() {
        // Guards: the footer is enabled, no load is running, no refresh is running, and a listener
        // is set.
        if (!mLoadMoreEnable || mLoadingMore || mStatus == REFRESHING || mOnLoadMoreListener == null) return;
        mLoadingMore = true;
        mFooter.setText("加载中…");
        mOnLoadMoreListener.loadMore();
    }

    private void beginRefresh() {
        // Status and text change before the handler runs, so touches are already held and loadMore
        // refused if the callback triggers either.
        mStatus = REFRESHING;
        mHeader.setText("正在刷新…");
        // The header's measured height is the offset that shows it fully; before the first measure
        // it is 0.
        animateTo(mHeader.getMeasuredHeight());
        mPtrHandler.onRefreshBegin(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                // Only an idle frame with a handler and content starts a pull; during a refresh,
                // moves pass through to the content.
                if (mStatus != IDLE || mPtrHandler == null || mContent == null) return false;
                // Example: with a slop of 24 px, a finger 30 px below its down point, over content
                // at its top, is taken over; upward moves give a negative difference and never
                // are.
                if (ev.getY() - mDownY > mTouchSlop
                        && mPtrHandler.checkCanDoRefresh(this, mContent, mHeader)) {
                    mStatus = PULLING;
                    // Restarting the reference here makes the pull begin at offset 0 instead of
                    // jumping by the slop.
                    mDownY = ev.getY();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When not pulling, touches that reach this view are consumed during a refresh and
        // declined otherwise.
        if (mStatus != PULLING) return mStatus == REFRESHING;
        int threshold = mHeader.getMeasuredHeight();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger's travel, so the pull feels resisted.
                setOffset(Math.max(0, (int) ((ev.getY() - mDownY) / 2)));
                // Example: with a 48 px header, a finger 100 px below the reference gives an
                // offset of 50, which is at least 48, so the header switches to its second text.
                mHeader.setText(mOffset >= threshold ? "释放刷新" : "下拉刷新");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL is handled like UP, so an interrupted pull past the threshold still
                // starts a refresh.
                if (mOffset >= threshold) {
                    beginRefresh();
                } else {
                    mStatus = IDLE;
                    animateTo(0);
                }
                return true;
            default:
                return true;
        }
    }

    private void animateTo(int offset) {
        // Cancelling first stops an older animation from writing offsets over this one; the new
        // animation starts from the current mOffset.
        if (mAnimator != null) mAnimator.cancel();
        mAnimator = ValueAnimator.ofInt(mOffset, offset).setDuration(200);
        mAnimator.addUpdateListener(a -> setOffset((Integer) a.getAnimatedValue()));
        mAnimator.start();
    }

    private void setOffset(int offset) {
        mOffset = offset;
        // Both views move by translation only, so no relayout happens on each frame.
        mHeader.setTranslationY(offset);
        if (mContent != null) mContent.setTranslationY(offset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        // The header's height is left unconstrained so its text and padding decide it; that height
        // is the refresh threshold.
        mHeader.measure(w, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        if (mContent != null) {
            // The content always gets this frame's full size, whatever its own layout params ask.
            mContent.measure(w, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        // The header lies just above the top edge, out of view until the translation brings it
        // down.
        mHeader.layout(0, -mHeader.getMeasuredHeight(), w, 0);
        if (mContent != null) mContent.layout(0, 0, w, b - t);
    }
}
