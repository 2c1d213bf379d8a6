/*
 * EditText that rejects typed or pasted text containing characters outside an allowed set. Each
 * constructor installs a TextWatcher that compares the new content with the last accepted content.
 * When the text has grown, the added part is checked; a bad character shows a toast and restores
 * the previous text with the cursor at the end. Otherwise the new content becomes the last
 * accepted text.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

import com.yodoo.fkb.brcc.android.R;

public class ContainsEmojiEditText extends EditText {

    private Context context;
    /**
     * The last content that passed the check; it starts empty, so the first input is checked in
     * full.
     */
    private String lastText = "";

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        installEmojiWatcher();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        installEmojiWatcher();
    }

    public ContainsEmojiEditText(Context context) {
        super(context);
        this.context = context;
        installEmojiWatcher();
    }
    
    private void installEmojiWatcher() {
        addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only growth is checked; deletions and replacements of equal length are accepted
                // as they are.
                if (lastText.length() < s.toString().length()
                    && !TextUtils.equals(lastText, s.toString())) {
                    // Removes every occurrence of the old text. With "ab" before and "abc" now,
                    // only "c" is checked; with an empty old text, the whole string is checked.
                    String text = s.toString().replace(lastText, "");
                    if (containsEmoji(text)) {
                        Toast.makeText(context, R.string.unsupported_expression, Toast.LENGTH_SHORT).show();
                        // setText fires this watcher again, but the length no longer grows, so the
                        // else branch only re-stores lastText and no loop follows.
                        setText(lastText);
                        CharSequence charSequence = getText();
                        // setText resets the selection, so the cursor is moved back to the end of
                        // the restored text.
                        if (charSequence instanceof Spannable) Selection.setSelection((Spannable)charSequence, charSequence.length());
                    } else {
                        lastText = s.toString();
                    }
                } else {
                    lastText = s.toString();
                }
            }
        });
    }
    
    /**
     * Checks each UTF-16 char on its own. Surrogate halves (0xD800 to 0xDFFF) fail the test, so
     * any character outside the Basic Multilingual Plane, which includes most emoji, counts as
     * disallowed.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();

        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (! isAllowedChar(codePoint)) return true; // 判断到了这里表明，确认有表情字符
        }

        return false;
    }

    private static boolean isAllowedChar(char codePoint) {
        // Only 0x0, tab, LF, CR, 0x20 to 0xD7FF and 0xE000 to 0xFFFD pass; other control
        // characters and 0xFFFE or 0xFFFF are rejected too.
        return (codePoint == 0x9) ||
            (codePoint == 0x0) ||
            (codePoint == 0xA) ||
            (codePoint == 0xD) ||
            ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
            ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
            ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }
}
