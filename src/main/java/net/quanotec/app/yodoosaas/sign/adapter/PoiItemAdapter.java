/*
 * Lists AMap POI search results, showing each item's snippet as the address and its toString()
 * text as the name. Rows are recycled through a PoiViewHolder kept in each row's tag. The caller's
 * list is held by reference and exposed again through getPoiItems.
 */
package net.quanotec.app.yodoosaas.sign.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.yodoo.fkb.brcc.android.R;

import java.util.List;

public class PoiItemAdapter extends BaseAdapter {
	private List<PoiItem> poiItems;
	private Context context;

	@Override
	public Object getItem(int position) {
		// Delegates to getPoiItem, which reads the list directly, so unlike getCount it needs a
		// non-null list.
		return getPoiItem(position);
	}

	public PoiItemAdapter(Context context, List<PoiItem> poiItems) {
		this.poiItems = poiItems;
		this.context = context;
	}

	public List<PoiItem> getPoiItems() {
		return this.poiItems;
	}

	@Override
	public int getCount() {
		return poiItems == null ? 0 : poiItems.size();
	}

	public PoiItem getPoiItem(int position) {
		return poiItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PoiViewHolder holder;
		// The inflater is fetched from the context on every call, including for recycled rows.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			holder = new PoiViewHolder();
			convertView = inflater.inflate(R.layout.item_sign_poi_search_, parent, false);
			holder.addressText = (TextView) convertView.findViewById(R.id.tv_poi_address);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_poi_name);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_poi_img);
			convertView.setTag(holder);
		} else {
			holder = (PoiViewHolder) convertView.getTag();
			// A recycled row gets its image set INVISIBLE, while a newly inflated row keeps the
			// visibility defined in the layout.
			holder.imageView.setVisibility(View.INVISIBLE);
		}
		holder.addressText.setText(poiItems.get(position).getSnippet());
		holder.nameText.setText(poiItems.get(position).toString());
		return convertView;

	}

}
