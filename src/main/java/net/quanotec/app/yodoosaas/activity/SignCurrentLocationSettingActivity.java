/*
 * Lets the user search a list of places handed over in the intent and pick one. initData pairs the
 * "titleLists" and "locationList" extras by index into allLocations; each text change filters them
 * by address and sets a new list adapter over the matches. Tapping a row returns its title and
 * address with result code 0 and finishes, while cancel finishes without setting a result.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quanotec.app.base.view.ClearEditText;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 输入关键字搜索地点.
 */
public class SignCurrentLocationSettingActivity extends BaseActivity {

	/**
	 * Caches the two text views of a row so recycled rows skip findViewById.
	 */
	static class PoiViewHolder {
		TextView nameView;
		TextView addressView;
	}

	class PoiItem2 {
		String title;
		String location;

		public PoiItem2() {

		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

	}

	/**
	 * Shows the name and address of each item; a null list counts as empty.
	 */
	class PoiAdapter extends BaseAdapter {

		private Context context;
		private List<PoiItem2> items;

		public PoiAdapter(Context context, List<PoiItem2> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			if (items == null) {
				return 0;
			}
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PoiViewHolder holder;
			// New rows are inflated once and tagged with their holder; a recycled convertView
			// reuses the holder in its tag.
			if (convertView == null) {
				holder = new PoiViewHolder();
				convertView = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.item_sign_poi_key_location, parent,
								false);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_sign_poi_key_name);
				holder.addressView = (TextView) convertView
						.findViewById(R.id.tv_sign_poi_key_address);
				convertView.setTag(holder);
			} else {
				holder = (PoiViewHolder) convertView.getTag();
			}
			holder.nameView.setText(items.get(position).getTitle());
			holder.addressView.setText(items.get(position).getLocation());
			return convertView;
		}
	}

	@ViewInject(R.id.sign_location_search_title)
	private View searchTitleView;
	@ViewInject(R.id.et_sign_location_kty_search)
	private ClearEditText searchInput;

	@ViewInject(R.id.lv_sign_location_poi)
	private ListView poiListView;

	private ArrayList<PoiItem2> allLocations;

	private List<PoiItem2> matchedLocations;

	@ViewInject(R.id.btn_sign_location_title_cancle)
	private TextView cancelButton;

	private int actionBarHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_location_serach);

	}

	/**
	 * On each focus change the support action bar's height is read, the bar is hidden and the
	 * search title gets that same height, so the title takes the bar's place.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		actionBarHeight = getSupportActionBar().getHeight();
		getSupportActionBar().hide();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, actionBarHeight);
		searchTitleView.setLayoutParams(lp);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		ArrayList<String> titleList = getIntent().getStringArrayListExtra(
				"titleLists");
		ArrayList<String> addressList = getIntent().getStringArrayListExtra(
				"locationList");
		allLocations = new ArrayList<PoiItem2>();
		// The two extras are parallel lists in which entry i of each forms one place, so
		// locationList needs at least as many entries as titleLists.
		for (int i = 0; i < titleList.size(); i++) {
			PoiItem2 poiItem2 = new PoiItem2();
			poiItem2.setTitle(titleList.get(i));
			poiItem2.setLocation(addressList.get(i));
			allLocations.add(poiItem2);
		}

		for (PoiItem2 item : allLocations) {
			Log.i("test", item.getTitle());
		}
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// Each change trims the text, filters again and sets a fresh adapter;
				// matchedLocations is replaced at the same time so clicks index the list the
				// adapter shows.
				String content = s.toString().trim();
				matchedLocations = filterLocations(content);
				poiListView.setVisibility(View.VISIBLE);
				PoiAdapter adapter = new PoiAdapter(
						SignCurrentLocationSettingActivity.this,
						matchedLocations);
				poiListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent i = new Intent();
				// position indexes matchedLocations, the list behind the current adapter.
				i.putExtra("title", matchedLocations.get(position).getTitle());
				i.putExtra("Location", matchedLocations.get(position)
						.getLocation());
				// Result code 0 with the extras "title" and "Location" hands the chosen place
				// back.
				setResult(0, i);
				finish();

			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Matches on the address only, never the title, as a case-insensitive substring: "road"
	 * matches "North Road 5". An empty keyword matches every place, so clearing the box lists them
	 * all.
	 */
	private List<PoiItem2> filterLocations(String keywords) {
		List<PoiItem2> matches = new ArrayList<PoiItem2>();

		// 关键字按普通文本匹配，不作为正则表达式解析.
		Pattern pattern = Pattern.compile(Pattern.quote(keywords), Pattern.CASE_INSENSITIVE);
		for (int i = 0; i < allLocations.size(); i++) {
			Matcher matcher = pattern.matcher(allLocations.get(i).getLocation());
			if (matcher.find()) {
				matches.add(allLocations.get(i));
			}
		}
		return matches;
	}
}
