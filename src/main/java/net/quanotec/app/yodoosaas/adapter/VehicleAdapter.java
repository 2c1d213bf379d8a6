/*
 * Shows a list of travel means, each with a remote icon and a name, and lets one entry be marked
 * selected. A boolean array parallel to the items holds the selection. Both addAll overloads
 * replace that array with an empty one sized to the new item count. setSelectedPosition marks one
 * index and refreshes the list.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yodoo.fkb.brcc.android.R;

import java.util.Collection;

import net.quanotec.app.yodoosaas.entity.StaticData;

public class VehicleAdapter extends ArrayAdapter<StaticData.TravelBean> {
	
	/**
	 * Routes the varargs form through addBeans, so the selection array is resized along with the
	 * items.
	 */
	@Override
	public void addAll(StaticData.TravelBean... objects) {
		addBeans(objects);
	};
	
	class VehicleViewHolder {
		TextView tvName;
		ImageView ivIcon;
	}

	private boolean[] selected = {};
	/**
	 * Icons load as RGB_565 bitmaps and are cached both in memory and on disk.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.build();

	public VehicleAdapter(Context context) {
		super(context, 1);
	}

	/**
	 * A position past the last index is ignored. A negative position passes the check but matches
	 * no index, so it clears every selection.
	 */
	public void setSelectedPosition(int position) {
		int length = selected.length;
		if (position <= length - 1) {
			for (int i = 0; i < length; i++) {
				selected[i] = i == position;
			}
			notifyDataSetChanged();
		}
	}
	
	public void addBeans(StaticData.TravelBean ...objects){
		if(objects != null){
			// The selection array is replaced with one sized to all items, and all
			// earlier selection is cleared.
			selected = new boolean[getCount() + objects.length];
			// Calls ArrayAdapter's own varargs addAll rather than the override above, so it does
			// not loop back into addBeans.
			super.addAll(objects);
		}
	}

	@Override
	public void addAll(Collection<? extends StaticData.TravelBean> collection) {
		if(collection != null) {
			// The array is sized before the items are added, so getCount plus the collection size
			// equals the new item count.
			selected = new boolean[getCount() + collection.size()];
			super.addAll(collection);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VehicleViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_vehicle,
					null);
			holder = new VehicleViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (VehicleViewHolder) convertView.getTag();
		}

		StaticData.TravelBean bean = getItem(position); 
		String url = bean.getLog();
		if (TextUtils.isEmpty(url)) {
			holder.ivIcon.setVisibility(View.GONE);
		} else {
			holder.ivIcon.setVisibility(View.VISIBLE);
		}
		ImageLoader.getInstance().displayImage(url,holder.ivIcon,displayOptions);
		holder.tvName.setText(bean.getName());
		// Reads the selection by position, so the array must cover every item being shown.
		boolean b = selected[position];
		holder.ivIcon.setSelected(b);
		holder.tvName.setSelected(b);
		return convertView;
	}
}
