/*
 * Static helpers for a travel and expense app. They cover local date and time formatting and
 * comparison, a per-user list of recent cities kept as a serialized file in app-private storage,
 * and conversion of flight, hotel and train order detail entities into order models. Other helpers
 * map those orders into save-request objects, translate status and payment codes into resource
 * labels, toggle the visibility of an order card's sections, and start booking or partner-browser
 * screens. The city list flows from getCommonCities through readSerializable, and saveCommonCity
 * writes it back with writeSerializable under a file name built from the current user's id. The
 * toFlightOrder, toHotelOrder and toTrainOrder converters set the order type to 1, 2 or 3, and
 * buildBillBook branches on that value and casts accordingly. No mutable fields exist; the shared
 * state is the files on disk and the current user from UserManager.
 */
package net.quanotec.app.yodoosaas.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.CtripBrowserActivity;
import net.quanotec.app.yodoosaas.activity.FlightBookingActivity;
import net.quanotec.app.yodoosaas.activity.HotelBookingActivity;
import net.quanotec.app.yodoosaas.activity.TrainBookingActivity;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.TravelBookApi;
import net.quanotec.app.yodoosaas.db.StaticDataRepository;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.BaseTravelOrder;
import net.quanotec.app.yodoosaas.entity.BasicInfo;
import net.quanotec.app.yodoosaas.entity.BillBookDTO;
import net.quanotec.app.yodoosaas.entity.CitySortModel;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.entity.Currency;
import net.quanotec.app.yodoosaas.entity.FlightInfoEntity;
import net.quanotec.app.yodoosaas.entity.FlightOrder;
import net.quanotec.app.yodoosaas.entity.FlightOrderInfoEntity;
import net.quanotec.app.yodoosaas.entity.HotelOrder;
import net.quanotec.app.yodoosaas.entity.HotelOrderInfoEntity;
import net.quanotec.app.yodoosaas.entity.OrderTicketInfo;
import net.quanotec.app.yodoosaas.entity.PassengerBasic;
import net.quanotec.app.yodoosaas.entity.PassengerInfo;
import net.quanotec.app.yodoosaas.entity.PaymentInfo;
import net.quanotec.app.yodoosaas.entity.SaveCtripOrderInfo;
import net.quanotec.app.yodoosaas.entity.StaticData;
import net.quanotec.app.yodoosaas.entity.TicketInfo;
import net.quanotec.app.yodoosaas.entity.TicketInfoEntity;
import net.quanotec.app.yodoosaas.entity.TrainBasicInfo;
import net.quanotec.app.yodoosaas.entity.TrainOrder;
import net.quanotec.app.yodoosaas.entity.TrainOrderInfoEntity;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.view.Progress;

/**
 * Holder of static helpers; its only field is a constant, and every date formatter is created
 * inside the call that uses it.
 */
