/*
 * Runs one side of an Easemob video call, outgoing or incoming, and drives the screen from the
 * SDK's call state events. initData reads the intent, wires the two SurfaceViews to
 * EMVideoCallHelper and a VideoCallRenderer, registers the state listener and starts either the
 * outgoing tone or the incoming ringtone. An outgoing call is only dialed in
 * OppositeSurfaceCallback.surfaceChanged, once the remote surface has a size, and the renderer's
 * call-active flag stops a second dial. Clicks answer, reject, hang up, mute or switch the
 * speaker, and a DISCONNNECTED event picks a status and message and then closes the screen after a
 * short delay. The fields callStatus, callConnected and hangingUp carry state between the click
 * handlers and the listener.
 */
package net.quanotec.app.yodoosaas.activity;

import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMCallStateChangeListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMVideoCallHelper;
import com.easemob.exceptions.EMServiceNotReadyException;
import com.yodoo.fkb.brcc.android.R;

import java.util.UUID;

import net.quanotec.app.yodoosaas.controller.AppController;
import net.quanotec.app.yodoosaas.util.VideoCallRenderer;

public class VideoCallActivity extends CallActivity implements View.OnClickListener {
	/**
	 * Held in a static field; onDestroy sets it to null after detaching it from the helper.
	 */
	private static SurfaceView oppositeSurface;
	private ImageView muteButton, handsfreeButton;
	private TextView stateText;
	private LinearLayout comingCallLayout;
	private Button refuseButton;
	private Button answerButton;
	private Button hangupButton;
	private LinearLayout voiceControlLayout;
	private TextView nickText;
	private Chronometer chronometer;
	private boolean muted;
	private boolean handsfreeOn;

	/**
	 * Stream id returned by playCallSound for the outgoing tone, passed to soundPool.stop on
	 * ACCEPTED or on hang-up.
	 */
	private int ringStreamId;

	private RelativeLayout buttonsLayout;

	/**
	 * Set by the hang-up button so the DISCONNNECTED handler keeps the "hanging up" text instead
	 * of showing the other-side-hung-up message.
	 */
	private boolean hangingUp = false;

	private LinearLayout topContainer;

	private LinearLayout bottomContainer;

	private RelativeLayout rootLayout;

	private SurfaceView localSurface;

	private Handler handler = new Handler();

	EMVideoCallHelper videoCallHelper;

	private VideoCallRenderer videoRenderer;

	/**
	 * Set only when answerCall succeeds on an incoming call; DISCONNNECTED uses it to tell an
	 * ended conversation from an unanswered one.
	 */
	private boolean callConnected;

	private SurfaceHolder localHolder;

	private SurfaceHolder oppositeHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the system recreates the activity from saved state, it closes at once instead of
		// showing the call layout again.
		if (savedInstanceState != null) {
			finish();
		} else {
			setContentView(R.layout.activity_video_call);
		}
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		// The app-wide isVideoCalling flag is raised here and cleared in onDestroy.
		AppController.getInstance().isVideoCalling = true;
		// These flags wake the screen, keep it on and let the call show over the lock screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		stateText = (TextView) findViewById(R.id.tv_call_state);
		comingCallLayout = (LinearLayout) findViewById(R.id.ll_coming_call);
		rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		refuseButton = (Button) findViewById(R.id.btn_refuse_call);
		answerButton = (Button) findViewById(R.id.btn_answer_call);
		hangupButton = (Button) findViewById(R.id.btn_hangup_call);
		muteButton = (ImageView) findViewById(R.id.iv_mute);
		handsfreeButton = (ImageView) findViewById(R.id.iv_handsfree);
		stateText = (TextView) findViewById(R.id.tv_call_state);
		nickText = (TextView) findViewById(R.id.tv_nick);
		chronometer = (Chronometer) findViewById(R.id.chronometer);
		voiceControlLayout = (LinearLayout) findViewById(R.id.ll_voice_control);
		buttonsLayout = (RelativeLayout) findViewById(R.id.ll_btns);
		topContainer = (LinearLayout) findViewById(R.id.ll_top_container);
		bottomContainer = (LinearLayout) findViewById(R.id.ll_bottom_container);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		getContentView().setBackgroundColor(0);
		// A fresh random id for each screen instance, stored in the inherited callId field.
		callId = UUID.randomUUID().toString();
		isComingCall = getIntent().getBooleanExtra("isComingCall", false);
		username = getIntent().getStringExtra("username");
		nickText.setText(username);

