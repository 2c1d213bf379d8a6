/*
 * Selection must be implemented; the loaded-views notice is optional and ignored by default.
 */
package net.quanotec.app.yodoosaas.listener;

import android.view.View;

import java.util.ArrayList;

/**
 * 地图信息卡片页的监听: 卡片视图加载完成与选中某一页
 */
public interface InfoViewsListener {

	void onInfoViewSelected(int position);

	default void onInfoViewsLoaded(ArrayList<View> infoViews) {
	}
}