public class DateUtil {
    /**
     * 判断传入的时间是否已经过去
     *
     * @param date
     * @return
     */
    public static boolean isPast(Date date) {
        // Compares epoch milliseconds, so a date equal to the current millisecond counts as not
        // past; a null date throws.
        Date currentDate = new Date();
        if (currentDate.getTime() > date.getTime()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取国内币种类型
     *
     * @param context
     * @return
     */
    public static List<Currency> getCnyCurrencies(Context context) {
        // Reads the cached static data through the repository singleton and copies the first entry
        // whose code is "CNY" into a new Currency.
        List<StaticData.CurrencyBean> currencyList = StaticDataRepository.getInstance(context).getStaticData().getCurrency();
        List<Currency> cnyCurrencyList = null;
        for (int i = 0; i < currencyList.size(); i++) {
            if ("CNY".equals(currencyList.get(i).getCode())) {
                StaticData.CurrencyBean cyb = currencyList.get(i);
                Currency currency = new Currency();
                currency.setId(cyb.getId());
                currency.setCode(cyb.getCode());
                currency.setLogo(cyb.getLogo());
                // The list is created only on a match, so callers get null, not an empty list,
                // when no "CNY" entry exists or the currency list is empty.
                cnyCurrencyList = new ArrayList<>();
                cnyCurrencyList.add(currency);
                // Stops at the first match, so any later "CNY" entries are ignored and the result
                // never holds more than one element.
                break;
            }
        }

        return cnyCurrencyList;
    }

    /**
     * 长整型格式化成日期时间
     *
     * @param time
     * @return
     */
    public static String formatDateTime(long time) {
        // A new formatter per call because SimpleDateFormat keeps mutable state; it uses the
        // default locale and time zone, so 0 prints as "1970-01-01 08:00:00" on a UTC+8 device.
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(time));
    }

    /**
     * 获取n个月前具体日期
     *
     * @return
     */
    public static long getMillisMonthsAgo(int months) {
        // Formatting today as a day-only string and parsing it back drops the time of day, leaving
        // local midnight of today as the base.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String time = sdf.format(new Date());

        Date now = null;
        try {
            now = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        // Calendar clamps the day of month, so starting on day 31 and going back into a 30-day
        // month gives day 30; a negative months value moves forward instead.
        c.add(Calendar.MONTH, -months);

        return c.getTime().getTime();
    }

    /**
     * 获取当前时间毫秒数
     *
     * @return
     */
    public static long currentTimeMillis() {
        // Same value as System.currentTimeMillis.
        Date date = new Date();
        return date.getTime();
    }

    /**
     * 获取常用城市列表
     *
     * @param context
     * @return
     */
    public static List<CitySortModel> getCommonCities(Context context) {
        // Unchecked cast of whatever the per-user file holds; null when the file is missing,
        // unreadable, or was just deleted for a class mismatch.
        return (List<CitySortModel>) readSerializable(
                context, DateUtil.getCommonCitiesKey(context));
    }

    /**
     * 保存常用城市，保存条件为当条记录不存在城市列表中
     * 最多保留6条，以最近选择的在最前
     *
     * @param context
     * @param model
     * @return
     */
    public static CitySortModel saveCommonCity(Context context, CitySortModel model) {
        // A null model is returned as is and nothing is written.
        if (model != null) {
            // Marks the caller's own object as a common city before it is stored, so the flag is
            // also visible to the caller.
            model.setCommonCity(true);
            List<CitySortModel> list = DateUtil.getCommonCities(context);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    // Matching is by name, not identity, so picking an already stored city moves
                    // it to the front instead of adding a duplicate.
                    if (list.get(i).getName().equals(model.getName())) {
                        list.remove(list.get(i));
                        break;
                    }
                }
                // Index 0 holds the most recent pick, which is the order getCommonCities returns.
                list.add(0, model);
                // With at most six stored entries, the insert leaves at most seven; for example,
                // six distinct cities plus a new one gives seven, and removing index 6 brings the
                // list back to six.
                for (int i = 6; i < list.size(); i++) {
                    list.remove(i);
                }
            } else {
                // The first save for a user starts a one-element list.
                list = new ArrayList<>();
                list.add(model);
            }
            // Rewrites the whole file with the updated list; write failures are only printed and
            // are not reported to the caller.
            DateUtil.writeSerializable(context, (Serializable) list, DateUtil.getCommonCitiesKey(context));
        }
        return model;
    }

    /**
     * 根据用户id生成不同的文件
     * @param context
     * @return
     */
    private static String getCommonCitiesKey(Context context) {
        // Requires a logged-in user, and the id makes the file per user, so user 42 reads and
        // writes "1search_keys42".
        int userId = UserManager.getInstance(context).getCurrentUser()
                .getId();
        return "1search_keys" + userId;
    }

    /**
     * 清除选择的所有常用城市
     *
     * @param context
     */
    public static void clearCommonCities(Context context) {
        // Removes only the current user's city file; other users' lists stay.
        DateUtil.deleteFile(context, DateUtil.getCommonCitiesKey(context));
    }

    private static boolean fileExists(Context context, String fileName) {
        // getFileStreamPath resolves the name inside the app's private files directory, so the
        // name must be a plain file name without path separators.
        File file = context.getFileStreamPath(fileName);
        return file.exists();
    }

