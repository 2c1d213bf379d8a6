/*
 * Shows a message in a dialog-styled screen with an OK button and, when the caller asks for it, a
 * cancel button. OK returns the caller's list position with RESULT_OK; cancel only finishes, so
 * the caller gets RESULT_CANCELED.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

/**
 * 对话框样式的提示页面: 显示一段文字; 可取消时另有取消按钮, 确定时把传入的位置带回给调用者
 */
public class DialogActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 启动参数
	 */
	public static final class DialogExtraKeys {
		/** 提示文字 */
		public static final String KEY_MESSAGE = "msg";
		/**
		 * MESSAGE and CONTENT are the same key as KEY_MESSAGE, as SHOW_ACTIONS is for
		 * KEY_CANCELABLE, so callers may use either name.
		 */
		public static final String MESSAGE = KEY_MESSAGE;
		public static final String CONTENT = KEY_MESSAGE;
		/** 是否显示取消按钮 */
		public static final String KEY_CANCELABLE = "cancel";
		public static final String SHOW_ACTIONS = KEY_CANCELABLE;
		/** 确定时原样返回的列表位置 */
		public static final String KEY_POSITION = "position";
	}

	private TextView messageText;
	private Button okButton;
	private Button cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		messageText = (TextView) findViewById(R.id.tv_message);
		okButton = (Button) findViewById(R.id.btn_ok);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		// A transparent background and no swipe-to-close keep the screen looking and acting like a
		// dialog.
		getContentView().setBackgroundColor(Color.TRANSPARENT);
		setSwipeGestureEnabled(false);
		Intent intent = getIntent();
		String message = intent.getStringExtra(DialogExtraKeys.KEY_MESSAGE);
		// An empty or missing message leaves the layout's own text in place.
		if (!TextUtils.isEmpty(message)) {
			messageText.setText(message);
		}
		boolean cancelable = intent.getBooleanExtra(DialogExtraKeys.KEY_CANCELABLE, false);
		cancelButton.setVisibility(cancelable ? View.VISIBLE : View.GONE);
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			// Without a position from the caller, -1 is returned; a caller that passed 4 gets 4
			// back under the same key.
			int position = getIntent().getIntExtra(DialogExtraKeys.KEY_POSITION, -1);
			setResult(RESULT_OK, new Intent().putExtra(DialogExtraKeys.KEY_POSITION, position));
		}
		finish();
	}
}
