/*
 * Base for the help center screens. onCreate runs a fixed order: read the UI config,
 * getDataIntent, inflate the layout found by getLayoutName, initView, then setUpData. Intent
 * values are therefore ready before views are built, and data loading starts only after the views
 * exist. A single progress dialog is created lazily, reused across calls and dismissed in
 * onDestroy.
 */
package com.valvavia.cyvelix;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.cyvelix.config.ActivityUIConfigParamData;
import com.cyvelix.config.CYVELIXActivityUIManager;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.view.ChatProgressDialogView;

/**
 * 帮助中心界面的基类：按名称加载布局（getLayoutName），依次调用getDataIntent、initView、setUpData；
 * 提供按名称查找控件和加载框。
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Set to this in onCreate, so it is null only if read before onCreate runs.
     */
    protected Activity activity;
    /**
     * 宿主应用设置的界面配置，没有设置时为null
     */
    protected ActivityUIConfigParamData kf5ActivityUiConfig;

    private ChatProgressDialogView progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Read once per creation; later changes to the manager's config do not reach an activity
        // that already exists.
        kf5ActivityUiConfig = CYVELIXActivityUIManager.getActivityUIConfig();
        getDataIntent();
        // Resolved by name through ResourceIDFinder, so ResourceIDFinder.init must already have
        // run; a name with no matching layout gives id 0, and inflation fails.
        setContentView(ResourceIDFinder.getResLayoutID(getLayoutName()));
        initView();
        setUpData();
    }

    /**
     * 读取Intent中的参数
     */
    protected void getDataIntent() {
    }

    /**
     * 控件准备好之后填充数据
     */
    protected void setUpData() {
    }

    protected abstract void initView();

    protected abstract String getLayoutName();

    protected View getWidgetByID(String idName) {
        // Looks the id up by name on every call; no result is cached.
        return findViewById(ResourceIDFinder.getResIdID(idName));
    }

    protected void showDialog(String text) {
        // One dialog per activity; a second call while it is showing only changes its text.
        if (progressDialog == null) {
            progressDialog = new ChatProgressDialogView(this);
        }
        progressDialog.setText(text);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void closeDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window is not left attached to an
        // activity that is being destroyed.
        closeDialog();
        super.onDestroy();
    }
}
