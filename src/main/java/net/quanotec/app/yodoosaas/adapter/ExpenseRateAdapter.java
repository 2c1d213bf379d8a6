/*
 * Rows of progress bars whose colour cycles green, yellow, red by position. The string items are
 * not displayed, so only their count and order matter.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.util.DrawableUtil;

public class ExpenseRateAdapter extends ArrayAdapter<String> {

	public ExpenseRateAdapter(Context context) {
		// getView inflates its own layout, so the resource id passed here is not used for list
		// rows.
		super(context, 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_expense_rate, null);
			holder = new ViewHolder();
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Drawable drawable;
		// For example, positions 0, 3 and 6 are green, 1 and 4 are yellow, and 2 and 5 are red.
		if (position % 3 == 0) {
			drawable = DrawableUtil.getDrawable(getContext(), R.drawable.shape_green_seek_bar);
		} else if (position % 3 == 1) {
			drawable = DrawableUtil.getDrawable(getContext(), R.drawable.shape_yellow_seek_bar);
		} else {
			drawable = DrawableUtil.getDrawable(getContext(), R.drawable.shape_red_seek_bar);
		}
		// The same drawable is set for both determinate and indeterminate modes, so the colour
		// holds whichever mode the layout uses.
		holder.progressBar.setProgressDrawable(drawable);
		holder.progressBar.setIndeterminateDrawable(drawable);

		return convertView;
	}

	static class ViewHolder {
		ProgressBar progressBar;
	}
}
