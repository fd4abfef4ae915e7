// Stand-in for TwinklingRefreshLayout: a layout around a list whose pull down (list at its top)
// calls onRefresh and whose pull up (list at its end) calls onLoadMore.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    private final int touchSlop;
    private final int threshold;
    private RefreshListenerAdapter listener;
    /**
     * Unlike the library, which supplies a default header, nothing is shown on a pull in this stub
     * until setHeaderView is given a view.
     */
    private View header;
    private boolean enableLoadmore = true;
    private boolean autoLoadMore;
    private boolean refreshing;
    private boolean loading;
    private float downY;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
    }

    /** Shown at the top while pulling down and refreshing. */
    public void setHeaderView(View view) {
        if (header != null) {
            removeView(header);
        }
        header = view;
        if (view != null) {
            view.setVisibility(GONE);
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
    }

    /** When on, a list scrolled to its end also loads more. */
    public void setAutoLoadMore(boolean auto) {
        autoLoadMore = auto;
        View target = target();
        // Auto load more here covers only an AbsListView that is already a child when this is
        // called, and it replaces that list's scroll listener; the library also handles other
        // scrolling views.
        if (auto && target instanceof AbsListView) {
            ((AbsListView) target).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView list, int state) {
                    if (autoLoadMore && state == SCROLL_STATE_IDLE && !list.canScrollVertically(1)) {
                        loadMore();
                    }
                }

                @Override
                public void onScroll(AbsListView list, int first, int visible, int total) {
                }
            });
        }
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void finishRefreshing() {
        refreshing = false;
        showHeader(false);
    }

    public void finishLoadmore() {
        loading = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = event.getY() - downY;
            if (dy > touchSlop && !canScroll(-1) || dy < -touchSlop && enableLoadmore && !canScroll(1)) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The content never follows the finger in this stub: a pull only toggles the
                // header's visibility, whereas the library drags the list and header along.
                showHeader(refreshing || dy > touchSlop);
                return true;
            case MotionEvent.ACTION_UP:
                if (dy > threshold && !canScroll(-1)) {
                    refresh();
                } else if (dy < -threshold && enableLoadmore && !canScroll(1)) {
                    loadMore();
                }
                showHeader(refreshing);
                return true;
            case MotionEvent.ACTION_CANCEL:
                showHeader(refreshing);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void refresh() {
        if (!refreshing && listener != null) {
            refreshing = true;
            listener.onRefresh(this);
        }
    }

    private void loadMore() {
        if (!loading && enableLoadmore && listener != null) {
            loading = true;
            listener.onLoadMore(this);
        }
    }

    private void showHeader(boolean show) {
        if (header != null) {
            header.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /** The first child that is not the header: the list. */
    private View target() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private boolean canScroll(int direction) {
        View target = target();
        return target != null && target.canScrollVertically(direction);
    }
}
