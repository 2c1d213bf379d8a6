/*
 * Shows an AMap 2D map in one of two modes, chosen by whether the incoming bundle carries a
 * nonzero latitude. Without one, it tracks the device and lets the user send a position; with one,
 * it only displays the given point with a fixed marker. In send mode a location client reports
 * fixes every 5 s to onLocationChanged, which fills latitude, longitude and address, moves the
 * camera and places a draggable marker. Dragging the marker stops fixes from moving it, disables
 * Send and starts reverse geocoding, whose first POI snippet becomes the address. The right button
 * returns the three values through setResult, and the MapView lifecycle calls are forwarded from
 * the activity's own.
 */
package net.quanotec.app.yodoosaas.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.sign.SignUtils;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.Progress;

public class GaodeMapActivity extends BaseActivity implements AMapLocationListener, AMap.OnMarkerDragListener,
        LocationSource, GeocodeSearch.OnGeocodeSearchListener {

    private MapView mapView;
    private AMap aMap;
    private BitmapDescriptor markerIcon;
    private Marker marker;
    private Button sendButton;
    private String address;
    /**
     * These fields hold the values sendLocation returns; location fixes write them, and so does
     * the end of a marker drag.
     */
    private double latitude, longitude;
    private GeocodeSearch geocodeSearch;
    private Progress progressDialog;
    private IOSDialog gpsDialog;
    private AMapLocationClient mLocationClient;
    /**
     * Set on the first drag and never reset; from then on onLocationChanged ignores every fix, so
     * the point the user chose is kept.
     */
    private boolean markerMoved;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gaodemap);
    }

    @Override
    public void initData(final Bundle savedInstanceState) {
        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before its map object is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
    }

    @Override
    public void initListener(final Bundle savedInstanceState) {
        setTitle(R.string.location_message);
        setBackTitleRes(R.string.back);

        sendButton = getRightButton();
        sendButton.setText(R.string.btn_send);
        // Send starts disabled until a fix, or a geocode after a drag, provides an address.
        sendButton.setEnabled(false);

        setSwipeGestureEnabled(false);
        // The prompt appears when either the network or GPS is off; its positive button opens the
        // general system settings screen.
        if (!SignUtils.isNetworkAvailable(GaodeMapActivity.this) || !SignUtils.isGpsEnabled(GaodeMapActivity.this)){
            gpsDialog = new IOSDialog(this);
            gpsDialog.setMessage(R.string.lable_open_gps);
            gpsDialog.setTitle(R.string.quanotec_lable_prompt);
            gpsDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    gpsDialog.dismiss();
                }
            });

            gpsDialog.setPositiveButton(R.string.sign_sure, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
            });
            gpsDialog.show();
        }
        if (!NetworkUtil.checkPermissions(this, 0xFFF, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION})) {
        }
        // The UI settings below turn on the compass, all gestures, the scale bar and the built-in
        // my-location button.
        aMap.setTrafficEnabled(true);//显示实时交通状况
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setCompassEnabled(true);
        uiSettings.setAllGesturesEnabled(true);
        uiSettings.setScaleControlsEnabled(true); //显示比例尺
        uiSettings.setMyLocationButtonEnabled(true);  //显示默认定位按钮

        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        Bundle bundle = getIntentBundle();
        // This local shadows the field; a missing bundle or key leaves 0, which selects send mode,
        // while a bundle with latitude 31.2 selects view mode.
        double latitude = 0;
        if (bundle != null) {
            latitude = bundle.getDouble("latitude", 0);
        }
        if (latitude == 0) {  //发位置用定位获取
            // activate and deactivate are empty here; positions reach this screen only through
            // mLocationClient calling onLocationChanged.
            aMap.setLocationSource(this);// 设置定位源
            aMap.setMyLocationEnabled(true);

            mLocationClient = new AMapLocationClient(getApplicationContext());
            //设置定位回调监听
            mLocationClient.setLocationListener(this);
            //初始化定位参数
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            //高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setNeedAddress(true);//返回地址
            // Continuous mode with a 5000 ms interval keeps delivering fixes until onDestroy stops
            // the client.
            mLocationOption.setOnceLocation(false);//false表示持续定位
            mLocationOption.setWifiActiveScan(true);//强制刷新WIFI
            mLocationOption.setMockEnable(false);//不允许模拟位置
            mLocationOption.setInterval(5000); //设置定位间隔,单位毫秒

            //给定位客户端对象设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            //启动定位
            mLocationClient.startLocation();
            sendButton.setVisibility(View.VISIBLE);
            String statusMessage = getResources().getString(R.string.Making_sure_your_location);
            // A blocking progress dialog waits for the first good fix, which dismisses it in
            // onLocationChanged.
            progressDialog = showProgress(self, statusMessage);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (GaodeMapActivity.this.progressDialog.isShowing()) {
                        GaodeMapActivity.this.progressDialog.dismiss();
                    }
                    Log.d("map", "cancel retrieve location");
                    // Cancelling the wait closes the screen without calling setResult, so the
                    // caller gets RESULT_CANCELED.
                    finish();
                }
            });
            progressDialog.show();
        } else {  //查看位置
            // The bundle is non-null here, because the nonzero latitude was read from it.
            double longitude = bundle.getDouble("longitude", 0);
            String address = bundle.getString("address");
            LatLng latLng = moveCameraTo(latitude, longitude);
            // In view mode the marker shows its info window and cannot be dragged, and Send is
            // hidden.
            addMarker(latLng, address, address, true);
            sendButton.setVisibility(View.GONE);
        }
        /**
         * 对marker标注点点击响应事件
         */
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener(){

            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true marks every marker click as handled by this listener.
                return true;
            }
        });
    }

    @Override
    public void initEvents(final Bundle savedInstanceState) {
        aMap.setOnMarkerDragListener(this);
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
    protected void onDestroy() {
        super.onDestroy();
        // The client exists only in send mode, hence the null check before stopping and releasing
        // it.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Null fixes, fixes with a nonzero error code, and all fixes after a drag are ignored.
        if (location != null && location.getErrorCode() == 0 && !markerMoved) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            address = location.getAddress();
            sendButton.setEnabled(true); //在获取详细地址信息后激活“发送”
            LatLng ll = moveCameraTo(location.getLatitude(), location.getLongitude());
            // Later fixes move the existing marker instead of adding new ones; the first fix
            // creates it draggable and without an info window.
            if(marker != null){
                marker.setPosition(ll);
                return;
            }
            marker = addLocationMarker(location, false);
        }
    }

    /**
     * 发送
     */
    public void sendLocation(View view) {
        // The launching intent is reused as the result carrier.
        Intent intent = getIntent();
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("address", address);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRightBtnClick(View view) {
        super.onRightBtnClick(view);
        sendLocation(view);
    }

    @Override
    public void onMarkerDrag(Marker arg0) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        if (marker != null && geocodeSearch != null) {
            // The marker title, the fix address, is kept as a provisional address until reverse
            // geocoding replaces it.
            address = marker.getTitle();
            LatLng latLng = marker.getPosition();
            latitude = latLng.latitude;
            longitude = latLng.longitude;
            sendButton.setEnabled(false); //在获取详细地址信息过程中不允许点击“发送”
            LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
            //第一个参数表示一个Latlng(经纬度)，第二个参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
            geocodeSearch.getFromLocationAsyn(query);
        }
    }

    @Override
    public void onMarkerDragStart(Marker arg0) {
        // Setting markerMoved at drag start keeps a fix arriving mid-drag from snapping the marker
        // back.
        markerMoved = true;
        sendButton.setEnabled(false); //在获取详细地址信息过程中不允许点击“发送”
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    private Marker addLocationMarker(AMapLocation location, boolean isShowInfoWindow) {
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        String address = location.getAddress();
        LatLng latLng = new LatLng(lat, lon);
        return addMarker(latLng, address, address, isShowInfoWindow);
    }
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only rCode 0 with at least one POI updates the address and re-enables Send; any other
        // outcome leaves Send disabled after a drag.
        if (result != null && rCode == 0) {
            RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
            if (regeocodeAddress != null) {
                List<PoiItem> list = regeocodeAddress.getPois(); //从兴趣点获取地址信息
                if (list != null && list.size() > 0) {
                    address = list.get(0).getSnippet();
                    showToast(address);
                    sendButton.setEnabled(true); //在获取详细地址信息后激活“发送”
                }
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {

    }

    @Override
    public void deactivate() {

    }



    /**
     * 在指定位置添加一个标注
     * @param latLng 标注位置
     * @param address 详细地址
     * @param title 标注标题
     * @param showTag 是否显示信息窗口,显示时不可拖动
     * @return 添加的标注
     */
    private Marker addMarker(LatLng latLng, String address, String title, boolean showTag) {
        MarkerOptions markerOptions = new MarkerOptions();
        // The anchor (0.5, 1.0) puts the bottom centre of the icon on the coordinate, so the pin's
        // tip marks the point.
        markerOptions.anchor(0.5f, 1.0f);
        markerOptions.icon(markerIcon);
        if (!TextUtils.isEmpty(title)) {
            markerOptions.title(title);
        }
        markerOptions.position(latLng);
        Marker marker = aMap.addMarker(markerOptions);
        if (showTag) {
            marker.showInfoWindow();
            marker.setDraggable(false);
        } else {
            marker.setDraggable(true); //可拖动
        }
        logDebug("GaodeMap Addr:" + address);
        return marker;
    }

    /**
     * x is the latitude and y the longitude; the camera animates to zoom 17 and returns the point
     * for marker placement.
     */
    private LatLng moveCameraTo(double x, double y) {
        LatLng ll = new LatLng(x, y);
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(ll, 17);
        aMap.animateCamera(cu);
        return ll;
    }
}
