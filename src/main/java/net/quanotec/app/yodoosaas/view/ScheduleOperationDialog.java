/*
 * A full-width dialog pinned to the bottom of the screen that asks whether a schedule change
 * applies to the current entry only or to it and later ones. Tapping either scope button hands the
 * matching UpdateScope, along with the dialog, to the registered listener. Every click, including
 * cancel, then dismisses the dialog. The title and both button labels can be replaced from string
 * resources after construction.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.activity.ScheduleDetailActivity;

/**
 * 日程详细中，选择操作范围（当前 / 当前及以后）的弹窗
 */
public class ScheduleOperationDialog extends Dialog {

	private ScheduleOperationListener listener;
	private TextView titleView;
	public ScheduleOperationDialog(Context context) {
		// The window attributes can only be changed after setContentView, so the order matters.
		// MATCH_PARENT width with BOTTOM gravity turns the dialog into a full-width bottom sheet.
		super(context, R.style.bottom_menu);
		setContentView(R.layout.view_schedule_operation_dialog);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
		
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cancel button shares this listener and lands in the default branch, so it
				// dismisses the dialog without calling the listener.
				switch (v.getId()) {
				case R.id.btn_current:
					if(listener != null){
						// The dialog is passed to the listener so that one listener can serve
						// several dialogs.
						listener.onOperationSelected(ScheduleOperationDialog.this, ScheduleDetailActivity.UpdateScope.Currtent);
					}
					break;
				case R.id.btn_current_after:
					if(listener != null){
						listener.onOperationSelected(ScheduleOperationDialog.this, ScheduleDetailActivity.UpdateScope.CurrentAfter);
					}
					break;
				default:
					break;
				}
				
				// The dialog is dismissed after the listener returns, so the listener still sees
				// it showing.
				dismiss();
			}
		};
		// These lookups depend on setContentView having already run earlier in the constructor.
		titleView = ((TextView) findViewById(R.id.tv_title));
		currentButton = ((TextView) findViewById(R.id.btn_current));
		currentAfterButton = ((TextView) findViewById(R.id.btn_current_after));
		findViewById(R.id.btn_cancel).setOnClickListener(onClickListener);
		currentButton.setOnClickListener(onClickListener);
		currentAfterButton.setOnClickListener(onClickListener);
	}
	

	/**
	 * This field is declared after the constructor, but it has no initializer, so the value the
	 * constructor assigns is kept.
	 */
	private TextView currentButton;
	
	private TextView currentAfterButton;
	
	
	public void setListener(ScheduleOperationListener listener) {
		this.listener = listener;
	}

	/**
	 * This is an alias of setListener. A later call replaces the earlier listener.
	 */
	public void setOnOperationListener(ScheduleOperationListener listener) {
		setListener(listener);
	}
	
	/**
	 * This override writes into the layout's own title text view instead of the window title.
	 */
	@Override
	public void setTitle(int id){
		titleView.setText(id);
	}


	public void setCurrentText(int id) {
		currentButton.setText(id);
	}


	public void setCurrentAfterText(int id) {
		currentAfterButton.setText(id);
	}

	public interface ScheduleOperationListener{
		public void onOperationSelected(ScheduleOperationDialog dialog, ScheduleDetailActivity.UpdateScope scope);
	}

	/**
	 * This interface adds no methods, so its implementations can be passed wherever a
	 * ScheduleOperationListener is accepted.
	 */
	public interface OnScheduleOperationListener extends ScheduleOperationListener {
	}
}
