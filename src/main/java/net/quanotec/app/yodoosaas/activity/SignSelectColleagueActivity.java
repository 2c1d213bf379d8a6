/*
 * Shows the colleague-selection screen with a cancel-labelled back action and a confirm button
 * that opens SignColleagueMap. No data is loaded or passed along, and initData and initListener do
 * nothing.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 选择查看对象界面
 */
public class SignSelectColleagueActivity extends BaseActivity {
    @ViewInject(R.id.bt_confirm)
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_select_colleague);
        setTitle(R.string.sign_title_select_watch_obj);
        setBackTitleRes(R.string.sign_cancle);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListener(Bundle savedInstanceState) {

    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        // Opens the map screen with only the target class, so no selection is passed on from here.
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openActivity(SignColleagueMap.class);
            }
        });
    }

}
