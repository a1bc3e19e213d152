/*
 * Stand-in for the XRecyclerView library class com.jcodecraeer.xrecyclerview.XRecyclerView (not
 * served by Maven Central). A RecyclerView whose adapter is wrapped with, in order: a pull-to-
 * refresh header (always position 0, so the app's rows start at 1 + the added header views), the
 * header views the app adds, the app's rows, and a load-more footer (while load-more is enabled).
 * Pulling the list down past the header's height and letting go calls LoadingListener.onRefresh
 * until refreshComplete(); coming to rest with the last row shown calls onLoadMore until
 * loadMoreComplete() (never after setNoMore(true)). The empty view is shown instead of the list
 * while the app's adapter has no rows. Progress is a plain ProgressBar whatever style is set.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_REFRESH_HEADER = 100000;
    private static final int TYPE_FOOTER = 100001;
    private static final int TYPE_HEADER_BASE = 100002;
    /** The header moves by a third of the finger's way. */
    private static final float DRAG_RATE = 3f;

    private final List<View> headerViews = new ArrayList<View>();
    private final DataObserver dataObserver = new DataObserver();
    private LinearLayout refreshHeader;
    private ImageView arrowView;
    private ProgressBar refreshProgress;
    private TextView refreshText;
    private LinearLayout footerView;
    private TextView footerText;
    private ProgressBar footerProgress;
    private int triggerHeight;
    private int pullHeight;

    private LoadingListener loadingListener;
    private WrapAdapter wrapAdapter;
    private View emptyView;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingData;
    private boolean noMore;
    private int refreshProgressStyle;
    private int loadingMoreProgressStyle;
    private float lastY = -1;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        triggerHeight = (int) (56 * density);
        int padding = (int) (12 * density);

        refreshHeader = new LinearLayout(context);
        refreshHeader.setGravity(Gravity.CENTER);
        refreshHeader.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        arrowView = new ImageView(context);
        refreshProgress = new ProgressBar(context);
        refreshProgress.setVisibility(View.GONE);
        refreshText = new TextView(context);
        refreshText.setPadding(padding, 0, 0, 0);
        refreshHeader.addView(arrowView, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
        refreshHeader.addView(refreshProgress, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
        refreshHeader.addView(refreshText);

        footerView = new LinearLayout(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(padding, padding, padding, padding);
        footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footerProgress = new ProgressBar(context);
        footerText = new TextView(context);
        footerText.setPadding(padding, 0, 0, 0);
        footerView.addView(footerProgress, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
        footerView.addView(footerText);
        showFooterIdle();
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            loadingData = false;
            showFooterIdle();
        }
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /** Kept only: progress is always a plain ProgressBar. */
    public void setRefreshProgressStyle(int style) {
        refreshProgressStyle = style;
    }

    /** Kept only: progress is always a plain ProgressBar. */
    public void setLoadingMoreProgressStyle(int style) {
        loadingMoreProgressStyle = style;
    }

    public void setArrowImageView(int resId) {
        arrowView.setImageResource(resId);
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void setEmptyView(View view) {
        emptyView = view;
        updateEmptyView();
    }

    public void refreshComplete() {
        refreshing = false;
        refreshProgress.setVisibility(View.GONE);
        arrowView.setVisibility(View.VISIBLE);
        setPullHeight(0);
    }

    public void loadMoreComplete() {
        loadingData = false;
        if (!noMore) {
            showFooterIdle();
        }
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loadingData = false;
        if (noMore) {
            footerProgress.setVisibility(View.GONE);
            footerText.setText("没有更多了");
            footerView.setVisibility(View.VISIBLE);
        } else {
            showFooterIdle();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapAdapter != null) {
            wrapAdapter.adapter.unregisterAdapterDataObserver(dataObserver);
        }
        wrapAdapter = adapter != null ? new WrapAdapter(adapter) : null;
        super.setAdapter(wrapAdapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        updateEmptyView();
    }

    private void showFooterIdle() {
        footerProgress.setVisibility(View.VISIBLE);
        footerText.setText("正在加载...");
        footerView.setVisibility(View.GONE);
    }

    private void updateEmptyView() {
        if (emptyView == null || wrapAdapter == null) {
            return;
        }
        boolean empty = wrapAdapter.adapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private void setPullHeight(int height) {
        pullHeight = Math.max(height, 0);
        ViewGroup.LayoutParams params = refreshHeader.getLayoutParams();
        params.height = pullHeight;
        refreshHeader.setLayoutParams(params);
        if (!refreshing) {
            boolean release = pullHeight >= triggerHeight;
            arrowView.setRotation(release ? 180 : 0);
            refreshText.setText(release ? "释放立即刷新" : "下拉刷新");
        }
    }

    private boolean headerOnTop() {
        return refreshHeader.getParent() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lastY == -1) {
            lastY = event.getRawY();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - lastY;
                lastY = event.getRawY();
                if (pullRefreshEnabled && !refreshing && headerOnTop() && (dy > 0 || pullHeight > 0)) {
                    setPullHeight((int) (pullHeight + dy / DRAG_RATE));
                    if (pullHeight > 0) {
                        // the list stays put while its header is pulled out
                        return true;
                    }
                }
                break;
            default:
                lastY = -1;
                if (pullRefreshEnabled && !refreshing && pullHeight > 0) {
                    if (pullHeight >= triggerHeight) {
                        startRefresh();
                    } else {
                        setPullHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private void startRefresh() {
        refreshing = true;
        setPullHeight(triggerHeight);
        arrowView.setVisibility(View.GONE);
        refreshProgress.setVisibility(View.VISIBLE);
        refreshText.setText("正在刷新...");
        if (loadingListener != null) {
            loadingListener.onRefresh();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || wrapAdapter == null
                || !loadingMoreEnabled || loadingData || noMore || refreshing) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        // A StaggeredGridLayoutManager never reaches load-more in this stub. The library also
        // finds the last visible row of staggered grids and loads more for them.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int rows = wrapAdapter.adapter.getItemCount();
        int lastRow = wrapAdapter.getHeadersCount() + rows - 1;
        // Load-more starts as soon as the last row is shown, even when every row fits on screen.
        // The library also requires more items than visible children before it calls onLoadMore.
        if (rows > 0 && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= lastRow) {
            loadingData = true;
            footerProgress.setVisibility(View.VISIBLE);
            footerText.setText("正在加载...");
            footerView.setVisibility(View.VISIBLE);
            loadingListener.onLoadMore();
        }
    }

    private static class FixedViewHolder extends ViewHolder {
        FixedViewHolder(View view) {
            super(view);
            // not pooled: each fixed view exists once
            setIsRecyclable(false);
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {

        final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        int getHeadersCount() {
            return 1 + headerViews.size();
        }

        private boolean isRow(int position) {
            return position >= getHeadersCount() && position < getHeadersCount() + adapter.getItemCount();
        }

        @Override
        public int getItemCount() {
            return getHeadersCount() + adapter.getItemCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < getHeadersCount()) {
                return TYPE_HEADER_BASE + position - 1;
            }
            if (isRow(position)) {
                int type = adapter.getItemViewType(position - getHeadersCount());
                if (type >= TYPE_REFRESH_HEADER) {
                    throw new IllegalStateException("XRecyclerView keeps view types from " + TYPE_REFRESH_HEADER + " up");
                }
                return type;
            }
            return TYPE_FOOTER;
        }

        @Override
        public long getItemId(int position) {
            return isRow(position) ? adapter.getItemId(position - getHeadersCount()) : NO_ID;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new FixedViewHolder(refreshHeader);
            }
            if (viewType == TYPE_FOOTER) {
                return new FixedViewHolder(footerView);
            }
            if (viewType >= TYPE_HEADER_BASE) {
                return new FixedViewHolder(headerViews.get(viewType - TYPE_HEADER_BASE));
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (isRow(position)) {
                adapter.onBindViewHolder(holder, position - getHeadersCount());
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (isRow(position)) {
                adapter.onBindViewHolder(holder, position - getHeadersCount(), payloads);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewRecycled(ViewHolder holder) {
            if (!(holder instanceof FixedViewHolder)) {
                adapter.onViewRecycled(holder);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (!(holder instanceof FixedViewHolder)) {
                adapter.onViewAttachedToWindow(holder);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (!(holder instanceof FixedViewHolder)) {
                adapter.onViewDetachedFromWindow(holder);
            }
        }
    }

    /** Passes the app adapter's changes on to the wrapper, shifted past the headers. */
    private class DataObserver extends AdapterDataObserver {

        private int offset() {
            return wrapAdapter != null ? wrapAdapter.getHeadersCount() : 0;
        }

        @Override
        public void onChanged() {
            if (wrapAdapter != null) {
                wrapAdapter.notifyDataSetChanged();
            }
            updateEmptyView();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (wrapAdapter != null) {
                wrapAdapter.notifyItemRangeChanged(positionStart + offset(), itemCount);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            if (wrapAdapter != null) {
                wrapAdapter.notifyItemRangeChanged(positionStart + offset(), itemCount, payload);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (wrapAdapter != null) {
                wrapAdapter.notifyItemRangeInserted(positionStart + offset(), itemCount);
            }
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (wrapAdapter != null) {
                wrapAdapter.notifyItemRangeRemoved(positionStart + offset(), itemCount);
            }
            updateEmptyView();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            if (wrapAdapter != null) {
                wrapAdapter.notifyItemMoved(fromPosition + offset(), toPosition + offset());
            }
        }
    }
}
