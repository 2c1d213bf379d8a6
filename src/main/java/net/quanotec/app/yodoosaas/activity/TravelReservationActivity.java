/*
 * Shows the user's flight, hotel and train orders from a partner travel service in two tabs, and
 * lets the user start a new booking or send checked orders on to reimbursement. Loading runs as a
 * chain: a search token is fetched first, its ticket and app key go into a JSON POST to the order
 * search endpoint, and the result is sorted into travelOrders and notTravelOrders. When the first
 * tab is checked, a follow-up state query marks orders that were already reimbursed before the
 * adapter is filled. Those lists and displayedOrders are shared by the network callbacks, tab
 * clicks and item clicks. Checked orders are saved through the API, and a successful save opens
 * TravelOrderReimburseActivity with request code 0; a RESULT_OK return refreshes the order states.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.TravelOrderAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResponseCallback;
import net.quanotec.app.yodoosaas.api.TravelBookApi;
import net.quanotec.app.yodoosaas.entity.BaseTravelOrder;
import net.quanotec.app.yodoosaas.entity.CtripOrderState;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.entity.FlightOrder;
import net.quanotec.app.yodoosaas.entity.FlightOrderInfoEntity;
import net.quanotec.app.yodoosaas.entity.HotelOrder;
import net.quanotec.app.yodoosaas.entity.HotelOrderInfoEntity;
import net.quanotec.app.yodoosaas.entity.ItineraryEntity;
import net.quanotec.app.yodoosaas.entity.SaveCtripOrderInfo;
import net.quanotec.app.yodoosaas.entity.SearchOrderResponse;
import net.quanotec.app.yodoosaas.entity.TrainOrder;
import net.quanotec.app.yodoosaas.entity.TrainOrderInfoEntity;
import net.quanotec.app.yodoosaas.sign.SignUtils;
import net.quanotec.app.yodoosaas.util.CredentialUtil;
import net.quanotec.app.yodoosaas.util.DateUtil;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;
import net.quanotec.app.yodoosaas.view.Progress;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelReservationActivity extends BaseActivity implements OnClickListener, OnItemClickListener,
        ResponseCallback<List<ExpensesList>> {
    /**
     * The view whose click started a login-token fetch; openBookingPage reads its id when the
     * token arrives to choose the search page.
     */
    private View clickedView;
    private TextView timesView;
    /**
     * Created on the first showTimesPopup call and reused after that.
     */
    PopupWindow timesPopup;
    private CheckedTextView travelOrderTab;
    private CheckedTextView notTravelOrderTab;
    private ListView orderList;
    private TravelOrderAdapter orderAdapter;
    private View emptyView;

    /**
     * ticket and appKey come from searchTokenCallback, and while ticket is null onResume does not
     * load. dateFrom and dateTo bound the search window: dateFrom starts one month back and is
     * moved by the period popup, while dateTo stays the date set in initListener.
     */
    private String ticket, appKey, dateFrom, dateTo;
    /**
     * Rebuilt on each successful search that has itineraries, holding orders whose status code was
     * 1; null until then, which is why the tab clicks check for null.
     */
    private List<BaseTravelOrder> travelOrders;
    /**
     * Same lifecycle as travelOrders, but for orders whose status code was 0.
     */
    private List<BaseTravelOrder> notTravelOrders;
    /**
     * The single list handed to the adapter; it is cleared and refilled in place rather than
     * replaced.
     */
    private List<BaseTravelOrder> displayedOrders = new ArrayList<BaseTravelOrder>();
    /**
     * Checked orders captured when the amortize view is tapped; cleared after a successful save
     * and on destroy.
     */
    private List<BaseTravelOrder> selectedOrders;

    /**
     * Request payload for saveCtripOrders, reused across saves and cleared before each rebuild.
     */
    private List<SaveCtripOrderInfo> saveOrderInfos = new ArrayList<>();
    private TextView amortizeView;
    private Progress progress4;
    private TravelBookApi ctripApi;
    /**
     * Set in onActivityResult and never reset, so after the first returned result onResume stops
     * reloading.
     */
    private boolean returnedFromReimburse = false;

    /**
     * Order IDs of travelOrders in list order, sent to the state query; onActivityResult resends
     * the set from the last search.
     */
    private ArrayList<String> selectedOrderIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_booking_ctrip);
        // The dialog goes up before the token fetch because the whole load chain starts from that
        // fetch.
        if (!progress4.isShowing()) {
            progress4.show();
        }
        // The order list loads in two stages: this call fetches the ticket and app key, and
        // searchTokenCallback then runs loadOrders with them.
        ctripApi.fetchCtripOrderToken(searchTokenCallback);
        setSwipeGestureEnabled(false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ctripApi = TravelBookApi.getInstance(self);
        timesView = (TextView) findViewById(R.id.tvTimes);
        travelOrderTab = (CheckedTextView) findViewById(R.id.ctvTravelOrder);
        notTravelOrderTab = (CheckedTextView) findViewById(R.id.ctvNotTravelOrder);
        orderList = (ListView) findViewById(R.id.lv_travel);
        amortizeView = (TextView) findViewById(R.id.tvAmortize);
        emptyView = findViewById(R.id.view_none_travel);
        // The adapter starts with no orders; setOrders fills it once a search or state query
        // finishes.
        orderAdapter = new TravelOrderAdapter(this, new ArrayList<BaseTravelOrder>());
        orderList.setAdapter(orderAdapter);

        // One dialog serves every load step; touches outside it do not cancel it, so it stays up
        // until a callback dismisses it.
        progress4 = showProgress(self, R.string.is_loading);
        progress4.setCanceledOnTouchOutside(false);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.title_travel_reservation);
        setBackTitleRes(R.string.back);
        // Default window is one month back through today, for example from the same day last month
        // up to today.
        dateFrom = DateUtil.getDateStringMonthsAgo(1);
        dateTo = DateUtil.getCurrentDate();

    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        // Does nothing until travelOrders exists, that is, until a search has finished. It then
        // swaps the checked states and text colours and shows travelOrders with whatever
        // reimbursement flags the last state query set, without querying again.
        travelOrderTab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (travelOrders != null && orderAdapter != null) {
                    travelOrderTab.setChecked(true);
                    travelOrderTab.setTextColor(getResources().getColor(R.color.white));
                    notTravelOrderTab.setChecked(false);
                    notTravelOrderTab.setTextColor(getResources().getColor(R.color.black));
                    displayedOrders.clear();
                    displayedOrders.addAll(travelOrders);
                    orderAdapter.setOrders(displayedOrders);
                    updateEmptyState(orderAdapter.getCount());
                }

            }
        });
        // Mirror of the first tab for notTravelOrders, which never goes through the state query.
        notTravelOrderTab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (notTravelOrders != null && orderAdapter != null) {
                    notTravelOrderTab.setChecked(true);
                    notTravelOrderTab.setTextColor(getResources().getColor(R.color.white));
                    travelOrderTab.setChecked(false);
                    travelOrderTab.setTextColor(getResources().getColor(R.color.black));
                    displayedOrders.clear();
                    displayedOrders.addAll(notTravelOrders);
                    orderAdapter.setOrders(displayedOrders);
                    updateEmptyState(orderAdapter.getCount());
                }
            }
        });

        orderList.setOnItemClickListener(this);

        timesView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimesPopup();
            }
        });

        // Acts only when at least one order is checked: it builds one save record per checked
        // order and posts them, with the result arriving in this activity's onSuccess or
        // onFailure.
        amortizeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedOrders = orderAdapter.getCheckedOrders();
                if (selectedOrders != null && selectedOrders.size() != 0) {
                    buildSaveOrderInfos();
                    ctripApi.saveCtripOrders(saveOrderInfos, TravelReservationActivity.this);
                }

            }
        });
    }

    private void buildSaveOrderInfos() {
        // Clearing first keeps records from an earlier tap out of this request; the records stay
        // in the same order as selectedOrders.
        saveOrderInfos.clear();
        for (int i = 0; i < selectedOrders.size(); i++) {
            SaveCtripOrderInfo orderInfo = new SaveCtripOrderInfo();
            BaseTravelOrder order = selectedOrders.get(i);
            // The bill-book data is built from both the order and its fresh record.
            orderInfo.setBillBookDTO(DateUtil.buildBillBook(self, order, orderInfo));
            saveOrderInfos.add(orderInfo);
        }
    }

    /*
     * 判断订单是否为空
     */
    public void updateEmptyState(int count) {
        // Exactly one of the empty view and the list is visible: a count of 0 shows the empty view
        // and hides the list, and any other count does the reverse.
        if (count == 0) {
            emptyView.setVisibility(View.VISIBLE);
            orderList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            orderList.setVisibility(View.VISIBLE);
        }
    }

    private void showTimesPopup() {
        // The popup is built once; its three entries pass 1, 3 and 6 months to selectTimes.
        if (timesPopup == null) {
            View layout = LayoutInflater.from(this).inflate(R.layout.pop_travel_times, null);
            final TextView oneView = (TextView) layout.findViewById(R.id.tvOne);
            final TextView threeView = (TextView) layout.findViewById(R.id.tvThree);
            final TextView sixView = (TextView) layout.findViewById(R.id.tvSix);
            oneView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    selectTimes(1, oneView);
                }
            });
            threeView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    selectTimes(3, threeView);
                }
            });
            sixView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    selectTimes(6, sixView);
                }
            });
            // The popup size is given in dp and converted to pixels for this device.
            timesPopup = new PopupWindow(layout, SignUtils.dpToPx(self, 110.0F), SignUtils.dpToPx(self, 145.0F));
            timesPopup.setFocusable(true);
            timesPopup.setOutsideTouchable(true);
            // Setting a background drawable, together with outside-touchable, lets touches outside
            // the popup close it.
            timesPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        // Drops below the period label, shifted up by 2 dp.
        timesPopup.showAsDropDown(timesView, 0, -SignUtils.dpToPx(self, 2.0F));
    }

    private void selectTimes(int time, TextView view) {
        // Moves only the start date: choosing 3 searches from three months ago up to the dateTo
        // fixed at startup.
        dateFrom = DateUtil.getDateStringMonthsAgo(time);
        try {
            // A JSON error while building the request is only printed; the label still changes and
            // the popup still closes.
            loadOrders();
        } catch (Exception e) {
            e.printStackTrace();
        }
        timesView.setText(view.getText());
        timesPopup.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Each booking click fetches a fresh login token, and the page opens in
        // bookingTokenCallback.
        ctripApi.fetchCtripLoginToken(null, bookingTokenCallback);
        clickedView = v;
    }

    private void openBookingPage(CtripToken token) {
        Intent intent = new Intent(self, CtripBrowserActivity.class);
        intent.putExtra("CtripToken", token);
        // The flight, hotel and train views map to their search start pages; any other id starts
        // nothing.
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
        }
    }

    public void loadOrders() throws JSONException {
        // Each search, whether initial, period change or resume, shows the shared dialog again.
        if (!progress4.isShowing()) {
            progress4.show();
        }
        AsyncHttpClient client = new AsyncHttpClient();

        // Request body: an Auth object holding AppKey and Ticket, then DateFrom, DateTo,
        // SearchType "1" and Version "1.0", sent as UTF-8 JSON. JSONObject.put throws
        // JSONException, which every caller catches.
        JSONObject jsonParams = new JSONObject();
        JSONObject authJson = new JSONObject();
        authJson.put("AppKey", appKey);
        authJson.put("Ticket", ticket);
        jsonParams.put("Auth", authJson);
        jsonParams.put("DateFrom", dateFrom);
        jsonParams.put("DateTo", dateTo);
        jsonParams.put("SearchType", "1");
        jsonParams.put("Version", "1.0");
        StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");

        client.post(getApplicationContext(), CredentialUtil.Server.getPartnerUrl("https://www.corporatetravel.ctrip.com/SwitchApi/Order/SearchOrder"),
                entity, "application/json;charset=UTF-8", new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject jsonResponse) {
                        // The adapter is cleared first, so every branch below that does not refill
                        // it leaves the list empty.
                        orderAdapter.clearOrders();
                        String sample = PreferenceHelper.getInstance(self).getString("", "");

                        // Locally stored JSON, when it parses, takes the place of the response
                        try {
                            jsonResponse = new JSONObject(sample);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.i("test", "Success" + jsonResponse.toString());
                        // The response is parsed through Gson into SearchOrderResponse.
                        SearchOrderResponse response = (SearchOrderResponse) JsonUtil.fromJson(jsonResponse.toString(),
                                new TypeToken<SearchOrderResponse>() {
                                }.getType());
                        if (response.getStatus().isSuccess()) {
                            List<ItineraryEntity> itineraryList = response.getItineraryList();
                            Log.i("test", "itineraryList:" + itineraryList.toString());
                            // A lone itinerary with no flight, hotel or train list counts as no
                            // orders: the method shows a toast and the empty view, dismisses the
                            // dialog and returns, leaving travelOrders and notTravelOrders as they
                            // were.
                            if (itineraryList.size() == 1) {
                                if (itineraryList.get(0).getFlightOrderInfoList() == null
                                        && itineraryList.get(0).getHotelOrderInfoList() == null
                                        && itineraryList.get(0).getTrainOrderInfoList() == null) {
                                    showToast(getString(R.string.lable_no_order_info));
                                    emptyView.setVisibility(View.VISIBLE);
                                    if (progress4.isShowing()) {
                                        progress4.dismiss();
                                    }

                                    return;
                                }

                            }
                            // Each itinerary adds at most one order. The first non-null list is
                            // used, checked in flight, hotel, train order, and only its first
                            // entry is taken. A status code of 1 puts the order in travelOrders, 0
                            // puts it in notTravelOrders, and any other code drops it.
                            if (itineraryList.size() >= 1) {
                                travelOrders = new ArrayList<BaseTravelOrder>();
                                notTravelOrders = new ArrayList<BaseTravelOrder>();
                                for (int i = 0; i < itineraryList.size(); i++) {
                                    ItineraryEntity itinerary = itineraryList.get(i);
                                    if (itinerary.getFlightOrderInfoList() != null) {
                                        List<FlightOrderInfoEntity> flightOrders = itinerary.getFlightOrderInfoList();
                                        int statusCode1 = DateUtil.getOrderStatusCode(self, flightOrders.get(0),
                                                null, null);
                                        FlightOrder flightOrder = DateUtil.toFlightOrder(flightOrders.get(0));
                                        if (statusCode1 == 1) {
                                            travelOrders.add(flightOrder);
                                        } else if (statusCode1 == 0) {
                                            notTravelOrders.add(flightOrder);
                                        }

                                    } else if (itinerary.getHotelOrderInfoList() != null) {
                                        List<HotelOrderInfoEntity> hotelOrders = itinerary.getHotelOrderInfoList();
                                        int statusCode2 = DateUtil.getOrderStatusCode(self, null, hotelOrders.get(0),
                                                null);
                                        HotelOrder hotelOrder = DateUtil.toHotelOrder(hotelOrders.get(0));
                                        if (statusCode2 == 1) {
                                            travelOrders.add(hotelOrder);
                                        } else if (statusCode2 == 0) {
                                            notTravelOrders.add(hotelOrder);
                                        }

                                    } else if (itinerary.getTrainOrderInfoList() != null) {
                                        List<TrainOrderInfoEntity> trainOrders = itinerary.getTrainOrderInfoList();
                                        int statusCode3 = DateUtil.getOrderStatusCode(self, null, null,
                                                trainOrders.get(0));
                                        TrainOrder trainOrder = DateUtil.toTrainOrder(trainOrders.get(0));
                                        if (statusCode3 == 1) {
                                            travelOrders.add(trainOrder);
                                        } else if (statusCode3 == 0) {
                                            notTravelOrders.add(trainOrder);
                                        }
                                    }
                                }

                                // With the first tab checked, the adapter is filled only after the
                                // state query returns, unless travelOrders is empty, in which case
                                // it is filled right away.
                                if (travelOrderTab.isChecked()) {
                                    displayedOrders.clear();
                                    displayedOrders.addAll(travelOrders);
                                    selectedOrderIds = new ArrayList<String>();
                                    for (int i = 0; i < travelOrders.size(); i++) {
                                        selectedOrderIds.add(travelOrders.get(i).orderID);
                                    }
                                    if (selectedOrderIds.size() != 0) {
                                        ctripApi.findCtripOrderState(selectedOrderIds, orderStateCallback);
                                    } else {
                                        orderAdapter.setOrders(displayedOrders);
                                        updateEmptyState(orderAdapter.getCount());
                                        if (progress4.isShowing()) {
                                            progress4.dismiss();
                                        }
                                    }
                                } else {
                                    // The second tab shows its orders directly, with no state
                                    // query.
                                    displayedOrders.clear();
                                    displayedOrders.addAll(notTravelOrders);
                                    orderAdapter.setOrders(displayedOrders);
                                    updateEmptyState(orderAdapter.getCount());
                                    if (progress4.isShowing()) {
                                        progress4.dismiss();
                                    }
                                }
                            } else {
                                // No itineraries: the cleared adapter reports 0, so the empty view
                                // shows.
                                updateEmptyState(orderAdapter.getCount());
                                if (progress4.isShowing()) {
                                    progress4.dismiss();
                                }
                            }

                        } else {
                            // A failed status shows the server's message; the list stays cleared.
                            if (progress4.isShowing()) {
                                progress4.dismiss();
                            }

                            showToast(response.getStatus().getMessage());

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Network failure only closes the dialog and logs; the adapter keeps the
                        // state left by any earlier run.
                        if (progress4.isShowing()) {
                            progress4.dismiss();
                        }
                        Log.i("test", "Fail" + responseString);
                    }
                });
    }

    /**
     * Opens the booking browser once a login token arrives.
     */
    private ResponseCallback<CtripToken> bookingTokenCallback = new ResponseCallback<CtripToken>() {

        @Override
        public void onSuccess(CtripToken token) {
            Log.i("trv2", "ctrip token fetched");
            openBookingPage(token);
        }

        @Override
        public void onFailure(int errCode, String errString) {
            // Error code 1102 opens TravelNotOpenedActivity; other errors are only logged.
            if (errCode == 1102) {
                Intent in = new Intent(self, TravelNotOpenedActivity.class);
                startActivity(in);
            }
            Log.i("trv", errCode + errString);
        }
    };

    /**
     * Receives the search credentials and starts the first order search.
     */
    private ResponseCallback<CtripToken> searchTokenCallback = new ResponseCallback<CtripToken>() {

        @Override
        public void onSuccess(CtripToken token) {
            // Storing the ticket also makes later onResume calls reload the list.
            ticket = token.getToken();
            appKey = token.getAppkey();
            try {
                loadOrders();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int errCode, String errString) {
            // Without a token no search runs, so only the dialog is closed.
            if (progress4.isShowing()) {
                progress4.dismiss();
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the list of the checked tab, which matches what the list view shows
        // because displayedOrders is a copy of that list.
        if (travelOrderTab.isChecked()) {
            openOrderDetail(travelOrders.get(position).type, position, travelOrders);
        } else {
            openOrderDetail(notTravelOrders.get(position).type, position, notTravelOrders);
        }

    }

    private void openOrderDetail(int type, int position, List<BaseTravelOrder> orders) {
        // Type 1 opens the flight detail, 2 the hotel detail and 3 the train detail, each under
        // its own extra key; any other type opens nothing.
        if (type == 1) {
            Intent intent = new Intent(self, FlightOrderDetail.class);
            intent.putExtra("FlightOrder", orders.get(position));
            startActivity(intent);
        } else if (type == 2) {
            Intent intent = new Intent(self, HotelOrderDetail.class);
            intent.putExtra("HotelOrder", orders.get(position));
            startActivity(intent);
        } else if (type == 3) {
            Intent intent = new Intent(self, TrainOrderDetail.class);
            intent.putExtra("TrainOrder", orders.get(position));
            startActivity(intent);
        }
    }

    /**
     * Sets reimbursement flags on travelOrders, then shows them.
     */
    private ResponseCallback<List<CtripOrderState>> orderStateCallback = new ResponseCallback<List<CtripOrderState>>() {

        @Override
        public void onSuccess(List<CtripOrderState> response) {
            // Response entries are paired with travelOrders by position, and an order is flagged
            // only when the entry at the same index has the same order ID and status 1. Flags are
            // only ever set to true here, never cleared.
            for (int i = 0; i < travelOrders.size(); i++) {
                CtripOrderState state = response.get(i);
                if (travelOrders.get(i).orderID.equals(state.getOrderId())) {
                    if (state.getStatus() == 1) {
                        travelOrders.get(i).isReimbursement = true;
                    }
                }
            }
            // Fills the list with travelOrders whichever tab is checked.
            displayedOrders.clear();
            displayedOrders.addAll(travelOrders);
            orderAdapter.setOrders(displayedOrders);
            updateEmptyState(orderAdapter.getCount());
            if (progress4.isShowing()) {
                progress4.dismiss();
            }
        }

        @Override
        public void onFailure(int errCode, String errString) {
            if (progress4.isShowing()) {
                progress4.dismiss();
            }
            Log.i("trv", "Fail:" + errCode + errString);
        }
    };

    @Override
    public void onSuccess(List<ExpensesList> expensesList) {
        if (selectedOrders != null) {
            selectedOrders.clear();
        }
        Bundle bundle = getIntentBundle();
        bundle.putParcelableArrayList("travelOrder", (ArrayList<ExpensesList>) expensesList);
        openActivity(TravelOrderReimburseActivity.class, bundle, 0);
    }

    @Override
    public void onFailure(int errCode, String errString) {
        // A failed save logs the error and shows its message; the selection stays as it was.
        Log.i("trv", errCode + errString);
        showToast(errString);
    }

    @Override
    protected void onDestroy() {
        // Clears the selection before the activity goes away.
        if (selectedOrders != null) {
            selectedOrders.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once the search token has arrived, the list reloads on every resume until a result comes
        // back from another activity. After
        // that the flag stays true for the rest of this activity's life, and onActivityResult does
        // the refresh instead.
        if (!returnedFromReimburse && ticket != null) {
            try {
                loadOrders();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flag is set on any returned result, so from now on onResume stops reloading.
        returnedFromReimburse = true;
        // Only request 0 returning RESULT_OK refreshes; it clears the selection and re-queries the
        // states of the last search's IDs, and the list is refilled in orderStateCallback.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            selectedOrders.clear();
            ctripApi.findCtripOrderState(selectedOrderIds, orderStateCallback);
        }
    }
}
