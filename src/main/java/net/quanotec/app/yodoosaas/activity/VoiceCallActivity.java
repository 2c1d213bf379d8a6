/*
 * Runs one voice call screen, either outgoing (dials the "username" extra and plays a dial tone)
 * or incoming (rings with the default ringtone until answered or refused). Call progress arrives
 * through the EMCallStateChangeListener built in createCallStateListener. Each callback moves to
 * the UI thread to update the state text, starts the chronometer on ACCEPTED, and on DISCONNNECTED
 * picks a CallStatus and message before finishing after a short delay. Clicks toggle mute and
 * speaker, or hang up, refuse or answer through EMChatManager, and fall back to endCallUi(0) and
 * finish when that SDK call throws. AppController's isCalling flag is raised in initView and
 * cleared in onDestroy.
 */
package net.quanotec.app.yodoosaas.activity;

import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMCallStateChangeListener;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EMServiceNotReadyException;
import com.yodoo.fkb.brcc.android.R;

import java.util.UUID;

import net.quanotec.app.yodoosaas.controller.AppController;

/**
 * 语音通话画面
 */
public class VoiceCallActivity extends CallActivity implements View.OnClickListener {
	private LinearLayout comingCallLayout;
	private Button hangupButton;
	private Button refuseButton;
	private Button answerButton;
	private ImageView muteImage;
	private ImageView handsfreeImage;
	private boolean isMuteState;
	private boolean isHandsfreeState;
	private TextView callStateTextView;
	private int streamID;
	/**
	 * Set only by the hang-up button; the disconnect handler reads it so that a call the local
	 * user ended doesn't show the "other party hung up" text.
	 */
	private boolean endCallTriggeredByMe = false;
	private Handler handler = new Handler();
	private TextView nickTextView;
	private TextView durationTextView;
	private Chronometer chronometer;
	/**
	 * True only after answerCall succeeds on an incoming call, so outgoing calls never set it and
	 * always take the unanswered branches on disconnect.
	 */
	private boolean isAnswered;
	private LinearLayout voiceControlLayout;
	String connectingMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is recreated from saved state it closes instead of showing itself
		// again; only a fresh launch inflates the layout.
		if (savedInstanceState != null) {
			finish();
		} else {
			setContentView(R.layout.activity_voice_call);
		}
	}

	// init view
	@Override
	public void initView(Bundle savedInstanceState) {
		// Raised before any view lookup and cleared only in onDestroy, so it stays true for the
		// whole life of this screen, including calls that end in an error.
		AppController.getInstance().isCalling = true;
		comingCallLayout = (LinearLayout) findViewById(R.id.ll_coming_call);
		refuseButton = (Button) findViewById(R.id.btn_refuse_call);
		answerButton = (Button) findViewById(R.id.btn_answer_call);
		hangupButton = (Button) findViewById(R.id.btn_hangup_call);
		muteImage = (ImageView) findViewById(R.id.iv_mute);
		handsfreeImage = (ImageView) findViewById(R.id.iv_handsfree);
		callStateTextView = (TextView) findViewById(R.id.tv_call_state);
		nickTextView = (TextView) findViewById(R.id.tv_nick);
		durationTextView = (TextView) findViewById(R.id.tv_calling_duration);

		chronometer = (Chronometer) findViewById(R.id.chronometer);
		voiceControlLayout = (LinearLayout) findViewById(R.id.ll_voice_control);
	}

	// init data
	@Override
	public void initData(Bundle savedInstanceState) {
		// The window flags let the call screen show over the lock screen, wake the display and
		// keep it on while the call lasts.
		getContentView().setBackgroundColor(Color.TRANSPARENT);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The listener is registered before makeVoiceCall, so state changes raised by the dial
		// reach it.
		createCallStateListener();

		// A fresh random id is made for every screen instance and doesn't come from the SDK.
		callId = UUID.randomUUID().toString();
		username = getIntent().getStringExtra("username");
		isComingCall = getIntent().getBooleanExtra("isComingCall", false);
		nickTextView.setText(username);

		if (!isComingCall) { // 拨打电话
			// A one-stream SoundPool on the ring stream holds the dial tone, and outgoing keeps
			// the loaded sample id. The stream id from playCallSound is stopped later, on ACCEPTED
			// or on hang-up.
			soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
			outgoing = soundPool.load(this, R.raw.gc, 1);
			comingCallLayout.setVisibility(View.INVISIBLE);
			hangupButton.setVisibility(View.VISIBLE);
			connectingMessage = getResources().getString(
					R.string.Are_connected_to_each_other);
			callStateTextView.setText(connectingMessage);
			// 等待对方接听
			handler.postDelayed(new Runnable() {
				public void run() {
					streamID = playCallSound();
				}
			}, 300);
			try {
				// 拨打语音电话
				EMChatManager.getInstance().makeVoiceCall(username);
			} catch (EMServiceNotReadyException e) {
				e.printStackTrace();
				final String st3 = getResources().getString(
						R.string.Is_not_yet_connected_to_the_server);
				runOnUiThread(new Runnable() {
					public void run() {
						showErrorMessage(st3);
					}
				});
			}
		} else { // 有电话进来

			// Mute and speaker controls stay hidden for an incoming call until the answer button
			// makes them visible.
			voiceControlLayout.setVisibility(View.INVISIBLE);
			Uri ringUri = Uri.parse("android.resource://" + getPackageName()
					+ "/2131165185");
			// 获取默认铃声
			Uri defaultRingtoneUri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			// 设置铃声模式
			audioManager.setMode(AudioManager.MODE_RINGTONE);

			// 设置使用扬声器播放
			audioManager.setSpeakerphoneOn(true);

			ringtone = RingtoneManager.getRingtone(this, defaultRingtoneUri);
			ringtone.setStreamType(AudioManager.STREAM_SYSTEM);
			ringtone.play();
		}

		// Both branches end in earpiece mode with the speaker icon off, matching isHandsfreeState
		// false; the handsfree toggle depends on these three staying in step.
		handsfreeImage.setImageResource(R.drawable.icon_speaker_normal);
		setEarpieceMode();
		isHandsfreeState = false;
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		refuseButton.setOnClickListener(this);
		answerButton.setOnClickListener(this);
		hangupButton.setOnClickListener(this);
		muteImage.setOnClickListener(this);
		handsfreeImage.setOnClickListener(this);
	}

	// 设置通话状态监听
	void createCallStateListener() {
		// Every handled state does its work inside runOnUiThread because it touches views. States
		// other than the four handled below are ignored.
		callStateListener = new EMCallStateChangeListener() {

			@Override
			public void onCallStateChanged(CallState callState,
					final CallError error) {
				switch (callState) {

				case CONNECTING: // 正在连接对方
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							callStateTextView.setText(connectingMessage);
						}
					});
					

					break;
				case CONNECTED: // 双方已经建立连接
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							String st3 = getResources().getString(
									R.string.have_connected_with);
							callStateTextView.setText(st3);
						}
					});
					break;

				case ACCEPTED: // 电话接通成功
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Stopping the dial tone here silences an outgoing call once the peer
							// accepts; any exception from stop is swallowed.
							try {
								if (soundPool != null) {
									soundPool.stop(streamID);
								}
							} catch (Exception e) {
							}
							// Earpiece mode is reapplied on acceptance unless the user has already
							// switched to the speaker.
							if (!isHandsfreeState) {
								setEarpieceMode();
							}
							TextView tv = (TextView) findViewById(R.id.tv_is_p2p);
							tv.setText(EMChatManager.getInstance()
									.isDirectCall() ? R.string.direct_call
									: R.string.relay_call);
							chronometer.setVisibility(View.VISIBLE);
							// Setting the base to the current elapsed time makes the display count
							// from 00:00 at the moment of acceptance.
							chronometer.setBase(SystemClock.elapsedRealtime());
							// 开始记时
							chronometer.start();

							String str = getResources().getString(
									R.string.In_the_call);
							callStateTextView.setText(str);
							// The disconnect branch later checks for NORMAL to tell a finished
							// outgoing call apart from one cancelled before it was answered.
							callStatus = CallStatus.NORMAL;
						}
					});

					break;

				case DISCONNNECTED: // 电话断了
					runOnUiThread(new Runnable() {

						// The 200 ms delay keeps the final state text on screen briefly; then the
						// call UI is ended, an 800 ms fade starts on the root layout, and the
						// activity finishes.
						private void finishAfterDelay() {
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									endCallUi(0);
									Animation animation = new AlphaAnimation(
											1f, 0f);
									animation.setDuration(800);
									findViewById(R.id.root_layout)
											.startAnimation(animation);
									finish();
								}
							}, 200);
						}

						@Override
						public void run() {
							chronometer.stop();
							// The text is captured after stopping the chronometer, so durationText
							// holds the talk time shown at disconnect.
							durationText = chronometer.getText().toString();

							String st1 = getResources().getString(
									R.string.The_other_party_refused_to_accept);
							String st2 = getResources().getString(
									R.string.Connection_failure);
							String st3 = getResources().getString(
									R.string.The_other_party_is_not_online);
							String st4 = getResources().getString(
									R.string.The_other_is_on_the_phone_please);
							String st5 = getResources()
									.getString(
											R.string.The_other_party_did_not_answer_new);
							String st6 = getResources().getString(
									R.string.hang_up);
							String st7 = getResources().getString(
									R.string.The_other_is_hang_up);
							String st8 = getResources().getString(
									R.string.did_not_answer);
							String st9 = getResources().getString(
									R.string.Has_been_cancelled);
							final String st10 = getResources().getString(
									R.string.hang_up);
							// An SDK error decides the outcome first. ERROR_TRANSPORT changes only
							// the text and leaves callStatus as it was.
							if (error == EMCallStateChangeListener.CallError.REJECTED) {
								callStatus = CallStatus.BEREFUESD;
								callStateTextView.setText(st1);
							} else if (error == EMCallStateChangeListener.CallError.ERROR_TRANSPORT) {
								callStateTextView.setText(st2);
							} else if (error == EMCallStateChangeListener.CallError.ERROR_INAVAILABLE) {
								callStatus = CallStatus.OFFLINE;
								callStateTextView.setText(st3);
							} else if (error == EMCallStateChangeListener.CallError.ERROR_BUSY) {
								callStatus = CallStatus.BUSY;
								callStateTextView.setText(st4);
							} else if (error == EMCallStateChangeListener.CallError.ERROR_NORESPONSE) {
								callStatus = CallStatus.NORESPONSE;
								callStateTextView.setText(st5);
							} else {
								// With no error: an answered incoming call becomes NORMAL, and an
								// unanswered incoming call becomes UNANSWERED. For an outgoing
								// call, a NORMAL status set on ACCEPTED shows the hang-up text;
								// anything else becomes CANCED. For example, dialling and pressing
								// hang-up before the peer answers leaves callStatus non-NORMAL,
								// which gives "cancelled".
								if (isAnswered == true) {
									callStatus = CallStatus.NORMAL;
									if (!endCallTriggeredByMe) {
										callStateTextView.setText(st7);
									}
								} else {
									if (isComingCall) {
										callStatus = CallStatus.UNANSWERED;
										callStateTextView.setText(st8);
									} else {
										if (callStatus != CallStatus.NORMAL) {
											callStatus = CallStatus.CANCED;
											callStateTextView.setText(st9);
										} else {
											callStateTextView.setText(st10);
										}
									}
								}
							}
							// Every disconnect outcome ends with the same delayed close.
							finishAfterDelay();
						}
					});

					break;

				default:
					break;
				}
			}
		};
		EMChatManager.getInstance()
				.addCallStateChangeListener(callStateListener);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The icon, the audioManager microphone mute and isMuteState are flipped together, so the
		// next tap reverses the last one.
		case R.id.iv_mute: // 静音开关
			if (isMuteState) {
				// 关闭静音
				muteImage.setImageResource(R.drawable.icon_mute_normal);
				audioManager.setMicrophoneMute(false);
				isMuteState = false;
			} else {
				// 打开静音
				muteImage.setImageResource(R.drawable.icon_mute_on);
				audioManager.setMicrophoneMute(true);
				isMuteState = true;
			}
			break;
		case R.id.iv_handsfree: // 扬声器开关
			// Switching between speaker and earpiece updates isHandsfreeState, which ACCEPTED
			// consults before forcing earpiece mode.
			if (isHandsfreeState) {
				// 关闭扬声器
				handsfreeImage.setImageResource(R.drawable.icon_speaker_normal);
				setEarpieceMode();
				isHandsfreeState = false;
			} else {
				// 打开扬声器
				handsfreeImage.setImageResource(R.drawable.icon_speaker_on);
				setSpeakerMode();
				isHandsfreeState = true;
			}
			break;

		case R.id.btn_hangup_call: // 挂断电话按钮
			// The button is disabled against repeat taps. The dial tone and the chronometer are
			// stopped, and endCallTriggeredByMe is marked before endCall. The screen normally
			// closes through the DISCONNNECTED callback, and closes here only when endCall throws.
			hangupButton.setEnabled(false);
			if (soundPool != null) {
				soundPool.stop(streamID);
			}
			chronometer.stop();
			endCallTriggeredByMe = true;
			callStateTextView.setText(getResources().getString(R.string.hanging_up));
			try {
				EMChatManager.getInstance().endCall();
			} catch (Exception e) {
				e.printStackTrace();
				endCallUi(0);
				finish();
			}

			break;
		case R.id.btn_refuse_call: // 拒绝接听
			refuseButton.setEnabled(false);
			// The ringtone is stopped before rejecting. callStatus becomes REFUESD even when
			// rejectCall throws and the screen has already been told to finish.
			if (ringtone != null) {
				ringtone.stop();
			}

			try {
				EMChatManager.getInstance().rejectCall();
			} catch (Exception e1) {
				e1.printStackTrace();
				endCallUi(0);
				finish();
			}
			callStatus = CallStatus.REFUESD;

			break;
		case R.id.btn_answer_call: // 接听电话按钮
			answerButton.setEnabled(false);
			if (ringtone != null) {
				ringtone.stop();
			}
			// answerCall runs only for incoming calls. A failure returns early and skips the
			// layout swap; otherwise the answer buttons are hidden and the hang-up button and
			// voice controls are shown.
			if (isComingCall) {
				try {
					callStateTextView.setText(getResources().getString(
							R.string.label_chatting));
					EMChatManager.getInstance().answerCall();
					isAnswered = true;
				} catch (Exception e) {
					e.printStackTrace();
					endCallUi(0);
					finish();
					return;
				}
			}
			comingCallLayout.setVisibility(View.INVISIBLE);
			hangupButton.setVisibility(View.VISIBLE);
			voiceControlLayout.setVisibility(View.VISIBLE);
			setEarpieceMode();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppController.getInstance().isCalling = false;
	}

	@Override
	public void onBackPressed() {
		// Back ends the call and closes at once without waiting for the disconnect callback.
		// durationText takes whatever the chronometer shows at that moment.
		EMChatManager.getInstance().endCall();
		durationText = chronometer.getText().toString();
		endCallUi(0);
		finish();
	}
}
