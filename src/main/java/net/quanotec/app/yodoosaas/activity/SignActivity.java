/*
 * Runs the attendance clock-in screen. It shows a live clock, a fixed map with the device position
 * from a continuous location client, the user's last punch, and a punch button whose label and
 * meaning follow the configured work window. Data arrives in a chain: each resume requests the
 * organisation configuration; that response requests the user's work site; the site response
 * derives the widened start and end times and then requests the punch count for that window.
 * updateSignState combines overnightShift, isWorkingDay, orgConfig and signCount, does nothing
 * until all four are set, and is re-run by the one-second clock tick. A punch passes through a
 * confirmation dialog, a distance check and then submitSignRecord, while canClick and canSign
 * block a second submit until the server answers.
 */
package net.quanotec.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.yodoo.fkb.brcc.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.AttendanceApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.OrgConfiguration;
import net.quanotec.app.yodoosaas.entity.SignCheckUser;
import net.quanotec.app.yodoosaas.entity.SignInOrSignOutCount;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.entity.UserMySignData;
import net.quanotec.app.yodoosaas.entity.WorkLocationAndTime;
import net.quanotec.app.yodoosaas.sign.SignConstants;
import net.quanotec.app.yodoosaas.sign.SignUtils;
import net.quanotec.app.yodoosaas.util.AvatarLoader;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.IOSDialog;

/**
 * Serves as the map's location source, so the map itself calls activate and deactivate; as the
 * location listener it also receives each position update.
 */
public class SignActivity extends BaseActivity implements LocationSource, AMapLocationListener {

	/**
	 * Request codes for screens opened for a result. When any of the last three comes back,
	 * onActivityResult reloads the last punch and the configuration. REQUEST_OPEN_MAIN is matched
	 * against both the request code and the result code.
	 */
	public static final int REQUEST_OPEN_MAIN = 0;
	public static final int REQUEST_OPEN_FOR_RESULT = 1;
	public static final int REQUEST_CUSTOM_ADDRESS = 2;
	public static final int REQUEST_OPEN_USER_SITE = 3;

	@ViewInject(R.id.iv_sign_record)
	private ImageView sign_iv_record;
	@ViewInject(R.id.tv_outside_sign)
	private TextView outside_sign_text;
	@ViewInject(R.id.tv_card_sign)
	private TextView card_sign_text;
	@ViewInject(R.id.tv_sign_week_year)
	private TextView sign_tv_week_year;
	@ViewInject(R.id.tv_sign_time)
	private TextView sign_tv_time;
	@ViewInject(R.id.tv_sign_location_detail)
	private TextView sign_tv_location_detail;
	@ViewInject(R.id.tv_sign_location)
	private TextView sign_tv_location;
	@ViewInject(R.id.tv_sign_time_litter)
	private TextView sign_tv_time_litter;
	@ViewInject(R.id.tv_sign_last_location)
	private TextView sign_tv_last_location;
	@ViewInject(R.id.iv_head)
	private ImageView sign_iv_head;
	@ViewInject(R.id.sign_iv_stemp)
	private ImageView sign_iv_stemp;

	private ImageButton saveBtn;

	/**
	 * 是否在考勤范围内
	 */
	private boolean isInAttendanceScope;
	/**
	 * 上班时间
	 */
	private String gotoWorkTime;

	/**
	 * End of the punch window: the site's off-work time pushed later by offWorkLaterTime minutes.
	 * It is set in refreshSignTimes and used by the count request and the time-range checks.
	 */
	private String afterWorkTime;

	/**
	 * 是否提前上班 true：提前上班 false:不提前上班
	 */
	private boolean goWorkAheadTime;

	/**
	 * 是否延迟下班 true : 是 false : 否
	 */
	private boolean offWorkLate;

	private MapView mapView;
	/**
	 * Obtained once from mapView in initMap; gestures are turned off, so the camera only moves
	 * when onLocationChanged zooms it.
	 */
	private AMap aMap;
	// 时间
	private String week;
	// 刷新时间的线程
	private Thread thead;
	// 管理员id
	private ArrayList<Integer> adminIds;
	// 全部打卡人
	private ArrayList<Integer> allCheckedIds;

	// 获取签到次数
	private Integer signCount;
	// 是否跨天
	private Boolean overnightShift;

	/**
	 * Turns the action bar's right image button into a settings button; initEvents attaches its
	 * click handling.
	 */
	@Override
	public void initData(Bundle savedInstanceState) {

		saveBtn = getRightImageButton();
		saveBtn.setVisibility(View.VISIBLE);
		Drawable d = getResources()
				.getDrawable(R.drawable.setting);
		saveBtn.setImageDrawable(d);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		// Every request helper goes through this client, so it has to be set before any of them
		// runs.
		apiClient = AttendanceApi.getInstance(this);

		if (NetworkUtil.isEnglish(this)) {
			sign_iv_record.setImageResource(R.drawable.sign_remark_en);
		} else {
			sign_iv_record.setImageResource(R.drawable.sign_remark);
		}

		week = SignUtils.getTodayWithWeekday(self);
		sign_tv_week_year.setText(week);

		final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm",
				Locale.getDefault());
		sign_tv_time.setText(formatter.format(new Date()));

		// The runnable first runs on its own thread and then re-posts itself to timeHandler every
		// 1000 ms, so later ticks run on timeHandler's thread. Each tick sends message 4 carrying
		// the current HH:mm text, and onDestroy removes the runnable from timeHandler.
		thead = new Thread() {
			@Override
			public void run() {
				Message mag = timeHandler.obtainMessage(
						4,
						formatter.format(new Date()));
				timeHandler.sendMessage(mag);
				timeHandler.postDelayed(this, 1000);
			};
		};
		thead.start();

