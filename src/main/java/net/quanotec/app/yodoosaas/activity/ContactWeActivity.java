/*
 * Shows a contact page with rows for two websites, phone, email and NetworkUtil.openWechat. The
 * phone and email rows share one BottomMenu, which is relabelled for that row each time it opens.
 * The menu's item callback switches on the same row ids to copy the value, place a call or start
 * an email. Calls go through NetworkUtil.callPhone with request code 53, and the permission
 * callback repeats the call when that code's permissions are granted.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.WebNavigator;
import net.quanotec.app.yodoosaas.view.BottomMenu;

/**
 * 联系我们
 */
public class ContactWeActivity extends BaseActivity implements BottomMenu.ItemClickListener {

    private BottomMenu bottomMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_we);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        bottomMenu = new BottomMenu(this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.title_contact_we);
        setBackTitleRes(R.string.back);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        bottomMenu.setItemClickListener(this);
    }

    /**
     * Click handler for the rows declared in the layout. The phone number and address are read
     * from string resources on each click because the menu labels embed them.
     */
    public void onClick(View v) {
        String tel = getString(R.string.lable_yodoo_tel);
        String email = getString(R.string.lable_yodoo_email);
        switch (v.getId()) {
            case R.id.ll_official_website: {
                String url = getString(R.string.lable_yodoo_web);
                WebNavigator.openWeb(this, url);
            }
            break;
            case R.id.rl_phone: {
                // Both rows use the same menu, so both button texts are set again on every open.
                // Without that, the phone labels would remain after the menu is opened for email.
                bottomMenu.setFirstButtonText(R.string.btn_copy);
                String callPhone = getString(R.string.btn_call_phone, tel);
                bottomMenu.setSecondButtonText(callPhone);
                bottomMenu.showFrom(v);
            }
            break;
            case R.id.rl_email: {
                bottomMenu.setFirstButtonText(R.string.btn_copy);
                String sendEmail = getString(R.string.btn_send_email, email);
                bottomMenu.setSecondButtonText(sendEmail);
                bottomMenu.showFrom(v);
            }
            break;
            case R.id.rl_official_wechat: {
                NetworkUtil.openWechat(this);
            }
            break;
            case R.id.ll_org_official_website: {
                String url = getString(R.string.lable_org_yodoo_web);
                WebNavigator.openWeb(this, url);
            }
        }
    }

    @Override
    public void onItemClick(View parentView, int position) {
        // Only positions 1 and 2 do anything. parentView's id says which row opened the menu,
        // using the same ids as onClick; any other id is ignored.
        String tel = getString(R.string.lable_yodoo_tel);
        String email = getString(R.string.lable_yodoo_email);
        if (position == 1) {
            switch (parentView.getId()) {
                case R.id.rl_phone: {
                    NetworkUtil.copy(tel, self);
                    showToast(R.string.toast_copied);
                }
                break;
                case R.id.rl_email: {
                    NetworkUtil.copy(email, self);
                    showToast(R.string.toast_copied);
                }
            }
        } else if (position == 2) {
            switch (parentView.getId()) {
                case R.id.rl_phone: {
                    // 53 is the request code that onRequestPermissionsResult checks before
                    // retrying this call after a grant.
                    NetworkUtil.callPhone(tel, self, 53);
                }
                break;
                case R.id.rl_email: {
                    NetworkUtil.sendEmail(self, new String[] {email});
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 53) {
            if (NetworkUtil.verifyPermissions(grantResults)) {
                String tel = getString(R.string.lable_yodoo_tel);
                NetworkUtil.callPhone(tel, self, 53);
            } else {
                showToast(R.string.toast_not_permission);
            }
        }
    }
}
