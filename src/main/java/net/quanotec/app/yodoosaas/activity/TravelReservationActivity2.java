/*
 * Loads orders for a month range through travelApi each time the screen resumes or a range is
 * picked, and splits the reply by orderStatus into a not-travelled list (status 0) and a travelled
 * list. The tab that is checked decides which list is copied into displayedOrders, the one list
 * the adapter shows; tab clicks only re-copy lists already loaded. The amortize text sends the ids
 * of flagged orders in that shown list to listBillsByUuids, and reimburseCallback opens
 * TravelOrderReimburseActivity with the bills returned. Clicks routed to the activity fetch a
 * login token, and openCtripBrowser picks the start page from the view that was clicked.
 * loadingDialog is created in initData and is dereferenced by loadOrders and both order callbacks,
 * so initData must have run before onResume reloads.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.CtripOrderAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.TravelBookApi;
import net.quanotec.app.yodoosaas.entity.CtripOrderList;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.sign.SignUtils;
import net.quanotec.app.yodoosaas.util.DateUtil;
import net.quanotec.app.yodoosaas.view.Progress;

/**
 * Screen listing Ctrip orders for a chosen month range, split into travelled and not-travelled
 * tabs. It is also the callback for the order request started in loadOrders.
 */
public class TravelReservationActivity2 extends BaseActivity implements View.OnClickListener, HttpRequest.ResponseCallback<List<CtripOrderList>> {
    /**
     * 列表显示
     */
    private ListView travelListView;
    /**
     * 订单列表
     */
    private List<CtripOrderList> travelOrders, notTravelOrders, reimburseOrders;
    /**
     * 当前显示的订单数据
     */
    private List<CtripOrderList> displayedOrders = new ArrayList<CtripOrderList>();
    /**
     * 列表适配器
     */
    private CtripOrderAdapter orderAdapter;
    /**
     * 时间区间选择
     */
    private TextView timesText;
    /**
     * 旅行单
     * 未旅行单
     */
    private CheckedTextView travelOrderTab, notTravelOrderTab;

