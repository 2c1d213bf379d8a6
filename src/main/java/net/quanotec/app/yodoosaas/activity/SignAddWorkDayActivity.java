/*
 * Lets the user tick days of the week, numbered 1 to 7, and hands the sorted numbers back to the
 * screen that opened it. initData sets the title and turns the title bar's right button into a
 * save button. initListener takes each row's second child as its check mark, reads the incoming
 * "choice" list and shows the check of every day already in it. initEvents wires the rows and the
 * save button. Each row flips its check and adds or removes its number in chosenDays, so the check
 * marks and the list must stay in step. Save returns the list under "weekDays".
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Collections;

import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 设置工作日界面
 */
public class SignAddWorkDayActivity extends BaseActivity{
	
	/**
	 * Each row layout must hold its check mark ImageView at child index 1, because initListener
	 * casts getChildAt(1) to ImageView.
	 */
	@ViewInject(R.id.rl_zhouyi)			private RelativeLayout mondayLayout;
	@ViewInject(R.id.rl_zhouer)			private RelativeLayout tuesdayLayout;
	@ViewInject(R.id.rl_3)				private RelativeLayout wednesdayLayout;
	@ViewInject(R.id.rl_4)				private RelativeLayout thursdayLayout;
	@ViewInject(R.id.rl_5)				private RelativeLayout fridayLayout;
	@ViewInject(R.id.rl_6)				private RelativeLayout saturdayLayout;
	@ViewInject(R.id.rl_7)				private RelativeLayout sundayLayout;
	
	private Button saveButton;
	
	private ArrayList<Integer> selectedDays;
	/**
	 * Holds the current selection in click order, so it can be unsorted, for example [5, 1, 3],
	 * until save sorts it. It is the same list object read from the "choice" extra when one was
	 * passed.
	 */
	private ArrayList<Integer> chosenDays;
	
	private ImageView mondayCheck;
	private ImageView tuesdayCheck;
	private ImageView wednesdayCheck;
	private ImageView thursdayCheck;
	private ImageView fridayCheck;
	private ImageView saturdayCheck;
	private ImageView sundayCheck;
	
	private boolean isRemark;
	
