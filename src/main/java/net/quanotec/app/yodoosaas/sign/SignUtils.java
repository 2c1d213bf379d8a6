/*
 * Static helpers for the sign-in feature. They cover converting weekday labels from string
 * resources to numbers 1 to 7 (Monday is 1) and back, building and comparing work-time strings,
 * stamping and watermarking bitmaps, converting units, requesting a one-shot AMap location, and
 * checking sign-in distance. The only shared state is the two static weekday lists, which
 * weekdaysToText compares against. Most date helpers go through buildDateTime, which turns an
 * "HH:mm" time into a "yyyy-MM-dd HH:mm:ss" string for yesterday, today or tomorrow. getHoursLabel
 * and minutesFromOption read the same option index 0 to 3, so a picker position gives both a label
 * and a minute count.
 */
package net.quanotec.app.yodoosaas.sign;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.yodoo.fkb.brcc.android.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.SignCheckUser;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.entity.WorkLocationAndTime;
import net.quanotec.app.yodoosaas.util.NetworkUtil;

/**
 * 签到工具类
 */
@SuppressLint("SimpleDateFormat")
public class SignUtils {

    /**
     * The full week as 1 to 7 with Monday as 1. weekdaysToText compares lists to this with
     * List.equals, which checks order, so only an exact ascending 1..7 list matches. The list is
     * public and mutable, so any change to it also changes that comparison.
     */
    public static ArrayList<Integer> allWeekDays = new ArrayList<Integer>(){
        private static final long serialVersionUID = 1L;
        {
            add(1);
            add(2);
            add(3);
            add(4);
            add(5);
            add(6);
            add(7);
        }
    };

    /**
     * Monday to Friday as 1 to 5. It is used the same way as allWeekDays, so only an exact
     * ascending 1..5 list matches.
     */
    public static ArrayList<Integer> workWeekDays = new ArrayList<Integer>(){
        private static final long serialVersionUID = 1L;
        {
            add(1);
            add(2);
            add(3);
            add(4);
            add(5);
        }
    };


    /**
     * 重复时间转换为数字
     *
     * @param context
     * @param weekDays
     * @return
     */
    public static List<Integer> parseWeekdays(Context context, String weekDays) {
        // Returns null for null or empty input, since TextUtils.isEmpty treats both as empty. The
        // whole string is first compared with the range labels, and only then matched token by
        // token.
        List<Integer> weekdays = null;
        if (!TextUtils.isEmpty(weekDays)) {
            String[] weeks = weekDays.split(",");
            weekdays = new ArrayList<>();
            // The whole Monday-to-Friday label gives 1..5. The Monday-to-Sunday label and the
            // everyday label both give 1..7.
            if (context.getString(R.string.sign_lable_week_one_two_five).equals(weekDays)) {
                weekdays.add(1);
                weekdays.add(2);
                weekdays.add(3);
                weekdays.add(4);
                weekdays.add(5);
            } else if (context.getString(R.string.sign_lable_week_one2_seven).equals(weekDays) || context.getString(R.string.sign_lable_everydays).equals(weekDays)) {
                weekdays.add(1);
                weekdays.add(2);
                weekdays.add(3);
                weekdays.add(4);
                weekdays.add(5);
                weekdays.add(6);
                weekdays.add(7);
            } else {
                // Each comma-separated token is matched exactly against the localized day names.
                // The result keeps the token order and any duplicates, so the Tuesday and Monday
                // labels in that order give [2, 1].
                for (int i = 0; i < weeks.length; i++) {
                    if (context.getString(R.string.sign_lable_Monday).equals(weeks[i])) {
                        weekdays.add(1);
                    } else if (context.getString(R.string.sign_lable_Tuesday).equals(weeks[i])) {
                        weekdays.add(2);
                    } else if (context.getString(R.string.sign_lable_Wednesday).equals(weeks[i])) {
                        weekdays.add(3);
                    } else if (context.getString(R.string.sign_lable_Thursday).equals(weeks[i])) {
                        weekdays.add(4);
                    } else if (context.getString(R.string.sign_lable_Friday).equals(weeks[i])) {
                        weekdays.add(5);
                    } else if (context.getString(R.string.sign_lable_Saturday).equals(weeks[i])) {
                        weekdays.add(6);
                    } else if (context.getString(R.string.sign_lable_Sunday).equals(weeks[i])) {
                        weekdays.add(7);
                    } else {
                        weekdays = null;
                    }
                }
            }

        }
        return weekdays;
    }

