/*
 * Shows a full-screen, bottom-gravity dialog whose container height comes from the screen width.
 * Its cancel button stores a "first_mask" preference flag and then closes it. The constructor
 * inflates the layout, sizes the container and wires the button, while show only stretches the
 * window.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.base.QuanotecBaseActivity;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;

public class MaskDialog extends Dialog implements View.OnClickListener {

    private Button cancelButton;
    private Context context;
    private SliderLayout slider;
    private PagerIndicator indicator;
    private RelativeLayout container;

    public MaskDialog(QuanotecBaseActivity activity) {
        super(activity, R.style.bottom_transparent_menu);
        setContentView(R.layout.mask_dialog);
        context = activity;
        container = (RelativeLayout) findViewById(R.id.rl_mask_container);
        slider = (SliderLayout) findViewById(R.id.slider_mask);
        indicator = (PagerIndicator) findViewById(R.id.custom_mask_indicator);
        double ratio = 3.2732558139534884;
        double with = (double) activity.screenWidth;
        with = with / ratio;
        ViewGroup.LayoutParams params = container.getLayoutParams();
        // The cast applies to the quotient before the status bar height is subtracted: a 1080-wide
        // screen gives 1080 / 3.2732558139534884 ≈ 329.95, truncated to 329, and a 72-pixel status
        // bar leaves 257.
        params.height = (int) with - NetworkUtil.getStatusBarHeight(activity);
        container.setLayoutParams(params);
        cancelButton = (Button) findViewById(R.id.btn_mask_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void show() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // With both dimensions MATCH_PARENT the window covers the screen, so gravity only matters
        // if the style limits the size.
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        super.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_mask_cancel:
                // Only this button writes the flag, so closing the dialog another way, such as the
                // back key, leaves the preference as it was.
                PreferenceHelper.getInstance(context).putBoolean("first_mask", true);
                dismiss();
                break;
        }
    }
}
