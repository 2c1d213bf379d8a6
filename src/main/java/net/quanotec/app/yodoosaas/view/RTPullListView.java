/*
 * Paged list with pull-to-refresh, built on SwipeMenuListView so rows can still swipe out menus. A
 * three-value state (idle, refreshing, loading) gates every trigger. A downward drag at the top
 * grows the top padding, and a release past refreshHeight calls OnRefreshListener2.loadFirstPage.
 * Reaching the footer row, or tapping it, calls OnGetMoreListener.onGetMore. The caller must end
 * every load with onLoadComplete or one of its aliases, which returns the state to idle, collapses
 * the refresh band and decides from the page size whether another page exists.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;

/**
 * 分页列表：可下拉刷新（setRefreshable），滑到底部或点底部的“加载更多”取下一页。
 * 每次一页数据到了，调用者用 onLoadComplete(本页条数) 等方法告知；条数不少于 pageSize 时认为还有下一页。
 * 行也可以像 SwipeMenuListView 那样滑出菜单。
 */
public class RTPullListView extends SwipeMenuListView {

    /**
     * Only one of refresh or page load runs at a time. The state leaves idle in startRefresh or
     * startGetMore and returns to idle only through onLoadComplete.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;

    /**
     * Rows in a full page. A reported page of at least this many makes hasMore true, and a value
     * of 0 or less turns paging off.
     */
    private int pageSize = 20;
    private boolean refreshable;
    /**
     * Set only by onLoadComplete, so it stays false, and nothing loads on scroll, until the first
     * page is reported.
     */
    private boolean hasMore;
    private int state = STATE_IDLE;

    private OnGetMoreListener getMoreListener;
    private OnRefreshListener2 refreshListener;

    private LinearLayout footerView;
    private TextView footerText;

    private int touchSlop;
    /**
     * Top padding at construction. setPullHeight always rebuilds the top padding from this value,
     * so the pull band sits between it and the first row.
     */
    private int basePaddingTop;
    /**
     * Band height a pull must reach for a release to refresh, and the height held open while
     * refreshing.
     */
    private int refreshHeight;
    /**
     * Current band height in pixels; 0 means no band is drawn.
     */
    private int pullHeight;
    /**
     * Y where the finger went down, then reset to where pulling began so that the band grows from
     * 0.
     */
    private float pullStartY;
    private boolean pulling;
    /**
     * Becomes true on the first finger move and is never cleared, which keeps onScrollChanged from
     * loading before the user has dragged the list.
     */
    private boolean userScrolled;
    private int refreshBackgroundColor = Color.TRANSPARENT;
    private Paint textPaint;
    private Paint backgroundPaint;

    public RTPullListView(Context context) {
        super(context);
        init(context);
    }

    public RTPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RTPullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        basePaddingTop = getPaddingTop();
        refreshHeight = Progress.dp(context, 56);

