/*
 * Shows a notice that the travel booking service is not open yet, with the wording and the open
 * button chosen by the current user's type. initData reads the travel book id, hotel booking flag
 * and initial page from the intent bundle. The open button requests a new token through
 * TravelBookApi. On success the token goes to TravelReservationActivity4 when travelBookId is 0,
 * otherwise to CtripBrowserActivity together with the initial page, and this screen finishes.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.TravelBookApi;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 携程未开通
 */
public class CtripUnOpenActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tv_unopen_noto)
    private TextView notOpenText;
    @ViewInject(R.id.tv_unopen_noto_two)
    private TextView notOpenTextTwo;
    @ViewInject(R.id.btn_open_ctrip_service)
    private Button openButton;
    /**
     * Bundle.getInt returns 0 when the key is absent, and a 0 here routes a new token to the
     * reservation screen instead of the browser.
     */
    private int travelBookId;
    private int hotelBookingFlag;
    private String initPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ctrip_un_open);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getIntentBundle();
        travelBookId = bundle.getInt("travelBookId");
        hotelBookingFlag = bundle.getInt("hotelBooking");
        initPage = bundle.getString("InitPage");
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.lable_ctrip_title);
        setBackTitleRes(R.string.back);
        String content = getResources().getString(R.string.lable_un_open_ctrip);
        String contentTwo = getResources().getString(R.string.lable_un_open_ctrip_threed);
        String contentThree = getResources().getString(R.string.lable_un_open_ctrip_manager_threed);
        notOpenText.setText(Html.fromHtml(content));
        User user = YodooApplication.getInstance().getCurrentUser();
        // A user with type above 0 sees the manager text and the open button. A missing user or a
        // type of 0 or less gets the other text and no button.
        notOpenTextTwo.setText(user != null && user.getType() > 0 ? Html.fromHtml(contentThree) : Html.fromHtml(contentTwo));
        openButton.setVisibility(user != null && user.getType() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_open_ctrip_service:
                showProgress(this).show();
                // The reply arrives in ctripTokenCallback, which closes the progress dialog shown
                // on the previous line.
                TravelBookApi.getInstance(this).loginNewCtripToken(travelBookId, hotelBookingFlag, 0, ctripTokenCallback);
                break;
        }
    }

    // 授权
    private HttpRequest.ResponseCallback<CtripToken> ctripTokenCallback = new HttpRequest.ResponseCallback<CtripToken>() {
        @Override
        public void onSuccess(CtripToken ctripToken) {
            dismissProgress();
            if (travelBookId == 0) {
                // Adds the token to the bundle returned by getIntentBundle, so the reservation
                // screen receives those extras plus the token.
                Bundle bundle = getIntentBundle();
                bundle.putSerializable("CtripToken", ctripToken);
                openActivity(TravelReservationActivity4.class, bundle);
            } else {
                Intent intent = new Intent(self, CtripBrowserActivity.class);
                intent.putExtra("CtripToken", ctripToken);
                intent.putExtra("InitPage", initPage);
                startActivity(intent);
            }
            // Both branches close this screen once the next one has been started.
            finish();
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            // On failure only the dialog closes, so the user stays here and can press the button
            // again.
            dismissProgress();
        }
    };
}
