/*
 * Form for adding or editing a travel application: start and end dates, departure and destination
 * cities, flight, train and hotel options, and a remark. Values arrive in the intent bundle either
 * as a plain start city and start time, or as a JSON NewTravelBookDTO under "travel_add_book". The
 * JSON path is applied later, in initListener, so it overrides the plain values. Both date fields
 * share one DateTimeDialog whose result is routed by clickedView, and cities come back from
 * ChooseCityActivity under two request codes. submit validates the form and returns the DTO as
 * JSON with an "isAgain" flag.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.Date;

import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.entity.NewTravelBookDTO;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;
import net.quanotec.app.yodoosaas.view.SpeechToTextEditText;

/**
 * @ClassName: TravelAddActivity
 * @Description: 差旅申请添加/修改
 */
public class TravelAddActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, DateTimeDialog.OnDateTimeSetListener {

    @ViewInject(R.id.tv_departure_time)
    private TextView departureTimeView;
    @ViewInject(R.id.tv_end_time)
    private TextView endTimeView;
    @ViewInject(R.id.tv_departure_city)
    private TextView departureCityView;
    @ViewInject(R.id.tv_to_city)
    private TextView toCityView;
    @ViewInject(R.id.radio_fly)
    private CheckBox flyCheck;
    @ViewInject(R.id.radio_train)
    private CheckBox trainCheck;
    @ViewInject(R.id.radio_stay)
    private CheckBox stayCheck;
    @ViewInject(R.id.et_speech_remark)
    private SpeechToTextEditText remarkEdit;

    private DateTimeDialog mDateTimeDialog;
    /**
     * The last clicked view; onDateSet reads it to decide whether the picked date is the start or
     * the end.
     */
    private View clickedView;

    private Date startDate, endDate;
    private String startCity, toCity, startCityCode, toCityCode;

