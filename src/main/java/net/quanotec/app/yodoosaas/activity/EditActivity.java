/*
 * Edits or shows one piece of text, set up entirely from intent extras keyed by EditExtraKey
 * names, and returns the trimmed text under the CONTENT key with RESULT_OK. initView binds the
 * views; initData applies the title, content, hint, selection, input type, length limit and
 * status; onRightBtnClick checks the input and finishes.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

/**
 * 编辑界面
 */
public class EditActivity extends BaseActivity {

    /**
     * Each constant's name() is the Bundle key, both for the incoming extras and, with CONTENT,
     * for the returned result.
     */
    public static enum EditExtraKey {
        TITLE, CONTENT, SELECTED, HINT, INPUT_TYPE, LENGTH, STATUS
    }

    /**
     * EDIT shows the editable field and the complete button; LOOK shows read-only text and hides
     * the button.
     */
    public static enum EditStatus {
        EDIT, LOOK
    }

    private EditText contentEdit;
    private TextView contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        contentEdit = (EditText) findViewById(R.id.et_content);
        contentText = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        setBackTitleRes(R.string.back);
        getRightButton().setText(R.string.btn_complete);

        Bundle extras = getIntentBundle();
        setTitle(extras.getString(EditExtraKey.TITLE.name()));
        String content = extras.getString(EditExtraKey.CONTENT.name());
        contentEdit.setText(content);
        contentEdit.setHint(extras.getString(EditExtraKey.HINT.name()));
        // Puts the cursor after the text; null content gives position 0.
        contentEdit.setSelection((content == null) ? 0 : content.length());
        if (extras.getBoolean(EditExtraKey.SELECTED.name(), false)) {
            // Posted so that focus and select-all run after the view has been laid out.
            contentEdit.post(new Runnable() {

                @Override
                public void run() {
                    contentEdit.requestFocus();
                    Selection.selectAll(contentEdit.getText());
                }
            });
        }

        int inputType = extras.getInt(EditExtraKey.INPUT_TYPE.name(),
                InputType.TYPE_CLASS_TEXT);
        contentEdit.setInputType(inputType);

        // A missing or non-positive length means no limit; for example, 20 caps input at 20
        // characters.
        int maxLength = extras.getInt(EditExtraKey.LENGTH.name(), 0);
        if (maxLength > 0) {
            contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                    maxLength)});
        }

        // tv_content may be absent from the layout, so every use of it checks for null.
        if (contentText != null) {
            contentText.setText(content);
        }

        EditStatus status = (EditStatus) extras
                .getSerializable(EditExtraKey.STATUS.name());
        // A missing status extra counts as EDIT.
        if (status == null || status == EditStatus.EDIT) {
            contentEdit.setVisibility(View.VISIBLE);
            if (contentText != null) {
                contentText.setVisibility(View.GONE);
            }
            getRightButton().setVisibility(View.VISIBLE);
        } else {
            contentEdit.setVisibility(View.GONE);
            if (contentText != null) {
                contentText.setVisibility(View.VISIBLE);
            }
            getRightButton().setVisibility(View.GONE);
        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {

    }

    @Override
    public void initEvents(Bundle savedInstanceState) {

    }

    @Override
    public void onRightBtnClick(View view) {
        super.onRightBtnClick(view);
        hideKeyboard();
        // Only the two nickname titles refuse blank input; any other title can return an empty
        // string.
        if ((TextUtils.equals(getTitle(),
                getString(R.string.title_modify_nickname)) || TextUtils
                .equals(getTitle(), getString(R.string.title_modify_nick)))
                && TextUtils.isEmpty(getTrimmedText(contentEdit))) {
            showToast(R.string.hint_please_input_modify_nick);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(EditExtraKey.CONTENT.name(), getTrimmedText(contentEdit));
        setResult(RESULT_OK, intent);
        finish();
    }

    public String getContent() {
        return getTrimmedText(contentEdit);
    }

}
