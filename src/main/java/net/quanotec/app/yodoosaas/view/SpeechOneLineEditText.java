/*
 * Uses the same hold-to-talk pattern as SpeechEditText, but in a one-line layout, with the view
 * itself acting as the button's touch listener and with no text-change listener. Pressing the
 * button saves the cursor range and starts recognition once permission is confirmed, and releasing
 * it stops recognition. Each result replaces the saved range within the field's length limit. The
 * one-argument constructor inflates nothing.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.base.QuanotecBaseActivity;
import net.quanotec.app.yodoosaas.controller.SpeechToTextManager;

public class SpeechOneLineEditText extends FrameLayout implements View.OnTouchListener, SpeechToTextManager.ResultCallback {

	private SpeechToTextManager speechManager;

	/**
	 * This stays null until setIzBaseActivity is called, and it is passed to the permission check
	 * as it is.
	 */
	private QuanotecBaseActivity activity = null;

	private ContainsEmojiEditText editText;
	private int selectionStart;
	private int selectionEnd;

	private ImageButton speechButton;

	private Context context;

	public SpeechOneLineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(this.context).inflate(R.layout.speech_online_edittext_img, this, true);

		editText = (ContainsEmojiEditText) findViewById(R.id.edittext_speech_edittext);

		speechButton = (ImageButton) findViewById(R.id.imageview_speech_edittext);

		// The speech manager exists before the touch listener is attached, so a press never
		// reaches a null manager.
		initSpeech(this.context);

		speechButton.setOnTouchListener(this);
	}

	public SpeechOneLineEditText(Context context) {
		super(context);
		this.context = context;
	}

	public void setIzBaseActivity(QuanotecBaseActivity activity) {
		this.activity = activity;

	}

	private void initSpeech(Context context) {
		speechManager = new SpeechToTextManager(context);
		speechManager.setResultCallback(this);
	}

	private void saveSelection() {
		selectionStart = editText.getSelectionStart();
		selectionEnd = editText.getSelectionEnd();
	}

	public void setHint(String hint) {
		editText.setHint(hint);
	}

	public void setFilters(int maxLength) {
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	public void setText(String text) {
		editText.setText(text);
	}

	/**
	 * The cursor is placed at the given string's length, which must not exceed the field's text
	 * length.
	 */
	public void setSelection(String text) {
		if (!TextUtils.isEmpty(text)) {
			editText.setSelection(text.length());
		}
	}

	public String getContent() {
		// The content is trimmed of spaces at either end; onResult2 works on the untrimmed text.
		return editText.getText().toString().trim();
	}

	public Editable getEditable() {
		return editText.getText();
	}

	public void setImgGone(boolean isGone) {
		if (speechButton != null) {
			speechButton.setVisibility(isGone ? View.GONE : View.VISIBLE);
		}

	}

	@Override
	public void setEnabled(boolean enabled) {
		if (editText != null) {
			editText.setEnabled(enabled);
		}
	}

	@Override
	public void onResult2(String s) {

		int maxLength = speechManager.getMaxLength(editText);
		// This reads the untrimmed text so that the saved cursor offsets line up with it.
		StringBuffer newString = new StringBuffer(editText.getText().toString());
		if (maxLength != 0) {
			// Same arithmetic as in SpeechEditText.
			int maxMore = maxLength - newString.length() + selectionEnd - selectionStart;
			if (maxMore == 0) {
				s = "";
			} else if (maxMore > 0 && s.length() > maxMore) {
				s = s.substring(0, maxMore);
			}
		}

		if (s.length() > 0) {
			newString.replace(selectionStart, selectionEnd, s);
			editText.setText(newString);
			// Each result holds all the words so far, so the next one replaces this one.
			selectionEnd = selectionStart + s.length();
			editText.setSelection(selectionEnd);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the speech button is handled, but every event on every view returns true. The
		// button therefore consumes all its touches, moves included.
		if (v == speechButton) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// When permission is refused, nothing is saved or started, yet the release still
				// calls stopListening.
				if (speechManager.checkRecordPermission(activity)) {
					saveSelection();
					speechManager.startListening();
				}
				break;
			case MotionEvent.ACTION_UP:
				speechManager.stopListening();
				break;
			default:

				break;
			}
		}
		return true;
	}
}
