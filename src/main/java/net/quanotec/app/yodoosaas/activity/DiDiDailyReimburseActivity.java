/*
 * Opens the daily expense claim form, then replaces its expenses with the orders passed as
 * didiOrder, each tagged with the DD travel type first; a missing list leaves the form with no
 * expenses.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;

import java.util.ArrayList;

import net.quanotec.app.yodoosaas.constant.InvoiceConverter;
import net.quanotec.app.yodoosaas.entity.ExpensesList;

public class DiDiDailyReimburseActivity extends DailyExpensesClaimBillCreateActivity {

	@Override
	public void initListener(Bundle savedInstanceState) {
		super.initListener(savedInstanceState);
		ArrayList<ExpensesList> noSubmitedInvoices = getIntentBundle().getParcelableArrayList("didiOrder");
		if (noSubmitedInvoices != null) {
			for (ExpensesList expensesList : noSubmitedInvoices) {
				expensesList.setDitchType(InvoiceConverter.TravelType2.DD.getValue());
			}
		}
		populateApprovalUsers(noSubmitedInvoices);
	}
}
