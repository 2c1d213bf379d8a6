/*
 * Screen for adding a new common address, or for editing the one passed in under the
 * "commonAddress" extra. With no extra it is in add mode and hides the delete row; with one it
 * fills the fields and shows the delete row. The province and city come from CommonAddressDialog:
 * its listener writes the chosen text into provincialCityText, and getSelectedCity supplies the
 * city code. Saving requires company, detail address and province/city to be non-empty, then calls
 * BusinessApi add or update with this activity as callback. onSuccess packs the entered values
 * into a CommonAddress, returns it with RESULT_OK and finishes.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.City;
import net.quanotec.app.yodoosaas.entity.CommonAddress;
import net.quanotec.app.yodoosaas.entity.ServerAddress;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.CommonAddressDialog;

/**
 * 添加常用地址
 *
 */
public class AddCommonAddressActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        HttpRequest.ResponseCallback<String>, CommonAddressDialog.AddressSelectListener {

    @ViewInject(R.id.tv_provincial_city)
    private TextView provincialCityText;

    @ViewInject(R.id.tv_word_count)
    private TextView wordCountText;

    @ViewInject(R.id.et_detail_address)
    private EditText detailAddressEdit;

    @ViewInject(R.id.et_company_name)
    private EditText companyNameEdit;

    @ViewInject(R.id.ll_delete)
    private LinearLayout deleteLayout;

    /**
     * Serves both as the province/city picker and as the source of the selected city code when
     * saving. getSelectedCity is null-checked in edit mode for the case where nothing new was
     * picked.
     */
    private CommonAddressDialog commonAddressDialog;

    /**
     * Address being edited, read from the intent. Null means add mode; this decides add versus
     * update on save and whether the delete row is shown.
     */
    private ServerAddress serverAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_common_address);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        commonAddressDialog = new CommonAddressDialog(self);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        getRightButton().setText(R.string.btn_save);
        getRightButton().setVisibility(View.VISIBLE);
        setBackTitleRes(R.string.back);
        setTitle(R.string.title_add_common_address);
        // The same "commonAddress" key is used for the result extra in onSuccess.
        serverAddress = (ServerAddress) getIntentBundle().getSerializable("commonAddress");
        if (serverAddress == null) {
            // 添加新的常用地址
            deleteLayout.setVisibility(View.GONE);
        } else {
            // 编辑原有常用地址
            deleteLayout.setVisibility(View.VISIBLE);
            provincialCityText.setText(serverAddress.getCity());
            detailAddressEdit.setText(serverAddress.getDetailAddress());
            companyNameEdit.setText(serverAddress.getCompany());
            afterTextChanged(detailAddressEdit.getText());
        }
        wordCountText.setText(String.valueOf(30));
        // Caps input at 30 characters, the same number afterTextChanged subtracts from, so typing
        // cannot push the counter below zero.
        detailAddressEdit.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(30)
        });
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        detailAddressEdit.addTextChangedListener(this);
        commonAddressDialog.setAddressListener(this);
    }

    @Override
    public void onRightBtnClick(View view) {
        super.onRightBtnClick(view);
        if (!hasRequiredFields())
            showToast(R.string.toast_info_uncomplete);
        else {
            if (serverAddress == null) {
                // 添加新的常用地址
                City city = commonAddressDialog.getSelectedCity();
                BusinessApi.getInstance(this).addAddress(getTrimmedText(detailAddressEdit), city.getCode(),
                        getTrimmedText(provincialCityText), getTrimmedText(companyNameEdit), this);
            } else {
                // 编辑原有的常用地址
                City city = commonAddressDialog.getSelectedCity();
                // In edit mode, if no new city was picked, the stored city code is kept.
                String code = city == null ? serverAddress.getCityCode() : city.getCode();
                BusinessApi.getInstance(this).updateAddress(serverAddress.getId(), getTrimmedText(detailAddressEdit),
                        code, getTrimmedText(provincialCityText), getTrimmedText(companyNameEdit), this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The delete button only acts in edit mode, because the delete row is hidden when adding.
        switch (view.getId()) {
            case R.id.ll_provincial_city:
                commonAddressDialog.show();
                break;

            case R.id.btn_delete:
                deletAddress();
                break;

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows the remaining characters out of 30. For example, a 12-character address shows 18.
        wordCountText.setText(String.valueOf(30 - s.length()));
    }

    @Override
    public void onAddressSelected(Dialog dialog, String address) {
        // 获取选中的地址信息
        provincialCityText.setText(address);
    }


    @Override
    public void onSuccess(String data) {
        // Uses the same fallback as onRightBtnClick: the dialog's city code if one was picked,
        // otherwise the stored address's code.
        City city = commonAddressDialog.getSelectedCity();
        CommonAddress commonAddress = new CommonAddress();
        commonAddress.setCompanyName(getTrimmedText(companyNameEdit));
        commonAddress.setDetailAddress(getTrimmedText(detailAddressEdit));
        commonAddress.setProvincialCity(getTrimmedText(provincialCityText));
        commonAddress.setCode(city == null ? serverAddress.getCityCode() : city.getCode());
        Intent intent = new Intent();
        intent.putExtra("commonAddress", commonAddress);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onFailure(int code, String error) {

    }

    private boolean hasRequiredFields() {
        // Texts are trimmed first, so a whitespace-only field counts as empty.
        return !TextUtils.isEmpty(getTrimmedText(companyNameEdit))
                && !TextUtils.isEmpty(getTrimmedText(detailAddressEdit))
                && !TextUtils.isEmpty(getTrimmedText(provincialCityText));
    }

    private void deletAddress() {
        // A separate callback, so a successful delete returns RESULT_OK with no data, unlike a
        // save. Failure does nothing and the screen stays open.
        HttpRequest.ResponseCallback<String> callback = new HttpRequest.ResponseCallback<String>() {

            @Override
            public void onSuccess(String data) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String error) {

            }
        };
        // Deletes by the id of the address being edited.
        BusinessApi.getInstance(this).deleteAddress(serverAddress.getId(), callback);
    }

}
