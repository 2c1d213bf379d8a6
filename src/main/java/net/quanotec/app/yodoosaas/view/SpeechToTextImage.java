/*
 * Press-and-hold microphone button: a down event starts speech recognition, and up or cancel stops
 * it. Both go through a SpeechInserter bound to the EditText from setEditText. SpeechInserter
 * receives each result from SpeechToTextManager and writes it into the field, replacing the text
 * it wrote for the previous result so that results do not pile up. MicDrawable is the default icon
 * and is also used by SpeechToTextEditText.
 */
package net.quanotec.app.yodoosaas.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;

import net.quanotec.app.base.QuanotecBaseActivity;
import net.quanotec.app.yodoosaas.controller.SpeechToTextManager;

/**
 * 语音输入按钮：按住说话，松开结束，识别出的文字插入 setEditText 给的输入框的光标处（替换选中的文字），
 * 不超过输入框的长度限制。
 */
public class SpeechToTextImage extends ImageView {

    private SpeechInserter inserter;
    private EditText editText;
    private QuanotecBaseActivity activity;

    public SpeechToTextImage(Context context) {
        super(context);
        init();
    }

    public SpeechToTextImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpeechToTextImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // An image already set at construction is kept.
        if (getDrawable() == null) {
            setImageDrawable(new MicDrawable(Progress.dp(getContext(), 24)));
        }
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setIzBaseActivity(QuanotecBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Without a target field, the view behaves as a plain ImageView.
        if (editText == null) {
            return super.onTouchEvent(event);
        }
        // Built once from the field set at the first touch, and reused for all later touches.
        if (inserter == null) {
            inserter = new SpeechInserter(getContext(), editText);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                inserter.start(activity);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                inserter.stop();
                break;
            default:
                break;
        }
        // Every event is consumed, so the up event always arrives to stop listening.
        return true;
    }

    /**
     * 把语音识别的结果写进输入框。识别过程中每次回调给出到目前为止的全部文字，所以每次替换上一次
     * 插入的部分。
     */
    static class SpeechInserter implements SpeechToTextManager.ResultCallback {

        private final SpeechToTextManager speechManager;
        private final EditText editText;
        /**
         * Range of the field owned by dictation: first the selection at start, then the text
         * inserted by the latest result.
         */
        private int start;
        private int end;

        SpeechInserter(Context context, EditText editText) {
            this.editText = editText;
            speechManager = new SpeechToTextManager(context);
            speechManager.setResultCallback(this);
        }

        /** 有录音权限时记下选区并开始听写 */
        void start(QuanotecBaseActivity activity) {
            // A null activity skips the permission check and listens anyway. When the check
            // returns false, nothing is recorded and no listening starts.
            if (activity == null || speechManager.checkRecordPermission(activity)) {
                // The selection ends are ordered and clamped at 0, since a field without a
                // selection reports -1.
                start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
                end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
                speechManager.startListening();
            }
        }

        void stop() {
            speechManager.stopListening();
        }

        @Override
        public void onResult2(String text) {
            StringBuilder content = new StringBuilder(editText.getText());
            // The field may have been edited since the last result, so the range is clamped to its
            // current length before use.
            start = Math.min(start, content.length());
            end = Math.min(Math.max(end, start), content.length());
            int maxLength = speechManager.getMaxLength(editText);
            if (maxLength != 0) {
                // room is the limit minus the text that stays once the owned range is removed, and
                // a maxLength of 0 skips the limit. Example: field abcdef with cd selected (start
                // 2, end 4) and a limit of 8 gives room 8 - (6 - 2) = 4, so hello is cut to hell
                // and the field becomes abhellef.
                int room = maxLength - (content.length() - (end - start));
                if (room <= 0) {
                    text = "";
                } else if (text.length() > room) {
                    text = text.substring(0, room);
                }
            }
            content.replace(start, end, text);
            editText.setText(content);
            // end now covers the inserted text. So a next result, hello world, replaces hell again
            // (room is still 4) instead of being added after it.
            end = start + text.length();
            // setText resets the cursor, so it is placed after the inserted text.
            editText.setSelection(end);
        }
    }

    /**
     * 麦克风图标。
     */
    static class MicDrawable extends Drawable {

        private final int size;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MicDrawable(int size) {
            this.size = size;
            paint.setColor(0xff999999);
        }

        @Override
        public void draw(Canvas canvas) {
            // Every shape is a fraction of the bounds, so the icon scales with them: a rounded
            // capsule body, a lower half-circle stroke, a stem and a base line.
            Rect b = getBounds();
            float w = b.width();
            float h = b.height();
            float cx = b.exactCenterX();
            paint.setStyle(Paint.Style.FILL);
            RectF body = new RectF(cx - w * 0.17f, b.top + h * 0.08f, cx + w * 0.17f, b.top + h * 0.6f);
            canvas.drawRoundRect(body, w * 0.17f, w * 0.17f, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(w * 0.07f);
            RectF arc = new RectF(cx - w * 0.3f, b.top + h * 0.25f, cx + w * 0.3f, b.top + h * 0.72f);
            canvas.drawArc(arc, 0, 180, false, paint);
            canvas.drawLine(cx, b.top + h * 0.72f, cx, b.top + h * 0.88f, paint);
            canvas.drawLine(cx - w * 0.18f, b.top + h * 0.9f, cx + w * 0.18f, b.top + h * 0.9f, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            // size serves as both intrinsic width and height, and callers use it to set the
            // bounds.
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because only the icon's shapes are painted and the rest stays clear.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
