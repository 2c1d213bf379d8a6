/*
 * Lists the user's DiDi ride orders for a date range and turns checked personal orders into
 * reimbursement bills. onRefresh and onGetMore each request a 20-order page for the tab chosen by
 * ctvEnterprise. onSuccess splits that page by pay type, adds the half that matches the tab to the
 * shared orders list, and updates the adapter, the empty view and the amortize state. Checked
 * orders go from loadExpenseDetails to createDiDiBillBook, and expensesCallback then opens the
 * daily or travel reimbursement screen according to dailyMode.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.cyvelix.init.CYVELIXConfig;
import com.sdu.didi.openapi.DIOpenSDK;
import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.DiDiOrderAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.TravelBookApi;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.DiDiOrder;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.sign.ui.SelectListCenterMenu;
import net.quanotec.app.yodoosaas.util.DateUtil;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.view.Progress;
import net.quanotec.app.yodoosaas.view.RTPullListView;

/**
 * 滴滴出行
 *
 */
public class DiDiTravelActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener,
		HttpRequest.ResponseCallback<List<DiDiOrder>>, SelectListCenterMenu.OnSingleSelectListener,
		RTPullListView.OnGetMoreListener {

	private CheckedTextView ctvPersonal;
	private CheckedTextView ctvEnterprise;
	private String startDate;
	private String endDate;
	private TextView tvTimes;
	private TextView tvAmortize;
	private RTPullListView lvApprovel;
	private View viewNoneTravel;
	private DiDiOrderAdapter adapter;
	private Progress progress;
	/**
	 * Page index starting at 1: onRefresh resets it to 1 and onGetMore increments it before
	 * requesting, so the first load-more asks for page 2.
	 */
	private int pageNo;
	private SelectListCenterMenu timeMenu;
	/**
	 * 0 when the enterprise tab is checked, 1 otherwise; sent as the order type of each list
	 * request.
	 */
	private int orderType;
	private SelectListCenterMenu amortizeMenu;
	private SwipeRefreshLayout refreshApproval;
	private TravelBookApi api;
	private User user;
	/**
	 * Rows shown by the adapter, built up across pages and cleared when a page-1 response arrives.
	 */
	private List<DiDiOrder> orders = new ArrayList<>();
	/**
	 * Split of the latest response by pay type; both stay null until the first successful
	 * response, so the tab clicks do nothing before then.
	 */
	private List<DiDiOrder> enterpriseOrders;
	private List<DiDiOrder> personalOrders;
	/**
	 * Orders checked in the adapter, read again on each check change; a non-empty list enables the
	 * amortize menu.
	 */
	private List<DiDiOrder> checkedOrders;
	/**
	 * Set from the amortize menu: index 0 makes it true and leads to the daily reimbursement
	 * screen, any other index to the travel one.
	 */
	private boolean dailyMode = true;

	/**
	 * Used to register the SDK in onCreate and again as parameters of the authorization page in
	 * authorizeDidi.
	 */
	private String appId = "YOUR_DIDI_APP_ID";
	private String appSecret = "YOUR_DIDI_APP_SECRET";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_didi_car);
		setTitle(R.string.title_didi_travel);
		setBackTitleRes(R.string.back);
		DIOpenSDK.registerApp(this, appId, appSecret);
		onRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		onRefresh();
	}
	
	@Override
	protected void onDestroy() {
		if (checkedOrders != null) {
			checkedOrders.clear();
		}
		super.onDestroy();
	}
	@Override
	public void initData(Bundle savedInstanceState) {
		tvTimes = (TextView) findViewById(R.id.tvTimes);
		ctvPersonal = (CheckedTextView) findViewById(R.id.ctvPersonal);
		ctvEnterprise = (CheckedTextView) findViewById(R.id.ctvEnterprise);
		refreshApproval = (SwipeRefreshLayout) findViewById(R.id.refresh_approval);
		lvApprovel = (RTPullListView) findViewById(R.id.lv_approval);
		tvAmortize = (TextView) findViewById(R.id.tvAmortize);
		viewNoneTravel = findViewById(R.id.view_none_travel);
		
		api = TravelBookApi.getInstance(self);
		adapter = new DiDiOrderAdapter(self,
				new ArrayList<DiDiOrder>());
		timeMenu = new SelectListCenterMenu(self);
		amortizeMenu = new SelectListCenterMenu(self);

		// The loading dialog appears as soon as the views are bound and is dismissed by the first
		// list response, success or failure.
		progress = showProgress(self, R.string.is_loading);
		progress.setCanceledOnTouchOutside(false);
		if (!progress.isShowing()) {
			progress.show();
		}
		getRightImageButton().setImageResource(
                R.drawable.customer_center);
		getRightImageButton().setVisibility(View.GONE);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {

		user = UserManager.getInstance(this).getCurrentUser();
		// The default range runs from one month back to today; the month menu later moves only
		// startDate, so endDate keeps the date taken here.
		startDate = DateUtil.getDateStringMonthsAgo(1);
		endDate = DateUtil.getCurrentDate();
		timeMenu.setItemsFromResource(R.array.month_list);
		amortizeMenu
				.setItemsFromResource(R.array.amortize_type_list);
		// Page size matches the 20 passed to each listDiDiOrders call; the list's own refresh is
		// off, and swipe refresh goes through refreshApproval's listener instead.
		lvApprovel.setPageSize(20);
		lvApprovel.setRefreshable(false);
		lvApprovel.setAdapter(adapter);
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		lvApprovel.setOnGetMoreListener(this);
		lvApprovel.setOnItemClickListener(this);
		refreshApproval.setOnRefreshListener(this);
		timeMenu.setOnSingleSelectListener(this);
		tvTimes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				timeMenu.show();
			}
		});

		tvAmortize.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is "true" or "false" as set by refreshAmortizeState; with no checked
				// order a toast appears instead of the menu.
				if ("false".equals(tvAmortize.getTag().toString())) {
					showToast(R.string.toast_not_choose_order);
				} else {
					amortizeMenu.show();
				}
			}
		});

		amortizeMenu
				.setOnSingleSelectListener(new SelectListCenterMenu.OnSingleSelectListener() {

					@Override
					public void onSelect(SelectListCenterMenu menu,
							int selectedIndex) {
						amortizeMenu.dismiss();
						if (selectedIndex == 0) {
							dailyMode = true;
							loadExpenseDetails();
						} else {
							dailyMode = false;
							loadExpenseDetails();
						}
					}
				});
		adapter.setListener(new DiDiOrderAdapter.OnCheckChangeListener() {

			@Override
			public void onCheckChanged() {
				refreshAmortizeState();
			}
		});

		ctvPersonal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (personalOrders == null || adapter == null) {
					return;
				}
				// Only the personal tab offers amortizing; the enterprise tab hides the button.
				tvAmortize.setVisibility(View.VISIBLE);
				refreshAmortizeState();
				ctvPersonal.setChecked(true);
				ctvPersonal.setTextColor(getResources().getColor(R.color.white));
				ctvEnterprise.setChecked(false);
				ctvEnterprise.setTextColor(getResources().getColor(R.color.black));
				// Switching tab reloads from page 1, so orders then holds only the new tab's pay
				// type.
				onRefresh();
			}
		});

		ctvEnterprise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (enterpriseOrders == null || adapter == null) {
					return;
				}
				tvAmortize.setVisibility(View.GONE);
				ctvEnterprise.setChecked(true);
				ctvEnterprise.setTextColor(getResources().getColor(R.color.white));
				ctvPersonal.setChecked(false);
				ctvPersonal.setTextColor(getResources()
						.getColor(R.color.black));
				onRefresh();
			}
		});
		getRightImageButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CYVELIXConfig.INSTANCE.startZaldaRixActivity(DiDiTravelActivity.this);
			}
		});
	}

	private void refreshAmortizeState() {
		// Marks the amortize button usable only when at least one order is checked; a null list
		// counts as none.
		checkedOrders = adapter.getCheckedOrders();
		tvAmortize.setTag(checkedOrders == null || checkedOrders.size() == 0 ? "false"
				: "true");
	}

	private void loadExpenseDetails() {
		checkedOrders = adapter.getCheckedOrders();
		// Without a checked order nothing is sent, so choosing a menu item alone starts no
		// request.
		if (checkedOrders == null || checkedOrders.size() == 0)
			return;
		List<String> orderIds = extractOrderIds(checkedOrders);
		api.createDiDiBillBook(orderIds, expensesCallback);
	}

	/**
	 * Ids are copied in list order and orders without an id are skipped; for three checked orders
	 * where one id is null, two ids are sent.
	 */
	private List<String> extractOrderIds(List<DiDiOrder> selectedOrders) {
		List<String> orderIds = new ArrayList<String>();
		for (int i = 0; i < selectedOrders.size(); i++) {
			DiDiOrder order = selectedOrders.get(i);
			if (order.getId() != null) {
				orderIds.add(order.getId());
			}
		}
		return orderIds;
	}

	/**
	 * A count of zero shows the no-travel view in place of the list; any other count shows the
	 * list.
	 */
	public void setEmptyVisible(int totalCount) {
		if (totalCount == 0) {
			viewNoneTravel.setVisibility(View.VISIBLE);
			lvApprovel.setVisibility(View.GONE);
		} else {
			viewNoneTravel.setVisibility(View.GONE);
			lvApprovel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Menu indices 0, 1 and 2 map to 1, 3 and 6 months back; any other index changes nothing.
	 */
	@Override
	public void onSelect(SelectListCenterMenu menu, int selectedIndex) {
		if (selectedIndex == 0) {
			applyMonthFilter(1,
					getString(R.string.lable_near_one_month));
			return;
		}
		if (selectedIndex == 1) {
			applyMonthFilter(3,
					getString(R.string.lable_near_three_month));
			return;
		}
		if (selectedIndex == 2) {
			applyMonthFilter(6,
					getString(R.string.lable_near_six_month));
			return;
		}
	}

	/**
	 * Moves only the start of the range and reloads page 1; for example, index 1 sets startDate
	 * three months back while endDate keeps its value.
	 */
	private void applyMonthFilter(int months, String label) {
		startDate = DateUtil.getDateStringMonthsAgo(months);
		tvTimes.setText(label);
		onRefresh();
		if (timeMenu.isShowing())
			timeMenu.dismiss();
	}


	@Override
	public void onClick(View view) {
		authorizeDidi();
			}

	/**
	 * Passes the app id, the secret and the current user's mobile to the SDK page; user is set in
	 * initListener, so that hook must have run first.
	 */
	private void authorizeDidi() {
		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("appid", appId);
		parms.put("secret", appSecret);
		parms.put("phone", user.getMobile());
		DIOpenSDK.showDDPage(this, parms);
	}



	@Override
	public void onGetMore() {
		// When offline, the total count is set to 0, no page is requested and pageNo stays
		// unchanged.
		if (!NetworkUtil.isNetworkAvailable(self)) {
			lvApprovel.setTotalCount(0);
		} else {
			if (!progress.isShowing())
				progress.show();
			pageNo++;
			orderType = ctvEnterprise.isChecked() ? 0 : 1;
			api.listDiDiOrders(startDate, endDate, orderType, pageNo,
                    20, this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DiDiOrder order = (DiDiOrder) parent.getItemAtPosition(position);
		Intent intent = new Intent(self, DiDiOrderDetailActivity.class);
		intent.putExtra("didiOrder", order);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// Skipped until initData has bound the views; the same call creates progress, so it is
		// covered too.
		if (refreshApproval != null) {
			if (!progress.isShowing())
				progress.show();
			pageNo = 1;
			// Stops the swipe spinner at once; the progress dialog remains the loading indicator
			// until the response arrives.
			refreshApproval.setRefreshing(false);
			orderType = !ctvEnterprise.isChecked() ? 1 : 0;
			api.listDiDiOrders(startDate, endDate, orderType, pageNo,
                    20, this);
		}
	}

	@Override
	public void onSuccess(List<DiDiOrder> data) {
		progress.dismiss();
		if (refreshApproval != null) {
			refreshApproval.setRefreshing(false);
			// Both lists are rebuilt from this page alone: pay type "0" counts as enterprise, and
			// anything else, including null, counts as personal.
			personalOrders = new ArrayList<DiDiOrder>();
			enterpriseOrders = new ArrayList<DiDiOrder>();
			for (int i = 0; i < data.size(); i++) {
				DiDiOrder order = data.get(i);
				if ("0".equals(order.getPayType())) {
					enterpriseOrders.add(order);
				} else {
					personalOrders.add(order);
				}
			}

			// Page 1 replaces the rows and later pages append, so a refresh never duplicates
			// earlier pages.
			if (pageNo == 1)
				orders.clear();

			orders.addAll(ctvEnterprise.isChecked() ? enterpriseOrders
					: personalOrders);
			adapter.setOrders(orders);
			// The total count given to the list is the number of rows now held, which grows by the
			// filtered count of each page.
			lvApprovel.setTotalCount(adapter.getCount());
			setEmptyVisible(adapter.getCount());
			refreshAmortizeState();
		}
	}

	@Override
	public void onFailure(int errorNo, String strMsg) {
		progress.dismiss();
		if (refreshApproval != null) {
			refreshApproval.setRefreshing(false);
			// A failed first page empties the list; a failed later page keeps the rows already
			// loaded.
			if (pageNo == 1)
				adapter.clearOrders();
			lvApprovel.setTotalCount(0);
			setEmptyVisible(adapter.getCount());
			refreshAmortizeState();
		}
	}

	/**
	 * Handles the bill-book response requested by loadExpenseDetails.
	 */
	private HttpRequest.ResponseCallback<List<ExpensesList>> expensesCallback = new HttpRequest.ResponseCallback<List<ExpensesList>>() {

		@Override
		public void onSuccess(List<ExpensesList> data) {
			if (checkedOrders != null)
				checkedOrders.clear();
			Bundle extras = getIntentBundle();
			// Bill details go under "didiOrder"; DiDiTravelReimburseActivity reads this key and
			// tags each detail with the DiDi travel type.
			extras.putParcelableArrayList("didiOrder",
					(ArrayList<ExpensesList>) data);
			if (dailyMode) {
				openActivity(DiDiDailyReimburseActivity.class,
						extras, 0);
			} else {
				openActivity(DiDiTravelReimburseActivity.class,
						extras, 0);
			}
		}

		@Override
		public void onFailure(int errorNo, String strMsg) {
			showToast(strMsg);
		}
	};

}
