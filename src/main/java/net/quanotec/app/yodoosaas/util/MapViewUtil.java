/*
 * Builds AMap markers and info-window views for a list of sign-in records on worker threads, then
 * hands each piece to a Handler by an arg1 code. showMarkers makes one MarkerOptions per record;
 * the first record is drawn as a larger bitmap with its time written on it and the top z-index.
 * After the last marker it sends code 1, which zooms to that first record and reports the list to
 * the MapDataListener. loadInfoViews inflates one detail view per record, queues avatar and photo
 * loads as code 2 messages, and delivers the finished views as code 3 to the InfoViewsListener.
 * The markers, map and mainSignData fields are replaced on each showMarkers call and read later by
 * the handler as its messages arrive.
 */
package net.quanotec.app.yodoosaas.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yodoo.fkb.brcc.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.SignPictureActivity;
import net.quanotec.app.yodoosaas.activity.ViewPageActivity;
import net.quanotec.app.yodoosaas.entity.QiNiuImg;
import net.quanotec.app.yodoosaas.entity.UserMySignData;
import net.quanotec.app.yodoosaas.listener.InfoViewsListener;
import net.quanotec.app.yodoosaas.listener.MapDataListener;
import net.quanotec.app.yodoosaas.sign.SignConstants;
import net.quanotec.app.yodoosaas.sign.SignUtils;
import net.quanotec.app.yodoosaas.view.CustomViewPager;

@SuppressLint("SimpleDateFormat")
public class MapViewUtil {

	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Static so that the static createMarkerBitmap can reach resources; every new instance
	 * overwrites it for all instances.
	 */
	private static Context context;
	/** 标签列表 */
	private List<MarkerOptions> markers;
	/** 弹出窗口列表 */
	private ArrayList<View> infoViews;
	/** 自己最新的签到信息 */
	private UserMySignData mainSignData;
	/** AMap */
	private AMap map;
	/** 取景框 */
	private LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

	/**
	 * Stored by loadInfoViews and passed to loadImage when code 2 messages are handled.
	 */
	private ViewPageActivity viewPageActivity;

	private MapDataListener markersListener;

	private InfoViewsListener infoViewsListener;

	public MapViewUtil(Context context) {
		MapViewUtil.context = context;
	}

	public void setMapDataListener(MapDataListener markersListener) {
		this.markersListener = markersListener;
	}

	public void setInfoViewsListener(InfoViewsListener infoViewsListener) {
		this.infoViewsListener = infoViewsListener;
	}

