package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;

import java.util.ArrayList;

import net.quanotec.app.yodoosaas.constant.InvoiceConverter;
import net.quanotec.app.yodoosaas.entity.ExpensesList;

public class DiDiTravelReimburseActivity extends TravelExpensesClaimBillCreateActivity {

    @Override
    public void initListener(Bundle savedInstanceState) {
        // Runs after the parent's initListener, which hides the empty expense list; each detail is
        // tagged with the DiDi travel type before the list is filled; a missing list still
        // reaches populateApprovalUsers.
        super.initListener(savedInstanceState);
        Bundle extras = getIntentBundle();
        ArrayList<ExpensesList> details = extras.getParcelableArrayList("didiOrder");
        if (details != null) {
            for (ExpensesList detail : details) {
                detail.setDitchType(InvoiceConverter.TravelType2.DD
                        .getValue());
            }
        }
        populateApprovalUsers(details);
    }
}
