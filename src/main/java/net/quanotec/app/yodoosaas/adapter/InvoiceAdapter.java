/*
 * Shows invoices as rows with a type icon, date, number, tax and total amounts, an optional
 * validity line and a source marker, and lets the user pick at most one invoice. The pick lives in
 * selectedId and selectedInvoice: tapping a row's check box selects that invoice, or clears both
 * fields when it was already the pick, and the list is redrawn so each row's box follows
 * selectedId. Callers show the boxes with setShowCheckBox and read the pick with
 * getSelectedInvoice.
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

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.entity.InvoiceMsg;

/**
 * 发票列表Adapter
 * 
 */
public class InvoiceAdapter extends ArrayAdapter<InvoiceMsg> {
	/**是否显示多选按钮*/
	private boolean showCheckBox;
	/**当前选中的id*/
	private int selectedId;
	/**
	 * The invoice whose id is in selectedId, or null when nothing is picked; the check box handler
	 * sets both fields together.
	 */
	private InvoiceMsg selectedInvoice;

	private Context context;
	public InvoiceAdapter(Context context) {
		super(context, 1);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		InvoiceViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.fragment_invoice_item_adapter, null);
			holder = new InvoiceViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.outdate = (TextView) convertView
					.findViewById(R.id.tv_outdate);
			holder.invoiceNo = (TextView) convertView
					.findViewById(R.id.tv_invoice_no);
			holder.amount = (TextView) convertView
					.findViewById(R.id.tv_invoice_amount);
			holder.countAmount = (TextView) convertView
					.findViewById(R.id.tv_invoice_count_amount);
			holder.lineTop = convertView.findViewById(R.id.line_top);
			holder.checkBox = (CheckedTextView) convertView
					.findViewById(R.id.cbox_item_choose);
			holder.source = (ImageView) convertView
					.findViewById(R.id.iv_invoice_item_adapter_source);
			convertView.setTag(holder);
		} else {
			holder = (InvoiceViewHolder) convertView.getTag();
		}
		
		// setShowCheckBox does not redraw by itself, so a change shows up the next time rows are
		// bound.
		holder.checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
		
		boolean isEndItem = position == getCount() - 1;
		// The last row hides its top line; every other row shows it.
		holder.lineTop.setVisibility(isEndItem ? View.GONE : View.VISIBLE);
		
		final InvoiceMsg invoice = getItem(position);
		// category stays 0 when the invoice has no category text; then no icon is set and the
		// validity line below is hidden.
		int category = 0;
		String invoiceCategory = invoice.getInvoiceCategory();
		if (!TextUtils.isEmpty(invoiceCategory)) {
			// The category text must be numeric, since Integer.valueOf throws on anything else.
			category = Integer.valueOf(invoiceCategory);
			// 10 and 40 share one icon, 30 has its own, and 20 and any other value use the common
			// icon.
			switch (category) {
			case 10:
			case 40:
				holder.icon.setImageResource(R.drawable.z_invoice_only);
				break;
			case 20:
				holder.icon.setImageResource(R.drawable.z_invoice_comm);
				break;
			case 30:
				holder.icon.setImageResource(R.drawable.z_invoice_electror);
				break;
			default:
				holder.icon.setImageResource(R.drawable.z_invoice_comm);
				break;
			}
		}
		holder.date.setText(invoice.getInvoiceDate());
		long validityDay = invoice.getValidityDay();
		holder.invoiceNo.setText(invoice.getInvoiceNo());
		Double taxAmount = invoice.getTaxAmount();
		// A null Double concatenates to the text "null", so this catches a missing tax amount and
		// shows a dash in its place.
		if(("" + taxAmount).equals("null")) {
			holder.amount.setText("-");
		} else {
			holder.amount.setText(String.valueOf(taxAmount));
		}
		holder.countAmount.setText(String.valueOf(invoice.getInvoiceSummaryAmount()));
		
		// The validity line shows only when the application's pending count is exactly 1 and the
		// category is 10 or 40.
		boolean isSignInVersion = YodooApplication.getInstance().getPendingCount() == 1;
		if(isSignInVersion && (category == 10 || category == 40)) {
			holder.outdate.setVisibility(View.VISIBLE);
			// A negative day count shows the error label; otherwise the count fills the template's
			// placeholder, so 5 days gives the template text with 5 in it.
			if (validityDay < 0) {
				holder.outdate.setText(context.getString(R.string.lable_out_date_error));
			}else {
				String outdate = String.format(context.getString(R.string.lable_invoice_item_outdate),validityDay);
				holder.outdate.setText(outdate);
			}
			
		}else {
			holder.outdate.setVisibility(View.GONE);
		}

		//设置CheckBox选择状态
		final int id = invoice.getId();
		// A box is checked only when its invoice id equals selectedId.
		holder.checkBox.setChecked(selectedId == id);
		final InvoiceViewHolder finalHolder = holder;
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the current pick clears it (id 0, invoice null); tapping another invoice
				// replaces it, and the redraw unchecks the row picked before.
				boolean isChecked = selectedId != id;
				finalHolder.checkBox.setChecked(isChecked);
				setSelectedId(isChecked ? id : 0);
				setSelectedInvoice(isChecked ? invoice : null);
				notifyDataSetChanged();
			}
		});

		int sourceType = invoice.getSourceType();
		// Only sourceType 1 shows the source marker.
		holder.source.setVisibility(sourceType == 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private static class InvoiceViewHolder {
		private ImageView icon;
		private ImageView source;
		private TextView date;
		private TextView outdate;
		private TextView invoiceNo;
		private TextView amount;
		private TextView countAmount;
		private View lineTop;
		private CheckedTextView checkBox;
	}

	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	public void setSelectedId(int selectedId) {
		this.selectedId = selectedId;
	}

	public InvoiceMsg getSelectedInvoice() {
		return selectedInvoice;
	}

	public void setSelectedInvoice(InvoiceMsg selectedInvoice) {
		this.selectedInvoice = selectedInvoice;
	}
}
