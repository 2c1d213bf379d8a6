/*
 * Shows a hotel order that the caller passes as a serialized HotelOrder extra, one field per text
 * view. initData looks up every view by id, and initListener reads the order and fills those
 * views. The lookups must happen before the fill, or the setText calls would run on unset fields.
 * Numeric fields become text through empty-string concatenation, the check-in and arrival times
 * through toString, and the price and total amount through DateUtil.formatAmount.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.entity.HotelOrder;
import net.quanotec.app.yodoosaas.util.DateUtil;

/**
 * 酒店订单详情
 * */
public class HotelOrderDetail extends BaseActivity {
	/**
	 * Views are bound by explicit findViewById calls in initData, not by injection.
	 */
	private TextView mOrder_id;
	private TextView mOrder_status;
	private TextView mPublic_private;
	private TextView mPayment_method;// 支付方式
	private TextView mPayment_type;// 付款方式
	private TextView mOrder_time;// 订单提交时间

	private TextView mCheckIn;
	private TextView mTel;
	private TextView mcheckInTime;
	private TextView mArriveTime;

	private TextView mCityName;
	private TextView mHotelName;
	private TextView mStar;
	private TextView mRoomType;
	private TextView mCheckInDay;
	private TextView mRoomNumber;
	private TextView mCurrency;
	private TextView mRoomPrice;
	private TextView mAmount;// 订单总金额

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_order_detail);
		setTitle(R.string.title_hotel_order_detail);
		setBackTitleRes(R.string.back);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mOrder_id = (TextView) findViewById(R.id.tv_orderID);
		mOrder_status = (TextView) findViewById(R.id.tv_order_status);

		mPublic_private = (TextView) findViewById(R.id.tv_public_private);
		mPayment_method = (TextView) findViewById(R.id.tv_payment_method);
		mPayment_type = (TextView) findViewById(R.id.tv_payment_type);
		mOrder_time = (TextView) findViewById(R.id.tv_order_time);

		mCheckIn = (TextView) findViewById(R.id.tv_checkIn);
		mTel = (TextView) findViewById(R.id.tv_tel);

		mcheckInTime = (TextView) findViewById(R.id.tv_check_in_time);
		mArriveTime = (TextView) findViewById(R.id.tv_arrive_hotel_time);

		mCityName = (TextView) findViewById(R.id.tv_city_name);
		mHotelName = (TextView) findViewById(R.id.tv_hotel_name);
		mStar = (TextView) findViewById(R.id.tv_hotel_star);
		mRoomType = (TextView) findViewById(R.id.tv_hotel_room_type);
		mCheckInDay = (TextView) findViewById(R.id.tv_checkIn_day);
		mRoomNumber = (TextView) findViewById(R.id.tv_room_number);
		mCurrency = (TextView) findViewById(R.id.tv_currency);
		mRoomPrice = (TextView) findViewById(R.id.tv_room_price);
		mAmount = (TextView) findViewById(R.id.tv_amount);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		Intent intent = this.getIntent();
		// The caller must put the order under the "HotelOrder" key; every field below is read
		// straight from it.
		HotelOrder hotelOrder = (HotelOrder) intent.getSerializableExtra("HotelOrder");

		mOrder_id.setText(hotelOrder.orderID);
		mOrder_status.setText(hotelOrder.orderStatus);
		mPublic_private.setText(hotelOrder.publicOrPrivate);
		mPayment_method.setText(hotelOrder.paymentMethod);
		mPayment_type.setText(hotelOrder.paymentType);
		mOrder_time.setText(hotelOrder.orderTime);
		mCheckIn.setText(hotelOrder.checkIn);
		mTel.setText(hotelOrder.tel);
		// Both time fields are shown through their own toString form, without any date formatting.
		mcheckInTime.setText(hotelOrder.checkInTime.toString());
		mArriveTime.setText(hotelOrder.arriveTime.toString());
		mCityName.setText(hotelOrder.cityName);
		mHotelName.setText(hotelOrder.hotelName);
		// Concatenating with "" turns the value into text. A bare int passed to setText would be
		// read as a string resource id instead.
		mStar.setText(hotelOrder.star + "");
		mRoomType.setText(hotelOrder.roomType);
		mCheckInDay.setText(hotelOrder.checkInDay + "");
		mRoomNumber.setText(hotelOrder.roomNumber + "");
		mCurrency.setText(hotelOrder.currency);
		// Price and total amount share the same amount formatting.
		mRoomPrice.setText(DateUtil.formatAmount(hotelOrder.price));
		mAmount.setText(DateUtil.formatAmount(hotelOrder.amount));
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
	}
}
