/*
 * Receives WeChat's callbacks for this app. The SDK handle made in onCreate parses each launching
 * or redelivered intent and calls back onReq or onResp on this activity. Only a successful
 * card-package choice does any work: its card list JSON is parsed with Gson into WechatCard
 * objects and posted through OaApi, and the activity closes after a toast with the server's
 * answer. Every other request or response closes the activity at once, so it never stays on
 * screen.
 */
package com.yodoo.fkb.brcc.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.OaApi;
import net.quanotec.app.yodoosaas.entity.WechatCard;

import java.util.List;

/**
 * WeChat's answers to the app (WeChat looks for them at the app package's wxapi.WXEntryActivity):
 * the invoices the user chose from the card package (ScanActivity's request) are imported into
 * my invoices.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate and reused by onNewIntent, which relies on onCreate having already run.
     */
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id ScanActivity registers.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the redelivered intent when WeChat calls back into an
        // activity that is still alive.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cancelled or failed choices and any other response type end here, with no network call.
        if (!(resp instanceof ChooseCardFromWXCardPackage.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
            return;
        }
        List<WechatCard> cards = new Gson().fromJson(((ChooseCardFromWXCardPackage.Resp) resp).cardItemList,
                new TypeToken<List<WechatCard>>() {
                }.getType());
        OaApi.getInstance(this).addWechatInvoices(cards, new HttpRequest.ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                Toast.makeText(WXEntryActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(int errorNo, String errorMsg) {
                Toast.makeText(WXEntryActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
