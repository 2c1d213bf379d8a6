package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;

import java.util.ArrayList;

import net.quanotec.app.yodoosaas.constant.InvoiceConverter;
import net.quanotec.app.yodoosaas.entity.ExpensesList;

public class DiDiTravelReimburseActivity extends TravelExpensesClaimBillCreateActivity {

    @Override
    public void initData(Bundle savedInstanceState) {
        // Each detail is tagged with the DiDi travel type before approvers are filled in; a
        // missing list still reaches populateApprovalUsers.
        super.initData(savedInstanceState);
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
