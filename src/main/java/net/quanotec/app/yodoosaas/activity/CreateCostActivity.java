/*
 * Hosts a CostFormFragment for creating or editing one expense and adds save and cancel handling
 * around it. initListener reads the cost type, mode and bill ids from the intent bundle, builds
 * the fragment through CostCateManager.createStandard, adds it to fl_container and sets up a
 * save-choice menu. The save button opens that menu once the fragment's checks pass, and the
 * chosen item becomes a SaveType handed back to the fragment. Clicks, activity results and
 * permission results are passed on to the fragment, and back asks for confirmation while the form
 * is editable.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.constant.InvoiceConverter;
import net.quanotec.app.yodoosaas.controller.CostCateManager;
import net.quanotec.app.yodoosaas.fragment.CostFormFragment;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.SelectListMenu;

/**
 * 新建费用/编辑费用
 */
public class CreateCostActivity extends BaseActivity implements View.OnClickListener,
        DialogInterface.OnClickListener, SelectListMenu.SingleChoiceListener {

    @ViewInject(R.id.btn_save)
    private Button saveButton;

    private CostFormFragment costFragment;
    private IOSDialog cancelDialog;
    private SelectListMenu saveMenu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeGestureEnabled(false);
        setContentView(R.layout.activity_create_cost);
    }

    /**
     * 保存类型
     */
    public enum SaveType {
        /**
         * onItemSelected picks SAVE, SAVE_RECODE and REIMBUSE for menu positions 0, 1 and 2. value
         * holds the same numbers.
         */
        SAVE(0), SAVE_RECODE(1), REIMBUSE(2);
        private int value;

        SaveType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        cancelDialog = new IOSDialog(this);
        saveMenu = new SelectListMenu(this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        Bundle bundle = getIntentBundle();

        setTitle(bundle.getString("title"));
        setBackTitleRes(R.string.btn_cancel);
        cancelDialog.setMessage(R.string.lable_you_sure_cancel_edit);
        cancelDialog.setPositiveButton(R.string.btn_sure, this);
        cancelDialog.setNegativeButton(R.string.btn_cancel, null);

        CostCateManager costCateManager = CostCateManager.getInstance(self);

        CostCateManager.CostType costType = (CostCateManager.CostType) bundle.getSerializable("costType");
        CostFormFragment.CostMode controlModel = (CostFormFragment.CostMode) bundle.getSerializable("costStatus");
        // A missing mode becomes CREATE and LOOK becomes EDIT; for example, a bundle with
        // costStatus LOOK reaches the switch as EDIT. CREATE is the only mode that shows the save
        // button.
        controlModel = controlModel == null ? CostFormFragment.CostMode.CREATE
                : controlModel == CostFormFragment.CostMode.LOOK ? CostFormFragment.CostMode.EDIT : controlModel;
        // Keys map to setters as follows: billId goes to setExpensesId, saveStatus to setBillId,
        // billLocalId to setLocalId and travel_uuid to setOrderId.
        int orderId = bundle.getInt("billId");
        int id = bundle.getInt("saveStatus");
        int localId = bundle.getInt("billLocalId");
        String orderUuid = bundle.getString("travel_uuid");
        // With no cost type there is no fragment to build, so the screen closes.
        if (costType == null) {
            finish();
            return;
        }
        costFragment = costCateManager.createStandard(costType);
        costFragment.setMode(controlModel);
        costFragment.setExpensesId(orderId);
        costFragment.setBillId(id);
        costFragment.setLocalId(localId);
        costFragment.setOrderId(orderUuid);
        // Swipe-back is on only when the form is read-only, so an editable form closes only
        // through the back handling below.
        setSwipeGestureEnabled(!costFragment.isEditable());
        switch (controlModel) {
            case CREATE:
                getRightButton().setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
                break;
            case LOOK:
                getRightButton().setVisibility(View.GONE);
                getRightButton().setText(R.string.btn_edit);
                saveButton.setVisibility(View.GONE);
                break;
            case EDIT:
                getRightButton().setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                break;
            default:
                getRightButton().setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                break;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fl_container, costFragment);
        fragmentTransaction.show(costFragment);
        fragmentTransaction.commit();

        // A source equal to ApplyMode.APPLY's value gets the expense_save_values items; any other
        // source, including the default 0, gets expense_save_types.
        int expensesSource = bundle.getInt("expenses_source", 0);
        int applySource = InvoiceConverter.ApplyMode.APPLY.getValue();
        saveMenu.setItemsFromResource(expensesSource == applySource ? R.array.expense_save_values : R.array.expense_save_types);
        saveMenu.setCancelVisible(true);
        saveMenu.setAlignment(SelectListMenu.Alignment.CENTER);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        saveMenu.setSingleChoiceListener(this);
    }

    public Button getEditButton() {
        return saveButton;
    }

    /**
     * Closes this screen and opens a new one with the same bundle in EDIT mode.
     */
    @Override
    public void onRightBtnClick(View v) {
        super.onRightBtnClick(v);
        finish();
        Bundle bundle = getIntentBundle();
        bundle.putSerializable("costStatus", CostFormFragment.CostMode.EDIT);
        openActivity(CreateCostActivity.class, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on so that the fragment receives results for requests started through this
        // activity.
        costFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Every click goes to the fragment first; only btn_save gets extra handling here.
        costFragment.handleClick(v);
        switch (v.getId()) {
            case R.id.btn_save:
                // The checks stop at the first problem: canSubmit failing runs checkAmount, then
                // hasMissingTxtRate shows rate errors, and the menu opens only if
                // isValidationEnabled.
                if (!costFragment.canSubmit()) {
                    costFragment.checkAmount();
                    break;
                }
                if (costFragment.hasMissingTxtRate()) {
                    costFragment.showTxtRateErrors();
                    break;
                }
                if (costFragment.isValidationEnabled()) {
                    saveMenu.show();
                }
                break;

            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When a fragment was built, resetForm is called after the activity's own teardown.
        if (costFragment != null)
            costFragment.resetForm();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the cancel dialog's positive button has this listener, since its negative button
        // was given null, so confirming closes the screen.
        if (dialog == cancelDialog) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (costFragment.isEditable()) {
            cancelDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onItemSelected(SelectListMenu parent, int position) {
        // Connectivity is checked before any choice. A position outside 0 to 2 leaves saveType
        // null, and null is still passed to the fragment.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showToast(R.string.toast_net_not_available);
            return;
        }
        SaveType saveType = null;
        switch (position) {
            case 0:
                saveType = SaveType.SAVE;
                break;
            case 1:
                saveType = SaveType.SAVE_RECODE;
                break;
            case 2:
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    showToast(R.string.toast_not_net_connt_claim);
                    return;
                }
                saveType = SaveType.REIMBUSE;
                break;
            default:
                break;
        }
        // The fragment gets the chosen type before onResetState is called on it.
        costFragment.setSaveType(saveType);
        costFragment.onResetState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (costFragment != null) {
            costFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
