/*
 * Reuses the travel claim creation screen, then fills its approval users from the travel orders
 * passed in the intent bundle under "travelOrder".
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;

import java.util.List;

/**
 * 根据差旅订单报销
 *
 */
public class TravelOrderReimburseActivity extends TravelExpensesClaimBillCreateActivity {

	@Override
	public void initListener(Bundle bundle) {
		super.initListener(bundle);
		populateApprovalUsers((List) getIntentBundle().getParcelableArrayList("travelOrder"));
	}

}
