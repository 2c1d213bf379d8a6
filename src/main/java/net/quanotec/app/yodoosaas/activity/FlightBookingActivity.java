/*
 * Screen for creating, editing or viewing one flight booking request. The intent's status picks
 * the mode: -1 starts a blank form, any other value loads the stored booking through
 * detailCallback into fillFromDetail, and statuses 1 to 3 make the form read-only. Pickers,
 * dialogs and edit screens write each choice both into view text and into fields. save checks the
 * views in validateInput, copies the fields into bookDetail and posts it, and this activity
 * receives the result. Each change of seat class or discount is compared with the current user's
 * flight standard to show or hide the over-standard marker. The right button or the goto layout
 * fetches a Ctrip token to open the booking browser.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.TravelBookApi;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.City;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.entity.Currency;
import net.quanotec.app.yodoosaas.entity.Standard;
import net.quanotec.app.yodoosaas.entity.TravelBookDetail;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.sign.ui.SelectListCenterMenu;
import net.quanotec.app.yodoosaas.util.DateUtil;
import net.quanotec.app.yodoosaas.util.EditLauncher;
import net.quanotec.app.yodoosaas.view.CommonAddressDialog;
import net.quanotec.app.yodoosaas.view.CurrencyAmountDialog;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;
import net.quanotec.app.yodoosaas.view.IOSDialog;

/**
 * 机票预订
 */

public class FlightBookingActivity extends BaseActivity implements View.OnClickListener, HttpRequest.ResponseCallback<String>, SelectListCenterMenu.OnSingleSelectListener, CommonAddressDialog.AddressSelectListener, DateTimeDialog.OnDateTimeSetListener, CurrencyAmountDialog.OnAmountConfirmListener, CurrencyAmountDialog.OnInputChangeListener {

    /**
     * Set in initListener; onCreate and the click handlers call it, so it is null until that
     * method has run.
     */
    private TravelBookApi bookingApi;
    /**
     * The booking sent by save. detailCallback replaces it with the server copy and resetFields
     * replaces it with a fresh object, so only values written after the last replacement reach the
     * server.
     */
    private TravelBookDetail bookDetail = new TravelBookDetail();

    private User user;
    private String travelType;
    /**
     * Set by the add-another button just before save. onSuccess reads it to clear the form instead
     * of finishing, and both onSuccess and onFailure reset it to false.
     */
    private boolean addAnother = false;
    /**
     * True for status 1, 2 or 3. Then row clicks open no editors, back leaves without confirmation
     * and the Ctrip token request carries the stored booking id.
     */
    private boolean readOnly;
    // 选择时间
    private DateTimeDialog dateTimeDialog;//出发时间
    /**
     * Chosen departure time. save calls getTime on it, so it must be set before a save gets past
     * validation.
     */
    private Date departureDate;//出发日期

    // 选择城市
    private CommonAddressDialog addressDialog;
    /**
     * Last view passed to onClick; onAddressSelected uses its id to decide whether the picked city
     * is the departure or the arrival.
     */
    private View clickedView;//选中项

    // 出发城市
    private String departureCityName;//出发城市名称
    private String arrivalCityName;//到达城市名称
    private String departureCityCode;
    private String arrivalCityCode;

    // 选择航线
    private String airlineName;
    private String airlineCode;
    // 等级
    private String seatLevelName;
    private String seatLevelCode;
    private String productTypeName;
    private String productType;

    private SelectListCenterMenu classMenu;
    private SelectListCenterMenu typeMenu;

    //选择币种
    private CurrencyAmountDialog currencyPriceDialog;
    /**
     * Estimated price; 0 means no price and leaves the price view empty.
     */
    private double price;
    private Currency currency;

    private IOSDialog cancelEditDialog;//取消编辑
    /**
     * CNY currencies from DateUtil. The price row refuses to open while this is null and otherwise
     * offers only the first element.
     */
    private List<Currency> currencyList;

    private IOSDialog deleteDialog;
    /**
     * Seat class rank 1 to 4, following the class menu order. It is 0 when a loaded booking has an
     * unknown class code; updateOutOfStandard compares it with the user's limit.
     */
    private int seatLevel;

    private String bookingUuid;
    /**
     * Read from the intent extra, with -1 meaning a new booking; ctripCallback also uses it to
     * decide how the browser opens.
     */
    private int status;

    private LinearLayout successLayout;//布局
    private LinearLayout bottomAddLayout;
    private LinearLayout bottomDeleteLayout;
    private LinearLayout gotoFlightLayout;
    private LinearLayout personInfoLayout;
    private LinearLayout chooseInfoLayout;

