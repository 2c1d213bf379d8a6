/*
 * Shows an anchored dialog with its own number keypad for entering a money amount and a list for
 * picking its currency. Currencies are either preset through setCurrencies or loaded through
 * BusinessApi when showAtView is called. In both cases showCurrencies fills the list, shows the
 * dialog at the stored anchor and selects the earlier currency again by its code. Keypad edits and
 * currency changes are reported to the OnInputChangeListener. The confirm key closes the dialog
 * and hands the currency and the parsed amount to the OnAmountConfirmListener. Holding the delete
 * key removes characters again and again through a background ticker thread and a Handler.
 */
package net.quanotec.app.yodoosaas.view;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.quanotec.app.base.QuanotecBaseActivity;
import net.quanotec.app.yodoosaas.adapter.CurrencyAdapter;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.Currency;

public class CurrencyAmountDialog extends BaseAnchorDialog implements View.OnClickListener,
		View.OnLongClickListener, AdapterView.OnItemClickListener, HttpRequest.ResponseCallback {
	private View keyboardView;
	private Button digitButton0;
	private Button digitButton1;
	private Button digitButton2;
	private Button digitButton3;
	private Button digitButton4;
	private Button digitButton5;
	private Button digitButton6;
	private Button digitButton7;
	private Button digitButton8;
	private Button digitButton9;
	private Button sureButton;
	private Button pointButton;
	private ImageButton chinaButton;
	private ImageButton usaButton;
	private ImageButton hongKongButton;
	private ImageButton japanButton;
	private ImageButton poundButton;
	private ImageButton euroButton;
	private ImageButton deleteButton;
	private ImageButton cameraButton;
	private ImageButton clearButton;
	private ListView currencyList;
	private EditText amountInput;
	private TextView amountTypeView;
	private AmountCameraDialog cameraDialog;
	private CurrencyAdapter currencyAdapter;
	private Currency selectedCurrency;
	private OnAmountConfirmListener confirmListener;
	private OnInputChangeListener inputListener;
	private View anchorView;
	/**
	 * The state is NONE when idle, CLICK after a single delete and LONG_CLICK while the delete key
	 * is held. Only LONG_CLICK keeps the repeat loop and the handler deleting.
	 */
	private DeleteState deleteState = DeleteState.NONE;
	private List<Currency> currencies = new ArrayList<Currency>();
	/**
	 * setCurrencies sets this; when it is true, showAtView uses the stored list instead of loading
	 * currencies.
	 */
	private boolean hasPresetCurrencies;
	/**
	 * The Handler is created on the thread that builds the dialog, so its callback runs there.
	 * Each message from the long-press thread removes one character while the key is still held.
	 */
	private Handler deleteHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (deleteState != DeleteState.NONE && deleteState != DeleteState.CLICK) {
				delete();
			}
			return false;
		}
	});

	@SuppressLint("InflateParams")
	public CurrencyAmountDialog(QuanotecBaseActivity activity) {
		super(activity);
		setContentView(R.layout.view_amount_dialog);
		keyboardView = findViewById(R.id.tb_keyboard);
		digitButton0 = (Button) findViewById(R.id.btn_0);
		digitButton1 = (Button) findViewById(R.id.btn_1);
		digitButton2 = (Button) findViewById(R.id.btn_2);
		digitButton3 = (Button) findViewById(R.id.btn_3);
		digitButton4 = (Button) findViewById(R.id.btn_4);
		digitButton5 = (Button) findViewById(R.id.btn_5);
		digitButton6 = (Button) findViewById(R.id.btn_6);
		digitButton7 = (Button) findViewById(R.id.btn_7);
		digitButton8 = (Button) findViewById(R.id.btn_8);
		digitButton9 = (Button) findViewById(R.id.btn_9);
		pointButton = (Button) findViewById(R.id.btn_point);
		sureButton = (Button) findViewById(R.id.btn_sure);
		chinaButton = (ImageButton) findViewById(R.id.ib_china);
		usaButton = (ImageButton) findViewById(R.id.ib_usa);
		hongKongButton = (ImageButton) findViewById(R.id.ib_hong_kong);
		japanButton = (ImageButton) findViewById(R.id.ib_japan);
		poundButton = (ImageButton) findViewById(R.id.ib_pound);
		euroButton = (ImageButton) findViewById(R.id.ib_euro);
		deleteButton = (ImageButton) findViewById(R.id.ib_delete);
		cameraButton = (ImageButton) findViewById(R.id.ib_camera);
		clearButton = (ImageButton) findViewById(R.id.ib_clear);
		currencyList = (ListView) findViewById(R.id.lv_currency);
		currencyAdapter = new CurrencyAdapter(getContext());
		amountInput = (EditText) findViewById(R.id.et_content);
		amountTypeView = (TextView) findViewById(R.id.tv_amount_type);
		currencyList.setAdapter(currencyAdapter);
		digitButton0.setOnClickListener(this);
		digitButton1.setOnClickListener(this);
		digitButton2.setOnClickListener(this);
		digitButton3.setOnClickListener(this);
		digitButton4.setOnClickListener(this);
		digitButton5.setOnClickListener(this);
		digitButton6.setOnClickListener(this);
		digitButton7.setOnClickListener(this);
		digitButton8.setOnClickListener(this);
		digitButton9.setOnClickListener(this);
		pointButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		chinaButton.setOnClickListener(this);
		usaButton.setOnClickListener(this);
		hongKongButton.setOnClickListener(this);
		japanButton.setOnClickListener(this);
		poundButton.setOnClickListener(this);
		euroButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		currencyList.setOnItemClickListener(this);
		deleteButton.setOnLongClickListener(this);
		cameraDialog = new AmountCameraDialog(activity);
		// By default the list and the keypad are enabled and the list is visible; callers can
		// change these before showing the dialog.
		setListEnabled(true);
		setInputEnabled(true);
		setListVisible(true);
	}

	/**
	 * 设置可以用的币种
	 * 
	 * @param currencies
	 *            可用币种
	 */
	public void setCurrencies(Currency... currencies) {
		hasPresetCurrencies = true;
		// setCurrencyList copies the given currencies into the adapter and into this dialog's own
		// list.
		setCurrencyList(Arrays.asList(currencies));
	}

	/**
	 * 设置金额输入部分可用性
	 * 
	 * @param enabled
	 *            输入部分是否可用
	 */
	public void setInputEnabled(boolean enabled) {
		// The currency keys, the camera key and the confirm key are not touched, so with the
		// keypad disabled a currency can still be picked and confirmed.
		keyboardView.setEnabled(enabled);
		digitButton0.setEnabled(enabled);
		digitButton1.setEnabled(enabled);
		digitButton2.setEnabled(enabled);
		digitButton3.setEnabled(enabled);
		digitButton4.setEnabled(enabled);
		digitButton5.setEnabled(enabled);
		digitButton6.setEnabled(enabled);
		digitButton7.setEnabled(enabled);
		digitButton8.setEnabled(enabled);
		digitButton9.setEnabled(enabled);
		pointButton.setEnabled(enabled);
		clearButton.setEnabled(enabled);
		deleteButton.setEnabled(enabled);
	}

	/**
	 * 设置币种列表可见性
	 * 
	 * @param visible
	 *            列表是否可见
	 */
	public void setListVisible(boolean visible) {
		currencyList.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 设置币种列表数据<br>
	 * 默认选择第一个币种
	 * 
	 * @param currencies
	 *            币种列表数据
	 */
	public void setCurrencyList(List<Currency> currencies) {
		currencyAdapter.clear();
		currencyAdapter.addAll(currencies);
		this.currencies.clear();
		this.currencies.addAll(currencies);
		// A default is set only while nothing is selected: position 0 is chosen as if it were
		// tapped, which also updates the code label and notifies the input listener. An existing
		// selection is kept.
		if (selectedCurrency == null) {
			onItemClick(currencyList, null, 0, 0);
		}
	}

	/**
	 * 设置币种金额
	 * 
	 * @param amount
	 *            金额数据
	 */
	public void setAmount(double amount) {
		if (amount > 0) {
			// The amount shows at most two decimals and uses US symbols, so the separator is
			// always '.', which getAmount can parse back. For example, 12.5 shows as "12.5" and
			// 3.0 as "3".
			String amountText = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(amount);
			amountInput.setText(amountText);
			// The cursor moves to the end, so keypad input is added after the amount.
			Selection.setSelection(amountInput.getText(), amountText.length());
		} else {
			// A zero or negative amount leaves the field empty instead of showing 0.
			amountInput.getText().clear();
		}
	}

	/**
	 * 设置选中的币种
	 * 
	 * @param currency
	 *            选中的币种
	 */
	public void setSelectedCurrency(Currency currency) {
		// This only stores the currency. The list highlight and the label follow when
		// showCurrencies finds a currency with the same code.
		this.selectedCurrency = currency;
	}

	/**
	 * 设置币种列表可用性
	 */
	public void setListEnabled(boolean enabled) {
		currencyList.setEnabled(enabled);
	}

	/**
	 * 获取当前金额
	 */
	public double getAmount() {
		Editable text = amountInput.getText();
		// Empty text counts as 0; otherwise the field's text is parsed, so "12.5" gives 12.5.
		return TextUtils.isEmpty(text) ? 0 : Double.parseDouble(text.toString());
	}

	@Override
	public void showAtView(View anchor) {
		// The anchor is kept so showCurrencies can place the dialog later, after a currency load
		// finishes.
		anchorView = anchor;
		// Preset currencies are shown at once. Otherwise they are loaded and the dialog opens in
		// onSuccess, and a failed load leaves it closed.
		if (hasPresetCurrencies) {
			showCurrencies(currencies);
		} else {
			BusinessApi.getInstance(getContext()).loadCurrencies(this);
		}
	}

	@Override
	public void onSuccess(Object result) {
		showCurrencies((List<Currency>) result);
	}

	@Override
	public void onFailure(int errorNo, String errorMsg) {
	}

	/**
	 * 输入金额监听
	 */
	public interface OnAmountConfirmListener {

		/**
		 * 点击了确认按钮
		 * 
		 * @param currency
		 *            当前币种
		 * @param amount
		 *            当前金额
		 */
		void onConfirm(Currency currency, double amount);
	}

	/**
	 * 输入框输入逻辑处理<br>
	 * 当发生改变、删除、清除等操作时触发
	 */
	public interface OnInputChangeListener {

		/**
		 * 输入框发生了改变
		 * 
		 * @param currency
		 *            当前币种
		 * @param text
		 *            当前输入内容
		 * @param lastInput
		 *            最后一次输入
		 */
		void onInputChanged(Currency currency, CharSequence text, CharSequence lastInput);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// This guards the call that setCurrencyList makes with an empty list, where position 0
		// does not exist.
		if (parent.getCount() == 0) {
			return;
		}
		currencyAdapter.setSelectedIndex(position);
		selectedCurrency = (Currency) parent.getItemAtPosition(position);
		amountTypeView.setText(selectedCurrency.getCode());
		if (inputListener != null) {
			// lastInput is null here, which tells a currency change apart from a key press.
			inputListener.onInputChanged(selectedCurrency, amountInput.getText(), null);
		}
	}

	@Override
	public void onClick(View v) {
		// The cursor position is read before the switch because digits are inserted at the cursor,
		// not always at the end.
		int selection = amountInput.getSelectionStart();
		Editable text = amountInput.getText();
		switch (v.getId()) {
		case R.id.btn_sure:
			// The dialog closes first and then reports; an empty field is confirmed as 0.
			dismiss();
			if (confirmListener != null) {
				Double amount = TextUtils.isEmpty(text) ? 0 : Double.parseDouble(text.toString());
				confirmListener.onConfirm(selectedCurrency, amount);
			}
			break;
		case R.id.btn_point:
			String currentText = text.toString();
			// 只有在已输入数字且尚无小数点时才能输入小数点
			if (TextUtils.isEmpty(currentText) || currentText.contains(".")) {
				return;
			}
		// After its check passes, the point key falls through to here and is inserted like a
		// digit, using the button's own text.
		case R.id.tb_keyboard:
		case R.id.btn_0:
		case R.id.btn_1:
		case R.id.btn_2:
		case R.id.btn_3:
		case R.id.btn_4:
		case R.id.btn_5:
		case R.id.btn_6:
		case R.id.btn_7:
		case R.id.btn_8:
		case R.id.btn_9:
		default:
			String allText = text.toString();
			int textLength = allText.length();
			int pointPosition = allText.indexOf(".");
			// 小数点后最多保留两位
			if (pointPosition == -1 || textLength - pointPosition <= 2) {
				// Example: with the text "1.2" the point is at index 1 and 3 - 1 = 2, so one more
				// digit is accepted. With "1.23" the difference is 3, so the key is ignored.
				CharSequence changes = ((Button) v).getText();
				text.insert(selection, changes);
				if (inputListener != null) {
					inputListener.onInputChanged(selectedCurrency, text, changes);
				}
			}
			break;
		case R.id.ib_delete:
			// onLongClick returns false, so releasing a held key also delivers this click. When
			// the state is LONG_CLICK, it is reset to NONE, which ends the repeat loop, and no
			// extra character is removed.
			if (deleteState == DeleteState.LONG_CLICK) {
				deleteState = DeleteState.NONE;
				return;
			}
			// Setting CLICK also makes the repeat loop and the handler stop.
			deleteState = DeleteState.CLICK;
			delete();
			break;
		case R.id.ib_clear:
			if (inputListener != null) {
				// The listener is told before the text is cleared, with the whole text passed as
				// lastInput.
				inputListener.onInputChanged(selectedCurrency, text, text);
			}
			text.clear();
			break;
		case R.id.ib_camera:
			cameraDialog.show();
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.ib_delete:
			// The repeat loop below runs while the state stays LONG_CLICK and the field is not
			// empty.
			deleteState = DeleteState.LONG_CLICK;
			new Thread(new Runnable() {

				@Override
				public void run() {
					while (!TextUtils.isEmpty(amountInput.getText()) && deleteState != DeleteState.NONE
							&& deleteState != DeleteState.CLICK) {
						try {
							// The loop ticks once every 100 ms, and the deletion itself is sent to
							// deleteHandler instead of being done on this thread.
							Thread.sleep(100);
						} catch (Exception e) {
							e.printStackTrace();
						}
						deleteHandler.sendEmptyMessage(0);
					}
				}
			}).start();
			break;
		}
		return false;
	}

	private void delete() {
		int start = amountInput.getSelectionStart();
		Editable text = amountInput.getText();
		// Nothing happens when the text is empty or the cursor is at the start. Otherwise the
		// character before the cursor is removed: "123" with the cursor at 3 becomes "12", and "3"
		// is reported as lastInput.
		if (text == null || text.length() <= 0 || start <= 0) {
			return;
		}
		CharSequence lastInput = text.subSequence(start - 1, start);
		text.delete(start - 1, start);
		if (inputListener != null) {
			inputListener.onInputChanged(selectedCurrency, text, lastInput);
		}
	}

	/**
	 * 设置金额确认监听
	 * 
	 * @param listener
	 *            确认监听
	 */
	public void setOnAmountConfirmListener(OnAmountConfirmListener listener) {
		this.confirmListener = listener;
	}

	/**
	 * 设置输入框输入监听
	 * 
	 * @param listener
	 *            输入监听
	 */
	public void setOnInputChangeListener(OnInputChangeListener listener) {
		this.inputListener = listener;
	}

	/**
	 * 显示币种
	 * 
	 * @param currencies
	 *            币种列表
	 */
	public void showCurrencies(List<Currency> currencies) {
		// An empty or null list shows a toast and leaves the dialog closed.
		if (currencies == null || currencies.size() == 0) {
			getActivity().showToast(R.string.toast_please_set_currency);
			return;
		}
		setCurrencyList(currencies);
		// The dialog is shown only after the list is filled, at the anchor stored by showAtView.
		super.showAtView(anchorView);
		for (int i = 0; i < currencies.size(); i++) {
			Currency currency = currencies.get(i);
			// The earlier choice is matched by code, not by object, so a freshly loaded list still
			// highlights it and scrolls to it. If no currency matches, nothing is selected again.
			if (selectedCurrency != null && currency.getCode().equals(selectedCurrency.getCode())) {
				onItemClick(currencyList, null, i, 0);
				currencyList.setSelection(i);
				break;
			}
		}
	}

	private enum DeleteState {
		NONE, CLICK, LONG_CLICK
	}
}
