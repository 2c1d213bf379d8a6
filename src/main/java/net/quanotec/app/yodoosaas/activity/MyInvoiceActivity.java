/*
 * Lists the user's invoices in three tabs and starts adding an invoice by scanning. Each tab has
 * its own UnamortizedInvoiceFragment with a status argument of 0, 1 or 2. showTabFragment adds
 * each fragment the first time it is shown and afterwards only hides and shows them. Adding goes
 * to the scanner under request 513, and its result opens either the invoice web form or the scan
 * result page under 514. The form is prefilled when the scan has enough comma-separated fields. A
 * failure flag from the result page leads to a rescan or the empty form. The web form answers
 * under 515, and its item opens the invoice detail page.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.constant.InvoiceConverter;
import net.quanotec.app.yodoosaas.fragment.BaseFragment;
import net.quanotec.app.yodoosaas.fragment.UnamortizedInvoiceFragment;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class MyInvoiceActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {

	@ViewInject(R.id.tablayout)
	private TabLayout tabLayout;

	/**
	 * The fragment on screen; showTabFragment hides it when another tab is picked.
	 */
	private BaseFragment currentFragment;
	private BaseFragment unusedFragment;
	private BaseFragment usedFragment;
	private BaseFragment amortizedFragment;
	/**
	 * Shown by setEmptyViewVisible when a list reports no items.
	 */
	private View emptyView;
	private TextView promptView;
	private TextView promptAddView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_invoice_activity);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Three separate instances of the same fragment class; only the status argument set in
		// initListener tells them apart.
		unusedFragment = new UnamortizedInvoiceFragment();
		usedFragment = new UnamortizedInvoiceFragment();
		amortizedFragment = new UnamortizedInvoiceFragment();
		emptyView = findViewById(R.id.view_none_data);
		promptView= (TextView) findViewById(R.id.tv_prompt);
		promptAddView= (TextView) findViewById(R.id.tv_prompt_add);
		Drawable drawable = getResources().getDrawable(R.drawable.z_invoice_undata);
		promptView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		promptAddView.setText(getString(R.string.lable_undata_add));
		promptView.setText(getString(R.string.lable_invoice_undata));
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		setTitle(R.string.lable_myinvoice);
		setBackTitleRes(R.string.back);
		Bundle bundle1 = new Bundle();
		// Status 0 goes with the unused tab, 1 with used and 2 with amortized, matching the tab
		// order below.
		bundle1.putInt("status", 0);
		unusedFragment.setArguments(bundle1);
		Bundle bundle2 = new Bundle();
		bundle2.putInt("status", 1);
		usedFragment.setArguments(bundle2);
		Bundle bundle3 = new Bundle();
		bundle3.putInt("status", 2);
		amortizedFragment.setArguments(bundle3);
		tabLayout.setOnTabSelectedListener(this);
		// Adding the first tab as selected fires onTabSelected(), which shows the unused fragment at start.
		tabLayout.addTab(createTab(tabLayout, R.string.lable_un_used, R.drawable.selector_unsubmited), true);
		tabLayout.addTab(createTab(tabLayout, R.string.already_used, R.drawable.selector_submited), false);
		tabLayout.addTab(createTab(tabLayout, R.string.btn_amortized, R.drawable.selector_amortized), false);
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		    case R.id.rl_add_invoice_data:
		        openInvoiceScan();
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

	@Override
	public void onTabSelected(TabLayout.Tab tab) {

		switch (tab.getPosition()) {
		case 0:

			showTabFragment(unusedFragment);
			break;
		case 1:
			showTabFragment(usedFragment);
			break;
			//已摊销
		case 2:
			showTabFragment(amortizedFragment);
			break;

		}

	}


	/**
	 * A size of 0 shows the empty view; any other size, negative included, hides it.
	 */
	public void setEmptyViewVisible(int size){
		if (size == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	/** 切换tab */
	private void showTabFragment(BaseFragment fragment) {
		// Nothing happens for a null fragment, a visible one or the current one. Example: the
		// first switch from tab 0 to tab 1 adds the used fragment, hides the unused one and shows
		// the used one. Going back to tab 0 only hides and shows, since both are already added.
		if (fragment != null && !fragment.isVisible() && currentFragment != fragment) {
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			if (!fragment.isAdded()) {
				trans.add(R.id.fl_container, fragment);
			}
			if (currentFragment != null) {
				trans.hide(currentFragment);
			}
			trans.show(fragment).commit();
			currentFragment = fragment;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result or one without data is ignored for all three request codes.
		if (null == data || resultCode != RESULT_OK)
			return;
		switch (requestCode) {
			case 513: // 扫描发票码
				Bundle extras = data.getExtras();
				// The scanner's manual-input flag skips the scan result and opens the empty web
				// form.
				if (extras != null && extras.getBoolean("input_invoice_msg")) {
					openInvoiceWeb(null);
				} else {
					String scanResult = data.getStringExtra("result");
					logError("发票码扫描结果：" + scanResult);
					if (!TextUtils.isEmpty(scanResult)) {
						String[] array = scanResult.split(",");
						// Seven or more comma-separated fields are read as an invoice code and
						// prefill the form; fewer fields, or an empty result, go to the result
						// page under 514.
						if (array != null && array.length >= 7) {
							openInvoiceWeb(array);
						} else {
							// 一维码识别发票，跳转结果页面
							openActivity(InvoiceScanResultActivity.class, 514);
						}
					} else {
						openActivity(InvoiceScanResultActivity.class, 514);
					}
				}
				break;
			case 514: // 发票码扫描结果
				Bundle bundle1 = data.getExtras();
				if (bundle1 != null) {
					InvoiceConverter.FlagType convertingValue = (InvoiceConverter.FlagType) bundle1.getSerializable("scan_result_failure");
					handleScanFailure(convertingValue);
				}
				break;
			case 515:
				// The item string from the web form goes on to the detail page with invoice_status
				// set to true.
				String h5Result = data.getStringExtra("invoiceItem");
				logError("h5Result==" + h5Result);
				Bundle bundle = new Bundle();
				bundle.putString("invoiceItem", h5Result);
				bundle.putBoolean("invoice_status", true);
				openActivity(InvoiceMsgActivity.class, bundle);
				break;
		}
	}

	private void handleScanFailure(InvoiceConverter.FlagType convertingValue) {
		// FLAG_ONE starts the scanner again and FLAG_TWO opens the empty web form; other flags do
		// nothing.
		switch (convertingValue) {
			case FLAG_ONE: // 无需补录
				openInvoiceScan();
				break;
			case FLAG_TWO: // 补录
				openInvoiceWeb(null);
				break;
			default:
				break;
		}
	}

	private void openInvoiceScan() { // 输入发票信息，跳转扫描一维条码页
		Bundle bundle = new Bundle();
		bundle.putBoolean("input_invoice_msg", true);
		// The same input_invoice_msg key is checked when the scanner answers under 513.
		openActivity(ScanActivity.class, bundle, 513);
	}

	private void openInvoiceWeb(String[] array) {
		// A language_type of 2 selects English; any other value, including the default 0, selects
		// Chinese.
		int languageType = PreferenceHelper.getInstance(self).getInt("language_type", 0);
		String url = String.format("http://invoice.example/invoice2.aspx?lan=%s", (languageType == 2) ? "en" : "zh");
		Bundle bundle1 = new Bundle();
		bundle1.putString("title", getString(R.string.lable_add_invoice));
		if (array != null) {
			String params = buildInvoiceParams(array);
			// Any '#' in the formatted parameters becomes '&', so they join the url as further
			// query parameters.
			String newParams = params.replaceAll("#", "&");
			url = url + "&" + newParams;
		}
		logError("invoice url==" + url);
		bundle1.putString("content", url);
		bundle1.putBoolean("invoiceScan", true);
		openActivity(WebActivity.class, bundle1, 515);
	}

	private String buildInvoiceParams(String[] array) {
		// Fields are taken by position: 2 is the code, 3 the number, 4 the total, 5 the date and 6
		// the check code, so the caller must pass at least seven fields.
		String invoiceCode/* 发票代码 */= array[2];
		String invoiceNumber/* 发票号码 */= array[3];
		String invoiceDate/* 开票日期 */= array[5];
		String totalMoney/* 总金额 */= NetworkUtil.getDisplayName(this, array[4]);
		// Only the last six characters are kept when the check code is longer than six, so a
		// 20-character code ending in 567890 gives 567890; an empty code, or one of six characters
		// or fewer, gives null.
		String checkCode/* 校验码 */= !TextUtils.isEmpty(array[6]) && array[6].length() > 6 ? array[6].substring(array[6].length() - 6) : null;
		// An empty display total is passed on as an empty string.
		return getString(R.string.invoice_h5_urlparams, invoiceCode, invoiceNumber, invoiceDate, checkCode, TextUtils.isEmpty(totalMoney) ? "" : totalMoney);
	}

}
