/*
 * Lets the user fine-tune a sign-in location. It requests one location fix through SignUtils, puts
 * a marker there, and searches for POIs within a radius taken from the "fineTuningScope" extra, or
 * DefaultLimits.maxCount when that extra is absent. The results fill a ListView whose header row
 * stands for the current location, so list position 0 means "my location" and position n maps to
 * poiItems[n-1]. Tapping a row moves the marker and the camera. The confirm button, or a title
 * picked on SignCurrentLocationSettingActivity, returns the chosen POI's snippet, title and
 * coordinates with result code 0. As a LocationSource, activate starts a one-shot high-accuracy
 * AMapLocationClient and deactivate releases it.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.LocationSource.OnLocationChangedListener;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.amap.api.services.poisearch.PoiSearch.Query;
import com.amap.api.services.poisearch.PoiSearch.SearchBound;
import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;

import net.quanotec.app.yodoosaas.constant.DefaultLimits;
import net.quanotec.app.yodoosaas.sign.SignUtils;
import net.quanotec.app.yodoosaas.sign.adapter.PoiItemAdapter;

/**
 * 定位微调
 */
public class SignLocationLitterSet extends BaseActivity implements AMapLocationListener,
		LocationSource, OnPoiSearchListener {

	private MapView mapView;
	private AMap aMap;
	private Button confirmButton;
	private TextView addressText;
	private ImageView poiImage, selectedPoiImage;
	/**
	 * Checkmark of the selected POI row; the header branch of the row-click handler hides it when
	 * the current location is picked again.
	 */
	protected ImageView selectedImage;
	private View searchView;
	private MarkerOptions markerOptions;
	/**
	 * Marker for the current selection; row clicks remove it and add a new one.
	 */
	protected Marker locationMarker;
	/**
	 * List position of the chosen row, counting the header: 0 is the current location, n > 0 is
	 * poiItems[n-1].
	 */
	protected int selectedIndex;

	private OnLocationChangedListener locationChangedListener;
	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationOption;
	private ListView poiListView;
	private ProgressDialog progressDialog = null;
	private Query poiQuery;
	private PoiResult poiResult;
	private PoiSearch poiSearch;
	private ArrayList<PoiItem> poiItems;
	private int pageNum;
	private Marker tempMarker = null;
	private PoiItemAdapter poiAdapter;
	/**
	 * Latest fix, written by both location callbacks; the header row reads it to rebuild the
	 * marker and re-center.
	 */
	private AMapLocation lastLocation;
	/**
	 * Radius passed to SearchBound in searchNearbyPois.
	 */
	private Integer fineTuningScope;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_location_litter_setting);
		setBackTitleRes(R.string.sign_btn_back);
		setTitle(R.string.sign_lable_location_litter_set);
		setSwipeGestureEnabled(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.mv_map_location_set);
		searchView = findViewById(R.id.v_search);
		poiListView = (ListView) findViewById(R.id.lv_location_set);
		// The MapView needs its onCreate with the saved state before getMap is used in
		// initListener.
		mapView.onCreate(savedInstanceState);
		confirmButton = getRightButton();
		confirmButton.setText(R.string.sign_sure);
		confirmButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {

		markerOptions = new MarkerOptions();

		// The radius arrives as a string; a value that is not numeric makes Integer.valueOf throw
		// NumberFormatException.
		String scope = getIntent().getExtras().getString("fineTuningScope");
		if (scope == null) {
			fineTuningScope = DefaultLimits.maxCount;
		} else {
			fineTuningScope = Integer.valueOf(scope);
		}
		// The map is fetched and zoomed to level 18 only once; later calls keep the current
		// camera.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
		}
		// 请求一次定位
		SignUtils.requestLocation(self, locationListener);
		// searchNearbyPois shows this non-cancelable spinner, and onPoiSearched dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.fkb_sign_in_MESSAGE));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);

		// The header row reuses the POI item layout, labelled "my location". Its checkmark starts
		// visible, so the current location is selected by default. Adding it as a selectable
		// header puts it at list position 0.
		View myLocationloc = View.inflate(getApplicationContext(), R.layout.item_sign_poi_search_, null);
		TextView labeltText = (TextView) myLocationloc.findViewById(R.id.tv_poi_name);
		labeltText.setText(getString(R.string.sign_lable_my_location));
		addressText = (TextView) myLocationloc.findViewById(R.id.tv_poi_address);
		poiImage = (ImageView) myLocationloc.findViewById(R.id.iv_poi_img);
		poiImage.setVisibility(View.VISIBLE);
		if (poiListView != null) {
			poiListView.addHeaderView(myLocationloc, null, true);
		}
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {

		// 点击搜索，打开附近点列表
		searchView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<String> titleLists = new ArrayList<String>();
				ArrayList<String> locationList = new ArrayList<String>();
				Bundle bundle = new Bundle();
				// poiItems stays null until the first successful POI search returns, so a tap
				// before that opens an empty list.
				if (poiItems != null) {
					for (PoiItem poi : poiItems) {
						titleLists.add(poi.getTitle());
						locationList.add(poi.getSnippet());
					}
				}
				// Titles and snippets travel as two parallel lists. The other screen returns a
				// "title", which onActivityResult matches against poiItems.
				bundle.putStringArrayList("titleLists", titleLists);
				bundle.putStringArrayList("locationList", locationList);
				openActivity(SignCurrentLocationSettingActivity.class, bundle, 1);
			}
		});

		// 确定
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 选中的是当前位置则直接关闭
				if (selectedIndex == 0) {
					finish();
				} else {
					// The header shifts positions by one. For example, selectedIndex 3 returns
					// poiItems[2].
					Intent i = new Intent();
					i.putExtra("location", poiItems.get(selectedIndex - 1).getSnippet());
					i.putExtra("locationTitle", poiItems.get(selectedIndex - 1).toString());
					i.putExtra("latitude", poiItems.get(selectedIndex - 1).getLatLonPoint().getLatitude());
					i.putExtra("longitude", poiItems.get(selectedIndex - 1).getLatLonPoint().getLongitude());
					setResult(0, i);
					finish();
				}
			}
		});
		poiListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View arg1, int arg2, long arg3) {

				// arg2 counts the header row, so it matches the selectedIndex convention.
				selectedIndex = arg2;
				if (arg2 == 0) {
					// 返回坐标的就是当前所在位置了
					selectedIndex = 0;
					// A hidden header checkmark means a POI was selected before. In that case the
					// marker is rebuilt at lastLocation; otherwise the camera is only re-centered.
					if (poiImage.getVisibility() != View.VISIBLE) {
						locationMarker.remove();
						locationMarker.hideInfoWindow();
						LatLng mapCenter = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
						markerOptions.position(mapCenter);
						markerOptions.title(lastLocation.getPoiName());
						markerOptions.snippet(lastLocation.getAddress());
						poiImage.setVisibility(View.VISIBLE);
						locationMarker = aMap.addMarker(markerOptions);
						locationMarker.showInfoWindow();
						poiImage.setVisibility(View.VISIBLE);
						if (selectedImage != null) {
							selectedImage.setVisibility(View.INVISIBLE);
						}
					}
					aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lastLocation.getLatitude(), lastLocation
							.getLongitude())));

				} else {

					// A POI row was tapped: the old marker goes away and the options are reloaded
					// with the POI's position, title and snippet.
					locationMarker.remove();
					locationMarker.hideInfoWindow();
					ImageView choice = (ImageView) arg1.findViewById(R.id.iv_poi_img);
					PoiItem item = poiItems.get(arg2 - 1);
					double latitude = item.getLatLonPoint().getLatitude();
					double longitude = item.getLatLonPoint().getLongitude();
					LatLng loc = new LatLng(latitude, longitude);
					markerOptions.position(loc);
					markerOptions.title(item.toString());
					markerOptions.snippet(item.getSnippet());
					poiImage.setVisibility(View.INVISIBLE);
					if (selectedPoiImage != null) {
						selectedPoiImage.setVisibility(View.INVISIBLE);
						locationMarker.remove();
						locationMarker.hideInfoWindow();
					}
					// Tapping a row that is already checked only clears its checkmark and adds no
					// marker. Otherwise that row becomes the selection and gets a new marker.
					if (choice.getVisibility() == View.VISIBLE) {
						choice.setVisibility(View.INVISIBLE);
					} else {
						selectedPoiImage = choice;
						selectedImage = selectedPoiImage;
						selectedPoiImage.setVisibility(View.VISIBLE);
						if (tempMarker != null) {
							tempMarker.remove();
						}
						locationMarker = aMap.addMarker(markerOptions);
						locationMarker.showInfoWindow();
					}
					aMap.moveCamera(CameraUpdateFactory.changeLatLng(loc));
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// No data comes back, for example when the search screen is closed with Back, so there is
		// nothing to match.
		if (null == data) {
			return;
		}
		// Request code 1 is the one used to open SignCurrentLocationSettingActivity.
		if (requestCode == 1 && resultCode == 0) {
			String newTitle = data.getStringExtra("title");
			Log.i("test", newTitle);
			// 选中一个新的点，并且返回
			// 查询
			int j = -1;
			// Matching is by title, and the first match wins. With two POIs titled alike, the
			// earlier one is returned. When nothing matches, j stays -1 and the screen stays open.
			for (int i = 0; i < poiItems.size(); i++) {
				if (newTitle.equals(poiItems.get(i).getTitle())) {
					j = i;
					break;
				}
			}
			Log.i("test", j + "j:");
			if (j >= 0) {
				Intent i = new Intent();
				i.putExtra("location", poiItems.get(j).getSnippet());
				i.putExtra("locationTitle", poiItems.get(j).toString());
				i.putExtra("latitude", poiItems.get(j).getLatLonPoint().getLatitude());
				i.putExtra("longitude", poiItems.get(j).getLatLonPoint().getLongitude());
				setResult(0, i);
				finish();
			}

		}
	}

	// 定位结果回调，以经纬度作为POI查询条件
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// This is the LocationSource callback. It shows the location dot and starts a search only
		// while a listener is active and the error code is 0.
		lastLocation = amapLocation;
		if (locationChangedListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				locationChangedListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				addressText.setText(amapLocation.getAddress());
				searchNearbyPois(new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude()));
			} else {
				Log.i("test", getString(R.string.sign_get_location_fail) + amapLocation.getErrorCode() + ": "
						+ amapLocation.getErrorInfo());
			}
		}
	}

	/**
	 * 搜索附近点
	 */
	private void searchNearbyPois(LatLonPoint lastLocation) {
		// Each call resets to page 0 and replaces poiQuery, so onPoiSearched drops any answer from
		// an earlier query. The parameter shadows the lastLocation field.
		progressDialog.show();
		pageNum = 0;
		poiQuery = new Query("", "\u91d1\u878d\u4fdd\u9669\u670d\u52a1|\u516c\u53f8\u4f01\u4e1a|\u4f4f\u5bbf\u670d\u52a1|\u98ce\u666f\u540d\u80dc|\u5546\u52a1\u4f4f\u5b85", "");
		// keyWord表示搜索字符串，第二个参数表示POI搜索类型，二者选填其一,
		// 第三个参数表示POI搜索区域，若不输入或输入空字符串则代表全国供选
		poiQuery.setPageSize(20);// 设置每页最多返回多少条poiitem
		poiQuery.setPageNum(pageNum);// 设置查第一页
		poiSearch = new PoiSearch(this, poiQuery);
		poiSearch.setOnPoiSearchListener(this);
		// 设置搜索区域为以定位点为圆心、微调范围为半径的圆

		SearchBound searchBound = new SearchBound(lastLocation, fineTuningScope);
		poiSearch.setBound(searchBound);
		// The search runs asynchronously; onPoiSearched receives the result.
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		locationChangedListener = listener;
		// The guard keeps a repeated activate from creating a second client; deactivate sets it
		// back to null.
		if (locationClient == null) {
			locationClient = new AMapLocationClient(this.getApplicationContext());
			locationOption = new AMapLocationClientOption();
			// 设置定位监听
			locationClient.setLocationListener(this);
			// 设置为高精度定位模式
			locationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			locationOption.setOnceLocation(true);
			locationClient.setLocationOption(locationOption);
			// 启动单次定位
			locationClient.startLocation();
		}
	}

	@Override
	public void deactivate() {
		locationChangedListener = null;
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = null;
	}

	@Override
	public void onPoiSearched(PoiResult result, int rcode) {
		// The spinner is dismissed on every outcome, including failures.
		progressDialog.dismiss();
		if (rcode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// An answer to an earlier, replaced query fails this check and is ignored.
				if (result.getQuery().equals(poiQuery)) {// 是否是同一条
					poiResult = result;
					poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
				}
			}
		}
		// The adapter is rebuilt on every callback, even a failed one, with whatever poiItems
		// holds. That can be the previous list, or null before any success.
		poiAdapter = new PoiItemAdapter(this, poiItems);
		poiListView.setAdapter(poiAdapter);
		poiAdapter.notifyDataSetChanged();
	}

	/**
	 * 高德定位监听器
	 */
	private AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			if (aMapLocation.getErrorCode() == 0) {
				lastLocation = aMapLocation;
				// 搜索附近的所有点
				LatLonPoint last = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
				searchNearbyPois(last);
				// 地图定位
				LatLng mapCenter = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
				markerOptions.position(mapCenter);
				markerOptions.title(aMapLocation.getPoiName());
				markerOptions.snippet(aMapLocation.getAddress());
				// Row clicks call remove on locationMarker, so they rely on this fix having
				// arrived first.
				locationMarker = aMap.addMarker(markerOptions);
				locationMarker.showInfoWindow();
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(mapCenter));
				addressText.setText(aMapLocation.getAddress());
			} else {
				showToast(R.string.sign_get_location_fail);
			}
		}
	};

}
