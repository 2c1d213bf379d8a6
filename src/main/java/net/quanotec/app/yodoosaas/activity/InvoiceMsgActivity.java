/*
 * Shows one invoice that arrives as JSON in the intent, lets the user attach a single image or
 * PDF, and saves the invoice with that attachment to the server. initData builds the picker and
 * the confirm dialog. initListener parses the invoice and fills the brief and detail panels
 * through showDetail, and initEvents wires the picker callback. A picked file goes through onSave
 * to an upload whose callback replaces fileUrls and etag, then switches the attachment area to a
 * PDF entry or an image grid. Saving needs a non-empty fileUrls; the confirm dialog then calls
 * buildInvoiceMsg, which copies the stored invoiceDetail plus the first attachment into an
 * InvoiceMsg posted via addInvoice.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.entity.InvoiceDetail;
import net.quanotec.app.yodoosaas.entity.InvoiceMsg;
import net.quanotec.app.yodoosaas.entity.InvoiceProductDetail;
import net.quanotec.app.yodoosaas.entity.PostFile;
import net.quanotec.app.yodoosaas.entity.ProductDetail;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.FileEnclosureDialog;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.PhotoPickDialog;

/**
 * 类描述：编辑发票信息
 */
public class InvoiceMsgActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener, PhotoPickDialog.SaveListener {

    /**
     * Header views; showDetail picks the image for invoiceTypeImage by invoice category.
     */
    @ViewInject(R.id.tv_invoice_src)
    private TextView invoiceSrc;
    @ViewInject(R.id.img_invoice_type)
    private ImageView invoiceTypeImage;
    @ViewInject(R.id.tv_invoice_msg_code)
    private TextView invoiceCode;
    @ViewInject(R.id.tv_invoice_msg_no)
    private TextView invoiceNo;
    @ViewInject(R.id.tv_invoice_msg_checkno)
    private TextView checkNo;
    @ViewInject(R.id.tv_invoice_msg_startdate)
    private TextView invoiceDate;
    /**
     * Brief panel, visible by default from initData; tv_invoice_search_more and
     * tv_invoice_search_brief swap it with detailLayout, so only one panel shows at a time.
     */
    @ViewInject(R.id.lay_invoice_brief)
    private LinearLayout briefLayout;
    @ViewInject(R.id.tv_invoice_msg_buer)
    private TextView buyerName;
    @ViewInject(R.id.tv_invoice_msg_seller)
    private TextView sellerName;
    @ViewInject(R.id.tv_invoice_msg_amount)
    private TextView amount;
    @ViewInject(R.id.tv_invoice_msg_taxamount)
    private TextView taxAmount;
    /**
     * briefError and noteError are always shown or hidden together, whenever the buyer name does
     * not match the current organisation (see showDetail).
     */
    @ViewInject(R.id.tv_invoice_brief_error)
    private TextView briefError;

    /**
     * Detail panel, hidden until the user taps tv_invoice_search_more; showDetail fills it from
     * the same InvoiceDetail as the brief panel.
     */
    @ViewInject(R.id.lay_invoice_detail)
    private LinearLayout detailLayout;
    @ViewInject(R.id.tv_invoice_detail_buer)
    private TextView detailBuyerName;
    @ViewInject(R.id.tv_invoice_detail_buer_identify)
    private TextView detailBuyerTaxCode;
    @ViewInject(R.id.tv_invoice_detail_buer_addr_phone)
    private TextView detailBuyerAddressPhone;
    @ViewInject(R.id.tv_invoice_detail_buer_openbank_no)
    private TextView detailBuyerBankNo;
    @ViewInject(R.id.tv_invoice_detail_seller)
    private TextView detailSellerName;
    @ViewInject(R.id.tv_invoice_detail_seller_identify)
    private TextView detailSellerTaxCode;
    @ViewInject(R.id.tv_invoice_detail_seller_addr_phone)
    private TextView sellerAddressPhone;
    @ViewInject(R.id.tv_invoice_detail_seller_openbank_no)
    private TextView sellerOpenBankNo;
    @ViewInject(R.id.lay_invoice_detail_goods_service)
    private LinearLayout goodsServiceLayout;
    @ViewInject(R.id.tv_invoice_detail_open_amount)
    private TextView openAmount;
    @ViewInject(R.id.tv_invoice_detail_taxamount)
    private TextView detailTaxAmount;
    @ViewInject(R.id.tv_invoice_detail_count_amount)
    private TextView countAmount;
    @ViewInject(R.id.tv_invoice_detail_note_error)
    private TextView noteError;

