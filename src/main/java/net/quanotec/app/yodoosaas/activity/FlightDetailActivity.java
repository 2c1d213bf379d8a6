/*
 * Shows the details of one flight ticket. initListener reads ticketBeanID from the intent bundle,
 * shows a progress dialog and calls TravelBookApi.findTicketDetail. ticketCallback then dismisses
 * the progress and either fills the screen through showTicket or finishes the activity. Tapping
 * the link text asks for a new token with loginNewCtripToken: on success CtripBrowserActivity
 * opens at the "Home" page, failure codes 1102 and 1103 open TravelNotOpenedActivity, and other
 * failures do nothing.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import net.quanotec.app.yodoosaas.util.AlarmUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 *  机票详情
 */
public class FlightDetailActivity extends BaseActivity {

	@ViewInject(R.id.tv_detail_title)
	private TextView detailTitle;

	@ViewInject(R.id.tv_flight_startday)
	private TextView startDayText;

	@ViewInject(R.id.tv_flight_endday)
	private TextView endDayText;

	@ViewInject(R.id.tv_flight_startdate)
	private TextView startDateText;

	@ViewInject(R.id.tv_flight_enddate)
	private TextView endDateText;

	@ViewInject(R.id.tv_flight_fromaddress)
	private TextView fromAddressText;

	@ViewInject(R.id.tv_flight_toaddress)
	private TextView toAddressText;

	@ViewInject(R.id.img_status)
	private ImageView statusImage;

	@ViewInject(R.id.tv_orderid)
	private TextView orderIdText;

	@ViewInject(R.id.tv_order_count_amount)
	private TextView orderAmountText;

	@ViewInject(R.id.tv_flight_price)
	private TextView priceText;

	@ViewInject(R.id.tv_fuel_oil)
	private TextView fuelOilText;

	@ViewInject(R.id.lay_peers_msg)
	private LinearLayout peersLayout;

	@ViewInject(R.id.tv_flight_detail_name)
	private TextView contactNameText;

	@ViewInject(R.id.tv_flight_detail_mobile)
	private TextView contactMobileText;

	@ViewInject(R.id.tv_flight_detail_payname)
	private TextView payTypeText;

	@ViewInject(R.id.tv_flight_dispatch_msg)
	private TextView deliveryAddressText;
	
