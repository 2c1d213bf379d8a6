/*
 * Collects a currency and an amount in a bottom sheet and hands both to a listener on save.
 * Tapping the currency row loads the currency list through the business API. The response fills a
 * single-choice menu, and the picked index selects the matching entry of the stored list. Saving
 * needs a chosen currency and an amount that is empty or numeric, then dismisses. Every dismiss
 * clears the selection and both fields, so the next showing starts blank.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.Arrays;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.Currency;

public class CurrencyDialog extends Dialog implements View.OnClickListener, HttpRequest.ResponseCallback<List<Currency>>, SelectListMenu.SingleChoiceListener {
    private CurrencyListener listener;
    private EditText amountEdit;
    private TextView currencyView;
    private Currency selectedCurrency;
    /**
     * Replaced together with the menu items on each successful load, which keeps a menu index
     * pointing at the same entry in this list.
     */
    private List<Currency> currencies;
    private BaseActivity activity;
    private SelectListMenu currencyMenu;

    public void setListener(CurrencyListener listener) {
        this.listener = listener;
    }

    public void setCurrencyListener(CurrencyListener listener) {
        setListener(listener);
    }

    public CurrencyDialog(BaseActivity activity) {
        super(activity, R.style.bottom_menu);
        this.activity = activity;
        // Touches outside the sheet do not close it, so it closes only through its buttons or the
        // back key.
        setCanceledOnTouchOutside(false);
        setupViews(activity);
    }

    @Override
    public void show() {
        // Layout params are reapplied on every show to keep the sheet full width and pinned to the
        // bottom.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        super.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_currency:
                // Each tap issues a fresh request. The menu opens only when the response arrives
                // in onSuccess.
                BusinessApi.getInstance(getContext()).loadCurrencies(this);
                break;
            case R.id.tv_save:
                // The currency is checked first: if it is missing, a toast is shown and the sheet
                // stays open. The amount is parsed only inside the listener branch, so with no
                // listener it is never read and the sheet simply closes.
                if (selectedCurrency == null) {
                    activity.showToast(R.string.toast_please_choose_currency);
                    return;
                }
                if (listener != null) {
                    Editable text = amountEdit.getText();
                    // An empty field counts as 0. Any text that is not a number keeps the dialog
                    // open without saving.
                    Double amount;
                    try {
                        amount = TextUtils.isEmpty(text) ? 0 : Double.parseDouble(text.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    listener.onCurrencyConfirmed(selectedCurrency, amount);
                }
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
            default:
                break;
        }
    }

    @Override
    public void dismiss() {
        // Both save and cancel come through here, so the chosen currency and typed amount never
        // carry over to the next showing.
        super.dismiss();
        selectedCurrency = null;
        currencyView.setText(null);
        amountEdit.setText(null);
    }

    private void setupViews(Context context) {
        setContentView(R.layout.view_advance_info_dialog);
        final View cancelButton = findViewById(R.id.tv_cancel);
        final View submitButton = findViewById(R.id.tv_save);
        final View walletButton = findViewById(R.id.ll_currency);
        amountEdit = (EditText) findViewById(R.id.et_amount);
        currencyView = (TextView) findViewById(R.id.tv_currency);
        // Built once and reused, centered and with a cancel entry. Its items are set anew from
        // each loaded list.
        currencyMenu = new SelectListMenu(context);
        currencyMenu.setAlignment(SelectListMenu.Alignment.CENTER);
        currencyMenu.setCancelVisible(true);
        currencyMenu.setSingleChoiceListener(this);
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        walletButton.setOnClickListener(this);
    }

    @Override
    public void onItemSelected(SelectListMenu menu, int index) {
        // The index maps straight onto currencies because onSuccess builds the titles in list
        // order. For example, picking index 2 shows the third code and selects currencies.get(2).
        currencyView.setText(menu.getSelectedItem());
        selectedCurrency = currencies.get(index);
    }

    @Override
    public void onSuccess(List<Currency> currencies) {
        this.currencies = currencies;
        // Two parallel arrays are filled in list order, codes as titles and logos as icons. For
        // example, three currencies give three titles and three logos at positions 0 to 2.
        String[] titles = new String[currencies.size()];
        String[] logos = new String[currencies.size()];
        for (int i = 0; i < currencies.size(); i++) {
            titles[i] = currencies.get(i).getCode();
            logos[i] = currencies.get(i).getLogo();
        }
        currencyMenu.setItemsWithIcons(Arrays.asList(titles), Arrays.asList(logos));
        currencyMenu.show();
    }

    @Override
    public void onFailure(int statusCode, String responseData) {

    }

    public interface CurrencyListener {
        void onCurrencyConfirmed(Currency currency, double amount);
    }
}