	/**
	 * 获取所有地图标签
	 * 
	 * @param signIns签到数据
	 * @param map
	 *            AMap
	 */
	public void showMarkers(final List<UserMySignData> signIns, AMap map) {

		// 清空已有的标签
		markers = new ArrayList<MarkerOptions>();
		// Kept in a field because markers are added to the map by the handler, not by the worker
		// thread.
		this.map = map;
		new Thread(new Runnable() {
			@Override
			public void run() {
				int zIndex = 0;
				int markerIcon = 0;
				for (int i = 0; i < signIns.size(); i++) {
					// Record 0 is treated as the user's own latest sign-in. It gets z-index 999 to
					// stay above the others, the flag icon from getMarkerIcon, and becomes
					// mainSignData; the other records get small icons from getSignIcon.
					if (i == 0) {
						zIndex = 999;
						mainSignData = signIns.get(i);
						markerIcon = getMarkerIcon(mainSignData.getType(), mainSignData.getState());
					} else {
						zIndex = 0;
						markerIcon = getSignIcon(signIns.get(i).getType(), signIns.get(i).getState());
					}
					// Each marker travels as arg1 0, so map.addMarker runs on the handler's
					// thread. Messages are handled in order, so the code 1 message below comes
					// after every marker.
					Message msg = handler.obtainMessage();
					msg.obj = createMarkerOptions(signIns.get(i), i, zIndex, markerIcon);
					msg.arg1 = 0;
					handler.sendMessage(msg);
				}

				// Sent even for an empty list; mainSignData then still holds the record from an
				// earlier call, or null.
				Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * 根据类型和状态获取旗帜 签到类型 1:每日签到 2:外勤 state 签到状态 0：异常；1：正常
	 */
	public static int getMarkerIcon(int type, int state) {
		// State 0 always gives the abnormal flag. With a non-zero state, type 2 gives the
		// outer-duty flag, type 1 or TYPE_SIGN_OUT gives the clock-in flag, and any other type
		// stays abnormal. Example: type 2 with state 1 gives outer_diligent.
		int markerIcon = R.drawable.abnormal_hit_card;
		if (state != 0) {
			if (type == 2) {
				markerIcon = R.drawable.outer_diligent;
			} else if (type == 1 || type == SignConstants.TYPE_SIGN_OUT) {
				markerIcon = R.drawable.hit_card;
			}
		}
		return markerIcon;
	}

	/**
	 * 获取地图上的标记，获取不同类型及状态的旗帜
	 * 
	 * @param type签到类型
	 *            1:每日签到 2:外勤
	 * @param state
	 *            签到状态 0：异常；1：正常
	 * @return 旗帜
	 */
	public static int getSignIcon(int type, int state) {
		// Type 2 picks the outer icon whatever the state. Types 1 and TYPE_SIGN_OUT split on state
		// 0 versus non-zero, and any other type falls back to abnormal_sign_in. Example:
		// TYPE_SIGN_OUT with state 0 gives abnormal_sign_out.
		int signIcon = R.drawable.abnormal_sign_in;
		if (type == 2) {
			signIcon = R.drawable.outer_diligent_sign_in;
		} else if (state == 0 && type == 1) {
			signIcon = R.drawable.abnormal_sign_in;
		} else if (state != 0 && type == 1) {
			signIcon = R.drawable.normal_sign_in;
		} else if (state == 0 && type == SignConstants.TYPE_SIGN_OUT) {
			signIcon = R.drawable.abnormal_sign_out;
		} else if (state != 0 && type == SignConstants.TYPE_SIGN_OUT) {
			signIcon = R.drawable.normal_sign_out;
		}
		return signIcon;
	}

	/** 创建标签 */
	public MarkerOptions createMarkerOptions(UserMySignData sign, int index, int z, int markerIcon) {
		String timeStr = sign.getTime();

		// Latitude and longitude arrive as strings; a non-numeric value throws
		// NumberFormatException on the calling thread.
		LatLng latLng = new LatLng(Double.parseDouble(sign.getLatitude()), Double.parseDouble(sign.getLongitude()));
		// The title packs index, type, time and state as comma-separated text, for example
		// "0,1,08:30,1"; the snippet holds the user id.
		String tip = index + "," + sign.getType() + "," + timeStr + "," + sign.getState();

		MarkerOptions markerOptions = new MarkerOptions().anchor(0.5f, 0.5f).position(latLng).draggable(true)
				.period(50).zIndex(z).snippet(String.valueOf(sign.getUid())).title(tip);

		// Only index 0 gets a generated bitmap with its time drawn in; the others use the resource
		// icon as it is.
		if (index == 0) {
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(markerIcon, timeStr)));
		} else {
			markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIcon));
		}

		// Every marker position widens boundsBuilder, and the builder keeps positions across calls
		// on the same instance.
		boundsBuilder.include(latLng);

		return markerOptions;
	}

