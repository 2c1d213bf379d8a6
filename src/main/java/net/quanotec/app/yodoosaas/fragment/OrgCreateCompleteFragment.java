/*
 * Last screen after an organization is created: it shows the current user's organization name and
 * offers two buttons. Either button opens MainActivity, and the manage button also opens
 * MyCompanyActivity above it. After that, the login, register, set-password and create/join
 * screens are finished through their static references, and finally this fragment's own activity.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.activity.CreateJoinCompanyActivity;
import net.quanotec.app.yodoosaas.activity.LoginActivity;
import net.quanotec.app.yodoosaas.activity.MainActivity;
import net.quanotec.app.yodoosaas.activity.MyCompanyActivity;
import net.quanotec.app.yodoosaas.activity.RegisterActivity;
import net.quanotec.app.yodoosaas.activity.SetPasswordActivity;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class OrgCreateCompleteFragment extends BaseFragment implements View.OnClickListener {
    @ViewInject(R.id.tv_org_name)
    private TextView orgNameText; // 组织名称
    @ViewInject(R.id.btn_admin_org)
    private Button adminOrgButton; // 管理组织
    @ViewInject(R.id.btn_look)
    private Button lookButton; // 随便看

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_org_complete, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // A current user must already be set in YodooApplication.
        orgNameText.setText(YodooApplication.getInstance().getCurrentUser().getOrgName());
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        adminOrgButton.setOnClickListener(this);
        lookButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_admin_org:
                openActivity(MainActivity.class);
                // Started right after MainActivity, so it opens on top of it and going back lands
                // in MainActivity.
                openActivity(MyCompanyActivity.class);
                break;
            case R.id.btn_look:
                openActivity(MainActivity.class);
                break;
            default:
                break;
        }
        // 销毁相关页面
        if (LoginActivity.current != null) {
            LoginActivity.current.finish();
        }
        if (RegisterActivity.instance != null) {
            RegisterActivity.instance.finish();
        }
        if (SetPasswordActivity.instance != null) {
            SetPasswordActivity.instance.finish();
        }
        if (CreateJoinCompanyActivity.instance != null) {
            CreateJoinCompanyActivity.instance.finish();
        }
        // Finished last, after the new screens are started, so the app is not left without an
        // activity in between.
        finishActivity();
    }

}
