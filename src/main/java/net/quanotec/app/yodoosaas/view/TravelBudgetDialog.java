/*
 * Builds one budget entry from an expense project and a currency amount in a bottom sheet. The
 * project comes back from the activity's loader into onSuccess. The currency and amount come from
 * a CurrencyAmountDialog through onConfirm. Both callbacks only update fields and labels. Save
 * checks that all three values are present, builds a Budget for the listener, clears the inputs
 * and closes the sheet.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.activity.BaseBillCreateActivity;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.Budget;
import net.quanotec.app.yodoosaas.entity.Currency;
import net.quanotec.app.yodoosaas.entity.ExpenseProject;

public class TravelBudgetDialog extends Dialog implements View.OnClickListener, HttpRequest.ResponseCallback<ExpenseProject>, CurrencyAmountDialog.OnAmountConfirmListener {

    private BudgetListener budgetListener;
    private BaseBillCreateActivity activity;
    private TextView costItemsView;
    private TextView amountView;
    private Currency currency;
    /**
     * Zero means no amount has been entered yet. Save refuses it, so an amount of exactly 0 cannot
     * be submitted.
     */
    private double amount;
    private ExpenseProject expenseProject;

    public void setBudgetListener(BudgetListener budgetListener) {
        this.budgetListener = budgetListener;
    }

    public TravelBudgetDialog(BaseBillCreateActivity activity) {
        super(activity, R.style.bottom_menu);
        this.activity = activity;
        // Touches outside the sheet do not close it, so entered values are kept until save, cancel
        // or the back key.
        setCanceledOnTouchOutside(false);
        setupViews();
    }

    @Override
    public void show() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        super.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_cost_items:
                // The activity performs the load and calls onSuccess or onFailure on this dialog.
                activity.loadExpenseProject(this);
                break;
            case R.id.ll_amount:
                // A new amount dialog is created on each tap and anchored to the tapped row.
                CurrencyAmountDialog dialog = new CurrencyAmountDialog(activity);
                dialog.setOnAmountConfirmListener(this);
                dialog.showAtView(v);
                break;
            case R.id.tv_save:
                // Checks run in order: project first, then currency and amount together. A failed
                // check shows a toast and keeps the sheet open. For example, a set currency with
                // amount -5 passes, since only exactly 0 is refused.
                if (expenseProject == null) {
                    activity.showToast(R.string.toast_please_choose_expense_project);
                    break;
                }
                if (currency != null && amount != 0) {
                    // Inputs are cleared only when a listener is set. With none, the sheet still
                    // closes but keeps the last project, currency and amount for the next showing.
                    if (budgetListener != null) {
                        Budget budget = new Budget();
                        budget.setAmount(amount);
                        budget.setCurrency(currency.getCode());
                        budget.setCurrencyId(currency.getId());
                        budget.setBillProjectId(expenseProject.getId());
                        budget.setBillProject(expenseProject.getName());
                        budgetListener.onBudgetSubmit(budget);
                        costItemsView.setText(null);
                        amountView.setText(null);
                        amount = 0;
                        currency = null;
                        expenseProject = null;
                    }
                    dismiss();
                } else {
                    activity.showToast(R.string.toast_please_set_amount);
                }
                break;
            case R.id.tv_cancel:
                dismiss();
            default:
                break;
        }
    }

    @Override
    public void onSuccess(ExpenseProject expenseProject) {
        this.expenseProject = expenseProject;
        costItemsView.setText(expenseProject.getName());
    }

    @Override
    public void onFailure(int statusCode, String responseData) {

    }

    private void setupViews() {
        setContentView(R.layout.view_travel_budget_dialog);
        final View cancelButton = findViewById(R.id.tv_cancel);
        final View submitButton = findViewById(R.id.tv_save);
        final View costItemsButton = findViewById(R.id.ll_cost_items);
        final View amountButton = findViewById(R.id.ll_amount);
        costItemsView = (TextView) findViewById(R.id.tv_cost_items);
        amountView = (TextView) findViewById(R.id.tv_amount);

        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        costItemsButton.setOnClickListener(this);
        amountButton.setOnClickListener(this);
    }

    @Override
    public void onConfirm(Currency currency, double amount) {
        this.currency = currency;
        this.amount = amount;
        // The double is printed as Java formats it, with two spaces before the code. For example,
        // 12.5 with code USD gives "12.5  USD", and 100 gives "100.0  USD".
        amountView.setText(amount + "  " + currency.getCode());
    }

    public interface BudgetListener {
        void onBudgetSubmit(Budget budget);
    }
}
