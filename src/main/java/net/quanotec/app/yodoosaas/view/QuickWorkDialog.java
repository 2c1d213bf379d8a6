/*
 * Full-screen bottom dialog listing quick work shortcuts (chat, business expense, hotel, urban and
 * outside traffic) plus a cancel button. Every tap closes the dialog and hands the tapped view's
 * id to the registered listener, so callers decide what each id means. It also acts as an
 * animation listener that closes the dialog once an animation ends.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.activity.BaseActivity;

public class QuickWorkDialog extends Dialog implements View.OnClickListener ,Animation.AnimationListener {

	private ImageButton cancelButton;
	private LinearLayout chatLayout, businessExpenseLayout, hotelLayout, urbanLayout,trafficLayout;
	private QuickWorkListener listener;
	private BaseActivity activity;

	/**
	 * Receives the raw view id of the tapped item, including the cancel button's id.
	 */
	public interface QuickWorkListener {
		void onQuickWorkSelected(int viewId);
	}

	public void setOnQuickWorkSelectListener(QuickWorkListener listener) {
		this.listener = listener;
	}

	public QuickWorkDialog(BaseActivity activity) {
		super(activity, R.style.Bill_Cate_Theme);
		this.activity = activity;
		setContentView(createContentView(activity));
		// Window attributes are applied after the content is set; matching both dimensions with
		// bottom gravity makes the dialog cover the screen.
		Window window = getWindow();
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
		attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
		attributes.gravity = Gravity.BOTTOM;
		window.setAttributes(attributes);
	}

	private View createContentView(Context context) {
		View view = View.inflate(context, R.layout.view_quick_work_select_dialog, null);
		cancelButton = (ImageButton) view.findViewById(R.id.ib_view_work_cancel);
		chatLayout = (LinearLayout) view.findViewById(R.id.lay_view_quick_work_chat);
		businessExpenseLayout = (LinearLayout) view.findViewById(R.id.lay_view_quick_business_expense);
		hotelLayout = (LinearLayout) view.findViewById(R.id.lay_view_quick_hotel);
		urbanLayout = (LinearLayout) view.findViewById(R.id.lay_view_quick_urban);
		trafficLayout = (LinearLayout) view.findViewById(R.id.lay_view_out_traffic);
		chatLayout.setOnClickListener(this);
		businessExpenseLayout.setOnClickListener(this);
		hotelLayout.setOnClickListener(this);
		urbanLayout.setOnClickListener(this);
		trafficLayout.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		dismiss();
		// Without a listener the tap only closes the dialog.
		if (listener != null) {
			listener.onQuickWorkSelected(view.getId());
		}
	}

	@Override
	public void show() {
		super.show();
	}
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Closes the dialog when an animation that has this object as its listener finishes.
		super.dismiss();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
