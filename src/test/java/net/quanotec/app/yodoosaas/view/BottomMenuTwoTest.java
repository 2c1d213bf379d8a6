/*
 * Robolectric builds a bare Activity to host the sheet. A listener records the button number the
 * sheet reports, and the test reads both labels after show. It then clicks the second button and
 * checks the reported number and that the sheet is no longer showing.
 */
package net.quanotec.app.yodoosaas.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.yodoo.fkb.brcc.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The approve/refuse sheet inflates its layout through the generated R and reports the choice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class BottomMenuTwoTest {

    @Test
    public void secondButtonReportsRefuseAndDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BottomMenuTwo menu = new BottomMenuTwo(activity);
        // A one-element array is used because the anonymous listener can only capture effectively
        // final locals but must write the result.
        final int[] chosen = {0};
        menu.setItemClickListener(new BottomMenuTwo.TwoItemClickListener() {
            @Override
            public void onItemClick(View anchorView, int whichButton) {
                chosen[0] = whichButton;
            }
        });
        menu.show();

        Button first = (Button) menu.findViewById(R.id.btn_first);
        Button second = (Button) menu.findViewById(R.id.btn_second);
        // The zh qualifier in @Config selects the Chinese strings, which is why these labels are
        // expected.
        assertEquals("同意", first.getText().toString());
        assertEquals("拒绝", second.getText().toString());

        second.performClick();
        assertEquals(2, chosen[0]);
        assertFalse(menu.isShowing());
    }
}