    /**
     * Null for a new entry. When editing, submit updates this parsed instance, so DTO fields that
     * this form does not touch keep their loaded values.
     */
    private NewTravelBookDTO travelBook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_add);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mDateTimeDialog = new DateTimeDialog(this);
        // Stays 0 when the bundle lacks "startTime", and a value of 0 means no start date is set.
        long startTime = 0;
        Bundle bundle = getIntentBundle();
        if (bundle != null) {
            startCity = bundle.getString("startcity");
            startCityCode = bundle.getString("startcityCode");
            startTime = bundle.getLong("startTime");
        }
        if (!TextUtils.isEmpty(startCity)) {
            departureCityView.setText(startCity);
        }
        if (startTime > 0) {
            startDate = new Date(startTime);
            departureTimeView.setText(CommonConfig.dateFormat.format(startDate));
        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.lable_travel_title);
        setBackTitleRes(R.string.back);
        remarkEdit.setIzBaseActivity(this);
        // The dialog picks dates only, and onDateSet formats its result with dateFormat.
        mDateTimeDialog.setType(DateTimeDialog.DateTimeType.DATE);
        String info = getIntentBundle().getString("travel_add_book");
        if (!TextUtils.isEmpty(info)) {
            travelBook = JsonUtil.fromJson(info, NewTravelBookDTO.class);
            long startTime = travelBook.getStartTime();
            long endTime = travelBook.getEndTime();
            if (startTime > 0) {
                startDate = new Date(startTime);
                departureTimeView.setText(CommonConfig.dateFormat.format(startDate));
            }
            if (endTime > 0) {
                endDate = new Date(travelBook.getEndTime());
                endTimeView.setText(CommonConfig.dateFormat.format(endDate));
            }
            startCity = travelBook.getStartCity();
            startCityCode = travelBook.getStartCityCode();
            toCity = travelBook.getToCity();
            toCityCode = travelBook.getToCityCode();
            if (!TextUtils.isEmpty(startCity)) {
                departureCityView.setText(startCity);
            }
            if (!TextUtils.isEmpty(toCity)) {
                toCityView.setText(toCity);
            }
            // tbType 1 checks the train box and 2 checks the flight box; any other value leaves
            // both clear.
            trainCheck.setChecked(travelBook.getTbType() == 1);
            flyCheck.setChecked(travelBook.getTbType() == 2);
            stayCheck.setChecked(travelBook.isHotelBooking());
            remarkEdit.setText(travelBook.getRemark());
        }
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        mDateTimeDialog.setOnDateTimeSetListener(this);
        flyCheck.setOnCheckedChangeListener(this);
        trainCheck.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stored for every click so that onDateSet knows which date field opened the dialog.
        clickedView = v;
        switch (v.getId()) {
            case R.id.btn_confirm:
                submit(false);
                break;
            case R.id.tv_departure_time:
                mDateTimeDialog.setDate(startDate);
                mDateTimeDialog.show();
                break;
            case R.id.tv_departure_city:
                // Request codes 65523 and 65524 let onActivityResult tell the departure-city
                // result from the destination one.
                openActivity(ChooseCityActivity.class, 65523);
                break;
            case R.id.img_city_change:
                // Swaps name and code together so each city stays paired with its code; unset
                // values are swapped too, as nulls.
                String code = startCityCode;
                String name = startCity;
                startCityCode = toCityCode;
                startCity = toCity;
                toCityCode = code;
                toCity = name;
                departureCityView.setText(startCity);
                toCityView.setText(toCity);
                break;
            case R.id.tv_end_time:
                // When no end date is set yet, the picker starts at the start date; otherwise the
                // dialog gets endDate, which may still be null.
                if (endDate == null && startDate != null) {
                    mDateTimeDialog.setDate(startDate);
                } else {
                    mDateTimeDialog.setDate(endDate);
                }
                mDateTimeDialog.show();
                break;
            case R.id.tv_to_city:
                openActivity(ChooseCityActivity.class, 65524);
                break;
            case R.id.btn_save_again:
                submit(true);
                break;
        }
    }

    /**
     * <p>
     * Title: submit
     * </p>
     * <p>
     * Description: 提交预定信息
     * </p>
     */
    private void submit(boolean saveAgain) {
        // The rules are checked in order and stop at the first failure, showing one toast. The
        // date comparison relies on both text views being filled, and in this class their text is
        // set only where startDate and endDate are assigned too.
        if (TextUtils.isEmpty(getTrimmedText(departureTimeView))) {
            showToast(R.string.lable_start_date_error);
        } else if (TextUtils.isEmpty(getTrimmedText(endTimeView))) {
            showToast(R.string.lable_end_date_error);
        } else if (startDate.getTime() > endDate.getTime()) {
            showToast(R.string.toast_end_date_min_satrt_date);
        } else if (TextUtils.isEmpty(startCity)) {
            showToast(R.string.lable_start_city_error);
        } else if (TextUtils.isEmpty(toCity)) {
            showToast(R.string.lable_end_city_error);
        } else {
            // A remark is required; after the trim, text made only of whitespace counts as empty.
            String remark = remarkEdit.getText().toString().trim();
            if (TextUtils.isEmpty(remark)) {
                showToast(R.string.toast_please_input_remark);
            } else {
                if (travelBook == null) {
                    travelBook = new NewTravelBookDTO();
                }
                travelBook.setRemark(remark);
                travelBook.setStartCity(startCity);
                travelBook.setStartCityCode(startCityCode);
                travelBook.setToCity(toCity);
                travelBook.setToCityCode(toCityCode);
                travelBook.setHotelBooking(stayCheck.isChecked());
                // 2: flight, 1: train, 0: neither
                travelBook.setTbType(flyCheck.isChecked() ? 2 : trainCheck.isChecked() ? 1 : 0);
                travelBook.setStartTime(startDate != null ? startDate.getTime() : 0);
                travelBook.setEndTime(endDate != null ? endDate.getTime() : 0);
                Intent intent = new Intent();
                intent.putExtra("travel_add_book", JsonUtil.toJson(travelBook));
                // saveAgain only travels back to the caller as "isAgain"; this screen finishes
                // either way.
                intent.putExtra("isAgain", saveAgain);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onDateSet(DatePicker view, Date date, Date time, String datePickTxt, String timePickTxt) {
        String txt = CommonConfig.dateFormat.format(date);
        switch (clickedView.getId()) {
            case R.id.tv_departure_time:
                startDate = date;
                departureTimeView.setText(txt);
                break;
            case R.id.tv_end_time:
                // An end date before the start date is rejected with a toast, and the earlier
                // endDate and its text stay as they were; an equal date passes.
                if (startDate != null && startDate.getTime() > date.getTime()) {
                    showToast(R.string.toast_end_date_min_satrt_date);
                } else {
                    endDate = date;
                    endTimeView.setText(txt);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing intent leaves both cities untouched.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 65523:
                    startCity = data.getStringExtra("name");
                    startCityCode = data.getStringExtra("code");
                    departureCityView.setText(startCity);
                    break;
                case 65524:
                    toCity = data.getStringExtra("name");
                    toCityCode = data.getStringExtra("code");
                    toCityView.setText(toCity);
                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.radio_fly:
                trainCheck.setChecked(false);
                // Re-setting this box after clearing the other one matters. If the other box was
                // checked, clearing it fires this listener again, which clears this box, and this
                // call then checks it back. Example: with train on, the user checks fly; train
                // goes off, fly briefly goes off, then fly is checked again.
                flyCheck.setChecked(isChecked);
                break;
            case R.id.radio_train:
                flyCheck.setChecked(false);
                trainCheck.setChecked(isChecked);
                break;
        }
    }

}
