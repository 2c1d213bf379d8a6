/*
 * Address picker with three number pickers for province, city and county, filled from the network
 * through BusinessApi.loadCities. show() does not display the dialog directly. It requests the
 * province list with code 0, and the dialog appears only once a non-empty list comes back. The
 * cities of the selected province are then requested, and the counties of the selected city as
 * well when cascade is on. A change of selection in a picker reloads the levels below it. On
 * confirm the dialog joins the selected names into one address string for the listener; cancel
 * only dismisses.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.City;

/**
 * 地址选择对话框
 */
public class CommonAddressDialog extends Dialog implements View.OnClickListener {

    private NumberPicker provincePicker;
    private NumberPicker cityPicker;
    private NumberPicker countyPicker;

    private List<City> provinces;
    private List<City> cities;
    private List<City> counties;

    /**
     * When false, county lists are not requested and the county picker stays hidden. Turning it on
     * takes effect at the next city load or city change.
     */
    private boolean cascadeEnabled;

    private AddressSelectListener addressListener;

    public void setCascadeEnabled(boolean cascadeEnabled) {
        this.cascadeEnabled = cascadeEnabled;
        // Visible only if cascade is on and a non-empty county list is already loaded; the
        // constructor's call, made while counties is still null, hides it.
        countyPicker.setVisibility(cascadeEnabled && counties != null &&
            counties.size() > 0 ? View.VISIBLE : View.GONE);
    }

    public CommonAddressDialog(Context context) {
        super(context, R.style.bottom_menu);
        setContentView(R.layout.view_common_address_dialog);

        Button sureButton = (Button)findViewById(R.id.btn_sure);
        Button cancelButton = (Button)findViewById(R.id.btn_cancel);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        provincePicker = (NumberPicker)findViewById(R.id.np_province);
        cityPicker = (NumberPicker)findViewById(R.id.np_city);
        countyPicker = (NumberPicker)findViewById(R.id.np_county);

        provincePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        cityPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        countyPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        setCascadeEnabled(false);

        Window window = getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.gravity = Gravity.BOTTOM;
        window.setAttributes(attr);
    }

    public void setAddressListener(AddressSelectListener addressListener) {
        this.addressListener = addressListener;
    }

    /**
     * Empty sub-interface; setAddressListener accepts either type.
     */
    public interface OnAddressSelectListener extends AddressSelectListener {
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, then for every button other than cancel hands the address to the
        // listener.
        dismiss();
        if (v.getId() != R.id.btn_cancel && addressListener != null) {
            // Builds "province city county" separated by spaces, leaving out null levels and levels
            // that fell back to the one above.
            StringBuilder builder = new StringBuilder();
            City city = getSelectedProvince();
            if (city != null) builder.append(city.getCityName());
            city = getSelectedCity();
            // Compared by identity because getSelectedCity returns the province object itself when
            // no city list applies. For example, with province "A" and no cities loaded, the
            // result is just "A".
            if (city != null && city != getSelectedProvince()) {
                builder.append(" ");
                builder.append(city.getCityName());
            }
            city = getSelectedCounty();
            if (city != null && city != getSelectedCity()) {
                builder.append(" ");
                builder.append(city.getCityName());
            }
            addressListener.onAddressSelected(this, builder.toString());
        }
    }

    @Override
    public void show() {
        // Only starts the province load; provinceCallback calls super.show() once a non-empty list
        // arrives.
        loadProvinces();
    }

    public City getSelectedProvince() {
        int index = provincePicker.getValue();
        // Null when the list is missing or the picker value is outside it, as with an empty list
        // after a failed load.
        return provinces != null && index < provinces.size() ? provinces.get(index) : null;
    }

    public City getSelectedCity() {
        int index = cityPicker.getValue();
        // Falls back to the province, so a missing city level resolves to the level above.
        return cities != null && index < cities.size() ? cities.get(index) : getSelectedProvince();
    }

    public City getSelectedCounty() {
        int index = countyPicker.getValue();
        // Falls back to the city, which may itself fall back to the province.
        return counties != null && index < counties.size() ? counties.get(index) : getSelectedCity();
    }

    /**
     * Resets the picker to a single empty slot before applying new values, so the range and the
     * displayed array never disagree in length, which NumberPicker rejects when the array is
     * shorter than the range. For example, five names give a range of 0 to 4 with wrapping on and
     * value 0. A null or empty array leaves the picker hidden at value 0.
     */
    private NumberPicker setupPicker(NumberPicker picker, String[] displayedValues,
        OnValueChangeListener changeListener) {

        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Changing the value from code does not fire this listener, so the callbacks below request
        // the next level themselves.
        picker.setOnValueChangedListener(changeListener);
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(0);
        picker.setWrapSelectorWheel(false);
        picker.setDisplayedValues(null);
        picker.setValue(0);

        if (displayedValues == null || displayedValues.length == 0) {
            picker.setDisplayedValues(null);
            picker.setVisibility(View.GONE);
        } else {
            picker.setDisplayedValues(displayedValues);
            picker.setMinValue(0);
            picker.setMaxValue(displayedValues.length - 1);
            picker.setWrapSelectorWheel(true);
            picker.setDisplayedValues(displayedValues);
            picker.setValue(0);
            picker.setVisibility(View.VISIBLE);
        }

        return picker;
    }

