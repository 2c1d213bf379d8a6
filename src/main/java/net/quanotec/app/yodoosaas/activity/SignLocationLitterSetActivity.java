/*
 * Hosts a map view on the same layout as the fine-tuning screen and does nothing else. It creates
 * the MapView with the saved state and forwards resume, pause, save and destroy to it. The null
 * checks cover lifecycle calls made while the view has not been found.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;

import com.amap.api.maps2d.MapView;
import com.yodoo.fkb.brcc.android.R;

/**
 * 考勤微调设置
 */
public class SignLocationLitterSetActivity extends BaseActivity {

	/**
	 * Map view; the activity lifecycle calls are forwarded to it.
	 */
	private MapView mapView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_location_litter_setting);
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.mv_map_location_set);
		// The saved state lets the map restore itself after recreation.
		mapView.onCreate(savedInstanceState);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mapView != null) {
			mapView.onPause();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapView != null) {
			mapView.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onDestroy() {
		// Unlike the fine-tuning screen, super.onDestroy runs before the map is destroyed.
		super.onDestroy();
		if (mapView != null) {
			mapView.onDestroy();
		}
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		
	}



}
