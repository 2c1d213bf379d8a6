package net.quanotec.app.yodoosaas.controller;

import android.content.Context;
import android.content.res.Resources;

import com.yodoo.fkb.brcc.android.R;

/**
 *
 *货币帮助类
 *
 */
public class CurrencyController {

	private Context context;

	private static CurrencyController instance;

	private CurrencyController(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the first context it is given. Later calls ignore their argument.
	 */
	public static CurrencyController getInstance(Context context){
		if(instance == null){
			instance = new CurrencyController(context);
		}
		return instance;
	}

	//根据货币枚举获取到货币名称
	public String getCurrencyName(int currencyEnum){
		Resources res = context.getResources();
		String[] obj = res.getStringArray(R.array.settlement_currencies);
		// BILL_CURRENCY maps to array index 0. Every other value, including LOCAL_CURRENCY, maps
		// to index 1, so the resource order must match. Entries read "code name"; the name is
		// what loadCurrencies shows too.
		String item = currencyEnum == CurrencyType.BILL_CURRENCY.getValue() ? obj[0] : obj[1];
		return item.substring(item.indexOf(' ') + 1);
	}

	/**
	 * 同getCurrencyName
	 */
	public String getCurrencyCode(int currencyEnum) {
		return getCurrencyName(currencyEnum);
	}

	/** 币种枚举 */
	public enum CurrencyType{
		/** 账单货币 */
		BILL_CURRENCY(1),
		/** 本地货币 */
		LOCAL_CURRENCY(0);

		private int value;

		CurrencyType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

}
