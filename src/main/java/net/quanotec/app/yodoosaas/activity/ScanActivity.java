/*
 * A full-screen QR scanner that hands the decoded text back to its caller through setResult and
 * then finishes. onResume registers the preview surface callback; once the surface exists,
 * initCamera checks the camera permission, opens the driver through CameraManager and creates a
 * CaptureHandler, whose live decodes arrive in handleDecode. onPause quits that handler and closes
 * the camera. A picked gallery image is decoded on a worker thread instead, and the outcome is
 * posted to the main-thread handler as message 300 (text) or 303 (failure). In invoice mode, extra
 * buttons let the user ask for manual entry, or fetch a card ticket from the server and open
 * WeChat's card chooser.
 */
package net.quanotec.app.yodoosaas.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mining.app.zxing.camera.CameraManager;
import com.mining.app.zxing.decoding.CaptureHandler;
import com.mining.app.zxing.decoding.InactivityTimer;
import com.mining.app.zxing.decoding.PlanarSourceBuilder;
import com.mining.app.zxing.view.ViewfinderView;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yodoo.fkb.brcc.android.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.OaApi;
import net.quanotec.app.yodoosaas.entity.WechatCard;
import net.quanotec.app.yodoosaas.util.CacheCleaner;
import net.quanotec.app.yodoosaas.util.FlashUtils;
import net.quanotec.app.yodoosaas.util.ImageViewUtil;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;
import net.quanotec.app.yodoosaas.util.SoundPlayer;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 扫一扫
 */

