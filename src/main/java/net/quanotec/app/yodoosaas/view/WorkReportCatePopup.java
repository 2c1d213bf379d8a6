/*
 * Full-width filter popup for picking one of four work report categories. Each click marks the
 * pressed button as the only selected one, remembers its text and passes the view, text and a
 * state code to the listener. The constructor clicks the first button so a category is selected
 * from the start.
 */
package net.quanotec.app.yodoosaas.view;

import android.graphics.drawable.PaintDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.activity.BaseActivity;

public class WorkReportCatePopup extends BasePopup implements View.OnClickListener {

    private WorkReportCateListener listener;
    private String selectedText;
    private View selectedView;

    public WorkReportCatePopup(BaseActivity activity) {
        super(activity);
        View contentView = View.inflate(activity, R.layout.view_work_report_cate, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new PaintDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
        setAnimationStyle(R.style.style_filter_pop);
        contentView.findViewById(R.id.btn_submit_me).setOnClickListener(this);
        contentView.findViewById(R.id.btn_me_submit).setOnClickListener(this);
        contentView.findViewById(R.id.btn_mention).setOnClickListener(this);
        contentView.findViewById(R.id.btn_draft_box).setOnClickListener(this);

        // Runs before any listener can be registered, so it only sets the default selection and
        // text, with no callback.
        onClick(contentView.findViewById(R.id.btn_submit_me));
    }

    @Override
    public void onClick(View view) {
        dismiss();
        // Clearing the previous selection first keeps exactly one button selected.
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        view.setSelected(true);
        selectedView = view;
        // The cast requires every wired view to be a Button.
        selectedText = ((Button) view).getText().toString();
        // Codes: btn_submit_me 239, btn_me_submit 255, btn_mention 287, btn_draft_box 303; any
        // other id keeps 239.
        int state = 239;
        int viewId = view.getId();
        switch (viewId) {
            case R.id.btn_submit_me:
                state = 239;
                break;
            case R.id.btn_me_submit:
                state = 255;
                break;
            case R.id.btn_mention:
                state = 287;
                break;
            case R.id.btn_draft_box:
                state = 303;
                break;
        }
        if (listener != null) {
            listener.onCateSelected(view, selectedText, state);
        }
    }

    public void setOnCateSelectListener(WorkReportCateListener listener) {
        this.listener = listener;
    }

    /**
     * Never null once constructed, because the constructor selects the first button.
     */
    public String getSelectedText() {
        return selectedText;
    }

    public interface WorkReportCateListener {
        void onCateSelected(View clickView, String cateText, int state);
    }
}
