/*
 * Shows and edits two integer settings, goWorkAheadTime and offWorkLaterTime, read from the launch
 * bundle. Their labels come from SignUtils.getHoursLabel. Each row opens a SelectListCenterMenu
 * filled from R.array.sign_attendance_time, and a pick stores the item's position as the new
 * value. Confirm returns both values in an Intent with result code 1. When "isAdmin" is false, the
 * confirm button is hidden and the rows ignore taps, so the screen is read-only.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.sign.SignUtils;
import net.quanotec.app.yodoosaas.sign.ui.SelectListCenterMenu;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class SignAttendanceTimeSettingActivity extends BaseActivity{

	
	@ViewInject(R.id.rl_ahead_time) 	private RelativeLayout goWorkAheadRow;
	@ViewInject(R.id.rl_later_time) 	private RelativeLayout offWorkLaterRow;
	
	@ViewInject(R.id.tv_ahead_time)	 	private TextView goWorkAheadText;
	@ViewInject(R.id.tv_later_time) 	private TextView offWorkLaterText;
	
	@ViewInject(R.id.tv_ahead_time_tips) private TextView goWorkAheadTipsText;
	@ViewInject(R.id.tv_later_time_tips) private TextView offWorkLaterTipsText;
	
	private Button saveButton;
	
	private SelectListCenterMenu goWorkAheadMenu;
	private SelectListCenterMenu offWorkLaterMenu;
	
	private int selectedColor;
	/**
	 * Holds a menu position, not minutes or hours. For example, picking the third item stores 2.
	 */
	private int goWorkAheadTime;
	private int offWorkLaterTime;
	
	private boolean isAdmin;
	
	protected final int requestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_attendance_time);
    }

	
    @Override
    public void initData(Bundle savedInstanceState) {
    	 // 初始化标题
    	setTitle(R.string.sign_title_sign_setting);
    	setBackTitleRes(R.string.sign_btn_back);
    	saveButton = getRightButton();
    	saveButton.setText(R.string.sign_sure);
    	saveButton.setVisibility(View.VISIBLE);
    	
    	goWorkAheadMenu = new SelectListCenterMenu(self);
		offWorkLaterMenu = new SelectListCenterMenu(self);
        
    }
    
	@Override
    public void initListener(Bundle savedInstanceState) {
		// Bundle.getBoolean gives false when the key is missing, so the default is the read-only
		// view.
		isAdmin = getIntentBundle().getBoolean("isAdmin");
		if (!isAdmin) {
			saveButton.setVisibility(View.GONE);
		}
		
		// Missing keys read as 0. The same integer becomes the starting label through
		// getHoursLabel.
		goWorkAheadTime = getIntentBundle().getInt("goWorkAheadTime");
		offWorkLaterTime = getIntentBundle().getInt("offWorkLaterTime");
		
		goWorkAheadText.setText(SignUtils.getHoursLabel(self, goWorkAheadTime));
		offWorkLaterText.setText(SignUtils.getHoursLabel(self, offWorkLaterTime));
		
		goWorkAheadTipsText.setText(getString(R.string.sign_btn_before_gotoWork) + SignUtils.getHoursLabel(self, goWorkAheadTime)
				+ getString(R.string.sign_btn_open_office_attendance_channel));
		offWorkLaterTipsText.setText(getString(R.string.sign_btn_after_offWork) + SignUtils.getHoursLabel(self, offWorkLaterTime)
				+ getString(R.string.sign_btn_close_office_attendance_channel));
		
		goWorkAheadMenu.setItemsFromResource(R.array.sign_attendance_time);
		offWorkLaterMenu.setItemsFromResource(R.array.sign_attendance_time);
		
		// Applied only to a value the user has picked, so untouched labels keep the layout's
		// color.
		selectedColor = getResources().getColor(R.color.item_have_select);
    }
	

	@Override
	public void initEvents(Bundle savedInstanceState) {
		
		// 保存按钮
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both values are always returned, including one the user did not change.
				Intent intent =new Intent();
				intent.putExtra("goWorkAheadTime", goWorkAheadTime);
				intent.putExtra("offWorkLaterTime",offWorkLaterTime);
                setResult(1,intent);
                finish();
			}
		});
		
		// 上班提前
		goWorkAheadRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isAdmin) {
					goWorkAheadMenu.show();
				}
			}
		});
		
		// 下班延后
		offWorkLaterRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isAdmin) {
					offWorkLaterMenu.show();
				}
            }
		});
		
		goWorkAheadMenu.setOnSingleSelectListener(new SelectListCenterMenu.OnSingleSelectListener() {

			@Override
			public void onSelect(SelectListCenterMenu menu, int position) {
				// The value is the position, while the label and tip use the item text returned by
				// getItem2 for that position. The tip is rebuilt the same way as in initListener,
				// with the before-work text, the item text and the channel text.
				goWorkAheadTime = position;
				String item = menu.getItem2(position);
				goWorkAheadText.setText(item);
				goWorkAheadTipsText.setText(getString(R.string.sign_btn_before_gotoWork) + item
						+ getString(R.string.sign_btn_open_office_attendance_channel));
				goWorkAheadText.setTextColor(selectedColor);
				goWorkAheadMenu.dismiss();
			}
		});

		offWorkLaterMenu.setOnSingleSelectListener(new SelectListCenterMenu.OnSingleSelectListener() {

			@Override
			public void onSelect(SelectListCenterMenu menu, int position) {
				// Same handling as the go-work menu. The position is stored and its item text is
				// shown in the label and the closing-channel tip.
				offWorkLaterTime = position;
				String item = menu.getItem2(position);
				offWorkLaterText.setText(item);
				offWorkLaterTipsText.setText(getString(R.string.sign_btn_after_offWork) + item
						+ getString(R.string.sign_btn_close_office_attendance_channel));
				offWorkLaterText.setTextColor(selectedColor);
				offWorkLaterMenu.dismiss();
			}
		});
		
	}

}
