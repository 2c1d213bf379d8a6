/*
 * Nothing happens unless onMarkerOptionsLoaded is overridden, since onMarkersLoaded passes its
 * list there unchanged.
 */
package net.quanotec.app.yodoosaas.listener;

import com.amap.api.maps2d.model.MarkerOptions;

import java.util.List;

/**
 * 地图数据监听: 标记点全部加到地图上之后回调
 */
public interface MapDataListener {

	default void onMarkerOptionsLoaded(List<MarkerOptions> markerOptionsList) {
	}

	/**
	 * 同onMarkerOptionsLoaded
	 */
	default void onMarkersLoaded(List<MarkerOptions> markers) {
		onMarkerOptionsLoaded(markers);
	}
}
