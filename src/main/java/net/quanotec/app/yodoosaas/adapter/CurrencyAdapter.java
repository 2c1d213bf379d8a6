/*
 * Currency chooser list. Each row loads the currency logo from its URI through Universal Image
 * Loader and shows the currency code, and the row at selectedIndex gets the selected state on its
 * icon.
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

import net.quanotec.app.yodoosaas.entity.Currency;

public class CurrencyAdapter extends ArrayAdapter<Currency> {

	/**
	 * Starts at 0, so the first row shows as selected until another index is set; the setter
	 * redraws at once.
	 */
	private int selectedIndex;

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}

	/**
	 * RGB_565 uses two bytes per pixel instead of four for ARGB_8888. Logos are cached both on
	 * disk and in memory, so scrolling back does not fetch them again.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
			.cacheOnDisc(true).cacheInMemory(true).build();

	public CurrencyAdapter(Context context) {
		super(context, 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_currency, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Currency o = getItem(position);
		final String logo = o.getLogo();

		// Called on every bind so that a recycled row's image view is pointed at the current logo.
		ImageLoader.getInstance().displayImage(logo, holder.icon, displayOptions);
		holder.icon.setSelected(selectedIndex == position);
		holder.name.setText(o.getCode());

		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
