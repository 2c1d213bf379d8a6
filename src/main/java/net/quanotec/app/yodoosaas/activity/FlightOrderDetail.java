/*
 * Shows a flight order received as a Serializable intent extra under the key "FlightOrder".
 * onCreate sets the layout, title and back label. initData looks up the text views by id, and
 * initListener copies the order's fields into them. The payment type goes through
 * DateUtil.getPaymentTypeName, and price, discount and amount go through DateUtil.formatAmount.
 * The screen makes no network calls and registers no event listeners.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.entity.FlightOrder;
import net.quanotec.app.yodoosaas.util.DateUtil;

/**
 * 机票订单详情 activity
 */
public class FlightOrderDetail extends BaseActivity {
	private TextView orderIdText;
	private TextView orderStatusText;
	private TextView publicOrPrivateText;
	private TextView paymentMethodText;
	private TextView orderTimeText;
	private TextView passengerText;
	private TextView identityCardsText;
	private TextView telText;
	private TextView airlineText;
	private TextView flightText;
	private TextView departureTimeText;
	private TextView departureAirportText;
	private TextView arrivalTimeText;
	private TextView arrivalAirportText;
	private TextView classLevelText;
	private TextView priceText;
	private TextView currencyText;
	private TextView discountText;
	private TextView amountText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_flight_order_detail);
		setTitle(R.string.title_flight_order_detail);
		setBackTitleRes(R.string.back);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The lookups depend on the layout set in onCreate, and initListener depends on these
		// fields being bound first.
		orderIdText = (TextView) this.findViewById(R.id.tv_orderID);
		orderStatusText = (TextView) this.findViewById(R.id.tv_order_status);
		publicOrPrivateText = (TextView) this.findViewById(R.id.tv_public_private);
		paymentMethodText = (TextView) this.findViewById(R.id.tv_payment_method);
		orderTimeText = (TextView) this.findViewById(R.id.tv_order_time);
		passengerText = (TextView) this.findViewById(R.id.tv_passenger);
		identityCardsText = (TextView) this.findViewById(R.id.tv_identity_cards);
		telText = (TextView) this.findViewById(R.id.tv_tel);
		airlineText = (TextView) this.findViewById(R.id.tv_airline);
		flightText = (TextView) this.findViewById(R.id.tv_flight);
		departureTimeText = (TextView) this.findViewById(R.id.tv_departure_time);
		departureAirportText = (TextView) this.findViewById(R.id.tv_DCity_airport);
		arrivalTimeText = (TextView) this.findViewById(R.id.tv_arrival_time);
		arrivalAirportText = (TextView) this.findViewById(R.id.tv_ACity_airport);
		classLevelText = (TextView) this.findViewById(R.id.tv_class);
		currencyText = (TextView) this.findViewById(R.id.tv_currency);
		priceText = (TextView) this.findViewById(R.id.tv_price);
		discountText = (TextView) this.findViewById(R.id.tv_discount);
		amountText = (TextView) this.findViewById(R.id.tv_amount);

	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		Intent intent = this.getIntent();
		// The extra is required: the cast and the field reads that follow assume the caller put a
		// FlightOrder under this exact key.
		FlightOrder flightOrder = (FlightOrder) intent.getSerializableExtra("FlightOrder");
		orderIdText.setText(flightOrder.orderID);
		orderStatusText.setText(flightOrder.orderStatus);
		publicOrPrivateText.setText(flightOrder.publicOrPrivate);
		// Only the payment method is mapped to a display name; the status and public/private
		// fields are shown as stored.
		paymentMethodText.setText(DateUtil.getPaymentTypeName(self, flightOrder.paymentMethod));
		orderTimeText.setText(flightOrder.orderTime);
		passengerText.setText(flightOrder.passenger);
		identityCardsText.setText(flightOrder.identityCards);
		telText.setText(flightOrder.tel);
		airlineText.setText(flightOrder.airline);
		flightText.setText(flightOrder.flight);
		departureTimeText.setText(flightOrder.departureTime);
		// Each airport label is built as city + "-" + airport name + the lable_airport suffix; the
		// arrival label below uses the same pattern.
		departureAirportText.setText(flightOrder.dCity + "-" + flightOrder.dCityAirport + getString(R.string.lable_airport));
		// arrivalTime is shown through toString(), while departureTime is passed to setText
		// directly.
		arrivalTimeText.setText(flightOrder.arrivalTime.toString());
		arrivalAirportText.setText(flightOrder.aCity + "-" + flightOrder.aCityAirport + getString(R.string.lable_airport));
		classLevelText.setText(flightOrder.classLevel);
		currencyText.setText(flightOrder.currency);
		// All three amounts use the same DateUtil.formatAmount formatting.
		priceText.setText(DateUtil.formatAmount(flightOrder.price));
		discountText.setText(DateUtil.formatAmount(flightOrder.discoun));
		amountText.setText(DateUtil.formatAmount(flightOrder.amount));
	}

	/**
	 * The screen has no interactive controls, so no listeners are registered.
	 */
	@Override
	public void initEvents(Bundle savedInstanceState) {

	}
}
