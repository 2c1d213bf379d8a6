/*
 * Builds a swipe-menu list on a bare activity and gives every row the same two-item menu through
 * the creator callback. It then taps the second menu item of the third row and checks that the
 * click listener gets that row's position and the item's index. The listener writes into a
 * two-slot array, which the assertions read afterwards.
 */
package net.quanotec.app.base.swipemenulistview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** A tap on a row's swipe menu reports that row's position and the item's index. */
@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

    @Test
    public void menuItemTapReportsRowPositionAndItemIndex() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeMenuListView list = new SwipeMenuListView(activity);
        list.setMenuCreator(menu -> {
            for (String title : Arrays.asList("编辑", "删除")) {
                SwipeMenuItem item = new SwipeMenuItem(activity);
                item.setTitle(title);
                item.setWidth(120);
                menu.addMenuItem(item);
            }
        });
        // Both slots start at -1, so a listener that never runs fails both asserts. An array is
        // used because the lambda may only capture effectively final locals.
        final int[] reported = {-1, -1};
        list.setOnMenuItemClickListener((position, menu, index) -> {
            reported[0] = position;
            reported[1] = index;
            return false;
        });
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("差旅", "餐饮", "交通")));

        // getView(2, ...) builds the third row. The menu items were added in title order, so the
        // second title sits at index 1, which is what the asserts expect.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(2, null, list);
        TextView delete = findText(row, "删除");
        delete.performClick();

        assertEquals(2, reported[0]);
        assertEquals(1, reported[1]);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string. It returns
     * null when no descendant of the group matches.
     */
    private static TextView findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return (TextView) child;
            }
            if (child instanceof ViewGroup && findText((ViewGroup) child, text) != null) {
                return findText((ViewGroup) child, text);
            }
        }
        return null;
    }
}
