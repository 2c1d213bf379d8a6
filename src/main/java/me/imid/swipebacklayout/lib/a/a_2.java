package me.imid.swipebacklayout.lib.a;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.yodoo.fkb.brcc.android.R;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class a_2 {

  private Activity a;
  private SwipeBackLayout b;

  /**
   * Wraps the given activity; nothing is inflated until a() runs.
   */
  public a_2(Activity activity) {
    this.a = activity;
  }

  /**
   * Window and decor backgrounds are cleared first so that the activity beneath can show through
   * while swiping.
   */
  public void a() {
    a.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    a.getWindow().getDecorView().setBackgroundDrawable(null);
    // Inflated with a null parent, so layout params from the XML root are not applied here.
    b =
            (SwipeBackLayout) LayoutInflater.from(a).inflate(R.layout.swipeback_layout, null);
    b.addSwipeListener(new SwipeBackLayout.SwipeListener() {
      @Override
      public void onScrollStateChange(int state, float scrollPercent) {
      }

      @Override
      public void onEdgeTouch(int orientationEdgeFlag) {
        // Passes the wrapped outer activity, not the listener, to the static helper.
        me.imid.swipebacklayout.lib.Utils.convertActivityToTranslucent(a_2.this.a);
      }

      @Override
      public void onScrollOverThreshold() {

      }
    });
  }

  /**
   * Call only after a(); before it, b is null and this throws.
   */
  public void b() {
    this.b.attachToActivity(a);
  }

  /**
   * Returns null when a() has not run yet.
   */
  public View a(int id) {
    return this.b != null ? b.findViewById(id) : null;
  }

  public SwipeBackLayout c() {

    return this.b;
  }

}
