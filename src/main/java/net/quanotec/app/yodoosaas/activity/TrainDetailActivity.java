/*
 * Shows one train ticket order. initListener takes "ticketBeanID" from the intent bundle, shows a
 * progress dialog and asks TravelBookApi for the ticket. ticketCallback then either fills the
 * screen through fillTicket or closes the activity. fillTicket spreads the TicketBean over the
 * injected views: it builds the title line, the date and time labels and the status icon, and
 * inflates one row per passenger. Separately, a tap on the Ctrip link requests a new Ctrip token,
 * and ctripCallback opens either CtripBrowserActivity on its home page or the not-opened screen.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.api.TravelBookApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.entity.PassengerInfoBean;
import net.quanotec.app.yodoosaas.entity.TicketBean;
import net.quanotec.app.yodoosaas.util.AlarmUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * @ClassName: TrainDetailActivity
 * @Description: 火车订单详情
 */
public class TrainDetailActivity extends BaseActivity {

    @ViewInject(R.id.tv_detail_title)
    private TextView titleView4;
    
    @ViewInject(R.id.tv_flight_startday)
    private TextView startDayView;
    
    @ViewInject(R.id.tv_flight_endday)
    private TextView endDayView;
    
    @ViewInject(R.id.tv_flight_startdate)
    private TextView startDateView;
    
    @ViewInject(R.id.tv_flight_enddate)
    private TextView endDateView;
    
    @ViewInject(R.id.tv_flight_fromaddress)
    private TextView fromAddressView;
    
    @ViewInject(R.id.tv_flight_toaddress)
    private TextView toAddressView;
    
    @ViewInject(R.id.img_status)
    private ImageView statusImage;
    
    @ViewInject(R.id.tv_orderid)
    private TextView orderIdView;
    
    @ViewInject(R.id.tv_order_count_amount)
    private TextView amountView;
    
    @ViewInject(R.id.lay_peers_msg)
    private LinearLayout passengersLayout;
    
    @ViewInject(R.id.tv_flight_detail_name)
    private TextView contactNameView;
    
    @ViewInject(R.id.tv_flight_detail_mobile)
    private TextView contactMobileView;

    @ViewInject(R.id.tv_flight_detail_payname)
    private TextView payNameView;
    
    @ViewInject(R.id.tv_flight_detail_payno)
    private TextView payNoView;
    
    @ViewInject(R.id.tv_flight_dispatch_msg)
    private TextView dispatchMsgView;
    
    @ViewInject(R.id.tv_activity_to_ctrip)
    private TextView toCtripView;
    
    /**
     * Handles the detail request started in initListener. Both branches dismiss the progress
     * dialog first, and any failure finishes the activity because there is no ticket to show.
     */
    private HttpRequest.ResponseCallback<TicketBean> ticketCallback = new HttpRequest.ResponseCallback<TicketBean>() {

        @Override
        public void onSuccess(TicketBean entity) {
            dismissProgress();
            fillTicket(entity);
        }

        @Override
        public void onFailure(int arg0, String arg1) {
            dismissProgress();
            finish();
        }
    };
    
