/*
 * Lets the user pick a work location on a 2D map and hands it back to the caller through
 * setResult(1, ...) with "location", "latitude", "longitude" and, for some choices,
 * "locationTitle". The start point comes from the intent bundle when it carries a nonzero
 * longitude, otherwise from a device location request. From there the user can tap the map
 * (reverse geocoded), pick from a nearby POI list searched around searchPoint, take a result from
 * the search screen (request code 0), or tap the current-location row. Each of these paths
 * overwrites searchPoint and swaps markers. The fields selectedMarker, tipMarker and
 * selectedPoiIndex decide which result the confirm button returns. initEvents uses aMap,
 * geocodeSearch and the marker options created in initListener.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.OnMapClickListener;
import com.amap.api.maps2d.AMap.OnMarkerClickListener;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.LocationSource.OnLocationChangedListener;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.StreetNumber;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.amap.api.services.poisearch.PoiSearch.SearchBound;
import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.sign.SignUtils;
import net.quanotec.app.yodoosaas.sign.adapter.PoiItemAdapter;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * Acts as the map's LocationSource, so enabling the my-location layer calls activate and
 * deactivate here; as OnPoiSearchListener it receives nearby search results in onPoiSearched.
 */
public class SignAddLocationMapActivity extends BaseActivity implements
		LocationSource,
		OnPoiSearchListener {

	@ViewInject(R.id.lv_sign_poi_item)
	private ListView poiListView;
	@ViewInject(R.id.ll_work_location_search)
	private LinearLayout workLocationSearchLayout;
	@ViewInject(R.id.fl_map_location_setting)
	private FrameLayout mapContainer;
	@ViewInject(R.id.iv_map_location_setting)
	private ImageView locationSettingButton;
	@ViewInject(R.id.tv_poi_name)
	private TextView poiNameView;
	@ViewInject(R.id.tv_poi_address)
	private TextView poiAddressView;
	@ViewInject(R.id.iv_poi_img)
	private ImageView poiImageView;
	@ViewInject(R.id.lv_sign_poi_search_)
	private LinearLayout poiSearchListLayout;
	@ViewInject(R.id.rl_poi)
	private RelativeLayout poiLayout;
	private MapView mapView;
	private AMap aMap;
	private AMapLocation currentLocation;
	private AMapLocationClient locationClient;
	/**
	 * Centre of the next nearby POI search; overwritten by the intent start point, each location
	 * fix, each map tap, each search-screen result and each reverse geocode result.
	 */
	private LatLonPoint searchPoint;
	private Marker locationMarker;
	private Button confirmButton;
	private LatLng previousLatLng;
	private String previousAddress;
	private Marker previousMarker;
	/**
	 * Each nearby search asks for a single page, pageNum 0, of up to this many POIs.
	 */
	private int pageSize = 40;
	private PoiSearch.Query poiQuery;
	private int pageNum;
	/**
	 * Radius in meters of the circular SearchBound around searchPoint.
	 */
	private int searchRadius = 400;
	private List<PoiItem> poiItems;
	private PoiSearch poiSearch;
	private PoiResult poiResult; // poi返回的结果
	private ProgressDialog progressDialog;
	private PoiItemAdapter poiAdapter;
	private ImageView lastSelectedImage;
	private int selectedPoiIndex = -1;// 选中的位置项
	/**
	 * Placeholder built from empty options rather than through aMap.addMarker; each map tap
	 * replaces it with the new tap marker, so the previous tap marker can be removed.
	 */
	private Marker currentMarker = new Marker(new MarkerOptions());
	private GeocodeSearch geocodeSearch;
	private Marker regeoMarker;
	/**
	 * Non-null only after a map tap; a list pick or the current-location row clears it, and
	 * confirm returns the tap point while it is set.
	 */
	private Marker selectedMarker = null;
	private MarkerOptions searchMarkerOptions;
	private MarkerOptions locationMarkerOptions;
	/**
	 * Street number from the latest reverse geocode; sent as "locationTitle" when confirm returns
	 * a tapped or searched point, and null if no reverse geocode has succeeded.
	 */
	private StreetNumber streetNumber;
	private ImageView selectedPoiImage;
	/**
	 * Marker for a place returned from the search screen; while non-null it takes precedence over
	 * a list pick at confirm.
	 */
	private Marker tipMarker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is set here; the map and listeners are set up later in initListener and
		// initEvents.
		setContentView(R.layout.activity_sign_location_set_map);
		setSwipeGestureEnabled(false);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setTitle(getString(R.string.sign_lable_work_location));
		setBackTitleRes(R.string.sign_btn_back);
		confirmButton = getRightButton();
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setText(R.string.sign_sure);
		// The dialog is created in initListener and shown only by searchPoisAround.
		progressDialog = null;
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		// 对话框初始化
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.fkb_sign_in_MESSAGE));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		mapView = (MapView) findViewById(R.id.mv_map_location_setting);
		// The MapView needs its lifecycle forwarded; onCreate here is matched by onResume,
		// onPause, onSaveInstanceState and onDestroy below.
		mapView.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = mapView.getMap();
			// Zoom 18 is a street-level view. setLocationSource(this) makes the map call activate,
			// which requests a location fix.
			aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
			aMap.setMyLocationEnabled(true);
			aMap.setLocationSource(this);
			aMap.setOnMarkerClickListener(markerClickListener);
		}

		Bundle bundle = getIntentBundle();
		Log.e("bundle latlonpoint===", "" + bundle.getDouble("longitude"));
		// getDouble returns 0 for a missing key, so a bundle without coordinates, or with
		// longitude exactly 0, takes the current-location branch.
		if (bundle.getDouble("longitude") != 0) {
			double longitude = bundle.getDouble("longitude");
			double latitude = bundle.getDouble("latitude");
			previousAddress = bundle.getString("address");
			previousLatLng = new LatLng(latitude, longitude);
			previousMarker = aMap.addMarker(new MarkerOptions()
					.title(previousAddress).position(previousLatLng));
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(previousLatLng));
			previousMarker.showInfoWindow();
			// The row is labelled as the location before the update, and its visible checkmark
			// marks it as the current choice.
			poiNameView.setText(getString(R.string.sign_lable_before_update_work_location));
			poiAddressView.setText(TextUtils.isEmpty(previousAddress) ? ""
					: previousAddress);
			poiImageView.setVisibility(View.VISIBLE);
			geocodeSearch = new GeocodeSearch(SignAddLocationMapActivity.this);
			geocodeSearch.setOnGeocodeSearchListener(geocodeListener);
			searchMarkerOptions = new MarkerOptions();
			locationMarkerOptions = new MarkerOptions();
			// Seeding searchPoint lets a nearby search run before any location fix arrives.
			searchPoint = new LatLonPoint(latitude, longitude);

		} else {

			// 获取我的当前位置
			SignUtils.requestLocation(self, locationListener);
			poiNameView
					.setText(getString(R.string.sign_lable_my_location));

			// Both branches create the geocoder and the marker options because the map-tap, list
			// and location handlers all use them.
			geocodeSearch = new GeocodeSearch(SignAddLocationMapActivity.this);
			geocodeSearch.setOnGeocodeSearchListener(geocodeListener);
			searchMarkerOptions = new MarkerOptions();
			locationMarkerOptions = new MarkerOptions();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result intent, such as when the user backs out of the search screen, leaves the
		// current selection unchanged.
		if (data != null) {
			switch (requestCode) {
			// Request code 0 matches openActivity(ActivityWorkLocationSearch.class, 0) in
			// initEvents.
			case 0:// 从ActivityWorkLocationSearch返回的数据
				Bundle locationSearchBundle = data.getBundleExtra("poi");
				String tipAddress = locationSearchBundle
						.getString("tip_address");
				double tipLongtitude = locationSearchBundle
						.getDouble("tip_longtitude");
				double tipLatitude = locationSearchBundle
						.getDouble("tip_latitude");
				LatLng latLng = new LatLng(tipLatitude, tipLongtitude);
				tipMarker = aMap.addMarker(new MarkerOptions().title(
						tipAddress).position(latLng));
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
				tipMarker.showInfoWindow();
				if (selectedPoiImage != null) {
					selectedPoiImage.setVisibility(View.INVISIBLE);
				}
				// Both checkmarks are hidden, so the searched place becomes the choice; confirm
				// then returns tipMarker's title and position.
				poiImageView.setVisibility(View.INVISIBLE);
				searchPoint = new LatLonPoint(tipLatitude, tipLongtitude);
				poiAddressView.setText(tipAddress);
				break;

			}
		}
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {

		workLocationSearchLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The result comes back in onActivityResult with request code 0.
				openActivity(ActivityWorkLocationSearch.class, 0);
			}
		});

		poiLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row acts only while its checkmark is hidden, meaning something else is
				// currently chosen.
				if (poiImageView.getVisibility() != View.VISIBLE) {
					// The row needs either a live fix or the location passed in by the caller.
					if (currentLocation == null && previousLatLng == null) {
						showToast(getString(R.string.sign_toast_location_fail));
						return;
					}
					// Every other selection marker is removed so that only the location marker
					// remains on the map.
					if (regeoMarker != null) {
						regeoMarker.remove();
						regeoMarker.hideInfoWindow();
					}
					if (locationMarker != null) {
						locationMarker.remove();
						locationMarker.hideInfoWindow();
					}
					if (tipMarker != null) {
						tipMarker.remove();
						tipMarker.hideInfoWindow();
						tipMarker = null;
					}
					if (previousMarker != null) {
						previousMarker.remove();
						previousMarker.hideInfoWindow();
					}
					// The current-location row replaces any tapped point or list pick.
					selectedMarker = null;
					selectedPoiIndex = -1;
					// Without a fix, for example when editing an existing location, the row falls
					// back to the caller's previous location.
					if (currentLocation == null) {
						locationMarkerOptions.position(previousLatLng);
						locationMarkerOptions
								.title(getString(R.string.sign_lable_before_update_company));
						locationMarkerOptions.snippet(previousAddress);
						aMap.moveCamera(CameraUpdateFactory
								.changeLatLng(previousLatLng));
					} else {
						LatLng latLng = new LatLng(
								currentLocation
								.getLatitude(), currentLocation
								.getLongitude());
						locationMarkerOptions.position(latLng);
						locationMarkerOptions
								.title(currentLocation
										.getPoiName());
						locationMarkerOptions
								.snippet(currentLocation
										.getAddress());
						aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
								currentLocation
								.getLatitude(), currentLocation
								.getLongitude())));
					}
					// With the checkmark shown and the other selections cleared, confirm returns
					// the current or previous location.
					poiImageView.setVisibility(View.VISIBLE);
					locationMarker = aMap
							.addMarker(locationMarkerOptions);
					locationMarker.showInfoWindow();

					if (selectedPoiImage != null) {
						selectedPoiImage.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

		aMap.setOnMapClickListener(new OnMapClickListener() {

			@Override
			public void onMapClick(LatLng latLng) {
				// If the POI list is showing (mapExpanded false), the large map layout is
				// restored, which also empties the list.
				if (!mapExpanded) {
					toggleMapExpanded();
				}
				if (selectedPoiImage != null) {
					selectedPoiImage.setVisibility(View.INVISIBLE);
				}

				poiImageView.setVisibility(View.INVISIBLE);
				if (locationMarker != null) {
					locationMarker.remove();
					locationMarker.hideInfoWindow();
				}
				if (tipMarker != null) {
					tipMarker.remove();
					tipMarker.hideInfoWindow();
					tipMarker = null;
				}
				if (previousMarker != null) {
					previousMarker.remove();
					previousMarker.hideInfoWindow();
				}
				// The query uses a 20-radius area in AMap coordinates; the answer arrives in
				// geocodeListener, which retitles regeoMarker and sets streetNumber.
				searchPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
				RegeocodeQuery query = new RegeocodeQuery(searchPoint, 20,
						GeocodeSearch.AMAP);
				geocodeSearch.getFromLocationAsyn(query);
				searchMarkerOptions.anchor(0.5f, 1).position(latLng);
				searchMarkerOptions
						.title(getString(R.string.sign_toast_on_loading));
				regeoMarker = aMap.addMarker(searchMarkerOptions);
				// The previous tap marker is removed so only the latest tap stays on the map;
				// currentMarker is what confirm reads.
				if (currentMarker != regeoMarker) {
					currentMarker.remove();
				}
				currentMarker = regeoMarker;
				selectedMarker = regeoMarker;
				regeoMarker.showInfoWindow();
				String lable = regeoMarker.getTitle();
				Log.i("xcs", "title" + regeoMarker.getTitle());

				// The checkmark ends up visible, and the row's address text is replaced when the
				// reverse geocode succeeds.
				poiImageView.setVisibility(View.VISIBLE);
			}
		});

		poiListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes poiItems, the same list the adapter was given in
				// onPoiSearched; confirm reads it back through selectedPoiIndex.
				selectedPoiIndex = position;
				ImageView poiSelectImage = (ImageView) view
						.findViewById(R.id.iv_poi_img);

				PoiItem poiItem = poiItems.get(position);

				double latitude = poiItem.getLatLonPoint().getLatitude();
				double longitude = poiItem.getLatLonPoint().getLongitude();
				LatLng latLng = new LatLng(latitude, longitude);
				locationMarkerOptions.position(latLng);
				locationMarkerOptions.title(poiItem.toString());
				locationMarkerOptions.snippet(poiItem.getSnippet());

				poiImageView.setVisibility(View.INVISIBLE);

				// A previous list pick added locationMarker, so that marker is removed before
				// another is drawn.
				if (lastSelectedImage != null) {
					lastSelectedImage.setVisibility(View.INVISIBLE);
					locationMarker.remove();
					locationMarker.hideInfoWindow();
				}

				// Trace: clicking the row picked last time hides its image in the step above, so
				// this check sees INVISIBLE and the row is selected again with a fresh marker.
				if (poiSelectImage.getVisibility() == View.VISIBLE) {
					poiSelectImage.setVisibility(View.INVISIBLE);
				} else {
					lastSelectedImage = poiSelectImage;
					selectedPoiImage = poiSelectImage;
					poiSelectImage.setVisibility(View.VISIBLE);
					// Clearing selectedMarker and tipMarker makes confirm fall through to the list
					// pick.
					if (selectedMarker != null) {
						selectedMarker.remove();
						selectedMarker = null;
					}
					if (tipMarker != null) {
						tipMarker.remove();
						tipMarker.hideInfoWindow();
						tipMarker = null;
					}
					locationMarker = aMap.addMarker(locationMarkerOptions);
					locationMarker.showInfoWindow();
				}
				// The camera follows the clicked POI even when its checkmark ends hidden.
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
			}
		});

		locationSettingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the map is large, the button searches around searchPoint and does nothing
				// if no point is known yet; while the list is showing, it restores the map
				// instead.
				if (mapExpanded) {
					if (searchPoint != null) {
						searchPoisAround(searchPoint);
					}
				} else {
					toggleMapExpanded();
				}
			}
		});

		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Precedence: a tapped map point or a location from the search screen wins over a
				// list pick. A list click removes and clears selectedMarker, so a POI chosen after
				// a map tap is returned.
				if (selectedMarker == null && tipMarker == null) {
					// selectedPoiIndex starts at -1, meaning "nothing picked from the list". With
					// that value the current location, or else the previous location, is returned.
					if (selectedPoiIndex == -1) {
						Intent data = new Intent();
						if (currentLocation == null) {
							if (previousLatLng == null) {
								showToast(getString(R.string.sign_toast_location_fail));
								return;
							}
							data.putExtra("location", previousAddress);
							data.putExtra("latitude",
									previousLatLng.latitude);
							data.putExtra("longitude",
									previousLatLng.longitude);

						} else {
							data.putExtra("location",
									currentLocation.getAddress());
							data.putExtra("latitude",
									currentLocation.getLatitude());
							data.putExtra("longitude",
									currentLocation.getLongitude());
						}
						// Result code 1 carries only location, latitude and longitude here, with
						// no "locationTitle".
						setResult(1, data);
					} else {
						if (selectedPoiIndex == -1) {
							showToast(getString(R.string.sign_toast_have_not_chosen_work_location));
							return;
						}
						// "locationTitle" is the PoiItem's toString, the same text used for its
						// marker title.
						Intent data = new Intent();
						data.putExtra("location",
								poiItems.get(selectedPoiIndex).getSnippet());
						data.putExtra("locationTitle",
								poiItems.get(selectedPoiIndex).toString());
						data.putExtra(
								"latitude",
								poiItems.get(selectedPoiIndex).getLatLonPoint()
								.getLatitude());
						data.putExtra(
								"longitude",
								poiItems.get(selectedPoiIndex).getLatLonPoint()
								.getLongitude());
						setResult(1, data);
					}
				} else if (tipMarker != null) {
					Intent data = new Intent();
					// The title is the address from the search screen; "locationTitle" holds
					// whatever the last reverse geocode stored.
					data.putExtra("location", tipMarker.getTitle());
					data.putExtra("locationTitle", streetNumber);
					data.putExtra("latitude",
							tipMarker.getPosition().latitude);
					data.putExtra("longitude",
							tipMarker.getPosition().longitude);
					setResult(1, data);
				} else {
					Intent data = new Intent();
					// currentMarker is the latest tap marker, titled with the formatted address
					// once the reverse geocode has returned.
					data.putExtra("location", currentMarker.getTitle());
					data.putExtra("locationTitle", streetNumber);
					data.putExtra("latitude",
							currentMarker.getPosition().latitude);
					data.putExtra("longitude",
							currentMarker.getPosition().longitude);
					setResult(1, data);
				}
				// Reached on every path except the two toast returns, so the caller receives
				// result code 1.
				finish();
			}
		});
	}

	/**
	 * true means the large map layout; toggleMapExpanded flips it, and onPoiSearched collapses the
	 * map to show results.
	 */
	private boolean mapExpanded = true;

	private void toggleMapExpanded() {
		// Both branches overwrite these initial weights.
		float mapWeight = 2;
		float poiListWeight = 3;
		// Collapsing gives a 2:3 split, so the map gets 40% of the height, and hides the location
		// row; expanding gives 6:1, shows the row and empties the adapter's list.
		if (mapExpanded) {
			mapExpanded = false;
			mapWeight = 2;
			poiListWeight = 3;
			poiLayout.setVisibility(View.GONE);
		} else {
			mapExpanded = true;
			mapWeight = 6;
			poiListWeight = 1;
			poiLayout.setVisibility(View.VISIBLE);
			if (poiAdapter != null) {
				List<PoiItem> list = poiAdapter.getPoiItems();
				if (list != null) {
					list.clear();
					poiAdapter.notifyDataSetChanged();
				}
			}
		}
		// A height of 0 with a weight lets the weights divide the parent LinearLayout's height.
		mapContainer.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, 0, mapWeight));
		poiSearchListLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, 0, poiListWeight));
	}

	/**
	 * Starts an asynchronous search whose results arrive in onPoiSearched, where the dialog shown
	 * here is dismissed.
	 */
	private void searchPoisAround(LatLonPoint searchPoint) {
		// 搜索附近店家
		progressDialog.show();
		pageNum = 0;
		// 商务住宅|金融保险服务|公司企业|住宿服务|风景名胜
		poiQuery = new PoiSearch.Query("", "金融保险服务|公司企业|住宿服务|风景名胜|商务住宅",
				"");
		poiQuery.setPageSize(pageSize);
		poiQuery.setPageNum(pageNum);
		poiSearch = new PoiSearch(SignAddLocationMapActivity.this, poiQuery);
		poiSearch.setOnPoiSearchListener(SignAddLocationMapActivity.this);
		// The bound is set before searchPOIAsyn is called on this PoiSearch.
		SearchBound bound = new SearchBound(searchPoint, searchRadius);
		poiSearch.setBound(bound);
		poiSearch.searchPOIAsyn();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the map after the base activity's own teardown.
		mapView.onDestroy();
	}

	/**
	 * 启动定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		SignUtils.requestLocation(self, locationListener);
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Stops and releases a location client if one exists, then clears the field; onPause also
		// calls this.
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = null;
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
		// Location updates are stopped whenever the screen leaves the foreground.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);

	}

	/**
	 * 设置监听marker
	 */
	private OnMarkerClickListener markerClickListener = new OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker arg0) {
			// Returning false lets the map continue its default handling of the marker click.
			arg0.showInfoWindow();
			return false;
		}
	};

	/**
	 * 定位结果回调
	 */
	private AMapLocationListener locationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation location) {
			// Error code 0 is success; each successful fix adds a new location marker and
			// recentres the camera.
			if (location.getErrorCode() == 0) {
				currentLocation = location;
				searchPoint = new LatLonPoint(location.getLatitude(),
						location.getLongitude());
				LatLng latLng = new LatLng(location.getLatitude(),
						location.getLongitude());
				locationMarkerOptions.position(latLng);
				locationMarkerOptions.title(location.getPoiName());
				locationMarkerOptions.snippet(location.getAddress());
				locationMarker = aMap.addMarker(locationMarkerOptions);
				locationMarker.showInfoWindow();
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
				poiAddressView.setText(location.getAddress());

			} else {
				showToast(R.string.sign_get_location_fail);
			}
		}
	};

	@Override
	public void onPoiSearched(PoiResult result, int code) {
		// The dialog is dismissed first so it closes on every outcome, including failures.
		progressDialog.dismiss();
		if (code == 0) {
			if (result != null && result.getQuery() != null) {
				// Results are taken only for the current poiQuery; otherwise poiItems keeps its
				// earlier value.
				if (result.getQuery().equals(poiQuery)) {
					poiResult = result;
					poiItems = poiResult.getPois();
				}
			}
		}

		if (poiItems != null && poiItems.size() > 0) {
			poiAdapter = new PoiItemAdapter(SignAddLocationMapActivity.this,
					poiItems);
			poiListView.setAdapter(poiAdapter);
			poiAdapter.notifyDataSetChanged();
			// Called after a search started while the map is large, this collapses the map to 2:3
			// so the list shows.
			toggleMapExpanded();
		} else {
			showToast(getString(R.string.sign_toast_not_found_around_search_records));
		}
	}

	/**
	 * 逆向地理编码监听
	 */
	private GeocodeSearch.OnGeocodeSearchListener geocodeListener = new GeocodeSearch.OnGeocodeSearchListener() {

		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			// On failure the tap marker keeps its loading title, and streetNumber keeps its
			// earlier value.
			if (rCode != 0 || result == null
					|| result.getRegeocodeAddress() == null) {
				return;
			}
			poiAddressView.setText(result.getRegeocodeAddress()
					.getFormatAddress());
			regeoMarker.setTitle(result.getRegeocodeAddress()
					.getFormatAddress());
			streetNumber = result.getRegeocodeAddress().getStreetNumber();
			Log.i("test", streetNumber+"");
			regeoMarker.showInfoWindow();
			LatLng latLng = regeoMarker.getPosition();
			// searchPoint is recentred on the tapped marker, so the next nearby search looks
			// around the tap.
			searchPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
		}

		@Override
		public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

		}
	};
}