    /**
     * Upload entry; tapping it opens the picker. It is hidden while an attachment is shown and
     * shown again after the attachment is deleted.
     */
    @ViewInject(R.id.lay_invoice_file)
    private LinearLayout fileLayout;
    @ViewInject(R.id.lay_invoice_pdf)
    private LinearLayout pdfLayout; //小票和pdf都只可以传一个
    @ViewInject(R.id.img_invoice_pdf)
    private ImageView pdfImage;
    /**
     * Holds the image grid for a non-PDF attachment.
     */
    @ViewInject(R.id.lay_invoice_file_photo)
    private LinearLayout filePhotoLayout;

    /**
     * Save button area, visible only when editable is true.
     */
    @ViewInject(R.id.lay_buttom)
    private LinearLayout bottomLayout;

    /**
     * File picker created in initData; it also keeps the camera output file across state saves and
     * receives the permission and activity results this activity forwards.
     */
    private FileEnclosureDialog photoPicker;

    /**
     * Confirmation shown before saving; its positive button routes to onClick(DialogInterface,
     * int), and the negative button has no listener.
     */
    private IOSDialog saveDialog;

    /**
     * Invoice parsed from the intent, stored by showDetail and read by buildInvoiceMsg.
     */
    private InvoiceDetail invoiceDetail;
    /**
     * Rebuilt from scratch on every buildInvoiceMsg call.
     */
    private InvoiceMsg invoiceMsg;

    /**
     * Comes from the "invoice_status" intent extra and is false if absent. When false the screen
     * is read-only: no upload entry, no save button, no delete on long press, and the invoice's
     * existing attachment is shown.
     */
    private boolean editable;
    /**
     * Tag returned by the upload and sent along with the invoice; cleared when the attachment is
     * deleted.
     */
    private String etag;