	protected final int requestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_select_day);
    }

	
    @Override
    public void initData(Bundle savedInstanceState) {
    	 // 初始化标题
    	boolean remindworkdayRemark = getIntent().getIntExtra("key",0x00) == 100 ? true:false;
    	if (remindworkdayRemark) {
			setTitle(R.string.sign_select_remind_day);// 选择提醒日
		}else {
			setTitle(R.string.sign_select_work_day);// 选择工作日
		}
    	setBackTitleRes(R.string.sign_btn_back);
    	saveButton = getRightButton();
    	saveButton.setText(R.string.sign_save);
    	saveButton.setVisibility(View.VISIBLE);
    }

    
	@Override
    public void initListener(Bundle savedInstanceState) {
		
		mondayCheck = (ImageView) mondayLayout.getChildAt(1);
		tuesdayCheck = (ImageView) tuesdayLayout.getChildAt(1);
		wednesdayCheck = (ImageView) wednesdayLayout.getChildAt(1);
		thursdayCheck = (ImageView) thursdayLayout.getChildAt(1);
		fridayCheck = (ImageView) fridayLayout.getChildAt(1);
		saturdayCheck = (ImageView) saturdayLayout.getChildAt(1);
		sundayCheck = (ImageView) sundayLayout.getChildAt(1);
		
		// A null list means nothing was passed, and the else branch below starts an empty
		// selection. Numbers outside 1 to 7 match no case, so they stay in the list but show no
		// check.
		selectedDays = getIntent().getIntegerArrayListExtra("choice");
		isRemark = getIntent().getBooleanExtra("isRemark",false);
		
		if (selectedDays != null){
			
			this.chosenDays = selectedDays;
			
			for(int i = 0; i<chosenDays.size(); i++){
				switch (chosenDays.get(i)) {
				case 1:
						mondayCheck.setVisibility(View.VISIBLE);
					break;
				case 2:
						tuesdayCheck.setVisibility(View.VISIBLE);
					break;
				case 3:
						wednesdayCheck.setVisibility(View.VISIBLE);
					break;
				case 4:
						thursdayCheck.setVisibility(View.VISIBLE);
					break;
				case 5:
						fridayCheck.setVisibility(View.VISIBLE);
					break;
				case 6:
						saturdayCheck.setVisibility(View.VISIBLE);
					break;
				case 7:
						sundayCheck.setVisibility(View.VISIBLE);
					break;
				}
			}
		}else{
			this.chosenDays = new ArrayList<Integer>();
		}
    }
	
	/**
	 * 排序方法
	 * @param days
	 */
	private void sortDays(ArrayList<Integer> days){
		// Sorts in place, so the caller's list is reordered too; for example [5, 1, 3] becomes [1,
		// 3, 5].
		Collections.sort(days);
		
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		
		// 保存按钮
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty selection is accepted only when the "isRemark" extra was true. With []
				// and isRemark false, the user gets a toast and the screen stays open.
				if(chosenDays.size()>0 || isRemark){
					sortDays(chosenDays);
					Intent intent =new Intent();
					intent.putIntegerArrayListExtra("weekDays", chosenDays);
	                // Result code 1 is passed back. The location screen checks only the request
	                // code and a non-null intent, not this result code.
	                setResult(1,intent);
					finish();
				}else{
					showToast(R.string.sign_btn_without_choose);
				}
				
			}
		});
		
		// 星期一
		mondayLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The check's visibility is the toggle state. A visible check means the day is in
				// the list, so this tap removes it.
				if(mondayCheck.getVisibility() == View.VISIBLE){
					mondayCheck.setVisibility(View.INVISIBLE);
					// Integer.valueOf makes the remove(Object) overload run, which drops the value
					// 1. A plain int would call remove(int index) and drop whatever sits at
					// position 1. Only the first matching element is removed.
					chosenDays.remove(Integer.valueOf(1));
				}else{
					mondayCheck.setVisibility(View.VISIBLE);
					chosenDays.add(Integer.valueOf(1));
				}
			}
		});
		
		// 星期二
		tuesdayLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(tuesdayCheck.getVisibility() == View.VISIBLE){
					tuesdayCheck.setVisibility(View.INVISIBLE);
					chosenDays.remove(Integer.valueOf(2));
				}else{
					tuesdayCheck.setVisibility(View.VISIBLE);
					chosenDays.add(Integer.valueOf(2));
				}
			}
		});
		
		// 星期三
		wednesdayLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(wednesdayCheck.getVisibility() == View.VISIBLE){
					wednesdayCheck.setVisibility(View.INVISIBLE);
					chosenDays.remove(Integer.valueOf(3));
				}else{
					wednesdayCheck.setVisibility(View.VISIBLE);
					chosenDays.add(Integer.valueOf(3));
				}
			}
		});
		
		// 星期四
		thursdayLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(thursdayCheck.getVisibility() == View.VISIBLE){
					thursdayCheck.setVisibility(View.INVISIBLE);
					chosenDays.remove(Integer.valueOf(4));
				}else{
					thursdayCheck.setVisibility(View.VISIBLE);
					chosenDays.add(Integer.valueOf(4));
				}
			}
		});
		
		// 星期五
		fridayLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(fridayCheck.getVisibility() == View.VISIBLE){
					fridayCheck.setVisibility(View.INVISIBLE);
					chosenDays.remove(Integer.valueOf(5));
				}else{
					fridayCheck.setVisibility(View.VISIBLE);
					chosenDays.add(Integer.valueOf(5));
				}
			}
		});
		
		// 星期六
		saturdayLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(saturdayCheck.getVisibility() == View.VISIBLE){
					saturdayCheck.setVisibility(View.INVISIBLE);
					chosenDays.remove(Integer.valueOf(6));
				}else{
					saturdayCheck.setVisibility(View.VISIBLE);
					chosenDays.add(Integer.valueOf(6));
				}
			}
		});
		
		// 星期日
		sundayLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(sundayCheck.getVisibility() == View.VISIBLE){
					sundayCheck.setVisibility(View.INVISIBLE);
					chosenDays.remove(Integer.valueOf(7));
				}else{
					sundayCheck.setVisibility(View.VISIBLE);
					chosenDays.add(Integer.valueOf(7));
				}
			}
		});
	}

}
