/*
 * Edits the note text of an attendance reminder. initListener reads the incoming note from the
 * intent bundle under beizhu, uses it to prefill the field, and also keeps it in beizhu. The back
 * action returns that original value unchanged, while the finish button returns the edited text.
 * Both paths return result code 0 with a beizhu extra and then close the screen.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 设置考勤提醒备注界面。
 */
public class SignRemarkBeiZhuActiviy extends BaseActivity {

    @ViewInject(R.id.tv_sign_remark_beizhu_cancle)
    TextView cancelView;
    @ViewInject(R.id.et_sign_remark_beizhu)
    EditText beizhuEdit;

    private Button finishButton;

    private String beizhu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_remark_beizhu);
        setBackTitleRes(R.string.sign_cancle);
        setTitle(R.string.sign_title_remark);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        finishButton = getRightButton();
        finishButton.setText(R.string.sign_finish);
        finishButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        beizhu = getIntentBundle().getString("beizhu");
        if (!TextUtils.isEmpty(beizhu)) {
            beizhuEdit.setText(beizhu);
        }
    }

    @Override
    public void onBackClick(View v) {
        // Discards any edits: the value sent back is the one received, which is null if the caller
        // sent no beizhu.
        Intent data = new Intent();
        data.putExtra("beizhu", beizhu);
        setResult(0, data);
        finish();
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {

        finishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The empty test runs before trimming, so whitespace-only text such as three
                // spaces takes the else branch and trims to an empty string.
                if (TextUtils.isEmpty(beizhuEdit.getText())) {
                    Intent data = new Intent();
                    data.putExtra("beizhu", "");
                    setResult(0, data);
                    finish();
                } else {
                    Intent data = new Intent();
                    data.putExtra("beizhu", beizhuEdit.getText().toString().trim());
                    setResult(0, data);
                    finish();
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only clears the field; nothing is returned until back or finish is pressed.
                if (!TextUtils.isEmpty(beizhuEdit.getText())) {
                    beizhuEdit.setText("");
                }
            }
        });
    }
}
