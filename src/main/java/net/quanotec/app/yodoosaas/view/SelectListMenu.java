/*
 * A bottom-sheet dialog that lists strings, optionally with icons loaded by URL. In single-choice
 * mode a tap selects one row and dismisses the dialog; in multi-choice mode a tap toggles a row.
 * Selection lives in two places: selectedIndex or selectedIndices in the dialog, and checkedStates
 * in the inner adapter, which is what the rows draw from. The setters and the row click handler
 * write to both. Programmatic changes notify listeners only while callbacks are enabled, but taps
 * always notify. Call setItems before setting a selection, because the adapter's addAll resets
 * every check to false.
 */
package net.quanotec.app.yodoosaas.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.quanotec.app.yodoosaas.util.DrawableUtil;

public class SelectListMenu extends Dialog {

	private Context context;

	private ItemAdapter adapter;

	private Button cancelButton;

	private ListView listView;

	private List<String> items;

	private boolean singleChoice;

	private SingleChoiceListener singleChoiceListener;
	
	private MultiChoiceListener multiChoiceListener;

	/**
	 * A value of -1 means nothing is selected, and getSelectedItem then returns null.
	 */
	private int selectedIndex = -1;
	
	/**
	 * This can become null when setDefaultSelected(false) runs in multi-choice mode.
	 */
	private int[] selectedIndices = new int[0];

	/**
	 * This flag gates only the programmatic setters and listener registration. Row taps call the
	 * listeners regardless.
	 */
	private boolean callbackEnabled = true;

	/**
	 * In single-choice mode, true stops a tap on the checked row from clearing it. In multi-choice
	 * mode, true keeps at least the tapped row checked.
	 */
	private boolean defaultSelected;

	private boolean cancelVisible;

	private int paddingBottom;

	private int lineMargin;

	private int alignGravity = Gravity.LEFT;

	/**
	 * createContentView must run first, because the setters below use adapter, cancelButton and
	 * listView. No listener is set yet, so the initial setDefaultSelected(false) only stores -1.
	 */
	public SelectListMenu(Context context) {
		super(context, R.style.bottom_menu);
		this.context = context;
		setContentView(createContentView(context));
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);

