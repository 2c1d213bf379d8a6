/*
 * A shared screen that pairs an AMap 2D map with a paging list of sign-in records. Other code
 * fills the public fields mapView, aMap, viewPager, pageViews and markerOptionsList. Marker titles
 * are comma-separated: index 0 is the page position, 1 the address image code, 2 the label text
 * and 3 the state code. Selecting a page or tapping a marker recentres the map and redraws that
 * marker with a labelled bitmap. Map lifecycle calls are forwarded, and the date picker passes the
 * chosen date to a listener that callers set.
 */
package net.quanotec.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.bigkoo.pickerview.TimePickerView;
import com.yodoo.fkb.brcc.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.entity.UserMySignData;
import net.quanotec.app.yodoosaas.listener.InfoViewsListener;
import net.quanotec.app.yodoosaas.sign.adapter.ColleagueAdapter;
import net.quanotec.app.yodoosaas.util.MapViewUtil;
import net.quanotec.app.yodoosaas.view.CustomViewPager;

@SuppressLint("SimpleDateFormat")
public class ViewPageActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		AMap.InfoWindowAdapter {
	public CustomViewPager viewPager;
	public List<UserMySignData> signList = new ArrayList<>();
	public ColleagueAdapter signAdapter;
	public MapView mapView;
	public AMap aMap;
	public ArrayList<View> pageViews = new ArrayList<View>();
	/**
	 * Entry i belongs to page i of the pager; onPageSelected looks markers up by page position.
	 */
	public List<MarkerOptions> markerOptionsList = new ArrayList<>();
	public SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	public TextView headerText;
	public TextView infoWindowView;
	/**
	 * Raw display height in pixels, used by adjustMapHeight.
	 */
	public int screenHeight;
	public InfoViewsListener pageListener;
	public TimePickerView.OnTimeSelectListener timeSelectListener;

	public void setPageListener(InfoViewsListener pageChangeListener) {
		this.pageListener = pageChangeListener;
	}

	public void setTimeSelectListener(TimePickerView.OnTimeSelectListener timeSelectListener) {
		this.timeSelectListener = timeSelectListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		screenHeight = wm.getDefaultDisplay().getHeight();
	}

	@Override
	public void onResume() {
		super.onResume();
		// mapView may still be null, so lifecycle calls reach it only once it has been set.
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
		super.onDestroy();
		if (mapView != null) {
			mapView.onDestroy();
		}
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {

	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	@Override
	public void initListener(Bundle savedInstanceState) {

	}
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Pages with no matching marker are ignored.
		if (arg0 > markerOptionsList.size() - 1) {
			return;
		}
		MarkerOptions markerOptions = markerOptionsList.get(arg0);
		String markerTitle = markerOptions.getTitle();
		// marks[2], the selected marker's label, is drawn into its highlight bitmap below.
		String[] marks = markerTitle.split(",");
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(markerOptions.getPosition(), aMap.getCameraPosition().zoom));
		if (pageListener != null) {
			pageListener.onInfoViewSelected(arg0);
		}
		// All markers are cleared and every option is added again. For example, with four markers
		// and page 2 selected, markers 0, 1 and 3 get the plain sign icon at zIndex 0, and marker
		// 2 gets the labelled bitmap at zIndex 999 so it draws on top.
		aMap.clear();
		for (int i = 0; i < markerOptionsList.size(); i++) {
			MarkerOptions options = markerOptionsList.get(i);
			String title = options.getTitle();
			String[] maskInfos = title.split(",");
			int addressImg = Integer.parseInt(maskInfos[1]);
			int state = Integer.parseInt(maskInfos[3]);
			if (i == arg0) {
				int markerId = MapViewUtil.getMarkerIcon(addressImg, state);
				options.zIndex(999F);
				Bitmap createDrawable = MapViewUtil.createMarkerBitmap(markerId, marks[2]);
				// If no bitmap is created, the option keeps whatever icon it already had.
				if (createDrawable != null) {
					BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(createDrawable);
					options.icon(bitmap);
				}
			} else {
				int signInid = MapViewUtil.getSignIcon(addressImg, state);
				options.zIndex(0F);
				options.icon(BitmapDescriptorFactory.fromResource(signInid));
			}
			aMap.addMarker(options);
		}
	}
	
	public void adjustMapHeight() {
		ViewGroup.LayoutParams mapLp = viewPager.getLayoutParams();
		// The pager is set to a quarter of the screen height, for example 1920 px gives 480 px.
		mapLp.height = screenHeight/4;
		viewPager.setLayoutParams(mapLp);
	}

	/**
	 * 对marker标注点点击响应事件
	 * called when a marker is clicked, highlights it and returns a transparent info window
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		String markerTitle = marker.getTitle();
		String[] marks = markerTitle.split(",");
		// The page index from the title selects the page whose time TextView supplies the label
		// drawn on the marker.
		int p = Integer.parseInt(marks[0]);
		View view = pageViews.get(p);
		int addressImg = Integer.parseInt(marks[1]);
		int state = Integer.parseInt(marks[3]);
		int markerId = MapViewUtil.getMarkerIcon(addressImg, state);
		String time = ((TextView)view.findViewById(R.id.signins_map_time)).getText().toString();
		Bitmap createDrawable = MapViewUtil.createMarkerBitmap(markerId,time);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(createDrawable);
		marker.setIcon(bitmap);
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), aMap.getCameraPosition().zoom));
		// A single transparent TextView is created once and reused as the info window, so only the
		// changed icon is visible.
		if (infoWindowView == null) {
			infoWindowView = new TextView(getApplicationContext());
			infoWindowView.setBackgroundColor(getApplication().getResources().getColor(android.R.color.transparent));
		}
		return infoWindowView;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	/**
	 * 获取星期
	 * get week day
	 * @param date date
	 * @return week day
	 */
	public String getWeekDay(Date date) {
		String[] weekDays = getResources().getStringArray(
				R.array.week_days_value);

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so w is 0 to 6; Monday gives 2, which becomes
		// index 1. The array needs seven entries starting with Sunday.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;

		return weekDays[w];
	}

	/* 定位变化时移动地图到当前位置 */
	public AMapLocationListener locationChange = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			double lat = amapLocation.getLatitude();
			double lng = amapLocation.getLongitude();
			// Moves to each new fix at fixed zoom 17, whereas the other camera moves keep the
			// current zoom.
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 17));
		}
	};

	/**
	 * 日期选择器
	 * timeSelect
	 */
	public void timeSelect(View view) {
		showTimePicker();
	}
	
	private void showTimePicker() {
		// 时间选择器
		TimePickerView pvTime = new TimePickerView(ViewPageActivity.this, TimePickerView.Type.YEAR_MONTH_DAY);
		// 默认选中今天
		pvTime.setTime(new Date());
		pvTime.setCyclic(false);
		pvTime.setCancelable(true);
		pvTime.setTitle(getResources().getString(R.string.sign_lable_please_choose_time));
		pvTime.show();
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				if(timeSelectListener != null){
					timeSelectListener.onTimeSelect(date);
				}
			}
		});
	}

}