	/**
	 * 获取到的标签 签到类型 1:每日签到 2:外勤 state 签到状态 0：异常；1：正常
	 * 
	 * @param markerIcon
	 *            创建标签的颜色
	 * @param timeStr
	 *            签到时间
	 */
	public static Bitmap createMarkerBitmap(int markerIcon, String timeStr) {
		System.out.println("-->>>||" + markerIcon);
		Resources res = context.getResources();
		float density = res.getDisplayMetrics().density;

		Bitmap bitmap = BitmapFactory.decodeResource(res, markerIcon);
		// Scaled to 38 by 56 dp, for example 114 by 168 px at density 3, before the text is drawn,
		// so the text offsets below use the same dp units.
		bitmap = scaleBitmap(bitmap, 38 * density, 56 * density);
		Bitmap.Config bitmapConfig = bitmap.getConfig();
		// set default bitmap config if none
		if (bitmapConfig == null) {
			bitmapConfig = Bitmap.Config.RGB_565;
		}
		// resource bitmaps are imutable,
		// so we need to convert it to mutable one
		bitmap = bitmap.copy(bitmapConfig, true);

		Canvas canvas = new Canvas(bitmap);
		// new antialised Paint
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// text color - black
		paint.setColor(Color.BLACK);
		// text size in pixels
		paint.setTextSize((int) (11 * density));
		// dither
		paint.setDither(true);
		// filter
		paint.setFilterBitmap(true);

		// draw text to the Canvas
		Rect bounds = new Rect();
		paint.getTextBounds(timeStr, 0, timeStr.length(), bounds);
		// The baseline is 5 dp from the left and 23 dp from the top; at density 2 that is (10, 46)
		// px with a 22 px text size.
		canvas.drawText(timeStr, 5 * density, 23 * density, paint);
		return bitmap;
	}

	/** 重新创建放大的Bitmap */
	public static Bitmap scaleBitmap(Bitmap bm, double newWidth, double newHeight) {
		// Each axis is scaled by target size over current size, so the aspect ratio is not kept: a
		// 100 by 100 bitmap scaled to 114 by 168 gets factors 1.14 and 1.68. A zero target or a
		// null bitmap is returned unchanged.
		if (newWidth != 0 && newHeight != 0) {
			if (bm != null) {
				int width = bm.getWidth();
				int height = bm.getHeight();
				Matrix matrix = new Matrix();
				matrix.postScale((float) (newWidth / width), (float) (newHeight / height));
				bm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
				return bm;
			}
		}
		return bm;
	}

