/*
 * Drives the app end to end under Robolectric against a local server replacement, tapping through
 * real screens to check invoice management, re-editing a hotel expense with a receipt and a chosen
 * invoice, and importing an invoice from WeChat's card package. The server starts once per class
 * with two registered users, and only the first user's company gets the invoice resource switched
 * on. Each test then logs in, and after it the saved login and the expenses screen's static
 * instance are cleared. Screen hand-offs are played by hand: the test takes the intent a screen
 * started, starts the next screen from it, and answers pickers, web pages and WeChat itself.
 * Results are checked both on screen and in the records the server stored.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.yodoo.fkb.brcc.android.wxapi.WXEntryActivity;
import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.controller.CostCateManager;
import net.quanotec.app.yodoosaas.entity.CitySortModel;
import net.quanotec.app.yodoosaas.entity.CostCate;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.entity.InvoiceMsg;
import net.quanotec.app.yodoosaas.view.CostCateDialog;
import net.quanotec.app.yodoosaas.view.CurrencyAmountDialog;
import net.quanotec.app.yodoosaas.view.RTPullListView;
import net.quanotec.app.yodoosaas.fragment.UnamortizedInvoiceFragment;
import net.quanotec.app.yodoosaas.html.HttpJsBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.lang.reflect.Proxy;

import stubs.server.Server;

/**
 * Editing an expense again (receipt photo, attached invoice), my invoices and the invoices from
 * the WeChat card package, from the log-in through the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
// The server replacement's TLS endpoint runs on the JDK's own TLS, which fails under Conscrypt.
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "zh", shadows = {ProfileAndUpgradeJobsTest.NumericAddresses.class, ExpenseInvoiceJobsTest.WeChatApp.class},
        instrumentedPackages = "com.tencent.mm.opensdk.openapi.WXAPIFactory")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpenseInvoiceJobsTest {

    /**
     * The WeChat app on the device, which the SDK hands its requests to (the SDK checks the real
     * app's signature): the SDK's factory gives the app an IWXAPI that finds WeChat installed and
     * keeps the last request it was sent.
     */
    @Implements(className = "com.tencent.mm.opensdk.openapi.WXAPIFactory", isInAndroidSdk = false)
    public static class WeChatApp {
        /**
         * Shared between the shadowed factory and the tests; static because the proxy outlives any
         * one test. The WeChat test sets it to null before tapping, so a request left over from
         * earlier cannot pass its check.
         */
        static BaseReq lastRequest;

        /**
         * Replaces the SDK factory for every caller in the app, whatever the context or app id, so
         * no real WeChat install or signature check is ever reached.
         */
        @Implementation
        protected static IWXAPI createWXAPI(Context context, String appId) {
            // Every IWXAPI call goes through one handler that dispatches on the method name alone.
            // sendReq stores its request and reports success, handleIntent turns a card-package
            // answer into a Resp for the app's handler, and any other method gets a plain default
            // value.
            return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                    (proxy, method, args) -> {
                        if (method.getName().equals("sendReq")) {
                            lastRequest = (BaseReq) args[0];
                            return true;
                        }
                        if (method.getName().equals("handleIntent")) {
                            // WeChat's answer to the card-package request, as the SDK reads it
                            // from the intent WeChat opens the app's wxapi.WXEntryActivity with
                            Bundle answer = ((Intent) args[0]).getExtras();
                            // An intent with no extras, or with any other command type, is refused
                            // with false and the app's event handler is never called.
                            if (answer == null || answer.getInt("_wxapi_command_type") != 16) return false;
                            ((IWXAPIEventHandler) args[1]).onResp(new ChooseCardFromWXCardPackage.Resp(answer));
                            return true;
                        }
                        // Among boolean methods only the installed check and app registration
                        // report true; every other boolean method answers false. Int methods
                        // answer 0 and the rest return null.
                        if (method.getReturnType() == boolean.class) {
                            return method.getName().equals("isWXAppInstalled") || method.getName().equals("registerApp");
                        }
                        return method.getReturnType() == int.class ? 0 : null;
                    });
        }
    }

    /** Its company has the invoice function open. */
    private static final String MOBILE = "13830000001";
    /** Its company has not. */
    private static final String MOBILE_CLOSED = "13830000002";

    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        // Order matters: the server must run before users can register on it, and both companies
        // must exist before the invoice resource is set on one of them.
        JobTestSupport.startServer();
        JobTestSupport.registerWithCompany(MOBILE, "赵一");
        JobTestSupport.registerWithCompany(MOBILE_CLOSED, "赵二");
        // Only the first user's company gets the invoice resource; the second keeps the default,
        // which is what sends it to the not-opened screen in manageInvoices.
        Server.setCompanyResource(JobTestSupport.orgId(MOBILE), "Sys_Resource_Invoice_Check", true);
        JobTestSupport.trustStorage();
    }

    @AfterClass
    public static void stopServer() {
        Server.stop();
        // Undoes the storage trust set in startServer, so later test classes start without it.
        JobTestSupport.forgetStorageTrust();
    }

    @After
    public void forgetSavedLogin() {
        JobTestSupport.logOut();
        // The static screen reference would otherwise outlive this test and be found by the next
        // one.
        ExpensesActivity.instance = null;
    }

    @Before
    public void setClock() {
        // Each test starts with the device clock set to the host's current time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Storage is reported as mounted so code that checks the storage state before handling
        // pictures goes on.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A PNG in the app's cache: a QR code of the text (zxing's encoder), or a plain receipt picture. */
    private static File picture(String qrText) throws Exception {
        Bitmap bitmap;
        if (qrText != null) {
            // The matrix is asked for 300 by 300, and the bitmap takes the matrix's own size; each
            // module becomes an opaque black pixel when set and opaque white when not.
            BitMatrix matrix = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 300, 300);
            bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
                }
            }
        } else {
            // A small single-colour image; its content does not matter, only that a decodable
            // picture file exists.
            bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xffeeddcc);
        }
        // The nanosecond suffix gives each call its own file, so two pictures in one test never
        // overwrite each other.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored and the QR modules survive
            // exactly for the scanner to read.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers the picker the screen started for a result with that file. */
    private static void pick(Activity screen, File file) {
        // Takes the oldest still-unanswered for-result start of that screen; answering with its
        // own intent makes Robolectric route the result under the request code the screen used.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("no picker started", pick);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Screens started before (and answered by the test) are no longer waited for. */
    private static void forgetStarted() {
        // Drains the application's queue of started intents, so a later wait for a start sees only
        // what the next tap opens and not older ones already handled.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
    }

    /** Work tab, 我的发票. */
    private Activity openInvoices() {
        JobTestSupport.tap(main, R.id.lay_fragment_work_invoice);
        // The same tap opens either screen depending on whether the user's company has the invoice
        // function, so the branch follows the class name of the intent actually started.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("my invoices opened nothing", next);
        if (next.getComponent().getClassName().endsWith("MyInvoiceActivity")) {
            return JobTestSupport.start(MyInvoiceActivity.class, next);
        }
        return JobTestSupport.start(InvoiceUnOpenActivity.class, next);
    }

    /** MyInvoiceActivity's add button opens the scanner in invoice mode. */
    private static ScanActivity openScanner(Activity invoices) {
        JobTestSupport.tap(invoices, R.id.rl_add_invoice_data);
        ShadowActivity.IntentForResult scan = shadowOf(invoices).getNextStartedActivityForResult();
        assertNotNull("no scanner", scan);
        // The scanner has to be started for a result with this exact request code; any other code
        // fails here rather than later when its result is given back.
        assertEquals(513, scan.requestCode);
        return JobTestSupport.start(ScanActivity.class, scan.intent);
    }

    /**
     * The tax office's invoice form the app opens in its web screen: the test plays the page,
     * which hands the invoice it found to the app through the page's bridge (call 4).
     */
    private static InvoiceMsgActivity fillInvoiceForm(Activity from, String invoiceJson, String... urlHas) throws Exception {
        // The form page is the next for-result start of the given screen, which is the invoices
        // screen once the scanner's result has been handed back to it.
        ShadowActivity.IntentForResult web = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("no invoice form", web);
        WebActivity page = JobTestSupport.start(WebActivity.class, web.intent);
        WebView view = (WebView) page.findViewById(R.id.vb_content);
        // Each fragment passed in must appear in the URL the web view loaded, which is how the
        // test checks what the app read from a scan.
        String url = shadowOf(view).getLastLoadedUrl();
        for (String part : urlHas) {
            assertTrue(url, url.contains(part));
        }
        ((HttpJsBridge) shadowOf(view).getJavascriptInterface("invoiceJSHook")).httpBridge(invoiceJson, 4);
        // The bridge call makes the web screen start the invoice screen as a plain start, not for
        // a result.
        Intent msg = shadowOf(page).getNextStartedActivity();
        assertNotNull("the form opened no invoice screen", msg);
        return JobTestSupport.start(InvoiceMsgActivity.class, msg);
    }

    /** Attaches a picture of the invoice and saves it. */
    private static void attachAndSave(InvoiceMsgActivity msg) throws Exception {
        JobTestSupport.tap(msg, R.id.lay_invoice_file);
        // Tapping the file area shows a picker dialog; idling first lets it finish showing before
        // its photo button is tapped.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        JobTestSupport.idle();
        JobTestSupport.tap(picker.findViewById(R.id.btn_photo));
        pick(msg, picture(null));
        // The photo area turns visible only after the picked file has been taken in, so saving
        // before that would save without the attachment.
        JobTestSupport.waitUntil(() -> msg.findViewById(R.id.lay_invoice_file_photo).getVisibility() == View.VISIBLE);
        JobTestSupport.tap(msg, R.id.tv_invoice_save);
        JobTestSupport.idle();
        // Saving asks for confirmation; the invoice screen finishes only after the positive button
        // is tapped.
        JobTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ios_dialog_positive));
        JobTestSupport.waitUntil(msg::isFinishing);
    }

    private static String invoiceJson(String code, String no, String amount) throws Exception {
        // Only code, number and amount vary; the total is always 106.00 whatever the amount, which
        // is why the expense test, picking an invoice with amount 88.00, expects the form to show
        // 106.00.
        return new JSONObject().put("invoiceCode", code).put("invoiceNo", no).put("invoiceDate", "2024-05-06")
                .put("invoiceCategory", 20).put("vCode", "123456").put("invoiceAmount", amount)
                .put("taxAmount", "6.00").put("invoiceSummaryAmount", "106.00").put("taxRate", "6%")
                .put("buyerCompanyName", "测试公司").put("sellerCompanyName", "北京某某餐饮有限公司")
                .toString();
    }

    /** The unused-invoices tab, once it lists those invoice numbers (listed, or not). */
    private static ListView unusedList(Activity invoices, boolean listed, String... invoiceNos) throws Exception {
        UnamortizedInvoiceFragment tab = unusedTab(invoices);
        ListView list = (ListView) tab.getView().findViewById(R.id.lv_unamortized);
        // Each round pulls the list down to refresh and lets the work run, until every number's
        // presence matches listed; with listed false this waits until all of them are gone.
        JobTestSupport.waitUntil(() -> {
            JobTestSupport.pullDown(list);
            JobTestSupport.idle();
            if (list.getAdapter() == null) return false;
            for (String no : invoiceNos) {
                if (listed != (indexOf(list, no) >= 0)) return false;
            }
            return true;
        });
        return list;
    }

    private static UnamortizedInvoiceFragment unusedTab(Activity invoices) {
        UnamortizedInvoiceFragment tab = null;
        // Scans every fragment of the invoices screen; if more than one visible unused tab exists
        // the last one wins.
        for (Fragment f : ((MyInvoiceActivity) invoices).getSupportFragmentManager().getFragments()) {
            if (f instanceof UnamortizedInvoiceFragment && f.isVisible()) tab = (UnamortizedInvoiceFragment) f;
        }
        assertNotNull("no unused tab", tab);
        return tab;
    }

    private static int indexOf(ListView list, String invoiceNo) {
        // Works on the list's own adapter, so the index counts any header rows too and can be used
        // as a list position; items that are not InvoiceMsg are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof InvoiceMsg && invoiceNo.equals(((InvoiceMsg) item).getInvoiceNo())) return i;
        }
        return -1;
    }

    private static int positionOf(ListView list, String invoiceNo) {
        int i = indexOf(list, invoiceNo);
        assertTrue(invoiceNo + " not listed", i >= 0);
        return i;
    }

    @Test
    public void manageInvoices() throws Exception {
        // a company without the invoice function gets the not-opened screen
        main = JobTestSupport.logIn(MOBILE_CLOSED);
        // The not-opened screen is checked with the second user, then that login is dropped before
        // the first user logs in.
        assertTrue(openInvoices() instanceof InvoiceUnOpenActivity);
        JobTestSupport.logOut();

        main = JobTestSupport.logIn(MOBILE);
        Activity invoices = openInvoices();
        assertTrue(invoices instanceof MyInvoiceActivity);

        // manual entry: the scanner's "input" button, then the tax office's form
        ScanActivity scanner = openScanner(invoices);
        JobTestSupport.tap(scanner, R.id.btn_input_invoice_msg);
        // The scanner's result goes back to the invoices screen, which then starts the tax office
        // form checked next.
        JobTestSupport.giveBack(invoices, scanner);
        InvoiceMsgActivity manual = fillInvoiceForm(invoices, invoiceJson("011001900111", "00112233", "100.00"),
                "invoice2.aspx");
        assertEquals("00112233", JobTestSupport.text(manual, R.id.tv_invoice_msg_no));
        attachAndSave(manual);
        JSONObject saved = JobTestSupport.record("invoices", "invoiceNo", "00112233");
        // On failure the message carries every stored invoice record.
        assertNotNull(Server.records("invoices"), saved);
        assertEquals(100, saved.getDouble("invoiceAmount"), 0.001);
        // The field name is spelled as the server stores it; the saved file path must contain the
        // word invoice.
        assertTrue(saved.getString("attachement"), saved.getString("attachement").contains("invoice"));

        // scan: a picture of the invoice's QR code
        ScanActivity scanner2 = openScanner(invoices);
        JobTestSupport.tap(scanner2, R.id.ib_picture);
        // the standard invoice QR: amount at field 4, date (yyyyMMdd) at field 5
        pick(scanner2, picture("01,10,044031900111,55667788,212.00,20240507,61234567890123456789,ABCD"));
        JobTestSupport.giveBack(invoices, scanner2);
        InvoiceMsgActivity scanned = fillInvoiceForm(invoices, invoiceJson("044031900111", "55667788", "200.00"),
                "invoiceCode=044031900111", "invoiceNo=55667788", "invoiceInfo=20240507", "amount=212.00",
                "checkCode=456789");
        attachAndSave(scanned);
        assertNotNull(Server.records("invoices"), JobTestSupport.record("invoices", "invoiceNo", "55667788"));

        // view: the unused tab lists both; a row opens its detail
        ListView list = unusedList(invoices, true, "00112233", "55667788");
        int row = positionOf(list, "55667788");
        // Clears earlier starts so the wait below returns the detail screen opened by this row
        // tap.
        forgetStarted();
        JobTestSupport.tapRow(list, row);
        Intent detail = JobTestSupport.waitForStart(invoices);
        assertNotNull("a row opened no detail", detail);
        InvoiceMsgActivity view = JobTestSupport.start(InvoiceMsgActivity.class, detail);
        assertEquals("55667788", JobTestSupport.text(view, R.id.tv_invoice_msg_no));
        assertEquals("044031900111", JobTestSupport.text(view, R.id.tv_invoice_msg_code));

        // delete: swipe the row open, its delete menu, then the confirm dialog
        JobTestSupport.swipeRow(list, positionOf(list, "00112233"), "删除");
        JobTestSupport.idle();
        JobTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ios_dialog_positive));
        JobTestSupport.waitUntil(() -> JobTestSupport.record("invoices", "invoiceNo", "00112233") == null);
        // The list must drop the deleted invoice while still holding the other one, so a list that
        // merely emptied would not pass.
        JobTestSupport.waitUntil(() -> indexOf(list, "00112233") < 0 && indexOf(list, "55667788") >= 0);
    }

    /** The expense form's amount keypad: cleared, those keys, confirmed. */
    private static void keyAmount(Activity form, int... keys) throws Exception {
        // The keypad is cleared first, so the keys replace the earlier amount: keys 5 and 0 give
        // 50.00 CNY, and later 6 and 5 give 65.00 CNY.
        JobTestSupport.tap(form, R.id.ll_amount);
        Dialog amount = JobTestSupport.waitForDialog(CurrencyAmountDialog.class);
        JobTestSupport.tap(amount.findViewById(R.id.ib_clear));
        for (int key : keys) {
            JobTestSupport.tap(amount.findViewById(key));
        }
        JobTestSupport.tap(amount.findViewById(R.id.btn_sure));
    }

    /** The expense form's city row, then the city of that name in the list it opens. */
    private static void pickCity(Activity form, String name) throws Exception {
        JobTestSupport.tap(form, R.id.ll_travel_sites);
        ChooseCityActivity cities = JobTestSupport.start(ChooseCityActivity.class,
                shadowOf(form).getNextStartedActivityForResult().intent);
        ListView cityList = (ListView) cities.findViewById(R.id.lvCountry);
        // Waits for the city list to load, then taps the first row whose city has exactly that
        // name.
        JobTestSupport.tapRow(cityList, JobTestSupport.waitForRow(cityList,
                c -> c instanceof CitySortModel && name.equals(((CitySortModel) c).getName())));
        JobTestSupport.giveBack(form, cities);
    }

    @Test
    public void editExpenseAgainWithReceiptAndInvoice() throws Exception {
        String token = JobTestSupport.token(MOBILE);
        // more than a page of invoices, entered on another device
        for (int i = 0; i < 20; i++) {
            // Twenty invoices with numbers 50000010 to 50000029, each of 10.00, posted straight to
            // the server so the app only sees them through its lists.
            JobTestSupport.post("invoice/addInvoice?token=" + token, invoiceJson("011002000112", "500000" + (10 + i), "10.00"), null);
        }
        // This invoice carries its seller under the key salerName instead; its server id is kept
        // to compare with the expense's invoice later.
        JobTestSupport.post("invoice/addInvoice?token=" + token, invoiceJson("011002000111", "99887766", "88.00")
                .replace("\"sellerCompanyName\"", "\"salerName\""), null);
        String invoiceId = JobTestSupport.record("invoices", "invoiceNo", "99887766").getString("id");
        main = JobTestSupport.logIn(MOBILE);

        // a hotel record made through the expenses screen's form: amount, city, stay
        ExpensesActivity expenses = JobTestSupport.openWorkItem(main, 31, ExpensesActivity.class);
        JobTestSupport.tap(expenses, R.id.ib_unamortized_add);
        CostCateDialog cateDialog = JobTestSupport.waitForDialog(CostCateDialog.class);
        GridView cates = (GridView) cateDialog.findViewById(R.id.gv_cate);
        // Taps every category of the hotel type in the grid, not only the first match.
        for (int i = 0; i < cates.getAdapter().getCount(); i++) {
            if (((CostCate) cates.getAdapter().getItem(i)).getCostType() == CostCateManager.CostType.HOTEL_EXPENSE) {
                JobTestSupport.tapRow(cates, i);
            }
        }
        // the category dialog closes with its animation
        JobTestSupport.drawFrames(cateDialog.getWindow().getDecorView());
        CreateCostActivity record = JobTestSupport.start(CreateCostActivity.class,
                shadowOf(expenses).getNextStartedActivityForResult().intent);
        keyAmount(record, R.id.btn_5, R.id.btn_0);
        pickCity(record, "北京市");
        // Check-out is one day after check-in, matching the one night typed into the days field
        // below.
        JobTestSupport.pickDate(record, R.id.ll_check_in_time, 2024, 4, 1);
        JobTestSupport.pickDate(record, R.id.ll_check_out_time, 2024, 4, 2);
        JobTestSupport.tap(record, R.id.ll_days_of_accommodation);
        EditActivity days = JobTestSupport.start(EditActivity.class, shadowOf(record).getNextStartedActivityForResult().intent);
        JobTestSupport.type(days, R.id.et_content, "1");
        JobTestSupport.tap(days.getRightButton());
        JobTestSupport.giveBack(record, days);
        JobTestSupport.tap(record, R.id.btn_save);
        // Saving shows a menu dialog; its first item is chosen.
        JobTestSupport.clickMenuItem(ShadowDialog.getLatestDialog(), 0);
        JobTestSupport.giveBack(expenses, record);
        // The record is found by the address code stored for the first city, and its id is kept to
        // find the same record after the edit.
        String costId = JobTestSupport.record("basebills", "htBusinessAddressCode", "110100").getString("id");

        // the record, from the expenses list: the form fills with what was saved
        ListView list = (ListView) expenses.findViewById(R.id.lv_unamortized);
        // Waits for the first expense row, skipping any rows that are not expenses.
        int row = JobTestSupport.waitForRow(list, item -> item instanceof ExpensesList);
        forgetStarted();
        JobTestSupport.tapRow(list, row);
        Intent edit = JobTestSupport.waitForStart(expenses);
        assertNotNull("the row opened nothing", edit);
        CreateCostActivity form = JobTestSupport.start(CreateCostActivity.class, edit);
        // The save button shows only once the form has loaded the saved record, so the amount is
        // read after that.
        JobTestSupport.waitUntil(() -> form.findViewById(R.id.btn_save).getVisibility() == View.VISIBLE);
        assertEquals("50.00 CNY", JobTestSupport.text(form, R.id.tv_amount));

        // a new amount, and the city again from the city list
        keyAmount(form, R.id.btn_6, R.id.btn_5);
        assertEquals("65.00 CNY", JobTestSupport.text(form, R.id.tv_amount));
        pickCity(form, "上海市");
        assertEquals("上海市", JobTestSupport.text(form, R.id.tv_travel_sites));

        // the receipt photo, picked and uploaded
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        JobTestSupport.tap(form, R.id.ll_upload_enclosures);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        JobTestSupport.idle();
        JobTestSupport.tap(picker.findViewById(R.id.btn_photo));
        pick(form, picture(null));
        // Waits for the upload record to exist and to be marked uploaded, not just to appear.
        JobTestSupport.waitUntil(() -> JobTestSupport.record("uploads", "bizCode", "pay") != null
                && JobTestSupport.record("uploads", "bizCode", "pay").optBoolean("uploaded"));
        JobTestSupport.idle();

        // the invoice, picked from my invoices
        JobTestSupport.tap(form, R.id.lay_invoice_select);
        ShadowActivity.IntentForResult choose = shadowOf(form).getNextStartedActivityForResult();
        assertNotNull("no invoice picker", choose);
        ChooseInvoiceActivity invoices = JobTestSupport.start(ChooseInvoiceActivity.class, choose.intent);
        // its add row, top right, opens the invoice scanner
        JobTestSupport.tap(invoices, R.id.lay_add_invice);
        // Only the class of the started scanner is checked; the scanner is never opened here.
        assertEquals(ScanActivity.class.getName(),
                shadowOf(invoices).getNextStartedActivityForResult().intent.getComponent().getClassName());
        RTPullListView rows = (RTPullListView) invoices.findViewById(R.id.lv_choose_invoice);
        // the footer loads page 2: every invoice listed once, and no more pages offered
        int total = JobTestSupport.post("invoice/invoiceList?token=" + token, "{}", null).getJSONObject("data").getInt("totalrecord");
        // The first page alone fills more than twenty rows; scrolling to row 20 brings the footer
        // into view before it is tapped.
        JobTestSupport.waitUntil(() -> rows.getCount() > 20);
        rows.setSelection(20);
        JobTestSupport.idle();
        JobTestSupport.tap(rows.getFooterView());
        JobTestSupport.waitUntil(() -> rows.getCount() > total);
        // After page 2 the list holds exactly one row beyond the invoice count, so no invoice
        // appears twice.
        assertEquals(total + 1, rows.getCount());
        // The footer's first child is hidden once the last page has been loaded.
        assertEquals(View.GONE, ((ViewGroup) rows.getFooterView()).getChildAt(0).getVisibility());
        JobTestSupport.waitUntil(() -> rows.getAdapter() != null && indexOf(rows, "99887766") >= 0);
        int pos = positionOf(rows, "99887766");
        rows.setSelection(pos);
        JobTestSupport.idle();
        // Child views exist only for visible rows, so the row's position is taken relative to the
        // first visible one to reach its check box.
        JobTestSupport.tap(rows.getChildAt(pos - rows.getFirstVisiblePosition()).findViewById(R.id.cbox_item_choose));
        JobTestSupport.tap(invoices.getRightButton());
        JobTestSupport.giveBack(form, invoices);
        // the invoice's total becomes the amount, in CNY
        JobTestSupport.waitUntil(() -> "106.00 CNY".equals(JobTestSupport.text(form, R.id.tv_amount)));

        JobTestSupport.tap(form, R.id.btn_save);
        JobTestSupport.clickMenuItem(ShadowDialog.getLatestDialog(), 0);
        JobTestSupport.waitUntil(form::isFinishing);
        // Found by the id kept earlier, so the edit updated the same record rather than adding
        // one.
        JSONObject saved = JobTestSupport.record("basebills", "id", costId);
        assertEquals(Server.records("basebills"), 106, saved.getDouble("amount"), 0.001);
        assertEquals(invoiceId, saved.getString("invoiceId"));
        // The city picked second decides the address code, checked by its prefix.
        assertTrue(saved.getString("htBusinessAddressCode"), saved.getString("htBusinessAddressCode").startsWith("310"));
        String receipt = JobTestSupport.record("uploads", "bizCode", "pay").getString("url");
        // The first file on the expense is the uploaded receipt, compared by its stored URL.
        assertEquals(receipt, saved.getJSONArray("files").getJSONObject(0).getString("url"));
        // the invoice now counts as used
        String used = JobTestSupport.post("invoice/invoiceList?token=" + token, "{\"applyStatus\":1}", null).toString();
        assertTrue(used, used.contains("99887766"));
    }

    @Test
    public void importFromWechatCardPackage() throws Exception {
        // The ticket is stored on the server for the app id; the app must fetch it, as it is one
        // of the values signed below.
        Server.setWechatTicket("wx5f1a0c", "kgt8ON7yVITDhtdwci0qeQ");
        main = JobTestSupport.logIn(MOBILE);
        Activity invoices = openInvoices();
        ScanActivity scanner = openScanner(invoices);
        WeChatApp.lastRequest = null;
        JobTestSupport.tap(scanner, R.id.btn_input_invoice_wechat);
        // The scanner closes itself once it has handed the request to WeChat.
        JobTestSupport.waitUntil(scanner::isFinishing);
        assertTrue(String.valueOf(WeChatApp.lastRequest), WeChatApp.lastRequest instanceof ChooseCardFromWXCardPackage.Req);
        ChooseCardFromWXCardPackage.Req req = (ChooseCardFromWXCardPackage.Req) WeChatApp.lastRequest;
        assertEquals("INVOICE", req.cardType);
        assertEquals("SHA1", req.signType);
        assertTrue(req.checkArgs());
        // the card signature: SHA-1 over the sorted values, the server's ticket among them
        String[] values = {req.cardType, "kgt8ON7yVITDhtdwci0qeQ", req.appId, req.timeStamp, req.nonceStr};
        Arrays.sort(values);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(String.join("", values).getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), req.cardSign.toLowerCase());

        // WeChat answers with the invoice the user chose, through the app's wxapi.WXEntryActivity
        Server.putWechatInvoice("pWxInv01", "enc-7788", invoiceJson("044002000111", "77665544", "300.00"));
        ChooseCardFromWXCardPackage.Resp resp = new ChooseCardFromWXCardPackage.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The card list names the card id and encrypt code stored on the server, with the same app
        // id the request carried.
        resp.cardItemList = new JSONArray().put(new JSONObject().put("card_id", "pWxInv01")
                .put("encrypt_code", "enc-7788").put("app_id", req.appId)).toString();
        Bundle answer = new Bundle();
        // The Resp writes its fields, command type included, into the bundle, which lets the
        // stub's handleIntent recognise it as a card-package answer.
        resp.toBundle(answer);
        Intent wechat = new Intent().setClassName(RuntimeEnvironment.getApplication().getPackageName(),
                "com.yodoo.fkb.brcc.android.wxapi.WXEntryActivity").putExtras(answer);
        // Fails early if the app's manifest has no entry screen under this name, which WeChat
        // relies on to return.
        assertNotNull("WXEntryActivity not registered",
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(wechat, 0));
        // Starting the entry screen runs its lifecycle; its intent reaches the stub's
        // handleIntent, which passes the answer to the app to import the invoice.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wechat).setup().get();
        JobTestSupport.waitUntil(entry::isFinishing);
        JSONObject imported = JobTestSupport.record("invoices", "invoiceNo", "77665544");
        assertNotNull(Server.records("invoices"), imported);
        assertEquals(1, imported.getInt("sourceType"));
        // The imported invoice must also show up on the unused tab of the invoices screen opened
        // earlier.
        unusedList(invoices, true, "77665544");
    }
}
