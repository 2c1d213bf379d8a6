/*
 * Shows colleagues' attendance records for one day as map markers, a pager of info pages below the
 * map and a row of avatars, one per colleague. initData reads the colleague ids and date from the
 * intent and calls requestColleagues. Its callback either hides the map panel or calls
 * showAvatars, which gathers sign records into signList and hands them to MapViewUtil, whose
 * listener callbacks fill markerOptionsList and pageViews. Tapping an avatar moves that
 * colleague's pages and marker options between the visible lists and hiddenAvatars/hiddenMarkers,
 * then redraws the visible markers. Picking a new date clears all of this state and requests
 * again.
 */
package net.quanotec.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.bigkoo.pickerview.TimePickerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yodoo.fkb.brcc.android.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.AttendanceApi;
import net.quanotec.app.yodoosaas.entity.UserMySignData;
import net.quanotec.app.yodoosaas.listener.InfoViewsListener;
import net.quanotec.app.yodoosaas.listener.MapDataListener;
import net.quanotec.app.yodoosaas.sign.SignUtils;
import net.quanotec.app.yodoosaas.sign.adapter.ColleagueAdapter;
import net.quanotec.app.yodoosaas.util.MapViewUtil;
import net.quanotec.app.yodoosaas.view.CustomViewPager;

/**
 * 显示同事的考勤记录，地图上展示头像，点击头像切换该同事考勤记录的显示.
 */
