/*
 * Previews one attachment given by the "enclosure" URL and either opens a local copy or downloads
 * it. The file name comes from the "fileName" extra or the URL and is cut to its last path part.
 * The local path is the "filePath" extra if that file exists, otherwise downloadDir plus the name.
 * When no local copy exists, a background thread reads the remote size and posts it through
 * sizeHandler, which updates the label on the UI thread. The open button asks for write-storage
 * permission, either directly or through onRequestPermissionsResult, and then openOrDownloadFile
 * opens the file or downloads it with a progress bar.
 */
package net.quanotec.app.yodoosaas.activity;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.util.FileUtils;
import com.easemob.util.TextFormater;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.yodoo.fkb.brcc.android.R;

import java.io.File;

import net.quanotec.app.yodoosaas.api.HostnameSslSocketFactory;
import net.quanotec.app.yodoosaas.util.CacheCleaner;
import net.quanotec.app.yodoosaas.util.FileNameUtils;
import net.quanotec.app.yodoosaas.util.FileSizeUtils;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.PhoneUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;

import org.apache.http.Header;

public class EnclosurePreviewActivity extends BaseActivity {

    /**
     * Folder on the sdcard where downloaded attachments are stored and looked up.
     */
    public static final String downloadDir = PhoneUtils.getSdcardPath() + "/YodooFile";

    @ViewInject(R.id.tv_file_name)
    private TextView fileNameView;

    @ViewInject(R.id.btn_open)
    private Button openButton;

    @ViewInject(R.id.iv_file_type)
    private ImageView fileTypeIcon;

    @ViewInject(R.id.progress_bar)
    private ProgressBar progressBar;

    private String fileName;
    private String fileUrl;
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enclosure_preview);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initListener(Bundle savedInstanceState) {

        setTitle(R.string.title_enclosure_preview);

        setBackTitleRes(R.string.back);
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(R.string.btn_complete);

        //获取附件地址
        fileUrl = getIntentBundle().getString("enclosure");
        if(!TextUtils.isEmpty(fileUrl)) {

            fileUrl = NetworkUtil.toUrl(fileUrl);

            fileName = getIntentBundle().getString("fileName");
            if (TextUtils.isEmpty(fileName)) {
                fileName = FileNameUtils.getFileName(fileUrl);
            }
            // Keeps only the last path part, so "docs/../a.pdf" becomes "a.pdf", and names that
            // are empty, "." or ".." close the screen on the next line.
            fileName = TextUtils.isEmpty(fileName) ? fileName : new File(fileName).getName();
            if (TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)) {
                finish();
                return;
            }

            //展示文件类型
            int iconResId = CacheCleaner.getFileIconRes(fileName);
            fileTypeIcon.setImageResource(iconResId);

            filePath = getIntentBundle().getString("filePath");
            // A given path is used only if that file exists; otherwise the file is expected inside
            // downloadDir.
            if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
                filePath = downloadDir + "/" + fileName;
            }

            File file = new File(filePath);
            if (file.exists()) {
                long size = FileSizeUtils.getFileSize(file);
                fileNameView.setText(getString(R.string.lable_file_name_download_size, fileName, TextFormater.getDataSize(size)));
                //设置按钮为"其他应用打开"
                openButton.setText(R.string.btn_other_app_open);
            } else {//获取文件大小
                // Posts a size of 0 first so the label and the download button show at once,
                // before the remote size arrives.
                final Message message = new Message();
                message.obj = 0L;
                sizeHandler.sendMessage(message);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The remote size lookup runs off the UI thread, and the result is posted
                        // back through sizeHandler.
                        long size = CacheCleaner.getRemoteFileSize(fileUrl);
                        Message message = new Message();
                        message.obj = size;
                        sizeHandler.sendMessage(message);
                    }
                }).start();
            }
        } else {
            finish();
        }
    }

    /**
     * Created during field setup on the main thread, so its messages are handled on the main
     * looper and may touch views.
     */
    private Handler sizeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The message object is always a boxed Long, because both senders put a long into it.
            long size = (long) msg.obj;
            fileNameView.setText(getString(R.string.lable_file_name_download_size, fileName, TextFormater.getDataSize(size)));
            //设置按钮为"下载文件"
            openButton.setText(R.string.btn_download_file);
            return false;
        }
    });

    @Override
    public void initEvents(Bundle savedInstanceState) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 50 matches the permission request made in onClick.
        if (requestCode == 50) {
            if (NetworkUtil.isAllGranted(grantResults)) {
                openOrDownloadFile();
            } else {
                showToast(R.string.toast_not_permission);
            }
        }
    }

    @Override
    public void onRightBtnClick(View v) {
        super.onRightBtnClick(v);
        finish();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_open:
                // If the call returns true the file is handled at once; otherwise it waits for the
                // permission result with code 50.
                boolean checkPermission = NetworkUtil.requestPermissions(EnclosurePreviewActivity.this, 50, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE});
                if (checkPermission) {
                    openOrDownloadFile();
                }
                break;
        }
    }

    private void openOrDownloadFile() {
        if (!PhoneUtils.isSdcardAvailable()) {
            showToast(R.string.toast_no_sdcard);
        } else {
            // filePath was fixed in initListener, so this checks the same path shown in the label.
            File file = new File(filePath);
            //打开文件
            if (file.exists()) {
                FileUtils.openFile(file, EnclosurePreviewActivity.this);
            } else {
                //下载文件
                downloadFile(fileUrl);
            }
        }
    }

    private void downloadFile(String oldUrl) {
        AsyncHttpClient downloadClient = new AsyncHttpClient();
        // Times are in milliseconds: a 20 s connect, a 30 s overall and a 20 s response timeout.
        downloadClient.setConnectTimeout(20000);
        downloadClient.setTimeout(30000);
        downloadClient.setResponseTimeout(20000);
        if (oldUrl.startsWith("https://")) {
            try {
                // If the custom SSL factory cannot be built, the error is only logged and the
                // client's default factory stays in place.
                downloadClient.setSSLSocketFactory(HostnameSslSocketFactory.createDefaultFactory());
            } catch (Exception localException) {
                localException.printStackTrace();
            }

        }
        showProgress(self, R.string.is_downloading).show();
        downloadClient.get(oldUrl, new FileAsyncHttpResponseHandler(CacheCleaner.getDownloadFile(downloadDir, fileName)) {

            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, java.io.File response) {
                long size = FileSizeUtils.getFileSize(response);
                fileNameView.setText(getString(R.string.lable_file_name_download_size, fileName, TextFormater.getDataSize(size)));
                openButton.setText(R.string.btn_other_app_open);
                dismissProgress();
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, java.io.File errorResponse) {
                throwable.printStackTrace();
                // Removes the partly written file so a failed download is not later opened as if
                // it were complete.
                if (errorResponse != null) {
                    errorResponse.delete();
                }
                dismissProgress();
                showToast(R.string.toast_file_download_failure);
                fileNameView.setText(getString(R.string.lable_file_name_download_size, fileName, TextFormater.getDataSize(0)));
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                if (progressBar.getVisibility() == View.INVISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                // Converts to a percentage; for example 512 of 2048 bytes gives 0.25 * 100 = 25.
                int count = (int) ((1.0 * bytesWritten/ totalSize) * 100);
                progressBar.setProgress(count);
            }
        });
    }
}
