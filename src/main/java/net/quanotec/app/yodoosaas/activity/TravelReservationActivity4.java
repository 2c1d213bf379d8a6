/*
 * Shows a paged list of one travel category's tickets, chosen by the intent's "travel_flag",
 * filtered by a time period and by company or personal pay, and lets the user pick tickets for
 * amortization. Every first-page load goes through refresh(), which resets page to 1, while
 * loadNextPage() advances it; both requests answer into this activity's onSuccess and onFailure.
 * The shared page field decides in showTickets whether a result replaces the list and the
 * selection or is appended. selectListener collects checked beans into selectedTickets, onClick
 * joins their order ids for findBillsByTicketIds, and claimCallback then opens the claim bill
 * screen with the returned expenses.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.TravelReservationAdapter4;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.TravelBookApi;
import net.quanotec.app.yodoosaas.constant.InvoiceConverter;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.entity.TicketBean;
import net.quanotec.app.yodoosaas.sign.SignUtils;
import net.quanotec.app.yodoosaas.util.DateUtil;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.view.Progress;
import net.quanotec.app.yodoosaas.view.SwipRefreshListView;

/**
 * 机票/火车/酒店票已订未摊差额列表
 */
public class TravelReservationActivity4 extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        HttpRequest.ResponseCallback<List<TicketBean>>,
        SwipRefreshListView.LoadMoreListener, SwipRefreshListView.GetMoreListener {

    private TravelBookApi travelApi;
    private TextView tvTimes, tvAmortize, nullDateText;
    private SwipeRefreshLayout refreshLayout;
    private CheckedTextView personalPayCheck, companyPayCheck;
    private SwipRefreshListView listView;
    private TravelReservationAdapter4 adapter;
    private PopupWindow timesPopup;
    private View clickedView, noneView;
    private ImageView imgTypeBg;
    /**
     * Read from the "travel_flag" extra; it picks the detail screen in onItemClick and the start
     * page in ctripCallback, and the btn_goto_xc branch falls back to 0 when it is null.
     */
    private InvoiceConverter.TravelCategory travelType;
    /**
     * page is 1-based and shared by refresh, loadNextPage, showTickets and onFailure; period holds
     * the code 1, 2 or 3 set by the popup items tvOne, tvThree and tvSix and sent with every
     * listTickets call.
     */
    private int page, period = 1; //时间段，默认的是一月内的
    private long startTime, endTime;
    private List<TicketBean> ticketList = new ArrayList<>();
    private List<TicketBean> pendingTickets = new ArrayList<>();
    /**
     * Beans the adapter reports as checked; cleared on every page-1 result and when switching to
     * personal pay.
     */
    private List<TicketBean> selectedTickets = new ArrayList<>();
    /**
     * Built once in initData and reused; only first-page loads in refresh() show it.
     */
    private Progress progress5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_booking_ctrip_four);
        setTitle(this.getIntentBundle().getString("title"));
        // Cast straight from the serializable extra, so the caller must pass an
        // InvoiceConverter.TravelCategory.
        travelType = (InvoiceConverter.TravelCategory) getIntentBundle().getSerializable("travel_flag");
        setBackTitleRes(R.string.back);
        setSwipeGestureEnabled(false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        imgTypeBg = (ImageView) findViewById(R.id.img_type_bg);
        tvTimes = (TextView) findViewById(R.id.tvTimes);
        personalPayCheck = (CheckedTextView) findViewById(R.id.ctvPersonalPay);
        companyPayCheck = (CheckedTextView) findViewById(R.id.ctvCompanyPay);
        listView = (SwipRefreshListView) findViewById(R.id.lv_unamortized);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_unamortized);
        tvAmortize = (TextView) findViewById(R.id.tvAmortize);
        noneView = findViewById(R.id.view_none_travel);
        nullDateText = (TextView) findViewById(R.id.tv_travel_null_date);
        travelApi = TravelBookApi.getInstance(self);
        adapter = new TravelReservationAdapter4(this);

        // The loading dialog is created here and later reused by every first-page load in
        // onRefresh.
        progress5 = showProgress(self, R.string.is_loading);
        progress5.setCanceledOnTouchOutside(false);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        nullDateText.setText(R.string.label_travelreservition_undate);
        imgTypeBg.setBackgroundResource(this.getIntentBundle().getInt("res_title_bg"));
        startTime = DateUtil.getMillisMonthsAgo(1);
        endTime = DateUtil.currentTimeMillis();
        // The same size is read back through getPageSize() for every listTickets request.
        listView.setPageSize(10);
        listView.setRefreshable(true);
        listView.setAdapter(adapter);
        listView.setRefreshViewBackgroundResource(R.color.def_background);
        // The outer swipe gesture is turned off; refresh() and onSuccess still call
        // setRefreshing(false) on it.
        refreshLayout.setEnabled(false);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        listView.setOnRefreshListener(this);
        listView.setOnGetMoreListener(this);
        listView.setOnItemClickListener(this);
        adapter.setItemCheckedListener(selectListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 each time the screen returns, which also drops any earlier selection once
        // the result arrives.
        refresh();
    }

    @Override
    public void refresh() {
        // Does nothing until initData has found the layout.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);

            page = 1;
            // 0 when company pay is checked, otherwise 1; with personal pay checked, or neither
            // checked, the request sends 1.
            int payType = (companyPayCheck.isChecked() ? 0 : 1);
            // The dialog is shown only here, so later-page loads run without it.
            if (!progress5.isShowing()) progress5.show();
            travelApi.listTickets(getIntentBundle().getInt("travel_flag_value"), payType, period, page, listView.getPageSize(), this);
        }
    }

    @Override
    public void loadNextPage() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            // Offline, the footer is told zero items arrived and page stays unchanged.
            listView.onLoadComplete(0);
        } else {
            // Advanced before the request; onFailure steps it back so a retry asks for the same
            // page again.
            page++;
            int pageSize = listView.getPageSize();
            int payType = (companyPayCheck.isChecked() ? 0 : 1);
            travelApi.listTickets(getIntentBundle().getInt("travel_flag_value"), payType, period, page, pageSize, this);
        }
    }

    @Override
    public void onSuccess(List<TicketBean> listBeans) {
        // Dismissed for both first and later pages; isShowing guards the later-page case where it
        // was never shown.
        if (progress5 != null && progress5.isShowing())
            progress5.dismiss();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            showTickets(listBeans, true);
        }
    }

    private void showTickets(List<TicketBean> listBeans, boolean isAll) {
        // Page 1 replaces the list and resets the button text and selection; for example, a page-2
        // result of 10 tickets is appended after the first 10.
        if (page == 1) {
            adapter.clear();
            tvAmortize.setText(getString(R.string.lable_amortize));
            selectedTickets.clear();
        }
        adapter.setAllChecked(true);
        adapter.addAll(listBeans);
        // Passes only this batch's size, not the running total.
        listView.onLoadComplete(listBeans.size());
        // Uses the adapter's total, so an empty later page keeps the existing list visible.
        updateEmptyView(adapter.getCount());
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        if (progress5.isShowing())
            progress5.dismiss();
        // Only later pages are rolled back; a failed page-1 load leaves page at 1 and the previous
        // rows in place.
        if (page > 1) {
            page--;
            listView.onLoadComplete(0);
        }
        // Every error except code 1106 shows the generic load-failure toast.
        if (errorCode != 1106) {
            showToast(getString(R.string.failed_to_load_data));
        }
    }

    @Override
    public void onClick(View v) {
        clickedView = v;
        switch (v.getId()) {
            case R.id.tvTimes:
                showTimesPopup();
                break;
            case R.id.tvAmortize:
                // Nothing is requested while no ticket is checked.
                if (selectedTickets.size() == 0) {
                    showToast(R.string.label_plase_select_order);
                    return;
                }
                // Joins order ids in selection order with commas and no trailing comma; for
                // example, orders 11 and 12 give "11,12".
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < selectedTickets.size(); i++) {
                    TicketBean bean = selectedTickets.get(i);
                    if (i != 0) {
                        sb.append(",");
                    }
                    sb.append(bean.getOrderId());
                }
                // claimCallback calls dismissProgress() on both success and failure.
                showProgress(this).show();
                travelApi.findBillsByTicketIds(sb.toString(), claimCallback);
                break;
            case R.id.btn_goto_xc:
                // Uses the category's value, or 0 when travelType is null; the second argument to
                // loginNewCtripToken is 1 only when that value is greater than 2, so a value of 3
                // sends 1 and a null category sends 0.
                int hotelBook = 0;
                if (travelType != null) {
                    hotelBook = travelType.getValue();
                }
                logError("hotelBook===" + hotelBook);
                travelApi.loginNewCtripToken(0, hotelBook > 2 ? 1 : 0, 1, ctripCallback);
                break;
            case R.id.ctvPersonalPay:
                // Acts only when switching; tapping the already checked toggle does nothing.
                if (!personalPayCheck.isChecked()) {
                    personalPayCheck.setChecked(true);
                    personalPayCheck.setTextColor(getResources().getColor(R.color.white));
                    companyPayCheck.setChecked(false);
                    companyPayCheck.setTextColor(getResources().getColor(R.color.color_qrcode_bg));
                    // In personal-pay mode the amortize button is visible but disabled and grey
                    // until selectListener sees a checked ticket.
                    tvAmortize.setVisibility(View.VISIBLE);
                    adapter.setChooseMode(false);
                    selectedTickets.clear();
                    tvAmortize.setClickable(false);
                    tvAmortize.setTextColor(0xFF999999);
                    tvAmortize.setText(getString(R.string.lable_amortize));
                    refresh();
                }
                break;
            case R.id.ctvCompanyPay:
                if (!companyPayCheck.isChecked()) {
                    companyPayCheck.setChecked(true);
                    companyPayCheck.setTextColor(getResources().getColor(R.color.white));
                    personalPayCheck.setChecked(false);
                    personalPayCheck.setTextColor(getResources().getColor(R.color.color_qrcode_bg));
                    // Company pay hides the amortize button; the old selection is cleared once the
                    // page-1 reload succeeds, in showTickets.
                    tvAmortize.setVisibility(View.GONE);
                    adapter.setChooseMode(true);
                    refresh();
                }
                break;

        }
    }

    /**
     * 选择摊销的列表Item
     */
    private TravelReservationAdapter4.OnItemCheckedListener selectListener = new TravelReservationAdapter4.OnItemCheckedListener() {
        @Override
        public void onItemChecked(int position, boolean isChecked, TicketBean bean) {
            if (isChecked) {
                // Each check event adds the bean once more; remove() drops the first element that
                // equals it.
                selectedTickets.add(bean);
            } else {
                selectedTickets.remove(bean);
            }
            // For example, two checked tickets enable the button and format lable_amortize_size
            // with 2; unchecking both restores the disabled grey default.
            if (selectedTickets != null && selectedTickets.size() > 0) {
                tvAmortize.setClickable(true);
                tvAmortize.setTextColor(ContextCompat.getColor(TravelReservationActivity4.this, R.color.color_def_text));
                tvAmortize.setText(getString(R.string.lable_amortize_size, selectedTickets.size()));
            } else {
                tvAmortize.setClickable(false);
                tvAmortize.setTextColor(0xFF999999);
                tvAmortize.setText(getString(R.string.lable_amortize));
            }
        }
    };

    /**
     * 携程登录结果，打开携程页面
     */
    private HttpRequest.ResponseCallback<CtripToken> ctripCallback = new HttpRequest.ResponseCallback<CtripToken>() {
        @Override
        public void onSuccess(CtripToken ctripToken) {
            logError("data===received");
            Intent i = new Intent(self, CtripBrowserActivity.class);
            i.putExtra("CtripToken", ctripToken);
            // FLIGHT, HOTEL and TRAIN open their search page; any other category opens "Home".
            switch (travelType) {
                case FLIGHT:
                    //机票首页
                    i.putExtra("InitPage", "FlightSearch");
                    break;
                case HOTEL:
                    //酒店首页
                    i.putExtra("InitPage", "HotelSearch");
                    break;
                case TRAIN:
                    i.putExtra("InitPage", "TrainSearch");
                    break;
                default:
                    i.putExtra("InitPage", "Home");
                    break;
            }
            startActivity(i);
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            // Only errors 1102 and 1103 lead anywhere, to TravelNotOpenedActivity; other failures
            // are silent.
            if (errorCode == 1102 || errorCode == 1103) {
                Intent i = new Intent(self, TravelNotOpenedActivity.class);
                startActivity(i);
            }
        }
    };

    HttpRequest.ResponseCallback<List<ExpensesList>> claimCallback = new HttpRequest.ResponseCallback<List<ExpensesList>>() {

        @Override
        public void onSuccess(List<ExpensesList> response) {
            dismissProgress();
            Bundle bundle = new Bundle();
            bundle.putSerializable("editStatus", BaseBillCreateActivity.OperationMode.CREATE);
            // The bill screen gets the expenses as a JSON string, with editStatus CREATE so it
            // starts a new bill.
            bundle.putString("expenses_list", JsonUtil.toJson(response));
            openActivity(TravelExpensesClaimBillCreateActivity.class, bundle);
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            dismissProgress();
        }
    };

    private HttpRequest.ResponseCallback<List<ExpensesList>> orderCallback = new HttpRequest.ResponseCallback<List<ExpensesList>>() {


        @Override
        public void onSuccess(List<ExpensesList> response) {
            Bundle bundle = getIntentBundle();
            bundle.putParcelableArrayList("travelOrder", (ArrayList) response);
            openActivity(TravelOrderReimburseActivity.class, bundle, 0);
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            showToast(msg);
        }
    };

    /**
     * 跳转详情页面
     */
    @Override
    public void onItemClick(AdapterView<?> mAdapterView, View mView, int position, long id) {
        // The clicked bean's id is put into the intent bundle under "ticketBeanID" for the detail
        // screen.
        TicketBean bean = (TicketBean) mAdapterView.getItemAtPosition(position);
        Bundle bundle = getIntentBundle();
        bundle.putInt("ticketBeanID", bean.getId());
        // Categories other than FLIGHT, HOTEL and TRAIN open nothing.
        switch (travelType) {
            case FLIGHT:
                openActivity(FlightDetailActivity.class, bundle);
                break;
            case HOTEL:
                openActivity(HotelDetailActivity.class, bundle);
                break;
            case TRAIN:
                openActivity(TrainDetailActivity.class, bundle);
                break;
        }
    }

    /**
     * Zero shows the empty view and hides the list and the amortize button.
     */
    public void updateEmptyView(int size) {
        if (size == 0) {
            noneView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            tvAmortize.setVisibility(View.GONE);
        } else {
            noneView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The amortize button shows only in personal-pay mode and is reset to its disabled
            // grey look on every non-empty load.
            tvAmortize.setVisibility(personalPayCheck.isChecked() ? View.VISIBLE : View.GONE);
            tvAmortize.setClickable(false);
            tvAmortize.setTextColor(0xFF999999);
        }
    }


    private void showTimesPopup() {
        // Built on the first call and reused afterwards; later calls only show it again.
        if (timesPopup == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.pop_travel_times, null);
            final TextView one = (TextView) contentView.findViewById(R.id.tvOne);
            final TextView three = (TextView) contentView.findViewById(R.id.tvThree);
            final TextView six = (TextView) contentView.findViewById(R.id.tvSix);
            one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each option sets period, closes the popup, copies its label into tvTimes and
                    // reloads from page 1.
                    period = 1;
                    timesPopup.dismiss();
                    tvTimes.setText(one.getText());
                    refresh();
                }
            });

            three.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    period = 2;
                    timesPopup.dismiss();
                    refresh();
                    tvTimes.setText(three.getText());
                }
            });

            six.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    period = 3;
                    timesPopup.dismiss();

                    refresh();

                    tvTimes.setText(six.getText());
                }
            });
            // Fixed size of 150 by 145 dp.
            timesPopup = new PopupWindow(contentView, SignUtils.dpToPx(self, 150),
                    SignUtils.dpToPx(self, 145));
            timesPopup.setFocusable(true);
            timesPopup.setOutsideTouchable(true);
            // A background drawable together with outside-touchable lets a tap outside the popup
            // close it.
            timesPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        // Drops below tvTimes, shifted 10 dp up.
        timesPopup.showAsDropDown(tvTimes, 0, -SignUtils.dpToPx(self, 10));
    }
}