@SuppressLint("SimpleDateFormat")
public class SignColleagueMap extends ViewPageActivity implements AMap.OnMarkerClickListener,
		TimePickerView.OnTimeSelectListener,
        MapDataListener, InfoViewsListener {

	/**
	 * Passed unchanged to the sign query; read from the intent extra "colleages".
	 */
	private String colleagueIds;

	/**
	 * Day being shown, formatted with sdf; it is also the date sent in the query.
	 */
	private String date;

	private int sourceId;

	private LinearLayout avatarContainer;	// 头像容器.

	/**
	 * Kept so a second tap on the avatar can move these pages back into pageViews.
	 */
	private ArrayList<View> hiddenAvatars = new ArrayList<View>();	// 被隐藏的信息页.

	/**
	 * Filled from markerOptionsList while their colleague is unchecked, and matched back by the
	 * uid held in the snippet.
	 */
	public List<MarkerOptions> hiddenMarkers = new ArrayList<MarkerOptions>();	// 被隐藏的标记.

	private RelativeLayout mapPanel;

	/**
	 * onSuccess treats an empty response on page 1 with no pages loaded as no data at all.
	 */
	private int pageIndex = 1;		// 页码.

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_colleague_map);

		setTitle(getString(R.string.sign_title_colleagues_sign));
		setBackTitle(getString(R.string.sign_btn_back));
		setSwipeGestureEnabled(false);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		viewPager = (CustomViewPager) findViewById(R.id.viewPager);
		headerText = (TextView) findViewById(R.id.selectDate);
		mapPanel = (RelativeLayout) findViewById(R.id.sign_map_visible_or_gone);
		mapView = (MapView) findViewById(R.id.map);
		avatarContainer = (LinearLayout) findViewById(R.id.signins_map_avatars);
		mapView.onCreate(savedInstanceState);// 此方法须覆写，虚拟机需要在很多情况下保存地图绘制的当前状态.
		aMap = mapView.getMap();
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The adapter is built over pageViews; every later change to pageViews is followed by
		// notifyDataSetChanged so the pager stays in step.
		signAdapter = new ColleagueAdapter(pageViews);
		viewPager.setAdapter(signAdapter);

		Intent intent = getIntent();
		colleagueIds = intent.getStringExtra("colleages");
		date = intent.getStringExtra("date");	// 默认为当前日期.
		// Without a date extra, today is formatted with the same sdf that parses it below.
		if (date == null) {
			date = sdf.format(new Date());
		}

		String dayText = null;
		// If parsing fails the trace is printed and dayText stays null when it is written into the
		// header.
		try {
			dayText = getWeekDay(sdf.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		headerText.setText(dayText + "  " + date);

		sourceId = intent.getIntExtra("mId", 0);	// 获取请求的资源标识.

		// Runs after the adapter is set, since the response fills pageViews, the list behind that
		// adapter.
		requestColleagues();
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器.
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式.
		viewPager.setOnPageChangeListener(this);
        setPageListener((InfoViewsListener) this);
		setTimeSelectListener((TimePickerView.OnTimeSelectListener) this);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// The marker title holds the page index as its first comma-separated field, e.g. a title
		// starting "2," selects page 2; this local shadows the pageIndex field.
		int pageIndex = Integer.parseInt(marker.getTitle().split(",")[0]);
		viewPager.setCurrentItem(pageIndex);

		// Returning false does not consume the click, so the map still runs its own marker
		// handling.
		return false;
	}

	@Override
	public void onInfoViewSelected(int position) {
	}

	@Override
	public void onMarkersLoaded(List<MarkerOptions> makersOptionLists) {
		// Appends rather than replaces, so each response adds to the markers already held;
		// clearMap empties the list on a new date.
		markerOptionsList.addAll(makersOptionLists);
	}

	@Override
	public void onInfoViewsLoaded(ArrayList<View> avatarViews) {
		// Pages are appended and the adapter notified before adjustMapHeight runs.
		this.pageViews.addAll(avatarViews);
		signAdapter.notifyDataSetChanged();

		adjustMapHeight();
	}

	@Override
	public void onTimeSelect(Date date) {
		// Only dates accepted by SignUtils.isDateBeforeToday reload the map; any other date leaves the
		// current data and only shows a tip.
		boolean isToday = SignUtils.isDateBeforeToday(sdf
				.format(date));
		if (isToday) {
			clearMap();
			String dayText = getWeekDay(date);
			this.date = sdf.format(date);
			headerText.setText(dayText + "  " + this.date);

			// Restarts paging so the first response for the new date again counts as page 1.
			pageIndex = 1;

			requestColleagues();
		} else {
			showToast(getString(R.string.sign_toast_choose_date_tips));
		}
	}

	private void clearMap() {
		// 清理地图，信息需要重新加载.
		aMap.clear();
		// Pages, markers and their hidden copies are all emptied together so none outlive the date
		// they came from; the adapter is notified last, once pageViews is empty.
		signList.clear();
		pageViews.clear();
		hiddenAvatars.clear();
		markerOptionsList.clear();
		hiddenMarkers.clear();
		avatarContainer.removeAllViews();
		signAdapter.notifyDataSetChanged();
	}

	HttpRequest.ResponseCallback<List<UserMySignData>> colleagueCallback = new HttpRequest.ResponseCallback<List<UserMySignData>>() {

		@Override
		public void onSuccess(List<UserMySignData> datas) {

			// Hide when the first page for the date came back empty: no pages, pageIndex 1 and 0
			// records.
			if (pageViews.size() == 0 && pageIndex == 1 && datas.size() == 0) {
				hideMapPanel();
			} else if (datas.size() == 0 && signAdapter.getCount() == 0) {
				// Also hide when a response is empty and the pager holds no pages at all.
				hideMapPanel();
			} else {
				// The panel is faded in only if it was not already visible, so later responses
				// don't replay the animation.
				if (mapPanel.getVisibility() != View.VISIBLE) {
					mapPanel.setVisibility(View.VISIBLE);
					Animation alphaAnimation = AnimationUtils.loadAnimation(
							SignColleagueMap.this, R.anim.footer_appear);
					mapPanel.startAnimation(alphaAnimation);
				}

				showAvatars(datas);
			}
		}

		@Override
		public void onFailure(int errorNo, String errorMessage) {
			// 如果第一次加载时出现错误，就需要将地图面板隐藏起来.
			if (signAdapter.getCount() == 0) {
				hideMapPanel();
			}
		}
	};

	private void requestColleagues() {
		// Queries the sign records of colleagueIds on date; the result arrives in
		// colleagueCallback.
		AttendanceApi.getInstance(this).querySignsByUsers(
				"signin/findColleague",
				date, colleagueIds, colleagueCallback);
	}

	/**
	 * Adds one tappable avatar per colleague, collects every sign record, then draws markers and
	 * info pages for the whole accumulated signList.
	 */
	private void showAvatars(List<UserMySignData> list) {
		DisplayImageOptions options = buildDisplayOptions(100,
				R.drawable.shape_work_avatar);
		// Every avatar is forced to a 45 dip square so images of any size line up in the row.
		int avatorSize = SignUtils.dipToPixels(getBaseContext(), 45.0F);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(avatorSize, avatorSize);

		for (int i = 0; i < list.size(); i++) {
			final UserMySignData data = list.get(i);

			// 收集签到数据.
			signList.addAll(data.getSignList());

			/** 显示头像. */
			final ImageView avatar = new ImageView(this);
			ImageLoader.getInstance().displayImage(data.getAvatar(), avatar, options);
			avatar.setLayoutParams(params);// 防止头像大小不一，因此进行了强制统一.
			// Each avatar starts checked; its tag carries the uid and the checked state that the
			// click handler flips.
			avatar.setTag(new AvatarTag(data.getUid(), true));
			avatar.setPadding(0, 0, 25, 0);// 防止重叠.
			avatarContainer.addView(avatar);

			avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AvatarTag avatarTag = (AvatarTag) avatar.getTag();
					String uid = String.valueOf(avatarTag.getUid());// 获取用户id.

					if (avatarTag.isChecked()) {
						/** 隐藏头像. */
						// 隐藏该人员的信息页.
						for (int c = pageViews.size() - 1; c >= 0; c--) {
							// Pages are matched by the string form of their tag against the uid;
							// the loop runs backwards so removing index c leaves the lower,
							// unvisited indexes valid.
							if (pageViews.get(c).getTag().toString()
									.equals(uid)) {
								hiddenAvatars.add(pageViews.get(c));
								pageViews.remove(c);
							}
						}

						// 隐藏该人员的地图标记.
						for (int c = markerOptionsList.size() - 1; c >= 0; c--) {
							MarkerOptions options = markerOptionsList.get(c);
							// Marker options are matched on their snippet, compared as a string
							// with the uid.
							if (options.getSnippet().equals(uid)) {
								hiddenMarkers.add(options);
								markerOptionsList.remove(c);
							}
						}

						avatar.setAlpha(0.5f);
						avatarTag.setChecked(false);

						// When the last visible page goes, the pager itself is hidden with the
						// footer fade-out.
						if (pageViews.size() == 0) {
							viewPager.setVisibility(View.GONE);

							// 隐藏底部信息面板动画.
							Animation alphaAnimation = AnimationUtils
									.loadAnimation(SignColleagueMap.this,
											R.anim.footer_disappear);
							viewPager.startAnimation(alphaAnimation);
						}
					} else {
						// 显示头像.
						int oldSize = pageViews.size();

						// oldSize, taken before restoring, tells whether the pager had no pages
						// and so was hidden.
						for (int c = hiddenAvatars.size() - 1; c >= 0; c--) {
							if (hiddenAvatars.get(c).getTag().toString()
									.equals(uid)) {
								pageViews.add(hiddenAvatars.get(c));
								hiddenAvatars.remove(c);
							}
						}

						// 显示该人员的地图位置标记.
						for (int c = hiddenMarkers.size() - 1; c >= 0; c--) {
							MarkerOptions options = hiddenMarkers.get(c);
							if (options.getSnippet().equals(uid)) {
								markerOptionsList.add(options);
								hiddenMarkers.remove(c);
							}
						}

						avatar.setAlpha(1.0f);
						avatarTag.setChecked(true);

						// Only the change from no pages to some re-shows the pager: 0 to 2 pages
						// fades it in, 1 to 3 does not.
						if (oldSize == 0 && pageViews.size() > 0) {
							viewPager.setVisibility(View.VISIBLE);

							// 显示底部信息面板动画.
							Animation alphaAnimation = AnimationUtils
									.loadAnimation(SignColleagueMap.this,
											R.anim.footer_appear);
							viewPager.startAnimation(alphaAnimation);
						}
					}

					// Swiping is switched off when exactly one page is visible and on otherwise,
					// including when none are.
					if (pageViews.size() == 1) {
						viewPager.setScanScroll(false);
					} else {
						viewPager.setScanScroll(true);
					}

					// 隐藏头像同时应该隐藏掉地图标记.
					adjustMapHeight();
					signAdapter.notifyDataSetChanged();
					// The map is cleared and rebuilt from markerOptionsList, which now excludes
					// every unchecked colleague's markers.
					aMap.clear();

					// 添加新的地图标记.
					for (int c = 0; c < markerOptionsList.size(); c++) {
						MarkerOptions options = markerOptionsList.get(c);
						aMap.addMarker(options);
					}
				}
			});
		}

		// 显示头像和考勤标记.
		MapViewUtil mMapViewUtil = new MapViewUtil(getApplicationContext());
		// MapViewUtil reports back through onMarkersLoaded and onInfoViewsLoaded, which append to
		// markerOptionsList and pageViews.
		mMapViewUtil.setMapDataListener((MapDataListener) this);
		mMapViewUtil.setInfoViewsListener((InfoViewsListener) this);
		mMapViewUtil.showMarkers(signList, aMap);
		mMapViewUtil.loadInfoViews(signList, this, viewPager, screenHeight,
				null);
	}

	private void hideMapPanel() {
		// The visibility check keeps the hide animation from running twice.
		if (mapPanel.getVisibility() != View.GONE) {
			mapPanel.setVisibility(View.GONE);

			// 隐藏面板动画.
			Animation alphaAnimation = AnimationUtils.loadAnimation(this,
					R.anim.footer_disappear);
			mapPanel.startAnimation(alphaAnimation);
		}
	}

	/**
	 * Per-avatar state stored as the view's tag: the colleague uid and whether that colleague is
	 * currently shown.
	 */
	public class AvatarTag {
		private int uid;
		private boolean checked;

		public AvatarTag(int uid, boolean isChecked) {
			this.uid = uid;
			this.checked = isChecked;
		}

		public int getUid() {
			return uid;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}
	}
}
