/*
 * Shows the current user's sign-in records for one date as markers on an AMap map, with a
 * swipeable pager of info views under it. initListener reads the date from the intent and requests
 * that day's records through AttendanceApi. The response in signCallback clears the previous
 * markers and list, shows or hides the pager, and hands the records to a new MapViewUtil. That
 * MapViewUtil reports marker options and built info views back through onMarkerOptionsLoaded and
 * onInfoViewsLoaded. Fields such as viewPager, aMap, signList, markerOptionsList, pageViews and
 * sdf are inherited from ViewPageActivity. Tapping a marker pages to its record, and picking
 * another date reloads the data.
 */
package net.quanotec.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.bigkoo.pickerview.TimePickerView;
import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.api.AttendanceApi;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResponseCallback;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.entity.UserMySignData;
import net.quanotec.app.yodoosaas.listener.InfoViewsListener;
import net.quanotec.app.yodoosaas.listener.MapDataListener;
import net.quanotec.app.yodoosaas.sign.SignUtils;
import net.quanotec.app.yodoosaas.sign.adapter.ColleagueAdapter;
import net.quanotec.app.yodoosaas.util.MapViewUtil;
import net.quanotec.app.yodoosaas.view.CustomViewPager;

/**
 * 签到地图模式--我的签到
 */
@SuppressLint("SimpleDateFormat")
public class MySignMapActivity extends ViewPageActivity implements AMap.OnMarkerClickListener, MapDataListener,
        InfoViewsListener {
    private int userId;
    private User user;
    /**
     * Date string in sdf format, sent as the query parameter of every load; it stays null if the
     * intent extra could not be parsed.
     */
    private String selectDate;
    private ResponseCallback<List<UserMySignData>> signCallback = new ResponseCallback<List<UserMySignData>>() {

        @Override
        public void onSuccess(List<UserMySignData> t) {
            // Hides the pager with the disappear animation when the list is empty and shows it
            // with the appear animation otherwise, animating only on a real change.
            updateFooterVisibility(t.size());
            // Clears the previous signList before the new list replaces it, and wipes the map
            // overlays and cached marker options.
            clearMapData();
            // signList now refers to this response's list, so the next response's clearMapData
            // empties this same list in place.
            signList = t;
            if (t.size() == 0) {
                if (viewPager.getVisibility() == View.VISIBLE) {
                    viewPager.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(MySignMapActivity.this, R.anim.footer_disappear);
                    viewPager.startAnimation(animation);
                }
            } else {
                if (viewPager.getVisibility() == View.GONE) {
                    viewPager.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(MySignMapActivity.this, R.anim.footer_appear);
                    viewPager.startAnimation(animation);
                }
            }

            // A new helper is made for each response, and both listeners are this activity, so
            // marker options and info views come back into this activity's lists.
            MapViewUtil mapViewUtil = new MapViewUtil(MySignMapActivity.this);
            mapViewUtil.setInfoViewsListener(MySignMapActivity.this);
            mapViewUtil.setMapDataListener(MySignMapActivity.this);
            mapViewUtil.showMarkers(t, aMap);
            // Uses the user fetched in initListener; the small avatar is passed for the info
            // views.
            mapViewUtil.loadInfoViews(t, MySignMapActivity.this, viewPager, screenHeight, user.getAvatarSmall());
        }

        @Override
        public void onFailure(int code, String reason) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_my_map_mode);
        setSwipeGestureEnabled(false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(getString(R.string.sign_title_my_sign));
        setBackTitle(getString(R.string.back));
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        headerText = (TextView) findViewById(R.id.selectDate);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before getMap is called.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        user = UserManager.getInstance(getApplicationContext()).getCurrentUser();
        // The date must be set before loadSignData, because the request sends selectDate.
        initSelectDate();
        loadSignData();
        // The adapter holds pageViews itself, which onInfoViewsLoaded later refills.
        signAdapter = new ColleagueAdapter(pageViews);
        viewPager.setAdapter(signAdapter);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * Reads "selectDate" from the intent. It must parse with sdf; if it fails, selectDate
     * stays null and the error is only printed.
     */
    private void initSelectDate() {
        try {
            String date = getIntent().getStringExtra("selectDate");
            String showText = getWeekDay(sdf.parse(date));
            selectDate = date;
            headerText.setText(showText + "  " + date);
            userId = UserManager.getInstance(MySignMapActivity.this).getCurrentUser().getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The marker title is read as "position,..." and its first comma-separated part is the
        // pager index, e.g. a title "3,xyz" selects page 3; a non-numeric first part throws
        // NumberFormatException. Returning false leaves the map's default marker handling in
        // place.
        String id = marker.getTitle().split(",")[0];
        int position = Integer.parseInt(id);
        viewPager.setCurrentItem(position);
        return false;
    }

    @Override
    public void onInfoViewSelected(int position) {
    }

    @Override
    public void onInfoViewsLoaded(ArrayList<View> updateViewList) {
        // The list is refilled in place because the adapter was built on this same pageViews
        // instance.
        pageViews.clear();
        pageViews.addAll(updateViewList);
        signAdapter.notifyDataSetChanged();
        adjustMapHeight();
    }

    @Override
    public void timeSelect(View v) {
        showDatePicker();
    }

    private void showDatePicker() {
        // The picker offers year, month and day only and opens on the current date.
        TimePickerView pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setTitle(getString(R.string.sign_lable_please_choose_time));
        pvTime.show();

        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                // Only dates that pass SignUtils.isDateBeforeToday, checked on the sdf-formatted
                // text, change the header and reload; any other pick is ignored without a message.
                if (SignUtils.isDateBeforeToday(sdf.format(date))) {
                    String showText = getWeekDay(date);
                    selectDate = sdf.format(date);
                    headerText.setText(showText + "  " + selectDate);
                    loadSignData();
                }
            }
        });
    }

    public void loadSignData() {
        // The result arrives in signCallback, which redraws the map and pager.
        AttendanceApi.getInstance(self).querySignsByTime("signin/findOneelf", selectDate, signCallback);
    }

    /**
     * signList must already be non-null here, because it is cleared before being replaced.
     */
    private void clearMapData() {
        // Empties the list object held from the previous response; markers are rebuilt from
        // scratch by the next showMarkers call.
        signList.clear();
        markerOptionsList.clear();
        aMap.clear();
    }

    /**
     * Animates only when the visibility actually changes, so repeated results with the same
     * emptiness cause no animation.
     */
    private void updateFooterVisibility(int coutn) {
        if (coutn == 0) {
            if (viewPager.getVisibility() != View.GONE) {
                viewPager.setVisibility(View.GONE);
                Animation animation = AnimationUtils.loadAnimation(MySignMapActivity.this, R.anim.footer_disappear);
                viewPager.startAnimation(animation);
            }
        } else {
            if (viewPager.getVisibility() != View.VISIBLE) {
                viewPager.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(MySignMapActivity.this, R.anim.footer_appear);
                viewPager.startAnimation(animation);
            }
        }
    }

    @Override
    public void onMarkerOptionsLoaded(List<MarkerOptions> markerOptionsList) {
        // Options accumulate here until clearMapData empties the list on the next response.
        this.markerOptionsList.addAll(markerOptionsList);
    }
}