    /**
     * Handles the result of the upload started in onSave.
     */
    private HttpRequest.ResponseCallback<PostFile> ossCallback = new HttpRequest.ResponseCallback<PostFile>() {
        @Override
        public void onSuccess(PostFile response) {
            logError("oss url ==" + response.getUrl());
            final String url = response.getUrl();
            // Clearing before adding keeps at most one attachment, so a new upload replaces the
            // previous one.
            fileUrls.clear();
            fileUrls.add(url);
            etag = response.getEtag();
            dismissProgress();

            // The layout switch goes through runOnUiThread so the views are changed on the main
            // thread whichever thread delivers the response.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: ".../a.pdf?sig=1" counts as a PDF because isPdfUrl drops the query
                    // first.
                    boolean isPdf = isPdfUrl(url);
                    if (isPdf) {
                        showPdfEntry();
                    } else {
                        showImageList();
                    }
                }
            });
        }

        @Override
        public void onFailure(int errCode, String message) {
            // On failure only the progress dialog is closed; fileUrls and etag keep their previous
            // values.
            dismissProgress();
        }
    };

    private HttpRequest.ResponseCallback<PostFile> uploadCallback4 = new HttpRequest.ResponseCallback<PostFile>() {
        @Override
        public void onSuccess(PostFile response) {
            final String url = response.getUrl();
            fileUrls.clear();
            fileUrls.add(url);
            etag = response.getEtag();
            dismissProgress();
            boolean isPdf = url.toUpperCase().endsWith(".PDF");
            if (isPdf) {
                showPdfEntry();
            } else {
                showImageList();
            }
        }

        @Override
        public void onFailure(int errCode, String message) {
            dismissProgress();
        }
    };

    /**
     * URLs of the current attachment, holding zero or one entry. The callbacks above read it only
     * when they run, after field initialization has finished.
     */
    private List<String> fileUrls = new ArrayList<String>();
    /**
     * Result of addInvoice: success shows a toast and closes the screen, while failure only hides
     * the progress so the user can try again.
     */
    HttpRequest.ResponseCallback<String> saveCallback = new HttpRequest.ResponseCallback<String>() {
        @Override
        public void onSuccess(String response) {
            dismissProgress();
            showToast(R.string.save_success);
            finish();
        }

        @Override
        public void onFailure(final int errCode, final String message) {
            dismissProgress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_invoice_msg);
    }

    /**
     * Creates the picker and the confirm dialog, which initListener and initEvents use without
     * null checks, so it must run before them.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        briefLayout.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.GONE);
        photoPicker = new FileEnclosureDialog(this);
        photoPicker.setUseGetContent(true);
        saveDialog = new IOSDialog(InvoiceMsgActivity.this);
    }

    /**
     * Reads the "invoiceItem" JSON and the editable flag from the intent bundle, fills the views,
     * and decides whether the attachment area and save button are shown.
     */
    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.lable_invoice_msg_title);
        setBackTitleRes(R.string.back);
        String invoiceSrcStr = getResources().getString(R.string.lable_invoice_src);
        invoiceSrc.setText(Html.fromHtml(invoiceSrcStr));
        saveDialog.setMessage(R.string.lable_invoice_save_confirm);
        saveDialog.setPositiveButton(R.string.txt_yes, this);
        saveDialog.setNegativeButton(R.string.txt_no, null);

        String itemStr = getIntentBundle().getString("invoiceItem");
        editable = getIntentBundle().getBoolean("invoice_status");
        // Missing invoice JSON only shows an error toast; the views stay empty and the
        // invoiceDetail field stays null.
        if (TextUtils.isEmpty(itemStr)) {
            showToast(R.string.lable_system_error);
        } else {
            // This local shadows the field; showDetail copies it into the field for
            // buildInvoiceMsg.
            InvoiceDetail invoiceDetail = JsonUtil.fromJson(itemStr, InvoiceDetail.class);
            showDetail(invoiceDetail);
            // Restores the camera output file saved in onSaveInstanceState, so a photo taken
            // before the activity was recreated can still be picked up.
            if (photoPicker != null && savedInstanceState != null) {
                photoPicker.restoreCameraFile(savedInstanceState);
            }
            fileLayout.setVisibility(editable? View.VISIBLE : View.GONE);
            bottomLayout.setVisibility(editable ? View.VISIBLE : View.GONE);
            String attachment = invoiceDetail.getFilePath();
            // Only read-only mode loads the invoice's existing attachment. In editable mode
            // fileUrls starts empty and the user must upload a file before saving.
            if (!editable && !TextUtils.isEmpty(attachment)) {
                fileUrls.add(attachment);
                boolean isPdf = isPdfUrl(attachment);
                if (isPdf) {
                    showPdfEntry();
                } else {
                    showImageList();
                }
            }
        }
    }

    /**
     * Fills both panels from one InvoiceDetail and stores it for buildInvoiceMsg.
     */
    private void showDetail(InvoiceDetail invoiceDetail) {
        this.invoiceDetail = invoiceDetail;
        int invoiceCategory = invoiceDetail.getInvoiceCategory();
        boolean isZh = NetworkUtil.isEnglish(this);
        // Categories 10 and 30 have their own images, while 20 and any other value share the
        // common image. When NetworkUtil.isEnglish returns true (held in isZh), the _en variant is
        // used.
        switch (invoiceCategory) {
            case 10:
                invoiceTypeImage.setImageResource(isZh ? R.drawable.z_invoice_msg_only_title_en: R.drawable.z_invoice_msg_only_title);
                break;
            case 20:
                invoiceTypeImage.setImageResource(isZh ? R.drawable.z_invoice_msg_common_title_en: R.drawable.z_invoice_msg_common_title);
                break;
            case 30:
                invoiceTypeImage.setImageResource(isZh? R.drawable.z_invoice_electronic_en :R.drawable.z_invoice_electronic);
                break;
            default:
                invoiceTypeImage.setImageResource(isZh ? R.drawable.z_invoice_msg_common_title_en : R.drawable.z_invoice_msg_common_title);
                break;
        }
        invoiceCode.setText(invoiceDetail.getInvoiceCode());
        invoiceNo.setText(invoiceDetail.getInvoiceNo());
        checkNo.setText(invoiceDetail.getvCode());
        invoiceDate.setText(invoiceDetail.getInvoiceDate());
        String invoiceBuyer = invoiceDetail.getBuyerCompanyName();
        String orgName = YodooApplication.getInstance().getCurrentUser().getOrgName();
        // Buyer and organisation names are compared only after NetworkUtil.normalize is applied to
        // both.
        logError("orgName==" + orgName);
        //购买方与当前企业不一致时显示提示
        if (!TextUtils.isEmpty(invoiceBuyer) &&
                NetworkUtil.normalize(invoiceBuyer).equals(NetworkUtil.normalize(orgName))) {
            // Reached only when the buyer name is non-empty and matches the organisation; a
            // mismatch or an empty buyer name shows both warnings.
            briefError.setVisibility(View.GONE);
            noteError.setVisibility(View.GONE);
        } else {
            briefError.setVisibility(View.VISIBLE);
            noteError.setVisibility(View.VISIBLE);
        }
        buyerName.setText(invoiceBuyer);
        sellerName.setText(invoiceDetail.getSellerCompanyName());
        String invoiceAmount = invoiceDetail.getInvoiceAmount();
        // Amounts get a "¥ " prefix, so "12.50" becomes "¥ 12.50"; a null or empty amount shows
        // "-".
        amount.setText(TextUtils.isEmpty(invoiceAmount) ? "-" : "¥ " + invoiceAmount);
        String taxAmountStr = invoiceDetail.getTaxAmount();
        taxAmount.setText(TextUtils.isEmpty(taxAmountStr) ? "-" : "¥ " + taxAmountStr);
        detailBuyerName.setText(invoiceBuyer);
        detailBuyerTaxCode.setText(invoiceDetail.getBuyerCompanyTaxCode());
        detailBuyerAddressPhone.setText(invoiceDetail.getBuyerAddressPhone());
        detailBuyerBankNo.setText(invoiceDetail.getBuyerAccountBank());
        detailSellerName.setText(invoiceDetail.getSellerCompanyName());
        detailSellerTaxCode.setText(invoiceDetail.getSellerCompanyTaxCode());
        sellerAddressPhone.setText(invoiceDetail.getSellerCompanyAddressPhone());
        sellerOpenBankNo.setText(invoiceDetail.getSellerAccountBank());

        // The detail panel repeats the amount and tax values of the brief panel and adds the
        // summary amount.
        openAmount.setText(TextUtils.isEmpty(invoiceAmount) ? "-" : "¥ " + invoiceAmount);
        detailTaxAmount.setText(TextUtils.isEmpty(taxAmountStr) ? "-" : "¥ " + taxAmountStr);
        String summmaryAmount = invoiceDetail.getInvoiceSummaryAmount();
        countAmount.setText(TextUtils.isEmpty(summmaryAmount) ? "-" : "¥ " + summmaryAmount);

        // Product rows are added only for a non-empty list; otherwise goodsServiceLayout keeps
        // whatever the layout defines.
        List<ProductDetail> productDetails = invoiceDetail.getProductDetailList();
        if (productDetails != null && productDetails.size() > 0 ) {
            addProductViews(InvoiceMsgActivity.this, productDetails, goodsServiceLayout);
        }
    }

    /**
     * Rebuilds goodsServiceLayout with one inflated row per product, in list order.
     */
    private void addProductViews(BaseActivity baseActivity, List<ProductDetail> productDetails, LinearLayout goodsServiceLayout) {
        // Cleared first so a second call does not duplicate rows.
        goodsServiceLayout.removeAllViews();
        int margin =  baseActivity.getResources().getDimensionPixelSize(R.dimen.margin_twelve);
        int widthProduct = baseActivity.screenWidth -
                goodsServiceLayout.getPaddingLeft() - goodsServiceLayout.getPaddingRight();
        for (int i = 0; i < productDetails.size(); i++) {
            ProductDetail productDetail = productDetails.get(i);
            View productView = View.inflate(baseActivity, R.layout.item_invoice_goods_detail, null);

            TextView modelType = (TextView)productView.findViewById(R.id.tv_goods_model_type);
            TextView beforeTaxAmount = (TextView)productView.findViewById(R.id.tv_invoice_goods_beforetax_amount);
            TextView taxRate = (TextView)productView.findViewById(R.id.tv_invoice_goods_taxareta);
            TextView taxAmount = (TextView)productView.findViewById(R.id.tv_invoice_goods_taxamount);

            modelType.setText(productDetail.getProductName());
            String amountStr = productDetail.getProductAmount();
            // In each column a null or empty value is shown as "-".
            amountStr = TextUtils.isEmpty(amountStr) ? "-" : amountStr;
            beforeTaxAmount.setText(amountStr);
            String taxRateStr = productDetail.getProductTaxRate();
            taxRateStr = TextUtils.isEmpty(taxRateStr) ? "-" : taxRateStr;
            taxRate.setText(taxRateStr);
            String productTaxAmount = productDetail.getProductTaxAmount();
            productTaxAmount = TextUtils.isEmpty(productTaxAmount) ? "-" : productTaxAmount;
            taxAmount.setText(productTaxAmount);

            LinearLayout.LayoutParams productParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every row but the first gets the margin_twelve top margin, so three products give
            // two gaps.
            if (i != 0) {
                productParams.topMargin = margin;
            }
            goodsServiceLayout.addView(productView, productParams);
        }
    }

    /**
     * Registers this activity as the picker's save listener, so a chosen file arrives in onSave,
     * and makes a long press on the PDF entry offer deletion.
     */
    @Override
    public void initEvents(Bundle savedInstanceState) {
        photoPicker.setCallback(this);
        pdfLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                onImageLongClick(0);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * Stores the picker's camera output file in outState; initListener restores it when the
     * activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (photoPicker != null) {
            photoPicker.saveCameraFile(outState);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * The picker sees the result only when every permission was granted; otherwise a toast is
     * shown and the result is not forwarded.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!NetworkUtil.isAllGranted(grantResults)) {
            showToast(R.string.toast_not_permission);
        } else {
            if (photoPicker != null) {
                photoPicker.handlePermissionResult(requestCode, grantResults);
            }
        }
    }

    /**
     * Handles clicks from the layout's views, matched by id in the switch below; ids not listed do
     * nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_invoice_save:
                // Saving needs an attachment, and this check is what guarantees that
                // fileUrls.get(0) in buildInvoiceMsg has an entry.
                if (fileUrls.size() == 0) {
                    showToast(R.string.lable_unfile_save_note);
                } else {
                    if (saveDialog != null) {
                        saveDialog.show();
                    }
                }
                break;
            case R.id.lay_invoice_file:
                // The picker opens only when checkWritePermission returns true.
                if (photoPicker != null && photoPicker.checkWritePermission()) {
                    photoPicker.show();
                }
                break;
            // The PDF entry is visible only after fileUrls received a URL, so index 0 exists here;
            // the preview screen receives it as "enclosure".
            case R.id.img_invoice_pdf:
                Bundle bundle = new Bundle();
                bundle.putString("enclosure", fileUrls.get(0));
                openActivity(EnclosurePreviewActivity.class, bundle);
                break;
            // These two ids toggle between the detail and brief panels.
            case R.id.tv_invoice_search_more:
                briefLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_invoice_search_brief:
                briefLayout.setVisibility(View.VISIBLE);
                detailLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Called by the picker with a local file path; shows progress and starts the upload, and
     * ossCallback takes over from there.
     */
    @Override
    public void onSave(String filePath) {
        showProgress(self, R.string.Is_uploading).show();
        YodooApi.getInstance(self).uploadFile(filePath, 10, "invoice", ossCallback);
    }

    /**
     * Shows only the PDF entry, hiding both the image grid and the upload entry.
     */
    private void showPdfEntry() {
        pdfLayout.setVisibility(View.VISIBLE);
        filePhotoLayout.setVisibility(View.GONE);
        fileLayout.setVisibility(View.GONE);
        pdfImage.setImageDrawable(getDrawable(R.drawable.z_invoice_pdf));
    }

    /**
     * Shows the attachment URLs as an image grid sized to the screen width minus the container
     * padding, or shows the upload entry again when there are none.
     */
    private void showImageList() {
        List<String> photoNames = new ArrayList<>();
        for (String filename : fileUrls) {
            photoNames.add(filename);
        }
        if (photoNames.size() > 0) {
            filePhotoLayout.setVisibility(View.VISIBLE);
            fileLayout.setVisibility(View.GONE);
            pdfLayout.setVisibility(View.GONE);
            int width = screenWidth - filePhotoLayout.getPaddingLeft() - filePhotoLayout.getPaddingRight();
            showImageGrid(photoNames, filePhotoLayout, width, false);
        } else {
            filePhotoLayout.setVisibility(View.GONE);
            pdfLayout.setVisibility(View.GONE);
            fileLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In editable mode a long press offers one action, deleting the attachment; in read-only mode
     * only the base behaviour runs.
     */
    @Override
    public void onImageLongClick(int index) {
        super.onImageLongClick(index);
        if (editable) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String[] items = new String[] {getResources().getString(R.string.leble_delete_img)};
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Deleting clears fileUrls and etag and shows the upload entry again, so
                    // saving is blocked until a new file is uploaded.
                    fileUrls.clear();
                    etag = null;
                    filePhotoLayout.setVisibility(View.GONE);
                    pdfLayout.setVisibility(View.GONE);
                    fileLayout.setVisibility(View.VISIBLE);
                } //删除附件
            });
            builder.show();
        }
    }

    /**
     * Every result is forwarded to photoPicker, which initData created.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        photoPicker.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Acts only when the dialog is saveDialog and ignores any other dialog using this listener.
     * Builds the invoice JSON and posts it, and saveCallback handles the outcome.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (dialogInterface == saveDialog) {
            InvoiceMsg invoice = buildInvoiceMsg();
            String invoiceStr = JsonUtil.toJson(invoice);
            showProgress(this, R.string.is_loading).show();
            YodooApi.getInstance(this).addInvoice(invoiceStr, saveCallback);
        }
    }

    /**
     * Copies invoiceDetail into a new InvoiceMsg for addInvoice. It requires showDetail to have
     * stored invoiceDetail and fileUrls to be non-empty.
     */
    private InvoiceMsg buildInvoiceMsg() {
        invoiceMsg = new InvoiceMsg();
        invoiceMsg.setInvoiceCode(invoiceDetail.getInvoiceCode());
        invoiceMsg.setInvoiceNo(invoiceDetail.getInvoiceNo());
        invoiceMsg.setInvoiceCategory(String.valueOf(invoiceDetail.getInvoiceCategory()));

        String summmaryAmount = invoiceDetail.getInvoiceSummaryAmount();
        // Empty amounts stay unset; non-empty text must parse as a double, or Double.valueOf
        // throws.
        if (!TextUtils.isEmpty(summmaryAmount)) {
            invoiceMsg.setInvoiceSummaryAmount(Double.valueOf(summmaryAmount));
        }
        String invoiceAmount = invoiceDetail.getInvoiceAmount();
        if (!TextUtils.isEmpty(invoiceAmount)) {
            invoiceMsg.setInvoiceAmount(Double.valueOf(invoiceAmount));
        }
        String taxAmountStr = invoiceDetail.getTaxAmount();
        if (!TextUtils.isEmpty(taxAmountStr)) {
            invoiceMsg.setTaxAmount(Double.valueOf(taxAmountStr));
        }
        invoiceMsg.setInvoiceDate(invoiceDetail.getInvoiceDate());
        invoiceMsg.setvCode(invoiceDetail.getvCode());
        invoiceMsg.setBuyerName(invoiceDetail.getBuyerCompanyName());
        invoiceMsg.setBuyerTaxCode(invoiceDetail.getBuyerCompanyTaxCode());
        invoiceMsg.setBuyerAddressPhone(invoiceDetail.getBuyerAddressPhone());
        invoiceMsg.setBuyerAccountBank(invoiceDetail.getBuyerAccountBank());

        invoiceMsg.setSalerName(invoiceDetail.getSellerCompanyName());
        invoiceMsg.setSalerTaxCode(invoiceDetail.getSellerCompanyTaxCode());
        invoiceMsg.setSalerAddressPhone(invoiceDetail.getSellerCompanyAddressPhone());
        invoiceMsg.setSalerAccountBank(invoiceDetail.getSellerAccountBank());
        invoiceMsg.setTaxRate(invoiceDetail.getTaxRate());
        // Only the first URL is sent, matching the single-attachment rule.
        invoiceMsg.setAttachement(fileUrls.get(0));
        invoiceMsg.setEtag(etag);

        List<ProductDetail> productDetails = invoiceDetail.getProductDetailList();
        List<InvoiceProductDetail> invoiceProductDetails = new ArrayList<>();
        // A null product list still yields an empty list, so the product field is always set.
        if (productDetails != null) {
            for (ProductDetail productDetail: productDetails) {
                InvoiceProductDetail invoiceProductDetail = new InvoiceProductDetail();
                invoiceProductDetail.setName(productDetail.getProductName());
                invoiceProductDetail.setUnit(productDetail.getProductUnit());
                invoiceProductDetail.setQuantity(productDetail.getProductCount());
                invoiceProductDetail.setPrice(productDetail.getProductPrice());
                String productAmount = productDetail.getProductAmount();
                // Only the product amount is parsed to a double; quantity, price, tax amount and
                // rate are passed through unchanged.
                if (!TextUtils.isEmpty(productAmount)) {
                    invoiceProductDetail.setAmount(Double.valueOf(productAmount));
                }
                invoiceProductDetail.setTaxAmount(productDetail.getProductTaxAmount());
                invoiceProductDetail.setTaxRate(productDetail.getProductTaxRate());
                invoiceProductDetails.add(invoiceProductDetail);
            }
        }
        invoiceMsg.setInvoiceProductDtos(invoiceProductDetails);
        return invoiceMsg;
    }

    //去掉查询参数后判断是否为PDF
    private boolean isPdfUrl(String url) {
        // Example: "x/y.pdf?a=1" becomes "x/y.pdf", and upper-casing lets ".pdf" and ".PDF" both
        // match.
        if (!TextUtils.isEmpty(url) && url.indexOf("?") != -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        return url.toUpperCase().endsWith(".PDF");
    }
}