    /**
     * @param context
     * @return GPS
     */
    public static boolean isGpsEnabled(Context context) {
        // Reports only whether the GPS provider is enabled; network-based location is not checked.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 判断网络图片的url是否合法
     *
     * @param url
     * @return
     */
    public static String filterHttpUrl(String url) {
        // Any string that does not start with "http" (which also covers "https") becomes empty. A
        // null url gets past the equals check and then throws NullPointerException at startsWith.
        if ("".equals(url) || !url.startsWith("http")) {
            url = "";
        }
        return url;
    }

    /**
     * 创建盖章后的图片
     *
     * @param context
     * @param stampText
     * @return
     */
    public static Bitmap createStampedBitmap(Context context, String stampText) {
        Resources r = context.getResources();
        // The English stamp drawable is used when NetworkUtil.isEnglish reports English, otherwise
        // the default stamp.
        Bitmap source = BitmapFactory.decodeResource(r, NetworkUtil.isEnglish(context) ? R.drawable.sign_stamp_en : R.drawable.sign_stamp);
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        Bitmap.Config config = source.getConfig();
        // getConfig can return null for some bitmap formats, and copy needs a real config, so
        // ARGB_8888 is used instead.
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        //copy 源图像位图到新位图并作好位绘画preparation.这里指定的位图应该是可变的。
        Bitmap bm = source.copy(config, true);
        Canvas canvas = new Canvas(bm);
        Paint p = new Paint();
        p.setTextSize(spToPx(context, 15));
        p.setColor(Color.parseColor("#ff0000"));
        p.setAlpha(200);
        p.setAntiAlias(true);
        float textWidth = p.measureText(stampText);
        // The text is centered horizontally, with its baseline at four fifths of the height. For a
        // 300x200 stamp and text 100 px wide, it is drawn at x=100, y=160.
        float widthScan = (srcWidth - textWidth) / 2;
        float heightScan = srcHeight * 4 / 5;
        canvas.drawText(stampText, widthScan, heightScan, p);
        // The stamped copy is redrawn onto a blank bitmap of the same size, rotated 30 degrees
        // counterclockwise about its center, so corners that turn past the bounds are cut off. The
        // same Paint is reused, so its alpha of 200 also applies to the whole rotated bitmap.
        Bitmap bitmap = Bitmap.createBitmap(bm
                .getWidth(), bm.getHeight(), bm.getConfig());
        Canvas canvas1 = new Canvas(bitmap);
        Matrix m = new Matrix();
        m.setRotate(-30, bitmap.getWidth() / 2,
                bitmap.getHeight() / 2);
        canvas1.drawBitmap(bm, m, p);
        return bitmap;
    }

    /**
     * 定位获取位置
     *
     * @param context
     * @param locationListener
     */
    public static void requestLocation(Context context, AMapLocationListener locationListener) {
        // A new client is created on every call and no reference is kept. The result reaches the
        // caller only through locationListener, and the once-location option asks for a single fix
        // with address data.
        AMapLocationClient locationClient = new AMapLocationClient(context);
        locationClient.setLocationListener(locationListener);
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setNeedAddress(true);
        locationOption.setOnceLocation(true);
        locationOption.setWifiActiveScan(true);
        locationOption.setMockEnable(false);
        locationOption.setInterval(2000);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * 构造唯一的文件名
     *
     * @return
     */
    public static String buildUniqueFileName() {
        // The time goes down to milliseconds and is followed by a random number from 0 to 9999
        // with no zero padding, so names vary in length. Two calls in the same millisecond differ
        // only by that random suffix.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssS", Locale.getDefault());
        String time = format.format(new Date());
        String prefix = new Random().nextInt(10000) + "";
        return time + prefix;
    }

    /**
     * sp转换为像素
     *
     * @param context
     * @param sp
     * @return
     */
    public static int spToPx(Context context, float sp) {
        // scaledDensity includes the user's font scale, and adding 0.5 before the cast rounds to
        // nearest for positive values. For example, 15 sp at a scale of 1.5 gives 22.5 + 0.5,
        // which is 23 px.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    /**
     * 网络是否可用
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean netWorkAvailable = false;
        // getActiveNetworkInfo is null when there is no default network, and the result then stays
        // false.
        if (cm.getActiveNetworkInfo() != null) {
            netWorkAvailable = cm.getActiveNetworkInfo().isAvailable();
        }
        return netWorkAvailable;
    }

    /**
     * 采样的Bitmap
     *
     * @param path
     * @return
     */
    public static Bitmap decodeSampledBitmap(String path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image size into outWidth and outHeight, without
        // allocating pixels. The second decode uses those sizes to pick the sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // RGB_565 uses two bytes per pixel and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        int scale = 1;
        // A landscape image is limited by a 640 px width, and a portrait or square image by a 1136
        // px height; the ratio is truncated. A 3000x2000 image gives 3000/640 = 4.68, so 4, and
        // the result is 750 px wide, above the cap. A 2000x3000 image gives 2.64, so 2.
        if (options.outWidth > options.outHeight) {
            if (options.outWidth > 640) {
                scale = (int) (options.outWidth / (float) 640);
            }
        } else {
            if (options.outHeight > 1136) {
                scale = (int) (options.outHeight / (float) 1136);
            }
        }
        // The decoder rounds inSampleSize down to a power of two, so a scale of 3 decodes at half
        // size.
        options.inSampleSize = scale > 0 ? scale : 1;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 转换dp为px
     *
     * @param context
     * @param dp
     * @return
     */
    public static int dpToPx(Context context, final float dp) {
        // Uses density, which ignores the user's font scale, and rounds to nearest like spToPx.
        // dipToPixels below uses the same formula.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 获取当前时间的小时和分钟
     *
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentHourMinute() {
        // The pattern uses 24-hour time, so 6 pm becomes "18:00".
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        return df.format(new Date());
    }

    /**
     * 获取当前时间和星期日期的字符串
     *
     * @return
     */
    public static String getTodayWithWeekday(Context context) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String today = format.format(new Date());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so the index runs from 0 to 6 with 0 for
        // Sunday. The resource array must therefore start with Sunday and have at least seven
        // entries.
        int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        String[] weekdays = context.getResources().getStringArray(R.array.array_week_value);
        return weekdays[index] + " " + today;
    }

    /**
     * 星期日期转为字符串
     *
     * @param context
     * @param weeks
     * @return
     */
    public static String weekdaysToText(Context context, List<Integer> weeks) {
        StringBuilder builder = new StringBuilder();
        String weekdayText = null;
        String display = null;
        // A null or empty list shows the "please choose" hint. Lists equal to the two static lists
        // show the everyday or Monday-to-Friday label, and any other list is spelled out day by
        // day.
        if (weeks == null || weeks.size() == 0) {
            display = context.getString(R.string.hint_please_choose);
        } else {
            if(weeks.equals(allWeekDays)){
                display = context.getString(R.string.sign_lable_everydays);
            }else if(weeks.equals(workWeekDays)){
                display = context.getString(R.string.sign_lable_week_one2_five);
            }else {
                // A value outside 1..7 leaves weekdayText null, and StringBuilder appends the
                // literal text "null" for it.
                for (int i : weeks) {
                    switch (i) {
                        case 1:
                            weekdayText = context.getString(R.string.sign_lable_Monday);
                            break;
                        case 2:
                            weekdayText = context.getString(R.string.sign_lable_Tuesday);
                            break;
                        case 3:
                            weekdayText = context.getString(R.string.sign_lable_Wednesday);
                            break;
                        case 4:
                            weekdayText = context.getString(R.string.sign_lable_Thursday);
                            break;
                        case 5:
                            weekdayText = context.getString(R.string.sign_lable_Friday);
                            break;
                        case 6:
                            weekdayText = context.getString(R.string.sign_lable_Saturday);
                            break;
                        case 7:
                            weekdayText = context.getString(R.string.sign_lable_Sunday);
                            break;
                        default:
                            weekdayText = null;
                            break;
                    }
                    builder.append(weekdayText);
                    builder.append(",");
                }
                // Cutting at the last comma removes the trailing separator. [1, 3] builds
                // "Monday,Wednesday," from the localized labels and returns "Monday,Wednesday".
                display = builder.toString().substring(0, builder.toString().lastIndexOf(","));
                builder.setLength(0);
            }
        }
        return display;
    }

    /**
     * 转换DIP为像素
     *
     * @param context
     * @param dip
     * @return
     */
    public static int dipToPixels(Context context, float dip) {
        final float SCALE = context.getResources().getDisplayMetrics().density;
        float valueDips = dip;
        return (int) (valueDips * SCALE + 0.5f);
    }

    /**
     * 保存Bitmap为Jpeg
     *
     * @param bitmap
     * @param path
     * @throws FileNotFoundException
     */
    public static void saveBitmapAsJpeg(Bitmap bitmap, String path) throws FileNotFoundException {
        // A null bitmap or an empty path returns without writing anything. FileNotFoundException
        // from opening the path goes to the caller, and JPEG quality is fixed at 85.
        if (bitmap == null || "".equals(path)) {
            return;
        }
        File jpegFile = new File(path);
        FileOutputStream fileOutputStream = new FileOutputStream(jpegFile);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
        try {

            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bitmap to PNG bytes
     *
     * @param bitmap
     * @return
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        byte[] bytes;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect. The input bitmap is recycled right
        // after compressing, so the caller must not draw or read it afterwards.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        bitmap.recycle();
        bytes = stream.toByteArray();
        try {
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * 判断日期是否在今日前面
     *
     * @param dateString
     * @return
     */
    public static boolean isDateBeforeToday(String dateString) {
        // The parsed date is midnight at the start of that day, compared with the current instant,
        // so today's own date returns true once midnight has passed. A string that does not parse
        // leaves day null, and the return line then throws NullPointerException.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date day = null;
        try {
            day = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return day.before(date);
    }

	/**
	 * 水印
	 *
	 * @param context
	 * @param src
	 * @return
	 */
	public static Bitmap drawWatermark(Context context, Bitmap src, String userName, String stampText, String time, String location) {
		//获取原始图片的宽与高
		int h = src.getHeight();
		// The bottom two elevenths of the height hold a translucent band with three text rows. Row
		// one has userName and stampText, row two has the current time followed by the time
		// argument, and row three has location. For h=1100 the band starts at 900 (integer
		// division), and the text size is 1100/11/3 = 33, times 0.75, which is 24.75 px.
		int w = src.getWidth();
		//  创建一个新的和SRC长度宽度一样的位图
		Bitmap newb = src.copy(Bitmap.Config.ARGB_8888, true);
		Canvas cv = new Canvas(newb);
		Paint p = new Paint();
		Paint textP = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.parseColor("#000000"));
		// Black with alpha 50 darkens the band slightly, so the white text stays readable over the
		// photo.
		p.setAlpha(50);
		textP.setColor(Color.parseColor("#ffffff"));
		textP.setTextSize(h / 11 / 3 * 0.75f);
		int left_margin = dpToPx(context, 25);
		// Each row's baseline is one more line height plus 7 dp below the previous one, measured
		// from the top of the band.
		float textLineHeight = textP.getFontMetrics().bottom - textP.getFontMetrics().top;
		float tHeight = dpToPx(context, 7);
		String timeText = new SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.getDefault()).format(new Date());
		cv.drawRect(0, h / 11 * 9, w, h, p);
		cv.drawText(userName, left_margin, (h / 11 * 9) + textLineHeight + tHeight, textP);
		cv.drawText(stampText, 2 * left_margin + textP.measureText(userName), (h / 11 * 9) + textLineHeight + tHeight, textP);
		cv.drawText(timeText, left_margin, (h / 11 * 9) + (textLineHeight * 2) + (tHeight * 2), textP);
		cv.drawText(time, 2 * left_margin + textP.measureText(timeText), (h / 11 * 9) + (textLineHeight * 2) + (tHeight * 2), textP);
		cv.drawText(location, left_margin, (h / 11 * 9) + (textLineHeight * 3) + (tHeight * 3), textP);
		// save followed at once by restore leaves the canvas state as it was; the drawing is
		// already on newb.
		cv.save(Canvas.ALL_SAVE_FLAG);//保存
		cv.restore();//存储
		return newb;
	}

	/**
	 * 如果容器有控件就显示指定的view
	 *
	 * @param layout
	 * @param view
	 */
	public static void showViewIfHasChildren(LinearLayout layout, View view, Context context) {
		// The view is only ever made visible here, never hidden, so an empty layout leaves its
		// visibility unchanged.
		if (layout.getChildCount() > 0) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 当前日期和上下班时间得到一个时间区间
	 *
	 * @param workTimes
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String buildWorkTimeRange(WorkLocationAndTime workTimes) {
		// Builds "today start,today end" for the work hours. compareDateTime reads only up to the
		// minutes, so the trailing comma after the start does not affect parsing. For 22:00 to
		// 06:00 the comparison gives 1, and the end moves to tomorrow, giving "today
		// 22:00,tomorrow 06:00:00".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(Calendar.getInstance().getTime());
		StringBuffer buffer = new StringBuffer();
		StringBuffer buffer2 = new StringBuffer();
		buffer.append(date).append(" ");
		buffer.append(workTimes.getGotoWork()).append(",");
		buffer2.append(date).append(" ");
		buffer2.append(workTimes.getAfterWork());
		try {
			// With -1 the end is appended as given. With 0 (equal times or a parse failure) the
			// result stays "date start," with nothing after the comma. With 1 the end is
			// re-formatted with seconds.
			switch (compareDateTime(buffer.toString(), buffer2.toString())) {
				case -1:
					buffer.append(buffer2.toString());
					break;
				case 1:
					String toAddOneDay = buffer2.toString();
					// This parse stops at the minutes, so the off-work time may be given with or
					// without seconds, for example "18:00" or "18:00:00".
					Date afterWorkDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(toAddOneDay);
					Calendar later = Calendar.getInstance();
					later.setTime(afterWorkDate);
					later.add(Calendar.DATE, 1);
					buffer.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(later.getTime()));
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buffer.toString();
	}

	/**
	 * 比较两个日期时间的先后
	 *
	 * @param goWork
	 * @param afterWork
	 * @return
	 */
	public static int compareDateTime(String goWork, String afterWork) {
		// Returns 1 when the first value is later, -1 when it is earlier, and 0 when they are
		// equal or either value fails to parse, because the exception is caught. Parsing stops at
		// minutes, so seconds are ignored.
		int result = 0;
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date dt1 = sdf.parse(goWork);
			Date dt2 = sdf.parse(afterWork);

			if (dt1.getTime() > dt2.getTime()) {
				result = 1;
			} else if (dt1.getTime() < dt2.getTime()) {
				result = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Both "HH:mm" values are parsed onto the same base day, so this is true when the first time
	 * is at or before the second. It is also true when parsing fails. "22:00" against "06:00"
	 * gives false.
	 */
	public static Boolean isTimeBefore(String gotoWork, String afterWork) {
		Boolean before = true;
		final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		try {
			Date dt1 = sdf.parse(gotoWork);
			Date dt2 = sdf.parse(afterWork);

			if (dt1.getTime() > dt2.getTime()) {
				before = false;
			} else if (dt1.getTime() < dt2.getTime()) {
				before = true;
			} else if (dt1.getTime() == dt2.getTime()) {
				before = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return before;
	}

	public static String nextDayWeekText(Context context, String weekText) {
		// The next-day label variants are appended to the original text rather than replacing it.
		// The Monday and Friday labels come back with the Tuesday and Saturday variants added
		// after them. Whether those appended labels split into separate tokens depends on the text
		// of the underscore resources.
		String[] weeks = weekText.split(",");
		for (int i = 0; i < weeks.length; i++) {
			if (context.getString(R.string.sign_lable_Monday).equals(weeks[i])) {
				weekText += context.getString(R.string.sign_lable_Tuesday_);
			} else if (context.getString(R.string.sign_lable_Tuesday).equals(weeks[i])) {
				weekText += context.getString(R.string.sign_lable_Wednesday_);
			} else if (context.getString(R.string.sign_lable_Wednesday).equals(weeks[i])) {
				weekText += context.getString(R.string.sign_lable_Thursday_);
			} else if (context.getString(R.string.sign_lable_Thursday).equals(weeks[i])) {
				weekText += context.getString(R.string.sign_lable_Friday_);
			} else if (context.getString(R.string.sign_lable_Friday).equals(weeks[i])) {
				weekText += context.getString(R.string.sign_lable_Saturday_);
			} else if (context.getString(R.string.sign_lable_Saturday).equals(weeks[i])) {
				weekText += context.getString(R.string.sign_lable_Sunday_);
			} else if (context.getString(R.string.sign_lable_Sunday).equals(weeks[i])) {
				weekText += context.getString(R.string.sign_lable_Monday_);
			}
		}
		return weekText;
	}

	/**
	 * Today's localized name must equal one comma-separated token exactly. When goworkTime is
	 * false, the tokens also include the labels appended by nextDayWeekText. A null goworkTime
	 * throws NullPointerException when unboxed.
	 */
	public static Boolean isTodayInWeekdays(Context context, String weekText, Boolean goworkTime) {
		Boolean inWeekdays = false;
		String todayText = null;
		String[] weeks = null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		int index = calendar.get(Calendar.DAY_OF_WEEK);
		switch (index) {
			case 2:
				todayText = context.getString(R.string.sign_lable_Monday);
				break;
			case 3:
				todayText = context.getString(R.string.sign_lable_Tuesday);
				break;
			case 4:
				todayText = context.getString(R.string.sign_lable_Wednesday);
				break;
			case 5:
				todayText = context.getString(R.string.sign_lable_Thursday);
				break;
			case 6:
				todayText = context.getString(R.string.sign_lable_Friday);
				break;
			case 7:
				todayText = context.getString(R.string.sign_lable_Saturday);
				break;
			case 1:
				todayText = context.getString(R.string.sign_lable_Sunday);
				break;
		}
		if (todayText != null) {
			if (goworkTime) {
				weeks = weekText.split(",");
			} else {
				weeks = nextDayWeekText(context, weekText).split(",");
			}

			for (int i = 0; i < weeks.length; i++) {
				if (todayText.equals(weeks[i])) {
					inWeekdays = true;
					break;
				}
			}
		}
		return inWeekdays;
	}

	/**
	 * 判断当前时间是否在哪个时间范围中
	 *
	 * @param startTime yyyy-MM-dd HH:mm:ss
	 * @param endTime   yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static boolean isNowInTimeRange(String startTime, String endTime) {
		// Only the hour and minute are used, read from fixed positions of "yyyy-MM-dd HH:mm:ss"
		// strings, so the date parts are ignored. Shorter strings throw
		// StringIndexOutOfBoundsException, and both ends of the range count as inside.
		boolean nowinRange = false;
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String now = sf.format(new Date());
		int now_hours = Integer.parseInt(now.substring(11, 13));
		int now_minutes = Integer.parseInt(now.substring(14, 16));

		int start_hours = Integer.parseInt(startTime.substring(11, 13));
		int start_minutes = Integer.parseInt(startTime.substring(14, 16));

		int end_hours = Integer.parseInt(endTime.substring(11, 13));
		int end_minutes = Integer.parseInt(endTime.substring(14, 16));
		// A range whose end hour is below its start hour crosses midnight, so the end hour and
		// early current hours are lifted by 24.
		if (end_hours < start_hours) {
			// Every hour below start_hours is lifted, so 03:00 inside 22:00-06:00 becomes 27 and
			// falls within 22..30.
			if (now_hours < start_hours) {
				now_hours += 24;
			}
			end_hours += 24;
		}
		// Hours strictly between start and end are inside. On a boundary hour the minutes decide.
		// For 09:00-18:00, 18:00 is inside and 18:01 is not. For 09:10-09:50, 09:30 is inside
		// because 30 >= 10 and 30 <= 50.
		if (now_hours >= start_hours && now_hours <= end_hours) {
			if (now_hours > start_hours && now_hours < end_hours) {
				nowinRange = true;
			} else if (now_hours == start_hours && now_minutes >= start_minutes && (now_hours < end_hours || now_minutes <= end_minutes)) {
				nowinRange = true;
			} else if (now_hours >= start_hours && now_hours == end_hours && now_minutes <= end_minutes && (now_hours > start_hours || now_minutes >= start_minutes)) {
				nowinRange = true;
			} else if (now_hours >= start_hours && now_hours == end_hours && now_minutes == end_minutes) {
				nowinRange = true;
			}
		}
		return nowinRange;
	}

	/**
	 * 根据当前选择的位置获取钟点
	 *
	 * @param value
	 * @return
	 */
	public static String getHoursLabel(Context context, int value) {
		// Options 0 to 3 give the two-hour, hour-and-a-half, one-hour and half-hour labels. Any
		// other value falls back to the half-hour label, matching minutesFromOption.
		String hours = null;
		switch (value) {
			case 0:
				hours = context.getString(R.string.sign_lable_two_hours);
				break;
			case 1:
				hours = context.getString(R.string.sign_lable_one_hours_and_half);
				break;
			case 2:
				hours = context.getString(R.string.sign_lable_one_hour);
				break;
			case 3:
				hours = context.getString(R.string.sign_lable_half_hour);
				break;

			default:
				hours = context.getString(R.string.sign_lable_half_hour);
				break;
		}
		return hours;
	}

	/**
	 * 根据选择的钟点获取分钟
	 *
	 * @param value
	 * @return
	 */
	public static int minutesFromOption(int value) {
		// Options 0 to 3 give 120, 90, 60 and 30 minutes; any other value gives 30.
		int min = 0;
		switch (value) {
			case 0:
				min = 120;
				break;
			case 1:
				min = 90;
				break;
			case 2:
				min = 60;
				break;
			case 3:
				min = 30;
				break;
			default:
				min = 30;
				break;
		}
		return min;
	}

	/**
	 * date加现有的上班时间得到未来上班日期时间
	 *
	 * @param currentDate
	 * @return
	 */
	public static String addMinutesToDateTime(String currentDate, int value, boolean tonight) {
		// currentDate is an "HH:mm" time that buildDateTime puts on today when tonight is true, or
		// tomorrow when it is false, before the option's minutes are added. "18:00" with option 1
		// and tonight gives today 19:30:00. An unparsable time leaves futureDate null, and setTime
		// then throws NullPointerException.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int date = tonight ? 0 : 1;
		String dateTimeText = buildDateTime(currentDate, date);
		Date futureDate = null;
		try {
			futureDate = format.parse(dateTimeText);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(futureDate);
		calendar2.add(Calendar.MINUTE, minutesFromOption(value));
		return format.format(calendar2.getTime());
	}

	/**
	 * 根据时间和date日期得到日期时间
	 *
	 * @param time 18:00
	 * @param date 1;
	 * @return yyyy-MM-dd xx:xx:xx
	 */
	public static String buildDateTime(String time, int date) {
		// Today's date is formatted and parsed again to get a midnight Date for calendar
		// arithmetic. date -1 means yesterday, 1 means tomorrow, and 0 or any other value means
		// today.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String today = format.format(new Date());
		Date todayDate = null;
		try {
			todayDate = format.parse(today);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (date == -1) {
			Calendar calendar1 = Calendar.getInstance();
			calendar1.setTime(todayDate);
			calendar1.add(Calendar.DATE, -1);
			today = format.format(calendar1.getTime());
		} else if (date == 0) {
		} else if (date == 1) {
			Calendar calendar2 = Calendar.getInstance();
			calendar2.setTime(todayDate);
			calendar2.add(Calendar.DATE, 1);
			today = format.format(calendar2.getTime());
		}
		// ":00" is always appended. "18:00" gives "... 18:00:00", and a time that already has
		// seconds, such as "00:00:01", gives "... 00:00:01:00", which a "yyyy-MM-dd HH:mm:ss"
		// parse reads only as far as the seconds.
		return today + " " + time + ":00";
	}

	/**
	 * 今天的该时间减去选择的分钟数得到日期时间
	 *
	 * @param currentDate
	 * @return
	 */
	public static String subtractMinutesFromDateTime(String currentDate, int value) {
		// The time is placed on today and the option's minutes are subtracted. Calendar carries
		// across midnight, so "00:30" with option 2 gives yesterday at 23:30:00.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateTimeText = buildDateTime(currentDate, 0);
		Date futureDate = null;
		try {
			futureDate = format.parse(dateTimeText);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(futureDate);
		calendar2.add(Calendar.MINUTE, -minutesFromOption(value));
		return format.format(calendar2.getTime());
	}

	/**
	 * 是否在签到距离
	 *
	 * @param latLng
	 * @param locationLatLng
	 * @param distanceValue
	 * @return
	 */
	public static boolean isWithinDistance(LatLng latLng, LatLng locationLatLng, Float distanceValue) {
		// Either point being null gives false. Otherwise AMapUtils measures the straight-line
		// distance in meters, and a distance equal to the limit still counts as within. A null
		// distanceValue throws NullPointerException when unboxed.
		boolean withinHours = false;
		if (latLng != null && locationLatLng != null) {
			float distance = AMapUtils.calculateLineDistance(latLng, locationLatLng);
			withinHours = distance > distanceValue ? false : true;
		}
		return withinHours;
	}

	/**
	 * 拼凑签到人员姓名
	 *
	 * @param userNames
	 * @param context
	 * @return
	 */
	public static String getSignUserNames(List<SignCheckUser> userNames, Context context) {
		StringBuffer userNamesBuffer = new StringBuffer();
		User me = UserManager.getInstance(context).getCurrentUser();
		int myId = me.getId();
		if (userNames != null) {
			// The current user is removed from the caller's list itself. The loop walks backwards
			// so that a removal does not shift indices it has yet to visit.
			for (int i = userNames.size() - 1; i >= 0; i--) {
				SignCheckUser user = userNames.get(i);
				if (user.getId() == myId) {
					userNames.remove(i);
				}

			}
			// max is the last index that gets a comma. Two names give max 1, so only the first
			// name is followed by a comma. Three or more names cap it at 2, so a comma follows the
			// first and second names.
			int max = userNames.size() - 1 > 2 ? 2 : userNames.size() - 1;
			int maxNum = userNames.size();
			// Up to three nicknames are written. With a fourth entry, "..." is added when the text
			// is over 10 characters, then the "etc N persons" labels, where N is the full count
			// after removal. Five users give three names, then the labels with 5.
			for (int i = 0; i < maxNum; i++) {
				SignCheckUser userName = userNames.get(i);
				if (i > 2) {
					if (userNamesBuffer.length() > 10) {
						String substring = userNamesBuffer.substring(0, 7);
						userNamesBuffer.append("...");
					}
					userNamesBuffer.append(context.getString(R.string.lable_etc_) + maxNum + context.getString(R.string.lable_person));
					break;
				} else {
					userNamesBuffer.append(userName.getNickname());
					if (i < max) {
						userNamesBuffer.append(",");
					}
				}
			}
		}
		return userNamesBuffer.toString();
	}

	/**
	 * 比较时间是在指定小时以内
	 *
	 * @param startText
	 * @param endText
	 * @param spaceHour
	 * @return
	 */
	public static boolean isWithinHours(String startText, String endText, int spaceHour) {
		// Both "HH:mm" times are put on today, but when the end comes before the start it is moved
		// to tomorrow. Equal times stay on the same day and give a zero difference.
		String startDateTime = null;
		String endDateTime = null;
		if (isTimeBefore(startText, endText)) {
			startDateTime = buildDateTime(startText, 0);
			endDateTime = buildDateTime(endText, 0);
		} else {
			startDateTime = buildDateTime(startText, 0);
			endDateTime = buildDateTime(endText, 1);
		}
		long hour = 0;
		long min = 0;
		SimpleDateFormat d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			java.util.Date de1 = d1.parse(startDateTime);
			java.util.Date de2 = d1.parse(endDateTime);
			long diff;
			if (de1.getTime() < de2.getTime()) {
				diff = de2.getTime() - de1.getTime();
			} else {
				diff = de1.getTime() - de2.getTime();
			}
			// The absolute difference is split into days, hours and minutes. The result is true
			// when the hours are below spaceHour, or equal to it with no minutes left over. 22:00
			// to 06:00 with 8 gives 8h0m, so true; 22:00 to 06:30 gives 8h30m, so false.
			long days = diff / (1000 * 60 * 60 * 24);
			hour = (diff / (60 * 60 * 1000) - days * 24);
			min = ((diff / (60 * 1000)) - days * 24 * 60 - hour * 60);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return hour < spaceHour || (hour == spaceHour && min == 0);
	}

	/**
	 * A null value gives null. Otherwise the result starts with the zhou label and adds the
	 * previous-day variant of each recognized day token, in token order; unknown tokens are
	 * skipped.
	 */
	public static String previousDayWeekText(Context context, String value) {
		String weekText = null;
		if (value != null) {
			String[] weeks = value.split(",");
			weekText = context.getString(R.string.sign_lable_zhou);
			for (int i = 0; i < weeks.length; i++) {
				if (context.getString(R.string.sign_lable_Monday).equals(weeks[i])) {
					weekText += context.getString(R.string.sign_lable_Sunday_);
				} else if (context.getString(R.string.sign_lable_Tuesday).equals(weeks[i])) {
					weekText += context.getString(R.string.sign_lable_Monday_);
				} else if (context.getString(R.string.sign_lable_Wednesday).equals(weeks[i])) {
					weekText += context.getString(R.string.sign_lable_Tuesday_);
				} else if (context.getString(R.string.sign_lable_Thursday).equals(weeks[i])) {
					weekText += context.getString(R.string.sign_lable_Wednesday_);
				} else if (context.getString(R.string.sign_lable_Friday).equals(weeks[i])) {
					weekText += context.getString(R.string.sign_lable_Thursday_);
				} else if (context.getString(R.string.sign_lable_Saturday).equals(weeks[i])) {
					weekText += context.getString(R.string.sign_lable_Friday_);
				} else if (context.getString(R.string.sign_lable_Sunday).equals(weeks[i])) {
					weekText += context.getString(R.string.sign_lable_Saturday_);
				}
			}
		}
		return weekText;
	}

	/**
	 * Shifts each day token forward like nextDayWeekText, but builds the result from the zhou
	 * label instead of the original text. A null value throws NullPointerException at split.
	 */
	public static String nextDayWeekTextPrefixed(Context context, String value) {
		String weekText = null;
		String[] weeks = value.split(",");
		weekText = context.getString(R.string.sign_lable_zhou);
		for (int i = 0; i < weeks.length; i++) {
			if (context.getString(R.string.sign_lable_Monday).equals(weeks[i])) {
				weekText += context.getString(R.string.sign_lable_Tuesday_);
			} else if (context.getString(R.string.sign_lable_Tuesday).equals(weeks[i])) {
				weekText += context.getString(R.string.sign_lable_Wednesday_);
			} else if (context.getString(R.string.sign_lable_Wednesday).equals(weeks[i])) {
				weekText += context.getString(R.string.sign_lable_Thursday_);
			} else if (context.getString(R.string.sign_lable_Thursday).equals(weeks[i])) {
				weekText += context.getString(R.string.sign_lable_Friday_);
			} else if (context.getString(R.string.sign_lable_Friday).equals(weeks[i])) {
				weekText += context.getString(R.string.sign_lable_Saturday_);
			} else if (context.getString(R.string.sign_lable_Saturday).equals(weeks[i])) {
				weekText += context.getString(R.string.sign_lable_Sunday_);
			} else if (context.getString(R.string.sign_lable_Sunday).equals(weeks[i])) {
				weekText += context.getString(R.string.sign_lable_Monday_);
			}
		}
		return weekText;
	}

	/**
	 * Today's start is taken as 00:00:01, so a time of exactly midnight today counts as before the
	 * start. A time that does not parse leaves dateTime null, and the comparison then throws
	 * NullPointerException.
	 */
	public static boolean isBeforeDayStart(String time) {
		Date startDay = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dateTime = null;
		try {
			dateTime = sdf.parse(time);
			startDay = sdf.parse(buildDateTime("00:00:01", 0));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateTime.before(startDay);
	}

	/**
	 * The end of the day is today's 23:59:59, and parsed values carry whole seconds, so only times
	 * from tomorrow onward are after it. A parse failure throws NullPointerException at the
	 * comparison.
	 */
	public static boolean isAfterDayEnd(String time) {
		Date dayEnd = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dateTime = null;
		try {
			dateTime = sdf.parse(time);
			dayEnd = sdf.parse(buildDateTime("23:59:59", 0));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateTime.after(dayEnd);
	}

	/**
	 * 是否是未来的日期
	 *
	 * @param signDateText
	 * @return
	 */
	public static boolean isDateInFuture(String signDateText) {
		// The parsed date is midnight of that day, so today gives false and tomorrow or later
		// gives true. A string that does not parse throws NullPointerException at the return.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date signDate = null;
		Date nowDate = new Date();
		try {
			signDate = sdf.parse(signDateText);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return signDate.after(nowDate);
	}

	/**
	 * 周一到周五规范成工作日，周一到周日规范成每日
	 *
	 * @param context
	 * @param value
	 * @return
	 */
	public static String normalizeWeekLabel(Context context, String value) {
		// Only the two alternative range labels are replaced, with the Monday-to-Friday and
		// everyday labels. Any other value, including null, is returned unchanged.
		if (context.getString(R.string.sign_lable_week_one_two_five).equals(value)) {
			value = context.getString(R.string.sign_lable_week_one2_five);
		} else if (context.getString(R.string.sign_lable_week_one2_seven).equals(value)) {
			value = context.getString(R.string.sign_lable_everydays);
		}
		return value;
	}

	/**
	 * 根据现在的user去排除掉用户整个userId集合中的当前用户
	 *
	 * @param ids
	 * @param mContext
	 * @return
	 */
	public static String[] excludeCurrentUser(String[] ids, Context mContext) {
		UserManager userManager = UserManager.getInstance(mContext);
		User currentUser = userManager.getCurrentUser();
		// The result has the same length as ids, and the remaining IDs are packed at the front in
		// their original order. [a, me, b] gives [a, b, null], so callers must allow null entries
		// at the end. Each user is matched with User.equals.
		String[] otherIds = new String[ids.length];
		int i = 0;
		for (int j = 0; j < ids.length; j++) {
			String id = ids[j];
			User user = userManager.getUser(id);
			if (!user.equals(currentUser)) {
				otherIds[i] = ids[j];
				i++;
			}
		}
		return otherIds;
	}

	/**
	 * 比较现在的时间是否在begin和end之间
	 *
	 * @param begin
	 * @param end
	 * @return
	 */
	public static boolean isNowBetween(String begin, String end) {
		// Both ends are exclusive and read to minute resolution. A value that fails to parse makes
		// the result false.
		boolean between = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date startTime = sdf.parse(begin);
			Date endTime = sdf.parse(end);
			Date nowDate = new Date();
			if (nowDate.getTime() > startTime.getTime() && nowDate.getTime() < endTime.getTime()) {
				between = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return between;
	}
}
