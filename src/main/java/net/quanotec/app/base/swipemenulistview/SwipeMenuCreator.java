/*
 * Callback the list view runs each time it builds a row's menu, to add items.
 */
package net.quanotec.app.base.swipemenulistview;

/**
 * 为每一行创建滑动菜单，往 menu 里加菜单项。
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
