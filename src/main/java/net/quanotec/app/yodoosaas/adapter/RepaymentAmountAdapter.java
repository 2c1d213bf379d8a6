/*
 * Lists advance amounts per currency: each row shows the currency code, the amount formatted with
 * CommonConfig.amountFormat, and the currency's logo. The logo arrives later: CurrencyCache looks
 * the currency up by code, and on success Universal Image Loader draws its logo URL into the row's
 * icon using options shared by all rows.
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
import net.quanotec.app.yodoosaas.entity.AdvanceInfo;
import net.quanotec.app.yodoosaas.entity.Currency;

public class RepaymentAmountAdapter extends ArrayAdapter<AdvanceInfo> {

	private DisplayImageOptions imageOptions;

	public RepaymentAmountAdapter(Context context) {
		super(context, 1);
		// One options object for all rows: RGB_565 bitmaps, cached in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true)
				.cacheInMemory(true).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RepaymentViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_repayment_amount, null);
			holder = new RepaymentViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.cny = (TextView) convertView.findViewById(R.id.tv_cny);
			convertView.setTag(holder);
		} else {
			holder = (RepaymentViewHolder) convertView.getTag();
		}
		
		// The amount view is hidden on every bind; the amount is shown in the cny view.
		holder.amount.setVisibility(View.GONE);
		
		AdvanceInfo info = getItem(position);
		final RepaymentViewHolder finalHolder = holder;
		CurrencyCache currencyCache = CurrencyCache.getInstance(getContext());
		// The callback draws into the icon of the row view it was bound for; a failed lookup
		// leaves the icon as it was.
		currencyCache.getCurrencyByCode(info.getCurrency(), new HttpRequest.ResponseCallback<Currency>() {

			@Override
			public void onSuccess(Currency currency) {
				ImageLoader.getInstance().displayImage(currency.getLogo(), finalHolder.icon, imageOptions);
			}

			@Override
			public void onFailure(int statusCode, String msg) {
			}
		});
		holder.name.setText(info.getCurrency());
		holder.cny.setText(CommonConfig.amountFormat.format(info.getAmount()));
		return convertView;
	}

	static class RepaymentViewHolder {
		ImageView icon;
		TextView name;
		TextView amount;
		TextView cny;
	}
}
