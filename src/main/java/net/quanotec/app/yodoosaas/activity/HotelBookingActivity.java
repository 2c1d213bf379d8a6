/*
 * Drives a form for creating, editing, viewing or deleting one hotel booking that belongs to an
 * expense, and a button that opens the hotel search page. onCreate builds the layout; the init
 * hooks then create the dialogs, read the intent extras and wire the listeners. When the intent
 * gives a status, the stored booking is fetched and copied into the views through detailCallback
 * and fillBookDetail, while standardCallback loads hotel expense standards for refreshStandardText
 * and isOverStandard. Each picker callback writes both a visible view and a cached field. save
 * validates the views, copies the cached fields into bookDetail and sends it; onSuccess then
 * either finishes or clears the form for another booking.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.TravelBookApi;
import net.quanotec.app.yodoosaas.controller.CostCateManager;
import net.quanotec.app.yodoosaas.controller.ExpenseController;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.BillStandard;
import net.quanotec.app.yodoosaas.entity.City;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.entity.Currency;
import net.quanotec.app.yodoosaas.entity.ExpensesStandard;
import net.quanotec.app.yodoosaas.entity.TravelBookDetail;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.sign.ui.SelectListCenterMenu;
import net.quanotec.app.yodoosaas.util.DateUtil;
import net.quanotec.app.yodoosaas.util.EditLauncher;
import net.quanotec.app.yodoosaas.view.CommonAddressDialog;
import net.quanotec.app.yodoosaas.view.CurrencyAmountDialog;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;
import net.quanotec.app.yodoosaas.view.IOSDialog;

public class HotelBookingActivity extends BaseActivity implements View.OnClickListener, HttpRequest.ResponseCallback<String>, SelectListCenterMenu.OnSingleSelectListener, CommonAddressDialog.AddressSelectListener, DateTimeDialog.OnDateTimeSetListener,
        CurrencyAmountDialog.OnAmountConfirmListener, CurrencyAmountDialog.OnInputChangeListener {

    /**
     * Start and check-out moments, null until picked or loaded. One dateTimeDialog serves both,
     * and save reads etdDate directly once validateForm has passed.
     */
    private Date etdDate, checkOutDate;
    /**
     * Last view passed to onClick. onDateSet reads its id to decide which date field the shared
     * dialog result belongs to.
     */
    private View clickedView;
    private DateTimeDialog dateTimeDialog;
    private CommonAddressDialog addressDialog;
    /**
     * Each menu has its own listener. starMenu uses this activity's onSelect, roomTypeMenu uses
     * roomTypeSelectListener and typeMenu uses an inline listener.
     */
    private SelectListCenterMenu starMenu, roomTypeMenu, typeMenu;
    private CurrencyAmountDialog currencyDialog;
    private IOSDialog cancelDialog, deleteDialog;
    /**
     * Record that save sends. detailCallback replaces it with the loaded booking, and resetForm
     * replaces it with an empty one.
     */
    private TravelBookDetail bookDetail = new TravelBookDetail();
    private TextView nameView, identityView, telView, foldView,
            typeView, etdView, cityView, hotelAddressView, checkOutView, starView, roomTypeView, priceView, remarkView, standardAmountView,outStandardView;
    /**
     * Name and code pairs: the name is shown in a view, and the code is sent with the booking.
     */
    private String expenseUuid, cityName, cityCode, productTypeName, productType, hotelLevelCode, hotelLevelName, roomTypeName, roomTypeCode, bookingType;
    private User currentUser;
    /**
     * Zero means no price; fillBookDetail and onConfirm both treat 0 as empty.
     */
    private double price;
    /**
     * Set by onConfirm or fillBookDetail and null before either runs, so onActivityResult skips
     * the standard check until then.
     */
    private Currency currency;
    private TravelBookApi travelApi;
    /**
     * status comes from the intent and is -1 when absent; 1, 2 and 3 make the form read-only.
     * cityCategoryId is the city level matched against BillStandard levels, and 0 means unknown.
     */
    private int status, cityCategoryId;
    private LinearLayout successLayout, bottomAddLayout, bottomDeleteLayout, gotoHotelLayout, personInfoLayout, chooseInfoLayout;
    /**
     * canExit true means read-only: back leaves without asking, and field clicks open no editors.
     * addAnother is set by the add button and read by onSuccess.
     */
    private boolean canExit, addAnother = false;
    /**
     * May be null when no CNY currency is configured; only the first entry is offered in the price
     * dialog.
     */
    private List<Currency> currencies;
    private String unitName;
    /**
     * Hotel standards filled by standardCallback. While the list is empty, isOverStandard returns
     * false and refreshStandardText shows the no-standard label.
     */
    private List<BillStandard> standards=new ArrayList<BillStandard>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView runs the init hooks, so the status checks below see the intent's status
        // (-1 when none was passed).
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_booking);
        setTitle(R.string.title_hotel_booking);
        setBackTitleRes(R.string.back);
        // Any status other than -1 means an existing booking. It loads asynchronously, and
        // fillBookDetail later overwrites whatever the form holds.
        if (status != -1) {
            travelApi.queryTravelBook(expenseUuid, detailCallback);
        }
        // Every status other than 1, 2 or 3, including -1, keeps the form editable and shows the
        // check-hotel button.
        if (status != 1 && status != 2 && status != 3) {
            getRightButton().setVisibility(View.VISIBLE);
            getRightButton().setText(R.string.lable_check_hotel);
        } else {
            canExit = true;
        }
        // Standards arrive asynchronously and may come before or after the city is chosen, so both
        // standardCallback and the city result call refreshStandardText.
        ExpenseController.getInstance(this).getStandards(CostCateManager.CostType.HOTEL_EXPENSE.getId(), standardCallback);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // initListener configures deleteDialog and resets dateTimeDialog, both of which are
        // created here, so this hook must run before it.
        dateTimeDialog = new DateTimeDialog(self);
        addressDialog = new CommonAddressDialog(self);
        starMenu = new SelectListCenterMenu(self);
        roomTypeMenu = new SelectListCenterMenu(self);
        typeMenu = new SelectListCenterMenu(self);
        cancelDialog = new IOSDialog(self);
        currencyDialog = new CurrencyAmountDialog(self);
        deleteDialog = new IOSDialog(self);
        cancelDialog.setMessage(R.string.lable_you_sure_cancel_edit);
        cancelDialog.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishes only for the cancel dialog instance that owns this listener.
                if (dialog == cancelDialog) {
                    finish();
                }
            }
        });
        cancelDialog.setNegativeButton(R.string.btn_cancel, null);
        successLayout = (LinearLayout) findViewById(R.id.ll_success);
        bottomAddLayout = (LinearLayout) findViewById(R.id.ll_bottom_add);
        bottomDeleteLayout = (LinearLayout) findViewById(R.id.ll_bottom_delete);
        gotoHotelLayout = (LinearLayout) findViewById(R.id.llGotoHotel);
        personInfoLayout = (LinearLayout) findViewById(R.id.llPersonInfo);
        chooseInfoLayout = (LinearLayout) findViewById(R.id.llChooseInfo);
        nameView = (TextView) findViewById(R.id.tv_checkIn);
        identityView = (TextView) findViewById(R.id.tv_identity_cards);
        telView = (TextView) findViewById(R.id.tv_tel);
        typeView = (TextView) findViewById(R.id.tv_type);
        etdView = (TextView) findViewById(R.id.tv_ETD);
        cityView = (TextView) findViewById(R.id.tv_ACity);
        hotelAddressView = (TextView) findViewById(R.id.tv_checkIn_hotel);
        checkOutView = (TextView) findViewById(R.id.tv_check_out_time);
        starView = (TextView) findViewById(R.id.tv_hotel_star);
        roomTypeView = (TextView) findViewById(R.id.tv_room_type);
        priceView = (TextView) findViewById(R.id.tv_price);
        remarkView = (TextView) findViewById(R.id.tv_remark);
        foldView = (TextView) findViewById(R.id.tvFold);
        standardAmountView=(TextView) findViewById(R.id.tv_hotel_booking_standard_right);
        outStandardView=(TextView) findViewById(R.id.tv_hotel_booking_out_standard);
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back asks for confirmation before discarding input; read-only screens
        // close at once.
        if (!canExit) {
            cancelDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        deleteDialog.setMessage(R.string.toast_you_sure_delete_expense);
        deleteDialog.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 删除
                travelApi.deleteTravelBook(expenseUuid, saveCallback);
            }
        });
        deleteDialog.setNegativeButton(R.string.btn_cancel, null);

        // A preset type name from the intent. It maps to the hotType01 code only when it equals
        // hotelType01, and every other value maps to hotType02.
        bookingType = getIntent().getStringExtra("tbType");
        if (bookingType != null) {
            typeView.setText(bookingType);
            productTypeName = bookingType;
            productType = bookingType.equals(getString(R.string.hotelType01)) ? getString(R.string.hotType01) : getString(R.string.hotType02);
        }
        expenseUuid = getIntent().getStringExtra("uuid");
        // -1 when the caller passes no status, which also stops onCreate from querying a stored
        // booking.
        status = getIntent().getIntExtra("status", -1);
        cityCategoryId = getIntent().getIntExtra("categoryId", 0);
        DateUtil.updateExpandState(status, successLayout, bottomAddLayout, bottomDeleteLayout, gotoHotelLayout, personInfoLayout, foldView, chooseInfoLayout);
        // Must be assigned here, because onCreate calls queryTravelBook and the click handlers
        // call travelApi later.
        travelApi = TravelBookApi.getInstance(self);
        showCurrentUser();
        dateTimeDialog.reset();
        // Array order must match the position branches: four star levels, six room types and two
        // hotel types. Any extra position keeps the previous selection.
        starMenu.setItemsFromResource(R.array.hotel_class);
        roomTypeMenu.setItemsFromResource(R.array.hotel_room_type);
        typeMenu.setItemsFromResource(R.array.hotel_type);
        // Null is checked when the price row is clicked, which shows a toast instead of the
        // dialog.
        currencies = DateUtil.getCnyCurrencies(this);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        dateTimeDialog.setOnDateTimeSetListener(this);
        addressDialog.setAddressListener(this);
        starMenu.setOnSingleSelectListener(this);
        currencyDialog.setOnInputChangeListener(this);
        currencyDialog.setOnAmountConfirmListener(this);
        roomTypeMenu.setOnSingleSelectListener(roomTypeSelectListener);
        typeMenu.setOnSingleSelectListener(new SelectListCenterMenu.OnSingleSelectListener() {

            @Override
            public void onSelect(SelectListCenterMenu menu, int position) {
                // A position other than 0 or 1 keeps the previous type but still refreshes the
                // text and closes the menu.
                if (position == 0) {
                    productTypeName = getResources().getString(R.string.hotelType01);
                    productType = getResources().getString(R.string.hotType01);
                } else if (position == 1) {
                    productTypeName = getResources().getString(R.string.hotelType02);
                    productType = getResources().getString(R.string.hotType02);
                }
                typeView.setText(productTypeName);
                typeMenu.dismiss();
            }
        });

        foldView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the label between spread and retract based on its current text, and
                // toggles the option block to match.
                foldView.setText(getTrimmedText(foldView).equals(getString(R.string.lable_spread)) ? getString(R.string.lable_retract) : getString(R.string.lable_spread));
                chooseInfoLayout.setVisibility(chooseInfoLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void showCurrentUser() {
        // Fills the traveller rows from the logged-in user; the form never edits these rows.
        currentUser = UserManager.getInstance(self).getCurrentUser();
        nameView.setText(currentUser.getNickname());
        identityView.setText(currentUser.getIdCard());
        telView.setText(currentUser.getMobile());
    }

    private void fillBookDetail() {
        // For a stored booking, the city level comes from the record instead of the intent's
        // categoryId.
        if(status!=-1){
            cityCategoryId=bookDetail.getToCityCategoryId();
        }
        if (bookDetail.getProductType() != null) {
            // The server returns a type code. Only a match with Type01 shows the hotelType01 name,
            // any other code shows hotelType02, and the raw code is kept for saving.
            productTypeName = bookDetail.getProductType().equals(getString(R.string.Type01)) ? getString(R.string.hotelType01) : getString(R.string.hotelType02);
            productType = (bookDetail.getProductType());
            typeView.setText(productTypeName);
        }

        // startTime is epoch milliseconds; it is shown to the minute and cached as etdDate so the
        // picker opens on it.
        Date date = new Date(bookDetail.getStartTime());
        String dateText = CommonConfig.minuteFormat.format(date);
        etdView.setText(dateText);
        etdDate = date;

        cityView.setText(bookDetail.getToCity());
        cityName = bookDetail.getToCity();
        cityCode = bookDetail.getToCityCode();

        hotelAddressView.setText(bookDetail.getHotelAddress());
        // An outTime of 0 means no check-out was set, so checkOutDate stays null and save skips
        // the date-order check.
        if (bookDetail.getOutTime() != 0) {
            Date date2 = new Date(bookDetail.getOutTime());
            String dateText2 = CommonConfig.minuteFormat.format(date2);
            checkOutView.setText(dateText2);
            checkOutDate = date2;
        }

        starView.setText(bookDetail.getPositionLevelName());
        hotelLevelName = bookDetail.getPositionLevelName();
        hotelLevelCode = bookDetail.getPositionLevelCode();

        roomTypeView.setText(bookDetail.getRoomType());
        roomTypeName = bookDetail.getRoomType();
        roomTypeCode = bookDetail.getRoomTypeCode();

        // A stored price of 0 leaves priceView empty, so validateForm will ask for a price before
        // saving.
        if (bookDetail.getPrice() != 0) {
            String priceText = CommonConfig.amountFormat.format(bookDetail.getPrice());
            SpannableString amountText = new SpannableString(priceText);
            // Only the number gets the colour span; the currency code is appended as plain text,
            // the same style onConfirm uses.
            amountText.setSpan(new ForegroundColorSpan(0xFFED68E9), 0, priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceView.setText(amountText);
            priceView.append(" " + bookDetail.getCurrencyCode());
            price = bookDetail.getPrice();
        }

        remarkView.setText(bookDetail.getRemark());
        cityCategoryId=bookDetail.getToCityCategoryId();
        // Creates a currency holder when none exists, so later standard checks after a city change
        // have a code to compare.
        if(currency==null){
            currency=new Currency();
        }
        currency.setCode(bookDetail.getCurrencyCode());
        // Shows the stored over-standard flag as saved; it is recomputed only when the city or
        // price changes.
        if (bookDetail.getIfBeyondStandard()) {
            outStandardView.setVisibility(View.VISIBLE);
        }else{
            outStandardView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Stored before any dispatch, so the date dialog's callback knows which row opened it.
        clickedView = v;
        switch (v.getId()) {
            case R.id.tv_add:
                // Set before save, so a successful save clears the form instead of finishing.
                addAnother = true;
                save();
                break;
            case R.id.tv_save:
                save();
                break;
            case R.id.tv_delete:
                deleteDialog.show();
                break;
            case R.id.tv_save2:
                save();
                break;

            case R.id.llGotoHotel:
                // Passes the loaded booking's id so the search page opens for this booking.
                travelApi.fetchCtripLoginToken(bookDetail.getId(), tokenCallback);
                break;
        }
        // Every click also reaches onFieldClick in edit mode; the action button ids have no case
        // there, so they open nothing else.
        if (!canExit) {
            onFieldClick(v);
        }
    }

    private void onFieldClick(View v) {
        switch (v.getId()) {
            case R.id.rl_ETD:
                // The shared date dialog gets this row's title and current date each time;
                // onDateSet routes the result back through clickedView.
                dateTimeDialog.setTitle(R.string.title_choose_departure_time);
                dateTimeDialog.setDate(etdDate);
                dateTimeDialog.show();
                break;
            case R.id.rl_ACity:
                // Request code 58 is handled in onActivityResult, which also reads the city level.
                openActivity(ChooseCityActivity.class, 58);
                break;
            case R.id.rl_price:
                if (currencies == null) {
                    showToast(getString(R.string.toast_not_set_cny_currency));
                    return;
                }
                // Only the first CNY currency is offered, and the dialog is prefilled with the
                // cached price (0 when none).
                currencyDialog.setCurrencies(new Currency[]{currencies.get(0)});
                currencyDialog.setAmount(price);
                currencyDialog.showAtView(v);
                break;
            case R.id.rl_type:
                typeMenu.show();
                break;
            case R.id.rl_remark:
                // Remark editor capped at 200 characters; its result returns under request code
                // 27.
                openLongContentEdit(R.string.lable_remark, R.string.hint_please_input_remark_200, getTrimmedText(remarkView), 200, 27);
                break;
            case R.id.rl_checkIn_hotel:
                // Hotel address editor capped at 20 characters; its result returns under request
                // code 44.
                EditLauncher.openEditByResIdWithInputType(this, R.string.lable_checkIn_hotel, R.string.hint_please_input_checkIn_hotel, getTrimmedText(hotelAddressView), null, 20, 44);
                break;
            case R.id.rl_check_out_time:
                dateTimeDialog.setTitle(R.string.title_choose_out_time);
                dateTimeDialog.setDate(checkOutDate);
                dateTimeDialog.show();
                break;
            case R.id.rl_hotel_star:
                starMenu.show();
                break;
            case R.id.rl_room_type:
                roomTypeMenu.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data leave the form untouched.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 27:
                    remarkView.setText(getLongEditContent(data));
                    break;
                case 44:
                    // Empty input clears the address and restores the hint. Longer text is cut to
                    // 20 characters, so 25 typed characters keep the first 20.
                    String originalCode = getEditContent(data);
                    if (TextUtils.isEmpty(originalCode)) {
                        hotelAddressView.setText("");
                        hotelAddressView.setHint(getString(R.string.hint_please_input));
                    } else {
                        hotelAddressView.setText(originalCode.length() > 20 ? originalCode.substring(0, 20) : originalCode);
                    }
                    break;
                case 58:
                    cityName = data.getStringExtra("name");
                    cityCode = data.getStringExtra("code");
                    // The new city's level defaults to 0 when absent; the standard text and the
                    // over-standard flag are then recomputed for the current price.
                    cityCategoryId=data.getIntExtra("categoryId", 0);
                    cityView.setText(cityName);
                    logDebug("citylevle==="+cityCategoryId);
                    refreshStandardText();
                    if(currency!=null){
                        outStandardView.setVisibility(isOverStandard(cityCategoryId, currency.getCode(), price) ? View.VISIBLE : View.GONE);
                    }
                    break;
            }
        }
    }

    private void save() {
        // Required values are always copied, while optional ones are copied only when non-empty,
        // so values loaded from a stored booking survive an unchanged save.
        if (validateForm()) {
            bookDetail.setProductType(productType);
            bookDetail.setStartTime(etdDate.getTime());
            bookDetail.setToCity(cityName);
            bookDetail.setToCityCode(cityCode);
            bookDetail.setPrice(price);
            if (!TextUtils.isEmpty(getTrimmedText(hotelAddressView))) {
                bookDetail.setHotelAddress(getTrimmedText(hotelAddressView));
            }
            // outTime is written before the order check, so a rejected save still leaves it set on
            // bookDetail, though nothing is sent.
            if (checkOutDate != null) {
                bookDetail.setOutTime(checkOutDate.getTime());
                if (!checkDateOrder()) {
                    return;
                }
            }
            if (!TextUtils.isEmpty(hotelLevelName)) {
                bookDetail.setPositionLevelName(hotelLevelName);
            }
            if (!TextUtils.isEmpty(hotelLevelCode)) {
                bookDetail.setPositionLevelCode(hotelLevelCode);
            }
            if (!TextUtils.isEmpty(getTrimmedText(remarkView))) {
                bookDetail.setRemark(getTrimmedText(remarkView));
            }
            if (!TextUtils.isEmpty(roomTypeName)) {
                bookDetail.setRoomType(roomTypeName);
            }
            if (!TextUtils.isEmpty(roomTypeCode)) {
                bookDetail.setRoomTypeCode(roomTypeCode);
            }
            // The saved flag mirrors the visible indicator rather than being computed again here.
            bookDetail.setIfBeyondStandard(outStandardView.getVisibility()==View.VISIBLE);
            // The progress dialog is closed by onSuccess or onFailure once saveHotelBook answers.
            showProgress(this, R.string.lable_save_ing).show();
            travelApi.saveHotelBook(bookDetail, this);
        }
    }

    private boolean checkDateOrder() {
        // Check-out may equal the start but not precede it. For example, a 14:00 start with a
        // 12:00 check-out the same day shows a toast and returns false.
        if (etdDate.getTime() > checkOutDate.getTime()) {
            showToast(getResources().getString(R.string.toast_hotel_time_judge));
            return false;
        }
        return true;
    }

    private boolean validateForm() {
        // Checks in order type, start, city, price, then a past start, and toasts only the first
        // failure; the return value re-evaluates the same conditions.
        if (TextUtils.isEmpty(getTrimmedText(typeView))) {
            showToast(getString(R.string.toast_please_set_hotel_type));
        } else if (TextUtils.isEmpty(getTrimmedText(etdView))) {
            showToast(getString(R.string.toast_please_set_ETD));
        } else if (TextUtils.isEmpty(getTrimmedText(cityView))) {
            showToast(getString(R.string.toast_please_set_ACity));
        } else if (TextUtils.isEmpty(getTrimmedText(priceView))) {
            showToast(getString(R.string.toast_please_set_hotel_price));
        } else if (DateUtil.isPast(etdDate)) {
            showToast(R.string.toast_hotel_now_time_judge);
        }
        return !TextUtils.isEmpty(getTrimmedText(typeView)) && !TextUtils.isEmpty(getTrimmedText(etdView)) && !TextUtils.isEmpty(getTrimmedText(cityView))
                && !TextUtils.isEmpty(getTrimmedText(priceView)) && !DateUtil.isPast(etdDate);
    }

    @Override
    public void onDateSet(DatePicker view, Date fullDate, Date date, String time, String fullTime) {
        // Uses the full date and time picked; a view with any other id ignores the result.
        String dateText = CommonConfig.minuteFormat.format(fullDate);
        switch (clickedView.getId()) {
            case R.id.rl_ETD:
                etdDate = fullDate;
                etdView.setText(dateText);
                break;
            case R.id.rl_check_out_time:
                checkOutDate = fullDate;
                checkOutView.setText(dateText);
                break;

        }
    }

    @Override
    public void onAddressSelected(Dialog dialog, String where) {
        // Updates the city name and code only; the city level and standard text stay as they were.
        City city = addressDialog.getSelectedCity();
        cityName = city.getCityName();
        cityCode = city.getCode();
        cityView.setText(city.getCityName());
    }

    @Override
    public void onSelect(SelectListCenterMenu menu, int position) {
        // Positions 0 to 3 map to the HS01 to HS04 name and code pairs; other positions keep the
        // previous level.
        if (position == 0) {
            hotelLevelName = getResources().getString(R.string.hotelHS01);
            hotelLevelCode = getResources().getString(R.string.HS01);
        } else if (position == 1) {
            hotelLevelName = getResources().getString(R.string.hotelHS02);
            hotelLevelCode = getResources().getString(R.string.HS02);
        } else if (position == 2) {
            hotelLevelName = getResources().getString(R.string.hotelHS03);
            hotelLevelCode = getResources().getString(R.string.HS03);
        } else if (position == 3) {
            hotelLevelName = getResources().getString(R.string.hotelHS04);
            hotelLevelCode = getResources().getString(R.string.HS04);
        }
        starView.setText(hotelLevelName);
        starMenu.dismiss();
    }

    private SelectListCenterMenu.OnSingleSelectListener roomTypeSelectListener = new SelectListCenterMenu.OnSingleSelectListener() {

        @Override
        public void onSelect(SelectListCenterMenu menu, int position) {
            // Positions 0 to 5 map to the HH01 to HH06 name and code pairs; other positions keep
            // the previous room type.
            if (position == 0) {
                roomTypeName = getResources().getString(R.string.hotelHH01);
                roomTypeCode = getResources().getString(R.string.HH01);
            } else if (position == 1) {
                roomTypeName = getResources().getString(R.string.hotelHH02);
                roomTypeCode = getResources().getString(R.string.HH02);
            } else if (position == 2) {
                roomTypeName = getResources().getString(R.string.hotelHH03);
                roomTypeCode = getResources().getString(R.string.HH03);
            } else if (position == 3) {
                roomTypeName = getResources().getString(R.string.hotelHH04);
                roomTypeCode = getResources().getString(R.string.HH04);
            } else if (position == 4) {
                roomTypeName = getResources().getString(R.string.hotelHH05);
                roomTypeCode = getResources().getString(R.string.HH05);
            } else if (position == 5) {
                roomTypeName = getResources().getString(R.string.hotelHH06);
                roomTypeCode = getResources().getString(R.string.HH06);
            }
            roomTypeView.setText(roomTypeName);
            roomTypeMenu.dismiss();

        }
    };

    @Override
    public void onSuccess(String result) {
        dismissProgress();
        showToast(result);
        // After an add-another save, the flag is cleared and the form is emptied for the next
        // booking; otherwise the caller gets RESULT_OK.
        if (addAnother) {
            addAnother = false;
            resetForm();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Clears the visible fields and the cached selections, and starts a new bookDetail so the
     * next save carries no values from the previous booking.
     */
    private void resetForm() {
        // cityName, cityCode, productType, cityCategoryId and currency are not cleared. Because
        // validateForm checks the emptied views, type and city must be picked again, which
        // overwrites those fields.
        bookDetail = new TravelBookDetail();
        etdDate = null;
        checkOutDate = null;
        price = 0;
        hotelLevelName = null;
        hotelLevelCode = null;
        roomTypeName = null;
        roomTypeCode = null;
        typeView.setText("");
        typeView.setHint(getString(R.string.hint_required));

        etdView.setText("");
        etdView.setHint(getString(R.string.hint_required));

        cityView.setText("");
        cityView.setHint(getString(R.string.hint_required));

        hotelAddressView.setText("");
        hotelAddressView.setHint(getString(R.string.hint_please_input));

        checkOutView.setText("");
        checkOutView.setHint(getString(R.string.lable_please_choose));

        starView.setText("");
        starView.setHint(getString(R.string.lable_please_choose));

        roomTypeView.setText("");
        roomTypeView.setHint(getString(R.string.lable_please_choose));

        priceView.setText("");
        priceView.setHint(getString(R.string.hint_required));

        remarkView.setText("");
        remarkView.setHint(getString(R.string.hint_please_input));
        outStandardView.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(int status, String errorMessage) {
        dismissProgress();
        // Cleared so a later plain save finishes normally instead of resetting the form.
        addAnother = false;
        logDebug("xmh" + status + " : " + errorMessage);
        showToast(errorMessage);
    }

    @Override
    public void onInputChanged(Currency currency, final CharSequence string, CharSequence countryCode) {

    }

    @Override
    public void onConfirm(Currency currency, double amount) {
        this.currency = currency;
        price = amount;
        // An amount of 0 clears the price, so validation will require one again; the over-standard
        // indicator is left as it was.
        if (amount == 0) {
            priceView.setText(null);
        } else {
            String priceText = CommonConfig.amountFormat.format(amount);
            SpannableString amountText = new SpannableString(priceText);
            amountText.setSpan(new ForegroundColorSpan(0xFFED68E9), 0, priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceView.setText(amountText);
            priceView.append(" " + this.currency.getCode());
            // For example, 680 CNY against a matching standard of 500 shows the indicator, while
            // exactly 500 does not, because the check is strictly greater.
            outStandardView.setVisibility(isOverStandard(cityCategoryId, this.currency.getCode(), amount)?View.VISIBLE:View.GONE);
        }
    }

    private HttpRequest.ResponseCallback<TravelBookDetail> detailCallback = new HttpRequest.ResponseCallback<TravelBookDetail>() {

        @Override
        public void onSuccess(TravelBookDetail data) {
            // Replaces the record as a whole, so a later save sends the loaded booking with its
            // id.
            bookDetail = data;
            fillBookDetail();
        }

        @Override
        public void onFailure(int status, String errorMessage) {
            Log.i("xmh", status + errorMessage);
        }
    };

    private HttpRequest.ResponseCallback<CtripToken> tokenCallback = new HttpRequest.ResponseCallback<CtripToken>() {
        @Override
        public void onSuccess(CtripToken token) {
            // For status 2 with no approval order number, DateUtil opens the search page;
            // otherwise CtripBrowserActivity opens at HotelSearch with the token.
            if (status == 2 && token.getApprovalOrderNo() == null) {
                DateUtil.openCtripBrowser(HotelBookingActivity.this, token, "HotelSearch", travelApi);
            } else {
                Intent intent = new Intent(self, CtripBrowserActivity.class);
                intent.putExtra("CtripToken", token);
                intent.putExtra("InitPage", "HotelSearch");
                startActivity(intent);
            }
        }

        @Override
        public void onFailure(int status, String errorMessage) {
            // Codes 1102 and 1103 open the not-opened screen; other failures are ignored.
            if (status == 1102 || status == 1103) {
                Intent intent = new Intent(self, TravelNotOpenedActivity.class);
                startActivity(intent);
            }
        }
    };

    @Override
    public void onRightBtnClick(View v) {
        // Edit mode asks for a token with no booking id; read-only mode passes the loaded
        // booking's id.
        travelApi.fetchCtripLoginToken(!canExit ? null : bookDetail.getId(), tokenCallback);
    }

    private HttpRequest.ResponseCallback<String> saveCallback = new HttpRequest.ResponseCallback<String>() {

        @Override
        public void onSuccess(String data) {
            // Used by the delete dialog; it finishes without setting a result, unlike a successful
            // save.
            showToast(data);
            finish();
        }

        @Override
        public void onFailure(int status, String errorMessage) {
            showToast(errorMessage);
        }
    };

    private boolean isOverStandard(int cityLevel,String currency,double amountVaule) {
        logDebug("isOutStandard ? amount = " + amountVaule);
        // With no standards loaded, nothing counts as over.
        if (standards.size() == 0) {
            return false;
        }
        boolean isOut=false;
        // When the first entry has level 0, it is the only standard: its amount alone decides, and
        // currency and city level are ignored.
        if(standards.get(0).getCityLevel()==0){
            isOut=amountVaule > standards.get(0).getAmount() ? true : false;
        }else{
            // Otherwise entries in other currencies are skipped. The first entry in the same
            // currency with level 0 or below, or with a level equal to cityLevel, decides the
            // result; with no match, the result is false. Example: entries (CNY, 1, 400) and (CNY,
            // 2, 300) with cityLevel 2 and 350: the first is skipped, and 350 is over 300, so the
            // result is true.
            for (BillStandard billStandard : standards) {
                if(!currency.equals(billStandard.getCurrency())){
                    continue;
                }
                if(billStandard.getCityLevel()<=0){
                    isOut=amountVaule > billStandard.getAmount() ? true : false;
                }else{
                    if(cityLevel!=billStandard.getCityLevel()){
                        continue;
                    }
                    isOut=amountVaule > billStandard.getAmount() ? true : false;
                }
                return isOut;
            }
            return isOut;
        }
        return isOut;
    }
    /**
     * 刷新标准显示
     */
    private HttpRequest.ResponseCallback<ExpensesStandard> standardCallback =new HttpRequest.ResponseCallback<ExpensesStandard>() {

        // Replaces the standards with the new list and refreshes the text; a null result (no
        // hotel standard) leaves them as they are.
        @Override
        public void onSuccess(ExpensesStandard data) {
            logDebug("success hotel=="+data);
            if(data!=null){
                logDebug("        list size="+data.getBillStandards().size());
                standards.clear();
                standards.addAll(data.getBillStandards());
                // Unit suffix appended after each amount in refreshStandardText.
                unitName=data.getUnitName();
                refreshStandardText();
            }
        }

        @Override
        public void onFailure(int status, String errorMessage) {

        }
    };
    /**
     * 刷新标准显示
     */
    private void refreshStandardText() {
        // Starts from the no-standard label and overwrites it only when a standard applies.
        standardAmountView.setText(R.string.lable_none_standard);
        logDebug("showStandardOut: hotel city = " + cityCategoryId);
        logDebug("        city, list size: " +  standards.size());
        if (standards.size() > 0) {
            // A single level-0 standard is shown unless its amount is 0 or below, which keeps the
            // no-standard label.
            if (standards.get(0).getCityLevel() == 0) {
                double levelAmount=standards.get(0).getAmount();
                if (levelAmount <= 0.0) {
                    return;
                }
                standardAmountView.setText(levelAmount + unitName);
                return;
            }

            // With no known city level, a level-based standard cannot be matched, so the label
            // stays.
            if (cityCategoryId == 0) {
                return;
            }

            // Shows the amount of an entry whose level matches the city and whose currency equals
            // the CNY label, and the last match wins. Example: level 1 with amount 450.0 shows
            // "450.0" followed by the unit name.
            for (BillStandard billStandard : standards) {
                logDebug("        city, currency: " + billStandard.getCurrency());
                if (cityCategoryId == billStandard.getCityLevel()
                        && TextUtils.equals(getResources().getString(R.string.lable_cny), billStandard.getCurrency())) {
                    standardAmountView.setText(billStandard.getAmount() + unitName);
                }
            }
        }
    }
}
