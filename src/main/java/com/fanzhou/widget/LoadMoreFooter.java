/*
 * A text row whose label and status move between load-more, loading and complete. loadMore is the
 * only way into loading, and it calls the listener once per cycle. The owner must later call
 * showLoadMore or showLoadComplete to leave loading; until then, further loadMore calls do
 * nothing. setLoadEnable hides the view and blocks loading but leaves the status as it is.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A list's footer row that asks for the next page. Status 0: more to load; 1: loading; 2: all
 * loaded. A disabled footer is hidden and loads nothing.
 */
public class LoadMoreFooter extends TextView {

    public static final int STATUS_LOAD_MORE = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_COMPLETE = 2;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private int status = STATUS_LOAD_MORE;
    private boolean loadEnable = true;
    private OnLoadMoreListener onLoadMoreListener;

    public LoadMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 12 dp of padding on every side, e.g. 36 px at density 3.0.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Starts in the load-more state with its label already set.
        showLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setLoadEnable(boolean loadEnable) {
        this.loadEnable = loadEnable;
        // GONE rather than INVISIBLE, so a disabled footer takes no space in the list.
        setVisibility(loadEnable ? VISIBLE : GONE);
    }

    public int getStatus() {
        return status;
    }

    public void showLoadMore() {
        status = STATUS_LOAD_MORE;
        setText("加载更多");
    }

    public void showLoadComplete() {
        status = STATUS_COMPLETE;
        setText("已全部加载");
    }

    /**
     * Starts loading the next page, once: only when enabled and not already loading or
     * complete.
     */
    public void loadMore() {
        // A second call while loading, or any call after complete, returns here, so the listener
        // runs at most once until the status is set back to load-more.
        if (!loadEnable || status != STATUS_LOAD_MORE) {
            return;
        }
        // The status changes before the listener runs, so a listener that calls loadMore again at
        // once is ignored by the guard above.
        status = STATUS_LOADING;
        setText("正在加载…");
        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }
}
