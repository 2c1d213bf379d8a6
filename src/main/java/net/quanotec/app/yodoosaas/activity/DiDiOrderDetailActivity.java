/*
 * Displays one ride order passed as the serializable didiOrder extra. initData looks up the text
 * views and initListener fills them from the order, so the views must be found before initListener
 * runs.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.entity.DiDiOrder;
import net.quanotec.app.yodoosaas.util.DateUtil;

public class DiDiOrderDetailActivity extends BaseActivity {

    private TextView titleView2;
    private TextView statusView;
    private TextView timeView;
    private TextView startLocationView;
    private TextView endLocationView;
    private TextView paymentTypeView;
    private TextView mileageView;
    private TextView amountView;
    private TextView deductionView;
    private TextView paidView;

    private DiDiOrder order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_didi_order_detail);
        setTitle(R.string.lable_order_detail);
        setBackTitleRes(R.string.back);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titleView2 = (TextView) findViewById(R.id.tvTitle);
        statusView = (TextView) findViewById(R.id.tvStatus);
        timeView = (TextView) findViewById(R.id.tvTime);
        startLocationView = (TextView) findViewById(R.id.tvStartLocation);
        endLocationView = (TextView) findViewById(R.id.tvEndLocation);
        paymentTypeView = (TextView) findViewById(R.id.tvPaymentType);
        mileageView = (TextView) findViewById(R.id.tvMileage);
        amountView = (TextView) findViewById(R.id.tvAmount);
        deductionView = (TextView) findViewById(R.id.tvDeduction);
        paidView = (TextView) findViewById(R.id.tvPaid);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        order = (DiDiOrder) getIntent().getSerializableExtra("didiOrder");
        titleView2.setText(DateUtil.getTaxiTypeName(self, order.getUseCarType()));
        // Status 1 shows the amortized title; any other value shows the unamortized one.
        statusView.setText(order.getFkbStatus() == 1 ? getString(R.string.title_amortized) : getString(R.string.title_unamortized));
        timeView.setText(order.getPayTime());
        startLocationView.setText(order.getStartName());
        endLocationView.setText(order.getEndName());
        // A pay type of "0" shows enterprise payment; anything else, including null, shows
        // personal payment.
        paymentTypeView.setText(getString(R.string.btn_payment_type_, "0".equals(order.getPayType()) ? getString(R.string.lable_enterprise_payment) : getString(R.string.lable_personal_payment)));
        mileageView.setText(getString(R.string.btn_total_mileage, order.getNormalDistance()));
        amountView.setText(getString(R.string.btn_total_amount, order.getTotalPrice()));
        // The deduction is not read from the order; DateUtil.subtractAmounts derives it from the
        // total price and the actual paid price.
        String deduction = DateUtil.subtractAmounts(order.getTotalPrice(), order.getActualPrice());
        deductionView.setText(getString(R.string.btn_total_deduction, deduction));
        paidView.setText(getString(R.string.btn_total_paid, order.getActualPrice()));
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
    }

}
