/*
 * Shows the user's trip bookings in four tabs: pending submission, pending approval, pending
 * booking and finished. Each tab is backed by its own UnamortizedBookingFragment, which learns its
 * status from the "status" argument. initData builds the fragments and the API handle, and
 * initListener gives each fragment its status and adds the tabs. onTabSelected maps a tab position
 * to switchFragment, which adds a fragment once and afterwards only hides and shows it. The public
 * updateEmptyView and refreshCurrentFragment let other code toggle the blank page or reload the
 * visible tab, and a click on llCtripOrders fetches a CtripToken before opening
 * CtripBrowserActivity.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.TravelBookApi;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.fragment.BaseFragment;
import net.quanotec.app.yodoosaas.fragment.UnamortizedBookingFragment;

/**
 * 我的事务包含的4个页签fragment
 *
 */
public class AllTripBookingOrder extends BaseActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {
	/**
	 * 没有事务是显示的空白页
	 */
	private View noBookingView;

	/**
	 * tab切换标签
	 */
	private TabLayout tabLayout;

	/**
	 * 携程订单
	 */
	private LinearLayout ctripOrdersLayout;
	/**
	 * 4个事务对应的Fragment
	 */
	private BaseFragment notHandledFragment;
	private BaseFragment pendingApprovalFragment;
	private BaseFragment pendingBookingFragment;
	private BaseFragment finishedFragment;

	/**
	 * 当前显示的fragment
	 */
	private BaseFragment currentFragment;

	public int selectedTab = 0;

	/**
	 * 预订类型，0 表示不限（1 火车、2 机票、3 酒店），各页签查询时读取
	 */
	public int tripType = 0;

	/**
	 * 事务状态
	 */
	public enum BookingStatus {
		/**
		 * 4个状态:待提交、待审批、待预订和已完成
		 */
		STATUS_PENDING_SUBMISSION(0),
		STATUS_PENDING_APPROVAL(1),
		STATUS_PENDING_BOOKING(2),
		STATUS_Finished(3);

		/**
		 * The numeric code, not the ordinal, is what initListener passes to each fragment under
		 * "status". The codes 0 to 3 run in the same order as the tabs.
		 */
		private BookingStatus(int code) {
			this.code = code;
		}

		private int code;

		public int getCode() {
			return code;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_travel_booking);
		setTitle(R.string.title_my_trip_booking);
		setBackTitleRes(R.string.back);
		// The title bar's right button becomes the search button, and onRightIbClick handles its
		// taps by opening FilterAllTripBookingOrder.
		getRightImageButton().setVisibility(View.VISIBLE);
		getRightImageButton().setImageResource(R.drawable.btn_search_bill);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		noBookingView = findViewById(R.id.view_none_booking);
		tabLayout = (TabLayout) findViewById(R.id.tablayout);
		ctripOrdersLayout = (LinearLayout) findViewById(R.id.llCtripOrders);
		// All four tabs use the same fragment class. They differ only in the "status" argument set
		// in initListener, which must run before any of them is shown.
		notHandledFragment = new UnamortizedBookingFragment();
		pendingApprovalFragment = new UnamortizedBookingFragment();
		pendingBookingFragment = new UnamortizedBookingFragment();
		finishedFragment = new UnamortizedBookingFragment();
		bookingApi = TravelBookApi.getInstance(this);

	}


