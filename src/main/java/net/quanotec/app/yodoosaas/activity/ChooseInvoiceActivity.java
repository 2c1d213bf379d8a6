/*
 * Lists the user's invoices page by page, lets one be picked and returned as JSON, and opens a
 * detail screen when a row is tapped. It also starts adding an invoice through a QR scan or a web
 * form. onResume reloads page 1 and onGetMore advances pageIndex; onSuccess merges each page into
 * invoiceList, refills the adapter and switches the empty view. Adding chains activities by
 * request code: 513 is the scanner, 514 the scan-result screen and 515 the web form, whose
 * returned invoice is shown in InvoiceMsgActivity.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.InvoiceAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.constant.InvoiceConverter;
import net.quanotec.app.yodoosaas.entity.InvoiceMsg;
import net.quanotec.app.yodoosaas.entity.InvoiceResult;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.RTPullListView;

/**
 * 发票夹列表
 */
public class ChooseInvoiceActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AdapterView.OnItemClickListener, HttpRequest.ResponseCallback<InvoiceResult>, RTPullListView.OnGetMoreListener {
    @ViewInject(R.id.refresh_choose_invoice)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.lv_choose_invoice)
    private RTPullListView listView;
    private View emptyView;
    private TextView promptText;
    private TextView addPromptText;

    private InvoiceAdapter adapter;
    /**
     * 1-based page of the last request; a value of 1 makes the next response clear the accumulated
     * list.
     */
    private int pageIndex;
    private int invoiceId;
    /**
     * Invoice the caller already chose, parsed from JSON. It keeps that invoice in the list when
     * page 1 does not contain it.
     */
    private InvoiceMsg selectedInvoice;
    /**
     * All invoices received since the last first-page load, plus the chosen one; onSuccess refills
     * the adapter from this list.
     */
    private List<InvoiceMsg> invoiceList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_invoice);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new InvoiceAdapter(this);
        emptyView = findViewById(R.id.view_none_data);
        promptText = (TextView) findViewById(R.id.tv_prompt);

        addPromptText = (TextView) findViewById(R.id.tv_prompt_add);
        Drawable drawable = getResources().getDrawable(R.drawable.z_invoice_undata);
        promptText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        addPromptText.setText(getString(R.string.lable_undata_add));

        promptText.setText(getString(R.string.lable_invoice_undata));

        Bundle bundle = getIntentBundle();
        // A missing "invoiceID" reads as 0. The id only goes to the adapter for selection, while
        // the JSON copy is the object inserted into the list.
        invoiceId = bundle.getInt("invoiceID");

        String invoiceJson = bundle.getString("invoiceItem");
        if (!TextUtils.isEmpty(invoiceJson)) {
            selectedInvoice = JsonUtil.fromJson(invoiceJson, InvoiceMsg.class);
        }

        adapter.setSelectedId(invoiceId);
        adapter.setShowCheckBox(true);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        getTitleView().setText(R.string.lable_myinvoice);
        getBackButton().setText(R.string.back);

        super.getRightButton().setVisibility(View.VISIBLE);
        super.getRightButton().setText(R.string.lable_confirm_select);

        listView.setRefreshable(false);
        listView.setPageSize(20);
        listView.setAdapter(adapter);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(this);
        listView.setOnGetMoreListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so invoices added through the scan or web screens show up when
        // the user returns.
        onRefresh();

    }

    @Override
    public void onRefresh() {
        // A request is made only once the layout is bound. The spinner is cleared first, and page
        // 1 is requested with the same leading 0 argument that onGetMore uses.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            pageIndex = 1;
            YodooApi.getInstance(this)
                    .queryInvoices(0, pageIndex, listView.getPageSize(), this);
        }
    }

    @Override
    public void onGetMore() {
        // Without a network, load-more ends with 0 items and pageIndex is left unchanged, so a
        // later attempt asks for the same page.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            listView.onLoadFinished(0);
            return;
        }
        pageIndex++;
        int pageSize = listView.getPageSize();
        YodooApi.getInstance(this)
                .queryInvoices(0, pageIndex, pageSize, this);
    }

    @Override
    public void onSuccess(InvoiceResult data) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            if (pageIndex == 1) {
                adapter.clear();
                invoiceList.clear();
            }

            boolean add = false;
            // A null or empty page reports 0 items. Otherwise each invoice is appended, and add
            // becomes true if any invoice has the chosen id.
            if (data.getResultlist() != null && data.getResultlist().size() > 0) {
                List<InvoiceMsg> invoiceLists = data.getResultlist();
                if (invoiceLists != null) {
                    for (InvoiceMsg invoice : invoiceLists) {
                        if (selectedInvoice != null && invoice.getId() == selectedInvoice.getId()) {
                            add = true;
                        }
                        invoiceList.add(invoice);
                    }
                }
                listView.onLoadFinished(data.getResultlist().size());
            } else {
                listView.onLoadFinished(0);
            }

            // If the caller's invoice was not returned, it goes at the top so it stays visible and
            // selectable. This is done only for the first page.
            if (!add && selectedInvoice != null && pageIndex == 1) {

                // For example, if page 1 returns 20 invoices and none is the chosen one, the list
                // holds 21 with the chosen one first.
                invoiceList.add(0, selectedInvoice);
            }

            // The adapter is refilled with the whole accumulated list.
            adapter.clear();
            adapter.addAll(invoiceList);
            updateEmptyState();
        }
    }

    @Override
    public void onFailure(int errorNo, String errorMsg) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            // On failure only the adapter is cleared for page 1; invoiceList keeps its old entries
            // until the next successful first page clears it.
            if (pageIndex == 1) {
                adapter.clear();
            }
            listView.onLoadFinished(0);
            updateEmptyState();
        }

    }

    private void updateEmptyState() {
        // Based on the adapter's row count, exactly one of the list and the placeholder is
        // visible.
        if (adapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRightBtnClick(View v) {
        super.onRightBtnClick(v);
        if (adapter != null) {
            // Returns the adapter's selection as JSON under "invoiceItem". Without a selection it
            // only shows a toast and stays open.
            InvoiceMsg invoiceMsg = adapter.getSelectedInvoice();
            if (invoiceMsg == null) {
                showToast(R.string.lable_invoice_select_null);
            } else {
                String invoiceItem = JsonUtil.toJson(invoiceMsg);
                Intent i = new Intent();
                i.putExtra("invoiceItem", invoiceItem);
                setResult(RESULT_OK, i);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the add-invoice row opens the scanner.
            case R.id.lay_add_invice:
                openScanner();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are cancelled or carry no data are ignored for all request codes.
        if (data == null || resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 513:
                Bundle bundle = data.getExtras();
                // A true "input_invoice_msg" flag in the scanner result opens the web form with no
                // parameters.
                if (bundle != null && bundle.getBoolean("input_invoice_msg")) {
                    openInvoiceWeb(null);
                    break;
                }
                String qrResult = data.getStringExtra("result");
                if (!TextUtils.isEmpty(qrResult)) {
                    // The scan text is split on commas and must have at least 8 fields, since
                    // buildUrlParams reads fields 2 to 6. Shorter or empty results go to the
                    // scan-result screen.
                    String strings[] = qrResult.split(",");
                    if (strings == null || strings.length < 8) {
                        openActivity(InvoiceScanResultActivity.class, 514);
                        break;
                    }
                    openInvoiceWeb(strings);
                } else {
                    openActivity(InvoiceScanResultActivity.class, 514);
                }
                break;
            case 514:
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // The result screen returns a flag under "scan_result_failure", which
                    // handleScanFailure turns into the next step.
                    InvoiceConverter.FlagType results = (InvoiceConverter.FlagType) extras.getSerializable("scan_result_failure");
                    handleScanFailure(results);
                }
                break;
            case 515:
                // The web form returns the invoice JSON, which is shown in InvoiceMsgActivity with
                // invoice_status true; the detail path passes false.
                String h5Result = data.getStringExtra("invoiceItem");
                logError("h5Result==" + h5Result);
                Bundle bundle2 = new Bundle();
                bundle2.putString("invoiceItem", h5Result);
                bundle2.putBoolean("invoice_status", true);
                openActivity(InvoiceMsgActivity.class, bundle2);
                break;
        }
    }

    /**
     * 处理扫描失败
     */
    private void handleScanFailure(InvoiceConverter.FlagType results) {
        // Only the two listed flags are acted on; any other value does nothing.
        switch (results) {
            case FLAG_ONE: //重新扫描
                openScanner();
                break;
            case FLAG_TWO://打开H5页面
                openInvoiceWeb(null);
                break;
        }
    }

    /**
     * 打开二维码
     */
    private void openScanner() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("input_invoice_msg", true);
        // The scanner is opened with the true flag, and its result comes back to onActivityResult
        // under 513.
        openActivity(ScanActivity.class, bundle, 513);
    }

    /**
     * 打开H5页面,若有参数则带参数
     */
    private void openInvoiceWeb(String[] args) {
        int languagetype = PreferenceHelper.getInstance(self).getInt("language_type", 0);
        // A stored language_type of 2 selects "en"; every other value, including the default 0,
        // selects "zh".
        String language = languagetype == 2 ? "en" : "zh";
        String url = String.format("http://biz.expense-portal.example/invoice2.aspx?lan=%s", language);
        Bundle bundle1 = new Bundle();
        bundle1.putString("title", getString(R.string.lable_add_invoice));
        if (args != null) {
            // Any '#' in the formatted parameters becomes '&' before they are appended after the
            // language parameter.
            url += "&" + buildUrlParams(args).replaceAll("#", "&");
        }
        logError("invoice url==" + url);
        bundle1.putString("content", url);
        bundle1.putBoolean("invoiceScan", true);
        // The web form is opened for a result so the created invoice returns under 515.
        openActivity(WebActivity.class, bundle1, 515);
    }


    private String buildUrlParams(String[] args) {
        // Fields 2, 3, 4 and 5 of the split scan give code, number, type and price. They are
        // passed to the format resource in the order code, number, type, checking code, price.
        String invoice_code = args[2];
        String invoice_number = args[3];
        String invoice_type = args[4];
        String checking_code = null;
        // Field 6 contributes only its last 6 characters, and only when it is longer than 6. For
        // example, a 20-character value gives indices 14 to 19, while 6 or fewer characters leave
        // checking_code null.
        if (!TextUtils.isEmpty(args[6])) {
            if (args[6].length() > 6)
                checking_code = args[6].substring(args[6].length() - 6);
        }
        String price = args[5];
        return getString(R.string.invoice_h5_urlparams, invoice_code, invoice_number, invoice_type, checking_code, price);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a row fetches that invoice's full detail by id behind a progress dialog.
        InvoiceMsg invoiceMsg = (InvoiceMsg) parent.getItemAtPosition(position);
        showProgress(this, R.string.is_loading).show();
        YodooApi.getInstance(this).queryInvoiceDetail(invoiceMsg.getId(), detailCallback);
    }

    /**
     * On success the detail is converted and sent as JSON to InvoiceMsgActivity with
     * invoice_status false; on failure only the progress is dismissed.
     */
    private HttpRequest.ResponseCallback<InvoiceMsg> detailCallback = new HttpRequest.ResponseCallback<InvoiceMsg>() {
        @Override
        public void onSuccess(InvoiceMsg result) {
            dismissProgress();
            Bundle bundle = new Bundle();
            bundle.putString("invoiceItem", JsonUtil.toJson(InvoiceConverter.convertInvoice(result)));
            bundle.putBoolean("invoice_status", false);
            openActivity(InvoiceMsgActivity.class, bundle);
        }

        @Override
        public void onFailure(int errorNo, String errorMsg) {
            dismissProgress();
        }
    };
}
