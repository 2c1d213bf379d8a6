package net.quanotec.app.base.swipemenulistview;

/**
 * 为每一行创建滑动菜单，往 menu 里加菜单项。页面用不同的方法名实现它，列表依次调用这几个方法，
 * 页面实现其中一个。
 */
public interface SwipeMenuCreator {

    default void create(SwipeMenu menu) {
    }

    default void createMenu(SwipeMenu menu) {
    }

    default void createSwipeMenu(SwipeMenu menu) {
    }

    default void onCreateMenu(SwipeMenu menu) {
    }
}