	@Override
	public void initListener(Bundle savedInstanceState) {
		Bundle notHandledBundle = new Bundle();
		notHandledBundle.putInt("status", BookingStatus.STATUS_PENDING_SUBMISSION.getCode());
		notHandledFragment.setArguments(notHandledBundle);
		Bundle pendingApprovalBundle = new Bundle();
		pendingApprovalBundle.putInt("status", BookingStatus.STATUS_PENDING_APPROVAL.getCode());
		pendingApprovalFragment.setArguments(pendingApprovalBundle);
		Bundle pendingBookingBundle = new Bundle();
		pendingBookingBundle.putInt("status", BookingStatus.STATUS_PENDING_BOOKING.getCode());
		pendingBookingFragment.setArguments(pendingBookingBundle);
		Bundle finishedBundle = new Bundle();
		finishedBundle.putInt("status", BookingStatus.STATUS_Finished.getCode());
		finishedFragment.setArguments(finishedBundle);

		// The listener is registered before the tabs are added because addTab(tab, true) selects
		// the first tab at once and fires onTabSelected. That call shows notHandledFragment
		// through switchFragment; without the listener in place, nothing would show until the user
		// tapped a tab.
		tabLayout.setOnTabSelectedListener(this);
		tabLayout.addTab(createTab(tabLayout, R.string.lable_not_handle, 0), true);
		tabLayout.addTab(createTab(tabLayout, R.string.lable_pending_approval, 0), false);
		tabLayout.addTab(createTab(tabLayout, R.string.lable_pending_booking, 0), false);
		tabLayout.addTab(createTab(tabLayout, R.string.lable_finished, 0), false);
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		// Cases 0 to 3 pair, in order, with the four createTab calls in initListener, so reordering
		// the tabs means reordering the cases. Only case 3, the finished tab, shows the Ctrip
		// orders entry.
		switch (tab.getPosition()) {
		case 0:
			switchFragment(notHandledFragment);
			ctripOrdersLayout.setVisibility(View.GONE);
			break;
		case 1:
			switchFragment(pendingApprovalFragment);
			ctripOrdersLayout.setVisibility(View.GONE);
			break;
		case 2:
			switchFragment(pendingBookingFragment);
			ctripOrdersLayout.setVisibility(View.GONE);
			break;
		case 3:
			switchFragment(finishedFragment);
			ctripOrdersLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {

	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
	}

	/**
	 * 显示无事务显示
	 */
	public void updateEmptyView(int count) {
		// A count of zero shows the blank page. Any other value, negative ones included, hides it.
		if (count == 0) {
			noBookingView.setVisibility(View.VISIBLE);
		} else {
			noBookingView.setVisibility(View.GONE);
		}
	}

	/**
	 * 切换当前显示的Fragment
	 *
	 * @param fragment
	 *            将要显示的fragment
	 */
	private void switchFragment(BaseFragment fragment) {
		// These checks return early when there is no target or the target is already on screen, so
		// reselecting the current tab commits no transaction.
		if (fragment == null)
			return;
		if (fragment.isVisible())
			return;
		if (currentFragment == fragment)
			return;
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Each fragment is added to fl_container only on its first switch; after that it is only
		// hidden and shown, so it keeps its view and loaded list. Example: tab 0 then tab 3 adds
		// notHandledFragment, then adds finishedFragment and hides notHandledFragment. Going back
		// to tab 0 only hides finishedFragment and shows notHandledFragment.
		if (!fragment.isAdded()) {
			ft.add(R.id.fl_container, fragment);
		}
		if (currentFragment != null) {
			ft.hide(currentFragment);
		}
		ft.show(fragment).commit();
		// currentFragment is the fragment that the next switch hides and that
		// refreshCurrentFragment reloads.
		currentFragment = fragment;
	}

	@Override
	public void onRightIbClick(View v) {
		openActivity(FilterAllTripBookingOrder.class);
	}

	/**
	 * 刷新当前显示的fragment
	 */
	public void refreshCurrentFragment() {
		// Only a visible fragment is reloaded. Before any tab has been shown, currentFragment is
		// null and the call does nothing.
		if (currentFragment != null && currentFragment.isVisible()) {
			currentFragment.refreshData();
		}
	}

	private TravelBookApi bookingApi;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llCtripOrders:
			// The token request is sent with null as its first argument, and the reply arrives in
			// ctripTokenCallback.
			bookingApi.fetchCtripLoginToken(null, ctripTokenCallback);
			break;
		default:
			break;
		}
	}

	/**
	 * On success the token is passed as the CtripToken extra, together with InitPage set to
	 * MyOrder, to CtripBrowserActivity.
	 */
	private HttpRequest.ResponseCallback<CtripToken> ctripTokenCallback = new HttpRequest.ResponseCallback<CtripToken>() {

		@Override
		public void onSuccess(CtripToken result) {
			Log.i("TripBooking", "ctrip token received");
			Intent ctripIntent = new Intent(self, CtripBrowserActivity.class);
			ctripIntent.putExtra("CtripToken", result);
			ctripIntent.putExtra("InitPage", "MyOrder");
			startActivity(ctripIntent);
		}

		@Override
		public void onFailure(int errorCode, String message) {
			// Only error codes 1102 and 1103 open TravelNotOpenedActivity. Any other failure
			// leaves the screen as it is and shows no message.
			if (errorCode == 1102 || errorCode == 1103) {
				Intent travelNotOpenedIntent = new Intent(self, TravelNotOpenedActivity.class);
				startActivity(travelNotOpenedIntent);
			}
		}
	};
}
