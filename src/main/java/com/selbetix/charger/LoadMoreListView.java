/*
 * A ListView that asks a listener for more rows when scrolling stops with the last row visible. It
 * acts as its own scroll listener and records the item count on each scroll. When scrolling goes
 * idle at the end, it adds a footer and sets a loading flag. The owner must call onLoadComplete to
 * clear the flag and remove the footer, or no further load fires.
 */
package com.selbetix.charger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener loadMoreListener;

    private View footerView;

    private Context context;

    private int totalItems;

    private boolean loading = false;

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        footerView = LayoutInflater.from(context).inflate(R.layout.foot_view, null);
        // Registering itself means any later setOnScrollListener call would replace this and stop
        // load-more.
        setOnScrollListener(this);
    }

    /**
     * Clears the loading guard and removes the footer that onScrollStateChanged added.
     */
    public void onLoadComplete() {
        loading = false;
        removeFooterView(footerView);
    }

    // AbsListView.OnScrollListener
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        totalItems = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        int lastVisibleItem = absListView.getLastVisiblePosition();
        // With 20 items, a last visible position of 19 equals 20 - 1, so the load fires. While
        // loading is true, further idle events at the end do nothing.
        if ((!loading) && (scrollState == SCROLL_STATE_IDLE) && (lastVisibleItem == totalItems - 1)) {
            loading = true;
            addFooterView(footerView);
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }
}
