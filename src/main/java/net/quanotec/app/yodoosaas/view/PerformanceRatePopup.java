/*
 * Wrap-content popup whose click handler closes it and, for the results-rate button, opens the
 * performance rate screen from the hosting activity.
 */
package net.quanotec.app.yodoosaas.view;

import android.graphics.drawable.PaintDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.PerformanceRateActivity;

public class PerformanceRatePopup extends BasePopup {

    private BaseActivity activity;

    public PerformanceRatePopup(BaseActivity activity) {
        super(activity);
        this.activity = activity;
        // The content is inflated without a parent, so the width and height set below decide its
        // size.
        super.setContentView(View.inflate(activity, R.layout.view_popup_performance_rate, null));
        super.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        super.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        super.setBackgroundDrawable(new PaintDrawable(0));
        super.setOutsideTouchable(true);
        super.setFocusable(true);
    }

    public void onClick(View v) {
        // Dismissal comes before the id check, so every click closes the popup; ids other than
        // btn_results_rate do nothing else.
        dismiss();
        switch (v.getId()) {
            case R.id.btn_results_rate:
                activity.openActivity(PerformanceRateActivity.class);
                break;

            default:
                break;
        }
    }

}
