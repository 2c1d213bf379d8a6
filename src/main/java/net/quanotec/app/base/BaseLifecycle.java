package net.quanotec.app.base;

import android.os.Bundle;

/**
 * Init hooks, called in declaration order by QuanotecBaseActivity.setContentView and
 * BaseFragment.onActivityCreated.
 */
public interface BaseLifecycle {

  /**
   * 视图初始化，可初始化控件
   */
  void initView(Bundle savedInstanceState);

  /**
   * 初始化数据
   */
  void initData(Bundle savedInstanceState);

  /**
   * 设置监听器
   */
  void initListener(Bundle savedInstanceState);

  /**
   * 初始化事件
   */
  void initEvents(Bundle savedInstanceState);

  QuanotecBaseActivity openActivity(Class<?> activity, Bundle bundle);

}
