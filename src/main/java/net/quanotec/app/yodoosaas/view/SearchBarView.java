/*
 * Controls an inflated search bar that switches between a collapsed text row and an editable
 * field. Clicks on the bar or its clear button expand it, focus the field and ask the activity to
 * show the keyboard. Touches on a registered touch view, such as a list, collapse the bar again
 * when the trimmed text is empty, and always hide the keyboard. Typed changes go straight to the
 * TextWatcher passed in. Callers place the bar on screen through getRootView or getView.
 */
package net.quanotec.app.yodoosaas.view;

import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.base.QuanotecBaseActivity;
import net.quanotec.app.yodoosaas.util.DrawableUtil;

public class SearchBarView implements View.OnClickListener, View.OnTouchListener {
    private RelativeLayout editContainer;
    private View textContainer;
    private View rootView;
    private EditText editText;
    private TextView clearButton;
    private TextView searchButton;
    private SearchClickListener clickListener;
    private QuanotecBaseActivity activity;
    /**
     * The one view whose touches collapse the bar. Set through setTouchView or bindListView.
     */
    private View touchView;

    public SearchBarView(QuanotecBaseActivity activity, TextWatcher textWatcher) {

        this.activity = activity;
        rootView = View.inflate(activity, R.layout.view_search_edittext, null);
        textContainer = rootView.findViewById(R.id.ll_text);
        searchButton = (TextView) rootView.findViewById(R.id.btn_search);
        editContainer = (RelativeLayout) rootView.findViewById(R.id.rl_editText);
        editText = (EditText) rootView.findViewById(R.id.et_content);
        clearButton = (TextView) rootView.findViewById(R.id.tv_clear);
        clearButton.setOnClickListener(this);
        rootView.setOnClickListener(this);
        // The caller's watcher sees every edit, including the clear button's reset to an empty
        // string.
        editText.addTextChangedListener(textWatcher);

        DrawableUtil.prepareDrawable(this.activity, R.drawable.draw_search);
    }

    @Override
    public void onClick(View v) {
        // Any click expands the bar first. The clear button then also empties the field, which
        // stays focused.
        setSearchFocus(true);
        switch (v.getId()) {
            case R.id.tv_clear:
                editText.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches on the touch view collapse an empty bar and hide the keyboard. They return false
        // so the view still handles the touch, for example to scroll a list. Any other view using
        // this listener instead expands the bar and consumes the touch.
        if (v == touchView) {
            if (TextUtils.isEmpty(activity.getTrimmedText(editText))) {
                setSearchFocus(false);
            }
            activity.hideKeyboard();
            return false;
        }
        setSearchFocus(true);
        return true;
    }

    public void setSearchFocus(boolean hasFocus) {
        Log.e("onFocusChange", "onFocusChange:" + hasFocus);
        // The two states swap which container is visible. The keyboard is shown only when both
        // focus requests succeed, and collapsing always hides it.
        if (hasFocus) {
            textContainer.setVisibility(View.GONE);
            editContainer.setVisibility(View.VISIBLE);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            editText.setFocusable(true);
            if (editText.requestFocus() && editText.requestFocusFromTouch()) {
                activity.showKeyboard();
            }
        } else {
            textContainer.setVisibility(View.VISIBLE);
            editContainer.setVisibility(View.GONE);
            activity.hideKeyboard();
        }
    }

    public void setClickListener(SearchClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Relays a click to the listener from setClickListener, and does nothing while none is set.
     */
    View.OnClickListener clickForwarder = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    };

    public View getRootView() {
        return rootView;
    }

    public View getView() {
        return getRootView();
    }

    /**
     * Touches on the list collapse an empty search bar, as with setTouchView.
     */
    public void bindListView(ListView listView) {
        setTouchView(listView);
    }

    public interface SearchClickListener {
        void onClick(View v);
    }

    public void setTouchView(View view) {
        this.touchView = view;
        // A null view only clears the field. The listener stays attached to any view set earlier.
        if (view != null) {
            view.setOnTouchListener(SearchBarView.this);
        }
    }
}
