/*
 * An activity that lets the current user create, edit, view or delete a train booking, and open a
 * train ticket search through a login token. The intent extras "uuid" and "status" choose the
 * mode: with a status, the booking is queried and fillForm copies it into both the views and the
 * matching fields, and statuses 1 to 3 make the screen read-only. Each field row opens a picker or
 * dialog, and the result comes back through onActivityResult, onDateSet or onConfirm, which update
 * a view and its field together. save validates the shown texts, copies the fields into
 * travelBookDetail and posts it, with this activity as the callback that either finishes or clears
 * the form for another entry. initData has to run before initListener and initEvents, because both
 * use the dialogs and views it creates.
 */
package net.quanotec.app.yodoosaas.activity;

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

import java.util.Date;
import java.util.List;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.api.TravelBookApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.entity.Currency;
import net.quanotec.app.yodoosaas.entity.Standard;
import net.quanotec.app.yodoosaas.entity.TravelBookDetail;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.DateUtil;
import net.quanotec.app.yodoosaas.util.EditLauncher;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.CurrencyAmountDialog;

public class TrainBookingActivity extends BaseActivity implements View.OnClickListener, HttpRequest.ResponseCallback<String>,
		DateTimeDialog.OnDateTimeSetListener, CurrencyAmountDialog.OnAmountConfirmListener, CurrencyAmountDialog.OnInputChangeListener {

	/**
	 * Re-read from UserManager on every showCurrentUser call; its travel seat level sets the
	 * standard label and the out-of-standard check.
	 */
	private User currentUser;
	private IOSDialog cancelDialog;
	private IOSDialog deleteDialog;

	private DateTimeDialog dateTimeDialog;
	private CurrencyAmountDialog currencyDialog;
	/**
	 * Set only by onDateSet or fillForm; validateInput rejects a past value and save sends its
	 * millisecond time. resetForm leaves it unchanged.
	 */
	private Date departureDate;
	/**
	 * These name and code pairs are filled by onActivityResult or fillForm, and save copies them
	 * into the detail.
	 */
	private String startCityName;
	private String endCityName;
	private String startCityCode;
	private String endCityCode;
	private String seatLevelName;
	private String seatLevelCode;
	/**
	 * A value of 0 means no amount entered; both onConfirm and fillForm assign it.
	 */
	private double price;
	private Currency currency;
	/**
	 * Loaded in initListener. When it is null, the price row only shows a toast; otherwise only
	 * its first entry is offered.
	 */
	private List<Currency> currencyList;

	private TravelBookApi travelBookApi;
	private String uuid;
	/**
	 * Defaults to -1 when the intent has no "status" extra, which marks a new booking that is
	 * never queried.
	 */
	private int status;
	/**
	 * True for statuses 1 to 3. In that mode, field clicks are ignored and back leaves without the
	 * confirm dialog.
	 */
	private boolean isReadOnly;

	private LinearLayout successLayout, addBottomLayout, deleteBottomLayout, gotoTrainLayout, personInfoLayout, chooseInfoLayout;
	private TextView passengerText;
	private TextView identityCardText;
	private TextView telText;
	private TextView foldText;
	private TextView etdText;
	private TextView dCityText;
	private TextView aCityText;
	private TextView trainNumberText;
	private TextView seatLevelText;
	private TextView priceText;
	private TextView remarkText;
	private TextView standardRightText;
	private TextView outOfStandardText;
	/**
	 * Starts empty for a new booking and is replaced by the queried result, so save writes onto
	 * the loaded object and keeps its other properties. resetForm swaps in a fresh one.
	 */
	private TravelBookDetail travelBookDetail = new TravelBookDetail();
	/**
	 * Set only by the add-another button and cleared in both save callbacks, so the next plain
	 * save finishes normally.
	 */
	private boolean isAddAnother = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_booking);
		setTitle(R.string.title_train_booking);
		setBackTitleRes(R.string.back);

		// status and travelBookApi are read here, so initListener must already have set them;
		// otherwise status would still be 0 and travelBookApi null.
		if (status != -1) {
			travelBookApi.queryTravelBook(uuid, detailCallback);
		}
		// Editable modes show a right button, and onRightBtnClick sends it to the ticket search.
		if (status == 1 || status == 2 || status == 3) {
			isReadOnly = true;
		} else {
			getRightButton().setVisibility(View.VISIBLE);
			getRightButton().setText(R.string.lable_check_train_tickets);
		}
		// Once standards arrive, showCurrentUser re-reads the user so the seat standard label
		// reflects them. On failure, the label set in initListener stays.
		YodooApi.getInstance(this).queryStandardsAndApply(new HttpRequest.ResponseCallback<List<Standard>>() {
			@Override
			public void onSuccess(List<Standard> t) {
				logDebug("update standard after get the standard, Seat level = " + currentUser.getTravelSeatLevel());
				showCurrentUser();
			}
			@Override
			public void onFailure(int code, String msg) {
			}
		});

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Creates the dialogs and finds the views that initListener, initEvents and
		// showCurrentUser use later.
		dateTimeDialog = new DateTimeDialog(self);
		currencyDialog = new CurrencyAmountDialog(self);
		cancelDialog = new IOSDialog(self);
		deleteDialog = new IOSDialog(self);
		cancelDialog.setMessage(R.string.lable_you_sure_cancel_edit);
		cancelDialog.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Finishes only when the click came from the cancel dialog itself, discarding
				// unsaved edits.
				if (dialog == cancelDialog) {
					finish();
				}
			}
		});
		cancelDialog.setNegativeButton(R.string.btn_cancel, null);
		successLayout = (LinearLayout) findViewById(R.id.ll_success);
		addBottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_add);
		deleteBottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_delete);
		gotoTrainLayout = (LinearLayout) findViewById(R.id.llGotoTrain);
		personInfoLayout = (LinearLayout) findViewById(R.id.llPersonInfo);
		chooseInfoLayout = (LinearLayout) findViewById(R.id.llChooseInfo);

		passengerText = (TextView) findViewById(R.id.tv_passenger);
		identityCardText = (TextView) findViewById(R.id.tv_identity_cards);
		telText = (TextView) findViewById(R.id.tv_tel);
		etdText = (TextView) findViewById(R.id.tv_ETD);
		dCityText = (TextView) findViewById(R.id.tv_DCity);
		aCityText = (TextView) findViewById(R.id.tv_ACity);
		trainNumberText = (TextView) findViewById(R.id.tv_train_number);
		seatLevelText = (TextView) findViewById(R.id.tv_seat_level);
		priceText = (TextView) findViewById(R.id.tv_price);
		remarkText = (TextView) findViewById(R.id.tv_remark);
		foldText = (TextView) findViewById(R.id.tvFold);
		standardRightText = (TextView) findViewById(R.id.tv_train_booking_standard_right);
		outOfStandardText = (TextView) findViewById(R.id.tv_train_booking_out_standard);
	}

	@Override
	public void onBackPressed() {
		// Editable screens ask for confirmation before leaving; read-only ones close directly.
		if (!isReadOnly) {
			cancelDialog.show();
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
				// saveCallback shows the server message and finishes on success.
				travelBookApi.deleteTravelBook(uuid, saveCallback);
			}
		});
		deleteDialog.setNegativeButton(R.string.btn_cancel, null);
		uuid = getIntent().getStringExtra("uuid");
		status = getIntent().getIntExtra("status", -1);
		// Sets the initial section visibility and fold label from status before any booking data
		// loads.
		DateUtil.updateExpandState(status, successLayout, addBottomLayout, deleteBottomLayout, gotoTrainLayout, personInfoLayout, foldText,
				chooseInfoLayout);
		travelBookApi = TravelBookApi.getInstance(self);
		showCurrentUser();
		dateTimeDialog.reset();
		currencyList = DateUtil.getCnyCurrencies(this);

	}

	/**
	 * On success, the queried booking replaces travelBookDetail and is shown. On failure, it is
	 * only logged and the form stays empty.
	 */
	private HttpRequest.ResponseCallback<TravelBookDetail> detailCallback = new HttpRequest.ResponseCallback<TravelBookDetail>() {
		@Override
		public void onSuccess(TravelBookDetail result) {
			travelBookDetail = result;
			fillForm();
		}

		@Override
		public void onFailure(int code, String msg) {
			Log.i("xmh", code + msg);
		}
	};

	private void showCurrentUser() {

		currentUser = UserManager.getInstance(self).getCurrentUser();
		passengerText.setText(currentUser.getNickname());
		identityCardText.setText(currentUser.getIdCard());
		telText.setText(currentUser.getMobile());

		showSeatLevel();

	}

	private void showSeatLevel() {

		// seatLevelName returns null for any level other than 1 to 3; for example 0 falls back to
		// the "none standard" text.
		final String levelName = seatLevelName(currentUser.getTravelSeatLevel());
		if (!TextUtils.isEmpty(levelName)) {
			standardRightText.setText(levelName);
		} else {
			standardRightText.setText(R.string.lable_none_standard);
		}
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		dateTimeDialog.setOnDateTimeSetListener(this);
		currencyDialog.setOnInputChangeListener(this);
		currencyDialog.setOnAmountConfirmListener(this);
		foldText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label text and the section visibility flip on each click. They stay in step
				// only because updateExpandState set a matching starting pair.
				foldText.setText(getTrimmedText(foldText).equals(getString(R.string.lable_spread)) ? getString(R.string.lable_retract)
						: getString(R.string.lable_spread));
				chooseInfoLayout.setVisibility(chooseInfoLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_add://完成再添加
			// The flag makes onSuccess clear the form instead of finishing.
			isAddAnother = true;
			save();
			break;

		case R.id.tv_save://保存
			save();
			break;

		case R.id.tv_delete://删除
			deleteDialog.show();
			break;

		case R.id.tv_save2://完成
			save();
			break;

		case R.id.llGotoTrain:
			// No break follows, so control falls into default, which only breaks.
			travelBookApi.fetchCtripLoginToken(travelBookDetail.getId(), ctripCallback);

		default:
			break;
		}
		// Every click reaches handleFieldClick while editable; the button ids match none of its
		// cases and do nothing there.
		if (!isReadOnly) {
			handleFieldClick(v);
		}

	}

	private void handleFieldClick(View v) {
		switch (v.getId()) {
		case R.id.rl_ETD:
			dateTimeDialog.setTitle(R.string.title_choose_departure_time);
			// Pre-selects the last chosen date; departureDate may still be null on a new booking.
			dateTimeDialog.setDate(departureDate);
			dateTimeDialog.show();
			break;
		case R.id.rl_DCity:
			// The request codes 46 (departure), 58 (arrival), 59 (seat level), 41 (train number)
			// and 27 (remark) are matched again in onActivityResult.
			openActivity(ChooseCityActivity.class, 46);
			break;
		case R.id.rl_ACity:
			openActivity(ChooseCityActivity.class, 58);
			break;
		case R.id.rl_price:
			if (currencyList == null) {
				showToast(getString(R.string.toast_not_set_cny_currency));
			} else {
				// Only the first currency is offered, so the amount is always in that single
				// currency.
				currencyDialog.setCurrencies(new Currency[] { currencyList.get(0) });
				currencyDialog.setAmount(price);
				currencyDialog.showAtView(v);
			}
			break;
		case R.id.rl_remark:
			// Remark input is limited to 200 characters and returns under request code 27.
			openLongContentEdit(R.string.lable_remark, R.string.hint_please_input_remark_200, getTrimmedText(remarkText), 200,
					27);
			break;
		case R.id.rl_seat_level:
			openActivity(TrainSeatLevelActivity.class, 59);
			break;
		case R.id.rl_train_number:
			// Train number input is limited to 20 characters and returns under request code 41.
			EditLauncher.openEditByResIdWithInputType(this, R.string.lable_train_number, R.string.hint_please_input_train_number,
					getTrimmedText(trainNumberText), null, 20, 41);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers or results without data leave the form as it was.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case 58:
			endCityName = data.getStringExtra("name");
			endCityCode = data.getStringExtra("code");
			aCityText.setText(endCityName);
			break;
		case 46:
			startCityName = data.getStringExtra("name");
			startCityCode = data.getStringExtra("code");
			dCityText.setText(startCityName);
			break;
		case 59:
			seatLevelName = data.getStringExtra("name");
			seatLevelCode = data.getStringExtra("code");
			int levelTag = data.getIntExtra("travelLevel", 0);
			seatLevelText.setText(seatLevelName);
			logDebug("levelTag====" + levelTag);
			// Shown only when the user has a standard (level > 0) and the chosen tag is higher.
			// For example, user level 1 with tag 3 shows the note, while user level 0 hides it
			// whatever the tag.
			outOfStandardText.setVisibility(currentUser.getTravelSeatLevel() > 0 && currentUser.getTravelSeatLevel() < levelTag ? View.VISIBLE : View.GONE);
			break;
			
		case 41:
			String trainNumber = getEditContent(data);
			if (TextUtils.isEmpty(trainNumber)) {
				trainNumberText.setText("");
				trainNumberText.setHint(getString(R.string.hint_please_input));
			} else {
				// Keeps at most 20 characters; for example, a 25-character entry keeps its first
				// 20.
				trainNumberText.setText(trainNumber.length() > 20 ? trainNumber.substring(0, 20) : trainNumber);
			}

			break;
		case 27:
			remarkText.setText(getLongEditContent(data));
			break;
		}

	}

	private void save() {
		if (validateInput()) {
			// Compares the shown city names, not the codes, so two cities with the same name count
			// as the same.
			if ((getTrimmedText(aCityText)).equals(getTrimmedText(dCityText))) {
				showToast(getString(R.string.toast_city_choose_error_tips));
			} else {
				// Reaching here means the departure text is filled, which only onDateSet or
				// fillForm do, and they also set departureDate.
				travelBookDetail.setStartTime(departureDate.getTime());
				travelBookDetail.setStartCity(startCityName);
				travelBookDetail.setStartCityCode(startCityCode);
				travelBookDetail.setToCity(endCityName);
				travelBookDetail.setToCityCode(endCityCode);

				travelBookDetail.setPositionLevelName(seatLevelName);
				travelBookDetail.setPositionLevelCode(seatLevelCode);
				if (!TextUtils.isEmpty(String.valueOf(price))) {
					travelBookDetail.setPrice(price);
				}
				// Remark and train number are copied only when non-empty, so an emptied field
				// leaves whatever the detail already held.
				if (!TextUtils.isEmpty(getTrimmedText(remarkText))) {
					travelBookDetail.setRemark(getTrimmedText(remarkText));
				}
				if (!TextUtils.isEmpty(getTrimmedText(trainNumberText))) {
					travelBookDetail.setTrainsNo(getTrimmedText(trainNumberText));
				}

				// The flag sent is whatever the on-screen note shows, so it follows the last seat
				// level chosen or loaded.
				travelBookDetail.setIfBeyondStandard(outOfStandardText.getVisibility() == View.VISIBLE);

				// The progress dialog is dismissed in onSuccess or onFailure, whichever the
				// request ends in.
				showProgress(this, R.string.lable_save_ing).show();
				travelBookApi.saveTrainBook(travelBookDetail, this);

			}
		}
	}

	private boolean validateInput() {
		// Only the first failing check shows a toast, in this order: departure time, arrival city,
		// departure city, seat level, past date.
		if (TextUtils.isEmpty(getTrimmedText(etdText))) {
			showToast(getString(R.string.toast_please_set_ETD));
		} else if (TextUtils.isEmpty(getTrimmedText(aCityText))) {
			showToast(getString(R.string.toast_please_set_ACity));
		} else if (TextUtils.isEmpty(getTrimmedText(dCityText))) {
			showToast(getString(R.string.toast_please_set_DCity));
		} else if (TextUtils.isEmpty(getTrimmedText(seatLevelText))) {
			showToast(getString(R.string.toast_please_set_seat_level));
		} else if (DateUtil.isPast(departureDate)) {
			showToast(R.string.toast_now_time_unbefore);
		}
		// Re-runs every check, so the result is true only when all of them pass.
		return !TextUtils.isEmpty(getTrimmedText(etdText)) && !TextUtils.isEmpty(getTrimmedText(aCityText))
				&& !TextUtils.isEmpty(getTrimmedText(dCityText)) && !TextUtils.isEmpty(getTrimmedText(seatLevelText))
				&& !DateUtil.isPast(departureDate);
	}

	@Override
	public void onDateSet(DatePicker picker, Date date, Date realDate, String dateStr, String timeStr) {
		// Keeps the picked date for validation and saving, and shows it in the minute format.
		departureDate = date;
		etdText.setText(CommonConfig.minuteFormat.format(date));
	}

	@Override
	public void onInputChanged(Currency currency, CharSequence input, CharSequence currencyRate) {

	}

	@Override
	public void onConfirm(Currency currency, double number) {
		this.currency = currency;
		price = number;
		// A zero amount clears the text, so the hint shows again.
		if (number == 0) {
			priceText.setText(null);
		} else {
			String rawText = CommonConfig.amountFormat.format(number);
			SpannableString priceSpan = new SpannableString(rawText);
			// Only the formatted amount gets the colour span; the currency code is appended
			// afterwards as plain text.
			priceSpan.setSpan(new ForegroundColorSpan(-1218327), 0, rawText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			priceText.setText(priceSpan);
			priceText.append(" " + this.currency.getCode());
		}
	}

	@Override
	public void onSuccess(String result) {
		dismissProgress();
		showToast(result);
		// Add-another keeps the screen open with an empty form for the next booking; otherwise the
		// caller gets RESULT_OK.
		if (isAddAnother) {
			isAddAnother = false;
			resetForm();
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * The visible texts, the out-of-standard note, the price and the booking detail are cleared.
	 * Fields such as departureDate and the city codes keep their old values until the user picks
	 * new ones.
	 */
	private void resetForm() {
		travelBookDetail = new TravelBookDetail();
		price = 0;
		etdText.setText("");
		etdText.setHint(getString(R.string.hint_required));
		dCityText.setText("");
		dCityText.setHint(getString(R.string.hint_required));
		aCityText.setText("");
		aCityText.setHint(getString(R.string.hint_required));
		trainNumberText.setText("");
		trainNumberText.setHint(getString(R.string.hint_please_input));
		seatLevelText.setText("");
		seatLevelText.setHint(getString(R.string.hint_required));
		priceText.setText("");
		priceText.setHint(getString(R.string.hint_please_input));
		remarkText.setText("");
		remarkText.setHint(getString(R.string.hint_please_input));
		// Hiding the note matters because save derives the beyond-standard flag from its
		// visibility.
		outOfStandardText.setVisibility(View.GONE);
	}

	@Override
	public void onFailure(int code, String msg) {
		dismissProgress();
		// Clearing the flag stops a later plain save from resetting the form instead of finishing.
		isAddAnother = false;
		Log.i("xmh", code + msg);
		showToast(msg);
	}

	private HttpRequest.ResponseCallback<String> saveCallback = new HttpRequest.ResponseCallback<String>() {

		@Override
		public void onSuccess(String result) {
			// Used for deletion: it shows the server message and closes the screen, setting no
			// result.
			showToast(result);
			finish();
		}

		@Override
		public void onFailure(int code, String msg) {
			showToast(msg);
		}
	};

	private void fillForm() {
		// Copies the queried booking into the views and into the fields that save reads back, so
		// an unchanged save resends the same values.
		Date startTime = new Date(travelBookDetail.getStartTime());
		String minuteTime = CommonConfig.minuteFormat.format(startTime);
		etdText.setText(minuteTime);
		departureDate = startTime;
		dCityText.setText(travelBookDetail.getStartCity());
		startCityName = travelBookDetail.getStartCity();
		startCityCode = travelBookDetail.getStartCityCode();
		aCityText.setText(travelBookDetail.getToCity());
		endCityName = travelBookDetail.getToCity();
		endCityCode = travelBookDetail.getToCityCode();
		trainNumberText.setText(travelBookDetail.getTrainsNo());
		seatLevelText.setText(travelBookDetail.getPositionLevelName());
		seatLevelName = travelBookDetail.getPositionLevelName();

		// The coloured amount and currency code are shown only for a non-zero price, while price
		// itself always mirrors the booking.
		if (travelBookDetail.getPrice() != 0) {
			String rawText = CommonConfig.amountFormat.format(travelBookDetail.getPrice());
			SpannableString priceSpan = new SpannableString(rawText);
			priceSpan.setSpan(new ForegroundColorSpan(-1218327), 0, rawText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			priceText.setText(priceSpan);
			priceText.append(" " + travelBookDetail.getCurrencyCode());
			price = travelBookDetail.getPrice();
		}
		seatLevelCode = travelBookDetail.getPositionLevelCode();
		price = travelBookDetail.getPrice();

		remarkText.setText(travelBookDetail.getRemark());
		// Restores the note as saved, so a re-save keeps the same beyond-standard flag.
		outOfStandardText.setVisibility(travelBookDetail.getIfBeyondStandard() ? View.VISIBLE : View.GONE);

	}

	@Override
	public void onRightBtnClick(View view) {
		// Read-only bookings pass their id with the token request; editable ones pass null.
		travelBookApi.fetchCtripLoginToken(isReadOnly ? travelBookDetail.getId() : null, ctripCallback);
	}

	private HttpRequest.ResponseCallback<CtripToken> ctripCallback = new HttpRequest.ResponseCallback<CtripToken>() {

		@Override
		public void onSuccess(CtripToken token) {
			// Status 2 with no approval order number opens the page through DateUtil. Every other
			// case starts CtripBrowserActivity on the train search page.
			if (status == 2 && token.getApprovalOrderNo() == null) {
				DateUtil.openCtripBrowser(TrainBookingActivity.this, token, "TrainSearch", travelBookApi);
			} else {
				Intent intent = new Intent(self, CtripBrowserActivity.class);
				intent.putExtra("CtripToken", token);
				intent.putExtra("InitPage", "TrainSearch");
				startActivity(intent);
			}
		}

		@Override
		public void onFailure(int code, String msg) {
			// these error codes open the travel-not-opened page
			if (code == 1102 || code == 1103) {
				Intent intent = new Intent(self, TravelNotOpenedActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * Maps travel seat levels 1, 2 and 3 to their labels; any other key gives null.
	 */
	private String seatLevelName(int key) {
		String level;
		if (key == 1) {
			level = getResources().getString(R.string.lable_base_level);
		} else if (key == 2) {
			level = getResources().getString(R.string.lable_nice_level);
		} else if (key == 3) {
			level = getResources().getString(R.string.lable_business_level);
		} else {
			level = null;
		}
		return level;
	}

}
