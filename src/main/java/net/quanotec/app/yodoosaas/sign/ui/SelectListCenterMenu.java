/*
 * Dialog pinned to the bottom of the window that lists strings and lets the user pick one or
 * several of them. An inner ArrayAdapter keeps a checked flag per row and handles taps, writing
 * the result back into the dialog's selectedIndex or selectedIndices and calling the matching
 * listener. With multiSelect true a tap checks one row, closes the dialog and reports to the
 * single listener; with it false taps toggle rows and report the whole checked set. The adapter is
 * built inside createContentView, so it exists before any setter runs.
 */
package net.quanotec.app.yodoosaas.sign.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class SelectListCenterMenu extends Dialog {

    private CenterMenuAdapter adapter;

    private ListView listView;

    private Button cancelButton;

    private List<String> items;

    /**
     * True selects the one-row mode in the tap handler; false selects the toggling mode that
     * builds an index array.
     */
    private boolean multiSelect;

    /**
     * When true, a tap in one-row mode cannot uncheck, and toggling mode falls back to the tapped
     * row when nothing would stay checked.
     */
    private boolean forceSelection;

    /**
     * -1 means no row chosen; setOnSingleSelectListener skips its immediate callback in that case.
     */
    private int selectedIndex = -1;

    /**
     * Can become null through setForceSelection(false) while multiSelect is false.
     */
    private int[] selectedIndices = new int[0];

    private OnSingleSelectListener singleListener;

    private OnMultiSelectListener multiListener;

    public SelectListCenterMenu(Context context) {
        super(context, R.style.bottom_menu);
        // The content view must be set first, because it creates the adapter that setMultiSelect
        // and setForceSelection use next.
        setContentView(createContentView(context));
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        // With multiSelect true here, setForceSelection(false) resets selectedIndex to -1 and
        // clears every checked flag.
        setMultiSelect(true);
        setForceSelection(false);
    }

    /**
     * The adapter's addAll override sizes a fresh checked array to the new items, so any earlier
     * checks are lost.
     */
    public void setItems(List<String> items) {
        adapter.clear();
        adapter.addAll(items);
        this.items = items;
    }

    public void setItems(String[] items) {
        setItems(Arrays.asList(items));
    }

    public void setItemsFromResource(int arrayResourceId) {
        setItems(getContext().getResources().getStringArray(arrayResourceId));
    }

    /**
     * Checks only this row and unchecks the rest; an index outside the list unchecks everything.
     * The single listener is told even though no tap happened.
     */
    public void setSelectedIndex(int position) {
        selectedIndex = position;
        adapter.setCheckedPosition(position);
        if (singleListener != null) {
            singleListener.onSelect(this, position);
        }
    }

    /**
     * The multi listener gets 0 as the current position because the change did not come from a
     * tap.
     */
    public void setSelectedIndices(int[] positions) {
        selectedIndices = positions;
        adapter.setCheckedPositions(positions);
        if (multiListener != null) {
            multiListener.onSelect(this, selectedIndices, 0);
        }
    }

    /**
     * Returns null for an index below 0 or at or past the row count instead of letting the adapter
     * throw.
     */
    public String getItem2(int position) {
        if (position >= 0 && position < adapter.getCount()) {
            return adapter.getItem(position);
        }
        return null;
    }

    /**
     * Only redraws the rows; existing checks and stored selection stay as they are.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        adapter.notifyDataSetChanged();
    }

    public void setForceSelection(boolean forceSelection) {
        this.forceSelection = forceSelection;
        // In one-row mode this checks row 0 and reports it; in toggling mode it checks row 0
        // through the index array.
        if (forceSelection) {
            if (multiSelect) {
                setSelectedIndex(0);
            } else {
                setSelectedIndices(new int[] { 0 });
            }
        } else {
            // Turning it off clears the selection the same way, with -1 or a null array.
            if (multiSelect) {
                setSelectedIndex(-1);
            } else {
                setSelectedIndices(null);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 单选监听
     */
    public void setOnSingleSelectListener(OnSingleSelectListener singleListener) {
        // When a row is already chosen the new listener is called at once with it, so it starts in
        // step with the dialog.
        this.singleListener = singleListener;
        if (selectedIndex != -1) {
            this.singleListener.onSelect(this, selectedIndex);
        }
    }

    private View createContentView(Context context) {
        View view = View.inflate(context, R.layout.view_menu, null);
        listView = (ListView) view.findViewById(R.id.lv_content);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // getContext is usable here because the Dialog super constructor has already run.
        adapter = new CenterMenuAdapter(getContext());
        listView.setAdapter(adapter);
        return view;
    }

    /**
     * 居中Menu适配器
     */
    @SuppressLint("ViewHolder")
    private class CenterMenuAdapter extends ArrayAdapter<String> {

        /**
         * One flag per row, replaced with a new array each time addAll runs.
         */
        private boolean[] checkedStates = new boolean[0];

        /**
         * getView below inflates its own row layout, so the resource id passed here is not used to
         * build rows.
         */
        public CenterMenuAdapter(Context context) {
            super(context, 1);
        }

        @Override
        public void addAll(Collection<? extends String> collection) {
            // Sized before the rows are added so the flags line up with the new item positions.
            checkedStates = new boolean[collection.size()];
            super.addAll(collection);
        }

        public void setCheckedPositions(int[] positions) {
            // Clears the old flags, then sets the given ones. The array is skipped when it has more
            // entries than there are items. An index at or past the item count is ignored.
            if (positions != null && checkedStates.length >= positions.length) {
                Arrays.fill(checkedStates, false);
                for (int i = 0; i < positions.length; i++) {
                    int position = positions[i];
                    if (position >= 0 && position < checkedStates.length) {
                        checkedStates[position] = true;
                    }
                }
                notifyDataSetChanged();
            }
        }

        /**
         * An index out of range, such as -1, leaves every flag false.
         */
        public void setCheckedPosition(int position) {
            for (int i = 0; i < checkedStates.length; i++) {
                checkedStates[i] = position == i;
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {

            // A new row view is inflated on every call rather than reusing convertView.
            View view = View.inflate(getContext(),
                    R.layout.item_center_menu, null);
            TextView contenTextView = (TextView) view
                    .findViewById(R.id.tv_content);
            contenTextView.setText(getItem(position));

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // One-row mode: every other row is unchecked and the tapped row is checked, or
                    // toggled when a selection is not forced.
                    if (multiSelect) {
                        for (int i = 0; i < checkedStates.length; i++) {
                            if (i == position) {
                                // 强制选择时避免再取反
                                if (forceSelection) {
                                    checkedStates[i] = true;
                                } else {
                                    checkedStates[i] = !checkedStates[i];
                                }
                            } else {
                                checkedStates[i] = false;
                            }
                        }
                        notifyDataSetChanged();
                        // The dialog is dismissed before the listener runs, so the listener sees
                        // it already closing.
                        selectedIndex = position;
                        // 单选后关闭对话框
                        dismiss();

                        if (singleListener != null) {
                            singleListener.onSelect(
                                    SelectListCenterMenu.this,
                                    position);
                        }
                    } else {
                        // Toggling mode: flip the tapped row, then rebuild selectedIndices from
                        // all flags in ascending order; flags [true, false, true] give {0, 2}.
                        checkedStates[position] = !checkedStates[position];
                        notifyDataSetChanged();
                        List<Integer> checkPositions = new ArrayList<Integer>();
                        for (int i = 0; i < checkedStates.length; i++) {
                            if (checkedStates[i]) {
                                checkPositions.add(i);
                            }
                        }
                        Integer[] checkedIndices = checkPositions
                                .toArray(new Integer[0]);
                        int count = checkedIndices.length;
                        selectedIndices = new int[count];
                        for (int i = 0; i < count; i++) {
                            selectedIndices[i] = checkedIndices[i];
                        }
                        // 强制选中
                        if (forceSelection
                                && selectedIndices.length == 0) {
                            // This re-checks the tapped row and also calls the multi listener, so
                            // the call below then runs a second time with {position}.
                            setSelectedIndices(new int[] { position });
                        }
                        // currentPosition tells the listener which row the tap changed.
                        if (multiListener != null) {
                            multiListener.onSelect(
                                    SelectListCenterMenu.this,
                                    selectedIndices, position);
                        }
                    }
                }
            });
            return view;
        }
    }

    public interface OnSingleSelectListener {

        void onSelect(SelectListCenterMenu dialog, int position);
    }

    public interface OnMultiSelectListener {

        void onSelect(SelectListCenterMenu dialog, int positions[],
                      int currentPosition);
    }

}
