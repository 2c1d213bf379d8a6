/*
 * Shows a searchable list of airlines, sorted by pinyin initial, for ChooseAirlineActivity and
 * sends the picked one back to it. initData finds the views and the host activity. initListener
 * builds name/code models for the domestic or international set, sorts them and hands them to the
 * adapter with the matching logo and code arrays. initEvents then wires list taps, side-bar
 * letters and the host's search box. Typing refilters the shared sortModels into the adapter, and
 * a tap returns the name and code as the activity result and finishes the host.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.ChooseAirlineActivity;
import net.quanotec.app.yodoosaas.adapter.SortModelAdapter;
import net.quanotec.app.yodoosaas.entity.SortModel;
import net.quanotec.app.yodoosaas.util.PinyinHelper;
import net.quanotec.app.yodoosaas.util.SortModelComparator;
import net.quanotec.app.yodoosaas.view.SideBarView;

public class AirlineListFragment extends BaseFragment implements TextWatcher, AdapterView.OnItemClickListener,
        SideBarView.OnTouchingLetterChangedListener {

    private SortModelAdapter      adapter;
    private ListView              airlineList;
    private TextView   			dialogText;
    private SideBarView			sideBar;
    /**
     * The full, sorted list for the chosen airline type; filtering always starts from it and never
     * changes its contents.
     */
    private List<SortModel> sortModels;
    
    /**
     * 汉字转换成拼音的类
     */
    private PinyinHelper characterParser;
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private SortModelComparator pinyinComparator;

    //国内航空公司图标
    public static final int[] chinaAirlineLogos = {R.drawable.aokai,R.drawable.chunqiu,R.drawable.chengdu,R.drawable.changlong,R.drawable.daxinhua,
    	R.drawable.donghai,R.drawable.dongfang,R.drawable.huaxia,R.drawable.hainan,R.drawable.hebei,R.drawable.jixiang,R.drawable.kunming,R.drawable.nanfang,
    	R.drawable.qingdao,R.drawable.ruili,R.drawable.sichuan,R.drawable.shanghai,R.drawable.shoudu,R.drawable.shandong,R.drawable.shenzhen,R.drawable.tianjin,
    	R.drawable.xiangpeng,R.drawable.xingfu,R.drawable.xiamen,R.drawable.xibu,R.drawable.xizang,R.drawable.yingan,R.drawable.zhongguo,R.drawable.zhonghua,R.drawable.zhongguolianhang
    };
    
    //国际航空公司图标
    public static final int[] internationalAirlineLogos ={R.drawable.alianqiu,R.drawable.aisaiebiya,R.drawable.atihade,R.drawable.aomen,R.drawable.aozhou,
    	R.drawable.beiou,R.drawable.changrong,R.drawable.deguohansha,R.drawable.dahan,R.drawable.eluosi,R.drawable.faguo,R.drawable.fenlan,R.drawable.fuxing,
    	R.drawable.feilvbin,R.drawable.guotai,R.drawable.ganglong,R.drawable.helanhuangjia,R.drawable.hanya,R.drawable.jianada,R.drawable.kataer,R.drawable.lironjg,
    	R.drawable.meiguo,R.drawable.moxige,R.drawable.meiguodamei,R.drawable.maerdaifu,R.drawable.malaixiya,R.drawable.maolvqiusi,R.drawable.meiguolianhe,R.drawable.quanri,
    	R.drawable.riben,R.drawable.ruili,R.drawable.taiguo,R.drawable.tuerqi, R.drawable.weizhen,R.drawable.xiangang, R.drawable.xinxilan,R.drawable.xinjiapo, 
    	R.drawable.yindu,R.drawable.yidali,R.drawable.yingguo, R.drawable.yazhou,R.drawable.yinni,R.drawable.yuenan
     };
    /**
     * Host activity cast in initData; initEvents reads its searchEditText and onItemClick ends it,
     * so this fragment only works inside ChooseAirlineActivity.
     */
    private ChooseAirlineActivity airlineActivity;
    /**
     * 0 selects the domestic arrays; any other value selects the international ones.
     */
    private int airlineType;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_sort_list, container, false);
        
    }
    @Override
    public void initData(Bundle savedInstanceState) {
    	characterParser = PinyinHelper.getInstance();
		pinyinComparator = new SortModelComparator();
		airlineList = (ListView) findView(R.id.lvCountry);
		dialogText = (TextView) findView(R.id.dialog);
		sideBar = (SideBarView) findView(R.id.sideBarView);
		sideBar.setTextView(dialogText);
		
		// Throws ClassCastException if the host is any other activity.
		airlineActivity = (ChooseAirlineActivity) getActivity();
		
    }
    
    @Override
    public void initListener(Bundle savedInstanceState) {
    	final String[] airport_chinaAirlineCode = getResources().getStringArray(
    			R.array.china_airline_code);
        final String[] airport_internationalAirlineCode = getResources().getStringArray(
    			R.array.international_airline_code);
    	// Bundle.getInt returns 0 when the key is missing, so a fragment created without "status"
    	// shows domestic airlines.
    	airlineType = getArguments().getInt("status");
    	//判断是国内还是国际航空公司
    	if(airlineType == 0) {
    		// The logos and codes given to the adapter are parallel arrays picked for the same
    		// type. They must stay in the same order as each other and as the name array; each
    		// model takes its code before sorting, and the adapter finds its logo by that code.
    		sortModels = buildSortModels(getResources().getStringArray(R.array.china_airline), airport_chinaAirlineCode);
    	} else {
    		// codes must have at least as many entries as the name array, since buildSortModels
    		// indexes both with the same i.
    		sortModels = buildSortModels(getResources().getStringArray(R.array.international_airline), airport_internationalAirlineCode);
    	}
		// 根据a-z进行排序源数据
		Collections.sort(sortModels, pinyinComparator);
		// The adapter is built here, so onItemClick, onTouchingLetterChanged and filtering need
		// initListener to have run first.
		adapter = new SortModelAdapter(getBaseActivity(), sortModels);
		adapter.setIconResIds(airlineType == 0 ?chinaAirlineLogos : internationalAirlineLogos);
		adapter.setCodes(airlineType == 0 ?airport_chinaAirlineCode : airport_internationalAirlineCode);
		airlineList.setAdapter(adapter);
        
    }
    
    @Override
    public void initEvents(Bundle savedInstanceState) {
		// Runs after initData and initListener: it uses airlineActivity from the former and the
		// adapter filled by the latter.
		airlineList.setOnItemClickListener(this);
        sideBar.setOnTouchingLetterChangedListener(this);
        airlineActivity.searchEditText.addTextChangedListener(this);
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// position indexes the adapter's current list, which is the filtered one while a search is
		// active, not sortModels.
		SortModel model = (SortModel) adapter.getItem(position);
		Intent intent = new Intent();
		intent.putExtra("name", model.getName());
		intent.putExtra("code", model.getCode());
		// The caller receives "name" and "code" extras; no result is set if the user leaves
		// without tapping a row.
		airlineActivity.setResult(Activity.RESULT_OK, intent);
		airlineActivity.finish();
	}
	@Override
	public void onTouchingLetterChanged(String s) {
		//该字母首次出现的位置
		int position = adapter.getPositionForSection(s.charAt(0));
		// -1 means no row has that initial, so the list stays where it is instead of jumping.
		if(position != -1){
			airlineList.setSelection(position);
		}
		
	}
	
	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> buildSortModels(String[] date, String[] codes){
		// Models are made in array order; sorting happens afterwards in initListener.
		List<SortModel> mSortList = new ArrayList<SortModel>();
		
		for(int i=0; i<date.length; i++){
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			sortModel.setCode(codes[i]);
			//汉字转换成拼音
			String pinyin = characterParser.getPinyin(date[i]);
			// getPinyin must return at least one character, or substring throws. Only the first
			// letter is kept, uppercased.
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if(sortString.matches("[A-Z]")){
				sortModel.setSortLetters(sortString.toUpperCase());
			}else{
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
		
	}
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterAirlines(String filterStr){
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		
		// An empty search shows sortModels itself rather than a copy.
		if(TextUtils.isEmpty(filterStr)){
			filterDateList = sortModels;
		}else{
			filterDateList.clear();
			for(SortModel sortModel : sortModels){
				String name = sortModel.getName();
				// A row matches when the typed text occurs anywhere in the name, ignoring case, or
				// when the name's pinyin starts with it. For example, "S" keeps every name whose
				// pinyin begins with S, plus any name that contains an "S".
				if(name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1 || characterParser.getPinyin(name).toUpperCase().startsWith(filterStr.toString().toUpperCase())){
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.setList(filterDateList);
	}


	@Override
	public void afterTextChanged(Editable s) {
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every keystroke filters again from the full list, so deleting characters widens the
        // results again.
        filterAirlines(s.toString());
	}
    
    
    
}