	/**
	 * 加载图片，用户的头像图片与签到图片等等
	 * 
	 * @param signIns签到数据
	 * @param activity
	 *            ViewPageActivity
	 * @param viewPager
	 *            CustomViewPager
	 * @param screenHeight高度
	 * @param masterAvatar
	 *            负责人的头像
	 */
	synchronized public void loadInfoViews(final List<UserMySignData> signIns, final ViewPageActivity activity,
			final CustomViewPager viewPager, final int screenHeight, final String masterAvatar) {
		// The synchronized lock covers only these assignments and the thread start; the worker
		// thread runs outside it.
		viewPageActivity = activity;
		// A new list each call; the done message (arg1 3) gives listeners the list built by that
		// call.
		final ArrayList<View> views = new ArrayList<View>();
		infoViews = views;

		new Thread(new Runnable() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {

				// Views are inflated from the application context on the worker thread.
				final Context applicationContext = activity.getApplicationContext();
				// Photos and avatars pass 0 and 100 respectively as the first argument to
				// buildDisplayOptions, with the same placeholder shape.
				DisplayImageOptions displayOptions = activity.buildDisplayOptions(0, R.drawable.shape_work_avatar);
				DisplayImageOptions avatarOptions = activity.buildDisplayOptions(100, R.drawable.shape_work_avatar);
				// One shared 60 by 60 dp LayoutParams with a 10 dp right margin is set on every
				// photo ImageView.
				LinearLayout.LayoutParams image = new LinearLayout.LayoutParams(SignUtils.dipToPixels(applicationContext, 60),
						SignUtils.dipToPixels(applicationContext, 60));
				image.setMargins(0, 0, SignUtils.dipToPixels(applicationContext, 10), 0);
				for (int i = 0; i < signIns.size(); i++) {
					final UserMySignData sign = signIns.get(i);
					View infoView = View.inflate(applicationContext, R.layout.item_mysign_map, null);
					// An exception while filling the view is printed. The partly filled view is
					// still tagged and added, so views keeps one entry per record, in record
					// order.
					try {
						TextView name = (TextView) infoView.findViewById(R.id.signins_map_name);
						TextView mapTime = (TextView) infoView.findViewById(R.id.signins_map_time);
						TextView mapType = (TextView) infoView.findViewById(R.id.signins_map_type);
						TextView mapRepair = (TextView) infoView.findViewById(R.id.signins_map_repair);
						TextView mapAddress = (TextView) infoView.findViewById(R.id.signins_map_address);
						TextView mapRemark = (TextView) infoView.findViewById(R.id.signins_map_remark);
						LinearLayout mapPackup = (LinearLayout) infoView.findViewById(R.id.signins_map_packup);
						LinearLayout mapImgs = (LinearLayout) infoView.findViewById(R.id.signins_map_imgs);
						ImageView headImg = (ImageView) infoView.findViewById(R.id.headImg);
						// 晴朗=正常的签到，阴天=异常的签到
						final ImageView carlocation = (ImageView) infoView.findViewById(R.id.sign_car_location);
						final ImageView mapIcon = (ImageView) infoView.findViewById(R.id.map_icon);
						if (sign.getState() == 0) {
							// 异常的图片
							carlocation.setImageResource(R.drawable.sign_abnormal);
						} else {
							carlocation.setImageResource(R.drawable.sign_normal);
						}

						// Only leave-early and late show the repair label. Otherwise the label is
						// hidden, and the type label moves right with its margins cleared.
						if (sign.getSignAbnormalState() == SignConstants.ABNORMAL_LEAVE_EARLY) {
							mapRepair.setText(R.string.leave_early);
							mapRepair.setVisibility(View.VISIBLE);
						} else if (sign.getSignAbnormalState() == SignConstants.ABNORMAL_LATE) {
							mapRepair.setText(R.string.be_late);
							mapRepair.setVisibility(View.VISIBLE);
						} else {
							mapRepair.setVisibility(View.GONE);
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mapType
									.getLayoutParams();
							layoutParams.gravity = Gravity.RIGHT;
							layoutParams.setMargins(0, 0, 0, 0);
							mapType.setLayoutParams(layoutParams);
						}
						// Image loads travel as arg1 2, so ImageLoader.displayImage is called on
						// the handler's thread.
						Message headMessage = handler.obtainMessage();

						ImageRequest request = new ImageRequest();
						request.setImageView(headImg);
						request.setDisplayOptions(avatarOptions);
						headMessage.arg1 = 2;
						// A non-null masterAvatar replaces every record's own avatar.
						if (masterAvatar != null) {
							request.setImageUrl(masterAvatar);
						} else {
							request.setImageUrl(signIns.get(i).getAvatar());
						}
						headMessage.obj = request;
						handler.sendMessage(headMessage);

						List<QiNiuImg> images = sign.getPicList();
						if (images != null) {
							for (final QiNiuImg img : images) {
								Message msg = handler.obtainMessage();
								ImageView imageView = new ImageView(applicationContext);
								imageView.setLayoutParams(image);
								imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								ImageRequest r = new ImageRequest();
								r.setImageView(imageView);
								r.setImageUrl(img.getUrl());
								r.setDisplayOptions(displayOptions);
								msg.arg1 = 2;
								msg.obj = r;
								handler.sendMessage(msg);

								imageView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(applicationContext, SignPictureActivity.class);
										// NEW_TASK is needed because the activity is started from
										// the application context, not from an activity.
										intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
										intent.putExtra("img", img.getUrl());
										applicationContext.startActivity(intent);
									}
								});
								mapImgs.addView(imageView);
							}
						}

						mapPackup.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ViewGroup.LayoutParams layoutParams;
								// Toggles the pager. When scrolling is on, this turns it off,
								// sizes the pager to wrap its content and drops the page listener.
								// Otherwise it restores scrolling, the activity as listener and a
								// height of a quarter of screenHeight (480 px for 1920). The icon
								// is swapped to match.
								if (viewPager.isScrollEnabled()) {
									layoutParams = viewPager.getLayoutParams();
									layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
									viewPager.setScanScroll(false);
									viewPager.setOnPageChangeListener(null);
									mapIcon.setBackgroundDrawable(activity.getResources().getDrawable(
											R.drawable.packup));
								} else {
									viewPager.setScanScroll(true);
									layoutParams = viewPager.getLayoutParams();
									layoutParams.height = screenHeight / 4;
									viewPager.setOnPageChangeListener(activity);
									mapIcon.setBackgroundDrawable(activity.getResources().getDrawable(
											R.drawable.unfold));
								}
								viewPager.setLayoutParams(layoutParams);
							}
						});
						name.setText(sign.getUserName());
						mapTime.setText(sign.getTime());
						if (sign.getType() == 1) {
							mapType.setText(R.string.clock_in);
							mapType.setBackgroundResource(R.drawable.shape_item_sign_card);
						} else if (sign.getType() == 2) {
							mapType.setText(R.string.out_side);
							mapType.setBackgroundResource(R.drawable.shape_item_sign_outside);
						} else if (sign.getType() == SignConstants.TYPE_SIGN_OUT) {
							mapType.setText(R.string.sign_out);
							mapType.setBackgroundResource(R.drawable.shape_item_sign_card);
						}

						// A null or empty remark shows a placeholder text instead.
						if (sign.getRemark() == null || "".equals(sign.getRemark())) {
							mapRemark.setText(R.string.sign_toast_no_remark);
						} else {
							mapRemark.setText(sign.getRemark());
						}
						mapAddress.setText(sign.getAddress());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Tagged with the user id, the same value the markers carry in their snippet.
					infoView.setTag(signIns.get(i).getUid());
					views.add(infoView);
				}

				// Queued after all of this call's code 2 messages, so the listener gets the views
				// after their image loads have been started.
				Message msg2 = handler.obtainMessage();
				msg2.arg1 = 3;
				msg2.obj = views;
				handler.sendMessage(msg2);
			}
		}).start();
	}

	private void loadImage(final ImageView imageView, final BaseActivity activity, final String avatar,
			DisplayImageOptions options) {
		// Clears the background before ImageLoader shows the url with the given options.
		imageView.setBackgroundColor(Color.TRANSPARENT);
		ImageLoader.getInstance().displayImage(avatar, imageView, options);
	}

	/**
	 * Carries an ImageView, a url and display options from the worker thread to the handler in a
	 * code 2 message.
	 */
	public class ImageRequest {
		private DisplayImageOptions displayOptions;
		private String imageUrl;
		private ImageView imageView;

		public DisplayImageOptions getDisplayOptions() {
			return displayOptions;
		}

		public void setDisplayOptions(DisplayImageOptions displayOptions) {
			this.displayOptions = displayOptions;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public ImageView getImageView() {
			return imageView;
		}

		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}

	}

	/**
	 * Created as a field with no Looper argument, so it runs on the looper of the thread that
	 * constructs MapViewUtil. arg1 chooses the action: 0 adds a marker, 1 finishes the markers, 2
	 * loads an image, 3 delivers the info views.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				MarkerOptions markerOptions = (MarkerOptions) msg.obj;
				markers.add(markerOptions);
				map.addMarker(markerOptions);
				break;
			case 1:
				if (mainSignData != null) {
					LatLng myLatLng = new LatLng(Double.parseDouble(mainSignData.getLatitude()),
							Double.parseDouble(mainSignData.getLongitude()));
					// Zoom level 17, centred on record 0 rather than on boundsBuilder's bounds.
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 17));
				}
				if (markersListener != null) {
					// The listener receives the markers field itself, holding every marker added
					// before this message.
					markersListener.onMarkersLoaded(markers);
				}
				break;
			case 2:
				ImageRequest i = (ImageRequest) msg.obj;
				loadImage(i.getImageView(), viewPageActivity, i.getImageUrl(), i.getDisplayOptions());
				break;
			case 3:
				if (infoViewsListener != null) {
					// msg.obj is the views list of the call that sent this message, even if a
					// later call has already replaced infoViews.
					infoViewsListener.onInfoViewsLoaded((ArrayList<View>) msg.obj);
				}
				break;
			}

			return false;
		}
	});

}
