/*
 * Base for the voice and video call screens. It holds the call's peer, direction, end status and
 * duration, and switches audio between ringtone, earpiece and speaker modes. When a call ends,
 * endCallUi turns callStatus into a localized text and saves one text message in the conversation
 * with the peer. onDestroy releases the sound pool, stops the ringtone and puts the audio mode and
 * microphone back to normal.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.SoundPool;
import android.os.Bundle;

import com.easemob.chat.EMCallStateChangeListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.yodoo.fkb.brcc.android.R;

/**
 * 语音、视频通话画面的共同部分: 铃声、听筒/扬声器切换, 通话结束后在会话里记下这次通话
 */
public abstract class CallActivity extends BaseActivity {

	/**
	 * 通话结束时的状态
	 */
	public enum CallStatus {
		/** 接通过 */
		NORMAL,
		/** 我方拒接 */
		REFUESD,
		/** 对方拒接 */
		BEREFUESD,
		/** 对方不在线 */
		OFFLINE,
		/** 对方忙 */
		BUSY,
		/** 对方无应答 */
		NORESPONSE,
		/** 来电未接 */
		UNANSWERED,
		/** 已取消 */
		CANCED
	}

	/**
	 * Call id from the SDK. It is copied into the "callId" attribute of the saved call record.
	 */
	protected String callId;
	/**
	 * Peer's id. endCallUi sets it to null after saving, so a non-null value means no record has
	 * been saved yet.
	 */
	protected String username;
	protected boolean isComingCall;
	/**
	 * Defaults to CANCED, so a call that never reaches another status is recorded with the
	 * "cancelled" text.
	 */
	protected CallStatus callStatus = CallStatus.CANCED;
	/** 通话时长, 挂断时从计时器读出 */
	protected String durationText;

	protected AudioManager audioManager;
	protected SoundPool soundPool;
	/** 拨出时的等待音 */
	protected int outgoing;
	protected Ringtone ringtone;
	protected EMCallStateChangeListener callStateListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The audio manager is fetched before the base onCreate runs, so every audio helper and
		// onDestroy can rely on it being set.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
	}

	/**
	 * 循环播放等待音, 返回播放流的id
	 */
	protected int playCallSound() {
		// With no sound pool there is nothing to play, and 0 is returned in place of a stream id.
		if (soundPool == null) {
			return 0;
		}
		audioManager.setMode(AudioManager.MODE_RINGTONE);
		audioManager.setSpeakerphoneOn(false);
		// Plays at 0.3 volume on both channels with priority 1 and rate 1. A loop value of -1
		// makes SoundPool repeat the sound until the stream is stopped.
		return soundPool.play(outgoing, 0.3f, 0.3f, 1, -1, 1);
	}

	/** 听筒 */
	protected void setEarpieceMode() {
		audioManager.setSpeakerphoneOn(false);
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	}

	/** 扬声器 */
	protected void setSpeakerMode() {
		audioManager.setSpeakerphoneOn(true);
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	}

	protected void showErrorMessage(String message) {
		showToast(message);
		// The record type follows the concrete class: 1 for VideoCallActivity, otherwise 0 for
		// voice.
		endCallUi(this instanceof VideoCallActivity ? 1 : 0);
		finish();
	}

	/**
	 * 在与对方的会话里保存一条通话记录
	 *
	 * @param callType 0 语音, 1 视频
	 */
	protected void endCallUi(int callType) {
		// Returns early once a record has been saved, so calling this again does not add a second
		// message.
		if (username == null) {
			return;
		}
		EMMessage message;
		// An incoming call is stored as a message received from the peer. It stays unread only
		// when the call was missed (UNANSWERED), which lets a missed call count as unread.
		if (isComingCall) {
			message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			message.setFrom(username);
			message.setUnread(callStatus == CallStatus.UNANSWERED);
		} else {
			message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			message.setReceipt(username);
			// An outgoing record is marked SUCCESS so it is never shown as waiting to send.
			message.status = EMMessage.Status.SUCCESS;
		}
		message.setAttribute(callType == 1 ? "is_video_call" : "is_voice_call", true);
		message.setAttribute("callId", callId);
		message.addBody(new TextMessageBody(getCallText()));
		EMChatManager.getInstance().saveMessage(message);
		// 只记一次
		username = null;
	}

	private String getCallText() {
		switch (callStatus) {
			case NORMAL:
				// A connected call shows the duration label followed by durationText, or only the
				// label if no duration was read.
				return getString(R.string.call_duration) + (durationText == null ? "" : durationText);
			case REFUESD:
				return getString(R.string.Refused);
			case BEREFUESD:
				return getString(R.string.The_other_party_refused_to_accept);
			case OFFLINE:
				return getString(R.string.The_other_party_is_not_online);
			case BUSY:
				return getString(R.string.The_other_is_on_the_phone_please);
			case NORESPONSE:
				return getString(R.string.The_other_party_did_not_answer_new);
			case UNANSWERED:
				return getString(R.string.did_not_answer);
			default:
				return getString(R.string.Has_been_cancelled);
		}
	}

	@Override
	protected void onDestroy() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		if (ringtone != null && ringtone.isPlaying()) {
			ringtone.stop();
		}
		// Restores normal audio mode and unmutes the microphone, so the call's audio settings do
		// not carry over to the rest of the app.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setMicrophoneMute(false);
		super.onDestroy();
	}
}
