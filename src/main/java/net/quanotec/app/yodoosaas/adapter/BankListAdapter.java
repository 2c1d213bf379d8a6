/*
 * Lists BankCardInfo entries, each with its bank name and account number, and shows a check mark
 * only on the default account. Separator lines are switched by position the same way as in the
 * other list adapters: no top line on the first row, and a bottom line only on the last. addAll is
 * overridden so that a batch insert ends with one explicit change notification.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.Collection;

import net.quanotec.app.yodoosaas.entity.BankCardInfo;

public class BankListAdapter extends ArrayAdapter<BankCardInfo> {

	private Context context;

	public BankListAdapter(Context context) {
		super(context, 1);
		this.context = context;
	}
	/**
	 * Automatic notification is turned off while the items are added, then one explicit
	 * notifyDataSetChanged publishes them. Per ArrayAdapter, that call also resets the
	 * notify-on-change flag to true for later add and remove calls.
	 */
	@Override
	public void addAll(Collection<? extends BankCardInfo> collection) {
		setNotifyOnChange(false);
		super.addAll(collection);
		notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_bank_card, null);
			holder = new ViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.topLine = convertView.findViewById(R.id.line_top);
			holder.bottomLine = convertView.findViewById(R.id.line_bottom);
			holder.bankNameText = (TextView) convertView.findViewById(R.id.tv_bank_name);
			holder.bankCountText = (TextView) convertView.findViewById(R.id.tv_bank_count);
			holder.checkBox = (CheckedTextView) convertView.findViewById(R.id.cbox_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.topLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		boolean isLast = position == getCount() - 1;
		holder.bottomLine.setVisibility(isLast ? View.VISIBLE : View.GONE);
		
		BankCardInfo d = getItem(position);
		String countNO = d.getBankNo();
		holder.bankNameText.setText(d.getBankName());
		// A null or empty number sets the text to an empty string, so a reused row does not keep
		// the previous card's number.
		if (!TextUtils.isEmpty(countNO)) {
			holder.bankCountText.setText(countNO);
		}else {
			holder.bankCountText.setText("");
		}
		// The check mark appears only when ifDefaultAccountNo is exactly 1. Any other value hides
		// it.
		holder.checkBox.setVisibility(d.getIfDefaultAccountNo()==1?View.VISIBLE:View.GONE);
		return convertView;
	}
	
	static class ViewHolder {
		ImageView iconView;
		View topLine;
		View bottomLine;
		TextView bankNameText;
		TextView bankCountText;
		CheckedTextView checkBox;
	}
}