	@ViewInject(R.id.tv_activity_to_ctrip)
	private TextView ctripLinkText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flight_detail);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		Button btn = getBackButton();
		btn.setText(R.string.back);

		TextView title = getTitleView();
		title.setText(R.string.lable_flight_detail_title);
		
		String ctrip = getResources().getString(R.string.label_return_toctrip);
		// The string resource is parsed as HTML so that its markup shows as link styling.
		ctripLinkText.setText(Html.fromHtml(ctrip));
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		Bundle bundle = getIntentBundle();
		// Bundle.getInt returns 0 when the key is absent, so a missing id is requested as ticket
		// 0.
		int ticketBeanID = bundle.getInt("ticketBeanID");

		TravelBookApi travelBookApi = TravelBookApi.getInstance(this);
		// Both branches of ticketCallback dismiss this progress dialog.
		showProgress(this).show();
		travelBookApi.findTicketDetail(ticketBeanID, ticketCallback);
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		// 返回携程网页
		ctripLinkText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TravelBookApi travelBookApi = TravelBookApi.getInstance(FlightDetailActivity.this);
				travelBookApi.loginNewCtripToken(0, 0, 1, ctripTokenCallback);
			}
		});
	}

	private void showTicket(TicketBean ticketBean) {
		// 显示title
		String orderName = ticketBean.getOrderName();
		String levelName = ticketBean.getLevelName();
		double discount = ticketBean.getDiscount();
		// Parts are joined with " | ": the level is added only when it is not empty, and the
		// discount only when it is above 0. A ticket with an empty level and discount 0 shows the
		// order name alone.
		StringBuilder title = new StringBuilder();
		title.append(orderName);
		if (!TextUtils.isEmpty(levelName)) {
			title.append(" | ").append(levelName);
		}
		if (discount > 0) {
			title.append(" | ").append(self.getString(R.string.value_discount, discount));
		}
		detailTitle.setText(title.toString());

		Date st = new Date(ticketBean.getStartDate());
		Date et = new Date(ticketBean.getEndDate());
		String startHourTime = CommonConfig.minuteFormat.format(st);
		String endHourTime = CommonConfig.minuteFormat.format(et);

		// 起飞降落时间
		String sDate = CommonConfig.chineseDateFormat.format(st);
		String eDate = CommonConfig.chineseDateFormat.format(et);

		String sWeekDay = AlarmUtil.getWeekDayName(self, st);
		String eWeekDay = AlarmUtil.getWeekDayName(self, et);

		// Date strings longer than five characters lose their first five characters, and shorter
		// ones are kept as they are.
		sDate = TextUtils.isEmpty(sDate) ? sDate : sDate.length() > 5 ? sDate.substring(5) : sDate;
		eDate = TextUtils.isEmpty(eDate) ? eDate : eDate.length() > 5 ? eDate.substring(5) : eDate;
		// Time strings longer than twelve characters keep only the part from index 10 on; for
		// example, a 16-character string keeps its last 6 characters, while strings of twelve or
		// fewer are left unchanged.
		startHourTime = TextUtils.isEmpty(startHourTime) ? startHourTime : startHourTime.length() > 12 ? startHourTime
				.substring(10) : startHourTime;
		endHourTime = TextUtils.isEmpty(endHourTime) ? endHourTime : endHourTime.length() > 12 ? endHourTime.substring(10) : endHourTime;
		startDayText.setText(startHourTime);
		endDayText.setText(endHourTime);

		// The weekday name is appended directly, with no separator.
		startDateText.setText(sDate + sWeekDay);
		endDateText.setText(eDate + eWeekDay);

		// 来自去向
		fromAddressText.setText(ticketBean.getStartPortName());
		toAddressText.setText(ticketBean.getEndPortName());

		// 订单状态
		int statusValue = ticketBean.getStatus();
		statusImage.setImageResource(statusIcon(statusValue));
		orderIdText.setText(ticketBean.getOrderId());
		orderAmountText.setText(getString(R.string.lable_invoice_item_amount_value, ticketBean.getAmount()));
		// 金额
		priceText.setText(getString(R.string.lable_invoice_item_amount_value, ticketBean.getPrice()));
		fuelOilText.setText(getString(R.string.lable_invoice_item_amount_value, ticketBean.getFuelPrice()));
		// 联程人
		List<PassengerInfoBean> passengerInfoBens = ticketBean.getPassengers();
		// Rows are rebuilt only for a non-empty list; a null or empty list leaves peersLayout
		// unchanged.
		if (passengerInfoBens != null && passengerInfoBens.size() > 0) {
			addPassengers(this, passengerInfoBens, peersLayout);
		}
		// 订购人信息
		contactNameText.setText(ticketBean.getContactName());
		contactMobileText.setText(ticketBean.getContactTel());
		// 支付方式
		payTypeText.setText(ticketBean.getPayType() == 1 ? getString(R.string.lable_personal_payment) : getString(R.string.lable_enterprise_payment));
		deliveryAddressText.setText(ticketBean.getDeliveryAddress());
	}

	private void addPassengers(BaseActivity activity, List<PassengerInfoBean> passengerInfoBens, LinearLayout con) {
		// Clearing first keeps a repeated call from duplicating rows. Each row shows the name,
		// plus the id type joined directly to the id number, and its divider is hidden on the last
		// row only; with three passengers, rows 0 and 1 keep their divider.
		con.removeAllViews();
		int defaultMargin = activity.getResources().getDimensionPixelSize(R.dimen.margin_twelve);
		int padding = con.getPaddingLeft() + con.getPaddingRight();
		int conWidth = activity.screenWidth;
		int itemWidth = conWidth - padding;
		int size = passengerInfoBens.size();
		for (int i = 0; i < size; i++) {
			View v = View.inflate(activity, R.layout.item_flight_detail, null);
			TextView nameText = (TextView) v.findViewById(R.id.tv_item_name);
			TextView cardnoText = (TextView) v.findViewById(R.id.tv_item_cardno);
			View viewline = v.findViewById(R.id.view_line);
			PassengerInfoBean bean = passengerInfoBens.get(i);
			nameText.setText(bean.getPassengerName());
			cardnoText.setText(bean.getIdType() + bean.getIdNum());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (i == size - 1) {
				viewline.setVisibility(View.GONE);
			} else {
				viewline.setVisibility(View.VISIBLE);
			}
			con.addView(v, lp);
		}
	}

	private int statusIcon(int status) {
		// Status 1 maps to z_finish_out and 2 to z_yibaoxiao, and every other value falls back to
		// z_confirm_img.
		return status == 1 ? R.drawable.z_finish_out : status == 2 ? R.drawable.z_yibaoxiao : R.drawable.z_confirm_img;
	}

	/**
	 * The callback is a field, so it exists before initListener passes it to findTicketDetail.
	 */
	private HttpRequest.ResponseCallback<TicketBean> ticketCallback = new HttpRequest.ResponseCallback<TicketBean>() {

		@Override
		public void onSuccess(TicketBean data) {
			dismissProgress();
			showTicket(data);
		}

		@Override
		public void onFailure(int errCode, String message) {
			dismissProgress();
			// On failure the screen closes without a message.
			finish();
		}

	};
	
	private HttpRequest.ResponseCallback<CtripToken> ctripTokenCallback = new HttpRequest.ResponseCallback<CtripToken>() {

		@Override
		public void onSuccess(CtripToken data) {
			logError("data===received");
			Intent intent = new Intent(self, CtripBrowserActivity.class);
			// The token travels as an intent extra, so CtripToken must be Parcelable or
			// Serializable.
			intent.putExtra("CtripToken", data);
			// 跳转携程首页
			intent.putExtra("InitPage", "Home");
			startActivity(intent);
		}

		@Override
		public void onFailure(int errCode, String message) {
			// Only these two error codes lead anywhere; any other failure is silently ignored.
			if (errCode == 1102 || errCode == 1103) {
				Intent intent = new Intent(self, TravelNotOpenedActivity.class);
				startActivity(intent);
			}
		}
	};
}
