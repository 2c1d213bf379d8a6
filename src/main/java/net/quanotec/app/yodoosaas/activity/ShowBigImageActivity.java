/*
 * Full-screen image viewer that picks its source from intent extras in a fixed priority. A
 * non-empty "qrcode" string is rendered as a QR bitmap. Next comes a "showBigImage" URL through
 * the image loader, then a "uri" whose file exists, taken from BitmapCache or decoded by
 * LocalImageLoadTask. Last is a "remotepath", downloaded through EMChatManager into the image
 * directory with an optional share-secret header. Otherwise the default drawable is shown. A
 * successful download is cached under its local path and sets `loaded`, which makes back return
 * RESULT_OK.
 */
package net.quanotec.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.util.EMLog;
import com.easemob.util.ImageUtils;
import com.easemob.util.PathUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yodoo.fkb.brcc.android.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.quanotec.app.yodoosaas.task.LocalImageLoadTask;
import net.quanotec.app.yodoosaas.util.BitmapCache;
import net.quanotec.app.yodoosaas.util.QrCodeUtils;

import ru.truba.touchgallery.TouchView.TouchImageView;

public class ShowBigImageActivity extends BaseActivity {
    private ProgressDialog progressDialog;

    private TouchImageView imageView;

    /**
     * Set by downloadImage before the download starts; the download callbacks read and delete the
     * file at this path.
     */
    private String localPath;
    private Bitmap bitmap;
    /**
     * Set only in the download success callback, so the qrcode, URL and local-file paths never
     * make back return RESULT_OK.
     */
    private boolean loaded;
    private ProgressBar progressBar;
    /**
     * Fallback drawable, replaced in initData by the "default_image" extra when one is present.
     */
    private int defaultImageRes=R.drawable.no_photo;


    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_big_image);
    }

    /**
     * the image saved directory
     */
    public String getLocalImagePath(String remoteUrl) {
        // Keeps only the text after the last slash, e.g. "chat/abc.jpg" becomes imageDir +
        // "/abc.jpg"; a name without a slash is appended whole.
        return remoteUrl.contains("/")
                ? PathUtil.getInstance().getImagePath().getAbsolutePath() + "/" + remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1)
                : PathUtil.getInstance().getImagePath().getAbsolutePath() + "/" + remoteUrl;
    }

    /**
     * download the image from remote
     */
    private void downloadImage(String remoteFilePath, Map<String, String> headers) {
        String str1 = getResources().getString(R.string.Download_the_pictures);
        // The dialog is created and shown before the download, so the callbacks below can use it;
        // touches outside it do not cancel it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(str1);
        progressDialog.show();

        // Computed before the callback exists because onSuccess and onError both read the field.
        localPath = getLocalImagePath(remoteFilePath);
        final EMCallBack callback =new EMCallBack() {
            @Override
            public void onSuccess() {
                // Download callbacks may run off the UI thread, so all view work is posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DisplayMetrics d=new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(d);
                        int width = d.widthPixels;
                        int height = d.heightPixels;

                        // Decoded scaled to the screen size, e.g. bounds of 1080x1920 on a
                        // 1080x1920 display.
                        bitmap = ImageUtils.decodeScaleImage(localPath, width, height);
                        if (bitmap == null) {
                            imageView.setScaleType(ScaleType.CENTER);
                            imageView.setImageResource(defaultImageRes);

                        } else {
                            imageView.setScaleType(ScaleType.MATRIX);
                            imageView.setImageBitmap(bitmap);
                            // Cached under the local file path, the same kind of key initListener
                            // looks up from uri.getPath().
                            BitmapCache.getInstance().put(localPath, bitmap);
                            loaded = true;
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss();

                        }
                    }
                });
            }

            @Override
            public void onError(int error, String msg) {
                EMLog.e("ShowBigImage", "offline file transfer error:" + msg);
                // Removes whatever was written to localPath so a failed transfer leaves no file
                // there.
                File file = new File(localPath);
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        imageView.setScaleType(ScaleType.CENTER);
                        imageView.setImageResource(defaultImageRes);
                    }
                });
            }

            @Override
            public void onProgress(final int progress, String status) {
                EMLog.d("ShowBigImage", "Progress: " + progress);
                // The message is rebuilt per update, e.g. progress 42 shows the prefix followed by
                // "42%".
                final String str2 = getResources().getString(R.string.Download_the_pictures_new);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setMessage(str2 + progress + "%");
                    }
                });
            }
        };
        // Starts the download; headers may be empty when no secret was supplied.
        EMChatManager.getInstance().downloadFile(remoteFilePath, localPath, headers, callback);
    }

    @Override
    public void onBackPressed() {
        // Without a loaded image the result is left at the default, which is RESULT_CANCELED.
        if (loaded) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The views are looked up here, so initListener must run after initData.
        imageView = (TouchImageView) findViewById(R.id.iv_forword);
        progressBar = (ProgressBar) findViewById(R.id.pb_load_local);
        defaultImageRes=getIntent().getIntExtra("default_image",R.drawable.no_photo);

    }

    @SuppressLint("NewApi")
    @Override
    public void initListener(Bundle savedInstanceState) {
        setSwipeGestureEnabled(false);
        getContentView().setBackgroundColor(Color.TRANSPARENT);

        String qrCode = getIntent().getStringExtra("qrcode");
        String drawableUrl = getIntent().getStringExtra("showBigImage");

        Uri uri = getIntent().getParcelableExtra("uri");
        // getExtras() is dereferenced directly, so the intent must carry an extras bundle.
        String remotePath = getIntent().getExtras().getString("remotepath");
        final String secret = getIntent().getExtras().getString("secret");
        EMLog.d("ShowBigImage", "show big image uri:" + uri + " remotepath:" + remotePath);
        // The order of these branches sets the source priority: qrcode, then URL, then local uri,
        // then remote path.
        if (!TextUtils.isEmpty(qrCode)) {
            Bitmap bitmap1 = QrCodeUtils.createQrBitmap(qrCode);
            imageView.setImageBitmap(bitmap1);
        }else if(!TextUtils.isEmpty(drawableUrl)){
            imageLoader.displayImage(drawableUrl, imageView, buildDisplayOptions(0, R.drawable.no_photo), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // CENTER on failure or cancel and MATRIX on success, so only a loaded image
                    // uses the matrix scale type.
                    imageView.setScaleType(ScaleType.CENTER);

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    imageView.setScaleType(ScaleType.MATRIX);

                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    imageView.setScaleType(ScaleType.CENTER);
                }
            });
        }

        else if (uri != null && new File(uri.getPath()).exists()) {
            // Reached only when a uri is given and a file exists at its path.
            EMLog.d("ShowBigImage", "showbigimage file exists. directly show it");
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // A cached bitmap is shown at once; otherwise decoding runs in the background within
            // 640x960 bounds, using progressBar while it loads.
            bitmap = BitmapCache.getInstance().get(uri.getPath());
            if (bitmap == null) {
                LocalImageLoadTask task = new LocalImageLoadTask(this, uri.getPath(), imageView, progressBar, 640, 960);
                // executeOnExecutor exists from API 11, so it is used there to run on the thread
                // pool; older versions fall back to execute().
                if (Build.VERSION.SDK_INT > 10) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else {
                    task.execute();
                }
            } else {
                imageView.setScaleType(ScaleType.MATRIX);
                imageView.setImageBitmap(bitmap);
            }
        } else if (remotePath != null) {
            EMLog.d("ShowBigImage", "download remote image");
            Map<String, String> maps = new HashMap<String, String>();
            // The share-secret header is sent only for a non-empty secret.
            if (!TextUtils.isEmpty(secret)){
                maps.put("share-secret", secret);
            }
            downloadImage(remotePath, maps);
        } else {
            imageView.setScaleType(ScaleType.CENTER);
            imageView.setImageResource(defaultImageRes);

        }
        // A tap calls finish directly and skips onBackPressed, so it never sets RESULT_OK.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The content view was made transparent in initListener; the image view itself gets a
        // black background.
        imageView.setBackgroundColor(Color.BLACK);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {

    }

}
