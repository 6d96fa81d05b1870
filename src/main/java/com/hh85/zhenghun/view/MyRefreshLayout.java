package com.hh85.zhenghun.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Pull-to-refresh layout around a ListView that also loads more: when the list is scrolled to
 * its last item, a "加载中..." footer shows and onLoad is called; the caller ends it with
 * setLoading(false).
 */
public class MyRefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    private ListView mListView;
    private TextView mFooterView;
    private OnLoadListener mOnLoadListener;
    private boolean isLoading = false;
    /**
     * Item count when onLoad was last called; the end of the same list does not load again
     * (a page that brought nothing would otherwise be asked for on every layout).
     */
    private int mLoadedCount = -1;

    public MyRefreshLayout(Context context) {
        this(context, null);
    }

    public MyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFooterView = new TextView(context);
        mFooterView.setText("加载中...");
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setPadding(0, 20, 0, 20);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ListView) {
                mListView = (ListView) getChildAt(i);
                mListView.setOnScrollListener(this);
            }
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public void setLoading(boolean loading) {
        if (mListView == null || isLoading == loading) {
            isLoading = loading;
            return;
        }
        isLoading = loading;
        if (loading) {
            mListView.addFooterView(mFooterView, null, false);
        } else {
            mListView.removeFooterView(mFooterView);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount < mLoadedCount) {
            mLoadedCount = -1;
        }
        // Only a list that has been scrolled (first item gone) and now shows its last item.
        if (mOnLoadListener != null && !isLoading && !isRefreshing() && firstVisibleItem > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != mLoadedCount) {
            mLoadedCount = totalItemCount;
            setLoading(true);
            mOnLoadListener.onLoad();
        }
    }
}
