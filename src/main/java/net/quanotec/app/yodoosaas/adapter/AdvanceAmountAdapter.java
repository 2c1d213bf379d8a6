/*
 * Binds each CashAdvance to a list row showing its currency code, its formatted amount, a second
 * formatted amount placed into a string resource, and a currency logo. Row views are inflated once
 * and then reused through a ViewHolder kept in the view tag. The logo is found asynchronously:
 * CurrencyCache resolves the currency code to a Currency, and ImageLoader then draws that
 * currency's logo into the holder's icon view.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.CurrencyCache;
import net.quanotec.app.yodoosaas.entity.CashAdvance;
import net.quanotec.app.yodoosaas.entity.Currency;

public class AdvanceAmountAdapter extends ArrayAdapter<CashAdvance> {

	/**
	 * One set of options is shared by every logo load. RGB_565 bitmaps use half the memory of
	 * ARGB_8888 but drop alpha. Caching on disc and in memory lets rows that scroll back into view
	 * show the logo without downloading it again.
	 */
	private final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()//
			.bitmapConfig(Bitmap.Config.RGB_565)//
			.cacheOnDisc(true)//
			.cacheInMemory(true)//
			.build();

	public AdvanceAmountAdapter(Context context) {
		// The resource id passed to ArrayAdapter is only used by ArrayAdapter's own getView, which
		// this class overrides with its own layout.
		super(context, 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_advance_amount, null);
			holder = new ViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.currencyText = (TextView) convertView.findViewById(R.id.tv_cny);
			holder.amountText = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.tempAmountText = (TextView) convertView.findViewById(R.id.tv_item_advance_amount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CashAdvance ca = getItem(position);

		// The anonymous callback can only capture a final local, so the holder is copied into one
		// before the lookup starts.
		final ViewHolder finalHolder = holder;
		CurrencyCache.getInstance(getContext()).getCurrencyByCode(ca.getCurrency(), new HttpRequest.ResponseCallback<Currency>() {
			@Override
			public void onSuccess(final Currency currency) {
				ImageLoader.getInstance().displayImage(currency.getLogo(), finalHolder.iconView, displayOptions);
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {

			}
		});

		holder.currencyText.setText(ca.getCurrency());
		holder.amountText.setText(CommonConfig.amountFormat.format(ca.getAmount()));
		String str = getContext().getString(R.string.advance_item_amount);
		String formatStr = CommonConfig.amountFormat.format(ca.getTempAmount());

		// advance_item_amount is used as a format pattern, and the formatted temporary amount is
		// its single argument.
		holder.tempAmountText.setText(String.format(str, formatStr));

		return convertView;
	}

	static class ViewHolder {
		ImageView iconView;
		TextView amountText;
		TextView currencyText;
		TextView tempAmountText;
	}
}