		// 显示本地图像的surfaceview
		localSurface = (SurfaceView) findViewById(R.id.local_surface);
		// Both calls place the local preview above the remote video surface, which fills the
		// background.
		localSurface.setZOrderMediaOverlay(true);
		localSurface.setZOrderOnTop(true);
		localHolder = localSurface.getHolder();

		// 获取callhelper
		videoCallHelper = EMVideoCallHelper.getInstance();
		// LocalSurfaceCallback calls refresh on this renderer, and its call-active flag gates
		// dialing in OppositeSurfaceCallback.
		videoRenderer = new VideoCallRenderer(videoCallHelper, localHolder);

		// 显示对方图像的surfaceview
		oppositeSurface = (SurfaceView) findViewById(R.id.opposite_surface);
		oppositeHolder = oppositeSurface.getHolder();
		// Remote video is drawn into oppositeSurface through the helper; onDestroy detaches it
		// again.
		videoCallHelper.setSurfaceView(oppositeSurface);
 
		// The callbacks are added only after the helper and renderer exist, since both callbacks
		// use them.
		localHolder.addCallback(new LocalSurfaceCallback());
		oppositeHolder.addCallback(new OppositeSurfaceCallback());

		// 注册语音电话的状态的监听
		listenCallState();

		if (!isComingCall) {
			// 一进来就开始播放铃声
			soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
			// SoundPool.load is asynchronous, so the tone is played 300 ms later from the posted
			// runnable rather than right away.
			outgoing = soundPool.load(this, R.raw.gc, 1);
			comingCallLayout.setVisibility(View.INVISIBLE);
			hangupButton.setVisibility(View.VISIBLE);
			String st = getResources().getString(R.string.Are_connected_to_each_other);
			stateText.setText(st);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					ringStreamId = playCallSound();
				}
			}, 300);

		} else {
			// 设置铃声
			voiceControlLayout.setVisibility(View.INVISIBLE);
			// For an incoming call the controls and local preview stay hidden until the answer
			// button shows them.
			localSurface.setVisibility(View.INVISIBLE);
			Uri ringUri = Uri.parse("android.resource://" + getPackageName() + "/2131165185");
			Uri ringUri2 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			// The device's default ringtone plays on STREAM_SYSTEM with the speakerphone on.
			audioManager.setMode(AudioManager.MODE_RINGTONE);
			audioManager.setSpeakerphoneOn(true);
			ringtone = RingtoneManager.getRingtone(this, ringUri2);
			ringtone.setStreamType(AudioManager.STREAM_SYSTEM);
			// 播放来电铃声
			ringtone.play();
		}

		// 初始关闭免提
		handsfreeButton.setImageResource(R.drawable.icon_speaker_normal);
		// Both branches start in earpiece mode; ACCEPTED or answering switches to the speaker.
		setEarpieceMode();
		handsfreeOn = false;
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		refuseButton.setOnClickListener(this);
		answerButton.setOnClickListener(this);
		hangupButton.setOnClickListener(this);
		muteButton.setOnClickListener(this);
		handsfreeButton.setOnClickListener(this);
		rootLayout.setOnClickListener(this);
	}

	void listenCallState() {
		// Each handled state posts its view changes through runOnUiThread; states other than the
		// four handled here are ignored.
		callStateListener = new EMCallStateChangeListener() {

			@Override
			public void onCallStateChanged(final CallState callState, final CallError error) {
				switch (callState) {
				// 正在连接对方
				case CONNECTING:
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							stateText.setText(R.string.Are_connected_to_each_other);
						}
					});
					break;
				// 双方已经建立连接
				case CONNECTED:
					// 显示已经连接上
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							stateText.setText(R.string.have_connected_with);
						}
					});
					break;

				// 对方接通通话
				case ACCEPTED:
					// On acceptance: stop the outgoing tone (errors ignored), switch to the
					// speaker, show direct or relay, start the timer and set NORMAL.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if (soundPool != null)
									soundPool.stop(ringStreamId);
							} catch (Exception e) {
							}
							setSpeakerMode();
							((TextView) findViewById(R.id.tv_is_p2p)).setText(
									EMChatManager.getInstance().isDirectCall() ? R.string.direct_call : R.string.relay_call);
							// 对方接通电话, 都显示成免提状态，避免声音忽大忽小
							handsfreeButton.setImageResource(R.drawable.icon_speaker_on);
							handsfreeOn = true;
							chronometer.setVisibility(View.VISIBLE);
							// Setting the base to now makes the chronometer count from 00:00 at
							// the moment of acceptance.
							chronometer.setBase(SystemClock.elapsedRealtime());
							// 开始计时
							chronometer.start();
							nickText.setVisibility(View.INVISIBLE);
							stateText.setText(R.string.In_the_call);
							// NORMAL enables the background tap that toggles the panels, and makes
							// a later disconnect of an outgoing call show the plain hang-up text.
							callStatus = CallStatus.NORMAL;
						}
					});
					break;
				case DISCONNNECTED:
					runOnUiThread(new Runnable() {
						private void scheduleExit() {
							// The 200 ms delay leaves the final message on screen briefly before
							// endCallUi(1), the 800 ms fade and finish.
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									endCallUi(1);
									AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
									anim.setDuration(800);
									rootLayout.startAnimation(anim);
									VideoCallActivity.this.finish();
								}
							}, 200);
						}

						@Override
						public void run() {
							chronometer.stop();
							// Read after stop so durationText holds the final elapsed time.
							durationText = chronometer.getText().toString();

							String s1 = getResources().getString(R.string.The_other_party_refused_to_accept);
							String s2 = getResources().getString(R.string.Connection_failure);
							String s3 = getResources().getString(R.string.The_other_party_is_not_online);
							String s4 = getResources().getString(R.string.The_other_is_on_the_phone_please);
							String s5 = getResources().getString(R.string.The_other_party_did_not_answer);
							String s6 = getResources().getString(R.string.hang_up);
							String s7 = getResources().getString(R.string.The_other_is_hang_up);
							String s8 = getResources().getString(R.string.did_not_answer);
							String s9 = getResources().getString(R.string.Has_been_cancelled);

							// Mapping: REJECTED gives BEREFUESD, ERROR_TRANSPORT only changes the
							// text, and other errors give their own status. Otherwise a connected
							// call gives NORMAL, an unanswered incoming call gives UNANSWERED, an
							// outgoing call that never reached NORMAL gives CANCED, and an
							// accepted outgoing call shows the hang-up text.
							if (error == CallError.REJECTED) {
								callStatus = CallStatus.BEREFUESD;
								stateText.setText(s1);
							} else if (error == CallError.ERROR_TRANSPORT) {
								stateText.setText(s2);
							} else if (error == CallError.ERROR_INAVAILABLE) {
								callStatus = CallStatus.OFFLINE;
								stateText.setText(s3);
							} else if (error == CallError.ERROR_BUSY) {
								callStatus = CallStatus.BUSY;
								stateText.setText(s4);
							} else if (error == CallError.ERROR_NORESPONSE) {
								callStatus = CallStatus.NORESPONSE;
								stateText.setText(s5);
							} else {
								if (callConnected) {
									callStatus = CallStatus.NORMAL;
									// hangingUp is true when the local user pressed hang-up, so
									// the "hanging up" text stays.
									if (!hangingUp)
										stateText.setText(s7);
								} else {
									if (isComingCall) {
										callStatus = CallStatus.UNANSWERED;
										stateText.setText(s8);
									} else {
										if (callStatus != CallStatus.NORMAL) {
											callStatus = CallStatus.CANCED;
											stateText.setText(s9);
										} else {
											stateText.setText(s6);
										}
									}
								}
							}
							scheduleExit();
						}
					});

					break;

				default:
					break;
				}

			}
		};
		EMChatManager.getInstance().addVoiceCallStateChangeListener(callStateListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.root_layout:
			// A background tap hides or shows the top and bottom panels together, but only while
			// callStatus is NORMAL.
			if (callStatus == CallStatus.NORMAL)
				if (bottomContainer.getVisibility() == View.VISIBLE) {
					bottomContainer.setVisibility(View.GONE);
					topContainer.setVisibility(View.GONE);
				} else {
					bottomContainer.setVisibility(View.VISIBLE);
					topContainer.setVisibility(View.VISIBLE);
				}
			break;
		// 静音開關
		case R.id.iv_mute:
			if (muted) {
				// 关闭静音
				muteButton.setImageResource(R.drawable.icon_mute_normal);
				// Muting goes through AudioManager's microphone mute; muted tracks which icon is
				// shown.
				audioManager.setMicrophoneMute(false);
				muted = false;
			} else {
				// 打开静音
				muteButton.setImageResource(R.drawable.icon_mute_on);
				audioManager.setMicrophoneMute(true);
				muted = true;
			}
			break;
		// 外音开關
		case R.id.iv_handsfree:
			if (handsfreeOn) {
				handsfreeButton.setImageResource(R.drawable.icon_speaker_normal);
				setEarpieceMode();
				handsfreeOn = false;
			} else {
				handsfreeButton.setImageResource(R.drawable.icon_speaker_on);
				setSpeakerMode();
				handsfreeOn = true;
			}
			break;
		// hang up call
		case R.id.btn_hangup_call:
			// The button is disabled against repeat presses. After a successful endCall the screen
			// waits for DISCONNNECTED to close it; only if endCall throws does it end the UI and
			// finish here.
			hangupButton.setEnabled(false);
			if (soundPool != null) {
				soundPool.stop(ringStreamId);
			}
			chronometer.stop();
			hangingUp = true;
			stateText.setText(getResources().getString(R.string.hanging_up));
			try {
				EMChatManager.getInstance().endCall();
			} catch (Exception e) {
				e.printStackTrace();
				endCallUi(1);
				finish();
			}
			break;
		// rejectCall call
		case R.id.btn_refuse_call:
			// callStatus becomes REFUESD after the try block, even when rejectCall threw and
			// finish was already called.
			refuseButton.setEnabled(false);
			if (ringtone != null)
				ringtone.stop();
			try {
				EMChatManager.getInstance().rejectCall();
			} catch (Exception e1) {
				e1.printStackTrace();
				endCallUi(1);
				finish();
			}
			callStatus = CallStatus.REFUESD;
			break;
		// answer call
		case R.id.btn_answer_call:
			answerButton.setEnabled(false);
			if (ringtone != null)
				ringtone.stop();
			// Answering acts only on an incoming call. Marking the renderer active stops
			// surfaceChanged from dialing, and a failure returns before the controls are shown.
			if (isComingCall) {
				try {
					stateText.setText(getResources().getString(R.string.label_chatting));
					EMChatManager.getInstance().answerCall();
					videoRenderer.setCallActive(true);
					setSpeakerMode();
					handsfreeButton.setImageResource(R.drawable.icon_speaker_on);
					callConnected = true;
					handsfreeOn = true;
				} catch (Exception e) {
					e.printStackTrace();
					endCallUi(1);
					finish();
					return;
				}
			}
			// 接听电话后显示通话控制
			comingCallLayout.setVisibility(View.INVISIBLE);
			hangupButton.setVisibility(View.VISIBLE);
			voiceControlLayout.setVisibility(View.VISIBLE);
			localSurface.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is cleared first; any exception from releasing the surfaces or renderer is
		// ignored.
		AppController.getInstance().isVideoCalling = false;
		try {
			videoCallHelper.setSurfaceView(null);
			videoRenderer.release();
			oppositeSurface = null;
			videoRenderer = null;
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back ends the call and closes at once, without waiting for DISCONNNECTED.
		EMChatManager.getInstance().endCall();
		durationText = chronometer.getText().toString();
		endCallUi(1);
		finish();
	}

	class OppositeSurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// The helper gets every new size and format of the remote surface.
			videoCallHelper.onWindowResize(width, height, format);

			// Once the renderer is active (after dialing or answering), later size changes only
			// resize and never dial again.
			if (videoRenderer.isCallActive()) {
				return;
			}

			if (!isComingCall) {
				try {
					// Only an outgoing call is dialed here. If the service is not ready, a toast
					// is shown and the flag stays false, so the next size change tries again.
					EMChatManager.getInstance().makeVideoCall(username);
					videoRenderer.setCallActive(true);
				} catch (EMServiceNotReadyException e) {
					showToast(R.string.Is_not_yet_connected_to_the_server);
				}
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

		}

	}

	class LocalSurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {

		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// The local preview is refreshed on each size or format change of its surface.
			videoRenderer.refresh();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

		}
	}
}