    public static Serializable readSerializable(Context context, String fileName) {
        // A missing file returns null without opening any stream.
        if (fileExists(context, fileName)) {
            ObjectInputStream input = null;
            FileInputStream fis = null;
            Serializable value = null;
            try {
                fis = context.openFileInput(fileName);
                input = new ObjectInputStream(fis);
                // Returns the deserialized object graph unchecked; callers cast it to the type
                // they expect.
                value = (Serializable) input.readObject();
            } catch (FileNotFoundException e) {
            } catch (Exception e) {
                e.printStackTrace();
                // A class mismatch means the stored data was written by an incompatible version of
                // its classes, so the file is deleted; the next read then returns null and the
                // next write recreates it.
                if (e instanceof InvalidClassException) {
                    context.getFileStreamPath(fileName).delete();
                }
            } finally {
                // Closes the object stream and then the file stream, each in its own try, so a
                // failure closing one does not skip the other; close errors are ignored.
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception e) {
                }
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (Exception e) {
                }
            }
            // Null when any read step failed, because value is assigned only after readObject
            // succeeds.
            return value;
        }
        return null;
    }

    public static void writeSerializable(Context context, Serializable value,
                                         String fileName) {
        FileOutputStream outputStream = null;
        ObjectOutputStream output = null;
        try {
            // MODE_PRIVATE truncates any existing file and keeps it readable only by this app.
            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            output = new ObjectOutputStream(outputStream);
            // The whole object graph must be serializable; any failure is caught and printed, and
            // the method returns normally.
            output.writeObject(value);
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public static void deleteFile(Context context, String fileName) {
        File file = context.getFileStreamPath(fileName);
        // Nothing happens when the file is absent; the result of delete is not checked.
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 构建billbook保存订单至携程 所需参数
     *
     * @param context
     * @param order
     * @return
     */
    public static BillBookDTO buildBillBook(Context context, BaseTravelOrder order, SaveCtripOrderInfo saveCtripOrderInfo) {
        // Requires a logged-in user, whose id and nickname become the pre-employee fields.
        User user = UserManager.getInstance(context)
                .getCurrentUser();
        // The amount is rounded to two decimals by formatAmount and parsed back to a double;
        // DecimalFormat rounds half-even, so 12.345 becomes 12.34 and 12.355 becomes 12.36.
        saveCtripOrderInfo.setAmount(Double.valueOf(DateUtil.formatAmount((order.amount))));
        // Channel is fixed at 1 and the remark is left empty for every order type.
        saveCtripOrderInfo.setChannel(1);
        saveCtripOrderInfo.setCurrencyCode(order.currencyCode);
        saveCtripOrderInfo.setDealDate(order.orderTime);
        saveCtripOrderInfo.setJourneyNo(order.journeyNo);
        saveCtripOrderInfo.setOrderId(order.orderID);
        saveCtripOrderInfo.setOrderType(order.type);
        saveCtripOrderInfo.setPreEmployeeID(String.valueOf(user.getId()));
        saveCtripOrderInfo.setPreEmployeeName(user.getNickname());
        saveCtripOrderInfo.setRemark("");
        // Template type is 3 for hotel orders (type 2) and 2 for any other type.
        saveCtripOrderInfo.setTempType(order.type == 2 ? 3 : 2);

        // The returned object is filled only for types 1, 2 and 3; any other type yields an empty
        // BillBookDTO while saveCtripOrderInfo is still filled.
        BillBookDTO bb = new BillBookDTO();
        // Type codes follow the converters below (1 flight, 2 hotel, 3 train), and each cast
        // relies on the order having been built by the matching converter.
        if (order.type == 1) {// 机票
            FlightOrder fo = (FlightOrder) order;
            bb.setStartCity(fo.dCity);
            bb.setStartCityCode(fo.dCityCode);
            // The airport name gets a localized airport label appended, and the same is done for
            // the arrival side.
            bb.setStartDetailAddress(fo.dCityAirport + context.getString(R.string.lable_airport));
            bb.setToCity(fo.aCity);
            bb.setToCityCode(fo.aCityCode);
            bb.setToDetailAddress(fo.aCityAirport + context.getString(R.string.lable_airport));
            // Transport type 6 marks a flight here and 5 marks a train below.
            bb.setTpTransportType(6);
        } else if (order.type == 2) {// 酒店
            HotelOrder ho = (HotelOrder) order;
            bb.setHtCheckInTime(ho.checkInTime);
            // Check-out comes from arriveTime, which toHotelOrder fills with the hotel entity's
            // end time.
            bb.setHtCheckOutTime(ho.arriveTime);
            bb.setHtCity(ho.cityName);
            bb.setHtDays(ho.checkInDay);
            bb.setHtDetailAddress(ho.hotelAddress);
            bb.setHtEmployee(true);
            bb.setHtHotelName(ho.hotelName);
        } else if (order.type == 3) {// 火车
            TrainOrder to = (TrainOrder) order;

            bb.setStartCity(to.dCity);
            bb.setStartDetailAddress(to.dStationName);
            bb.setToCity(to.aCity);
            bb.setToDetailAddress(to.aStationName);
            bb.setTpTransportType(5);
        }
        return bb;
    }

    /**
     * 获得支付类型转换中文表示
     *
     * @param context
     * @return
     */
    public static String getPaymentTypeName(Context context, String code) {
        // Starts from the unknown label, so a null or unrecognized code returns it; comparing from
        // the literal side keeps a null code from throwing.
        String paymentType = context.getString(R.string.lable_unknown);
        if ("CCARD".equals(code)) {
            paymentType = context.getResources().getString(R.string.CCARD);
        } else if ("CHECK".equals(code)) {
            paymentType = context.getResources().getString(R.string.CHECK);
        } else if ("UNPAY".equals(code)) {
            paymentType = context.getResources().getString(R.string.UNPAY);
        } else if ("ACCNT".equals(code)) {
            paymentType = context.getResources().getString(R.string.ACCNT);
        } else if ("PCARD".equals(code)) {
            paymentType = context.getResources().getString(R.string.PCARD);
        } else if ("TMPAY".equals(code)) {
            paymentType = context.getResources().getString(R.string.TMPAY);
        } else if ("CASH".equals(code)) {
            paymentType = context.getResources().getString(R.string.CASH);
        } else if ("APPAY".equals(code)) {
            paymentType = context.getResources().getString(R.string.APPAY);
        }
        return paymentType;
    }

    /**
     * 设置展开收起状态
     *
     * @param expandState  -1:未展开0：差额图标1：展示旅客信息2：更改3：退票
     * @param nochange_ll
     * @param change_ll
     * @param refund_ll
     * @param amount_ll
     * @param passengerInfo_ll
     * @param spread_tv
     * @param modifyAndRefund_ll
     */
    public static void updateExpandState(int expandState, LinearLayout nochange_ll,
                                         LinearLayout change_ll, LinearLayout refund_ll, LinearLayout amount_ll,
                                         LinearLayout passengerInfo_ll, TextView spread_tv,
                                         LinearLayout modifyAndRefund_ll) {
        // States -1 and 0 show one row and set the spread label; states 1 to 3 show the passenger
        // info and modify/refund rows plus one detail row and set the retract label. Any other
        // value leaves all views and the label unchanged.
        switch (expandState) {
            case -1:
                nochange_ll.setVisibility(View.GONE);
                change_ll.setVisibility(View.VISIBLE);
                refund_ll.setVisibility(View.GONE);
                amount_ll.setVisibility(View.GONE);
                passengerInfo_ll.setVisibility(View.GONE);
                modifyAndRefund_ll.setVisibility(View.GONE);
                spread_tv.setText(R.string.lable_spread);
                break;
            case 0:
                nochange_ll.setVisibility(View.GONE);
                change_ll.setVisibility(View.GONE);
                refund_ll.setVisibility(View.VISIBLE);
                amount_ll.setVisibility(View.GONE);
                passengerInfo_ll.setVisibility(View.GONE);
                modifyAndRefund_ll.setVisibility(View.GONE);
                spread_tv.setText(R.string.lable_spread);
                break;
            case 1:
                nochange_ll.setVisibility(View.GONE);
                change_ll.setVisibility(View.GONE);
                refund_ll.setVisibility(View.GONE);
                amount_ll.setVisibility(View.GONE);
                passengerInfo_ll.setVisibility(View.VISIBLE);
                modifyAndRefund_ll.setVisibility(View.VISIBLE);
                spread_tv.setText(R.string.lable_retract);
                break;
            case 2:
                nochange_ll.setVisibility(View.GONE);
                change_ll.setVisibility(View.GONE);
                refund_ll.setVisibility(View.GONE);
                amount_ll.setVisibility(View.VISIBLE);
                passengerInfo_ll.setVisibility(View.VISIBLE);
                modifyAndRefund_ll.setVisibility(View.VISIBLE);
                spread_tv.setText(R.string.lable_retract);
                break;
            case 3:
                nochange_ll.setVisibility(View.VISIBLE);
                change_ll.setVisibility(View.GONE);
                refund_ll.setVisibility(View.GONE);
                amount_ll.setVisibility(View.GONE);
                passengerInfo_ll.setVisibility(View.VISIBLE);
                modifyAndRefund_ll.setVisibility(View.VISIBLE);
                spread_tv.setText(R.string.lable_retract);
                break;
        }
    }

    /**
     * 获得订单状态描述
     *
     * @param context
     * @param status
     * @return
     */
    public static String getOrderStatusText(Context context, int status) {
        // Only statuses 0 to 3 have their own labels; any other value gets the unknown label.
        String orderStatus = context.getString(R.string.lable_unknown);
        if (status == 0) {
            orderStatus = context.getString(R.string.lable_pending_submission);
        } else if (status == 1) {
            orderStatus = context.getString(R.string.lable_pending_approval);
        } else if (status == 2) {
            orderStatus = context.getString(R.string.lable_pending_booking);
        } else if (status == 3) {
            orderStatus = context.getString(R.string.lable_finished);
        }
        return orderStatus;
    }

    /**
     * 判断当前时间是否超过出发时间一天
     *
     * @param orderDate 出发时间
     * @return
     */
    public static boolean isDateOverdue(String orderDate) {
        // The current time is formatted and parsed back to drop milliseconds, so both sides
        // compare at whole-second precision; orderDate must use the same "yyyy-MM-dd HH:mm:ss"
        // pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String now = sdf.format(new Date());
        Date nowDate = null, departureDate = null;
        try {
            nowDate = sdf.parse(now);
            departureDate = sdf.parse(orderDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A departure still in the future is never overdue.
        if (nowDate.before(departureDate)) {
            return false;
        }

        Calendar c = Calendar.getInstance();
        c.setTime(departureDate);
        // Overdue means strictly more than 24 hours after departure; for a departure at 08:00:00,
        // this returns false through 08:00:00 the next day and true from 08:00:01.
        c.add(Calendar.DATE, 1);
        return nowDate.after(c.getTime());//是否超过出发24小时
    }

    /**
     * 格式化金额
     *
     * @param amount
     * @return
     */
    public static String formatAmount(BigDecimal amount) {
        // Always two decimals, half-even rounding, no grouping separators, so 1234567.891 formats
        // as "1234567.89"; the decimal separator follows the default locale.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(amount);
    }

    /**
     * 获取n个月前具体日期字符串
     *
     * @return
     */
    public static String getDateStringMonthsAgo(int months) {
        // Same midnight-based month shift as getMillisMonthsAgo, but returned as a "yyyy-MM-dd"
        // string; three months before a 31st that lands in a 30-day month gives the 30th.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String time = sdf.format(new Date());

        Date now = null;
        try {
            now = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        c.add(Calendar.MONTH, -months);

        return sdf.format(c.getTime());
    }

    public static String getCurrentDate() {
        // Today's date in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return sdf.format(date);
    }

    public static String getTaxiTypeName(Context context, String type) {
        // Unlike the other label lookups, an unrecognized or null type returns null rather than
        // the unknown label.
        String typeName = null;
        if ("1".equals(type)) {//出租车
            typeName = context.getString(R.string.lable_taxi);
        } else if ("2".equals(type)) {//专车
            typeName = context.getString(R.string.btn_personal_car);
        } else if ("3".equals(type)) {//快车
            typeName = context.getString(R.string.lable_fast_car);
        } else if ("4".equals(type)) {//代驾
            typeName = context.getString(R.string.lable_drive_service);
        }
        return typeName;
    }

	/**
     * 返回订单状态码，未使用：0；已完成：1；其他：-1
     *
     * @param context
     * @param flightDetail
     * @param hotelDetail
     * @param trainDetail
     * @return
     */
    public static int getOrderStatusCode(Context context, FlightOrderInfoEntity flightDetail, HotelOrderInfoEntity hotelDetail,
                                         TrainOrderInfoEntity trainDetail) {
        // Returns 0 for orders not yet used, 1 for finished orders and -1 otherwise. Only the
        // first non-null argument is used, checked in the order flight, hotel, train.
        String status;
        int statusCode = -1;
        if (null != flightDetail) {
            //机票订单
            List<TicketInfoEntity> ticketDetail = flightDetail.getPassengerInfo().get(0).getSequenceInfo().get(0).getTicketInfo();
            if (null == ticketDetail) {
                status = flightDetail.getBasicInfo().getOrderStatus();
                String inProgressStatus = context.getResources().getString(R.string.in_process);
                String notFly = context.getResources().getString(R.string.not_travel);
                String finishedStatus = context.getResources().getString(R.string.already_traded);
                // Statuses are matched against localized resource strings, so a match depends on
                // the server text equalling the device language's text.
                if (inProgressStatus.equals(status) || notFly.equals(status)) {
                    statusCode = 0;
                } else if (finishedStatus.equals(status)) {
                    statusCode = 1;
                }
            } else {
                // Only the first ticket's description decides the result; a null description
                // leaves -1.
                status = ticketDetail.get(0).getStatusDesc();
                String notFly = context.getResources().getString(R.string.wait_use);
                String finishedStatus = context.getResources().getString(R.string.already_used);
                if (null != status) {
                    if (notFly.equals(status)) {
                        statusCode = 0;

                    } else if (finishedStatus.equals(status.toString())) {

                        statusCode = 1;
                    }
                }
            }
        } else if (null != hotelDetail) {
            //酒店订单
            status = hotelDetail.getOrderStatus();
            String finishedStatus = context.getResources().getString(R.string.already_traded);
            String bookingSuccessStatus = context.getResources().getString(R.string.booking_success);
            // Hotel orders map booking success to 0 and traded to 1; any other status stays -1.
            if (bookingSuccessStatus.equals(status)) {
                statusCode = 0;
            } else if (finishedStatus.equals(status)) {
                statusCode = 1;
            }
        } else if (null != trainDetail) {
            //火车票订单
            status = trainDetail.getBasicInfo().getOrderStatus();
            //出发时间
            String departureTime = trainDetail.getTicketInfoList().get(0).getDepartureDateTime();
            String tickedStatus = context.getResources().getString(R.string.already_ticket);
            // Only ticketed train orders get a code: 0 until more than 24 hours after the first
            // ticket's departure, then 1; other statuses stay -1.
            if (tickedStatus.equals(status)) {
                // 出发超过一天视为已完成
                boolean isDateOverdue = isDateOverdue(departureTime);
                if (isDateOverdue) {
                    statusCode = 1;
                } else {
                    statusCode = 0;
                }
            }
        }
        return statusCode;
    }

    /**
     * 将FlightOrderInfoEntity转化为FlightOrder
     *
     * @return
     */
    public static FlightOrder toFlightOrder(FlightOrderInfoEntity quickDetail) {
        // Uses only the first flight and the first passenger; every nested getter is dereferenced,
        // so a missing list or object throws.
        FlightOrder order = new FlightOrder();
        BasicInfo basicInfo = quickDetail.getBasicInfo();
        FlightInfoEntity flightInfo = quickDetail.getFlightInfo().get(0);
        PassengerBasic passengerBasic = quickDetail.getPassengerInfo().get(0).getPassengerBasic();
        //基本数据
        order.type = 1;
        // Orders built here start out marked as not reimbursed, as do the hotel and train
        // converters.
        order.isReimbursement = false;
        // 订单数据
        order.orderID = basicInfo.getOrderID();
        // 币种为人民币
        order.currencyCode = "CNY";
        // 预订流水号
        order.journeyNo = basicInfo.getJourneyID();
        // The ticket status is preferred over the order status when tickets exist, the same choice
        // getOrderStatusCode makes.
        List<TicketInfoEntity> ticketDetail = quickDetail.getPassengerInfo().get(0).getSequenceInfo().get(0).getTicketInfo();
        if (null != ticketDetail) {
            order.orderStatus = ticketDetail.get(0).getStatusDesc();
        } else {
            order.orderStatus = basicInfo.getOrderStatus();
        }
        //支付方式
        order.paymentMethod = basicInfo.getPrepayType();
        // 下单日期
        order.orderTime = basicInfo.getCreateTime();
        // Requires delivery info to be present.
        order.tel = quickDetail.getDeliveryInfo().getContactMobile();

        // 航班信息
        order.flight = flightInfo.getFlight();
        order.airline = flightInfo.getAirLineName();

        order.departureTime = flightInfo.getTakeoffTime();
        order.arrivalTime = flightInfo.getArrivalTime();
        order.dCityAirport = flightInfo.getdPortName();
        order.aCityAirport = flightInfo.getaPortName();
        order.dCity = flightInfo.getdCityName();
        order.dCityCode = flightInfo.getdCityCode();
        order.aCity = flightInfo.getaCityName();
        order.aCityCode = flightInfo.getaCityCode();
        // Stores the corporate pay type as the public or private flag.
        order.publicOrPrivate = basicInfo.getCorpPayType();// 公务私务
        // 旅客
        order.passenger = passengerBasic.getPassengerName();
        order.identityCards = passengerBasic.getCardTypeNumber();
        // 价格
        order.classLevel = flightInfo.getClassName();
        order.discoun = flightInfo.getPriceRate();// 折扣
        // 单价
        order.price = flightInfo.getPrice();
        // 总金额
        order.amount = basicInfo.getAmount();
        // The returned order carries type 1, which buildBillBook uses to cast it back to
        // FlightOrder.
        return order;

    }


    /**
     * 将HotelOrderInfoEntity转化为HotelOrder
     *
     * @return
     */
    public static HotelOrder toHotelOrder(HotelOrderInfoEntity quickDetail) {
        // Builds a type 2 order from the entity's top-level fields; only the price comes from a
        // nested list.
        HotelOrder order = new HotelOrder();
        // 订单数据
        order.type = 2;// 酒店类型的订单
        
        order.isReimbursement = false;
        order.orderID = quickDetail.getOrderID();
        order.orderStatus = quickDetail.getOrderStatus();
        order.paymentMethod = quickDetail.getPayType();
        order.orderTime = quickDetail.getOrderDate();
        order.tel = quickDetail.getContactTel();
        order.amount = quickDetail.getAmount();
        order.journeyNo = quickDetail.getJourneyNo();

        // 币种
        order.currencyCode = quickDetail.getCurrency();
        // The entity's single currency value fills both currencyCode and currency.
        order.currency = quickDetail.getCurrency();
        // 公务私务
        order.publicOrPrivate = quickDetail.getCorp_payType();
        order.paymentType = quickDetail.getBalanceType();

        order.checkIn = quickDetail.getClientName();
        order.checkInTime = quickDetail.getStartTime();
        // arriveTime receives the stay's end time, which buildBillBook later sends as the
        // check-out time.
        order.arriveTime = quickDetail.getEndTime();
        order.cityName = quickDetail.getCityName();
        order.hotelName = quickDetail.getHotelName();
        order.hotelAddress = quickDetail.getAddress();
        order.star = quickDetail.getStar();

        order.roomType = quickDetail.getRoomName();
        order.checkInDay = quickDetail.getRoomDays();
        order.roomNumber = quickDetail.getRoomQuantity();
        // Only the first room's price is kept, so an order with several room entries keeps just
        // the first one's price.
        order.price = quickDetail.getRoomInfo().get(0).getPrice();
        return order;
    }


    /**
     * 将TrainOrderInfoEntity转化为TrainOrder
     *
     * @return
     */
    public static TrainOrder toTrainOrder(TrainOrderInfoEntity quickDetail) {
        // Only the first passenger, ticket, order ticket and payment entries are read; an empty
        // list throws.
        TrainOrder order = new TrainOrder();
        TrainBasicInfo basicInfo = quickDetail.getBasicInfo();
        PassengerInfo passengerInfo = quickDetail.getPassengerInfoList().get(0);
        TicketInfo ticketInfo = quickDetail.getTicketInfoList().get(0);
        OrderTicketInfo orderTicketInfo = passengerInfo.getOrderTicket().get(0);
        PaymentInfo paymentInfo = quickDetail.getPaymentInfoList().get(0);

        order.type = 3;
        order.isReimbursement = false;
        // The numeric order id is turned into a string to fit the shared orderID field.
        order.orderID = String.valueOf(basicInfo.getOrderID());
        order.orderStatus = basicInfo.getOrderStatus();
        order.paymentMethod = basicInfo.getPaymentType();
        order.orderTime = basicInfo.getDataChange_CreateTime();
        order.tel = basicInfo.getContactMobile();
        order.amount = basicInfo.getDealAmount();
        order.journeyNo = quickDetail.getCorpOrderInfo().getJourneyID();

        // 币种
        order.currencyCode = paymentInfo.getCurrency();
        // 乘客
        order.passengerName = passengerInfo.getPassengerName();
        order.identityCards = passengerInfo.getIdentityNo();
        // 车次信息
        order.departureTime = ticketInfo.getDepartureDateTime();
        order.dCity = ticketInfo.getDepartureCityName();
        order.dStationName = ticketInfo.getDepartureStationName();
        order.arrivalTime = ticketInfo.getArrivalDateTime();
        order.aCity = ticketInfo.getArrivalCityName();
        order.aStationName = ticketInfo.getArrivalStationName();
        order.trainNumber = ticketInfo.getTrainName();
        // 座位
        order.seatNumber = orderTicketInfo.getDealSeatName();
        order.seatLevel = ticketInfo.getFirstSeatTypeName();
        // 价格
        order.currency = paymentInfo.getCurrency();
        // The unit price comes from the passenger's order ticket, not from the ticket list.
        order.price = orderTicketInfo.getDealTicketPrice();
        return order;
    }

    /**
     * 2个金额相减
     *
     * @param amount1
     * @param amount2
     * @return
     */
    public static String subtractAmounts(String amount1, String amount2) {
        // Both strings are parsed as doubles, so non-numeric input throws NumberFormatException;
        // the difference is printed with two decimals, so "10.00" minus "3.456" gives 6.544 and
        // then "6.54".
        double amount = Double.valueOf(amount1) - Double.valueOf(amount2);
        return new DecimalFormat("0.00").format(amount);
    }

    /**
     * 登录携程并打开携程页面
     *
     * @param activity
     * @param token
     * @param initPage
     * @param api
     */
    public static void openCtripBrowser(final BaseActivity activity, final CtripToken token, final String initPage, final TravelBookApi api) {
        // The dialog cannot be dismissed by an outside touch; it is closed only in the token
        // callbacks below.
        final Progress progress = activity.showProgress(activity, R.string.is_loading);
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        // The WebView is never added to a layout; it only runs the sign-on POST before the browser
        // activity opens.
        WebView webView = new WebView(activity);
        // Below API 17 the platform may expose this bridge object to page scripts, so it is
        // removed before JavaScript is enabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 可能引起远程执行JS的漏洞
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Requires a logged-in user; the user id is sent as the employee id.
        int userId = UserManager.getInstance(activity).getCurrentUser().getId();
        //post请求
        StringBuilder postParams = new StringBuilder();
        // The form body is joined without URL encoding, so the values must not contain '&' or '=';
        // the app key fills both AccessUserId and Appid.
        postParams.append("AccessUserId=").append(token.getAppkey());
        postParams.append("&EmployeeId=").append(userId);
        postParams.append("&InitPage=").append(initPage);
        postParams.append("&Appid=").append(token.getAppkey());
        postParams.append("&Token=").append(token.getToken());
        postParams.append("&Callback=").append("http://localhost/");
        postParams.append("&OnError=").append("ErrorCode");

        // The post target is whatever CredentialUtil.Server.getPartnerUrl returns for this
        // address.
        String url = CredentialUtil.Server.getPartnerUrl("https://ct.ctrip.com/m/SingleSignOn/H5SignInfo");
        // getBytes uses the platform default charset for the form body.
        webView.postUrl(url, postParams.toString().getBytes());
        // Fetching the token waits for onPageFinished, so it starts only after a sign-on page load
        // completes.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                //页面加载完成后查询审批单
                api.fetchCtripLoginToken(null, new HttpRequest.ResponseCallback<CtripToken>() {
                    @Override
                    public void onSuccess(CtripToken ctripToken) {
                        progress.dismiss();
                        // A token without an approval order number is treated as a system error;
                        // both this path and onFailure dismiss the progress dialog first.
                        if (ctripToken.getApprovalOrderNo() == null) {
                            activity.showToast(R.string.lable_system_error);
                        } else {
                            //打开携程页面
                            Intent intent = new Intent(activity, CtripBrowserActivity.class);
                            // Passes the freshly fetched token, not the one used for sign-on,
                            // along with the same initial page.
                            intent.putExtra("CtripToken", ctripToken);
                            intent.putExtra("InitPage", initPage);
                            activity.startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        progress.dismiss();
                        activity.showToast(R.string.lable_system_error);
                    }
                });
                // Calls the default handling after the fetch has been started.
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * 根据type打开不同预定界面
     *
     * @param context
     * @param type
     * @param uuid
     * @param status
     */
    public static void openBookingActivity(Context context, int type, String uuid, int status) {
        // These type codes differ from the order types used above: here 1 is train, 2 flight and 3
        // hotel; any other value starts nothing.
        switch (type) {
            case 1://火车
                Intent trainIntent = new Intent(context, TrainBookingActivity.class);
                trainIntent.putExtra("uuid", uuid);
                trainIntent.putExtra("status", status);
                context.startActivity(trainIntent);
                break;
            case 2://飞机
                Intent flightIntent = new Intent(context, FlightBookingActivity.class);
                flightIntent.putExtra("uuid", uuid);
                flightIntent.putExtra("status", status);
                context.startActivity(flightIntent);
                break;
            case 3://酒店
                Intent hotelIntent = new Intent(context, HotelBookingActivity.class);
                hotelIntent.putExtra("uuid", uuid);
                hotelIntent.putExtra("status", status);
                context.startActivity(hotelIntent);
                break;
            default:
                break;
        }
    }

    /**
     * 相邻两条消息相隔不超过该毫秒数时共用一个时间标题
     */
    private static final long CLOSE_INTERVAL_MILLIS = 60 * 1000;

    /**
     * 消息和通知的时间：当天为 "HH:mm"，今年其他日子为 "MM-dd HH:mm"，更早为 "yyyy-MM-dd HH:mm"
     */
    public static String formatTimestamp(Date date) {
        // Compares the year first, then the day of the year, in the default time zone: today gives
        // "14:05", another day this year gives "03-07 14:05", and any other year includes the
        // year. Future days in the same year also get the month-day form.
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTime(date);
        String pattern;
        if (now.get(Calendar.YEAR) != time.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) != time.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatTime(Date date) {
        // Delegates to formatTimestamp, as do getTimestampString and format below, so all of them
        // produce identical output.
        return formatTimestamp(date);
    }

    public static String getTimestampString(Date date) {
        return formatTimestamp(date);
    }

    public static String format(Date date) {
        return formatTimestamp(date);
    }

    /**
     * 两个时间相隔不超过一分钟
     */
    public static boolean isCloseInTime(long time1, long time2) {
        // Inclusive and symmetric: stamps exactly 60000 ms apart count as close, and swapping the
        // arguments gives the same result.
        return Math.abs(time1 - time2) <= CLOSE_INTERVAL_MILLIS;
    }

    /**
     * 日程的时间：全天日程只显示日期 "yyyy-MM-dd"，其他为 "yyyy-MM-dd HH:mm"
     */
    public static String formatScheduleTime(Context context, boolean allDay, Date date) {
        // All-day items drop the time of day; the context argument plays no part in the result.
        return new SimpleDateFormat(allDay ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    public static String formatDateTime(Context context, boolean allDay, Date date) {
        // Delegates to formatScheduleTime; the name overloads formatDateTime(long) but the output
        // pattern differs.
        return formatScheduleTime(context, allDay, date);
    }
}
