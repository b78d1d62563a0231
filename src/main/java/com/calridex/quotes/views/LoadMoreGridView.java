package com.calridex.quotes.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * A GridView that calls OnLoadMoreListener.onLoadMore once when the user scrolls to its last items,
 * and not again until onLoadMoreComplete ends that load. The listener given to
 * setOnScrollListener still hears every scroll.
 */
public class LoadMoreGridView extends GridView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnScrollListener onScrollListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadingMore = false;
    private int scrollState = SCROLL_STATE_IDLE;

    public LoadMoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void onLoadMoreComplete() {
        loadingMore = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Only a scroll by the user counts, not the layout that a new page brings.
        if (onLoadMoreListener != null && !loadingMore && scrollState != SCROLL_STATE_IDLE
                && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadingMore = true;
            onLoadMoreListener.onLoadMore();
        }
    }
}
