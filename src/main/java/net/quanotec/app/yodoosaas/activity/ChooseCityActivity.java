/*
 * City picker that reads the saved common cities on a worker thread, then loads the grouped city
 * list from the server and shows both as one list with a letter side bar, a search box, a header
 * grid of common cities and a location header. CityHandler joins the steps: message 0 stores the
 * saved cities in the static cache and starts the server load, and message 1 returns a chosen city
 * as the activity result. The location header is filled by sending an AMap fix to OaApi, which
 * resolves it to a city. Every way of choosing a city (list row, header grid, location header)
 * goes through saveSelectedCity, which first stores the city as a common one on a worker thread.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.yodoo.fkb.brcc.android.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.quanotec.app.base.view.ClearEditText;
import net.quanotec.app.yodoosaas.adapter.ChooseCityHeadAdapter;
import net.quanotec.app.yodoosaas.adapter.CitySortAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.OaApi;
import net.quanotec.app.yodoosaas.api.TravelBookApi;
import net.quanotec.app.yodoosaas.entity.CityList;
import net.quanotec.app.yodoosaas.entity.CitySortModel;
import net.quanotec.app.yodoosaas.sign.SignUtils;
import net.quanotec.app.yodoosaas.util.CitySortComparator;
import net.quanotec.app.yodoosaas.util.DateUtil;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.PinyinHelper;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.Progress;
import net.quanotec.app.yodoosaas.view.SideBarView;

/**
 * 城市选择
 */
