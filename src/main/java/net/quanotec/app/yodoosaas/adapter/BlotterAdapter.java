/*
 * Lists Blotter entries, each with a name, a formatted amount and a fixed image, under day
 * headers. A row shows a header whenever its day, formatted with chineseDateFormat, differs from
 * the previous row's day, so items ordered by time get exactly one header per day. The header
 * lines follow the header's visibility. The top line appears only between rows of the same day.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.Date;

import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.entity.Blotter;

public class BlotterAdapter extends ArrayAdapter<Blotter> {

	public BlotterAdapter(Context context) {
		super(context, 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_blotter, null);
			holder = new ViewHolder();
			holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
			
			holder.headerTopLine =  convertView.findViewById(R.id.line_header_top);
			holder.topLine =  convertView.findViewById(R.id.line_top);
			holder.bottomLine =  convertView.findViewById(R.id.line_bottom);
			holder.headerLine = convertView.findViewById(R.id.line_header);
			
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.amountText = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.headerText = (TextView) convertView.findViewById(R.id.tv_header);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the last row shows a bottom line.
		boolean isLast = position == getCount() - 1;
		holder.bottomLine.setVisibility(isLast ? View.VISIBLE : View.GONE);
		
		Blotter d = getItem(position);
		
		long time = d.getTime();
		String name = d.getName();
		double amount = d.getAmount();
		// Every row uses the same fixed image, whatever the entry.
		holder.avatarView.setImageResource(R.drawable.img_city_traffic);
		
		String day = CommonConfig.chineseDateFormat.format(new Date(time));
		// The first row has no previous day, so preDay is null, the equals test fails and that row
		// always gets a header.
		String preDay = position==0?null:CommonConfig.chineseDateFormat.format(new Date(getItem(position-1).getTime()));
		if (!day.equals(preDay)) {
			holder.headerText.setVisibility(View.VISIBLE);
			holder.headerText.setText(day);
		} else {
			holder.headerText.setVisibility(View.GONE);
		}
		int visibility = holder.headerText.getVisibility();
		holder.headerLine.setVisibility(visibility);
		holder.headerTopLine.setVisibility(visibility);
		// Example with A and B on day one and C on day two: A gets a header and no top line, B
		// gets no header and a top line, and C gets a header with its top line hidden.
		holder.topLine.setVisibility(visibility == View.VISIBLE||position == 0 ?View.GONE:View.VISIBLE);
		
		holder.nameText.setText(name);
		
		String formatAmout = CommonConfig.amountFormat.format(amount);
		holder.amountText.setText(formatAmout);
		return convertView;
	}

	static class ViewHolder {
		ImageView avatarView;
		View headerTopLine;
		View topLine;
		View bottomLine;
		View headerLine;
		TextView nameText;
		TextView amountText;
		TextView headerText;
	}
}
