/*
 * Shows invoices for the user to choose from. Each row shows the invoice number, a valid marker,
 * the seller, the tax amount and rate, the total, and a preview of the attachment. isPdfAttachment
 * decides how an attachment is shown: a PDF gets an icon that opens the enclosure preview screen,
 * and anything else is drawn as an image grid by the hosting activity. The error layout is hidden
 * on every bind.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.EnclosurePreviewActivity;
import net.quanotec.app.yodoosaas.entity.InvoiceMsg;

public class InvoiceChooseAdapter extends ArrayAdapter<InvoiceMsg> {

    private BaseActivity           activity;

    public InvoiceChooseAdapter(BaseActivity activity) {
        super(activity, 1);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InvoiceViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.fragment_invoice_choose_adapter, null);
            holder = new InvoiceViewHolder();
            holder.invoiceNoView = (TextView) convertView.findViewById(R.id.tv_choose_invoice_no);
            holder.validStateView = (TextView) convertView.findViewById(R.id.tv_invoice_choose_ok);
            holder.sellerView = (TextView) convertView.findViewById(R.id.tv_invoice_choose_seller);
            holder.taxAmountView = (TextView) convertView.findViewById(R.id.tv_invoice_choose_taxamount);
            holder.taxRateView = (TextView) convertView.findViewById(R.id.tv_invoice_choose_taxrate);
            holder.totalAmountView = (TextView) convertView.findViewById(R.id.tv_invoice_choose_count_amount);
            holder.errorLayout = (LinearLayout) convertView.findViewById(R.id.lay_invoice_brief_choose_error);
            holder.photoLayout = (LinearLayout) convertView.findViewById(R.id.lay_invoice_photo);
            holder.pdfImageView = (ImageView) convertView.findViewById(R.id.img_invoice_pdf);
            convertView.setTag(holder);
        } else {
            holder = (InvoiceViewHolder) convertView.getTag();
        }
        InvoiceMsg invoiceMsg = getItem(position);
        holder.invoiceNoView.setText(invoiceMsg.getInvoiceNo());
        int validState = invoiceMsg.getValidState();
        // The valid marker appears only when the state is exactly 1; any other value hides it.
        holder.validStateView.setVisibility(validState == 1 ? View.VISIBLE : View.GONE);
        holder.sellerView.setText(invoiceMsg.getSalerName());
        Double taxAmount = invoiceMsg.getTaxAmount();
        // A null Double concatenates to "null", so a missing tax amount shows "-". A value of 12.5
        // shows as "12.5".
        if ("null".equals(taxAmount + "")) {
            holder.taxAmountView.setText("-");
        } else {
            holder.taxAmountView.setText(taxAmount + "");
        }
        String taxRate = invoiceMsg.getTaxRate();
        // A null or empty tax rate shows as blank text.
        holder.taxRateView.setText(TextUtils.isEmpty(taxRate) ? "" : taxRate);
        holder.totalAmountView.setText(invoiceMsg.getInvoiceSummaryAmount() + "");
        final String attachment = invoiceMsg.getAttachement();
        // With an empty attachment both the photo grid and the PDF icon are hidden, so a recycled
        // row does not keep the photo or PDF visibility of the item it showed before.
        if (!TextUtils.isEmpty(attachment)) {
            if (isPdfAttachment(attachment)) {
                holder.photoLayout.setVisibility(View.GONE);
                holder.pdfImageView.setVisibility(View.VISIBLE);
            } else {
                holder.pdfImageView.setVisibility(View.GONE);
                holder.photoLayout.setVisibility(View.VISIBLE);
                List<String> attachments = new ArrayList<>();
                attachments.add(attachment);
                // The grid gets the screen width minus the photo layout's side padding, for
                // example 1080 - 24 - 24 = 1032.
                int attachWidth = activity.screenWidth;
                attachWidth = attachWidth - holder.photoLayout.getPaddingLeft() - holder.photoLayout.getPaddingRight();
                activity.showImageGrid(attachments, holder.photoLayout, attachWidth, false);
            }
        } else {
            holder.photoLayout.setVisibility(View.GONE);
            holder.pdfImageView.setVisibility(View.GONE);
        }
        // The listener is set on every bind so it carries this row's attachment; it can only be
        // tapped when the PDF icon is visible.
        holder.pdfImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("enclosure", attachment);
                activity.openActivity(EnclosurePreviewActivity.class, bundle);
            }
        });
        // The error area is hidden on every row, whatever the invoice's state.
        holder.errorLayout.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Any query string is dropped before a case-insensitive ".pdf" suffix check. For example,
     * "x/a.pdf?t=1" becomes "x/a.pdf", which is a PDF. The caller only passes non-empty
     * attachments.
     */
    private boolean isPdfAttachment(String attachment) {
        String str = attachment;
        // ignore any query string when checking the file extension
        if (!TextUtils.isEmpty(str) && str.indexOf("?") != -1) {
            str = str.substring(0, str.indexOf("?"));
        }
        return str.toUpperCase().endsWith(".PDF");
    }

    /**
     * Holds the looked-up child views in the row's tag, so a recycled row skips findViewById.
     */
    private static class InvoiceViewHolder {
        private TextView     invoiceNoView;
        private TextView     validStateView;
        private TextView     sellerView;
        private TextView     taxAmountView;
        private TextView     taxRateView;
        private TextView     totalAmountView;
        private LinearLayout errorLayout;
        private LinearLayout photoLayout;
        private ImageView    pdfImageView;
    }

}
