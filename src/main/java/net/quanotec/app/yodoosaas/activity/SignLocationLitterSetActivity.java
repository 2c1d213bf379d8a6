package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;

import com.amap.api.maps2d.MapView;
import com.yodoo.fkb.brcc.android.R;

/**
 * 考勤微调设置
 */
public class SignLocationLitterSetActivity extends BaseActivity {

	/**
	 * Map view is created but no lifecycle calls other than onCreate are forwarded to it.
	 */
	private MapView mapView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the fine-tuning layout without setting a title or any listeners.
		setContentView(R.layout.activity_sign_location_litter_setting);
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.mv_map_location_set);
		mapView.onCreate(savedInstanceState);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		
	}
	
	@Override
	public void initEvents(Bundle savedInstanceState) {
		
	}



}