		setSingleChoice(true);
		setDefaultSelected(false);
		setCancelVisible(false);
		setAlignment(Alignment.LEFT);
	}

	/**
	 * The stored selectedIndex and selectedIndices are left as they were, while every row is
	 * unchecked. Call setSelectedIndex afterwards to check a row again.
	 */
	public void setItems(List<String> items) {
		adapter.clear();
		adapter.addAll(items);
		this.items = items;
	}

	/**
	 * Icons are matched to strings by position. A later setItems call does not clear these icons
	 * or the icon flag.
	 */
	public void setItemsWithIcons(List<String> strings, List<String> icons) {
		adapter.clear();
		adapter.setIcons(icons, true);
		adapter.addAll(strings);
		this.items = strings;
	}

	public void setItemsArray(String[] items) {
		// Arrays.asList gives a fixed-size list backed by the array passed in.
		List<String> items2 = Arrays.asList(items);
		setItems(items2);
	}

	public void setItemsFromResource(int id) {
		String[] items = getContext().getResources().getStringArray(id);
		setItemsArray(items);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * There is no range check here. For example, setSelectedIndex(5) with 3 items stores 5 and
	 * unchecks all rows, and getSelectedItem then returns null.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		adapter.setCheckedIndex(selectedIndex);
		if (callbackEnabled && singleChoiceListener != null)
			singleChoiceListener.onItemSelected(this, selectedIndex);
	}
	
	/**
	 * The array is stored even when the adapter ignores it for being longer than the item count.
	 * The listener receives 0 as whichOne.
	 */
	public void setSelectedIndices(int[] indices){
		selectedIndices = indices;
		adapter.setCheckedIndices(indices);
		if (callbackEnabled && multiChoiceListener != null)
			multiChoiceListener.onItemsChecked(this, selectedIndices, 0);
	}

	public String getSelectedItem() {
		return getItemAt(selectedIndex);
	}

	public String getItemAt(int index) {
		// This covers -1 and any stale index, returning null instead of throwing.
		if (index < 0 || index >= adapter.getCount())
			return null;
		return adapter.getItem(index);
	}

	/**
	 * The stored selections are not changed here. The row click handler reads the mode at tap
	 * time.
	 */
	public void setSingleChoice(boolean singleChoice) {
		this.singleChoice = singleChoice;
		adapter.notifyDataSetChanged();
	}

	/**
	 * This reads singleChoice, so call it after setSingleChoice. With an empty list, true stores
	 * index 0 even though there is no row to check.
	 */
	public void setDefaultSelected(boolean defaultSelected) {
		this.defaultSelected = defaultSelected;
		if (defaultSelected) {
			if (singleChoice){
				setSelectedIndex(0);
			}else{
				setSelectedIndices(new int[]{0});
			}
		} else {
			if (singleChoice){
				setSelectedIndex(-1);
			}else{
				setSelectedIndices(null);
			}
		}
		adapter.notifyDataSetChanged();
	}

	public void setSingleChoiceListener(SingleChoiceListener singleChoiceListener) {
		this.singleChoiceListener = singleChoiceListener;
		// Registering a listener reports an existing selection at once. Because of this, the
		// listener must be non-null whenever selectedIndex is not -1 and callbacks are on.
		if (callbackEnabled && selectedIndex != -1)
			this.singleChoiceListener.onItemSelected(this, selectedIndex);
	}
	
	public void setMultiChoiceListener(MultiChoiceListener multiChoiceListener) {
		// Only null is skipped here, so an empty array is still reported, with whichOne set to 0.
		this.multiChoiceListener = multiChoiceListener;
		if (callbackEnabled && selectedIndices != null)
			this.multiChoiceListener.onItemsChecked(this, selectedIndices, 0);
	}

	public void setOnSingleChoiceListener(SingleChoiceListener singleChoiceListener) {
		setSingleChoiceListener(singleChoiceListener);
	}

	public void setShowCancel(boolean visible) {
		setCancelVisible(visible);
	}

	public void setSelection(int index) {
		setSelectedIndex(index);
	}

	public String getSelectedText() {
		return getSelectedItem();
	}

	public String getItemText(int index) {
		return getItemAt(index);
	}

	public String getItem(int index) {
		return getItemAt(index);
	}

	/**
	 * The menu has no title row, only its items, so there is nothing to show or hide.
	 */
	public void setTitleVisible(boolean visible) {
	}

	public void setCallbackEnabled(boolean callbackEnabled) {
		this.callbackEnabled = callbackEnabled;
	}

	/**
	 * Both dimensions are read before inflation. The adapter is created here, which is what lets
	 * the constructor's setters run afterwards.
	 */
	private View createContentView(Context context) {
		Resources resources = context.getResources();
		paddingBottom = resources.getDimensionPixelSize(R.dimen.list_view_padding_bottom);
		lineMargin = resources.getDimensionPixelSize(R.dimen.list_view_line_margin);

		View view = View.inflate(context, R.layout.view_menu, null);
		listView = (ListView) view.findViewById(R.id.lv_content);
		adapter = new ItemAdapter(getContext());
		listView.setAdapter(adapter);
		cancelButton = (Button) view.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}

	public void setCancelVisible(boolean visible) {
		cancelVisible = visible;
		// The extra bottom padding keeps the last row clear of the cancel button, and it is
		// applied only while the button is visible.
		cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		listView.setPadding(0, 0, 0, visible ? paddingBottom : 0);
	}

	/**
	 * Any value other than LEFT or RIGHT, including null, results in centred rows.
	 */
	public void setAlignment(Alignment alignment) {
		alignGravity = alignment == Alignment.LEFT ? Gravity.LEFT : (alignment == Alignment.RIGHT ? Gravity.RIGHT
				: Gravity.CENTER);
		adapter.notifyDataSetChanged();
	}

	@SuppressLint("ViewHolder")
	private class ItemAdapter extends ArrayAdapter<String> {

		/**
		 * There is one flag per item, sized by addAll. getView reads these flags to decide which
		 * rows show the check icon.
		 */
		private boolean[] checkedStates = new boolean[0];

		private List<String> iconUrls = new ArrayList<String>();

		private boolean hasIcons = false;

		private Drawable checkedIcon;

		private DisplayImageOptions imageOptions;

		public ItemAdapter(Context context) {
			// the layout id is not used, getView inflates its own item layout
			super(context, 1);
			checkedIcon = DrawableUtil.getDrawable(context, R.drawable.img_dir_choose);
			// RGB_565 uses two bytes per pixel. Loaded icons are cached both in memory and on
			// disc.
			imageOptions =new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
					.cacheOnDisc(true).cacheInMemory(true).build();
		}

		@Override
		public void addAll(Collection<? extends String> collection) {
			// This is reallocated before the items are added, so every earlier check is lost.
			checkedStates = new boolean[collection.size()];
			super.addAll(collection);
		}
		
		public void setCheckedIndices(int[] indices) {
			if (indices == null) {
				indices = new int[0];
			}
			// An array longer than the item count is ignored entirely. Otherwise, each row is
			// checked if and only if its index appears in the array, so out-of-range values and
			// duplicates do no harm. For example, 3 items with [0, 2] give true, false, true.
			if(checkedStates.length >= indices.length){
				List<Integer> indiceList = new ArrayList<Integer>();
				for(int indice : indices){
					indiceList.add(indice);
				}
				for (int i = 0; i < checkedStates.length; i++){
					checkedStates[i] = indiceList.contains(i) ;
				}
				notifyDataSetChanged();
			}
		}

		public void setCheckedIndex(int index) {
			// An index of -1, or any value outside 0 to count-1, leaves every row unchecked.
			for (int i = 0; i < checkedStates.length; i++)
				checkedStates[i] = index == i;
			notifyDataSetChanged();
		}

		public void setIcons(List<String> imgUrls, boolean hasIcons) {
			this.iconUrls.clear();
			this.iconUrls.addAll(imgUrls);
			this.hasIcons = hasIcons;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is never reused, which is why
			// the ViewHolder lint warning is suppressed.
			View view = View.inflate(getContext(), R.layout.item_menu, null);
			TextView textView = (TextView) view.findViewById(R.id.tv_content);
			ImageView imgView = (ImageView) view.findViewById(R.id.img_curren_logo);
			View divider = view.findViewById(R.id.line);
			textView.setText(getItem(position));
			// An icon list shorter than the item list throws here. The exception is caught, and
			// the image view keeps its layout default.
			try {
				if (hasIcons) {
					String url = iconUrls.get(position);
					if(TextUtils.isEmpty(url)){
						imgView.setVisibility(View.GONE);
					}else{
						imgView.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(url, imgView, imageOptions);
					}
				}
			} catch (Exception e) {

			}
			// Left-aligned rows get the check icon on the right, right-aligned rows get it on the
			// left, and centred rows never show it.
			if (checkedStates[position] && alignGravity != Gravity.CENTER) {
				if (alignGravity == Gravity.LEFT) {
					textView.setCompoundDrawables(null, null, checkedIcon, null);
				} else {
					textView.setCompoundDrawables(checkedIcon, null, null, null);
				}
			} else {
				textView.setCompoundDrawables(null, null, null, null);
			}

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) divider.getLayoutParams();
			// Centred rows get an inset divider. The divider on the last row is hidden.
			if (alignGravity == Gravity.CENTER) {
				lp.leftMargin = lineMargin;
				lp.rightMargin = lineMargin;
			} else {
				lp.leftMargin = 0;
				lp.rightMargin = 0;
			}
			divider.setLayoutParams(lp);
			divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
			// Adding CENTER_VERTICAL keeps the text vertically centred whatever the horizontal
			// alignment.
			textView.setGravity(alignGravity | Gravity.CENTER_VERTICAL);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tapped row becomes checked unless it was already checked and
					// defaultSelected is false, in which case every row is cleared. For example,
					// tapping an already checked row 2 clears all checks, yet selectedIndex is
					// still set to 2.
					if (singleChoice) {
						for (int i = 0; i < checkedStates.length; i++){
							checkedStates[i] = i == position
									&& (defaultSelected || !checkedStates[i]);
						}
						notifyDataSetChanged();
						selectedIndex = position;
						// The dialog is dismissed before the listener runs.
						dismiss();
						if (singleChoiceListener != null)
							singleChoiceListener.onItemSelected(SelectListMenu.this, position);
					}else{
						// This toggles the tapped row, then rebuilds selectedIndices in ascending
						// order from the check flags.
						checkedStates[position] = !checkedStates[position];
						notifyDataSetChanged();
						List<Integer> selectedIndices = new ArrayList<Integer>();
						for (int i = 0; i < checkedStates.length; i++){
							if(checkedStates[i]){
								selectedIndices.add(i);
							}
						}
						Integer[] indices = selectedIndices.toArray(new Integer[selectedIndices.size()]);
						int length  = indices.length;
						SelectListMenu.this.selectedIndices = new int[length];
						for(int i = 0; i < length; i++){
							SelectListMenu.this.selectedIndices[i] = indices[i];
						}
						// When the last checked row is unchecked under defaultSelected, it is
						// checked again. setSelectedIndices may already notify the listener here
						// if callbacks are on, and the call below then notifies it a second time.
						if(defaultSelected && SelectListMenu.this.selectedIndices.length == 0){
							setSelectedIndices(new int[]{position});
						}
						// whichOne is the position that was tapped.
						if (multiChoiceListener != null)
							multiChoiceListener.onItemsChecked(SelectListMenu.this, SelectListMenu.this.selectedIndices, position);
					}
				}

			});
			return view;
		}

	}

	public static enum Alignment {
		LEFT, RIGHT, CENTER;
	}
	
	public interface SingleChoiceListener {
		public void onItemSelected(SelectListMenu dialog, int selectedIndex);
	}
	
	public interface OnSingleChoiceListener extends SingleChoiceListener {
	}

	public interface MultiChoiceListener {
		public void onItemsChecked(SelectListMenu dialog, int[] selectedIndex, int whichOne);
	}
}
