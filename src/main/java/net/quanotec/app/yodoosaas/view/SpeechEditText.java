/*
 * Combines an emoji-aware edit text with a hold-to-talk button. Pressing the button, once record
 * permission is confirmed for the set activity, saves the cursor range and starts speech
 * recognition, and releasing it stops recognition. Each result from SpeechToTextManager replaces
 * the saved range, cut to fit the field's length limit, and puts the cursor after it. Typed and
 * spoken edits are forwarded to the TextChangeListener. Only the attribute-set constructor
 * inflates the layout, so the methods that reach editText need it.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.base.QuanotecBaseActivity;
import net.quanotec.app.yodoosaas.controller.SpeechToTextManager;

public class SpeechEditText extends FrameLayout implements TextWatcher,
		SpeechToTextManager.ResultCallback {

	private SpeechToTextManager speechManager;

	private QuanotecBaseActivity activity;

	private ContainsEmojiEditText editText;
	/**
	 * The range is saved when the button is pressed. Each result replaces it and moves
	 * selectionEnd so that the next result overwrites it.
	 */
	private int selectionStart;
	private int selectionEnd;

	private TextChangeListener textChangeListener;

	private ImageButton speechButton;

	private Context context;

	public SpeechEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(this.context).inflate(R.layout.speech_edittext_img,
				this, true);

		editText = (ContainsEmojiEditText) findViewById(R.id.edittext_speech_edittext);
		editText.addTextChangedListener(this);

		speechButton = (ImageButton) findViewById(R.id.imageview_speech_edittext);

		speechButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Without permission nothing is started, but ACTION_UP still calls
					// stopListening.
					if (speechManager.checkRecordPermission(activity)) {
						saveSelection();
						speechManager.startListening();
					}
					break;
				case MotionEvent.ACTION_UP:
					speechManager.stopListening();
					break;
				// Returning false for other actions, such as MOVE, leaves them unconsumed.
				default:
					return false;
				}

				return true;
			}
		});

		initSpeech(this.context);
	}

	/**
	 * This constructor inflates no layout and creates no speech manager.
	 */
	public SpeechEditText(Context context) {
		super(context);
		this.context = context;
	}

	public void setAfterChanger(TextChangeListener textChangeListener) {
		this.textChangeListener = textChangeListener;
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

	/**
	 * This replaces every existing input filter, including any set in XML.
	 */
	public void setFilters(int maxLength) {
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				maxLength) });
	}

	public void setText(String text) {
		editText.setText(text);
	}

	/**
	 * The cursor is placed at the length of the given string, not at the end of the field's own
	 * text.
	 */
	public void setSelection(String text) {
		if (!TextUtils.isEmpty(text)) {
			editText.setSelection(text.length());
		}
	}

	public String getContent() {
		return editText.getText().toString();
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
		StringBuffer newString = new StringBuffer(getContent());
		// A limit of 0 is treated as no limit, so the text is inserted uncut.
		if (maxLength != 0) {
			// The room left is the limit, minus the current length, plus the size of the range
			// about to be replaced. For example, with a limit of 20, 15 characters of text and a
			// range of 3 to 8, the room is 10, so a 14-character result is cut to 10.
			int maxMore = maxLength - newString.length() + selectionEnd
					- selectionStart;
			if (maxMore == 0) {
				s = "";
			} else if (maxMore > 0 && s.length() > maxMore) {
				s = s.substring(0, maxMore);
			}
		}

		if (s.length() > 0) {
			newString.replace(selectionStart, selectionEnd, s);
			// setText also fires afterTextChanged, so the listener sees a spoken change once from
			// there and again from the call below.
			editText.setText(newString);
			// Each result holds all the words so far, so the next one replaces this one.
			selectionEnd = selectionStart + s.length();
			editText.setSelection(selectionEnd);
			if (textChangeListener != null) {
				textChangeListener.onEditableChanged(getEditable());
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// This runs for every change, whether typed, set by code or spoken.
		if (textChangeListener != null) {
			textChangeListener.onEditableChanged(s);
		}
	}

	public static interface TextChangeListener {
		public void onEditableChanged(Editable s);
	}
}
