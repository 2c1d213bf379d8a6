/*
 * Offers three ways into sign-in records: picking colleagues, viewing one's own records, or
 * scanning a code. The scan result is routed either to a web login page or to a web view.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.util.WebNavigator;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * <p>查看签到记录</p>
 */
public class SignWatchRemarkActivity extends BaseActivity {

    /**
     * 点击选择同事，选择签到记录人员
     */
    @ViewInject(R.id.btn_select_colleague_sign)
    Button colleagueButton;
    /**
     * 点击查看我的签到，直接查看自己的签到记录
     */
    @ViewInject(R.id.btn_select_self_sign)
    Button selfButton;
   /**
    * 快捷登录按钮
    */
    @ViewInject(R.id.bt_quickly_login)
   Button quickLoginButton;
    /**
     * Sets the layout and header here, because the three init hooks below are left empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_watch_remark);
        self.getResources().getString(R.string.Add_a_button_was_clicked);
        setTitle(R.string.sign_title_watch_sign_record);
        setBackTitleRes(R.string.sign_btn_back);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListener(Bundle savedInstanceState) {

    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        colleagueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(SignChooseColleaguesActivity.class);
            }
        });

        selfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(MySignActivity.class);
            }
        });
       quickLoginButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Request code 31 opens the scanner, whose result comes back through
               // onScanResult.
               openActivity(ScanActivity.class, 31);
           }
       });
    }
    /**
     * An empty result shows an error toast. A string containing "webToken" that splits on ":" into
     * exactly two parts goes to WebLoginActivity, and anything else is opened as a web page.
     * "webToken:abc" logs in; "webToken:a:b" has three parts and opens as a page, as does
     * "webToken:", since split drops the trailing empty part.
     */
    @Override
    public void onScanResult(String result) {
        super.onScanResult(result);
        if(TextUtils.isEmpty(result)) {
            showToast(R.string.toast_web_token_error);
        } else if(result.contains("webToken") && result.split(":").length == 2) {
            Bundle data = new Bundle();
            data.putString("webToken", result);
            openActivity(WebLoginActivity.class, data);
        } else {
            WebNavigator.openWeb(this, result);
        }
    }
}
