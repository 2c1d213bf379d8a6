/*
 * Lets the user type a place keyword, asks the AMap input-tips service for suggestions on each
 * text change, and lists each suggestion's name and district. The tips callback stores the
 * returned list in the tips field and builds a fresh TipAdapter over that same list, so a row
 * position in the list view indexes straight into tips. Picking a tip that has coordinates returns
 * its latitude, longitude, name and district to the caller under the "poi" extra with result code
 * 1. Tapping the backdrop or the cancel text closes the screen without setting a result.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.view.ClearEditText;

public class ActivityWorkLocationSearch extends BaseActivity {
    private View searchTitleView;
    private View mainView;
    private TextView cancelButton;
    private ClearEditText searchInput;
    private ListView poiList;
    /**
     * Latest suggestion list from a successful tips callback; the item click handler reads it by
     * row position, so it must stay the list the current adapter shows.
     */
    private List<Tip> tips;
    /**
     * Captured from the support action bar before hiding it, so the custom search header can take
     * over the same height.
     */
    private int actionBarHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_location_serach);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, gaining or losing. The height is read before hide() so the
        // header below is sized to the bar it replaces.
        actionBarHeight = getSupportActionBar().getHeight();
        getSupportActionBar().hide();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, actionBarHeight);
        searchTitleView.setLayoutParams(lp);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.sign_lable_location_litter_set);
        setBackTitleRes(R.string.sign_cancle);

        searchTitleView = findViewById(R.id.sign_location_search_title);
        cancelButton = (TextView) findViewById(R.id.btn_sign_location_title_cancle);
        searchInput = (ClearEditText) findViewById(R.id.et_sign_location_kty_search);
        poiList = (ListView) findViewById(R.id.lv_sign_location_poi);
        mainView = findViewById(R.id.v_main);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        poiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Valid because the adapter was built over this same list object when tips was
                // assigned.
                Tip tip = tips.get(position);
                Bundle bundle = new Bundle();
                // A tip without a point cannot be returned as a location, so the user is warned
                // and the screen stays open for another pick.
                if (tip.getPoint() == null) {
                    showToast(self.getString(R.string.sign_toast_location_error));
                } else {
                    // The caller reads these key strings back from the "poi" bundle, so they must
                    // stay spelled exactly as written here.
                    bundle.putDouble("tip_latitude", tip.getPoint().getLatitude());
                    bundle.putDouble("tip_longtitude", tip.getPoint().getLongitude());
                    bundle.putString("tip_title", tip.getName());
                    bundle.putString("tip_address", tip.getDistrict());
                    Intent intent = new Intent();
                    intent.putExtra("poi", bundle);
                    // Result code 1 with the "poi" extra is the only success path; the other exits
                    // call finish() without a result.
                    setResult(1, intent);
                    finish();
                }
            }
        });
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed keyword for the request; the untrimmed field text goes along as the
                // second argument.
                String strKey = s.toString().trim();
                // 使用关键字提示调用
                Inputtips inputtips = new Inputtips(getApplicationContext(),
                        new Inputtips.InputtipsListener() {
                            @Override
                            public void onGetInputtips(List<Tip> tiplistInit, int rCode) {
                                // Only code 0 updates the list; any other code keeps the previous
                                // suggestions on screen.
                                if (rCode == 0) {
                                    tips = tiplistInit;
                                    List<String> listString = new ArrayList<String>();
                                    for (int i = 0; i < tiplistInit.size(); i++) {
                                        listString.add(tiplistInit.get(i).getName());
                                    }
                                    // A new adapter per response, rather than updating the old
                                    // one, keeps the adapter's list and tips the same object.
                                    TipAdapter tipAdapter = new TipAdapter(tiplistInit);
                                    poiList.setAdapter(tipAdapter);
                                    poiList.setVisibility(View.VISIBLE);
                                    tipAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                try {
                    inputtips.requestInputtips(strKey, searchInput.getText().toString());
                } catch (AMapException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Binds each tip to one row, showing its name over its district.
     */
    class TipAdapter extends BaseAdapter {
        /**
         * Shared across getView calls and reassigned on each one, so it only ever holds the
         * current row's holder.
         */
        ViewHolder holder = null;
        private List<Tip> tipList;

        public TipAdapter(List<Tip> tipList) {
            this.tipList = tipList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means no recycled row is available, so a row is inflated and its
            // two text views are looked up once and kept in a holder.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater mInflater = (LayoutInflater) ActivityWorkLocationSearch.this
                        .getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.item_sign_poi_key_location, parent, false);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_sign_poi_key_name);
                holder.addressText = (TextView) convertView
                        .findViewById(R.id.tv_sign_poi_key_address);

                // 将 holder 绑定到 convertView，复用
                convertView.setTag(holder);
            } else {
                // 从 converView 中
                // 获取 holder
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameText.setText(tipList.get(position).getName());
            holder.addressText.setText(tipList.get(position).getDistrict());
            return convertView;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the list view shows nothing rather than
            // throwing.
            return tipList == null ? 0 : tipList.size();
        }

        @Override
        public Object getItem(int position) {
            // Row lookups here go through tips in the click handler, not through the adapter, so
            // this and getItemId are not relied on.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

    /**
     * Static, so it holds no reference to the activity, only the two text views of one inflated
     * row.
     */
    static class ViewHolder {
        TextView nameText;
        TextView addressText;
    }

}
