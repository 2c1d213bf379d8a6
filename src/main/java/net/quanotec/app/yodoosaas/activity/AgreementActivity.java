/*
 * Shows either the service agreement or the privacy policy as plain text from bundled assets. The
 * "content" extra picks which. Only an exact match with one fixed link string selects
 * service_agreement.txt and its title; anything else, including a missing extra, selects
 * privacy_policy.txt. The asset is read on a background thread and posted to contentText on the UI
 * thread.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.io.InputStream;

import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 协议
 *
 */
public class AgreementActivity extends BaseActivity {

    @ViewInject(R.id.tv_content)
    private TextView contentText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setBackTitleRes(R.string.back);
        final String assetName;
        String content = getIntentBundle().getString("content");
        // Checking for null before equals means a missing extra falls through to the privacy
        // policy.
        if (content != null && content.equals("https://www.service-cloud.example/edm/agreement/service.html")) {
            assetName = "service_agreement.txt";
            setTitle(R.string.title_service_agreement);
        } else {
            assetName = "privacy_policy.txt";
            setTitle(R.string.title_privacy_policy);
        }
        // Asset reading is done off the UI thread; only setText is posted back to it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final String content = readAssetFile(assetName);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        contentText.setText(content);
                    }
                });
            }
        }).start();
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
    }

    /**
     * Reads the whole asset into one buffer sized by available() and decodes it as UTF-8. On any
     * exception it prints the stack trace and returns null.
     */
    private String readAssetFile(String assetName) {
        InputStream in = null;
        String content = null;
        try {
            in = getAssets().open(assetName);
            int size = in.available();
            byte[] data = new byte[size];
            in.read(data);
            in.close();
            content = new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

}
