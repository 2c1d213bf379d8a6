/*
 * Shows a screen confirming that the user joined an organization and leads on to the main screen.
 * While the view is set up, the current user's organization name is put into a formatted string
 * resource and rendered as HTML in the name label. Tapping start opens MainActivity. It then
 * finishes the login, registration, password and company-join activities through their static
 * references, and finally the host activity, so none of that flow stays on the back stack.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.os.Bundle;
import android.text.Html;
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
import net.quanotec.app.yodoosaas.activity.RegisterActivity;
import net.quanotec.app.yodoosaas.activity.SetPasswordActivity;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class JoinOrgCompleteFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.tv_org_name)
    private TextView orgNameText;
    @ViewInject(R.id.btn_start)
    private Button startButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_join_org_complete, container, false);
    }

    @Override 
    public void initData(final Bundle savedInstanceState) {}

    @Override
    public void initListener(final Bundle savedInstanceState) { 
        String orgName = YodooApplication.getInstance().getCurrentUser().getOrgName();
        // getString puts orgName into the resource's format argument, and fromHtml then turns any
        // markup in the result into styled text.
        orgNameText.setText(Html.fromHtml(getString(R.string.lable_success_join_org, orgName)));
    }

    @Override
    public void initEvents(final Bundle savedInstanceState) {
        startButton.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.btn_start:
            openActivity(MainActivity.class);
            // Each static activity reference may be null, so it is checked before finish is called
            // on it.
            if (null != LoginActivity.current) {
                LoginActivity.current.finish();
            }
            if (null != RegisterActivity.instance) {
                RegisterActivity.instance.finish();
            }
            if (null != SetPasswordActivity.instance) {
                SetPasswordActivity.instance.finish();
            }
            if (null != CreateJoinCompanyActivity.instance) {
                CreateJoinCompanyActivity.instance.finish();
            }
            finishActivity();
            break;
        }
    }
}
