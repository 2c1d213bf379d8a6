/*
 * Shows one of three web-login fragments in a single container, chosen by the LoginWebType passed
 * in the intent bundle. initData creates all three and, after recreation, puts in place whichever
 * one the fragment manager restored. initListener then adds the chosen fragment and, for the two
 * token cases, hands it the web token. Clicks that reach the activity are forwarded to whichever
 * fragment is visible.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.fragment.BaseFragment;
import net.quanotec.app.yodoosaas.fragment.ConfirmLoginWebFragment;
import net.quanotec.app.yodoosaas.fragment.LoggedInWebFragment;
import net.quanotec.app.yodoosaas.fragment.LoginWebExceptionFragment;

/**
 * 网页登录状态界面
 */
public class LoginWebActivity extends BaseActivity implements View.OnClickListener {

	private ConfirmLoginWebFragment confirmLoginFragment;

	private LoggedInWebFragment loggedInWebFragment;

	private LoginWebExceptionFragment loginExceptionFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_web);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		confirmLoginFragment = new ConfirmLoginWebFragment();
		loggedInWebFragment = new LoggedInWebFragment();
		loginExceptionFragment = new LoginWebExceptionFragment();
		// After recreation the container already holds a fragment. Using that instance instead of
		// the fresh one lets showFragment's isAdded check skip adding a second copy.
		if (null != savedInstanceState) {
			Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fl_container);
			if (restored instanceof ConfirmLoginWebFragment) {
				confirmLoginFragment = (ConfirmLoginWebFragment) restored;
			} else if (restored instanceof LoggedInWebFragment) {
				loggedInWebFragment = (LoggedInWebFragment) restored;
			} else if (restored instanceof LoginWebExceptionFragment) {
				loginExceptionFragment = (LoginWebExceptionFragment) restored;
			}
		}
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		setBackTitleRes(R.string.back);
		setTitleVisible(false);
		Bundle bundle = getIntentBundle();
		LoginWebType loginWebType = (LoginWebType) bundle.getSerializable("loginWebType");
		// Without a type there is nothing to show, so the activity closes.
		if (null == loginWebType) {
			finish();
			return;
		}
		switch (loginWebType) {
		case CONFIRM_LOGIN:
			String webToken = bundle.getString("webToken");
			// The confirm and exception screens are shown only when webToken is non-empty. With an
			// empty token nothing is added and the container stays blank.
			if (!TextUtils.isEmpty(webToken)) {
				showFragment(confirmLoginFragment);
				confirmLoginFragment.loginWithWebToken(webToken);
			}
			break;
		case LOGINED_WEB:
			showFragment(loggedInWebFragment);
			break;
		case LOGIN_EXCEPTION:
			String failedToken = bundle.getString("webToken");
			if (!TextUtils.isEmpty(failedToken)) {
				showFragment(loginExceptionFragment);
				loginExceptionFragment.loginWithWebToken(failedToken);
			}
			break;
		}
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
	}

	/**
	 * Only the first visible fragment, checked in the order confirm, logged-in, exception,
	 * receives the click.
	 */
	@Override
	public void onClick(View view) {
		if (confirmLoginFragment != null && confirmLoginFragment.isVisible()) {
			confirmLoginFragment.onClick(view);
		} else if (loggedInWebFragment != null && loggedInWebFragment.isVisible()) {
			loggedInWebFragment.onClick(view);
		} else if (loginExceptionFragment != null && loginExceptionFragment.isVisible()) {
			loginExceptionFragment.onClick(view);
		}
	}

	private void showFragment(BaseFragment fragment) {
		// Fragments are added and never removed or hidden, so the added check stops the same
		// fragment (or the one restored after recreation) from being added twice.
		if (null != fragment && !fragment.isAdded()) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.fl_container, fragment);
			transaction.show(fragment);
			// Committed at once: the caller goes on to call the fragment, which needs its activity.
			transaction.commitNow();
		}
	}

	/**
	 * Read from the intent bundle as a Serializable under the key "loginWebType".
	 */
	public enum LoginWebType {
		CONFIRM_LOGIN, LOGINED_WEB, LOGIN_EXCEPTION;
	}
}