		/*
		 * 检测gps位置的信息
		 */
		if (!SignUtils.isNetworkAvailable(SignActivity.this)
				|| !SignUtils.isGpsEnabled(SignActivity.this)) {
			// Shown when either the network or GPS is off. Cancel only closes the prompt; confirm
			// opens the general system settings screen.
			gpsDialog = new IOSDialog(SignActivity.this);
			gpsDialog.setMessage(R.string.lable_open_gps);
			gpsDialog.setTitle(R.string.quanotec_lable_prompt);
			gpsDialog.setNegativeButton(R.string.quanotec_btn_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							gpsDialog.dismiss();
						}
					});
			gpsDialog.setPositiveButton(R.string.quanotec_btn_sure,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 跳转到gps设置页面打开gps
							Intent gpsIntent = new Intent(
									Settings.ACTION_SETTINGS);
							startActivity(gpsIntent);
						}
					});
			gpsDialog.show();
		}

		// 检查定位权限
		if (!NetworkUtil.checkPermissions(SignActivity.this, 0xfff,
				new String[] { "android.permission.ACCESS_COARSE_LOCATION" })) {
		}

		// mapView.onCreate must receive the saved state before initMap calls getMap. onResume,
		// onPause, onSaveInstanceState and onDestroy forward the remaining lifecycle calls.
		mapView = (MapView) findViewById(R.id.map);

		mapView.onCreate(savedInstanceState);// 此方法必须重写
		initMap(savedInstanceState);

		// 请求签到记录
		requestLastSignRecord();

		loadAvatar();
	}

	/**
	 * Fetches the latest punch, and lastSignCallback fills the last-punch labels. Called at start,
	 * after returning from the punch, settings and site screens, and after a successful submit.
	 */
	private void requestLastSignRecord() {
		// 判断找上次签到
		apiClient.getMySignData("signin/findHistoryFirst", lastSignCallback);
	}

	/**
	 * Asks for the number of punches inside the widened window gotoWorkTime to afterWorkTime;
	 * signCountCallback stores the number, and its parity decides sign-in versus sign-out. It
	 * needs workLocation and both times, which refreshSignTimes has set before calling it.
	 */
	private void requestSignCount() {
		// 获取时间范围内上班次数
		apiClient.getSignCount("signin/findSignQuantum", workLocation,
				gotoWorkTime, afterWorkTime, signCountCallback);
	}

	/**
	 * overnightShift comes from SignUtils.isTimeBefore on the site's start and end times, and
	 * isWorkingDay from checking today's weekday against the site's working days with that flag.
	 * workLocation must be non-null. Setting overnightShift satisfies one of the four conditions
	 * updateSignState waits for.
	 */
	protected void updateWorkdayState() {
		// 判断是否跨天
		overnightShift = SignUtils.isTimeBefore(workLocation.getGotoWork(),
				workLocation.getAfterWork());

		// 判断今天是否是工作日
		isWorkingDay = SignUtils.isTodayInWeekdays(self,
				workLocation.getWorkingDays(), overnightShift);
	}

	/**
	 * Root of the load chain: orgConfigCallback stores the configuration, rebuilds the id lists
	 * and requests the work site.
	 */
	private void requestOrgConfig() {// 获取考勤设置
		apiClient.getOrgConfiguration("orgSetting/queryOrgSetting",
				orgConfigCallback);
	}

	/**
	 * A location picked elsewhere is shown only when both codes equal REQUEST_OPEN_MAIN and data
	 * is present.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_OPEN_MAIN && resultCode == REQUEST_OPEN_MAIN
				&& data != null) {
			String location = data.getStringExtra("location");
			sign_tv_location
					.setText(getString(R.string.sign_lable_current_location));
			sign_tv_location_detail.setText(location);
		}

		// 打卡记录，设置和远程打卡设置设置回来需要刷新数据
		if (requestCode == REQUEST_OPEN_FOR_RESULT
				|| requestCode == REQUEST_CUSTOM_ADDRESS
				|| requestCode == REQUEST_OPEN_USER_SITE) {
			// Reloads regardless of resultCode, because punches or settings may have changed on
			// the other screen.
			requestLastSignRecord();
			requestOrgConfig(); // 获取企业（机构）配置
		}

		// When the site screen returns its own code together with a site, workLocation is
		// replaced. Without data the old site is kept, but the day state and times are still
		// recomputed using the current orgConfig while the reload started above is pending.
		if (requestCode == REQUEST_OPEN_USER_SITE
				&& resultCode == REQUEST_OPEN_USER_SITE) {
			if (data != null) {
				workLocation = data.getParcelableExtra("findUserSite");
			}
			updateWorkdayState();
			refreshSignTimes();
		}
	}

	/**
	 * 刷新上班时间和下班时间
	 */
	public void refreshSignTimes() {
		// Does nothing until both the site and the configuration are loaded. Example: a 09:00
		// start with goWorkAheadTime 30 and an 18:00 end with offWorkLaterTime 60 give a window
		// from 08:30 to 19:00. overnightShift is passed along to the end-time shift; the two flags
		// are then derived from the shifted times and the count is requested for the new window.
		if (workLocation != null && orgConfig != null) {
			// 更新上班时间
			gotoWorkTime = SignUtils.subtractMinutesFromDateTime(
					workLocation.getGotoWork(),
					orgConfig.goWorkAheadTime);
			afterWorkTime = SignUtils
					.addMinutesToDateTime(workLocation.getAfterWork(),
							orgConfig.offWorkLaterTime, overnightShift);
			goWorkAheadTime = SignUtils.isBeforeDayStart(gotoWorkTime);
			offWorkLate = SignUtils.isAfterDayEnd(afterWorkTime);
			requestSignCount();
		}
	}

	/**
	 * 初始化AMap对象
	 * 
	 * @param savedInstanceState
	 */
	private void initMap(Bundle savedInstanceState) {
		// Only the first call configures the map: default location style, this activity as
		// location source, no buttons or gestures, and the location layer on, which makes the map
		// call activate.
		if (aMap == null) {
			aMap = mapView.getMap();
			MyLocationStyle myLocationStyle = new MyLocationStyle();
			aMap.setMyLocationStyle(myLocationStyle);
			aMap.setLocationSource(this);// 设置定位监听
			aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
			aMap.getUiSettings().setZoomControlsEnabled(false);// 控制地图放大缩小按钮
			aMap.getUiSettings().setScrollGesturesEnabled(false);
			aMap.getUiSettings().setZoomGesturesEnabled(false);
			aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		}
	}

	/**
	 * 加载用户头像
	 */
	private void loadAvatar() {
		// 头像半径
		getResources().getDimensionPixelSize(R.dimen.new_avatar_radius);
		// Clears the background to transparent so that only the avatar AvatarLoader draws for the
		// current user shows.
		sign_iv_head.setBackgroundColor(0x00000000);

		AvatarLoader.showUserAvatarOptional(this,
				YodooApplication.getInstance().getCurrentUser(), sign_iv_head,
				false);
	}

	/**
	 * Wires the four clickable views: settings, the punch record list, the outside punch and the
	 * main punch button.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public void initEvents(Bundle savedInstanceState) {

		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no configuration yet, a tap only starts a reload; the user has to tap again
				// once orgConfig is set.
				if (orgConfig == null) {
					requestOrgConfig();
				} else {

					// Users of type 0 get the general settings screen with the full configuration;
					// every other type gets the simpler settings screen. adminIds and
					// allCheckedIds are non-null here because orgConfigCallback builds them in the
					// same step that sets orgConfig.
					if (user.getType() == 0) {
						Bundle bundle = new Bundle();
						bundle.putString("fineTuningScope",
								orgConfig.getFineTuningScope()); // 位置微调范围
						bundle.putString("attendanceScope",
								orgConfig.getAttendanceScope()); // 考勤范围
						bundle.putString("nominator",
								orgConfig.getNominator()); // 签到批准人
						bundle.putInt("fineTuning",
								orgConfig.getFineTuning()); // 位置微调距离
						bundle.putString("nicknames",
								orgConfig.getNicknames()); // 用户昵称
						bundle.putIntegerArrayList(
								"admin_ids", adminIds); // 管理员id
						bundle.putIntegerArrayList(
								"all_checked_ids",
								allCheckedIds); // 需要打卡的人id
						bundle.putInt("goWorkAheadTime",
								orgConfig.goWorkAheadTime); // 提前上班时间
						bundle.putInt("offWorkLaterTime",
								orgConfig.offWorkLaterTime); // 延时下班时间
						bundle.putString("settingId", orgConfig.getId());// 考勤设置id

						openActivity(SignGeneralSettingActivity.class, bundle);
					} else {

						// Joins the ids with commas, e.g. ids 3, 7, 9 become "3,7,9", and an empty
						// list gives "". The string is sent under the "nicknames" key.
						StringBuffer buffer = new StringBuffer();
						for (int i = 0; i < allCheckedIds.size(); i++) {
							buffer.append(allCheckedIds.get(i));
							if (i < allCheckedIds.size() - 1) {
								buffer.append(",");
							}
						}

						Bundle bundle = new Bundle();
						bundle.putString("nicknames",
								buffer.toString()); // 用户昵称
						bundle.putIntegerArrayList(
								"admin_ids", adminIds); // 管理员id
						bundle.putIntegerArrayList(
								"all_checked_ids",
								allCheckedIds); // 需要打卡的人id

						openActivity(SignSettingActivity.class, bundle);
					}
				}
			}
		});

		// 打卡记录
		sign_iv_record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 打卡记录列表
				openActivity(SignWatchRemarkActivity.class);

			}
		});
		// 外勤打卡
		outside_sign_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Location counts as unknown while the detail label still shows the loading text;
				// onLocationChanged replaces that text with the first resolved address.
				if (!SignUtils.isNetworkAvailable(SignActivity.this)
						|| getString(R.string.sign_toast_on_loading).equals(
								sign_tv_location_detail.getText().toString())) {
					showToast(R.string.sign_toast_location_fail);
					if (!NetworkUtil.checkPermissions(SignActivity.this,
							0xfff,
							new String[] { "android.permission.ACCESS_COARSE_LOCATION" })) {
					}
				} else {

					if (orgConfig == null) {
						showToast(R.string.sign_toast_location_fail);
					} else {
						// Coordinates fall back to 0 when there is no position. The screen's
						// result returns as REQUEST_CUSTOM_ADDRESS, which reloads the last punch
						// and the configuration.
						Bundle bundle = new Bundle();
						bundle.putString("fineTuningScope",
								orgConfig.getFineTuningScope());
						bundle.putString(
								"currentLocation",
								sign_tv_location_detail.getText().toString());
						bundle.putInt("fineTuning",
								orgConfig.getFineTuning());
						bundle.putDouble(
								"longitude",
								currentLatLng == null ? 0 : currentLatLng.longitude);// 经度
						bundle.putDouble("latitude",
								currentLatLng == null ? 0 : currentLatLng.latitude);// 纬度
						bundle.putIntegerArrayList(
								"all_checked_ids",
								allCheckedIds); // 需要打卡的人id
						bundle.putString("userState",
								SignUtils.getSignUserNames(orgConfig.getUserState(), self));// 打卡人员

						openActivity(SignOutSideActivity.class, bundle,
								REQUEST_CUSTOM_ADDRESS);
					}
				}
			}
		});

		// 打卡（签到，签退）
		card_sign_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// workLocationLoaded separates "the server answered but gave no site" from "still
				// loading".
				if (workLocation == null) {
					showToast(workLocationLoaded?
							R.string.sign_toast_without_user_work_location:
							R.string.lable_sign_load_addr);
					return;
				}

				// 判断是否在打卡范围内
				LatLng currentLatLng = SignActivity.this.currentLatLng;
				// The site's coordinates arrive as strings and are parsed here. The scope result
				// is stored in the field so the confirm button in showHitCardDialog can pass it on
				// to checkLocationAndConfirm.
				LatLng workLatLng = new LatLng(
						Double.valueOf(workLocation.getLatitude()),
						Double.valueOf(workLocation.getLongitude()));
				isInAttendanceScope = SignUtils.isWithinDistance(
						currentLatLng,
						workLatLng,
						Float.valueOf(orgConfig.getAttendanceScope()));

				// 根据打卡状态判断是否早退，迟到或者打卡成功
				if (signState == SignConstants.NO_SIGN) {// 不在打卡时间
					// Outside any punch window, the dialog offers only changing the work site.
					String stamptime = new SimpleDateFormat("HH:mm")
							.format(new Date());
					String stampItem = getString(R.string.sign_lable_current_time_is)
							+ stamptime
							+ getString(R.string.sign_lable_no_sign_in_tips);
					showHitCardDialog(stampItem, SignConstants.NO_SIGN);
				} else if (signState == SignConstants.SIGN_OUT) {// 签退
					// 判断是否正常下班,没正常下班早退了
					Boolean isClockOutTime = SignUtils.isNowInTimeRange(
							SignUtils.buildDateTime(workLocation.getAfterWork(),
									0), afterWorkTime);
					String stamptime = new SimpleDateFormat("HH:mm")
							.format(new Date());
					// A sign-out is normal only when the current time lies between today's
					// scheduled end and the widened end. E.g. with an 18:00 end and 60 minutes
					// allowed late, 18:20 is normal and 17:40 is leaving early.
					if (isClockOutTime) {
						String stampItem = getString(R.string.sign_lable_current_leave_early_time)
								+ stamptime
								+ getString(R.string.sign_lable_sign_out_tips);
						showHitCardDialog(stampItem, SignConstants.NORMAL_SIGN_OUT);
					} else {
						// 早退
						String stampItem = getString(R.string.sign_lable_current_leave_early_time)
								+ stamptime
								+ getString(R.string.sign_lable_leave_early_tips);
						showHitCardDialog(stampItem, SignConstants.LEAVE_EARLY);

					}

				} else if (signState == SignConstants.SIGN_IN) {// 签到
					// 判断是否正常上班,没正常上班迟到
					Boolean isClockInTime = SignUtils.isNowInTimeRange(
							gotoWorkTime,
							SignUtils.buildDateTime(workLocation.getGotoWork(), 0));
					String stamptime = new SimpleDateFormat("HH:mm")
							.format(new Date());
					// A sign-in is on time only between the widened start and the scheduled start.
					// E.g. with a 09:00 start and 30 minutes allowed ahead, 08:45 is on time and
					// 09:05 is late.
					if (!isClockInTime) {
						// 迟到
						String stampItem = getString(R.string.sign_lable_current_be_late_time)
								+ stamptime
								+ getString(R.string.sign_lable_be_late_tips);
						showHitCardDialog(stampItem, SignConstants.LATE);
					} else {
						// 打卡成功
						String stampItem = getString(R.string.sign_lable_current_be_late_time)
								+ stamptime
								+ getString(R.string.sign_lable_sign_in_tips);
						showHitCardDialog(stampItem, SignConstants.NORMAL_SIGN_IN);
					}
				}

			}
		});
	}

	/**
	 * 更新打卡状态
	 */
	private void updateSignState() {
		// Called on each clock tick and each count response, and waits until the day flags, the
		// configuration and the count have all loaded. overnightShift is only set after reading
		// workLocation, so the site has been loaded by this point.
		if (overnightShift == null || isWorkingDay == null || orgConfig == null
				|| signCount == null)
			return;

		logDebug("working days ===========" + workLocation.getWorkingDays());

		// Shifts flagged overnight have three cases: the widened start falls before the day's
		// start, the widened end falls after the day's end, or neither.
		if (overnightShift) {
			if (goWorkAheadTime) {
				// 今天是否在工作时间段内
				Boolean isClockInOK = SignUtils.isNowInTimeRange(gotoWorkTime,
						SignUtils.buildDateTime("23:59:59", -1));
				// This span counts only if the previous working-day text from previousDayWeekText
				// matches today; a null text counts as no match.
				if (isClockInOK) {
					// 根据（工作日）判断打卡时间是否在打卡日期内
					// 判断是否是打卡日当天
					String clockInDay = SignUtils.previousDayWeekText(self,
							workLocation.getWorkingDays());
					Boolean isClockInDayOK = clockInDay != null
							&& SignUtils.isTodayInWeekdays(self,clockInDay,
									overnightShift);
					if (isClockInDayOK) { // 可以打卡
						setClockOutState();
					} else {
						setNoClockInState();
					}
				} else {
					// 如果在第二天 00:00:00 -- 下班时间之间
					Boolean isClockOutTime1 = SignUtils
							.isNowInTimeRange(SignUtils.buildDateTime(
									"00:00:01", 0), afterWorkTime);
					// Otherwise only the span from 00:00:01 to afterWorkTime can still allow a
					// punch, and only on a working day.
					if (isClockOutTime1) {
						// 需要签退
						// 根据工作日判断是否可以签退
						Boolean isClockOutDay = isWorkingDay;
						if (isClockOutDay) {
							setClockOutState();
						} else {
							setNoClockInState();
						}
					} else {
						setNoClockInState();
					}
				}
			} else if (offWorkLate) {
				// 今天是否在工作时间段内
				Boolean isClockOutOK = SignUtils.isNowInTimeRange(gotoWorkTime,SignUtils.buildDateTime("23:59:59", 0));
				// Between the widened start and 23:59:59 today, a punch is allowed on a working
				// day. After midnight up to afterWorkTime, it is allowed when the text from
				// nextDayWeekTextPrefixed matches today.
				if (isClockOutOK) {
					// 根据（工作日）判断打卡时间是否在打卡日期内
					// 根据工作日判断是否可以签退
					Boolean isClockOutDay = isWorkingDay;
					if (isClockOutDay) {
						setClockOutState();
					} else {
						setNoClockInState();
					}
				} else {
					// 如果在第二天 00:00:00 -- 下班时间之间
					Boolean isClockOutTime1 = SignUtils.isNowInTimeRange(
							SignUtils.buildDateTime("00:00:01", 1),
							afterWorkTime);
					if (isClockOutTime1) {
						String clockOutDay = SignUtils.nextDayWeekTextPrefixed(self,workLocation.getWorkingDays());
						Boolean isClockOutDayOK = clockOutDay != null
								&& SignUtils.isTodayInWeekdays(self,
										clockOutDay, overnightShift);
						if (isClockOutDayOK) {
							setClockOutState();
						} else {
							setNoClockInState();
						}
					} else {
						setNoClockInState();
					}
				}
			} else {
				// Neither edge crosses a day boundary here, so a single range check on a working
				// day decides.
				if (isWorkingDay) {
					// 是工作日
					// 判断是否在打卡时间范围
					Boolean isClockInTime = 
							SignUtils.isNowInTimeRange(gotoWorkTime, afterWorkTime);
					if (isClockInTime) {
						// 在打卡时间范围，打上班卡
						setClockOutState();
					} else {
						setNoClockInState();
					}
				} else {
					setNoClockInState();
				}
			}
		} else {
			// On a working day, punching is allowed from gotoWorkTime to 23:59:59 today or from
			// 00:00:01 (offset 1) to afterWorkTime. A match returns early; every other path ends
			// in the no-punch state.
			if (isWorkingDay) {
				// 不跨天，判断今天是否在打卡范围内
				// 以下判断代表打上班卡，其他打下班卡
				Boolean isClockInTime = SignUtils.isNowInTimeRange(gotoWorkTime,
						SignUtils.buildDateTime("23:59:59", 0));
				Boolean isClockOutTime = SignUtils.isNowInTimeRange(
						SignUtils.buildDateTime("00:00:01", 1), afterWorkTime);
				if (isClockInTime || isClockOutTime) {
					setClockOutState();
					return;
				}
				setNoClockInState();
			}
			setNoClockInState();
		}
	}

	/**
	 * Records that no punch is allowed now; the button shows the clock-in label with the no-punch
	 * image.
	 */
	private void setNoClockInState() {
		signState = SignConstants.NO_SIGN;
		setSignButtonState(SignConstants.NO_SIGN);
	}

	/**
	 * An even count means the next punch is a sign-in, an odd count a sign-out: 0 or 2 give
	 * sign-in, 1 or 3 give sign-out. signState holds the next action, while setSignButtonState
	 * gets the opposite constant because its mapping is reversed: SIGN_OUT draws the clock-in
	 * label and SIGN_IN the sign-out label.
	 */
	private void setClockOutState() {
		if (signCount % 2 == 0) {
			signState = SignConstants.SIGN_IN;
			setSignButtonState(SignConstants.SIGN_OUT);
		} else {
			// 判断上次打卡状态是否为下班打卡
			signState = SignConstants.SIGN_OUT;
			lastSignType = SignConstants.SIGN_IN;
			setSignButtonState(SignConstants.SIGN_IN);
		}
	}

	/**
	 * Callers pass only the three constants handled below; for any other value image would stay 0.
	 */
	private void setSignButtonState(int signStatus) {
		int image = 0;
		if (signStatus == SignConstants.SIGN_IN) {
			image = R.drawable.clockin_quit;
			card_sign_text.setText(R.string.sign_lable_sign_out);// 签退
		} else if (signStatus == SignConstants.SIGN_OUT) {
			image = R.drawable.daka;
			card_sign_text.setText(R.string.sign_lable_clock_in);// 签到
		} else if (signStatus == SignConstants.NO_SIGN) {
			image = R.drawable.no_hit_card;
			card_sign_text.setText(R.string.sign_lable_clock_in);// 签到
		}
		Drawable topDrawable = getResources().getDrawable(image);
		topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),
				topDrawable.getMinimumHeight());
		card_sign_text.setCompoundDrawables(null, topDrawable, null, null);
	}

	// 时间刷新
	@SuppressLint("HandlerLeak")
	private Handler timeHandler = new Handler() {
		// Handles only message 4 from the one-second runnable. It updates the clock text and
		// re-evaluates the punch state, so the button changes when a window opens or closes
		// without new network data.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				sign_tv_time.setText((String) msg.obj);
				updateSignState();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			getSupportActionBar().getHeight(); // 获取任务栏当前界面的高度
		}
	}

	/**
	 * Loads the layout and the current user; the user's type is read by the settings and
	 * change-site clicks.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_new);
		setTitle(R.string.title_sign);
		setBackTitleRes(R.string.back);

		user = UserManager.getInstance(this)
				.getCurrentUser();
	}

	/**
	 * Reassigned each time showHitCardDialog runs; its buttons dismiss whichever dialog is
	 * current.
	 */
	private AlertDialog hitcardDialog;
	/**
	 * Listener supplied by the map through activate; onResume passes it back in, and position
	 * updates are dropped while it is null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Created in activate, then destroyed and nulled in deactivate, so each resume builds a new
	 * client.
	 */
	private AMapLocationClient mlocationClient;

	/**
	 * Null before the first successful position and after any failed one. Every check treats null
	 * as an unknown location, and submitted coordinates then become null.
	 */
	private LatLng currentLatLng;
	private IOSDialog gpsDialog;
	private IOSDialog locationErrorDialog;
	/**
	 * Last resolved address, kept for the photo punch screen.
	 */
	private String address;

	// 最后打卡的类型
	private Integer lastSignType;
	/**
	 * False until the first count response. Set false during a submit and true again when the
	 * count response or a failure arrives.
	 */
	protected boolean canClick = false;

	/**
	 * 用户打卡状态
	 */
	private int signState;

	/**
	 * Set after either outcome of the work-site request.
	 */
	private boolean workLocationLoaded;
	/**
	 * The user's site, with its working days and times; the site screen's result can also replace
	 * it.
	 */
	private WorkLocationAndTime workLocation;
	private User user;
	private AttendanceApi apiClient;
	/**
	 * Null until updateWorkdayState runs.
	 */
	private Boolean isWorkingDay;

	/**
	 * A response without an id leaves any earlier workLocation in place. If none was loaded
	 * before, the punch button reports that no site is configured.
	 */
	private HttpRequest.ResponseCallback<WorkLocationAndTime> workLocationCallback = new HttpRequest.ResponseCallback<WorkLocationAndTime>() {
		@Override
		public void onSuccess(WorkLocationAndTime resultData) {
			workLocationLoaded = true;
			if (resultData.getId() != null) {
				workLocation = resultData;
				logDebug("working days ===dddd========"+ workLocation.getWorkingDays());
				updateWorkdayState();
				refreshSignTimes();
			}
		}

		@Override
		public void onFailure(int errorCode, String msg) {
			workLocationLoaded = true;
		}
	};

	// 签到次数响应回调
	private HttpRequest.ResponseCallback<SignInOrSignOutCount> signCountCallback = new HttpRequest.ResponseCallback<SignInOrSignOutCount>() {

		// Stores the count and re-evaluates the state at once instead of waiting for the next
		// tick. Both outcomes re-enable canClick, so a failed count still allows punching with the
		// previous count.
		@Override
		public void onSuccess(SignInOrSignOutCount result) {
			logDebug("sign count===" + result);
			signCount = result.count;
			updateSignState();
			canClick = true;
		}

		@Override
		public void onFailure(int errorNo, String strMsg) {
			Log.i("xmh", "findsSignQuantum-fail:" + errorNo + strMsg);
			canClick = true;
		}
	};

	// 企业考勤配置回调
	private HttpRequest.ResponseCallback<OrgConfiguration> orgConfigCallback = new HttpRequest.ResponseCallback<OrgConfiguration>() {

		// The work-site request goes out before orgConfig is assigned; refreshSignTimes in
		// workLocationCallback only proceeds once orgConfig is set.
		@Override
		public void onSuccess(OrgConfiguration orgConfiguration) {
			logDebug("getCompanyConfiguration onRequestSuccess==");
			// 获取工作地点
			requestWorkLocation();
			// 更新其他数据
			orgConfig = orgConfiguration;
			List<SignCheckUser> userState = orgConfig.getUserState();
			// The lists are rebuilt on every response, so repeated resumes don't pile up
			// duplicates. Every listed user goes into allCheckedIds, and users of type 1 or 2 also
			// go into adminIds.
			adminIds = new ArrayList<Integer>();
			allCheckedIds = new ArrayList<Integer>();
			if (userState != null && userState.size() > 0) {
				for (SignCheckUser signCheckUser : userState) {
					allCheckedIds.add(signCheckUser.getId());// 需要打卡的人员
					// 存放考勤管理员id（管理员，批准人）
					if (signCheckUser.getType() == 1
							|| signCheckUser.getType() == 2) {
						adminIds.add(signCheckUser.getId());
					}
				}
			}
		}

		@Override
		public void onFailure(int errorNo, String strMsg) {

			// The service-error toast appears only when the message equals the sign_int_error
			// text; other failures are only logged.
			if (getResources().getString(R.string.sign_int_error).equals(
					strMsg)) {
				showToast(R.string.sign_service_error);
			}
			logDebug("getCompanyConfiguration:" + errorNo + strMsg);
		}
	};

	/**
	 * Draws a stamp bitmap with the nicknames (empty when null) and brings it in from 1.2x scale
	 * and half opacity over 1000 ms. The stamp is hidden after 2000 ms, and only then is canSign
	 * set back to true, so a new punch can't start while it shows.
	 */
	protected void playStampAnimation() {
		// 画图
		Bitmap bitmap = SignUtils.createStampedBitmap(this,
				orgConfig.getNicknames() != null ? orgConfig.getNicknames()
						: "");
		sign_iv_stemp.setImageBitmap(bitmap);
		sign_iv_stemp.setVisibility(View.VISIBLE);
		// 播放动画
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
		alphaAnimation.setDuration(1000);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.2f, 1.0f, 1.2f,
				1.0f);
		scaleAnimation.setDuration(1000);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		sign_iv_stemp.startAnimation(animationSet);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				sign_iv_stemp.setVisibility(View.GONE);
				canSign = true;
			}
		}, 2000);

	}

	private HttpRequest.ResponseCallback<UserMySignData> lastSignCallback = new HttpRequest.ResponseCallback<UserMySignData>() {

		@Override
		public void onSuccess(UserMySignData resultData) {
			// Records without an address leave the labels unchanged, and an empty time blanks
			// both. The same animation grows both labels from 60% around their centres over 1000
			// ms.
			if (resultData.getAddress() != null) {
				lastSignType = resultData.getLastType();
				String timeStr = getString(R.string.sign_lable_last_sign)
						+ "  " + resultData.getTime();
				sign_tv_time_litter.setText(resultData.getTime().equals("")
						|| resultData == null ? "" : timeStr);
				sign_tv_last_location.setText(resultData.getTime().equals("")
						|| resultData == null ? "" : resultData.getAddress());
				ScaleAnimation scaleAnimation = new ScaleAnimation(0.6f, 1.0f,
						0.6f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setDuration(1000);
				sign_tv_time_litter.startAnimation(scaleAnimation);
				sign_tv_last_location.startAnimation(scaleAnimation);
			}
		}

		@Override
		public void onFailure(int errorNo, String strMsg) {
			if (getResources().getString(R.string.sign_int_error).equals(
					strMsg)) {
				showToast(R.string.sign_service_error);
			}
			Log.i("test", "getLastUserMySignData:" + errorNo + strMsg);
		}
	};

	/**
	 * 打卡记录提交成功和失败的回调
	 */
	private HttpRequest.ResponseCallback<String> hitCardCallback = new HttpRequest.ResponseCallback<String>() {

		// A reply equal to the punch-limit text means the server refused, and both flags are
		// reset. Any other reply counts as success: the count is re-requested, which re-enables
		// canClick when it answers, and the stamp animation re-enables canSign after two seconds.
		@Override
		public void onSuccess(String text) {
			if (text
					.equals(getString(R.string.sign_lable_sign_counts_tips))) {
				showToast(getString(R.string.sign_toast_most_sign_time_fail));
				canClick = true;
				canSign = true;
			} else {
				requestSignCount();
				showToast(R.string.sign_toast_hit_card_success);
				requestLastSignRecord();
				playStampAnimation();
			}

		}

		@Override
		public void onFailure(int errorNo, String strMsg) {
			// Both flags are reset so the user can try again.
			canClick = true;
			canSign = true;
			if (getResources().getString(R.string.sign_int_error).equals(
					strMsg)) {
				showToast(getString(R.string.sign_service_error));
			} else {
				Log.i("xmh", "addSignRecord:" + errorNo + strMsg);
			}
		}

	};

	/**
	 * 是否可以打卡
	 */
	protected boolean canSign = true;

	/**
	 * Null until the first configuration response; several clicks check it and re-request it when
	 * missing.
	 */
	public OrgConfiguration orgConfig;

	private AMapLocationClientOption locationOption;

	/**
	 * Called by the map when its location layer turns on, and again by onResume. The client is
	 * built once per activate and deactivate cycle with high accuracy, no cached positions,
	 * resolved addresses, continuous updates every 3000 ms and mock locations disabled;
	 * startLocation runs on every call.
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this
					.getApplicationContext());
			locationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			locationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			locationOption.setLocationCacheEnable(false);
			locationOption.setNeedAddress(true);
			locationOption.setOnceLocation(false);
			locationOption.setMockEnable(false);
			locationOption.setInterval(3000);
			mlocationClient.setLocationOption(locationOption);
		}
		mlocationClient.startLocation();
	}

	/**
	 * Stops and destroys the client and clears the field so the next activate builds a fresh one;
	 * onPause calls this.
	 */
	@Override
	public void deactivate() {
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	/**
	 * Updates are ignored until the map has supplied a listener. Error code 0 means success: the
	 * map zooms to level 14, the map layer gets the position, and currentLatLng and the labels
	 * update. Any other code clears currentLatLng, so distance checks treat the location as
	 * unknown until a later update, normally within 3000 ms.
	 */
	@Override
	public void onLocationChanged(AMapLocation loc) {

		if (mListener != null && loc != null) {
			if (loc.getErrorCode() == 0) {

				aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
				mListener.onLocationChanged(loc);// 显示系统小蓝点
				address = loc.getAddress();

				currentLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());

				// When the address is empty, it is assembled from province, city, district, street
				// and street number.
				if (TextUtils.isEmpty(address)) {
					address = loc.getProvince() + loc.getCity()
							+ loc.getDistrict() + loc.getStreet()
							+ loc.getStreetNum();
				}

				sign_tv_location_detail.setText(address);
				sign_tv_location
						.setText(R.string.sign_lable_current_location);
			} else {
				currentLatLng = null;
				Log.d("test", getString(R.string.sign_get_location_fail) + loc.getErrorCode()
						+  ": " + loc.getErrorInfo());
			}

		}

	}

	/**
	 * Every resume restarts location and reloads the configuration, which in turn reloads the
	 * site, the times and the count.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		activate(mListener);
		requestOrgConfig();
	}

	private void requestWorkLocation() {
		apiClient.getWorkLocation("signin/findUserSite",
				workLocationCallback);
	}

	/**
	 * Location updates stop while the screen is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mListener = null;
		mapView.onDestroy();
		// Removes the pending one-second runnable so the clock stops re-posting itself after the
		// activity is gone.
		timeHandler.removeCallbacks(thead);

	}

	// 打卡提示dialog
	public void showHitCardDialog(String infoTips, final int type) {
		// 打卡范围
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Builds the confirmation dialog shown for every punch tap, listing the site's title,
		// working days and times. The type picks the buttons: NO_SIGN hides confirm and keeps
		// change-site, LEAVE_EARLY hides change-site and colours confirm, and any other type hides
		// change-site.
		View view = View.inflate(this, R.layout.sign_hit_card_dialog, null);
		TextView tvInfoTips = (TextView) view.findViewById(R.id.tvInfoTips);
		TextView tvWorkLocationName = (TextView) view
				.findViewById(R.id.tvWorkLocationName);
		TextView tvWorkLocationDate = (TextView) view
				.findViewById(R.id.tvWorkLocationDate);
		TextView tvWorkLocationTime = (TextView) view
				.findViewById(R.id.tvWorkLocationTime);
		tvInfoTips.setText(infoTips);
		tvWorkLocationName
				.setText(getString(R.string.sign_lable_working_location)
						+ workLocation.getTitle());
		tvWorkLocationDate.setText(getString(R.string.sign_lable_working_date)
				+ SignUtils.normalizeWeekLabel(self,
						workLocation.getWorkingDays()));
		tvWorkLocationTime.setText(getString(R.string.sign_lable_working_time)
				+ workLocation.getGotoWork() + "-"
				+ workLocation.getAfterWork());

		Button bt_exchange = (Button) view.findViewById(R.id.bt_exchange);
		View view_exchange = (View) view.findViewById(R.id.view_exchange);
		Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
		Button bt_Sure = (Button) view.findViewById(R.id.bt_sure);
		View view_sure = (View) view.findViewById(R.id.view_sure);

		if (type == SignConstants.LEAVE_EARLY) {// 早退
			// 隐藏更换地址
			bt_exchange.setVisibility(View.GONE);
			view_exchange.setVisibility(View.GONE);
			bt_Sure.setTextColor(self.getResources().getColor(
					R.color.item_have_select));
		} else if (type == SignConstants.NO_SIGN) {// 未上班
			// 隐藏确定
			bt_Sure.setVisibility(View.GONE);
			view_sure.setVisibility(View.GONE);
			bt_exchange.setTextColor(self.getResources().getColor(
					R.color.def_blue));
		} else {// 其他情况
			// 隐藏更换地址
			bt_exchange.setVisibility(View.GONE);
			view_exchange.setVisibility(View.GONE);
		}

		// An empty configuration id makes this re-request the configuration instead of opening the
		// site picker. Users whose type is not 2 get an extra flag. The result returns as
		// REQUEST_OPEN_USER_SITE and replaces workLocation.
		bt_exchange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hitcardDialog.dismiss();
				// 判断下是否为管理员，然后跳转相应的界面
				if ("".equals(orgConfig.getId())) {
					requestOrgConfig();// 重新更新配置
				} else {
					Bundle bundle = new Bundle();
					if(user.getType() != 2){
						bundle.putString("fromSignCeneralSetting", "fromSignCeneralSetting");
					}
					bundle.putString("settingId", orgConfig.getId());
					openActivity(SignWorkLocationActivity.class, bundle,
							REQUEST_OPEN_USER_SITE);
				}
			}
		});

		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hitcardDialog.dismiss();
			}
		});

		bt_Sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hitcardDialog.dismiss();
				// signState is read at click time and may have changed since the dialog opened,
				// e.g. because a tick closed the window.
				if (signState == SignConstants.NO_SIGN) {// 不能打卡，时间还没到
					showToast(R.string.sign_toast_sign_time_error);
				} else {
					// Each type maps to a direction and an abnormal flag: normal sign-in (SIGN_IN,
					// 0), normal sign-out (SIGN_OUT, 0), leaving early (SIGN_OUT, LEAVE_EARLY),
					// late (SIGN_IN, LATE). Sign-ins send the site's work time range and sign-outs
					// an empty string. A record is submitted only when checkLocationAndConfirm
					// returns true.
					if (type == SignConstants.NORMAL_SIGN_IN) {// 正常签到
						if (checkLocationAndConfirm(isInAttendanceScope,
								SignConstants.SIGN_IN, 0)) {
							submitSignRecord(workLocation, SignConstants.SIGN_IN,
									SignConstants.SOURCE_CARD, 0,
									SignUtils.buildWorkTimeRange(workLocation),
									workLocation.getId());
						}
					} else if (type == SignConstants.NORMAL_SIGN_OUT) {// 正常签退
						if (checkLocationAndConfirm(isInAttendanceScope,
								SignConstants.SIGN_OUT, 0)) {
							submitSignRecord(workLocation, SignConstants.SIGN_OUT,
									SignConstants.SOURCE_CARD, 0, "",
									workLocation.getId());
						}
					} else if (type == SignConstants.LEAVE_EARLY) {// 早退签退
						if (checkLocationAndConfirm(isInAttendanceScope,
								SignConstants.SIGN_OUT, SignConstants.LEAVE_EARLY)) {
							submitSignRecord(workLocation, SignConstants.SIGN_OUT,
									SignConstants.SOURCE_CARD, SignConstants.LEAVE_EARLY, "",
									workLocation.getId());
						}
					} else if (type == SignConstants.LATE) {// 迟到签到
						if (checkLocationAndConfirm(isInAttendanceScope,
								SignConstants.SIGN_IN, SignConstants.LATE)) {
							submitSignRecord(workLocation, SignConstants.SIGN_IN,
									SignConstants.SOURCE_CARD, SignConstants.LATE,
									SignUtils.buildWorkTimeRange(workLocation),
									workLocation.getId());
						}
					}
				}
			}
		});
		builder.setView(view);
		hitcardDialog = builder.create();
		hitcardDialog.show();
	}

	/**
	 * Returns true only when a position exists, the detail label no longer shows the loading text,
	 * and the isInAttendanceScope argument is true. Otherwise it shows a dialog titled location
	 * error or location failure, whose single button leads to the photo punch screen, and returns
	 * false. The third parameter is the abnormal state and shadows the field; the button handler
	 * reads the field through SignActivity.this.
	 */
	protected boolean checkLocationAndConfirm(boolean isInAttendanceScope,
			final int type, final int signState) {
		DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				locationErrorDialog.dismiss();

				if (orgConfig == null) {
					requestOrgConfig();// 重新获取企业配置信息
				} else {
					// Re-checked at click time, because the window may have closed while the
					// dialog was open.
					if (SignActivity.this.signState == SignConstants.NO_SIGN) {
						showToast(R.string.sign_toast_sign_time_error);
						return;
					}

					if (workLocation == null) {
						showToast(workLocationLoaded?
								R.string.sign_toast_without_user_work_location:
								R.string.lable_sign_load_addr);
						return;
					}

					// The photo punch screen gets the widened window, the coordinates (0 without a
					// position), the address, the site, the direction and the abnormal state. Its
					// result returns as REQUEST_OPEN_FOR_RESULT, which reloads the last punch and
					// the configuration.
					Bundle bundle = new Bundle();
					bundle.putString("attendanceScope",
							orgConfig.getAttendanceScope());
					bundle.putString("gotoWorkTime",
							gotoWorkTime);
					bundle.putString(
							"afterWorkTime",
							afterWorkTime);
					bundle.putString("nominator",
							orgConfig.getNominator());
					bundle.putDouble("latitude",
							currentLatLng == null ? 0
									: currentLatLng.latitude);
					bundle.putDouble("longitude",
							currentLatLng == null ? 0
									: currentLatLng.longitude);
					bundle.putString("address", address);
					bundle.putString("addressId",
							workLocation.getId());
					bundle.putInt("type", type);
					bundle.putInt("signState", signState);
					bundle.putParcelable("site", workLocation);

					openActivity(SignCardActivity.class, bundle,
							REQUEST_OPEN_FOR_RESULT);
				}
			}
		};
		// 打卡照片提示
		String title = getString(R.string.sign_toast_sign_photo_tips)
				+ (type == SignConstants.SIGN_IN ? getString(R.string.sign_in)
						: getString(R.string.sign_out));
		String specificTitle = getString(R.string.sign_lable_start_photo)
				+ (type == SignConstants.SIGN_IN ? getString(R.string.sign_in)
						: getString(R.string.sign_out));
		if (!getString(R.string.sign_toast_on_loading).equals(sign_tv_location_detail.getText().toString()) && currentLatLng != null) {
			if (!isInAttendanceScope) {
				locationErrorDialog = new IOSDialog(SignActivity.this);
				locationErrorDialog.setTitle(getString(R.string.sign_lable_location_error));
				locationErrorDialog.setMessage(title);
				locationErrorDialog.setPositiveButton(specificTitle, ocl);
				locationErrorDialog.show();
				return false;
			}
		} else {
			locationErrorDialog = new IOSDialog(SignActivity.this);
			locationErrorDialog.setTitle(getString(R.string.sign_get_location_fail));
			locationErrorDialog.setMessage(title);
			locationErrorDialog.setPositiveButton(specificTitle, ocl);
			locationErrorDialog.show();
			return false;
		}

		return true;
	}

	/**
	 * 提交签到记录
	 * 
	 * @param workAddr
	 *            工作地点
	 * @param type
	 *            签到或者签退
	 * @param signSource
	 *            打卡来源
	 * @param abnormalSign
	 *            异常打卡状态
	 * @param clockInOutLocationTime
	 *            签到或者签退打卡时间
	 * @param signAddressId
	 *            打卡地点id
	 */
	private void submitSignRecord(
			WorkLocationAndTime workAddr,
			int type,
			int signSource,
			int abnormalSign,
			String clockInOutLocationTime, String signAddressId) {
		// Both flags must be true. Setting both false before the request blocks double taps until
		// hitCardCallback, the count response that follows and the stamp animation restore them.
		if (canSign == false || canClick == false) {
			return;
		} else {
			canClick = false;
			canSign = false;
		}

		String longitude = null;// 经度
		String latitude = null;// 纬度
		// Without a position, both coordinates are sent as null; the address sent is whatever the
		// detail label currently shows.
		if (currentLatLng != null) {
			longitude = String.valueOf(currentLatLng.longitude);
			latitude = String.valueOf(currentLatLng.latitude);
		}

		// Both lists are sent empty, as is the string argument between them.
		apiClient.submitSignIn("signin/createSignin",
				sign_tv_location_detail.getText().toString(), longitude,
				latitude, new ArrayList(), type,
				"", new ArrayList(),
				signSource, abnormalSign, clockInOutLocationTime,
				signAddressId,
				hitCardCallback);
	}
}
