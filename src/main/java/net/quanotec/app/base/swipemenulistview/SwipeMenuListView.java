/*
 * Wraps the caller's adapter so that every row becomes a MenuRow: the content view fills the width
 * and the menu is laid out past its right edge. Swiping scrolls the row left to reveal the menu.
 * Touch handling is a small state machine. onInterceptTouchEvent records the down point and
 * decides on each move whether the gesture is a horizontal swipe; onTouchEvent then drives the
 * row's scroll and, on release, snaps it open or shut. openRow is the single row left open, and
 * getView and setAdapter clear it so a recycled view never keeps a stale open menu.
 */
package net.quanotec.app.base.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * 行可以向左滑开显示菜单的列表。菜单由 SwipeMenuCreator 为每一行创建，点菜单项时回调
 * OnMenuItemClickListener（行在适配器中的位置、该行的菜单、菜单项序号），返回 false 时菜单收起。
 * 同一时间只开一行；按到别处先收起已开的行。
 */
public class SwipeMenuListView extends ListView {

    /**
     * Gesture states. NONE holds until the slop is crossed. SWIPE means a row slides horizontally.
     * OTHER means vertical movement won, so the row will not swipe for the rest of the gesture.
     * CLOSING means the down only closed the open row and the rest of the gesture is swallowed.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_OTHER = 2;
    private static final int TOUCH_CLOSING = 3;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /** 换了 creator 后各行重建菜单 */
    private int menuVersion;

    /**
     * The distance a finger may move before it counts as a drag, scaled for this screen.
     */
    private int touchSlop;
    private int touchState = TOUCH_NONE;
    /**
     * The point of the last ACTION_DOWN in list coordinates; every move is measured from it.
     */
    private float downX;
    private float downY;
    /**
     * The row under the down point, or null when the point hits no MenuRow.
     */
    private MenuRow touchRow;
    private MenuRow openRow;
    /**
     * The row's scroll at the down. A drag on an open row continues from the open position: with a
     * menu of 200 that is open, dragging right by 50 gives scrollMenu(150).
     */
    private int rowStartScroll;

    public SwipeMenuListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
        // Bumping the version makes every row's bindMenu rebuild on its next getView;
        // invalidateViews forces those getView calls for the rows already on screen.
        menuVersion++;
        invalidateViews();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 嵌在 ScrollView 里（高度不限）时同 MyListView：按 AT_MOST 量出全部的行
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // Integer.MAX_VALUE >> 2 keeps the size clear of the bits MeasureSpec uses for its
            // mode. AT_MOST makes ListView measure the heights of all rows, not just the first.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The open row belongs to the old data, so it is forgotten before the adapter changes.
        openRow = null;
        // Every non-null adapter is wrapped, so its rows come back as MenuRow.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** 是否正在横向滑动某一行（或正在收起已开的行），这时纵向的处理让开 */
    protected boolean isSwiping() {
        return touchState == TOUCH_SWIPE || touchState == TOUCH_CLOSING;
    }

