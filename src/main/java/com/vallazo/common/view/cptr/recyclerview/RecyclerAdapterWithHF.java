/*
 * Row positions run through the headers, then the wrapped rows, then the footers. getItemViewType
 * encodes each header and footer slot as its own negative type, so onCreateViewHolder can find the
 * exact view; all other types go to the wrapped adapter. Each header and footer view is a single
 * instance used directly as its row's itemView.
 */
package com.vallazo.common.view.cptr.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list adapter with header views before its rows and footer views after them. Positions
 * handed to the item listener are the wrapped adapter's own; header and footer rows get no clicks.
 */
public class RecyclerAdapterWithHF extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header i gets type -1000 - i and footer j gets -2000 - j; with 2 headers, 3 rows and 1
     * footer, the types run -1000, -1001, the three inner types, then -2000. The wrapped adapter's
     * own types must stay above -1000.
     */
    private static final int TYPE_HEADER = -1000;
    private static final int TYPE_FOOTER = -2000;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    private final List<View> mHeaders = new ArrayList<>();
    private final List<View> mFooters = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(RecyclerAdapterWithHF adapter, RecyclerView.ViewHolder vh, int position);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RecyclerAdapterWithHF(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
        // Only the whole-set onChanged is passed on, as a full refresh of the combined list.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void notifyDataSetChangedHF() {
        notifyDataSetChanged();
    }

    /** position: the wrapped adapter's position. */
    public void notifyItemChangedHF(int position) {
        // This shifts past the headers: with 2 headers, inner row 3 is outer position 5.
        notifyItemChanged(position + mHeaders.size());
    }

    public void addHeader(View view) {
        // Each view may appear once, since a view can be the itemView of only one row.
        if (mHeaders.contains(view)) return;
        mHeaders.add(view);
        notifyDataSetChanged();
    }

    /** Adding a footer that is already there changes nothing. */
    public void addFooter(View view) {
        if (mFooters.contains(view)) return;
        mFooters.add(view);
        notifyDataSetChanged();
    }

    public void removeFooter(View view) {
        // Notifies only when the footer was actually present.
        if (mFooters.remove(view)) notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mHeaders.size() + mAdapter.getItemCount() + mFooters.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mHeaders.size()) return TYPE_HEADER - position;
        int inner = position - mHeaders.size();
        if (inner < mAdapter.getItemCount()) return mAdapter.getItemViewType(inner);
        return TYPE_FOOTER - (inner - mAdapter.getItemCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View fixed = null;
        // The footer check must come first, because footer types (-2000 and below) also pass the
        // header test of -1000 or below.
        if (viewType <= TYPE_FOOTER) fixed = mFooters.get(TYPE_FOOTER - viewType);
        else if (viewType <= TYPE_HEADER) fixed = mHeaders.get(TYPE_HEADER - viewType);
        if (fixed == null) return mAdapter.onCreateViewHolder(parent, viewType);
        // A fixed view still attached to a previous parent is detached first, since a view can
        // have only one parent.
        if (fixed.getParent() instanceof ViewGroup) ((ViewGroup) fixed.getParent()).removeView(fixed);
        return new RecyclerView.ViewHolder(fixed) { };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int inner = position - mHeaders.size();
        // Header and footer rows have nothing to bind; their views are shown as given.
        if (inner < 0 || inner >= mAdapter.getItemCount()) return;
        mAdapter.onBindViewHolder(holder, inner);
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                // The position is read at click time, not bind time, so rows inserted or removed
                // since binding still give the current inner index.
                int p = holder.getLayoutPosition() - mHeaders.size();
                // The check drops clicks on a holder with no position (-1 gives p < 0) and on any
                // position outside the wrapped rows.
                if (p >= 0 && p < mAdapter.getItemCount()) {
                    mOnItemClickListener.onItemClick(RecyclerAdapterWithHF.this, holder, p);
                }
            });
        }
    }

    /** Header and footer rows take the whole width of a staggered grid. */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        int inner = holder.getLayoutPosition() - mHeaders.size();
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // The decision uses the position at attach time; layout params of other layout managers
        // are left alone.
        if ((inner < 0 || inner >= mAdapter.getItemCount()) && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }
}
