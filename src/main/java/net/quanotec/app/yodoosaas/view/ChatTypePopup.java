/*
 * Shows a wrap-content popup with two chat-type buttons whose clicks go straight to the owning
 * BillStatusActivity, which has to tell them apart by view id. The transparent background,
 * together with outside touch and focus, lets a tap outside the popup or the back key close it.
 */
package net.quanotec.app.yodoosaas.view;

import android.graphics.drawable.PaintDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.activity.BillStatusActivity;

public class ChatTypePopup extends BasePopup {
	private BillStatusActivity activity;

	public ChatTypePopup(BillStatusActivity activity) {
		super(activity);
		this.activity = activity;
		View contentView = View.inflate(activity, R.layout.view_popup_chat_type, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new PaintDrawable(0));
		setOutsideTouchable(true);
		setFocusable(true);
		contentView.findViewById(R.id.btn_single).setOnClickListener(this.activity);
		contentView.findViewById(R.id.btn_all).setOnClickListener(this.activity);
	}
}
