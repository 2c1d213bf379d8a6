/*
 * Bottom-sheet single-choice list of strings. Tapping a row moves the highlight, and any view
 * other than the cancel button closes the dialog and reports the selected index and string. The
 * dialog's selectedIndex and the inner adapter's selectedPosition are kept equal and both start at
 * 0. So the first item is reported unless selectedKey matches an item or the user taps another
 * row. The list given to the constructor is shared with the adapter, not copied here.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

public class VehicleChooseDialog2 extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private VehicleAdapter2 adapter;
	private List<String> items;
	private OnVehicleChosenListener listener;
	/**
	 * Starts at 0, the same default as the adapter's selectedPosition, so the two agree before any
	 * match or tap.
	 */
	private int selectedIndex = 0;
	private ListView listView;

	public interface OnVehicleChosenListener {
		void onItemChosen(int index, String item);
	}

	public VehicleChooseDialog2(Context context, List<String> items,
			String selectedKey) {
		super(context, R.style.bottom_menu);
		this.items = items;
		setContentView(R.layout.view_vehicle_choose_dialog);
		Button sureButton = (Button) findViewById(R.id.btn_sure);
		Button cancelButton = (Button) findViewById(R.id.btn_cancel);
		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_vehicle);
		adapter = new VehicleAdapter2(context, this.items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// A null, empty or unmatched key keeps index 0; with duplicates the first equal item is
		// chosen.
		if (!TextUtils.isEmpty(selectedKey)) {
			for (int i = 0; i < this.items.size(); i++) {
				String item = this.items.get(i);
				if (selectedKey.equals(item)) {
					adapter.setSelectedPosition(i);
					selectedIndex = i;
					break;
				}
			}
		}
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the listener runs, and only the cancel button skips the
		// report.
		dismiss();
		if (v.getId() == R.id.btn_cancel) {
			return;
		}
		if (listener != null) {
			listener.onItemChosen(selectedIndex, items.get(selectedIndex));
		}
	}

	public void setListener(OnVehicleChosenListener listener) {
		this.listener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the highlight moves here; nothing is reported until the dialog is confirmed.
		adapter.setSelectedPosition(position);
		selectedIndex = position;
	}

	public class VehicleAdapter2 extends BaseAdapter {
		private List<String> items;
		private Context context;
		private int selectedPosition;

		public VehicleAdapter2(Context context, List<String> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row returns id 0, so rows are told apart by position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and reused through the ViewHolder tag, so the icon
			// visibility, text and selected state are reset on every call to avoid stale values
			// from a recycled row.
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.item_vehicle, null);
				holder = new ViewHolder();
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.iconView.setVisibility(View.GONE);
			final String item = items.get(position);
			holder.nameView.setText(item);
			// The highlight is the TextView's selected state, so the row layout's state-dependent
			// resources decide how it looks.
			holder.nameView.setSelected(position == selectedPosition);
			return convertView;
		}

		public void setSelectedPosition(int selectedPosition) {
			this.selectedPosition = selectedPosition;
			// notifyDataSetChanged rebinds the visible rows, which clears the old highlight and
			// draws the new one.
			notifyDataSetChanged();
		}
	}

	/**
	 * Caches one row's views, stored as the row's tag so findViewById runs once per inflated row.
	 */
	class ViewHolder {
		ImageView iconView;
		TextView nameView;
	}

}
