/*
 * Shows a full-screen menu of work entries and reports the tapped entry to a listener as an
 * integer type. The type given to the constructor decides which group of entries is visible.
 * onClick maps the tapped entry to an output code after the dialog closes. As an animation
 * listener, the dialog closes through the parent dismiss when an animation ends. Start and repeat
 * do nothing.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.activity.BaseActivity;

public class WorkSelectDialog extends Dialog implements View.OnClickListener, Animation.AnimationListener {
    private WorkTypeListener listener;
    private LinearLayout workSelectLayout;
    /**
     * One row per work entry. Each row's visibility is set once, while the view is built, from the
     * type field.
     */
    private LinearLayout kaizhiLayout, rcbxLayout, ccsqLayout, costReimbursementLayout, feeReimbursementLayout, cashLayout,
            repaymentLayout;
    private ImageButton cancelButton;

    private BaseActivity activity;

    /**
     * Must be set before createContentView runs, since the visibility rules read it while the view
     * is built. The constructor therefore assigns it before creating the content.
     */
    private int type;

    public void setListener(WorkTypeListener listener) {
        this.listener = listener;
    }

    public WorkSelectDialog(BaseActivity activity, int type) {
        super(activity, R.style.Bill_Cate_Theme);

        this.activity = activity;
        this.type = type;
        View contentView = createContentView(activity);
        setContentView(contentView);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Width and height are both MATCH_PARENT, so the dialog covers the whole window rather
        // than being a bottom strip.
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    private View createContentView(Context context) {
        View view = View.inflate(context, R.layout.view_work_select_dialog, null);

        cancelButton = (ImageButton) view.findViewById(R.id.ib_view_work_cancel);
        workSelectLayout = (LinearLayout) view.findViewById(R.id.lay_view_work_select);
        kaizhiLayout = (LinearLayout) view.findViewById(R.id.lay_view_work_kaizhi);
        rcbxLayout = (LinearLayout) view.findViewById(R.id.lay_view_work_rcbx);
        ccsqLayout = (LinearLayout) view.findViewById(R.id.lay_view_work_ccsq);
        costReimbursementLayout = (LinearLayout) view.findViewById(R.id.lay_view_work_cost_reimbursement);
        feeReimbursementLayout = (LinearLayout) view.findViewById(R.id.lay_view_work_fee_reimbursement);
        cashLayout = (LinearLayout) view.findViewById(R.id.lay_view_work_cash);
        repaymentLayout = (LinearLayout) view.findViewById(R.id.lay_view_work_repayment);
        kaizhiLayout.setOnClickListener(this);
        rcbxLayout.setOnClickListener(this);
        ccsqLayout.setOnClickListener(this);
        costReimbursementLayout.setOnClickListener(this);
        feeReimbursementLayout.setOnClickListener(this);
        cashLayout.setOnClickListener(this);
        repaymentLayout.setOnClickListener(this);

        // The cancel button shares the click handler but has no case there, so a tap only closes
        // the dialog.
        cancelButton.setOnClickListener(this);

        // Type 1 shows kaizhi, rcbx and ccsq. Type 2 shows cost and fee reimbursement. Type 3
        // shows cash and repayment. Any other value changes no visibility, leaving whatever the
        // layout declares.
        if (type == 1) {
            costReimbursementLayout.setVisibility(View.GONE);
            feeReimbursementLayout.setVisibility(View.GONE);
            cashLayout.setVisibility(View.GONE);
            repaymentLayout.setVisibility(View.GONE);
            kaizhiLayout.setVisibility(View.VISIBLE);
            rcbxLayout.setVisibility(View.VISIBLE);
            ccsqLayout.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            kaizhiLayout.setVisibility(View.GONE);
            rcbxLayout.setVisibility(View.GONE);
            ccsqLayout.setVisibility(View.GONE);
            cashLayout.setVisibility(View.GONE);
            repaymentLayout.setVisibility(View.GONE);
            costReimbursementLayout.setVisibility(View.VISIBLE);
            feeReimbursementLayout.setVisibility(View.VISIBLE);
        } else if (type == 3) {
            kaizhiLayout.setVisibility(View.GONE);
            rcbxLayout.setVisibility(View.GONE);
            ccsqLayout.setVisibility(View.GONE);
            costReimbursementLayout.setVisibility(View.GONE);
            feeReimbursementLayout.setVisibility(View.GONE);
            cashLayout.setVisibility(View.VISIBLE);
            repaymentLayout.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before dispatch, so the listener runs after it has closed, and
        // cancel simply ends here.
        dismiss();
        // Several entries share output codes: kaizhi and cost reimbursement give 1, rcbx and fee
        // reimbursement give 2, ccsq gives 3, cash gives 6 and repayment gives 7. For example, a
        // dialog built with type 2 can only report 1 or 2, and one built with type 3 only 6 or 7.
        switch (v.getId()) {
            case R.id.lay_view_work_kaizhi:
            case R.id.lay_view_work_cost_reimbursement:
                if (listener != null) {
                    listener.onTypeSelected(1);
                }
                break;
            case R.id.lay_view_work_rcbx:
            case R.id.lay_view_work_fee_reimbursement:
                if (listener != null) {
                    listener.onTypeSelected(2);
                }
                break;
            case R.id.lay_view_work_ccsq:
                if (listener != null) {
                    listener.onTypeSelected(3);
                }
                break;
            case R.id.lay_view_work_cash:
                if (listener != null) {
                    listener.onTypeSelected(6);
                }
                break;
            case R.id.lay_view_work_repayment:
                if (listener != null) {
                    listener.onTypeSelected(7);
                }
                break;
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Closes the dialog through Dialog.dismiss once an animation this dialog listens to
        // finishes.
        super.dismiss();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public interface WorkTypeListener {
        void onTypeSelected(int type);
    }
}