public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Created in initCamera, quit and nulled in onPause. getHandler exposes it, so it is null
     * whenever the camera is not running.
     */
    private CaptureHandler captureHandler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed. It decides whether onResume can open the
     * camera at once or must wait for the surface callback.
     */
    private boolean hasSurface;
    /**
     * Both are reset to null on every onResume, and those nulls are what initCamera passes to a
     * new CaptureHandler.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    /**
     * Created in initView, notified on each handled result and shut down in onDestroy.
     */
    private InactivityTimer inactivityTimer;
    private boolean vibrate;
    /**
     * Kept so onRequestPermissionsResult can retry opening the camera on the same surface once
     * permission is granted.
     */
    private SurfaceHolder surfaceHolder;

    @ViewInject(R.id.ib_light)
    private ImageButton lightButton;

    @ViewInject(R.id.ib_picture)
    private ImageButton pictureButton;

    @ViewInject(R.id.rl_title_bar)
    private View titleBar;

    /**
     * The four views below are looked up by id in initView rather than injected.
     */
    private LinearLayout invoiceButtomLayout;
    private TextView inputInvoiceMsgView;
    private TextView inputInvoiceWechatView;
    private LinearLayout firstLayout;

    /**
     * Created and registered in onCreate. cardCallback recreates it if it is ever null before
     * sending.
     */
    private IWXAPI wxApi;
    /**
     * On success, the server-issued ticket is signed into a card-chooser request for WeChat, and
     * the scanner closes. On failure only the progress dialog is dismissed, so the user stays on
     * the scanner.
     */
    private HttpRequest.ResponseCallback<WechatCard> cardCallback = new HttpRequest.ResponseCallback<WechatCard>() {
        @Override
        public void onSuccess(WechatCard wechatCard) {
            dismissProgress();
            if (wxApi == null) {
                wxApi = WXAPIFactory.createWXAPI(ScanActivity.this, "YOUR_WECHAT_APP_ID");
                wxApi.registerApp("com.example.scanner");
            }
            wxApi.sendReq(buildWechatCardRequest(wechatCard.getTicket()));
            finish();
        }

        @Override
        public void onFailure(int i, String s) {
            dismissProgress();
        }
    };

    /**
     * Built during construction on the main thread, so messages posted from the image-decoding
     * worker are handled on the UI thread. 300 carries the decoded text in obj; 303 shows the
     * failure toast.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 300:
                    handleResult((String) message.obj);
                    break;
                case 303:
                    showToast(R.string.toast_scan_failure);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as the preview is aiming.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.activity_scan);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // Must run before any CameraManager.get() call in onResume, onPause or toggleLight.
        CameraManager.init(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        invoiceButtomLayout = (LinearLayout) findViewById(R.id.lay_invoice_buttom);
        inputInvoiceMsgView = (TextView) findViewById(R.id.btn_input_invoice_msg);
        inputInvoiceWechatView = (TextView) findViewById(R.id.btn_input_invoice_wechat);
        firstLayout = (LinearLayout) findViewById(R.id.lay_scan_invoice_first);

        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        // On Lollipop and later the layout extends under the status bar, so the title bar and the
        // viewfinder mask are each pushed down by the status bar height to stay uncovered.
        if (NetworkUtil.isLollipopOrLater()) {

            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(getResources().getColor(R.color.viewfinder_mask));

            RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
            titleLayoutParams.topMargin = NetworkUtil.getStatusBarHeight((Activity) this);
            titleBar.setLayoutParams(titleLayoutParams);

            RelativeLayout.LayoutParams maskLayoutParams = (RelativeLayout.LayoutParams) viewfinderView.getLayoutParams();
            maskLayoutParams.topMargin = NetworkUtil.getStatusBarHeight((Activity) this);
            viewfinderView.setLayoutParams(maskLayoutParams);
        }

        // The caller's "input_invoice_msg" extra switches on invoice mode, which shows the bottom
        // invoice buttons.
        boolean isInputInvoiceMsg = getIntentBundle().getBoolean("input_invoice_msg");
        invoiceButtomLayout.setVisibility(isInputInvoiceMsg ? View.VISIBLE : View.GONE);
        boolean showFirstScan = PreferenceHelper.getInstance(self).getBoolean("scan_invoice_first", false);
        // The first-time hint shows only in invoice mode while the "scan_invoice_first" preference
        // is still false. For example, invoice mode with the preference false gives VISIBLE, and
        // every other combination gives GONE. Tapping tv_activity_scan_ok sets the preference.
        firstLayout.setVisibility(!isInputInvoiceMsg || showFirstScan ? View.GONE : View.VISIBLE);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_scan);
        boolean isInputInvoiceMsg = getIntentBundle().getBoolean("input_invoice_msg");
        viewfinderView.setText(isInputInvoiceMsg ? R.string.lable_scan_invoice_text : R.string.lable_scan_text);
        viewfinderView.setRate(1);
        ImageViewUtil.applyTouchEffect(lightButton);
        ImageViewUtil.applyTouchEffect(pictureButton);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {

    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Request code 4095 also serves as the camera permission request code. The two never
            // clash because one returns through onActivityResult and the other through
            // onRequestPermissionsResult.
            case R.id.ib_picture:
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(pickIntent, 4095);
                break;
            case R.id.ib_light:
                toggleLight(v);
                break;
            case R.id.btn_input_invoice_msg:
                // Returns RESULT_OK with the flag and no "result" string, so the caller can tell
                // manual entry apart from a scan.
                Intent resultIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("input_invoice_msg", true);
                resultIntent.putExtras(bundle);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
                break;
            case R.id.btn_input_invoice_wechat:
                // Checks that WeChat is installed before the server round trip, since the ticket
                // is only usable by opening WeChat.
                if (!wxApi.isWXAppInstalled()) {
                    showToast(R.string.lable_wechat_uninstall);
                } else {
                    showProgress(this).show();
                    //发送获取卡券接口请求数据
                    OaApi.getInstance(this).getWechatCard("wx_card", cardCallback);
                }
                break;
            case R.id.tv_activity_scan_ok:
                PreferenceHelper.getInstance(self).putBoolean("scan_invoice_first", true);
                firstLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * If the surface survived the pause, the camera reopens immediately; otherwise surfaceCreated
     * will open it. Nothing happens if the preview view is missing.
     */
    @Override
    public void onResume() {
        super.onResume();
        SurfaceView view = (SurfaceView) findViewById(R.id.preview_view);

        if (view != null) {
            surfaceHolder = view.getHolder();
            if (hasSurface) {
                initCamera(surfaceHolder);
            } else {
                surfaceHolder.addCallback(this);
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }

            decodeFormats = null;
            characterSet = null;

            AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            }
            vibrate = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (captureHandler != null) {
            // The capture handler is stopped before closeDriver, so its decoding stops before the
            // camera is released.
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        // Shuts down the timer created in initView; this assumes initView ran.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * Denial closes the scanner. On a grant, the camera opening that initCamera skipped is retried
     * by the same surface logic as onResume.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 4095) {
            if (!NetworkUtil.isAllGranted(grantResults)) {
                showToast(R.string.sign_toast_please_start_pic);
                finish();
                return;
            }
            if (surfaceHolder != null) {
                if (hasSurface) {
                    initCamera(surfaceHolder);
                } else {
                    surfaceHolder.addCallback(this);
                    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                }
            }
        }
    }


    /**
     * Entry point for live camera decodes. The captured bitmap is ignored, and only the text goes
     * through the same handleResult path as gallery images.
     */
    public void handleDecode(Result result, Bitmap barcode) {
        String resultString = result.getText();
        handleResult(resultString);
    }

    /**
     * Returns early without a handler when checkPermissions reports the camera permission missing;
     * onRequestPermissionsResult later retries. An IOException also returns silently. A
     * RuntimeException from opening the camera shows a toast and closes the activity. The handler
     * is created only once per resume, because onPause nulls it.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            if (!NetworkUtil.checkPermissions(this, 4095, new String[]{Manifest.permission.CAMERA})) {
                return;
            }
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException e) {
            return;
        } catch (RuntimeException e) {
            showToast(getString(R.string.sign_toast_please_start_pic));
            finish();
            return;
        }
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard stops a repeated callback from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not closed here; onPause releases it.
        hasSurface = false;

    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return captureHandler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logError("requestCode==" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful gallery pick is handled. The URI is resolved to a file path, which is
        // decoded off the UI thread and then reported back through handler.
        if (resultCode == RESULT_OK) {
            if (requestCode == 4095) {
                if (data == null) {
                    return;
                }

                Uri uri = data.getData();
                final String path = CacheCleaner.UriPathResolver.getPath(self, uri);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Result result = decodeImage(path);
                        if (result != null) {
                            Message resultMsg = handler.obtainMessage();
                            resultMsg.what = 300;
                            resultMsg.obj = result.getText();
                            handler.sendMessage(resultMsg);
                        } else {
                            Message resultMsg = handler.obtainMessage();
                            resultMsg.what = 303;
                            resultMsg.obj = "Scan failed!";
                            handler.sendMessage(resultMsg);
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * The beep always plays; vibration, 200 ms, only when the vibrate flag is set.
     */
    private void playBeepAndVibrate() {
        SoundPlayer.playAssetSound(this, "sound/beep.ogg");
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(200L);
        }
    }

    /**
     * Public and called from the worker thread. An empty path returns null without decoding. Any
     * exception from loading or decoding, including finding no QR code, is caught and also yields
     * null, which the caller reports as message 303. Only the QR format is tried, with UTF-8 as
     * the character set hint.
     */
    public Result decodeImage(String path) {
        Result result = null;
        if (TextUtils.isEmpty(path)) {
            return result;
        }

        Hashtable<DecodeHintType, String> hmHashtable = new Hashtable<DecodeHintType, String>();
        hmHashtable.put(DecodeHintType.CHARACTER_SET, "UTF8");

        try {
            PlanarSourceBuilder source = new PlanarSourceBuilder(path);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            QRCodeReader reader = new QRCodeReader();
            result = reader.decode(bitmap, hmHashtable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Every path ends in finish(). Empty text shows a toast and skips setResult, so the caller
     * receives the default RESULT_CANCELED. Otherwise the text is returned under "result".
     */
    private void handleResult(String resultString) {
        inactivityTimer.onActivity();
        playBeepAndVibrate();

        if (TextUtils.isEmpty(resultString)) {
            showToast(R.string.toast_scan_failure);
        } else {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result", resultString);
            resultIntent.putExtras(bundle);
            setResult(RESULT_OK, resultIntent);
        }

        finish();
    }

    /**
     * The flash state is held here rather than read back from the camera. The button's selected
     * state mirrors it.
     */
    private boolean flashOn;

    private void toggleLight(View view) {
        Camera mCamera = CameraManager.get().getCamera();

        try {
            flashOn = !flashOn;

            if (flashOn) {
                FlashUtils.turnOn(mCamera);
            } else {
                FlashUtils.turnOff(mCamera);
            }
            // Restarts the preview after the flash parameters change.
            CameraManager.get().startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }

        view.setSelected(flashOn);
    }

    /**
     * The timestamp is in whole seconds, and the nonce reuses the same seconds value. The card
     * signature is the SHA-1 of generateSign's concatenation of the card type, ticket, app id,
     * timestamp and nonce.
     */
    private ChooseCardFromWXCardPackage.Req buildWechatCardRequest(String ticket) {
        ChooseCardFromWXCardPackage.Req req = new ChooseCardFromWXCardPackage.Req();
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        String nonceStr = String.valueOf(System.currentTimeMillis() / 1000);
        String cardType = "INVOICE";
        String signType = "SHA1";

        String sign = NetworkUtil.sha1(generateSign(cardType, ticket, "YOUR_WECHAT_APP_ID", timeStamp, nonceStr));
        logError("signSha===" + sign);

        req.appId = "YOUR_WECHAT_APP_ID";
        req.timeStamp = timeStamp;
        req.nonceStr = nonceStr;
        req.cardType = cardType;
        req.signType = signType;
        req.cardSign = sign;
        return req;
    }

    /**
     * Sorts the five values in String natural order and joins them with no separators. For
     * example, "INVOICE", "abc", "wx1", "100", "100" sort to digits, then uppercase, then
     * lowercase, giving "100100INVOICEabcwx1".
     */
    private String generateSign(String cardType, String ticket, String appId, String timeStamp, String nonceStr) {
        String[] paras = {cardType, ticket, appId, timeStamp, nonceStr};
        Arrays.sort(paras);
        StringBuilder stringBuilder = new StringBuilder();
        for (String para : paras) {
            stringBuilder.append(para);
        }
        return stringBuilder.toString();
    }
}
