/*
 * Shows one travel booking, loaded by the id in the intent bundle, and lets the user start a Ctrip
 * reservation from it. initData reads the id and two flags, shows a progress dialog and calls
 * loadTravelBook. travelBookCallback then hands the result to bindTravelBook, which fills the
 * views, decides which reserve buttons and rows are visible, and lists the tickets. A reserve
 * click records clickedView and requests a Ctrip token; on success getInitPage picks the starting
 * page for CtripBrowserActivity. Tapping a ticket opens a train, flight or hotel detail screen,
 * chosen by its ticket type.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.TravelCtripQueryAdapter;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.TravelBookApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.entity.NewTravelBookDTO;
import net.quanotec.app.yodoosaas.entity.TicketBean;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class TravelCtripQueryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.tv_departure_time)
    private TextView departureTimeView;
    @ViewInject(R.id.tv_end_time)
    private TextView endTimeView;
    @ViewInject(R.id.tv_departure_city)
    private TextView departureCityView;
    @ViewInject(R.id.tv_to_city)
    private TextView toCityView;
    @ViewInject(R.id.tv_travel_ctrip_query_remark)
    private TextView remarkView;
    @ViewInject(R.id.btn_ctrip_hotel_reserve)
    private Button hotelReserveButton;
    @ViewInject(R.id.btn_ctrip_tomark_reserve)
    private Button transportReserveButton;
    @ViewInject(R.id.lv_ctrip_query)
    private ListView queryListView;
    @ViewInject(R.id.ll_ctrip_query_outtype)
    private LinearLayout outTypeLayout;
    @ViewInject(R.id.tv_ctrip_query_outtype)
    private TextView outTypeView;
    @ViewInject(R.id.view_line)
    private View dividerView;
    @ViewInject(R.id.ll_ctrip_query_hotel)
    private LinearLayout hotelLayout;
    @ViewInject(R.id.tv_ctrip_query_hotel)
    private TextView hotelView;

    /**
     * Holds the booking's tickets; bindTravelBook fills it and onItemClick reads items back
     * through the ListView.
     */
    private TravelCtripQueryAdapter adapter;
    //最近点击的预订按钮,决定携程的初始页面
    private View clickedView;
    /**
     * Copied from the book's tbType; 1 is shown with the train label and 2 with the flight label,
     * and it also selects the initial Ctrip page.
     */
    private int travelType;

    /**
     * Read under the key "travelBookID", but reserve writes it back under "travelBookId".
     */
    private int travelBookId;
    /**
     * Read from "sing_edit"; both reserve buttons stay hidden unless this is true.
     */
    private boolean isSingleEdit;
    /**
     * Read from "tripmode_hotel"; it only controls whether the out-type row, the hotel row and the
     * divider are shown.
     */
    private boolean isHotelMode;
    /**
     * The intent bundle, kept so that reserve can add keys to it and the token failure path can
     * pass it on to CtripUnOpenActivity.
     */
    private Bundle arguments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_ctrip_query);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new TravelCtripQueryAdapter(this);
        queryListView.setAdapter(adapter);
        arguments = getIntentBundle();
        travelBookId = arguments.getInt("travelBookID");
        isSingleEdit = arguments.getBoolean("sing_edit", false);
        isHotelMode = arguments.getBoolean("tripmode_hotel", false);
        logError("singEdit=" + isSingleEdit + "=tripmode_hotel==" + isHotelMode);
        showProgress(this).show();
        // The progress dialog shown above is dismissed in both branches of travelBookCallback.
        BusinessApi.getInstance(this).loadTravelBook(travelBookId, travelBookCallback);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.lable_travel_title);
        setBackTitleRes(R.string.back);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        queryListView.setOnItemClickListener(this);
    }

    private HttpRequest.ResponseCallback<NewTravelBookDTO> travelBookCallback = new HttpRequest.ResponseCallback<NewTravelBookDTO>() {
        @Override
        public void onSuccess(NewTravelBookDTO book) {
            dismissProgress();
            bindTravelBook(book);
        }

        @Override
        public void onFailure(int code, String message) {
            dismissProgress();
            // Without booking data travelType is unknown, so both reservation entry points are
            // hidden.
            hotelReserveButton.setVisibility(View.GONE);
            transportReserveButton.setVisibility(View.GONE);
        }
    };

    /**
     * A null book leaves every view as laid out, including the default visibility of the buttons.
     */
    private void bindTravelBook(NewTravelBookDTO travelBook) {
        if (travelBook != null) {
            long startTime = travelBook.getStartTime();
            long endTime = travelBook.getEndTime();
            // A start or end time of zero or less leaves that view's text unchanged instead of
            // formatting the epoch.
            if (startTime > 0) {
                departureTimeView.setText(CommonConfig.dateFormat.format(new Date(startTime)));
            }
            if (endTime > 0) {
                endTimeView.setText(CommonConfig.dateFormat.format(new Date(travelBook.getEndTime())));
            }
            departureCityView.setText(travelBook.getStartCity());
            toCityView.setText(travelBook.getToCity());
            // The remark is inserted into the value_remark format string, not shown raw.
            String remarkStr = getResources().getString(R.string.value_remark, travelBook.getRemark());
            remarkView.setText(remarkStr);
            boolean isHotel = travelBook.isHotelBooking();
            travelType = travelBook.getTbType();
            outTypeLayout.setVisibility(isHotelMode ? View.VISIBLE : View.GONE);
            hotelLayout.setVisibility(isHotelMode ? View.VISIBLE : View.GONE);
            dividerView.setVisibility(isHotelMode ? View.VISIBLE : View.GONE);
            if (isHotelMode) {
                hotelView.setText(isHotel ? R.string.btn_yes : R.string.btn_no);
                String travelTypeName = null;
                // Any tbType other than 1 or 2 leaves travelTypeName null, so the out-type text is
                // not overwritten.
                if (travelType == 1) {
                    travelTypeName = getString(R.string.lable_travel_train);
                } else if (travelType == 2) {
                    travelTypeName = getString(R.string.lable_travel_fly);
                }
                if (!TextUtils.isEmpty(travelTypeName)) {
                    outTypeView.setText(travelTypeName);
                }
            }
            // Each button needs isSingleEdit plus its own condition; for example, with
            // isSingleEdit true, a hotel booking and tbType 3, only the hotel button shows.
            hotelReserveButton.setVisibility(isSingleEdit && isHotel ? View.VISIBLE : View.GONE);
            transportReserveButton.setVisibility(isSingleEdit && (travelType == 1 || travelType == 2) ? View.VISIBLE : View.GONE);
            List<TicketBean> ticketBeans = travelBook.getTicketBean();
            // A null or empty ticket list adds nothing and skips the height adjustment.
            if (ticketBeans != null && ticketBeans.size() > 0) {
                adapter.addAll(ticketBeans);
                adapter.notifyDataSetChanged();
                NetworkUtil.setListViewHeight(this, queryListView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Stored before reserve runs because getInitPage reads it, both when filling the bundle
        // and again in the token callback.
        clickedView = v;
        switch (v.getId()) {
            case R.id.btn_ctrip_hotel_reserve:
                // 1 is the hotel reservation and 0 is transport; the value goes into
                // "hotelBooking" and also to loginNewCtripToken.
                reserve(1);
                break;
            case R.id.btn_ctrip_tomark_reserve:
                reserve(0);
                break;
        }
    }

    private void reserve(int reserveType) {
        // Written into the shared arguments bundle so that CtripUnOpenActivity receives them if
        // the token request fails with 1102 or 1103.
        arguments.putInt("travelBookId", travelBookId);
        arguments.putInt("hotelBooking", reserveType);
        arguments.putString("InitPage", getInitPage());
        TravelBookApi api = TravelBookApi.getInstance(this);
        showProgress(this).show();
        api.loginNewCtripToken(travelBookId, reserveType, 1, ctripTokenCallback);
    }

    private HttpRequest.ResponseCallback<CtripToken> ctripTokenCallback = new HttpRequest.ResponseCallback<CtripToken>() {
        @Override
        public void onSuccess(CtripToken data) {
            dismissProgress();
            logError("data===received");
            Intent intent = new Intent(self, CtripBrowserActivity.class);
            intent.putExtra("CtripToken", data);
            intent.putExtra("InitPage", getInitPage());
            startActivity(intent);
        }

        @Override
        public void onFailure(int code, String message) {
            dismissProgress();
            // Any other failure code only dismisses the progress dialog, with no message and no
            // navigation.
            if (code == 1102 || code == 1103) {
                openActivity(CtripUnOpenActivity.class, arguments);
            }
        }
    };

    /**
     * Returns "Home" when no reserve button has been clicked. The hotel button gives
     * "HotelSearch", and the transport button gives "TrainSearch" for travelType 1 and
     * "FlightSearch" for any other value.
     */
    private String getInitPage() {
        String title = "Home";
        if (clickedView != null) {
            switch (clickedView.getId()) {
                case R.id.btn_ctrip_hotel_reserve:
                    title = "HotelSearch";
                    break;
                case R.id.btn_ctrip_tomark_reserve:
                    title = travelType == 1 ? "TrainSearch" : "FlightSearch";
                    break;
            }
        }
        return title;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TicketBean ticketBean = (TicketBean) parent.getItemAtPosition(position);
        // The ticket id is added under "ticketBeanID"; ticket types other than 1, 2 and 3 open
        // nothing.
        Bundle arguments = getIntentBundle();
        arguments.putInt("ticketBeanID", ticketBean.getId());
        switch (ticketBean.getTicketType()) {
            case 1:
                openActivity(TrainDetailActivity.class, arguments);
                break;
            case 2:
                openActivity(FlightDetailActivity.class, arguments);
                break;
            case 3:
                openActivity(HotelDetailActivity.class, arguments);
                break;
        }
    }
}
