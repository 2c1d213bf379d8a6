/*
 * Gives fragments the same init hook sequence as the host activity, and forwards toast, progress,
 * logging, navigation and keyboard helpers to the host captured in onCreate. onActivityCreated
 * runs initView, initData, initListener and initEvents in that order; initView is final with an
 * empty body, so subclasses supply only the other three. onVisible fires on every resume while not
 * hidden and whenever the fragment is unhidden. The request code is just stored and read back
 * through a chaining setter and a getter.
 */
package net.quanotec.app.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import net.quanotec.app.yodoosaas.entity.WilddogResult;
import net.quanotec.app.yodoosaas.view.Progress;

/**
 * The host activity must extend QuanotecBaseActivity; most helpers forward to it and return null or
 * "" when it is missing.
 */
public abstract class BaseFragment extends Fragment implements BaseLifecycle {

  /**
   * Null until onCreate runs; the helpers below check it, so calls made earlier return null or "",
   * or do nothing.
   */
  private QuanotecBaseActivity activity;
  private int requestCode;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A host of any other type aborts creation with ClassCastException, so after onCreate this
    // field is never null.
    if (getActivity() instanceof QuanotecBaseActivity) {
      activity = (QuanotecBaseActivity) getActivity();
    } else {
      throw new ClassCastException("承载Fragment的activity必须继承自IzhuoBaseActivity或者其子类！");
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Runs after the host's onCreate has finished, so the hooks can rely on the host's content
    // view and intent bundle.
    initView(savedInstanceState);
    initData(savedInstanceState);
    initListener(savedInstanceState);
    initEvents(savedInstanceState);

  }

  @Override
  public final void initView(Bundle savedInstanceState) {
  }

  /**
   * Last value from onHiddenChanged; it starts false, so a fragment that is never hidden gets
   * onVisible on each resume.
   */
  private boolean hidden;

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    this.hidden = hidden;
    // Only the change to shown triggers onVisible; hiding does nothing more.
    if (!hidden) {
      onVisible();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // A fragment resumed while hidden gets onVisible later, when onHiddenChanged(false) arrives.
    if (!hidden) {
      onVisible();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  public final int getRequestCode() {
    return requestCode;
  }

  /**
   * Returns this so it can be chained right after construction, e.g. new
   * SomeFragment().setRequestCode(3).
   */
  public final BaseFragment setRequestCode(int requestCode) {
    this.requestCode = requestCode;
    return this;
  }

  /**
   * Empty hook called from onResume and onHiddenChanged.
   */
  public void onVisible() {
  }

  /**
   * Reloads what the fragment shows, when its host asks (a filter changed, the tab is shown
   * again). A fragment that refreshes by swipe reloads through onRefresh; others override this.
   */
  public void refreshData() {
    // A subclass opts in just by implementing the listener; otherwise the default does nothing.
    if (this instanceof SwipeRefreshLayout.OnRefreshListener) {
      ((SwipeRefreshLayout.OnRefreshListener) this).onRefresh();
    }
  }

  public final View findView(int resId) {
    // getView is null before the view exists or after it is destroyed; null is then returned
    // instead of throwing.
    View view = getView();
    return view == null ? null : view.findViewById(resId);
  }

  public void finishActivity() {
    // Goes through getActivity rather than the cached host, so the fragment must be attached.
    getActivity().finish();
  }

  public final DisplayImageOptions buildDisplayOptions(int round, int defaultRes) {
    return activity == null ? null : activity.buildDisplayOptions(round, defaultRes);
  }

  public final String getTrimmedText(TextView textView) {
    return activity == null ? "" : activity.getTrimmedText(textView);
  }

  public Progress showProgress(Context context, int resId) {
    return activity == null ? null : activity.showProgress(context, resId);
  }

  public Progress showProgress(Context context) {
    return activity == null ? null : activity.showProgress(context);
  }

  public void dismissProgress() {
    if (activity != null) {
      activity.dismissProgress();
    }
  }

  /**
   * The host starts the activity, so the result is delivered to the host's onActivityResult.
   */
  public final QuanotecBaseActivity openActivity(Class<?> cls, Bundle bundle, int requestCode) {
    return activity == null ? null : activity.openActivity(cls, bundle, requestCode);
  }

  public final QuanotecBaseActivity openActivity(Class<?> clazz, int requestCode) {
    return activity == null ? null : activity.openActivity(clazz, requestCode);
  }

  @Override
  public final QuanotecBaseActivity openActivity(Class<?> cls, Bundle bundle) {
    return activity == null ? null : activity.openActivity(cls, bundle);
  }

  public final QuanotecBaseActivity openActivity(Class<?> clazz) {
    return activity == null ? null : activity.openActivity(clazz);
  }

  public final Bundle getIntentBundle() {
    return activity == null ? null : activity.getIntentBundle();
  }

  /**
   * Empty default hook taking the same arguments as onActivityResult.
   */
  public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
  }

  public final Toast showToast(CharSequence text) {
    return activity == null ? null : activity.showToast(text);
  }

  public final Toast showToast(int resId) {
    return activity == null ? null : activity.showToast(resId);
  }

  public final void logDebug(Object object) {
    if (activity != null) {
      activity.logDebug(object);
    }
  }

  public final void logError(Object object) {
    if (activity != null) {
      activity.logError(object);
    }
  }

  public final void hideKeyboard() {
    if (activity != null) {
      activity.hideKeyboard();
    }
  }

  /**
   * Empty default hook receiving a list of WilddogResult together with a request code.
   */
  public void onListResult(int requestCode, List<WilddogResult> list) {
  }

}
