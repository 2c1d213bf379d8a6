/*
 * Grid cells for cost categories, each showing the category name and, when one exists, its icon.
 * Every call inflates a new cell and sizes it to the host activity's screen width divided by the
 * dialog's column count, so the context must be a BaseActivity.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.controller.CostCateManager;
import net.quanotec.app.yodoosaas.entity.CostCate;
import net.quanotec.app.yodoosaas.view.CostCateDialog;

public class CostCateAdapter extends ArrayAdapter<CostCate> {

	public CostCateAdapter(Context context) {
		super(context, 1);
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// convertView is replaced on every call, which is why the ViewHolder lint warning is
		// suppressed above.
		convertView = View.inflate(getContext(), R.layout.item_cost_cate, null);
		holder = new ViewHolder();
		holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
		holder.name = (TextView) convertView.findViewById(R.id.tv_name);
		convertView.setTag(holder);

		// Integer division: for example, a 1080-pixel screen and 4 columns give 270-pixel cells.
		final int width = ((BaseActivity) getContext()).screenWidth
				/ CostCateDialog.columnCount;
		convertView.setLayoutParams(new AbsListView.LayoutParams(width,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

		final CostCate costCate = getItem(position);
		holder.name.setText(costCate.getName());
		// The icon is recomputed from the category type on each bind and written back onto the
		// item. A result of 0 means no icon, and the image is hidden.
		costCate.setDrawableTop(CostCateManager.getDrawableRes(costCate
				.getType()));

		final int draw = costCate.getDrawableTop();
		if (draw == 0) {
			holder.icon.setVisibility(View.GONE);
		} else {
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(draw);
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