public class ChooseCityActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, AMapLocationListener, HttpRequest.ResponseCallback<List<CityList>>,
        SideBarView.OnTouchingLetterChangedListener {

    /**
     * Saved common cities from the last read, set by CityHandler on message 0; null when the read
     * failed. Being static, the value is shared by every instance of this screen.
     */
    private static List<CitySortModel> cachedCities;
    /**
     * Static and replaced in each onCreate, so worker threads post to the handler of the newest
     * instance.
     */
    private static CityHandler handler;
    // 城市数据
    private List<CitySortModel> cityList;
    private CitySortAdapter cityAdapter;
    private ListView cityListView;
    private SideBarView sideBar;
    private TextView emptyView;
    private PinyinHelper pinyinUtil;
    private CitySortComparator pinyinComparator;
    private ClearEditText searchEdit;
    private TextView cleanView;
    private GridView headGrid;
    private ChooseCityHeadAdapter headAdapter;
    private TravelBookApi cityDataApi;
    private View headView;
    private LinearLayout headLayout;
    /**
     * Cities shown in the header grid, rebuilt by updateCommonCities each time the server list
     * arrives.
     */
    private List<CitySortModel> commonCities = new ArrayList<CitySortModel>();
    /**
     * True once the user has cleared the common cities; it stops updateCommonCities from filling
     * in the default cities again.
     */
    private boolean firstChooseCity;
    private Progress progress2;
    private TextView locationCityView;
    private IOSDialog gpsDialog;
    private CitySortModel locationCity;
    /**
     * Set once the server has resolved a fix to a city; later fixes from the repeating location
     * updates then skip the lookup.
     */
    private boolean locationCityResolved;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
        setTitle(R.string.title_choose_city);
        setBackTitleRes(R.string.back);
        // The handler must exist before loadCities starts, because the worker thread posts to it.
        handler = new CityHandler(this);
        loadCities();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 读取城市数据
    private void loadCities() {
        new Thread() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                try {
                    // Success and failure both post what 0, so the server list is still loaded
                    // when reading the saved cities fails; the cache is then null.
                    msg.what = 0;
                    msg.obj = DateUtil.getCommonCities(self);
                } catch (Exception e) {
                    msg.what = 0;
                    msg.obj = null;
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        pinyinUtil = PinyinHelper.getInstance();
        pinyinComparator = new CitySortComparator();
        searchEdit = (ClearEditText) findViewById(R.id.et_search);// 搜索输入框
        cityListView = (ListView) findViewById(R.id.lvCountry);
        emptyView = (TextView) findViewById(R.id.tv_search_null);// 搜索结果空显示

        headView = View.inflate(self, R.layout.choose_city_head_view, null);
        // The common-city header is added first and the location header second; both are passed as
        // not selectable, so row clicks on them are not handled as city picks.
        cityListView.addHeaderView(headView, null, false);
        headLayout = (LinearLayout) headView.findViewById(R.id.lay_choose_city_head_view);
        headGrid = (GridView) headView.findViewById(R.id.gv_choose_city_head);
        headGrid.setFocusable(false);
        headAdapter = new ChooseCityHeadAdapter(this);
        headGrid.setAdapter(headAdapter);
        headAdapter.setOnCityClickListener(headItemListener);

        cleanView = (TextView) headView.findViewById(R.id.tv_clean_choose_city);
        cleanView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Setting the flag before reloading keeps the default cities from being saved
                // again, so the header stays hidden until the user picks a city.
                PreferenceHelper.getInstance(self).putBoolean("first_choose_city", true);
                DateUtil.clearCommonCities(self);
                headLayout.setVisibility(View.GONE);
                loadCities();
            }
        });

        cityListView.addHeaderView(createLocationHeader(), null, false);

        TextView dialog = (TextView) findViewById(R.id.dialog);
        sideBar = (SideBarView) findViewById(R.id.sideBarView);
        if (null != sideBar) {
            sideBar.setTextView(dialog);
        }

        cityDataApi = TravelBookApi.getInstance(self);
        // The progress stays up until onSuccess or onFailure dismisses it, and touches outside it
        // do not cancel it.
        progress2 = showProgress(self, R.string.is_loading);
        progress2.setCanceledOnTouchOutside(false);
        progress2.show();// 加载中的进度条
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // When either the network or GPS is off the user is offered the system settings, but
        // location updates are started below either way.
        if (!SignUtils.isNetworkAvailable(this) || !SignUtils.isGpsEnabled(this)) {// 定位开关可用状态

            gpsDialog = new IOSDialog(ChooseCityActivity.this);
            gpsDialog.setMessage(getString(R.string.lable_un_open_gps));
            gpsDialog.setTitle(getString(R.string.prompt));
            gpsDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    gpsDialog.dismiss();
                }
            });
            gpsDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent actipon = new Intent("android.settings.SETTINGS");
                    ChooseCityActivity.this.startActivity(actipon);
                }
            });

            gpsDialog.show();
        }

        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        locationOption.setNeedAddress(true);
        locationClient.setLocationListener(this);
        // 设置为高精度定位模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位参数
        locationOption.setInterval(5000);
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // An error code of 0 marks a usable fix; any other code is logged and the header shows
            // the failure text.
            if (aMapLocation.getErrorCode() == 0) {
                if (!locationCityResolved) {
                    OaApi.getInstance(this).getCityByLocation(aMapLocation.getLongitude(), aMapLocation.getLatitude(),
                            locationCallback);
                }
            } else {
                logError("location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
                showLocationFailure();
            }
        }
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        sideBar.setOnTouchingLetterChangedListener(this);// 侧边栏监听
        cityListView.setOnItemClickListener(this);
        searchEdit.addTextChangedListener(this);
    }

    @Override
    public void onSuccess(List<CityList> response) {
        progress2.dismiss();
        // An empty or null response keeps whatever list is already shown; only the progress is
        // dismissed.
        if (response == null || response.size() == 0) {
            return;
        }

        List<CitySortModel> nowCity = flattenCities(response);
        if (nowCity != null) {
            // Only the server cities are sorted; saved cities stay ahead of them in their stored
            // order.
            Collections.sort(nowCity, pinyinComparator);
            if (cityList != null) {
                cityList.clear();
            }
            // With a cache the saved cities come first and the adapter is told where the server
            // cities start; for example 3 saved and 300 server cities give 303 rows with the start
            // position at 3. The server cities are appended after the adapter is built, and
            // notifyDataSetChanged below refreshes the view.
            if (cachedCities != null) {// 城市缓存
                cityList = new ArrayList<>();
                cityList.addAll(cachedCities);
                cityAdapter = new CitySortAdapter(this, cityList);
                cityListView.setAdapter(cityAdapter);
                cityAdapter.setStartPosition(cachedCities.size());
                cityList.addAll(nowCity);
            } else {
                cityList = nowCity;
                cityAdapter = new CitySortAdapter(this, cityList);
                cityListView.setAdapter(cityAdapter);
            }
            updateCommonCities();
            cityAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        }
    }

    /** 更新默认城市信息 **/
    private void updateCommonCities() {
        // Does nothing until the list holds at least one city, so the header keeps its previous
        // state.
        if (null != cityList && cityList.size() > 0) {
            commonCities.clear();
            for (CitySortModel c : cityList) {
                // The check runs before each add, so this loop collects up to six common cities:
                // at size 5 one more is added, at 6 it stops.
                if (commonCities.size() > 5) {
                    break;
                }
                if (c.isCommonCity()) {
                    commonCities.add(c);
                }
            }

            firstChooseCity = PreferenceHelper.getInstance(self).getBoolean("first_choose_city", false);
            // Default cities are seeded only when the user has never cleared the list and no city
            // is marked common; each city whose name appears in the resource label is saved and
            // added, on the UI thread.
            if (!firstChooseCity && commonCities.size() == 0) {
                String labDefind = self.getResources().getString(R.string.lable_default_comm_citys);
                if (cityList != null) {
                    for (CitySortModel c : cityList) {
                        // Matching is by substring of the label, so any city whose name is
                        // contained in it is picked.
                        if (!TextUtils.isEmpty(labDefind) && labDefind.contains(c.getName()) && !c.isCommonCity()) {
                            DateUtil.saveCommonCity(self, c);
                            commonCities.add(c);
                        }
                    }

                }
            }

            // 默认城市的赋值
            headLayout.setVisibility(commonCities.size() > 0 ? View.VISIBLE : View.GONE);
            headAdapter.setCities(commonCities);
            NetworkUtil.setGridViewHeight(headGrid, 3);// 默认城市网格设置
            headAdapter.notifyDataSetChanged();
        }
    }

    /** 将分组的城市合并为一个集合 **/
    private List<CitySortModel> flattenCities(List<CityList> lists) {
        List<CitySortModel> nowCity = null;
        if (lists == null) {// 服务器无数据
            showToast(getString(R.string.sign_lable_no_default_city));
        } else {
            int size = lists.size();
            nowCity = new ArrayList<CitySortModel>();
            for (int i = 0; i < size; i++) {
                // Each group is expected to hold a non-null list; its cities are copied in group
                // order, and sorting happens later in onSuccess.
                List<CitySortModel> models = lists.get(i).getList();
                for (int j = 0, len = models.size(); j < len; j++) {
                    nowCity.add(models.get(j));// 总的集合结果
                }
            }
        }
        return nowCity;
    }

    @Override
    public void onFailure(int code, String msg) {
        progress2.dismiss();
        showToast(getResources().getString(R.string.sign_service_error));
        if (cityList == null) {
            cityList = new ArrayList<CitySortModel>(); // 错误提示，不显示结果
        }
        // The empty view is hidden on failure, so a failed load does not show the no-result text.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // 该字母首次出现的位置
        int position = cityAdapter == null ? -1 : cityAdapter.getPositionForSection(s.charAt(0));
        if (position != -1) {
            cityListView.setSelection(position);
        } else if ("#".equals(s)) {
            cityListView.setSelection(0);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        logError("position==" + position);
        // The adapter taken from the parent includes the two header views, so position maps to the
        // right city without adjusting for them.
        CitySortModel selected = (CitySortModel) parent.getAdapter().getItem(position);
        saveSelectedCity(selected);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        String filterStr = charSequence.toString();
        // Filtering runs on every keystroke, so the list tracks the search box as the user types.
        filterCities(filterStr);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    private void filterCities(String keywords) {
        List<CitySortModel> filterCities = new ArrayList<CitySortModel>();
        emptyView.setVisibility(View.GONE);
        if (cityList != null && cityAdapter != null) {
            // An empty query restores the full list in non-filter mode and leaves the empty view
            // hidden.
            if (TextUtils.isEmpty(keywords)) {
                // 显示在ListView上的数据
                cityAdapter.setCities(false, cityList);
                return;
            } else {
                filterCities.clear();
                for (CitySortModel cc : cityList) {
                    // 匹配搜索
                    String name = cc.getName();
                    // Common cities are skipped so cities taken from the cache are not listed
                    // twice in results.
                    if (cc.isCommonCity()) {
                        continue;
                    }
                    // A city matches when its name contains the query or its full pinyin starts
                    // with it, both ignoring case; otherwise matchPinyin tries per-character
                    // initials.
                    if (name.toUpperCase(Locale.getDefault()).contains(keywords.toUpperCase(Locale.getDefault()))
                                    || pinyinUtil.toPinyin(name).toUpperCase().startsWith(keywords.toUpperCase(Locale.getDefault()))) {
                        filterCities.add(cc);
                    } else {
                        // 拼音
                        if (matchPinyin(name, keywords)) {
                            filterCities.add(cc);
                        }
                    }

                }

                // 根据a-z进行排序
                Collections.sort(filterCities, pinyinComparator);
                logError("filter size=" + filterCities.size());
                cityAdapter.setCities(true, filterCities);
            }

            // The empty view shows only when a non-empty query matched no city.
            emptyView.setVisibility(filterCities.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Receives the city for a location fix; a null city or a missing header view counts as
     * failure. On success the header becomes clickable and shows the temporary or regular name, as
     * NetworkUtil.useTempName decides.
     */
    HttpRequest.ResponseCallback<CitySortModel> locationCallback = new HttpRequest.ResponseCallback<CitySortModel>() {

        @Override
        public void onSuccess(CitySortModel city) {
            if (city == null || locationCityView == null) {
                showLocationFailure();
                return;
            }

            locationCityResolved = true;
            locationCityView.setClickable(true);
            locationCity = city;
            locationCityView.setText(NetworkUtil.useTempName(ChooseCityActivity.this) ? city.getTempName() : city.getName());
        }

        @Override
        public void onFailure(int code, String msg) {
            showLocationFailure();
        }
    };

    /**
     * Saves the city as a common one off the UI thread and posts what 1 with the object
     * saveCommonCity returns, which the handler returns as the result; if saving throws, what -1
     * is ignored and the screen stays open.
     */
    private void saveSelectedCity(final CitySortModel selected) {
        new Thread() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                try {
                    msg.what = 1;
                    msg.obj = DateUtil.saveCommonCity(self, selected);
                } catch (Exception e) {
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    private static class CityHandler extends Handler {

        /**
         * A weak reference lets a destroyed activity be collected; messages arriving after that
         * are dropped.
         */
        WeakReference<ChooseCityActivity> activityRef;

        CityHandler(ChooseCityActivity activity) {
            activityRef = new WeakReference<ChooseCityActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChooseCityActivity activity = activityRef.get();
            if (activity == null || msg.what == -1) {
                return;
            }
            switch (msg.what) {
            case 0:
                handleCityList(msg, activity);
                break;
            case 1:
                handleCitySelected(msg, activity);
                break;
            }
        }

        private void handleCityList(Message msg, ChooseCityActivity activity) {
            // Stores the saved cities in the static cache, then starts the server load with the
            // activity as callback, so onSuccess or onFailure runs next.
            cachedCities = (List<CitySortModel>) msg.obj;
            activity.cityDataApi.loadCityList(activity);
        }

        private void handleCitySelected(Message msg, ChooseCityActivity activity) {
            CitySortModel selected = (CitySortModel) msg.obj;
            Intent data = new Intent();
            data.putExtra("city", selected);
            // The name is chosen the same way as in the location header, with the whole city also
            // passed under "city".
            data.putExtra("name", NetworkUtil.useTempName(activity) ? selected.getTempName() : selected.getName());
            data.putExtra("code", selected.getCode());
            data.putExtra("id", selected.getId());
            data.putExtra("categoryId", selected.getCategoryId());
            activity.setResult(RESULT_OK, data);
            activity.finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Only taps on the location header are handled, and only once a city has been resolved;
        // until then locationCity is null and the tap is ignored.
        if (view == locationCityView) {
            if (locationCity != null) {
                saveSelectedCity(locationCity);
            }

        }
    }

    private View createLocationHeader() {

        View view = View.inflate(this, R.layout.choose_city_location_address, null);
        locationCityView = (TextView) view.findViewById(R.id.tv_choose_location_city_address);
        return view;
    }

    ChooseCityHeadAdapter.OnCityClickListener headItemListener = new ChooseCityHeadAdapter.OnCityClickListener() {

        @Override
        public void onCitySelected(CitySortModel city) {
            saveSelectedCity(city);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location client created in initListener so no more fixes arrive after the
        // screen closes.
        locationClient.onDestroy();
    }

    // 按每个汉字的拼音首字母匹配搜索内容
    private boolean matchPinyin(String name, String keywords) {
        try {
            // Only queries shorter than six characters are tried, and the query must be exactly as
            // long as the name; each character's pinyin must start with the query letter in the
            // same place. For example, a two-character name and the query "bj" match when the
            // pinyin of the first character starts with B and the second with J. Any exception
            // counts as no match.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(keywords) && keywords.length() < 6) {// 只识别小于六个汉字的拼音
                char[] chars = name.toCharArray();
                int size = chars.length;

                char[] searchChars = keywords.toCharArray();
                int searchSize = searchChars.length;
                if (size == searchSize) {
                    for (int i = 0; i < size; i++) {
                        String start = pinyinUtil.toPinyin(String.valueOf(chars[i])).toUpperCase();
                        String end = String.valueOf(searchChars[i]).toUpperCase(Locale.getDefault());
                        // A character with no pinyin ends the match with false.
                        if (TextUtils.isEmpty(start) || !start.startsWith(end)) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    private void showLocationFailure() {
        if (locationCityView != null) {
            // The header shows the failure text and stops taking taps, so a stale city cannot be
            // picked from it.
            locationCityView.setClickable(false);
            locationCityView.setText(getString(R.string.lable_location_city_failure));
        }
    }
}