        footerView = new LinearLayout(context);
        footerView.setGravity(Gravity.CENTER);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setTextColor(context.getResources().getColor(R.color.view_text_gray));
        footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        footerView.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Progress.dp(context, 48)));
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startGetMore();
            }
        });
        // Added as a non-selectable footer. It stays in the list even when its text is hidden,
        // which is why getCount includes it below.
        addFooterView(footerView, null, false);
        // hasMore is still false here, so the footer text starts hidden.
        updateFooter();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(context.getResources().getColor(R.color.view_text_gray));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        backgroundPaint = new Paint();
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }

    public void setOnGetMoreListener(OnGetMoreListener getMoreListener) {
        this.getMoreListener = getMoreListener;
    }

    public void setOnRefreshListener(OnRefreshListener2 refreshListener) {
        this.refreshListener = refreshListener;
    }

    public View getFooterView() {
        return footerView;
    }

    public void setRefreshViewBackgroundResource(int colorId) {
        setRefreshViewBackground(getResources().getColor(colorId));
    }

    public void setRefreshViewBackground(int color) {
        refreshBackgroundColor = color;
        invalidate();
    }

    public void setMoreViewBackgroundResource(int resId) {
        footerView.setBackgroundResource(resId);
    }

    /**
     * 一页数据加载完（成功或失败），count 为本页条数；不少于 pageSize 时还有下一页。
     */
    public void onLoadComplete(int count) {
        // Example: with pageSize 20, a count of 20 leaves hasMore true. A count of 7 makes it
        // false, so the footer text hides and scrolling no longer loads.
        hasMore = pageSize > 0 && count >= pageSize;
        // Only a refresh holds the band open; a page load has no band to collapse.
        if (state == STATE_REFRESHING) {
            setPullHeight(0);
        }
        // Resets from any state. A failed load must still report here, or the list ignores further
        // pulls and page loads.
        state = STATE_IDLE;
        updateFooter();
    }

    /**
     * Same as onLoadComplete, like the other count methods below. Each treats its count as the
     * size of the page just loaded.
     */
    public void onLoadFinished(int count) {
        onLoadComplete(count);
    }

    public void finishLoad(int count) {
        onLoadComplete(count);
    }

    public void onGetMoreComplete(int count) {
        onLoadComplete(count);
    }

    public void setLoadedCount(int count) {
        onLoadComplete(count);
    }

    public void setTotalCount(int count) {
        onLoadComplete(count);
    }

    /**
     * Loading text takes priority over load-more. With neither, only the text is hidden and the
     * footer view keeps its place.
     */
    private void updateFooter() {
        if (state == STATE_LOADING) {
            footerText.setText(R.string.view_loading);
            footerText.setVisibility(View.VISIBLE);
        } else if (hasMore) {
            footerText.setText(R.string.view_load_more);
            footerText.setVisibility(View.VISIBLE);
        } else {
            footerText.setVisibility(View.GONE);
        }
    }

    private void startGetMore() {
        // Guards both the footer tap and the scroll trigger, so repeated taps or scroll events
        // during a load start only one request.
        if (state != STATE_IDLE || !hasMore) {
            return;
        }
        state = STATE_LOADING;
        updateFooter();
        if (getMoreListener != null) {
            getMoreListener.onGetMore();
        }
    }

    private void startRefresh() {
        state = STATE_REFRESHING;
        // The band is held at refreshHeight until onLoadComplete sets it back to 0.
        setPullHeight(refreshHeight);
        if (refreshListener != null) {
            refreshListener.loadFirstPage();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // 用户滑到最后一行（底部的加载更多）时取下一页
        if (userScrolled && hasMore && state == STATE_IDLE && getCount() > getFooterViewsCount()
                && getLastVisiblePosition() >= getCount() - 1) {
            startGetMore();
        }
    }

    private boolean isAtTop() {
        // True when the list is empty, or when the first row is fully shown below the top padding.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private void setPullHeight(int height) {
        pullHeight = height;
        // The padding pushes the rows down by height, and invalidate lets dispatchDraw paint the
        // band into the gap.
        setPadding(getPaddingLeft(), basePaddingTop + height, getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Recorded here as well, because a child may consume the down event and leave
            // onTouchEvent without it.
            pullStartY = ev.getY();
            pulling = false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            // Set before the gate below, so a move is recorded even when refresh is off.
            userScrolled = true;
        }
        // Touches go to the list unchanged when refresh is disabled, when a load is running, or
        // while the parent reports a row swipe.
        if (!refreshable || isSwiping() || state != STATE_IDLE) {
            return super.onTouchEvent(ev);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pullStartY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Pulling starts only from the top and only after the finger has passed touchSlop.
                // pullStartY moves to this point so that the band grows from 0.
                if (!pulling && isAtTop() && ev.getY() - pullStartY > touchSlop) {
                    pulling = true;
                    pullStartY = ev.getY();
                    // A cancel copy ends the list's own scroll or press handling for this gesture
                    // before the pull takes over.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (pulling) {
                    // The band is half the finger travel, so a release past refreshHeight needs
                    // twice that travel. A finger 150 px below the start gives a band of 75, and
                    // moving back above the start clamps the band at 0.
                    setPullHeight((int) Math.max(0, (ev.getY() - pullStartY) / 2));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // A release past refreshHeight starts a refresh. Otherwise the band collapses
                    // and no listener is called.
                    if (pullHeight >= refreshHeight) {
                        startRefresh();
                    } else {
                        setPullHeight(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so that the text sits over the band.
        super.dispatchDraw(canvas);
        if (pullHeight > 0) {
            int top = basePaddingTop;
            // A transparent colour skips the fill, and only the text is drawn.
            if (refreshBackgroundColor != Color.TRANSPARENT) {
                backgroundPaint.setColor(refreshBackgroundColor);
                canvas.drawRect(0, top, getWidth(), top + pullHeight, backgroundPaint);
            }
            // The refreshing text wins; otherwise the text depends on whether a release would
            // refresh.
            int textId = state == STATE_REFRESHING ? R.string.view_refreshing
                    : pullHeight >= refreshHeight ? R.string.view_release_to_refresh : R.string.view_pull_to_refresh;
            // ascent is negative, so subtracting half of descent+ascent centres the text
            // vertically. With ascent -13 and descent 3, the baseline lands 5 below the band
            // centre.
            float baseline = top + pullHeight / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(getContext().getString(textId), getWidth() / 2f, baseline, textPaint);
        }
    }

    /**
     * 刷新第一页。
     */
    public interface OnRefreshListener2 {
        /**
         * Called once per released pull; the band stays open until onLoadComplete.
         */
        void loadFirstPage();
    }

    /**
     * 刷新第一页（交给 setOnRefreshListener），页面实现 refresh。
     */
    public interface OnGetMoreListener2 extends OnRefreshListener2 {
        /**
         * Reached through the default loadFirstPage, so an implementation given to
         * setOnRefreshListener only supplies refresh.
         */
        void refresh();

        @Override
        default void loadFirstPage() {
            refresh();
        }
    }

    /**
     * 取下一页。
     */
    public interface OnGetMoreListener {
        /**
         * Called once per page request; the list stays in the loading state until onLoadComplete.
         */
        void onGetMore();
    }
}