    private TextView passengerView;//乘机人
    private TextView identityCardView;//身份证
    private TextView passportView;//护照
    private TextView telView;//电话
    private TextView foldView;//展开
    private TextView typeView;//产品类型

    private TextView etdView;//出发时间
    private TextView departureCityView;//出发城市
    private TextView arrivalCityView;//到达城市
    private TextView airlineView;//首选航空公司

    private TextView classView;//舱等
    private TextView flightView;//航班号
    private TextView priceView;//预估价
    private TextView discountView;//折扣
    private TextView discountHintView;//折扣hint

    private TextView remarkView;//备注
    private TextView standardView;//差旅标准
    private TextView outOfStandardView;//超标

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_booking);
        setTitle(R.string.title_flight_booking);
        setBackTitleRes(R.string.back);

        // status and bookingApi are read here, so initListener must already have set them. Any
        // status other than -1 loads the saved booking, and detailCallback puts it into the form.
        if (status != -1) {//根据状态判断是添加还是修改
            bookingApi.queryTravelBook(bookingUuid, detailCallback);
        }
        // 根据状态判断只读
        if (status == 1 || status == 2 || status == 3) {//只读的状态
            readOnly = true;
        } else {
            // Only editable forms show the right button, whose click requests a Ctrip token
            // without a booking id.
            getRightButton().setVisibility(View.VISIBLE);
            getRightButton().setText(R.string.lable_check_air_tickets);
        }

        // Refreshes the standards and then redraws the standard text from the current user; on
        // failure nothing is redrawn and the text from initListener stays.
        YodooApi.getInstance(this).queryStandardsAndApply(new HttpRequest.ResponseCallback<List<Standard>>() {
            @Override
            public void onSuccess(List<Standard> standards) {
                logDebug("update standard after get the standard.");
                showStandard();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
            }
        });
    }

    /**
     * 初始化数据
     *
     * @param savedInstanceState
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        // Creates the dialogs and binds the views. initListener and initEvents use these objects,
        // so this must run before them.
        dateTimeDialog = new DateTimeDialog(self);//出发时间弹框
        addressDialog = new CommonAddressDialog(self);//城市选择弹框
        classMenu = new SelectListCenterMenu(self);//舱等选择弹框
        typeMenu = new SelectListCenterMenu(self);//产品类型选择弹框
        currencyPriceDialog = new CurrencyAmountDialog(self);//币种金额弹框

        cancelEditDialog = new IOSDialog(self);//取消编辑弹框
        deleteDialog = new IOSDialog(self);//删除弹框
        cancelEditDialog.setMessage(R.string.lable_you_sure_cancel_edit);
        cancelEditDialog.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The identity check skips finishing when the callback reports a different dialog
                // object.
                if (dialog == cancelEditDialog) {
                    finish();
                }
            }
        });

        cancelEditDialog.setNegativeButton(R.string.btn_cancel, null);
        successLayout = (LinearLayout) findViewById(R.id.ll_success);
        bottomAddLayout = (LinearLayout) findViewById(R.id.ll_bottom_add);
        bottomDeleteLayout = (LinearLayout) findViewById(R.id.ll_bottom_delete);
        gotoFlightLayout = (LinearLayout) findViewById(R.id.llGotoFlight);
        personInfoLayout = (LinearLayout) findViewById(R.id.llPersonInfo);
        chooseInfoLayout = (LinearLayout) findViewById(R.id.llChooseInfo);

        passengerView = (TextView) findViewById(R.id.tv_passenger);
        identityCardView = (TextView) findViewById(R.id.tv_identity_cards);
        passportView = (TextView) findViewById(R.id.tv_passport);
        telView = (TextView) findViewById(R.id.tv_tel);
        typeView = (TextView) findViewById(R.id.tv_type);

        etdView = (TextView) findViewById(R.id.tv_ETD);
        departureCityView = (TextView) findViewById(R.id.tv_DCity);
        arrivalCityView = (TextView) findViewById(R.id.tv_ACity);
        airlineView = (TextView) findViewById(R.id.tv_preferred_airline);

        classView = (TextView) findViewById(R.id.tv_class);
        flightView = (TextView) findViewById(R.id.tv_flight);
        priceView = (TextView) findViewById(R.id.tv_price);
        discountView = (TextView) findViewById(R.id.tv_discount);
        discountHintView = (TextView) findViewById(R.id.tv_discount_zi);

        remarkView = (TextView) findViewById(R.id.tv_remark);
        foldView = (TextView) findViewById(R.id.tvFold);
        standardView = (TextView) findViewById(R.id.tv_flight_booking_standard_right);
        outOfStandardView = (TextView) findViewById(R.id.tv_flight_booking_out_standard);
    }

    @Override
    public void onBackPressed() {
        // Editable forms ask before leaving, because leaving drops unsaved input; the confirm
        // button of that dialog finishes the activity.
        if (!readOnly) {
            cancelEditDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        deleteDialog.setMessage(R.string.toast_you_sure_delete_expense);
        deleteDialog.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletion reuses saveCallback, so a successful delete also returns RESULT_OK and
                // closes the screen.
                bookingApi.deleteTravelBook(bookingUuid, saveCallback);
            }
        });

        deleteDialog.setNegativeButton(R.string.btn_cancel, null);
        travelType = getIntent().getStringExtra("tbType");
        if (travelType != null) {
            //根据英文key获取中文显示出来
            travelType = travelType.equals(getString(R.string.flight01)) ? getString(R.string.flightType01) : getString(R.string.flightType02);
            typeView.setText(travelType);
            productTypeName = travelType;
            productType = travelType.equals(getString(R.string.flightType01)) ? getString(R.string.Type01) : getString(R.string.Type02);//获取产品类型英文
        }
        bookingUuid = getIntent().getStringExtra("uuid");
        status = getIntent().getIntExtra("status", -1);
        DateUtil.updateExpandState(status, successLayout, bottomAddLayout, bottomDeleteLayout, gotoFlightLayout, personInfoLayout, foldView, chooseInfoLayout);//判断展开状态

        bookingApi = TravelBookApi.getInstance(self);
        // loadUserInfo must come before showStandard below, which dereferences user.
        loadUserInfo();//加载用户基本信息

        dateTimeDialog.initDateTime();//初始化配置时间信息
        classMenu.setItemsFromResource(R.array.flight_class);//获取机票等级信息
        typeMenu.setItemsFromResource(R.array.flight_type);//获取机票类型信息
        // May be null; the price row checks for that before it opens the amount dialog.
        currencyList = DateUtil.getCnyCurrencies(this);//获取币种信息
        showStandard();
    }

    private void showStandard() {
        // The user's seat level goes through getSeatLevelName, so a level outside 1 to 4 gives
        // null and only the discount is shown, if it is above 0.
        String standardText = buildStandardText(getSeatLevelName(user.getFlightSeatLevel()), user.getFlightDiscount());
        if (!TextUtils.isEmpty(standardText)) {
            standardView.setText(standardText);
        } else {
            standardView.setText(R.string.lable_none_standard);
        }
    }

    private void loadUserInfo() {
        // Sets user, which showStandard and updateOutOfStandard dereference, and fills the
        // read-only passenger rows.
        user = UserManager.getInstance(self).getCurrentUser();
        passengerView.setText(user.getNickname());//名称
        identityCardView.setText(user.getIdCard());//身份证
        passportView.setText(user.getPassport());//护照
        telView.setText(user.getMobile());//电话
    }

    /**
     * 初始化事件监听
     *
     * @param savedInstanceState
     */
    @Override
    public void initEvents(Bundle savedInstanceState) {
        dateTimeDialog.setOnDateTimeSetListener(this);
        addressDialog.setAddressListener(this);

        currencyPriceDialog.setOnInputChangeListener(this);
        currencyPriceDialog.setOnAmountConfirmListener(this);

        classMenu.setOnSingleSelectListener(this);
        // The type menu gets its own listener because the activity's onSelect serves the class
        // menu. Positions 0 and 1 map to the two product types; any other position keeps the
        // previous choice but still redraws it.
        typeMenu.setOnSingleSelectListener(new SelectListCenterMenu.OnSingleSelectListener() {

            @Override
            public void onSelect(SelectListCenterMenu menu, int which) {
                if (which == 0) {
                    productTypeName = getResources().getString(R.string.flightType01);
                    productType = getResources().getString(R.string.Type01);
                } else if (which == 1) {
                    productTypeName = getResources().getString(R.string.flightType02);
                    productType = getResources().getString(R.string.Type02);
                }
                typeView.setText(productTypeName);
                typeMenu.dismiss();
            }
        });

        foldView.setOnClickListener(new View.OnClickListener() {//展开

            @Override
            public void onClick(View v) {
                // The current label text decides the next label, and the section's visibility is
                // flipped separately from it.
                foldView.setText(getTrimmedText(foldView).equals(getString(R.string.lable_spread)) ? getString(R.string.lable_retract) : getString(R.string.lable_spread));
                chooseInfoLayout.setVisibility(chooseInfoLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Stored before dispatch so onAddressSelected can tell which city row opened the dialog.
        clickedView = view;
        switch (view.getId()) {
            // The action buttons in this first switch work in every mode. Their ids have no case
            // in handleViewClick, so passing them on afterwards has no effect.
            case R.id.tv_add://添加再来一单
                addAnother = true;
                save();
                break;
            case R.id.tv_save://保存
                save();
                break;
            case R.id.tv_delete://弹出提示框是否删除
                deleteDialog.show();
                break;
            case R.id.tv_save2://保存
                save();
                break;
            case R.id.llGotoFlight://跳转到携程浏览器
                // 获取携程签名
                bookingApi.fetchCtripLoginToken(bookDetail.getId(), ctripCallback);
                break;
        }
        // Read-only forms stop here, so none of the field editors open.
        if (readOnly) {
            return;
        }
        handleViewClick(view);
    }

    private void handleViewClick(View view) {
        switch (view.getId()) {
            // 时间
            case R.id.rl_ETD:
                dateTimeDialog.setTitle(R.string.title_choose_departure_time);
                dateTimeDialog.setSelectedDate(departureDate);
                dateTimeDialog.show();
                break;
            // 城市
            case R.id.rl_DCity://出发城市
                // The request codes given to openActivity and the editors must match the cases in
                // onActivityResult, which copy the returned name and code into the fields and
                // views.
                openActivity(ChooseCityActivity.class,
                        46);
                break;
            case R.id.rl_ACity://到达城市
                openActivity(ChooseCityActivity.class,
                        58);
                break;
            case R.id.rl_preferred_airline://首选航空公司
                openActivity(ChooseAirlineActivity.class,
                        45);
                break;
            // 舱等
            case R.id.rl_class:
                classMenu.show();
                break;
            // 航班号
            case R.id.rl_flight:
                // Opens the editor with the current flight number and a limit of 20. The result
                // returns under 42 and is cut to 20 characters again there.
                EditLauncher.openEditByResIdWithInputType(this, R.string.lable_flight, R.string.hint_please_input_flight, getTrimmedText(flightView), null, 20, 42);
                break;
            // 预估价
            case R.id.rl_price:
                if (currencyList == null) {
                    showToast(getString(R.string.toast_not_set_cny_currency));
                    return;
                }
                // Only the first CNY currency is offered and the current price is preloaded;
                // onConfirm receives the result.
                currencyPriceDialog.setCurrencies(new Currency[]{currencyList.get(0)});// 只显示第一个币种
                currencyPriceDialog.setAmount(price);
                currencyPriceDialog.showAtView(view);//币种选择弹框
                break;
            case R.id.rl_type://选择类型
                typeMenu.show();
                break;
            // 折扣
            case R.id.rl_discount://折扣
                // The editor works on the displayed tenths scale. The full-price label becomes
                // 10.0 and other text is normalised through Double, so "8" opens as "8.0".
                String discountText = getTrimmedText(discountView);
                if (getString(R.string.lable_full_price).equals(discountText)) {
                    discountText = "10.0";//在这里把全价变成10折
                } else if (!TextUtils.isEmpty(discountText)) {
                    discountText = Double.valueOf(discountText) + "";
                }
                openEdit(R.string.lable_discount, R.string.hint_please_input_discount, discountText, Integer.valueOf(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL), 43);
                break;
            case R.id.rl_remark://备注
                // The remark editor is capped at 200 characters and returns under 27.
                openLongContentEdit(R.string.lable_remark, R.string.hint_please_input_remark_200, getTrimmedText(remarkView), 200, 27);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results leave every field and view unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Double discount;
        String discountText;
        switch (requestCode) {
            case 46://出发城市接收
                departureCityName = data.getStringExtra("name");
                departureCityCode = data.getStringExtra("code");
                departureCityView.setText(departureCityName);
                break;
            case 58://到达城市接收
                arrivalCityName = data.getStringExtra("name");
                arrivalCityCode = data.getStringExtra("code");
                arrivalCityView.setText(arrivalCityName);
                break;
            case 45://航空公司接收
                airlineName = data.getStringExtra("name");
                airlineCode = data.getStringExtra("code");
                airlineView.setText(airlineName);
                break;
            case 42://航班号
                // An empty result clears the flight number and restores the hint; a longer result
                // is cut to its first 20 characters.
                String flightName = getEditContent(data);
                if (TextUtils.isEmpty(flightName)) {
                    flightView.setText("");
                    flightView.setHint(getString(R.string.hint_please_input));
                } else {
                    if (flightName.length() > 20) {
                        flightName = flightName.substring(0, 20);
                    }
                    flightView.setText(flightName);
                }
                break;
            case 43://折扣接收
                discountText = getEditContent(data);
                // Empty text, a lone dot or zero is rejected with a toast before any view changes,
                // so updateOutOfStandard is skipped as well.
                if (TextUtils.isEmpty(discountText) || discountText.equals(".") || Double.valueOf(discountText) == 0) {
                    showToast(R.string.toast_discount_0_error);
                    return;
                }
                discount = Double.valueOf(discountText);
                // 10 or more is shown as the full-price label and hides the discount hint.
                if (discount >= 10) {
                    discountView.setText(getString(R.string.lable_full_price));
                    discountHintView.setVisibility(View.GONE);
                } else {
                    // Values below 10 keep one decimal. "8.56" has its dot at index 1 and becomes
                    // "8.5" by cutting, not rounding. "8." and "8" go through DecimalFormat and
                    // become "8.0". ".5" has its dot at index 0, so it also goes through the
                    // format and shows "0.5".
                    if (discountText.indexOf(".") > 0) {
                        if (!TextUtils.isEmpty(discountText.substring(discountText.indexOf(".") + 1))) {
                            discountView.setText(discountText.substring(0, discountText.indexOf(".") + 2));
                        } else {
                            DecimalFormat df = new DecimalFormat("0.0");
                            discountView.setText(df.format(discount) + "");
                        }
                    } else {
                        DecimalFormat df = new DecimalFormat("0.0");
                        discountView.setText(df.format(discount) + "");
                    }
                    // discountText is non-empty at this point, so the hint is made visible.
                    discountHintView.setVisibility(TextUtils.isEmpty(discountText) ? View.GONE : View.VISIBLE);
                }
                // Re-checks the standard against the displayed text, for example "8.5" against a
                // user discount limit of 8.
                updateOutOfStandard(seatLevel, discountView.getText().toString());
                break;
            case 27://备注接收
                remarkView.setText(getLongEditContent(data));
                break;
        }
    }

    private void save() {
        // Validation reads the views, not the fields, so a cleared view forces that choice to be
        // made again even when its field still holds an old value.
        if (!validateInput()) {
            return;
        }
        // Compares the shown city names; identical names stop the save with a toast.
        if(getTrimmedText(arrivalCityView).equals(getTrimmedText(departureCityView))){
            showToast(getString(R.string.toast_city_choose_error_tips));
            return;
        }
        // The booking is filled from fields, not views. departureDate is non-null here because
        // validation required the time view, and that view is filled only together with
        // departureDate.
        bookDetail.setProductType(productType);
        bookDetail.setStartTime(departureDate.getTime());
        bookDetail.setStartCity(departureCityName);
        bookDetail.setStartCityCode(departureCityCode);
        bookDetail.setToCity(arrivalCityName);
        bookDetail.setToCityCode(arrivalCityCode);
        bookDetail.setPositionLevelName(seatLevelName);
        bookDetail.setPositionLevelCode(seatLevelCode);

        // Converts the displayed tenths scale to a fraction: the full-price label gives 1.0 and
        // "8.5" gives 0.85. fillFromDetail does the reverse.
        String score = getTrimmedText(discountView);
        if (score.equals(getString(R.string.lable_full_price))) {
            bookDetail.setDiscount(10 / 10.d);
        } else if (!TextUtils.isEmpty(score)) {
            bookDetail.setDiscount(Double.valueOf(score) / 10);
        }

        // The airline is copied only when a name is set, so after resetFields the fresh booking
        // carries no airline unless one is picked again.
        if (!TextUtils.isEmpty(airlineName)) {
            bookDetail.setAirlineCode(airlineCode);
            bookDetail.setAirlineName(airlineName);
        }
        if (!TextUtils.isEmpty(String.valueOf(price))) {
            bookDetail.setPrice(price);
        }
        if (!TextUtils.isEmpty(getTrimmedText(remarkView))) {
            bookDetail.setRemark(getTrimmedText(remarkView));
        }
        if (!TextUtils.isEmpty(getTrimmedText(flightView))) {
            bookDetail.setTrainsNo(getTrimmedText(flightView));
        }
        if (!TextUtils.isEmpty(getTrimmedText(passengerView))) {
            bookDetail.setUserName(getTrimmedText(passengerView));
        }
        // The over-standard flag is taken from the marker's visibility, as last set by
        // updateOutOfStandard or fillFromDetail.
        bookDetail.setIfBeyondStandard(outOfStandardView.getVisibility() == View.VISIBLE ? true : false);
        // onSuccess or onFailure dismisses this progress dialog when the request's result arrives.
        showProgress(this, R.string.lable_save_ing).show();
        bookingApi.saveFlightBook(bookDetail, this);
    }

    @Override
    public void onSuccess(String o) {
        // Result handler for saveFlightBook; the server message is shown as is.
        dismissProgress();
        showToast(o);
        // Add-another keeps the screen open and clears the form for the next booking; a plain save
        // returns RESULT_OK to the caller and closes the screen.
        if (addAnother) {
            addAnother = false;//重置
            // 添加再来一单，清空相关控件
            resetFields();
        } else {
            setResult(RESULT_OK);
            finish();
        }

    }

    /**
     * Resets the editable fields and the booking object. The passenger details are kept.
     */
    private void resetFields() {//清空控件的值
        typeView.setText("");
        typeView.setHint(getString(R.string.hint_required));

        etdView.setText("");
        etdView.setHint(getString(R.string.hint_required));

        departureCityView.setText("");
        departureCityView.setHint(getString(R.string.hint_required));
        arrivalCityView.setText("");
        arrivalCityView.setHint(getString(R.string.hint_required));
        airlineView.setText("");
        airlineView.setHint(getString(R.string.lable_please_choose));

        classView.setText("");
        classView.setHint(getString(R.string.hint_required));
        flightView.setText("");
        flightView.setHint(getString(R.string.hint_please_input));
        priceView.setText("");
        priceView.setHint(getString(R.string.hint_please_input));
        discountView.setText("");
        discountView.setHint(getString(R.string.hint_required));
        discountHintView.setVisibility(View.GONE);

        remarkView.setText("");
        remarkView.setHint(getString(R.string.hint_please_input));
        outOfStandardView.setVisibility(View.GONE);
        // A new booking object means the next save carries none of the previous booking's values,
        // including its id.
        bookDetail = new TravelBookDetail();
        // City, class, type and date fields are not cleared here, only their views. validateInput
        // then makes the user pick those values again, which rewrites the fields.
        airlineName = null;
        airlineCode = null;
        price = 0;
    }

    @Override
    public void onFailure(int errorNo, String strMsg) {
        // Resetting the flag means that a plain save after a failed add-another save finishes the
        // screen as usual.
        addAnother = false;
        dismissProgress();

        Log.i("xmh", errorNo + strMsg);
        showToast(strMsg);
    }

    /**
     * Used for deletion. On success the caller gets RESULT_OK and the screen closes; on failure it
     * stays open and shows the message.
     */
    private HttpRequest.ResponseCallback<String> saveCallback = new HttpRequest.ResponseCallback<String>() {

        @Override
        public void onSuccess(String resultStr) {
            showToast(resultStr);
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            showToast(strMsg);
        }
    };

    // 校验填写信息
    private boolean validateInput() {
        // Only the first problem gets a toast, in this order: type, time, arrival, departure,
        // class, discount, then a past time. The return value repeats the same checks.
        if (TextUtils.isEmpty(getTrimmedText(typeView))) {
            showToast(getString(R.string.toast_please_set_flight_type));
        } else if (TextUtils.isEmpty(getTrimmedText(etdView))) {
            showToast(getString(R.string.toast_please_set_ETD));
        } else if (TextUtils.isEmpty(getTrimmedText(arrivalCityView))) {
            showToast(getString(R.string.toast_please_set_ACity));
        } else if (TextUtils.isEmpty(getTrimmedText(departureCityView))) {
            showToast(getString(R.string.toast_please_set_DCity));
        } else if (TextUtils.isEmpty(getTrimmedText(classView))) {
            showToast(getString(R.string.toast_please_set_class_level));
        } else if (TextUtils.isEmpty(getTrimmedText(discountView))) {
            showToast(getString(R.string.toast_please_set_flight_discount));
        } else if (DateUtil.isPast(departureDate)) {
            showToast(R.string.toast_now_time_unbefore);
        }
        // isPast comes last, so it is reached only once the time view is filled, and that means
        // departureDate is set.
        return !TextUtils.isEmpty(getTrimmedText(etdView)) && !TextUtils.isEmpty(getTrimmedText(arrivalCityView))
                && !TextUtils.isEmpty(getTrimmedText(departureCityView)) && !TextUtils.isEmpty(getTrimmedText(typeView))
                && !TextUtils.isEmpty(getTrimmedText(classView)) && !TextUtils.isEmpty(getTrimmedText(discountView))
                && !DateUtil.isPast(departureDate);
    }

    @Override
    public void onDateSet(DatePicker dp, Date curDate, Date selectDate, String choicedStartDate, String choicedStartTime) {
        // Stores curDate, not selectDate, as the departure time and shows it to the minute.
        this.departureDate = curDate;
        etdView.setText(CommonConfig.minuteFormat.format(curDate));
    }

    @Override
    public void onAddressSelected(Dialog dialog, String addr) {
        // Only the two city row ids are handled; when the last click was on any other row, the
        // picked city is not used.
        City city = addressDialog.getSelectedCity();
        switch (clickedView.getId()) {
            case R.id.rl_DCity:
                departureCityName = city.getCityName();
                departureCityCode = city.getCode();
                departureCityView.setText(city.getCityName());
                break;
            case R.id.rl_ACity:
                arrivalCityName = city.getCityName();
                arrivalCityCode = city.getCode();
                arrivalCityView.setText(city.getCityName());
                break;
        }
    }

    @Override
    public void onInputChanged(Currency currency, CharSequence seq, CharSequence seq2) {
    }

    //预估价确认
    @Override
    public void onConfirm(Currency currency, double amount) {
        this.currency = currency;
        this.price = amount;
        // 显示金额
        String money;
        // Zero clears the price view. Any other amount is shown formatted and coloured, followed
        // by a space and the currency code.
        if (price == 0) {
            money = null;
            priceView.setText(money);
        } else {
            money = CommonConfig.amountFormat.format(price);
            SpannableString span = new SpannableString(money);
            span.setSpan(new ForegroundColorSpan(0xFFED68E9), 0, money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceView.setText(span);
            priceView.append(" " + this.currency.getCode());
        }
    }

    // 选择舱等
    @Override
    public void onSelect(SelectListCenterMenu menu, int which) {
        // Menu positions 0 to 3 become seat ranks 1 to 4 with the matching resource name and code,
        // and the standard is re-checked against the current discount text. Other positions only
        // redraw the previous name.
        if (which == 0) {
            seatLevel = 1;
            seatLevelName = getResources().getString(R.string.flightClass01);
            seatLevelCode = getResources().getString(R.string.Class01);
            updateOutOfStandard(seatLevel, discountView.getText().toString());
        } else if (which == 1) {
            seatLevel = 2;
            seatLevelName = getResources().getString(R.string.flightClass02);
            seatLevelCode = getResources().getString(R.string.Class02);
            updateOutOfStandard(seatLevel, discountView.getText().toString());
        } else if (which == 2) {
            seatLevel = 3;
            seatLevelName = getResources().getString(R.string.flightClass03);
            seatLevelCode = getResources().getString(R.string.Class03);
            updateOutOfStandard(seatLevel, discountView.getText().toString());
        } else if (which == 3) {
            seatLevel = 4;
            seatLevelName = getResources().getString(R.string.flightClass04);
            seatLevelCode = getResources().getString(R.string.Class04);
            updateOutOfStandard(seatLevel, discountView.getText().toString());
        }
        classView.setText(seatLevelName);
        classMenu.dismiss();
    }

    @Override
    public void onRightBtnClick(View v) {

        // 获取携程签名
        bookingApi.fetchCtripLoginToken(!readOnly ? null : bookDetail.getId(), ctripCallback);
    }

    private HttpRequest.ResponseCallback<CtripToken> ctripCallback = new HttpRequest.ResponseCallback<CtripToken>() {

        @Override
        public void onSuccess(CtripToken ctripToken) {
            // Status 2 with no approval order number opens through DateUtil, which also receives
            // bookingApi. Every other case starts CtripBrowserActivity directly on the flight
            // search page.
            if (status == 2 && ctripToken.getApprovalOrderNo() == null) {
                DateUtil.openCtripBrowser(FlightBookingActivity.this, ctripToken, "FlightSearch", bookingApi);
            } else {
                Intent intent = new Intent(self, CtripBrowserActivity.class);
                intent.putExtra("CtripToken", ctripToken);
                intent.putExtra("InitPage", "FlightSearch");
                startActivity(intent);
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            // Other error numbers are ignored and no message is shown.
            if (errorNo == 1102 || errorNo == 1103) {//未开通携程
                Intent intent = new Intent(self, TravelNotOpenedActivity.class);
                startActivity(intent);
            }
        }
    };

    private HttpRequest.ResponseCallback<TravelBookDetail> detailCallback = new HttpRequest.ResponseCallback<TravelBookDetail>() {

        @Override
        public void onSuccess(TravelBookDetail result) {
            // Replaces the local booking, so its id and other values travel with later saves and
            // with the Ctrip token request from the goto layout.
            bookDetail = result;
            fillFromDetail();
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            // Failures are only logged, and the form stays as it was.
            Log.i("xmh", errorNo + strMsg);
        }
    };

    //用预订详情填充控件
    private void fillFromDetail() {
        // Sets both the views and the fields that save and updateOutOfStandard read, as the
        // editors do. A stored type other than Type01 shows as the second type.
        if (bookDetail.getProductType() != null) {
            productTypeName = bookDetail.getProductType().equals(getString(R.string.Type01)) ? getString(R.string.flightType01) : getString(R.string.flightType02);
            productType = bookDetail.getProductType();
            typeView.setText(productTypeName);
        }
        // The start time is read as epoch milliseconds, the same form in which save stores it
        // through getTime.
        Date date = new Date(bookDetail.getStartTime());
        String dateTime = CommonConfig.minuteFormat.format(date);
        etdView.setText(dateTime);
        departureDate = date;

        departureCityView.setText(bookDetail.getStartCity());
        departureCityName = bookDetail.getStartCity();
        departureCityCode = bookDetail.getStartCityCode();

        arrivalCityView.setText(bookDetail.getToCity());
        arrivalCityName = bookDetail.getToCity();
        arrivalCityCode = bookDetail.getToCityCode();

        airlineView.setText(bookDetail.getAirlineName());
        classView.setText(bookDetail.getPositionLevelName());
        seatLevelName = bookDetail.getPositionLevelName();
        seatLevelCode = bookDetail.getPositionLevelCode();
        // Rebuilds the seat rank from the stored code. It becomes 0 when the code matches none of
        // the four, and rank 0 never counts as over standard.
        seatLevel = getString(R.string.Class01).equals(seatLevelCode) ? 1 :
                getString(R.string.Class02).equals(seatLevelCode) ? 2 :
                        getString(R.string.Class03).equals(seatLevelCode) ? 3 :
                                getString(R.string.Class04).equals(seatLevelCode) ? 4 : 0;

        airlineView.setText(bookDetail.getAirlineName());
        airlineName = bookDetail.getAirlineName();
        airlineCode = bookDetail.getAirlineCode();

        flightView.setText(bookDetail.getTrainsNo());

        // A zero price leaves the view untouched, but the price field is still set.
        if (bookDetail.getPrice() != 0) {
            priceView.setText(String.valueOf(bookDetail.getPrice()));
        }
        price = bookDetail.getPrice();

        // Converts the stored fraction back to tenths: 1 shows the full-price label and 0.85 shows
        // "8.5".
        if (bookDetail.getDiscount() == 1) {
            discountView.setText(getString(R.string.lable_full_price));
            discountHintView.setVisibility(View.GONE);
        } else {
            DecimalFormat df = new DecimalFormat("0.0");
            discountView.setText(df.format(bookDetail.getDiscount() * 10) + "");
            discountHintView.setVisibility(TextUtils.isEmpty(getTrimmedText(discountView)) ? View.GONE : View.VISIBLE);
        }
        remarkView.setText(bookDetail.getRemark());
        // The marker comes from the stored flag and is not recomputed here.
        outOfStandardView.setVisibility(bookDetail.getIfBeyondStandard() ? View.VISIBLE : View.GONE);
    }

    private String getSeatLevelName(int seatLevel) {
        // Ranks 1 to 4 map to the same class names the class menu uses. Other values give null,
        // which buildStandardText treats as no name.
        return seatLevel == 1 ? getResources().getString(R.string.flightClass01) :
                seatLevel == 2 ? getResources().getString(R.string.flightClass02) :
                        seatLevel == 3 ? getResources().getString(R.string.flightClass03) :
                                seatLevel == 4 ? getResources().getString(R.string.flightClass04) : null;
    }

    /**
     * Builds "name/discount", or just one of the two parts. It returns null when the name is empty
     * and the discount is 0 or less. showStandard then shows the no-standard label.
     */
    private String buildStandardText(String seatLevelName, double discount) {
        StringBuilder sb = null;
        if (!TextUtils.isEmpty(seatLevelName)) {
            sb = new StringBuilder();
            sb.append(seatLevelName);
        }
        if (discount > 0) {
            if (sb == null) {
                sb = new StringBuilder();
                sb.append(getResources().getString(R.string.value_discount, discount));
            }else{
                // With a name present, the discount is appended after a slash. A class name and
                // discount 8 give the name, then "/", then the value_discount string formatted
                // with 8.
                sb.append("/" + getResources().getString(R.string.value_discount, discount));
            }
        }
        return sb != null ? sb.toString() : null;
    }
    private void updateOutOfStandard(int seatLevel, String discount) {
        // User limits of 0 or less mean no limit. The class is checked first: a limit of 2 with
        // rank 3 chosen shows the marker.
        int flightSeatLevel = user.getFlightSeatLevel();
        double flightDiscount = user.getFlightDiscount();
        // The full-price label is treated as 10 so it compares on the same tenths scale as other
        // discounts.
        if (getString(R.string.lable_full_price).equals(discount)) {
            discount = "10";
        }
        boolean isOutOfStandard = flightSeatLevel >0 && flightSeatLevel < seatLevel;
        if (isOutOfStandard) {
            outOfStandardView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(discount) && (flightDiscount > 0 && flightDiscount < Double.valueOf(discount))) {
            outOfStandardView.setVisibility(View.VISIBLE);
        } else {
            outOfStandardView.setVisibility(View.GONE);
        }
    }
}
