/*
 * Shows the two claim kinds, travel and daily, in a full-screen two-column grid and opens the
 * matching claim-creation page. The grid is filled once, when the dialog is built, from
 * BillCateManager's claim categories. Every way of closing, a tap or cancel, runs the close
 * animation. When that animation ends it both removes the dialog and finishes the host activity,
 * so the host ends together with the dialog.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.BaseBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.DailyExpensesClaimBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.TravelExpensesClaimBillCreateActivity;
import net.quanotec.app.yodoosaas.adapter.BillCateAdapter;
import net.quanotec.app.yodoosaas.controller.BillCateManager;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.util.GridAnimationHelper;

public class ExpenseCateDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener, Animation.AnimationListener {
    /**
     * Serves as the grid's column count and is also passed to the adapter; it is read at
     * construction only.
     */
    public static int columnCount = 2;
    private BaseActivity activity;
    private ImageButton cancelButton;
    private GridView gridView;

    /**
     * Passed to whichever creation page is opened; it stays null unless setExpenses is called
     * before an item is tapped.
     */
    private ExpensesList expenses;


    public ExpenseCateDialog(final BaseActivity activity) {
        super(activity, R.style.bottom_transparent_menu);
        this.activity = activity;
        View v = inflateView(activity);
        setContentView(v);
        Window window = getWindow();
        WindowManager.LayoutParams ps = window.getAttributes();
        ps.width = WindowManager.LayoutParams.MATCH_PARENT;
        ps.height = WindowManager.LayoutParams.MATCH_PARENT;
        ps.gravity = Gravity.BOTTOM;
        window.setAttributes(ps);
    }

    private View inflateView(Context context) {
        View v = View.inflate(context, R.layout.view_claim_cate_dialog, null);
        cancelButton = (ImageButton) v.findViewById(R.id.ib_cancel);

        gridView = (GridView) v.findViewById(R.id.gv_cate);
        BillCateAdapter costCateAdapter = new BillCateAdapter(context, columnCount);
        gridView.setNumColumns(columnCount);
        gridView.setAdapter(costCateAdapter);

        cancelButton.setOnClickListener(this);
        gridView.setOnItemClickListener(this);

        costCateAdapter.clear();
        costCateAdapter.addAll(BillCateManager.getInstance(context).getClaimCates());

        return v;
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.ib_cancel:
                dismiss();
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Positions are fixed: 0 opens the travel claim page and 1 the daily one, both in CREATE
        // mode; any other position opens nothing but still dismisses.
        switch (arg2) {
            case 0: {
                Bundle bundle = new Bundle();
                bundle.putSerializable("editStatus", BaseBillCreateActivity.OperationMode.CREATE);
                bundle.putParcelable("expenses", expenses);
                activity.openActivity(TravelExpensesClaimBillCreateActivity.class, bundle);
                break;
            }
            case 1: {
                Bundle bundle = new Bundle();
                bundle.putSerializable("editStatus", BaseBillCreateActivity.OperationMode.CREATE);
                bundle.putParcelable("expenses", expenses);
                activity.openActivity(DailyExpensesClaimBillCreateActivity.class, bundle);
                break;
            }
            default: {
                break;
            }
        }
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        GridAnimationHelper.getInstance(activity, gridView, cancelButton)
                .open();
    }

    @Override
    public void dismiss() {
        // Does not remove the window directly; removal waits for onAnimationEnd.
        GridAnimationHelper.getInstance(activity, gridView, cancelButton)
                .close(this);
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        super.dismiss();
        // After a tap this runs once the new claim page has been started, so the host activity
        // closes behind it; after cancel the host simply closes.
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    @Override
    public void onAnimationStart(Animation arg0) {
    }

    public void setExpenses(ExpensesList expenses) {
        this.expenses = expenses;
    }
}
