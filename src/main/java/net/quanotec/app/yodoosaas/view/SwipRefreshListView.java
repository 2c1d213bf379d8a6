/*
 * Same list as RTPullListView with no added behaviour. It only adds listener interfaces whose
 * default methods forward to the base callbacks, so a page can implement whichever method name it
 * uses. The two refresh interfaces go to setOnRefreshListener, and the two next-page interfaces go
 * to setOnGetMoreListener.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 带滑动菜单、下拉刷新和分页加载的列表，与 RTPullListView 相同；这里的监听器名字是各页面使用的名字：
 * 刷新用 LoadMoreListener（refresh）或 OnRefreshListener（onRefresh），交给 setOnRefreshListener；
 * 取下一页用 GetMoreListener（loadNextPage）或 OnGetMoreListener（onLoadMore），交给 setOnGetMoreListener。
 */
public class SwipRefreshListView extends RTPullListView {

    public SwipRefreshListView(Context context) {
        super(context);
    }

    public SwipRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface LoadMoreListener extends RTPullListView.OnRefreshListener2 {
        void refresh();

        @Override
        default void loadFirstPage() {
            refresh();
        }
    }

    public interface OnRefreshListener extends RTPullListView.OnRefreshListener2 {
        void onRefresh();

        @Override
        default void loadFirstPage() {
            onRefresh();
        }
    }

    public interface GetMoreListener extends RTPullListView.OnGetMoreListener {
        void loadNextPage();

        @Override
        default void onGetMore() {
            loadNextPage();
        }
    }

    /**
     * Inside this class, the name OnGetMoreListener refers to this nested type. It still extends
     * the base interface, so setOnGetMoreListener accepts it.
     */
    public interface OnGetMoreListener extends RTPullListView.OnGetMoreListener {
        void onLoadMore();

        @Override
        default void onGetMore() {
            onLoadMore();
        }
    }
}
