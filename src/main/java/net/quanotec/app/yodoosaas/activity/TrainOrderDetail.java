/*
 * Displays a train ticket order that arrives as the serializable "TrainOrder" intent extra, with
 * one TextView per field. initData looks up every view and initListener fills them, so the lookups
 * must already have run when initListener reads the order. The screen registers no events of its
 * own.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.entity.TrainOrder;
import net.quanotec.app.yodoosaas.util.DateUtil;

/**
 * 火车票订单详情
 *
 */
public class TrainOrderDetail extends BaseActivity {
	//订单号
	private TextView orderIdView;
	//订单状态
	private TextView orderStatusView;
	//支付方式
	private TextView paymentMethodView;
	//下单时间
	private TextView orderTimeView;
	//乘车人姓名
	private TextView passengerNameView;
	//证件号
	private TextView identityCardsView;
	//联系电话
	private TextView telView;
	//出发城市
	private TextView departurePlaceView;
	//出发时间
	private TextView departureTimeView;
	//到达城市
	private TextView arrivePlaceView;
	//到达时间
	private TextView arrivalTimeView;
	//火车号
	private TextView trainNumberView;
	//座位号
	private TextView seatNumberView;
	//座位等级
	private TextView seatLevelView;
	//价格
	private TextView priceView;
	//币种
	private TextView currencyView;
	//总计
	private TextView amountView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_order_detail);
		// The title and back label come from string resources; the order content itself is filled
		// later, in initListener.
		setTitle(R.string.title_train_order_detail);
		setBackTitleRes(R.string.back);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		orderIdView = (TextView)findViewById(R.id.tv_orderID);
		orderStatusView = (TextView)findViewById(R.id.tv_order_status);
		paymentMethodView = (TextView)findViewById(R.id.tv_payment_method);
		orderTimeView = (TextView)findViewById(R.id.tv_order_time);
		passengerNameView = (TextView)findViewById(R.id.tv_passenger_name);
		identityCardsView = (TextView)findViewById(R.id.tv_identity_cards);
		telView = (TextView)findViewById(R.id.tv_tel);
		departurePlaceView = (TextView)findViewById(R.id.tv_departure_place);
		departureTimeView = (TextView)findViewById(R.id.tv_departure_time);
		arrivePlaceView = (TextView)findViewById(R.id.tv_arrive_place);
		arrivalTimeView = (TextView)findViewById(R.id.tv_arrival_time);
		trainNumberView = (TextView)findViewById(R.id.tv_train_number);
		seatNumberView = (TextView)findViewById(R.id.tv_seat_number);
		seatLevelView = (TextView)findViewById(R.id.tv_seat_level);
		currencyView = (TextView)findViewById(R.id.tv_currency);
		priceView = (TextView)findViewById(R.id.tv_price);
		amountView = (TextView)findViewById(R.id.tv_amount);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		// The extra is cast straight to TrainOrder and dereferenced, so the activity has to be
		// started with it set.
		TrainOrder trainOrder = (TrainOrder)getIntent().getSerializableExtra("TrainOrder");
		orderIdView.setText(trainOrder.orderID);
		orderStatusView.setText(trainOrder.orderStatus);
		paymentMethodView.setText(trainOrder.paymentMethod);
		orderTimeView.setText(trainOrder.orderTime);
		passengerNameView.setText(trainOrder.passengerName);
		identityCardsView.setText(trainOrder.identityCards);
		telView.setText(trainOrder.tel);
		departurePlaceView.setText(trainOrder.dCity);
		// Departure and arrival times are shown through their own toString output rather than one
		// of the app's date formats, and both must be non-null.
		departureTimeView.setText(trainOrder.departureTime.toString());
		arrivePlaceView.setText(trainOrder.aCity);
		arrivalTimeView.setText(trainOrder.arrivalTime.toString());
		trainNumberView.setText(trainOrder.trainNumber);
		seatNumberView.setText(trainOrder.seatNumber);
		seatLevelView.setText(trainOrder.seatLevel);
		currencyView.setText(trainOrder.currency);
		// Price and total go through DateUtil.formatAmount; the currency is shown in its own
		// view and is not part of these strings.
		priceView.setText(DateUtil.formatAmount(trainOrder.price));
		amountView.setText(DateUtil.formatAmount(trainOrder.amount));
	}

	/**
	 * No listeners are registered, so this screen only displays data.
	 */
	@Override
	public void initEvents(Bundle savedInstanceState) {

	}
}
