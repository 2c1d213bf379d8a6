/*
 * Shows a long piece of text either read-only or in an editor, and lets the user switch between
 * the two with the title bar's right button. The starting mode, title, hint, length limit and text
 * all come from the intent bundle. The same text is loaded into both the editor and the scrolling
 * display, and visibility picks which one is shown. Leaving edit mode returns the edited text to
 * the caller under "longContent" and closes the screen.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.SpeechEditText;

public class EditLongContentActivity extends BaseActivity implements SpeechEditText.TextChangeListener {

    @ViewInject(R.id.et_content)
    private SpeechEditText contentEditText;

    @ViewInject(R.id.tv_content)
    private TextView contentTextView;

    @ViewInject(R.id.tv_complete_count)
    private TextView completeCountView;

    /**
     * LOOK shows the text with an edit button, EDIT shows the editor with a character counter, and
     * SINGLE_LOOK is LOOK with the right button hidden.
     */
    public enum EditStatus {
        LOOK, EDIT, SINGLE_LOOK
    }

    private EditStatus editStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_long_content);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListener(Bundle savedInstanceState) {

        //设置标题
        setTitle(getIntentBundle().getString("title", getString(R.string.title_schedule_detail)));
        String hint = getIntentBundle().getString("hint", getString(R.string.hint_please_input_schedule_detail));

        //编辑区域
        contentEditText.setIzBaseActivity(this);
        contentEditText.setHint(hint);

        //标题栏的右侧按钮，用于切换"编辑","完成"
        setBackTitleRes(R.string.back);
        getRightButton().setVisibility(View.VISIBLE);

        Bundle bundle = getIntentBundle();
        editStatus = (EditStatus) bundle.getSerializable("editStatus");
        // A missing "editStatus" extra opens straight into edit mode.
        if(editStatus == null) {
            editStatus = EditStatus.EDIT;
        }

        switch (editStatus) {
            // There is no break here, so SINGLE_LOOK hides the button and then falls through to
            // the LOOK layout below.
            case SINGLE_LOOK://只能查看，隐藏右上角按钮
                getRightButton().setVisibility(View.GONE);// 只能查看
            case LOOK:
                //查看状态
                //右上角的按钮标题是 "编辑"
                getRightButton().setText(R.string.btn_edit);
                //文本区域用于展示
                contentTextView.setVisibility(View.VISIBLE);
                //编辑文本框不显示
                contentEditText.setVisibility(View.GONE);
                completeCountView.setVisibility(View.GONE);
                break;
            case EDIT:
                //右上角的按钮标题是 "完成"
                getRightButton().setText(R.string.btn_complete);
                //文本区域不展示
                contentTextView.setVisibility(View.GONE);
                //编辑文本框显示
                contentEditText.setVisibility(View.VISIBLE);
                completeCountView.setVisibility(View.VISIBLE);
                // The content is not loaded yet at this point, so the count shown here is for the
                // empty editor and is corrected at the end of the method.
                onEditableChanged(contentEditText.getEditable());
                break;
        }

        //初始化过滤器
        int number = bundle.getInt("number");
        // getInt returns 0 when "number" is absent, so only a positive limit installs a length
        // filter.
        if(number != 0) {
            contentEditText.setFilters(number);
        }

        //初始化编辑文本框和文本框的内容
        String content = bundle.getString("content");
        contentEditText.setText(content);
        contentTextView.setText(content);
        // Lets a read-only text longer than the view be scrolled.
        contentTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        //将光标放到文本框结尾
        contentEditText.setSelection(contentEditText.getContent());

        // Refreshes the counter now that the content is in the editor, in every mode, so it is
        // already right if LOOK later switches to EDIT.
        onEditableChanged(contentEditText.getEditable());
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {

        //文本改变事件
        contentEditText.setAfterChanger(this);
    }

    @Override
    public void onRightBtnClick(View v) {
        super.onRightBtnClick(v);

        //取消软键盘
        hideKeyboard();

        //"完成"和"编辑" 按钮切换文本展示区域和编辑框区域的显示与否
        switch (editStatus) {
            // SINGLE_LOOK has no case in this switch, so for it a click only hides the keyboard.
            case LOOK://由只读变为编辑状态
                editStatus = EditStatus.EDIT;
                getRightButton().setText(R.string.btn_complete);
                contentTextView.setVisibility(View.GONE);
                contentEditText.setVisibility(View.VISIBLE);
                completeCountView.setVisibility(View.VISIBLE);
                onEditableChanged(contentEditText.getEditable());
                break;
            // The view toggles back to LOOK, but finish() closes the screen straight away, so the
            // toggle is only seen briefly.
            case EDIT://由编辑状态变为只读状态，并传递数据
                editStatus = EditStatus.LOOK;
                getRightButton().setText(R.string.btn_edit);
                contentTextView.setVisibility(View.VISIBLE);
                contentEditText.setVisibility(View.GONE);
                completeCountView.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.putExtra("longContent", contentEditText.getContent());
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onEditableChanged(Editable editable) {
        // Counts characters in the editor, using 0 for a null editable, for example "abc" gives 3.
        completeCountView.setText(getString(R.string.lable_inputed, editable == null ? 0 : editable.length()));
    }

}
