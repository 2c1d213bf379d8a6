/*
 * Lists SortModel entries with a letter header and an optional icon on each row. A row shows its
 * header only when it is the first row whose sort letters start with the same character, so rows
 * sharing a letter must be contiguous for each group to get a single header. setCodes and
 * setIconResIds map each model's code to an icon by array index.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.Arrays;
import java.util.List;

import net.quanotec.app.yodoosaas.entity.SortModel;

public class SortModelAdapter extends BaseAdapter implements SectionIndexer{
	String[] codes;
	int[] iconResIds;
	private List<SortModel> list = null;
	private Context context;
	
	public SortModelAdapter(Context context, List<SortModel> list) {
		this.context = context;
		this.list = list;
	}
	
	/**
	 * setIconResIds and setCodes must both be called before the first getView; a null array throws
	 * there. A non-empty icon array needs one entry per code, in the codes' order; a row's icon is
	 * the one at its model's code.
	 */
	public void setIconResIds(int[] iconResIds){
		this.iconResIds=iconResIds;
		notifyDataSetChanged();
	}
	
	public void setCodes(String[] codes){
		this.codes=codes;
		notifyDataSetChanged();
	}
	
	public void setList(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;

		final SortModel mContent = list.get(position);
		// Row views are reused through the ViewHolder tag, so every property is set on each call;
		// for that reason the catalog's visibility is set in both branches.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_sort, null);
			viewHolder.titleView = (TextView) view.findViewById(android.support.design.R.id.title);
			viewHolder.catalogView = (TextView) view.findViewById(R.id.catalog);
			viewHolder.iconView = (ImageView) view.findViewById(android.support.design.R.id.icon);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}


		// For example, with sort letters "B" at rows 3 and 4, both rows map to section 66 and
		// getPositionForSection(66) returns 3, so only row 3 shows the "B" header.
		int section = getSectionForPosition(position);
		if(position == getPositionForSection(section)){
			viewHolder.catalogView.setVisibility(View.VISIBLE);
			viewHolder.catalogView.setText(mContent.getSortLetters());
		}else{
			viewHolder.catalogView.setVisibility(View.GONE);
		}

		viewHolder.titleView.setText(this.list.get(position).getName());
		// An empty icon array skips icons. A model code that is not in codes gives index -1, and
		// the array access then throws.
		if(iconResIds.length!=0){
			viewHolder.iconView.setImageResource(iconResIds[Arrays.asList(codes).indexOf(mContent.getCode())]);
		}
		return view;

	}


	static final class ViewHolder {
		TextView catalogView;
		TextView titleView;
		ImageView  iconView;
	}



	public int getSectionForPosition(int position) {
		// The section number is the character code of the first sort letter, so "A" gives 65.
		return list.get(position).getSortLetters().charAt(0);
	}

	public int getPositionForSection(int section) {
		// Scans from the top and returns the first match, or -1 when no row starts with that
		// character; a row position never equals -1.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

		@Override
		public Object[] getSections() {
			return null;
		}
	}