    private void loadProvinces() {
        // Code 0 is what this dialog passes to request the province level.
        BusinessApi.getInstance(getContext()).loadCities(0, provinceCallback);
    }

    private void loadCities(Object code) {
        BusinessApi.getInstance(getContext()).loadCities(code, cityCallback);
    }

    private void loadCounties(Object code) {
        BusinessApi.getInstance(getContext()).loadCities(code, countyCallback);
    }

    private HttpRequest.ResponseCallback<List<City>> provinceCallback = new HttpRequest.ResponseCallback<List<City>>() {
        @Override
        public void onSuccess(List<City> result) {
            // Name i in the picker belongs to element i of the list, so the picker value indexes
            // straight into provinces.
            provinces = result;
            String[] displayedValues = new String[result.size()];
            for (int i = 0; i < result.size(); i++)
                displayedValues[i] = result.get(i).getCityName();
            provincePicker = CommonAddressDialog.this.setupPicker(provincePicker, displayedValues,
                provinceChangeListener);

            // The dialog becomes visible only when at least one province exists; with an empty
            // list it stays hidden and the lower pickers are cleared.
            if (result.size() > 0) {
                CommonAddressDialog.super.show();
                // The value is 0 after setup, so this loads the cities of the first province.
                loadCities(result.get(provincePicker.getValue()).getCode());
            } else {
                cityPicker = CommonAddressDialog.this.setupPicker(cityPicker, null, cityChangeListener);
                countyPicker = CommonAddressDialog.this.setupPicker(countyPicker, null, null);
            }
        }

        @Override
        public void onFailure(int status, String message) {
            // On failure every level is cleared and hidden, and the dialog is never shown.
            provinces = new ArrayList<City>();
            provincePicker = CommonAddressDialog.this.setupPicker(provincePicker, null, provinceChangeListener);
            cityPicker = CommonAddressDialog.this.setupPicker(cityPicker, null, cityChangeListener);
            countyPicker = CommonAddressDialog.this.setupPicker(countyPicker, null, null);
        }
    };

    private HttpRequest.ResponseCallback<List<City>> cityCallback = new HttpRequest.ResponseCallback<List<City>>() {
        @Override
        public void onSuccess(List<City> result) {
            cities = result;
            String[] displayedValues = new String[result.size()];
            for (int i = 0; i < result.size(); i++)
                displayedValues[i] = result.get(i).getCityName();
            cityPicker = CommonAddressDialog.this.setupPicker(cityPicker, displayedValues, cityChangeListener);

            if (cascadeEnabled) {
                if (result.size() > 0) {
                    // The city picker was just reset to 0, so this loads the counties of the first
                    // city.
                    loadCounties(result.get(cityPicker.getValue()).getCode());
                } else {
                    // An empty list hides the county picker, and getSelectedCounty falls back to
                    // the city.
                    counties = new ArrayList<City>();
                    countyPicker = CommonAddressDialog.this.setupPicker(countyPicker, null, null);
                }
            }
        }

        @Override
        public void onFailure(int status, String message) {
            // Both lower levels are cleared, so the selection falls back to the province.
            cities = new ArrayList<City>();
            counties = new ArrayList<City>();
            cityPicker = CommonAddressDialog.this.setupPicker(cityPicker, null, cityChangeListener);
            countyPicker = CommonAddressDialog.this.setupPicker(countyPicker, null, null);
        }
    };

    private HttpRequest.ResponseCallback<List<City>> countyCallback = new HttpRequest.ResponseCallback<List<City>>() {
        @Override
        public void onSuccess(List<City> result) {
            counties = result;
            String[] displayedValues = new String[result.size()];
            for (int i = 0; i < result.size(); i++)
                displayedValues[i] = result.get(i).getCityName();
            // The county picker gets no change listener because no level lies below it.
            countyPicker = CommonAddressDialog.this.setupPicker(countyPicker, displayedValues, null);
        }

        @Override
        public void onFailure(int status, String message) {
            counties = new ArrayList<City>();
            countyPicker = CommonAddressDialog.this.setupPicker(countyPicker, null, null);
        }
    };

    private OnValueChangeListener provinceChangeListener = new OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Requests the new province's cities. The old city and county lists stay in use until
            // the response replaces them.
            loadCities(provinces.get(newVal).getCode());
        }
    };

    private OnValueChangeListener cityChangeListener = new OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Counties are reloaded only when cascade is on, matching the check in cityCallback.
            if (cascadeEnabled) loadCounties(cities.get(newVal).getCode());
        }
    };

    public interface AddressSelectListener {
        /**
         * The address is empty when no province is selected; otherwise it holds one to three names
         * separated by single spaces.
         */
        public void onAddressSelected(Dialog dialog, String address);
    }
}
