/*
 * Extends ListView to ask a listener for the next page once the list is scrolled fully to its
 * bottom, and shows a footer in a loading, empty or error state. onScroll fires onLoadMore only
 * when no load is running and the state is loading, and adds the footer the first time. Callers
 * report results with setLoadCompleted, loadMoreEnd or loadMoreError. A tap on the error text
 * retries, and performItemClick skips clicks that land on the footer.
 */
package com.belnotra.sysdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnotra.sysdk.utils.Logger;
import com.belnotra.sysdk.utils.ResourceUtils;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public final static String KEY = "LoadMoreListView";

    public boolean mIsLoading = false;

    public int STATE_ERROR = 0;  //数据加载失败时底部状态
    public int STATE_LOADING = 1; //数据加载进行时底部状态
    public int STATE_EMPTY = 2;//数据为空的时候底部状态

    /**
     * Only the loading state lets onScroll start a load. No shown method leaves the empty state,
     * and only the error tap leaves the error state.
     */
    public int mCurrentState = STATE_LOADING;

    public View mFootView;// 底部自定义的view
    public LinearLayout mLlLoading;
    public TextView mTvEmpty;//没有更多数据
    public TextView mTvError;//加载失败

    public OnLoadMoreListener mLoadMoreListener;// 加载更多监听者

    @Override
    public boolean performItemClick(View view, int position, long id) {
        boolean handled = false;

        // Once the footer is added, the adapter count includes it. With 10 rows plus 1 footer the
        // count is 11, so footer position 10 gives 10 + 1 = 11 and is skipped, while row 9 gives
        // 10 and is handled.
        if (this.getAdapter().getCount() != position + getFooterViewsCount()) {
            if (this.getOnItemClickListener() != null) {
                this.playSoundEffect(SoundEffectConstants.CLICK);
                this.getOnItemClickListener().onItemClick(this, view, position, id);
                handled = true;
            }

            if (view != null) {
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            }
        }
        return handled;
    }

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mFootView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "mw_load_more_view"), null);
        mLlLoading = mFootView.findViewById(ResourceUtils.getViewId(context, "mw_ll_loading"));
        mTvEmpty = mFootView.findViewById(ResourceUtils.getViewId(context, "mw_tv_empty"));
        mTvError = mFootView.findViewById(ResourceUtils.getViewId(context, "mw_tv_error"));
        /**
         * 给ListView设置监听器
         */
        this.setOnScrollListener(this);
        // Retrying sets loading first, so mIsLoading is already true and onScroll will not fire a
        // second request while this one runs.
        mTvError.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                if (mLoadMoreListener != null) {// 开始加载下一页
                    mLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    /**
     * 显示加载数据为空状态
     */
    private void showEmpty() {
        mLlLoading.setVisibility(GONE);
        mTvError.setVisibility(GONE);
        mTvEmpty.setVisibility(VISIBLE);
        mCurrentState = STATE_EMPTY;
        mIsLoading = false;
    }

    /**
     * 显示加载失败状态
     */
    private void showError() {
        mLlLoading.setVisibility(GONE);
        mTvError.setVisibility(VISIBLE);
        mTvEmpty.setVisibility(GONE);

        mCurrentState = STATE_ERROR;
        mIsLoading = false;
    }

    /**
     * 显示加载中状态
     */
    private void showLoading() {
        mLlLoading.setVisibility(VISIBLE);
        mTvError.setVisibility(GONE);
        mTvEmpty.setVisibility(GONE);

        mCurrentState = STATE_LOADING;
        mIsLoading = true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void loadMoreEnd() {
        Logger.i(KEY, "loadMoreEnd");
        showEmpty();
    }

    public void loadMoreError() {
        Logger.i(KEY, "loadMoreError");
        showError();
    }

    /**
     * @param firstVisibleItem 第一个可见条目的索引值
     * @param visibleItemCount 当前一个屏幕的可见条目数
     * @param totalItemCount   总共的条目总数
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last item is at least partly on screen, e.g. first 5 + visible 5 == total
        // 10.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            View lastChild = getChildAt(getChildCount() - 1);
            // The bottom-edge check requires the last child to end exactly at the list's height,
            // so a partly shown last row does not trigger a load.
            if (!mIsLoading && mCurrentState == STATE_LOADING && lastChild != null && lastChild.getBottom() == getHeight()) {
                if (mLoadMoreListener != null) {
                    mIsLoading = true;
                    mCurrentState = STATE_LOADING;
                    mLoadMoreListener.onLoadMore();
                    // The footer is added only once, on the first load, so it does not show before
                    // any scrolling.
                    if (getFooterViewsCount() <= 0) {//防止重复添加
                        addFooterView(mFootView);
                    }
                }
            }
        }
    }

    /**
     * 完成了更多的数据
     */
    public void setLoadCompleted() {
        // Only clears the busy flag and leaves the state as loading, so the next scroll to the
        // bottom asks for another page.
        mIsLoading = false;
    }


    /**
     * 设置加载更多的监听器
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.mLoadMoreListener = listener;
    }

    /**
     * 加载更多监听器
     */
    public static interface OnLoadMoreListener {
        void onLoadMore();// 加载下一页的具体内容
    }
}