    private MenuRow rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        // pointToPosition gives an adapter position; subtracting the first visible position turns
        // it into a child index. A child that MenuAdapter did not make is not a MenuRow and yields
        // null.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Each gesture starts undecided.
                touchState = TOUCH_NONE;
                touchRow = rowAt(downX, downY);
                if (openRow != null) {
                    // On screen, the visible part of the menu starts at x = width - scrollX.
                    // Example: with width 1080 and scroll 300, a down at x 900 is on the menu,
                    // while a down at 700 is not.
                    boolean onOpenMenu = touchRow == openRow
                            && downX >= openRow.getWidth() - openRow.getScrollX();
                    if (!onOpenMenu) {
                        // 按在已开菜单以外：收起它，这一串触摸不再做别的事
                        openRow.close();
                        openRow = null;
                        touchState = TOUCH_CLOSING;
                        // Intercepting sends the rest of this gesture to onTouchEvent, which
                        // swallows it until up or cancel.
                        return true;
                    }
                }
                rowStartScroll = touchRow == null ? 0 : touchRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a swipe is detected the list takes the gesture from the child, which
                // receives a cancel.
                if (checkSwipeStart(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        // Keeps intercepting while swiping; otherwise ListView decides, for its own vertical
        // scroll.
        return touchState == TOUCH_SWIPE || super.onInterceptTouchEvent(ev);
    }

    /**
     * 横向移动超过阈值且大于纵向时开始滑动该行。
     */
    private boolean checkSwipeStart(MotionEvent ev) {
        // Decides only once per gesture; after that it only reports whether the gesture is a
        // swipe.
        if (touchState != TOUCH_NONE) {
            return touchState == TOUCH_SWIPE;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // The horizontal move must pass the slop and beat the vertical one, and a row with zero
        // menu width never swipes. Example with slop 16: dx -30 and dy 10 start a swipe; dx -30
        // and dy 40 do not, and because 40 > 16 the gesture becomes OTHER.
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
                && touchRow != null && touchRow.getMenuWidth() > 0) {
            touchState = TOUCH_SWIPE;
            // Only one row may stay open, so starting to swipe another row closes the previous one
            // at once.
            if (openRow != null && openRow != touchRow) {
                openRow.close();
                openRow = null;
            }
            return true;
        } else if (Math.abs(dy) > touchSlop) {
            touchState = TOUCH_OTHER;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // After a close-only down, every event up to up or cancel is consumed, and the state
        // resets at the end.
        if (touchState == TOUCH_CLOSING) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchState = TOUCH_NONE;
            }
            return true;
        }
        // When no child took the down, later moves come straight here without passing
        // onInterceptTouchEvent, so the swipe check has to run here too.
        if (action == MotionEvent.ACTION_MOVE && touchState == TOUCH_NONE && checkSwipeStart(ev)) {
            // 取消列表自己的按下状态（点击、长按）
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (touchState == TOUCH_SWIPE) {
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    // A finger moving left gives a negative dx, which raises the scroll. Example:
                    // start 0, down at 500, finger now at 380 gives scrollMenu(120).
                    touchRow.scrollMenu(rowStartScroll - (int) (ev.getX() - downX));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The row snaps open when more than half the menu shows, otherwise it shuts.
                    // Example: with a menu of 300, a scroll of 160 opens and a scroll of 150
                    // closes.
                    if (touchRow.getScrollX() > touchRow.getMenuWidth() / 2) {
                        touchRow.open();
                        openRow = touchRow;
                    } else {
                        touchRow.close();
                        if (openRow == touchRow) {
                            openRow = null;
                        }
                    }
                    touchState = TOUCH_NONE;
                    break;
                default:
                    break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 由 creator 创建一行的菜单。
     */
    private SwipeMenu createMenu() {
        // Without a creator the menu is empty and the row has zero menu width, so it never swipes.
        SwipeMenu menu = new SwipeMenu(getContext());
        if (menuCreator != null) {
            menuCreator.create(menu);
        }
        return menu;
    }

    private void onMenuItemClick(MenuRow row, int index) {
        // With no listener the menu always closes after a click.
        boolean keepOpen = false;
        if (onMenuItemClickListener != null) {
            keepOpen = onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        }
        if (!keepOpen) {
            row.close();
            if (openRow == row) {
                openRow = null;
            }
        }
    }

    public interface OnMenuItemClickListener {
        /**
         * @param position 行在适配器中的位置
         * @param menu     该行的菜单
         * @param index    菜单项序号，从 0 开始
         * @return true 保持菜单打开，false 收起
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * 一行：内容占满宽度，菜单排在内容右边，滑开时整行向左滚动菜单的宽度。
     */
    private class MenuRow extends ViewGroup {

        private View contentView;
        private LinearLayout menuView;
        private SwipeMenu menu;
        /**
         * -1 never equals the list's version, which starts at 0 and only grows, so the first
         * bindMenu always builds.
         */
        private int menuVersion = -1;
        /**
         * The adapter position from the last bind; getView compares it to spot a row reused for
         * another position.
         */
        private int position;

        MenuRow(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            addView(menuView);
        }

        View getContentView() {
            return contentView;
        }

        void setContentView(View view) {
            if (view != contentView) {
                if (contentView != null) {
                    removeView(contentView);
                }
                contentView = view;
                // A view can have only one parent, and addView throws if it already has one, so
                // the content is detached from any old parent first.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                // Index 0 keeps the menu container as the last child.
                addView(view, 0);
            }
        }

        void bindMenu(int version) {
            // Rebuilds only when the list's version differs, so a recycled row keeps its item
            // views until the creator changes.
            if (menuVersion == version) {
                return;
            }
            menuVersion = version;
            menu = createMenu();
            menuView.removeAllViews();
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItem(i);
                TextView itemView = new TextView(getContext());
                itemView.setGravity(Gravity.CENTER);
                itemView.setText(item.getTitle());
                itemView.setTextColor(item.getTitleColor());
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                if (item.getBackground() != null) {
                    itemView.setBackgroundDrawable(item.getBackground());
                }
                // Copied into a final local so the anonymous listener can capture it.
                final int index = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemClick(MenuRow.this, index);
                    }
                });
                // Each item view takes its item's width and the menu's full height.
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }

        int getMenuWidth() {
            // The sum of item widths, recomputed on every call; it is 0 before the first bindMenu.
            int width = 0;
            if (menu != null) {
                for (SwipeMenuItem item : menu.getMenuItems()) {
                    width += item.getWidth();
                }
            }
            return width;
        }

        void scrollMenu(int x) {
            // Clamped to the range 0 to the menu width, so the row never scrolls right of its
            // content or past the end of the menu. Example: with a menu of 300, x -40 gives 0 and
            // x 350 gives 300.
            scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
        }

        void open() {
            scrollMenu(getMenuWidth());
        }

        void close() {
            scrollTo(0, 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The row takes the full offered width. The content is measured at exactly that width
            // with the height its layout params ask for, and the row's height is the content's
            // height.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = 0;
            if (contentView != null) {
                ViewGroup.LayoutParams lp = contentView.getLayoutParams();
                // Missing layout params are treated as wrap_content.
                int lpHeight = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
                contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        getChildMeasureSpec(heightMeasureSpec, 0, lpHeight));
                height = contentView.getMeasuredHeight();
            }
            // The menu gets exactly its summed width and the content's height, so a menu never
            // makes a row taller.
            menuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            if (contentView != null) {
                contentView.layout(0, 0, width, height);
            }
            // The menu sits just off the right edge, from width to width plus the menu width;
            // scrolling the row left by the menu width brings it into view.
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
        }
    }

    /**
     * 把调用者的适配器的每一行放进 MenuRow。
     */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
            // Only the inner content goes back to the caller's adapter for reuse, so its own
            // view-recycling logic sees the view it made.
            View content = adapter.getView(position, row == null ? null : row.getContentView(), parent);
            if (row == null) {
                row = new MenuRow(getContext());
            }
            row.setContentView(content);
            row.bindMenu(menuVersion);
            // An open row now bound to a different position no longer counts as the open row.
            if (row.position != position && openRow == row) {
                openRow = null;
            }
            // Every row except the current open row is shown closed; an open row rebound to its
            // own position keeps its menu showing.
            if (openRow != row) {
                row.close();
            }
            row.position = position;
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the caller's adapter, so its data-change notifications
            // reach the list directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
