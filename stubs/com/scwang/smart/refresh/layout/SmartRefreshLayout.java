// Stand-in for com.scwang.smart.refresh.layout.SmartRefreshLayout: the served AARs of io.github.scwang90 are
// built on the old android.support library, which this androidx app doesn't have. A FrameLayout around its
// scrolling content: when the content is scrolled to its end it shows the footer and asks the
// OnLoadMoreListener for more, until finishLoadMore() (never again after finishLoadMoreWithNoMoreData());
// the header shows while refreshing until finishRefresh().
package com.scwang.smart.refresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private View header;
    private View footer;
    private OnLoadMoreListener loadMoreListener;
    private boolean loading;
    private boolean refreshing;
    private boolean noMoreData;

    private final ViewTreeObserver.OnScrollChangedListener scrollListener = this::checkLoadMore;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDetachedFromWindow();
    }

    public RefreshLayout setRefreshHeader(RefreshHeader refreshHeader) {
        header = swap(header, (View) refreshHeader, Gravity.TOP);
        header.setVisibility(refreshing ? VISIBLE : GONE);
        return this;
    }

    public RefreshLayout setRefreshFooter(RefreshFooter refreshFooter) {
        footer = swap(footer, (View) refreshFooter, Gravity.BOTTOM);
        footer.setVisibility(loading ? VISIBLE : GONE);
        return this;
    }

    private View swap(View old, View view, int gravity) {
        if (old != null) removeView(old);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    /** the scrolling content: the first child that is neither header nor footer */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) return child;
        }
        return null;
    }

    private void checkLoadMore() {
        View content = content();
        if (loading || noMoreData || loadMoreListener == null || content == null) return;
        if (content.canScrollVertically(-1) && !content.canScrollVertically(1)) {
            loading = true;
            if (footer != null) footer.setVisibility(VISIBLE);
            loadMoreListener.onLoadMore(this);
        }
    }

    /** pull to refresh is only a header here; nothing to switch */
    public RefreshLayout setEnableRefresh(boolean enabled) {
        return this;
    }

    public RefreshLayout finishRefresh(boolean success) {
        return finishRefresh();
    }

    public RefreshLayout finishLoadMore(boolean success) {
        return finishLoadMore();
    }

    /** loading ends and no more is asked for */
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        noMoreData = true;
        return finishLoadMore();
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        if (header != null) header.setVisibility(GONE);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        if (footer != null) footer.setVisibility(GONE);
        return this;
    }

    @Override
    public RefreshLayout closeHeaderOrFooter() {
        finishRefresh();
        return finishLoadMore();
    }
}
