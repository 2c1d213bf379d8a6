/*
 * Shows the details of one hotel ticket, fetched by id, and offers a link into an external booking
 * browser. initData sets the title bar, hides the pay-number and phone rows, and renders the link
 * label. initListener reads the ticket id from the launching bundle and starts the fetch behind a
 * progress dialog. ticketCallback then fills the views through showTicket, or closes the screen on
 * failure. The link's click listener is attached in initEvents and requests a login token;
 * ctripCallback opens the browser when the token arrives.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.TravelBookApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.entity.PassengerInfoBean;
import net.quanotec.app.yodoosaas.entity.TicketBean;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class HotelDetailActivity extends BaseActivity implements OnClickListener{
	@ViewInject(R.id.tv_detail_title)
	private TextView detailTitleView;
	@ViewInject(R.id.tv_hotel_name)
	private TextView hotelNameView;
	@ViewInject(R.id.tv_hotel_indate)
	private TextView indateView;
	@ViewInject(R.id.tv_hotel_address)
	private TextView addressView;
	@ViewInject(R.id.img_status)
	private ImageView statusImage;
	@ViewInject(R.id.tv_hotel_phoe)
	private TextView phoneView;
	@ViewInject(R.id.tv_orderid)
	private TextView orderIdView;
	@ViewInject(R.id.tv_order_count_amount)
	private TextView amountView;
	@ViewInject(R.id.lay_peers_msg)
	private LinearLayout passengersLayout;
	@ViewInject(R.id.tv_flight_detail_name)
	private TextView contactNameView;
	@ViewInject(R.id.tv_flight_detail_mobile)
	private TextView contactTelView;
	@ViewInject(R.id.tv_flight_detail_payname)
	private TextView payerNameView;
	@ViewInject(R.id.tv_flight_detail_payno)
	private TextView payNoView;
	@ViewInject(R.id.tv_hotel_todate)
	private TextView toDateView;
	@ViewInject(R.id.tv_activity_to_ctrip)
	private TextView ctripButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_detail);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		getBackButton().setText(R.string.back);
		getTitleView().setText(R.string.title_hotel_detail_title);
		payNoView.setVisibility(View.GONE);
		phoneView.setVisibility(View.GONE);
		// The label holds HTML, so Html.fromHtml renders its markup rather than showing the tags
		// as text.
		String label = getResources().getString(R.string.label_return_toctrip);
		ctripButton.setText(Html.fromHtml(label));
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		// getInt returns 0 when the "ticketBeanID" key is absent, so a missing extra fetches id 0.
		final int id = this.getIntentBundle().getInt("ticketBeanID");
		TravelBookApi api = TravelBookApi.getInstance(this);
		showProgress(this).show();
		api.findTicketDetail(id, ticketCallback);
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		ctripButton.setOnClickListener(this);
	}
	
	private void showTicket(TicketBean ticket) {
		final String cityName = ticket.getCityName();
		final String roomName = ticket.getRoomName();
		final int roomNum = ticket.getRoomNum();
		final String numValue = getString(R.string.label_hotel_roomnum, roomNum);
		final int breakFast = ticket.getBreakfast();
		// Any positive breakfast value shows the with-breakfast label; zero or a negative value
		// shows the no-breakfast label.
		final String breakValue = breakFast > 0 ? getString(R.string.label_yes_breakfast) : getString(R.string.label_un_breakfast);
		final double discount = ticket.getDiscount();
		// The title is built as "<room count label> | <breakfast label>".
		StringBuilder title = new StringBuilder();
		title.append(numValue).append(" | ").append(breakValue);
		detailTitleView.setText(title.toString());
		hotelNameView.setText(ticket.getOrderName());
		// Date reads getStartDate as milliseconds since the epoch before it is formatted with the
		// shared date format.
		Date d = new Date(ticket.getStartDate());
		final String dateStr = CommonConfig.dateFormat.format(d);
		indateView.setText(getString(R.string.lable_hotel_indate, dateStr));
		addressView.setText(getString(R.string.lable_hotel_address, ticket.getDetailAddress()));
		final int status = ticket.getStatus();
		statusImage.setImageResource(getStatusIcon(status));
		orderIdView.setText(ticket.getOrderId());
		amountView.setText(getString(R.string.lable_invoice_item_amount_value, ticket.getAmount()));
		List<PassengerInfoBean> passengers = ticket.getPassengers();
		// With no passengers, the layout is neither cleared nor filled.
		if (passengers != null && passengers.size() > 0) {
			addPassengerViews(this, passengers, passengersLayout);
		}
		
		contactNameView.setText(ticket.getContactName());
		contactTelView.setText(ticket.getContactTel());
		// Pay type 1 is shown as personal payment; any other value is shown as enterprise payment.
		payerNameView.setText(ticket.getPayType() == 1 ? getString(R.string.lable_personal_payment) : getString(R.string.lable_enterprise_payment));
		
		// The to-date row is filled with the ticket's delivery address field.
		final String label = ticket.getDeliveryAddress();
		toDateView.setText(label);
	}
	
	/**
	 * Rebuilds the passenger list. Each passenger gets one inflated row showing the name and the
	 * ID type joined to the ID number.
	 */
	private void addPassengerViews(final BaseActivity activity, List<PassengerInfoBean> passengers, LinearLayout mPer) {
		// Clearing first keeps a repeated call from stacking duplicate rows.
		mPer.removeAllViews();
		final int screenWidth = activity.screenWidth;
		final int dp12 = activity.getResources().getDimensionPixelSize(R.dimen.margin_twelve);
		final int paddingX = mPer.getPaddingLeft() + mPer.getPaddingRight();
		int width = screenWidth - paddingX;
		for (int i = 0; i < passengers.size(); i++) {
			View peer = View.inflate(activity, R.layout.item_flight_detail, null);
			
			PassengerInfoBean bean = passengers.get(i);
			TextView nameText = (TextView) peer.findViewById(R.id.tv_item_name);
			TextView idText = (TextView) peer.findViewById(R.id.tv_item_cardno);
			View line =  peer.findViewById(R.id.view_line);
			
			nameText.setText(bean.getPassengerName());
			String idType = bean.getIdType();
			String cardno = bean.getIdNum();
			idText.setText(idType + cardno);
			// The ID line is hidden when the number is empty, even if an ID type is present.
			idText.setVisibility(!TextUtils.isEmpty(cardno) ? View.VISIBLE : View.GONE);
			
			LinearLayout.LayoutParams areaParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Only the last row drops its divider. For example, with three passengers, rows 0 and
			// 1 show it and row 2 does not.
			line.setVisibility(i == passengers.size() - 1 ? View.GONE : View.VISIBLE);
			mPer.addView(peer, areaParams);
		}
	}
	
	/**
	 * Status 1 and status 2 each get their own icon; every other value, including 0, gets the
	 * confirm icon.
	 */
	private int getStatusIcon(int status) {
		return status == 1 ? R.drawable.z_checkin_hotel : 
			status == 2 ? R.drawable.z_yibaoxiao : R.drawable.z_confirm_img;
	}
	
	/**
	 * Both outcomes dismiss the progress dialog opened in initListener. A failed fetch finishes
	 * the screen instead of leaving its views empty.
	 */
	private HttpRequest.ResponseCallback<TicketBean> ticketCallback = new HttpRequest.ResponseCallback<TicketBean>() {

		@Override
		public void onSuccess(TicketBean data) {
			dismissProgress();
			showTicket(data);
		}

		@Override
		public void onFailure(int errorCode, String msg) {
			dismissProgress();
			finish();
		}
	};

	@Override
	public void onClick(View v) {
		if (v == ctripButton) {
			TravelBookApi api = TravelBookApi.getInstance(this);
			api.loginNewCtripToken(0, 1, 1, ctripCallback);
		}
	}
	
	/**
	 * On success, opens the browser activity with the token and an initial page of "Home". On
	 * failure, only codes 1102 and 1103 open TravelNotOpenedActivity; any other failure does
	 * nothing.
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
		public void onFailure(int errorCode, String msg) {
			if (errorCode == 1102 || errorCode == 1103) {
				Intent intent = new Intent(self, TravelNotOpenedActivity.class);
				startActivity(intent);
			}
		}
	};
}
