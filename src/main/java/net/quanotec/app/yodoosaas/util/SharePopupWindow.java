/*
 * Builds a full-width bottom popup with six share buttons and a cancel button. A tap on a share
 * button passes a fixed int code to the listener set through setListener. Cancel, or a tap
 * released above the panel, dismisses the popup. The popup does not dismiss itself after a share
 * choice.
 */
package net.quanotec.app.yodoosaas.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.yodoo.fkb.brcc.android.R;

/**
 * 自定义PopupWindow
 * 
 */

public class SharePopupWindow extends PopupWindow implements OnClickListener {

	public interface OnPlatformSelectedListener {
		void onPlatformSelected(int selectedType);
	}

	/**
	 * pyqButton and the rest are looked up from pop_window once, in the constructor.
	 */
	private Button wechatButton, qqButton, pyqButton, sinaButton, messageButton, copyButton, cancelButton;

	private View contentView;

	/**
	 * The listener stays null until setListener is called, and share taps before that do nothing.
	 */
	private OnPlatformSelectedListener listener;

	public SharePopupWindow(Activity context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.pop_window, null);
		wechatButton = (Button) contentView.findViewById(R.id.btn_popup_wechat);
		qqButton = (Button) contentView.findViewById(R.id.btn_popup_qq);
		pyqButton = (Button) contentView.findViewById(R.id.btn_popup_pyq);
		sinaButton = (Button) contentView.findViewById(R.id.btn_popup_sina);
		messageButton = (Button) contentView.findViewById(R.id.btn_popup_message);
		copyButton = (Button) contentView.findViewById(R.id.btn_popup_copy);
		cancelButton = (Button) contentView.findViewById(R.id.btn_popup_cancel);
		// Cancel has its own listener, so onClick never sees it.
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// All six share buttons route to this class's onClick, which tells them apart by identity.
		wechatButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		pyqButton.setOnClickListener(this);
		sinaButton.setOnClickListener(this);
		messageButton.setOnClickListener(this);
		copyButton.setOnClickListener(this);
		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// contentView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		contentView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The top edge of popup_top is the boundary; a release above it, in the
				// translucent area, dismisses the popup.
				int height = contentView.findViewById(R.id.popup_top).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Every touch that reaches contentView is consumed, including moves and touches
				// below the boundary.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The codes are wechat 1, qq 2, pyq 3, sina 4, message 5 and copy 6, and the listener must
		// map them back.
		if (listener != null) {
			if (v == wechatButton) {
				listener.onPlatformSelected(1);
			} else if (v == qqButton) {
				listener.onPlatformSelected(2);
			} else if (v == pyqButton) {
				listener.onPlatformSelected(3);
			} else if (v == sinaButton) {
				listener.onPlatformSelected(4);
			} else if (v == messageButton) {
				listener.onPlatformSelected(5);
			} else if (v == copyButton) {
				listener.onPlatformSelected(6);
			}
		}
	}

	public void setListener(OnPlatformSelectedListener listener) {
		this.listener = listener;
	}

}
