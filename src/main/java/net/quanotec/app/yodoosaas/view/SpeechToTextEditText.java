/*
 * Emoji-filtering text field with a microphone as its right compound drawable. Pressing on that
 * drawable starts dictation, and lifting stops it. The work is done by the shared
 * SpeechToTextImage.SpeechInserter, created on the first mic press, which writes recognised text
 * at the selection. The activity from setIzBaseActivity is handed to it for the record permission
 * check. Touches outside the mic reach the normal text-field handling.
 */
package net.quanotec.app.yodoosaas.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.quanotec.app.base.QuanotecBaseActivity;

/**
 * 可语音输入的输入框（不允许表情）：右边有麦克风，按住说话，松开结束，识别出的文字插入光标处。
 */
public class SpeechToTextEditText extends ContainsEmojiEditText {

    private SpeechToTextImage.SpeechInserter inserter;
    private QuanotecBaseActivity activity;
    private boolean listening;

    public SpeechToTextEditText(Context context) {
        super(context);
        init();
    }

    public SpeechToTextEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpeechToTextEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        Drawable[] drawables = getCompoundDrawables();
        // A right drawable already present at construction is kept, and no mic is added.
        if (drawables[2] == null) {
            Drawable mic = new SpeechToTextImage.MicDrawable(Progress.dp(getContext(), 24));
            mic.setBounds(0, 0, mic.getIntrinsicWidth(), mic.getIntrinsicHeight());
            setCompoundDrawables(drawables[0], drawables[1], mic, drawables[3]);
        }
    }

    public void setIzBaseActivity(QuanotecBaseActivity activity) {
        this.activity = activity;
    }

    private boolean onMic(MotionEvent event) {
        // The hit area runs from where the right padding plus drawable begins to the inner edge of
        // the plain right padding, which is the drawable's column.
        return getCompoundDrawables()[2] != null && event.getX() >= getWidth() - getTotalPaddingRight()
                && event.getX() <= getWidth() - getPaddingRight();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isEnabled() && onMic(event)) {
                    if (inserter == null) {
                        inserter = new SpeechToTextImage.SpeechInserter(getContext(), this);
                    }
                    listening = true;
                    // With no activity set, start skips the permission check.
                    inserter.start(activity);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are swallowed while listening, so the drag does not move the cursor or
                // selection.
                if (listening) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listening) {
                    listening = false;
                    // inserter is non-null here, because listening is set only after it exists.
                    inserter.stop();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
