/*
 * Share screen with a fixed list of targets. onCreate sets the layout, initListener sets the title
 * and back label, and onClick maps each button id to a ShareUtils call. No data or events are
 * initialised.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.util.ShareUtils;

/**
 * Share screen. Each button passes a ShareSDK platform name to ShareUtils.
 */
public class ShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // Title and back label are the only setup; initData and initEvents are empty.
        setTitle(R.string.title_share_to_friends);
        setBackTitleRes(R.string.back);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {

    }

    /**
     * A plain public method taking a View; it overrides nothing and this class sets no listeners.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_wechat:
                ShareUtils.share(ShareActivity.this, Wechat.NAME);
                break;
            case R.id.btn_wechatmoments:
                ShareUtils.share(ShareActivity.this, WechatMoments.NAME);
                break;
            case R.id.btn_qq:
                ShareUtils.share(ShareActivity.this, QQ.NAME);
                break;
            case R.id.btn_weibo:
                ShareUtils.share(ShareActivity.this, SinaWeibo.NAME);
                break;
            case R.id.btn_short_message:
                ShareUtils.share(ShareActivity.this, ShortMessage.NAME);
                break;
            case R.id.btn_link:
                // The link button copies instead of sharing to a platform.
                ShareUtils.copy(ShareActivity.this);
                break;
            default:
                // Ids not listed here are ignored.
                break;
        }
    }

}
