/*
 * Wraps an activity in a SwipeBackLayout. onActivityCreate inflates the layout and hooks an
 * edge-touch listener, onPostCreate attaches the layout to the activity, and the other methods
 * expose the layout or its views. The calls must come in that order. When an edge touch begins,
 * the listener turns the activity translucent through Utils.
 */
package me.imid.swipebacklayout.lib.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.yodoo.fkb.brcc.android.R;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivityHelper {

  /**
   * The one activity that both the translucency change and the attachment act on, held for the
   * helper's whole life.
   */
  private Activity activity;
  private SwipeBackLayout swipeBackLayout;

  /**
   * Wraps the given activity; nothing is inflated until onActivityCreate() runs.
   */
  public SwipeBackActivityHelper(Activity activity) {
    this.activity = activity;
  }

  /**
   * Window and decor backgrounds are cleared first so that the activity beneath can show through
   * while swiping.
   */
  public void onActivityCreate() {
    activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    activity.getWindow().getDecorView().setBackgroundDrawable(null);
    // Inflated with a null parent, so layout params from the XML root are not applied here.
    swipeBackLayout =
            (SwipeBackLayout) LayoutInflater.from(activity).inflate(R.layout.swipeback_layout, null);
    // Scroll-state and threshold events are ignored; only an edge touch does anything.
    swipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
      @Override
      public void onScrollStateChange(int state, float scrollPercent) {
      }

      @Override
      public void onEdgeTouch(int orientationEdgeFlag) {
        // Passes the wrapped outer activity, not the listener, to the static helper.
        me.imid.swipebacklayout.lib.Utils.convertActivityToTranslucent(SwipeBackActivityHelper.this.activity);
      }

      @Override
      public void onScrollOverThreshold() {

      }
    });
  }

  /**
   * Call only after onActivityCreate(); before it, swipeBackLayout is null and this throws.
   */
  public void onPostCreate() {
    this.swipeBackLayout.attachToActivity(activity);
  }

  /**
   * Returns null when onActivityCreate() has not run yet.
   */
  public View findViewById(int id) {
    return this.swipeBackLayout != null ? swipeBackLayout.findViewById(id) : null;
  }

  public SwipeBackLayout getSwipeBackLayout() {

    return this.swipeBackLayout;
  }

}
