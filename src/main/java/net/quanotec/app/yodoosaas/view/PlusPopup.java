/*
 * Wrap-content popup with a scan action and a start-chat action; a click closes it and then
 * launches the chosen flow from the hosting activity.
 */
package net.quanotec.app.yodoosaas.view;

import android.graphics.drawable.PaintDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.ScanActivity;
import net.quanotec.app.yodoosaas.util.ContactPicker;

public class PlusPopup extends BasePopup {

    private BaseActivity activity;

    public PlusPopup(BaseActivity activity) {
        super(activity);
        this.activity = activity;
        super.setContentView(View.inflate(activity, R.layout.view_popup_plus, null));
        super.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        super.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        super.setBackgroundDrawable(new PaintDrawable(0));
        super.setOutsideTouchable(true);
        super.setFocusable(true);
    }

    public void onClick(View view) {
        // Closing comes first for every click; scan opens ScanActivity with request code 31, start
        // chat opens the colleague picker with code 63, and other ids only close the popup.
        dismiss();
        switch (view.getId()) {
            case R.id.btn_scan:
                activity.openActivity(ScanActivity.class, 31);
                break;
            case R.id.btn_initiate_chat:
                ContactPicker.startChooseColleagues(activity, 63);
                break;
        }
    }
}