    /**
     * Receives the token requested by the Ctrip link and passes it on as the "CtripToken" extra,
     * with "InitPage" set to "Home". On failure only codes 1102 and 1103 lead anywhere, to
     * TravelNotOpenedActivity; any other failure leaves the user on this screen with no message.
     */
    private HttpRequest.ResponseCallback<CtripToken> ctripCallback = new HttpRequest.ResponseCallback<CtripToken>() {

        @Override
        public void onSuccess(CtripToken data) {
            logError("data===received");
            Intent intent = new Intent(self, CtripBrowserActivity.class);
            intent.putExtra("CtripToken", data);
            intent.putExtra("InitPage", "Home");
            startActivity(intent);
        }

        @Override
        public void onFailure(int code, String msg) {
            if (code == 1102 || code == 1103) {
                Intent intent = new Intent(self, TravelNotOpenedActivity.class);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_detail);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getBackButton().setText(R.string.back);
        getTitleView().setText(R.string.lable_train_detail_title);

        // Nothing in this class makes the payment number visible again, and fillTicket never sets
        // its text.
        payNoView.setVisibility(View.GONE);
        
        String fromCtripString = getResources().getString(R.string.label_return_toctrip);
        // The label resource is parsed as HTML, so its markup is rendered rather than shown as
        // plain text.
        toCtripView.setText(Html.fromHtml(fromCtripString));
    }
    
    @Override
    public void initListener(Bundle savedInstanceState) {
        Bundle bundle = getIntentBundle();
        // getInt returns 0 when the key is absent, so a missing ID is still sent with the request
        // as 0.
        int ticketBeanID = bundle.getInt("ticketBeanID");
        
        TravelBookApi mh = TravelBookApi.getInstance(this);
        // The dialog is shown before the call so that either callback branch has a dialog to
        // dismiss.
        showProgress(this).show();
        mh.findTicketDetail(ticketBeanID, ticketCallback);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        toCtripView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                TravelBookApi mh = TravelBookApi.getInstance(TrainDetailActivity.this);
				// Each tap issues a fresh token request, and every result goes to the shared
				// ctripCallback.
				mh.loginNewCtripToken(0, 0, 1, ctripCallback );
			}
		});
    }

    /**
     * Worked title example: order name "A", level "B" and discount 0 give "A | B". An empty level
     * drops its part, and a discount above zero adds a third part formatted through
     * value_discount.
     */
    private void fillTicket(TicketBean ticket) {
        String launchName = ticket.getOrderName();
        String gradeName = ticket.getLevelName();
        double ticketDiscount = ticket.getDiscount();
        StringBuilder titleBuilder = new StringBuilder();
        titleBuilder.append(launchName);
        if (!TextUtils.isEmpty(gradeName)) {
            titleBuilder.append(" | ").append(gradeName);
        }
        if (ticketDiscount > 0) {
            titleBuilder.append(" | ").append(self.getString(R.string.value_discount, ticketDiscount));
        }
        titleView4.setText(titleBuilder.toString());

        // Date format
        Date start = new Date(ticket.getStartDate());
        Date end = new Date(ticket.getEndDate());
        String startDatetime = CommonConfig.minuteFormat.format(start);
        String endDatetime = CommonConfig.minuteFormat.format(end);
        String startDate = CommonConfig.chineseDateFormat.format(start);
        String endDate = CommonConfig.chineseDateFormat.format(end);
        String startWeekDay = AlarmUtil.getWeekDayName(self, start);
        String endWeekDay = AlarmUtil.getWeekDayName(self, end);
        // Each cut runs only when the formatted text is longer than the cut point, so a short or
        // empty value is shown whole instead of throwing. The two date strings lose their first
        // five characters.
        if (!TextUtils.isEmpty(startDate) && startDate.length() > 5) {
            startDate = startDate.substring(5);
        }
        if (!TextUtils.isEmpty(endDate) && endDate.length() > 5) {
            endDate = endDate.substring(5);
        }
        // The time strings keep everything from index 10 onward, but only when they are longer
        // than 12 characters; a 16-character value would keep its last 6 characters.
        if (!TextUtils.isEmpty(startDatetime) && startDatetime.length() > 12) {
            startDatetime = startDatetime.substring(10);
        }
        if (!TextUtils.isEmpty(endDatetime) && endDatetime.length() > 12) {
            endDatetime = endDatetime.substring(10);
        }
        startDayView.setText(startDatetime);
        endDayView.setText(endDatetime);
        // The weekday name from AlarmUtil is appended directly after the shortened date, with no
        // separator.
        startDateView.setText(startDate + startWeekDay);
        endDateView.setText(endDate + endWeekDay);

        // from - to
        fromAddressView.setText(ticket.getStartPortName());
        toAddressView.setText(ticket.getEndPortName());
        // status
        int statusKey = ticket.getStatus();
        statusImage.setImageResource(getStatusIcon(statusKey));

        // order information
        orderIdView.setText(ticket.getOrderId());
        amountView.setText(getString(R.string.lable_invoice_item_amount_value, ticket.getAmount()));

        // Rows are rebuilt only for a non-empty list; with no passengers, the layout keeps
        // whatever children it already had.
        List<PassengerInfoBean> passengers = ticket.getPassengers();
        if (passengers != null && passengers.size() > 0) {
            addPassengerViews(this, passengers, passengersLayout);
        }

        // Contact
        contactNameView.setText(ticket.getContactName());
        contactMobileView.setText(ticket.getContactTel());

        // Payment
        payNameView.setText(ticket.getPayType() == 1 ? getString(R.string.lable_personal_payment)
                : getString(R.string.lable_enterprise_payment));

        // Dispatch
        dispatchMsgView.setText(ticket.getDeliveryAddress());
    }

    /**
     * Clears the container first so new rows are not stacked after earlier ones. It then inflates
     * one item_flight_detail row per passenger and appends it at full width.
     */
    private void addPassengerViews(BaseActivity activity, List<PassengerInfoBean> passengers, LinearLayout viewGourp) {
        viewGourp.removeAllViews();
        activity.getResources().getDimensionPixelSize(R.dimen.margin_twelve);
        int width = activity.screenWidth - viewGourp.getPaddingLeft() - viewGourp.getPaddingRight();
        
        for (int i = 0; i < passengers.size(); i++) {
            View child = View.inflate(activity, R.layout.item_flight_detail, null);
            TextView name = (TextView) child.findViewById(R.id.tv_item_name);
            TextView cardno = (TextView) child.findViewById(R.id.tv_item_cardno);
            View line = (View) child.findViewById(R.id.view_line);
    
            PassengerInfoBean passenger = passengers.get(i);
            name.setText(passenger.getPassengerName());
            // The ID type and ID number are joined with no separator between them.
            cardno.setText(passenger.getIdType() + passenger.getIdNum());
    
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
    
            // Only the last row hides its divider line: with three passengers, rows 0 and 1 show
            // it and row 2 does not.
            if (i == (passengers.size() - 1)) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
            viewGourp.addView(child, layoutParams);
        }
    }

    /**
     * Maps the ticket status to a badge drawable. Statuses 1 and 2 each have their own drawable,
     * and every other value, including 0 or a negative, falls back to z_confirm_img.
     */
    private int getStatusIcon(int status) {
        int resId;

        if (status == 1) {
            resId = R.drawable.z_finish_out;
        } else if (status == 2) {
            resId = R.drawable.z_yibaoxiao;
        } else {
            resId = R.drawable.z_confirm_img;
        }

        return resId;
    }
}
