/*
 * Shows expense categories in a full-screen grid and reports the tapped one to a
 * CostCateSelectListener. show fills the grid from CostCateManager's default list, or opens
 * CostCateActivity instead when that list is empty. Choosing the "more" entry also opens that
 * activity, and the host must pass its result to handleActivityResult. Dismissal is animated:
 * dismiss starts the helper's close animation and the window is only removed in onAnimationEnd.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.CostCateActivity;
import net.quanotec.app.yodoosaas.adapter.CostCateAdapter;
import net.quanotec.app.yodoosaas.controller.CostCateManager;
import net.quanotec.app.yodoosaas.entity.CostCate;
import net.quanotec.app.yodoosaas.util.GridAnimationHelper;

public class CostCateDialog extends Dialog implements
        AdapterView.OnItemClickListener,
        View.OnClickListener,
        Animation.AnimationListener {
    /**
     * Read when a dialog is built, so changing it affects only dialogs created afterwards.
     */
    public static int columnCount = 4;
    private BaseActivity activity;
    private ImageButton cancelButton;
    private GridView gridView;
    private CostCateAdapter costCateAdapter;
    private CostCateSelectListener listener;
    private CostCateManager costCateController;


    public CostCateDialog(BaseActivity activity) {
        super(activity, R.style.Bill_Cate_Theme);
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
        View v = View.inflate(context, R.layout.view_cost_cate_dialog, null);
        cancelButton = (ImageButton) v.findViewById(R.id.ib_cancel);

        gridView = (GridView) v.findViewById(R.id.gv_cate);
        costCateAdapter = new CostCateAdapter(context);
        gridView.setNumColumns(columnCount);
        gridView.setAdapter(costCateAdapter);
        // initCostCates runs once per dialog construction, while the list itself is read again on
        // every show.
        costCateController = CostCateManager.getInstance(activity);
        costCateController.initCostCates();

        cancelButton.setOnClickListener(this);
        gridView.setOnItemClickListener(this);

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
        // The adapter item is taken by position, so arg2 is also the index handed to the listener.
        CostCate cate = (CostCate) arg0.getItemAtPosition(arg2);
        CostCateManager.CostType cateType = cate.getCostType();
        if (cateType == CostCateManager.CostType.MORE) {
            // A non-null activeInstance means CostCateActivity is already open, which stops a
            // second copy from being started; the dialog stays open either way.
            if (CostCateActivity.activeInstance == null) {
                activity.openActivity(CostCateActivity.class, 0x0FFD);
            }
        } else {
            // Dismissed before notifying, so the close animation starts even if the listener goes
            // on to open something else.
            this.dismiss();
            if (listener != null) {
                listener.onCostCateSelected(cateType, arg2, cate);
            }
        }
    }

    @Override
    public void show() {
        List<CostCate> cates = costCateController.getCostCateList(CostCateManager.CostCateListMode.DEFAULT);
        // With no default categories there is nothing to show, so the full category page is opened
        // (request 0x0FFD, that is 4093) and the dialog is not shown.
        if ((cates == null) || (cates.size() == 0)) {
            if (CostCateActivity.activeInstance == null) {
                activity.openActivity(CostCateActivity.class, 0x0FFD);
            }
            return;
        }
        // Clearing first keeps repeated show calls from stacking duplicate entries.
        costCateAdapter.clear();
        costCateAdapter.addAll(cates);
        super.show();
        GridAnimationHelper.getInstance(activity, gridView, cancelButton)
                .open();
    }

    @Override
    public void dismiss() {
        // Does not call super.dismiss; the dialog is handed to the helper's close, and
        // onAnimationEnd is where the window actually goes away.
        GridAnimationHelper.getInstance(activity, gridView, cancelButton)
                .close(this);
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        super.dismiss();
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {

    }

    @Override
    public void onAnimationStart(Animation arg0) {

    }

    public void setListener(CostCateSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Same as setListener.
     */
    public void setSelectListener(CostCateSelectListener listener) {
        setListener(listener);
    }

    public interface CostCateSelectListener {
        /**
         * Pages implement either this or onCostCategorySelected; by default this one hands the
         * selection on to onCostCategorySelected.
         */
        default void onCostCateSelected(CostCateManager.CostType type,
                                int cateIndex,
                                CostCate cate) {
            onCostCategorySelected(type, cateIndex, cate);
        }

        /**
         * No-op default, so a page that overrides neither method simply ignores selections.
         */
        default void onCostCategorySelected(CostCateManager.CostType type, int cateIndex, CostCate cate) {
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with data is handled; 0x0FFD matches the request code used when
        // CostCateActivity is opened.
        if ((resultCode == Activity.RESULT_OK) && (data != null)) {
            switch (requestCode) {
                case 0x0FFD: {
                    dismiss();
                    if (data != null) {
                        // The "cate_is_null" extra tells the listener that no category was chosen,
                        // delivered as a null type, index 0 and a null category.
                        boolean cateIsNull = data.getBooleanExtra("cate_is_null", false);
                        if (cateIsNull) {
                            if (listener != null) {
                                listener.onCostCateSelected(null, 0, null);
                            }
                            return;
                        }
                        if (listener != null) {
                            CostCate costCate = (CostCate) data
                                    .getSerializableExtra("costCate");
                            // A missing "position" extra falls back to 0.
                            int position = data.getIntExtra("position", 0);
                            CostCateManager.CostType cateType = ((CostCate) costCate).getCostType();

                            listener.onCostCateSelected(cateType, position, costCate);
                        }
                    } else {
                        if (listener != null) {
                            listener.onCostCateSelected(null, 0, null);
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
}
