/*
 * Edits three notification preferences held in AppController's NotifySettings: receive
 * notifications, show message detail and play a tone. Each toggle change is written to
 * NotifySettings at once in onToggle. The receive toggle governs the other two: when it is off
 * they are shown off, disabled and their rows made unclickable, and when it is on they are
 * restored from the stored settings. The detail prompt text and a divider line swap visibility
 * depending on whether detail is shown.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;
import com.zcw.togglebutton.ToggleButton;

import net.quanotec.app.yodoosaas.controller.AppController;
import net.quanotec.app.yodoosaas.model.NotifySettings;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 消息提醒
 */
public class NewsNotifyActivity extends BaseActivity implements View.OnClickListener,
		ToggleButton.OnToggleChanged {
	@ViewInject(R.id.tb_receive_notify)
	private ToggleButton toggleReceiveNotify;
	@ViewInject(R.id.tb_message_detail)
	private ToggleButton toggleDetail;
	@ViewInject(R.id.tb_message_tone)
	private ToggleButton toggleTone;

	@ViewInject(R.id.rl_message_detail)
	private View detailRow;
	@ViewInject(R.id.rl_message_tone)
	private View toneRow;

	@ViewInject(R.id.tv_detail_prompt)
	private TextView detailPrompt;
	@ViewInject(R.id.line_detail)
	private View detailLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_notify);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		setTitle(R.string.title_news_notify);
		setBackTitleRes(R.string.back);
		NotifySettings notifySettings = AppController.getInstance().getNotifySettings();
		boolean notifyEnabled = notifySettings.isReceiveNotify();
		boolean notifyDetailEnabled = notifySettings.isDetailEnabled();
		boolean toneEnabled = notifySettings.isToneEnabled();
		toggleReceiveNotify.setToggle(notifyEnabled);
		toggleDetail.setToggle(notifyDetailEnabled);
		toggleTone.setToggle(toneEnabled);
		// Applied after the three individual toggles, so it overrides the detail and tone toggles
		// whenever notifications are off.
		updateToggleState(notifyEnabled);
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		toggleReceiveNotify.setOnToggleChanged(this);
		toggleDetail.setOnToggleChanged(this);
		toggleTone.setOnToggleChanged(this);
	}

	@Override
	public void onClick(View v) {
		// Each row id maps to the toggle inside that row, so a row tap flips its toggle.
		switch (v.getId()) {
		case R.id.rl_receive_notify:
			toggleReceiveNotify.toggle();
			break;
		case R.id.rl_message_detail:
			toggleDetail.toggle();
			break;
		case R.id.rl_message_tone:
			toggleTone.toggle();
			break;
		}
	}

	@Override
	public void onToggle(View v, boolean on) {
		NotifySettings notifySettings = AppController.getInstance().getNotifySettings();
		switch (v.getId()) {
		case R.id.tb_receive_notify:
			// The master flag is stored before the dependent toggles are refreshed from the
			// settings.
			notifySettings.setReceiveNotify(on);
			updateToggleState(on);
			break;
		case R.id.tb_message_detail:
			// The prompt follows the detail toggle immediately, before the value is stored.
			setDetailVisible(on);
			notifySettings.setDetailEnabled(on);
			break;
		case R.id.tb_message_tone:
			notifySettings.setToneEnabled(on);
			break;
		}
	}

	private void updateToggleState(boolean toggleOn) {
		if (!toggleOn) {
			toggleDetail.setToggle(false);
			toggleTone.setToggle(false);
		} else {
			NotifySettings notifySettings = AppController.getInstance().getNotifySettings();
			// When notifications are switched back on, the detail and tone toggles show the stored
			// values rather than staying off.
			toggleDetail.setToggle(notifySettings.isDetailEnabled());
			toggleTone.setToggle(notifySettings.isToneEnabled());
		}
		toggleDetail.setEnabled(toggleOn);
		toggleTone.setEnabled(toggleOn);
		detailRow.setClickable(toggleOn);
		toneRow.setClickable(toggleOn);
		// The prompt shows only when both switches are on; for example, notifications on with
		// detail off leaves the prompt hidden and the line visible.
		setDetailVisible(toggleDetail.isToggleOn() && toggleOn);
	}

	private void setDetailVisible(boolean show) {
		detailPrompt.setVisibility(show ? View.VISIBLE : View.GONE);
		// The prompt and the divider line are mutually exclusive, so exactly one of them is
		// visible.
		detailLine.setVisibility(show ? View.GONE : View.VISIBLE);
	}
}
