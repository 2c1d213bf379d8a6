/*
 * Hosts two invite pages, a contact-list one and another one, under a two-tab TabLayout and
 * switches between them by hiding and showing fragments in one container rather than replacing
 * them. initData builds or recovers both fragments and initListener adds the tabs. Selecting a tab
 * calls switchFragment, which adds a fragment on first use and tracks the visible one in
 * currentFragment. Permission results are passed on to the contact fragment.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.fragment.BaseFragment;
import net.quanotec.app.yodoosaas.fragment.ContactInviteFragment;
import net.quanotec.app.yodoosaas.fragment.OtherInviteFragment;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 邀请新用户的activity
 */
public class InviteUserActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    @ViewInject(R.id.tablayout)
    private TabLayout tabLayout;

    /**
     * 通讯录邀请
     */
    private ContactInviteFragment contactFragment;

    /**
     * 其他邀请
     */
    private OtherInviteFragment otherFragment;

    /**
     * 当前显示的页面
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_user);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Both fragments are built once and kept (or taken back from the fragment manager after
        // recreation), so switching tabs keeps their state.
        FragmentManager manager = getSupportFragmentManager();
        contactFragment = (ContactInviteFragment) manager.findFragmentByTag(ContactInviteFragment.class.getName());
        if (contactFragment == null) {
            contactFragment = new ContactInviteFragment();
        }
        otherFragment = (OtherInviteFragment) manager.findFragmentByTag(OtherInviteFragment.class.getName());
        if (otherFragment == null) {
            otherFragment = new OtherInviteFragment();
        }
        // After recreation the contact fragment counts as current only if it is attached and
        // visible; otherwise currentFragment stays null until a tab is selected.
        if (contactFragment.isAdded() && !contactFragment.isHidden()) {
            currentFragment = contactFragment;
        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // 初始化标题
        setTitle(R.string.title_invite_new_user);
        setBackTitleRes(R.string.back);
        getBackButton().setVisibility(View.GONE);
        getSettingView().setVisibility(View.GONE);

        // The listener is set before the tabs are added, so adding the second tab with
        // selected=true fires onTabSelected(1) and shows the other-invite page first; the contact
        // page is only added to the container when its tab is tapped.
        tabLayout.setOnTabSelectedListener(this);
        tabLayout.addTab(createIconTab(tabLayout, R.string.btn_contact_invite, null, R.color.selector_invite_tab), false);
        tabLayout.addTab(createIconTab(tabLayout, R.string.btn_other_invite, null, R.color.selector_invite_tab), true);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is forwarded, whatever its request code, leaving the fragment to
        // match its own codes.
        if (contactFragment != null) {
            contactFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Positions follow the addTab order in initListener: 0 is the contact page, 1 the other
        // page.
        switch (tab.getPosition()) {
            case 0:
                switchFragment(contactFragment);
                break;
            case 1:
                switchFragment(otherFragment);
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * The settings button opens SettingActivity; a click on any other view routed here only hides
     * the keyboard.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setting:
                openActivity(SettingActivity.class);
                break;
            default:
                hideKeyboard();
                break;
        }
    }

    /**
     * 页面切换
     *
     * @param targetFragment 目标页面
     */
    private void switchFragment(BaseFragment targetFragment) {
        // 切换Fragment
        if (targetFragment != null && !targetFragment.isVisible() && currentFragment != targetFragment) {
            // Reached only when the target exists, is not visible and is not already current, so
            // reselecting a tab commits no transaction.
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // 设置当前显示Tab页面
            if (!targetFragment.isAdded()) {
                // The class name serves as the tag, which initData looks up with findFragmentByTag
                // to recover this fragment after recreation.
                transaction.add(R.id.fl_container, targetFragment, targetFragment.getClass().getName());
            }
            if (currentFragment != null) {
                // Hiding rather than removing keeps the previous page's views and state for when
                // its tab is chosen again.
                transaction.hide(currentFragment);
            }
            transaction.show(targetFragment).commit();
            currentFragment = targetFragment;
        }
    }
}
