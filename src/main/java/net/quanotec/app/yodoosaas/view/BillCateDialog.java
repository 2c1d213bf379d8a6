/*
 * Shows a full-screen grid of bill categories; tapping one opens the matching create screen and
 * closes the dialog. The constructor builds the content, loading the categories from
 * BillCateManager, and each tapped item is mapped back to a BillCateType through the same manager.
 * Opening and closing go through GridAnimationHelper. show() starts the open animation once the
 * window is up, dismiss() only starts the close animation, and the window is removed in
 * onAnimationEnd.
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

import net.quanotec.app.yodoosaas.activity.AdvanceRepaymentBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.BaseBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.CashAdvanceBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.DailyExpensesApplicationBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.DailyExpensesClaimBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.TravelApplicationBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.TravelExpensesClaimBillCreateActivity;
import net.quanotec.app.yodoosaas.adapter.BillCateAdapter;
import net.quanotec.app.yodoosaas.controller.BillCateManager;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.util.GridAnimationHelper;

public class BillCateDialog extends Dialog implements View.OnClickListener, Animation.AnimationListener,
		AdapterView.OnItemClickListener {
	/**
	 * This is static and shared by every instance, and it is read when content is built, so a
	 * change only affects dialogs built afterwards. It sets the column count of both the adapter
	 * and the grid, so the two agree.
	 */
	public static int columnCount = 3;
	private ImageButton cancelButton;
	private GridView cateGrid;
	private BaseActivity activity;

	public BillCateDialog(BaseActivity activity) {
		super(activity, R.style.Bill_Cate_Theme);
		this.activity = activity;
		setContentView(buildContent(activity));
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		// The window fills the whole screen and its content is aligned to the bottom.
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		dialogWindow.setAttributes(params);
	}

	private View buildContent(Context context) {
		View contentView = View.inflate(context, R.layout.view_bill_cate_dialog, null);
		cancelButton = (ImageButton) contentView.findViewById(R.id.ib_cancel);
		cateGrid = (GridView) contentView.findViewById(R.id.gv_cate);
		BillCateAdapter adapter = new BillCateAdapter(context, columnCount);
		cateGrid.setNumColumns(columnCount);
		cateGrid.setAdapter(adapter);
		cancelButton.setOnClickListener(this);
		cateGrid.setOnItemClickListener(this);
		// Clearing first keeps the grid to exactly the manager's current list of categories.
		adapter.clear();
		adapter.addAll(BillCateManager.getInstance(context).getCates());
		return contentView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_cancel:
			dismiss();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BillCate cate = (BillCate) parent.getItemAtPosition(position);
		// The category code of the tapped item picks the screen; for example, an item whose code
		// maps to CASH_ADVANCE opens CashAdvanceBillCreateActivity.
		BillCateManager.BillCateType billType = BillCateManager.getInstance(getContext()).getCateType(cate.getCate());
		switch (billType) {
		case TRAVEL_APPLICATION:
			// Each branch passes OperationMode.CREATE under "editStatus", so the target screen
			// opens in create mode.
			Bundle travelApllicationBundle = new Bundle();
			travelApllicationBundle.putSerializable("editStatus", BaseBillCreateActivity.OperationMode.CREATE);
			activity.openActivity(TravelApplicationBillCreateActivity.class, travelApllicationBundle);
			break;
		case TRAVEL_EXPENSES_CLAIM:
			Bundle travelExpensesClaimBundle = new Bundle();
			travelExpensesClaimBundle.putSerializable("editStatus", BaseBillCreateActivity.OperationMode.CREATE);
			activity.openActivity(TravelExpensesClaimBillCreateActivity.class, travelExpensesClaimBundle);
			break;
		case CASH_ADVANCE:
			Bundle cashAdvanceBundle = new Bundle();
			cashAdvanceBundle.putSerializable("editStatus", BaseBillCreateActivity.OperationMode.CREATE);
			activity.openActivity(CashAdvanceBillCreateActivity.class, cashAdvanceBundle);
			break;
		case ADVANCE_REPAYMENT:
			Bundle advanceRepaymentBundle = new Bundle();
			advanceRepaymentBundle.putSerializable("editStatus", BaseBillCreateActivity.OperationMode.CREATE);
			activity.openActivity(AdvanceRepaymentBillCreateActivity.class, advanceRepaymentBundle);
			break;
		case DAILY_EXPENSES_APPLICATION:
			Bundle dailyExpensesApplicationBundle = new Bundle();
			dailyExpensesApplicationBundle.putSerializable("editStatus", BaseBillCreateActivity.OperationMode.CREATE);
			activity.openActivity(DailyExpensesApplicationBillCreateActivity.class, dailyExpensesApplicationBundle);
			break;
		case DAILY_EXPENSES_CLAIM:
			Bundle dailyExpensesClaimBundle = new Bundle();
			dailyExpensesClaimBundle.putSerializable("editStatus", BaseBillCreateActivity.OperationMode.CREATE);
			activity.openActivity(DailyExpensesClaimBillCreateActivity.class, dailyExpensesClaimBundle);
			break;
		// A type with no case opens nothing, but the dialog still closes below.
		default:
			break;
		}
		dismiss();
	}

	@Override
	public void show() {
		super.show();
		GridAnimationHelper.getInstance(activity, cateGrid, cancelButton).open();
	}

	@Override
	public void dismiss() {
		// This does not call super, so the dialog stays on screen while the close animation plays;
		// the dialog hands itself to the helper.
		GridAnimationHelper.getInstance(activity, cateGrid, cancelButton).close(this);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The real dismissal happens here, once the close animation ends. Calling the overridden
		// dismiss() here would only start the close animation again.
		super.dismiss();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