    /**
     * 没有订单时显示的View
     */
    private View emptyView;
    /**
     * 选择月份弹出框
     */
    private PopupWindow timesPopup;
    /**
     * 未还款题头
     */
    private TextView amortizeText;
    /**
     * 携程、餐订
     */
    private TravelBookApi travelApi;
    /**
     * 查询开始时间
     */
    private long startTime;
    /**
     * 查询结束时间
     */
    private long endTime;
    /**
     * View whose click started the token request; openCtripBrowser reads its id when the token
     * reply arrives.
     */
    private View clickedView;
    /**
     * 弹出等待框
     */
    private Progress loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_booking_ctrip);
        setTitle(R.string.title_travel_reservation);
        setBackTitleRes(R.string.back);
        setSwipeGestureEnabled(false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Binds the views and gives the adapter an empty list, so the list stays empty until the
        // first order reply; the loading dialog created below is reused by every later reload.
        timesText = (TextView) findViewById(R.id.tvTimes);
        travelOrderTab = (CheckedTextView) findViewById(R.id.ctvTravelOrder);
        notTravelOrderTab = (CheckedTextView) findViewById(R.id.ctvNotTravelOrder);
        travelListView = (ListView) findViewById(R.id.lv_travel);
        amortizeText = (TextView) findViewById(R.id.tvAmortize);
        emptyView = findViewById(R.id.view_none_travel);
        travelApi = TravelBookApi.getInstance(self);
        orderAdapter = new CtripOrderAdapter(this, new ArrayList<CtripOrderList>());
        travelListView.setAdapter(orderAdapter);
        loadingDialog = showProgress(self, R.string.is_loading);
        // Touching outside does not close the dialog; it is dismissed in onSuccess or onFailure of
        // the order request.
        loadingDialog.setCanceledOnTouchOutside(false);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // 今天到1个月前的订单数据
        startTime = DateUtil.getMillisMonthsAgo(1);
        // endTime is assigned only here, so every later reload ends at this moment; selectTimes
        // moves only startTime.
        endTime = DateUtil.currentTimeMillis();
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        travelOrderTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored until the first order reply has arrived, because travelOrders
                // stays null until then.
                if (travelOrders != null && orderAdapter != null) {
                    // Checked state and text colours of the two tabs are swapped by hand, and
                    // onSuccess reads travelOrderTab.isChecked() to choose the list after a
                    // reload.
                    travelOrderTab.setChecked(true);
                    travelOrderTab.setTextColor(getResources().getColor(R.color.white));
                    notTravelOrderTab.setChecked(false);
                    notTravelOrderTab.setTextColor(getResources().getColor(R.color.black));
                    // displayedOrders is filled with a copy rather than pointing at travelOrders,
                    // so clearing it later leaves the loaded travelOrders list intact.
                    displayedOrders.clear();
                    displayedOrders.addAll(travelOrders);
                    orderAdapter.setOrders(displayedOrders);
                    updateEmptyView(orderAdapter.getCount());
                }
            }
        });
        notTravelOrderTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same guard as the travel tab: nothing happens before notTravelOrders is created
                // by the first successful reply.
                if (notTravelOrders != null && orderAdapter != null) {
                    notTravelOrderTab.setChecked(true);
                    notTravelOrderTab.setTextColor(getResources().getColor(R.color.white));
                    travelOrderTab.setChecked(false);
                    travelOrderTab.setTextColor(getResources().getColor(R.color.black));
                    displayedOrders.clear();
                    displayedOrders.addAll(notTravelOrders);
                    orderAdapter.setOrders(displayedOrders);
                    updateEmptyView(orderAdapter.getCount());
                }
            }
        });
        timesText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTimesPopup();
            }
        });
        amortizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no shown order is flagged, an empty id list is still sent to the server.
                List<String> uuids = new ArrayList<>();
                // The orders checked in the list shown.
                for (CtripOrderList order : displayedOrders) {
                    if (order.isIfflag()) {
                        uuids.add(order.id);
                    }
                }
                // The bills come back through reimburseCallback, which opens the reimburse screen.
                travelApi.listBillsByUuids(uuids, reimburseCallback);
            }
        });
    }

    /**
     * A count of 0 shows the placeholder and hides the list; any other count does the reverse.
     */
    public void updateEmptyView(int count) {
        if (count == 0) {
            emptyView.setVisibility(View.VISIBLE);
            travelListView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            travelListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 选择查询月份
     */
    private void showTimesPopup() {
        // The popup and its three listeners are built on first use and then reused, so later calls
        // only show it again.
        if (null == timesPopup) {
            View view = LayoutInflater.from(this).inflate(R.layout.pop_travel_times, null);
            TextView oneText = (TextView) view.findViewById(R.id.tvOne);
            TextView threeText = (TextView) view.findViewById(R.id.tvThree);
            TextView sixText = (TextView) view.findViewById(R.id.tvSix);
            oneText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The number passed is how many months back the range starts: 1, 3 or 6 for
                    // the three choices.
                    selectTimes(1, oneText);
                }
            });
            threeText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectTimes(3, threeText);
                }
            });
            sixText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectTimes(6, sixText);
                }
            });
            // Size is given as 110 by 145 dp and converted to pixels for this device.
            timesPopup = new PopupWindow(view, SignUtils.dpToPx(self, 110.0F), SignUtils.dpToPx(self, 145.0F));
            timesPopup.setFocusable(true);
            timesPopup.setOutsideTouchable(true);
            // A background is set along with outside-touchable and focusable, so a touch outside
            // the popup or the back key closes it.
            timesPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        // Drops below timesText, raised by 10 dp so it overlaps the text slightly.
        timesPopup.showAsDropDown(timesText, 0, -SignUtils.dpToPx(self, 10.0F));
    }

    private void selectTimes(int times, TextView tab) {
        // For the three-month choice startTime becomes DateUtil.getMillisMonthsAgo(3), while
        // endTime keeps its value from initListener.
        startTime = DateUtil.getMillisMonthsAgo(times);
        loadOrders();
        // The label shows the text of the chosen popup entry, so label and range stay in step.
        timesText.setText(tab.getText());
        if (timesPopup.isShowing()) {
            timesPopup.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles any click routed to the activity itself; the token reply reaches
        // openCtripBrowser through tokenCallback.
        travelApi.fetchCtripLoginToken(null, tokenCallback);
        clickedView = v;
    }

    /**
     * 打开携程浏览器
     */
    private void openCtripBrowser(CtripToken token) {
        Intent intent = new Intent(self, CtripBrowserActivity.class);
        intent.putExtra("CtripToken", token);
        // Ids other than the three booking views start no activity, though the token was still
        // fetched.
        switch (clickedView.getId()) {
            case R.id.tv_book_flight:
                intent.putExtra("InitPage", "FlightSearch");
                startActivity(intent);
                break;
            case R.id.tv_book_hotel:
                intent.putExtra("InitPage", "HotelSearch");
                startActivity(intent);
                break;
            case R.id.tv_book_train:
                intent.putExtra("InitPage", "TrainSearch");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 获取携程订单
     */
    public void loadOrders() {
        // Reloads the orders for the current range. It runs on every onResume and every range
        // choice.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // The reply comes back to this activity's own onSuccess and onFailure.
        travelApi.listCtripOrders(startTime, endTime, this);
    }

    @Override
    protected void onDestroy() {
        if (reimburseOrders != null) {
            reimburseOrders.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadOrders();
    }

    private HttpRequest.ResponseCallback<CtripToken> tokenCallback = new HttpRequest.ResponseCallback<CtripToken>() {

        @Override
        public void onSuccess(CtripToken token) {
            openCtripBrowser(token);

        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            // For 1102 the else branch below also runs, so a toast with the code and message
            // appears on top of the opened screen.
            if (errorNo == 1102) { // 还没有开通携程
                Intent intent = new Intent(self, TravelNotOpenedActivity.class);
                startActivity(intent);
            }
            // 1103 shows the server message alone; any other code shows code and message joined,
            // e.g. 500 and "err" give "500err".
            if (errorNo == 1103) {
                showToast(strMsg);
            } else {
                Log.i("xmh", errorNo + strMsg);
                showToast(errorNo + strMsg);
            }
        }
    };

    /**
     * 还款单信息
     */
    private HttpRequest.ResponseCallback<List<ExpensesList>> reimburseCallback = new HttpRequest.ResponseCallback<List<ExpensesList>>() {
        @Override
        public void onSuccess(List<ExpensesList> expensesLists) {
            if (reimburseOrders != null) {
                reimburseOrders.clear();
            }

            Bundle bundle = getIntentBundle();
            // The bills go out as a parcelable array list under "travelOrder", so the list in the
            // reply must be an ArrayList.
            bundle.putParcelableArrayList("travelOrder", (ArrayList) expensesLists);
            // Uses the bundle from getIntentBundle and request code 0.
            openActivity(TravelOrderReimburseActivity.class, bundle, 0);


        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            Log.i("xmh", errorNo + strMsg);
            showToast(strMsg);
        }
    };

    /**
     * 获取携程订单信息
     */
    @Override
    public void onSuccess(List<CtripOrderList> ctripOrderLists) {
        // The dialog shown by loadOrders is closed before the lists are rebuilt.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // A null or empty reply clears both lists, so the placeholder is shown for that range.
        travelOrders = new ArrayList<CtripOrderList>();
        notTravelOrders = new ArrayList<CtripOrderList>();
        if (ctripOrderLists != null) {
            for (int i = 0; i < ctripOrderLists.size(); i++) {
                CtripOrderList order = ctripOrderLists.get(i);
                // Status 0 goes to not-travelled; any other value, e.g. 1 or -1, goes to
                // travelled.
                if (order.orderStatus == 0) {
                    notTravelOrders.add(order);
                } else travelOrders.add(order);
            }
        }
        displayedOrders.clear();
        // A reload keeps the tab that was checked; while travelOrderTab is unchecked the
        // not-travelled list is shown.
        displayedOrders.addAll(travelOrderTab.isChecked() ? travelOrders : notTravelOrders);
        orderAdapter.setOrders(displayedOrders);
        updateEmptyView(orderAdapter.getCount());
    }

    @Override
    public void onFailure(int errorNo, String strMsg) {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Any error except 1106 shows the generic load-failure toast; 1106 only closes the dialog,
        // and the lists keep their earlier contents.
        if (errorNo != 1106) {
            showToast(getString(R.string.failed_to_load_data));
        }
    }
}
