/*
 * Base activity that registers itself in a shared registry keyed by simple class name, sets up the
 * shared ImageLoader once, and drives the BaseLifecycle hooks from setContentView. onCreate keeps
 * the saved state, registers the activity, and opens preferences and a locale receiver. Subclasses
 * then call setContentView, which records the screen size and runs the four init hooks with that
 * saved state. onDestroy unregisters the receiver. The class also offers one reused Toast and
 * Progress, bundle-carrying navigation, a two-press exit within a 2 second window, and keyboard
 * helpers.
 */
package net.quanotec.app.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.yodoo.fkb.brcc.android.R;

import java.util.Iterator;
import java.util.Map;

import net.quanotec.app.base.error.ActivityStack;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;
import net.quanotec.app.yodoosaas.view.Progress;

@SuppressLint("NewApi")
public abstract class QuanotecBaseActivity extends AppCompatActivity implements BaseLifecycle {

  /**
   * Set to this in onCreate; used as the toast's Context and to find the focused view.
   */
  public QuanotecBaseActivity self;

  /**
   * 屏幕宽度
   */
  public int screenWidth;
  /**
   * 屏幕高度
   */
  public int screenHeight;

  /**
   * Toast
   */
  private Toast toast;

  public SharedPreferences preferences;

  /**
   * 内容视图
   */
  private View contentView;

  /**
   * ImageLoader is a process-wide singleton, so every activity shares one instance and only the
   * first configures it.
   */
  public ImageLoader imageLoader = ImageLoader.getInstance();
  /**
   * Kept so setContentView, which runs later, can pass the same bundle to the init hooks; it is
   * null on a fresh start.
   */
  private Bundle savedState;

  private InputMethodManager inputMethodManager;

  /**
   * 0 means no pending exit press; the first press sets it to 1 and exitTimer's onFinish resets it
   * to 0.
   */
  private int exitPressCount;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    savedState = savedInstanceState;

    self = this;
    // Serves as registry key and log tag; two live instances of one class share a key, so put
    // makes the later one replace the earlier.
    tag = getClass().getSimpleName();
    // 加入管理类
    ActivityStack.ActivityRegistry.activities.put(tag, this);

    // Configured only once per process, with 3 loader threads and a weak-reference memory cache.
    if (!imageLoader.isInited()) {
      ImageLoaderConfiguration loaderConfiguration =
              new ImageLoaderConfiguration.Builder(this).threadPoolSize(3)
                      .memoryCache(new WeakMemoryCache()).build();
      imageLoader.init(loaderConfiguration);
    }
    preferences = getSharedPreferences("data", MODE_APPEND);

    // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
    // registered throws IllegalArgumentException, so the two calls must stay matched.
    registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
  }

  /**
   * Final and empty; called after every onResume.
   */
  public final void afterResume() {
  }

  public final DisplayImageOptions buildDisplayOptions(int round, int defaultRes) {
    return buildDisplayOptions(round, defaultRes, defaultRes, defaultRes);
  }

  public final DisplayImageOptions buildDisplayOptions(int round, int loadingRes, int defaultRes,
                                                       int errorRes) {
    // 0 stands for no resource, so both the empty-URI image and the failure image fall back to the
    // default avatar drawable.
    if (defaultRes == 0) {
      defaultRes = R.drawable.quanotec_img_user_def_avatar;
    }
    if (errorRes == 0) {
      errorRes = R.drawable.quanotec_img_user_def_avatar;
    }
    // round is the corner radius in pixels; RGB_565 uses 2 bytes per pixel instead of ARGB_8888's
    // 4.
    return new DisplayImageOptions.Builder().showImageForEmptyUri(defaultRes)
            .showImageOnFail(errorRes).displayer(new RoundedBitmapDisplayer(round))
            .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true).cacheInMemory(true).build();
  }

  @Override
  public final void setContentView(int layoutResID) {
    // Inflating with a null parent drops the layout params of the layout's root; routing through
    // the View overload makes both paths run the hooks.
    View contentView = LayoutInflater.from(this).inflate(layoutResID, null);
    setContentView(contentView);
  }

  @Override
  public final void setContentView(View view) {
    super.setContentView(view);
    // 设置content view
    contentView = view;

    // 获取屏幕宽高
    Display display = getWindowManager().getDefaultDisplay();
    // getSize reports the usable display area, which may leave out system decorations.
    Point point = new Point();
    display.getSize(point);
    screenWidth = point.x;
    screenHeight = point.y;

    // The hooks run on every setContentView call, so calling it twice runs them twice.
    initView(savedState);
    initData(savedState);
    initListener(savedState);
    initEvents(savedState);

  }

  public final View getContentView() {
    return contentView;
  }

  /**
   * Runs onDone (when given) as soon as the request ends, either way, then hands the result on
   * to callback.
   */
  public final <T> HttpRequest.ResponseCallback<T> wrapCallback(
          final HttpRequest.ResponseCallback<T> callback, final Runnable onDone) {
    // onDone runs before the callback. For example, passing a dismissProgress call as onDone
    // closes the dialog before the callback handles the result. Either argument may be null.
    return new HttpRequest.ResponseCallback<T>() {

      @Override
      public void onSuccess(T data) {
        if (onDone != null) {
          onDone.run();
        }
        if (callback != null) {
          callback.onSuccess(data);
        }
      }

      @Override
      public void onFailure(int statusCode, String message) {
        if (onDone != null) {
          onDone.run();
        }
        if (callback != null) {
          callback.onFailure(statusCode, message);
        }
      }
    };
  }

  public final String getTrimmedText(TextView textView) {
    // Returns an empty string, not null, for a missing view, so callers can test isEmpty without a
    // null check.
    return textView != null ? textView.getText().toString().trim() : "";
  }

  public final Progress showProgress(Context context, CharSequence message) {
    // One Progress per activity, built with the first context given (or this) and reused
    // afterwards even if a different context is passed.
    if (progress == null) {
      progress = new Progress(context == null ? this : context);
    }
    try {
      // With a null context, or while finishing, the shared dialog comes back unchanged; otherwise
      // it can be cancelled by back press but not by touches outside it.
      if (context != null && !isFinishing()) {
        progress.setMessage(message);
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(true);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return progress;
  }


  private Progress progress;

  public final Progress showProgress(Context context, int resId) {
    // -1 means no message: showProgress(ctx) passes -1 and gets a null message instead of a
    // resource lookup.
    return showProgress(context, resId == -1 ? null : getString(resId));
  }

  public final Progress showProgress(Context context) {
    return showProgress(context, -1);
  }

  public final void dismissProgress() {
    // Skipped while the activity is finishing, so dismiss never runs on a window that is going
    // away.
    if (progress != null && !isFinishing()) {
      progress.dismiss();
    }
  }

  public QuanotecBaseActivity openActivity(Class<?> clazz, Bundle bundle, int requestCode) {
    Intent intent = new Intent(getApplicationContext(), clazz);
    if (bundle != null) {
      // The bundle is stored twice, merged into the extras and whole under intent_bundle.
      // getIntentBundle can then return it intact, and the target can still read single keys from
      // the extras.
      intent.putExtras(bundle);
      intent.putExtra("intent_bundle", bundle);
    }
    // A negative requestCode makes this behave like startActivity, with no result delivered.
    startActivityForResult(intent, requestCode);
    return this;
  }

  public final QuanotecBaseActivity openActivity(Class<?> cls, int requestCode) {
    return openActivity(cls, null, requestCode);
  }

  @Override
  public QuanotecBaseActivity openActivity(Class<?> cls, Bundle bundle) {
    Intent intent = new Intent(getApplicationContext(), cls);
    if (bundle != null) {
      intent.putExtras(bundle);
      intent.putExtra("intent_bundle", bundle);
    }
    startActivity(intent);
    return this;
  }

  public final QuanotecBaseActivity openActivity(Class<?> cls) {
    return openActivity(cls, null);
  }

  public final Bundle getIntentBundle() {
    // Prefers the bundle stored whole by openActivity; for intents built elsewhere it falls back
    // to all extras, which may be null.
    Bundle bb = getIntent().getBundleExtra("intent_bundle");
    if (bb == null) {
      bb = getIntent().getExtras();
    }
    return bb;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replacing the intent makes getIntentBundle read the newest intent when a running instance is
    // reused.
    setIntent(intent);
  }

  @Override
  public void onResume() {
    super.onResume();
    afterResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  public final Toast showToast(CharSequence text) {
    // Null or empty text shows nothing and returns the current toast, which is null before the
    // first one.
    if (TextUtils.isEmpty(text)) {
      return toast;
    }
    if (toast == null) {
      // A single Toast is reused with its text replaced, so rapid calls update one message instead
      // of queueing several.
      toast = Toast.makeText(self, text, Toast.LENGTH_LONG);
    } else {
      toast.setText(text);
    }
    toast.show();
    return toast;
  }

  public final Toast showToast(int resId) {
    return showToast(getString(resId));
  }

  public final Toast showToast(int resId, Object... formatArgs) {
    return showToast(getString(resId, formatArgs));
  }

  private String tag = "BaseActivity";
  private ValueCallback<Uri> uploadCallback;

  public final void logDebug(Object object) {
    // Logging stays off until CommonConfig.initialized is true; null objects are skipped.
    if (CommonConfig.initialized && object != null) {
      Log.d(tag, object.toString());
    }
  }

  public final void logError(Object object) {
    if (CommonConfig.initialized && object != null) {
      Log.e(tag, object.toString());
    }
  }

  public final void exitApp() {
    if (toast != null) {
      toast.cancel();
    }
    // 退出所有Activity
    Map<String, Activity> activityStack = ActivityStack.ActivityRegistry.activities;
    // Registry entries are only read here, not removed; null values are skipped.
    Iterator<String> iterator = activityStack.keySet().iterator();
    String activityTag = null;
    Activity activity = null;
    while (iterator.hasNext()) {
      activityTag = iterator.next();

      activity = activityStack.get(activityTag);
      if (activity != null) {
        activity.finish();
      }
    }
    // Also finishes this activity, in case another instance of the same class holds its registry
    // key.
    finish();
    // killProcess runs 100 ms later through a Handler on the current thread, after this call has
    // returned.
    new Handler().postDelayed(new Runnable() {

      @Override
      public void run() {
        android.os.Process.killProcess(android.os.Process.myPid());
      }
    }, 100L);
  }

  /**
   * 2 s in total with 1 s ticks; only onFinish matters, where it clears the pending exit press.
   */
  private CountDownTimer exitTimer = new CountDownTimer(2000, 1000) {

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
      exitPressCount = 0;
    }
  };

  public final QuanotecBaseActivity exit() {
    return handleExit(null);
  }

  /**
   * The first call shows the prompt and starts the 2 s window. A second call inside it exits, or
   * hands the callback an empty Message instead. Example: a press at 0 s prompts, a press at 1.5 s
   * exits, and a press at 2.5 s would prompt again.
   */
  public final QuanotecBaseActivity handleExit(Handler.Callback callback) {
    if (exitPressCount == 0) {
      exitPressCount++;
      showToast(R.string.quanotec_toast_exit_prompt);
      exitTimer.start();
    } else {
      if (callback == null) {
        exitApp();
      } else {
        Message msg = new Message();
        callback.handleMessage(msg);
      }
    }
    return this;
  }

  private BroadcastReceiver localeReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // On API 24 and later, reapplies the language saved under language_type (default 0) after
      // the system locale changes.
      if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
        if (Build.VERSION.SDK_INT >= 24) {
          int language = PreferenceHelper.getInstance(getApplicationContext())
                  .getInt("language_type", 0);
          NetworkUtil.applyLanguage(getApplicationContext(), language);
        }
      }
    }
  };

  public void hideKeyboard() {
    // The manager is looked up once and cached; with no focused view or no window token nothing
    // happens.
    if (inputMethodManager == null) {
      inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }
    View view = self.getCurrentFocus();
    if (inputMethodManager != null && view != null) {
      IBinder binder = view.getApplicationWindowToken();
      if (binder != null) {
        inputMethodManager.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
      }
    }
  }

  public void showKeyboard() {
    if (inputMethodManager == null) {
      inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }
    View view = self.getCurrentFocus();
    if (inputMethodManager != null && view != null) {
      // SHOW_IMPLICIT is a soft request the system may ignore, and it needs a focused view.
      inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only Integer.MAX_VALUE is handled. With a pending uploadCallback and RESULT_OK, the callback
    // receives the returned Uri, or null when no data came back. It is then cleared so it fires
    // once; other results leave it pending.
    switch (requestCode) {
      case Integer.MAX_VALUE:
        if (uploadCallback != null && resultCode == Activity.RESULT_OK) {
          Uri result = data == null ? null : data.getData();
          uploadCallback.onReceiveValue(result);
          uploadCallback = null;
        }
        break;

      default:
        break;
    }
  }

  @Override
  protected void onDestroy() {
    // Unregisters before super.onDestroy, matching the registerReceiver call in onCreate.
    unregisterReceiver(localeReceiver);
    super.onDestroy();
  }

}
