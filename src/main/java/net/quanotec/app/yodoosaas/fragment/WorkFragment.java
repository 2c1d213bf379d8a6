package net.quanotec.app.yodoosaas.fragment;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.activity.AllTripBookingOrder;
import net.quanotec.app.yodoosaas.activity.ApprovalActivity;
import net.quanotec.app.yodoosaas.activity.AskforleaveActivity;
import net.quanotec.app.yodoosaas.activity.BillSubmitActivity;
import net.quanotec.app.yodoosaas.activity.BusinessTripListActivity;
import net.quanotec.app.yodoosaas.activity.CtripUnOpenActivity;
import net.quanotec.app.yodoosaas.activity.DiDiTravelActivity;
import net.quanotec.app.yodoosaas.activity.DiDiTravelNotOpenedActivity;
import net.quanotec.app.yodoosaas.activity.ExpensesActivity;
import net.quanotec.app.yodoosaas.activity.InvoiceUnOpenActivity;
import net.quanotec.app.yodoosaas.activity.MainActivity;
import net.quanotec.app.yodoosaas.activity.MyInvoiceActivity;
import net.quanotec.app.yodoosaas.activity.NoticeActivity;
import net.quanotec.app.yodoosaas.activity.ScheduleActivity;
import net.quanotec.app.yodoosaas.activity.SignActivity;
import net.quanotec.app.yodoosaas.activity.TravelReservationActivity4;
import net.quanotec.app.yodoosaas.activity.WebActivity;
import net.quanotec.app.yodoosaas.activity.WebViewActivity;
import net.quanotec.app.yodoosaas.activity.WorkOverTimeActivity;
import net.quanotec.app.yodoosaas.activity.WorkReportActivity;
import net.quanotec.app.yodoosaas.adapter.WorkAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.OaApi;
import net.quanotec.app.yodoosaas.api.TravelBookApi;
import net.quanotec.app.yodoosaas.constant.InvoiceConverter;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.entity.OrgFlowSetting;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.entity.WilddogResult;
import net.quanotec.app.yodoosaas.entity.WorkItem;
import net.quanotec.app.yodoosaas.util.AvatarLoader;
import net.quanotec.app.yodoosaas.util.CredentialUtil;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.Progress;

/**
 * 工作页面
 */
public class WorkFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, com.daimajia.slider.library.SliderTypes.BaseSliderView.OnSliderClickListener {

    @ViewInject(R.id.slider)
    private SliderLayout sliderLayout;

    @ViewInject(R.id.custom_indicator)
    private PagerIndicator pagerIndicator;

    @ViewInject(R.id.rl_slider_container)
    private RelativeLayout sliderContainer;
    @ViewInject(R.id.title_bar_iv_avatar)
    private ImageView avatar;
    private Bundle jumpExtras;
    private Progress loadingDialog;
    @ViewInject(R.id.avart_parent)
    private View avatarParent;
    private TravelBookApi api;
    public static final int[] ICONS_EXPENSE = {
            R.drawable.work_img_kaizhi,
            R.drawable.work_img_rcsq, R.drawable.work_img_rcbaoxiao,
            R.drawable.work_img_xjyz };

    public static final int[] ICONS_TRAVEL = { R.drawable.work_img_travel_apply,
            R.drawable.work_img_travel_baoxiao, R.drawable.work_img_hotel,
            R.drawable.work_img_train, R.drawable.work_img_goout };
    public static final int[] ICONS_OFFICE = { R.drawable.work_img_sign,
            R.drawable.work_img_schedule, R.drawable.work_img_notice,
            R.drawable.work_img_workreport, R.drawable.work_img_overtime,
            R.drawable.work_img_holiday };
    @ViewInject(R.id.scrollview_workfragment)
    private ScrollView scrollView;
    private GridView gridExpense;
    private WorkAdapter adapterExpense;
    private GridView gridTravel;
    private WorkAdapter adapterTravel;
    private GridView gridOffice;
    private WorkAdapter adapterOffice;

    @ViewInject(R.id.lay_fragment_work_kaizhi)
    private LinearLayout layExpense;
    @ViewInject(R.id.lay_fragment_work_invoice)
    private LinearLayout layInvoice;
    @ViewInject(R.id.lay_fragment_work_ecard)
    private LinearLayout layEcard;
    @ViewInject(R.id.lay_fragment_work_myapprove)
    private LinearLayout layApprove;

    @ViewInject(R.id.unread_approve_number)
    private TextView unreadApproveCount;
    private List<String> firstKeys = new ArrayList<>();
    private List<String> secondKeys = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_work, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        api = TravelBookApi.getInstance(getBaseActivity());
        loadingDialog = showProgress(getBaseActivity(), R.string.is_loading);
        // Outside touches do not close the dialog, so it stays until a callback dismisses it.
        loadingDialog.setCanceledOnTouchOutside(false);
        scrollView.setVisibility(View.VISIBLE);
        gridExpense = (GridView) findView(R.id.gv_work1);
        adapterExpense = new WorkAdapter(getActivity());
        gridTravel = (GridView) findView(R.id.gv_work2);
        adapterTravel = new WorkAdapter(getActivity());
        gridOffice = (GridView) findView(R.id.gv_work3);
        adapterOffice = new WorkAdapter(getActivity());
        avatar.setVisibility(View.GONE);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // 轮播banner自适应
        double screenCount = getBaseActivity().screenWidth / 3.2732558139534884;
        ViewGroup.LayoutParams layoutParams = sliderContainer
                .getLayoutParams();
        layoutParams.height = (int) screenCount;
        sliderContainer.setLayoutParams(layoutParams);
        SparseIntArray imageBanner = new SparseIntArray();
        imageBanner.put(0, R.drawable.banner1);
        imageBanner.put(1, R.drawable.banner2);
        imageBanner.put(2, R.drawable.banner3);
        imageBanner.put(3, R.drawable.banner4);
        for (int i = 0; i < imageBanner.size(); i++) {
            // The keys are 0 to 3 and inserted in order, so indexOfKey(i) returns i. The result is
            // then passed to get() as a key, which only works because index and key are the same.
            // Keep the keys dense and starting at 0 if banners are added.
            int index = imageBanner.indexOfKey(i);
            int drawable = imageBanner.get(index);
            DefaultSliderView textSliderView = new DefaultSliderView(
                    getBaseActivity());
            textSliderView.image(drawable)
                    .setScaleType(com.daimajia.slider.library.SliderTypes.BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);
            // The bundle must be set before getBundle() is used on the next line, which writes into
            // it.
            textSliderView.bundle(new Bundle());
            // The slide's position is stored under "url". The banner click handler below reads it
            // back from the same bundle, so both sides must use the same key.
            textSliderView.getBundle().putInt("url", index);
            sliderLayout.addSlider(textSliderView);
        }
        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
        sliderLayout
                .setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderLayout.setCustomAnimation(new com.daimajia.slider.library.Animations.DescriptionAnimation());
        sliderLayout.setDuration(6000L);
        sliderLayout.setCustomIndicator(pagerIndicator);
        sliderLayout.setCurrentPosition(0);
        gridExpense.setAdapter(adapterExpense);
        gridExpense.setFocusable(false);
        // The four columns must match the column count passed to setGridViewHeight, which sizes
        // the grid to all its rows inside the ScrollView.
        gridExpense.setNumColumns(4);
        gridTravel.setAdapter(adapterTravel);
        gridTravel.setFocusable(false);
        gridTravel.setNumColumns(4);
        gridOffice.setAdapter(adapterOffice);
        gridOffice.setFocusable(false);
        gridOffice.setNumColumns(4);
        String[] titleBaoxiao = getResources().getStringArray(
                R.array.works_my_baoxiao);
        int size = InvoiceConverter.ApplyCodes.codes.length;
        int sizeTmp = titleBaoxiao.length;
        List<WorkItem> items = new ArrayList<WorkItem>(sizeTmp);
        for (int i = 0; i < titleBaoxiao.length; i++) {
            WorkItem item = new WorkItem();
            item.setName(titleBaoxiao[i]);
            // Titles beyond the end of the code array keep WorkItem's default type. Titles beyond
            // the end of the icon array keep its default icon. A title array longer than the
            // others therefore cannot overflow.
            if (i < size) {
                item.setType(InvoiceConverter.ApplyCodes.codes[i]);
            }
            if (i < ICONS_EXPENSE.length) {
                item.setIcon(ICONS_EXPENSE[i]);
            }
            items.add(item);
        }
        adapterExpense.setItems(items);
        // The height is set after setItems so that it counts the new items.
        NetworkUtil.setGridViewHeight(gridExpense, 4);
        adapterExpense.notifyDataSetChanged();
        String[] titleTravel = getResources().getStringArray(
                R.array.works_work_service);
        int sizeTravel = titleTravel.length;
        int tnt = InvoiceConverter.ReportCodes.codes.length;
        // sizeTmp is the expense title count and only sets the starting capacity. The list still
        // grows to the number of travel titles.
        List<WorkItem> itemsTravel = new ArrayList<WorkItem>(sizeTmp);
        for (int i = 0; i < sizeTravel; i++) {
            WorkItem item = new WorkItem();
            item.setName(titleTravel[i]);
            if (i < tnt) {
                item.setType(InvoiceConverter.ReportCodes.codes[i]);
            }
            if (i < ICONS_TRAVEL.length) {
                item.setIcon(ICONS_TRAVEL[i]);
            }
            itemsTravel.add(item);
        }
        adapterTravel.setItems(itemsTravel);
        NetworkUtil.setGridViewHeight(gridTravel, 4);
        adapterTravel.notifyDataSetChanged();

        String[] titleOffice = getResources().getStringArray(
                R.array.works_work_app);
        int sizeOffice = titleOffice.length;
        int officeIcon = ICONS_OFFICE.length;
        int officeType = InvoiceConverter.ExpenseCodes.codes.length;
        // As above, the capacity is only a hint. All office titles are added.
        List<WorkItem> itemsOffice = new ArrayList<WorkItem>(sizeTmp);
        for (int i = 0; i < sizeOffice; i++) {
            WorkItem item = new WorkItem();
            item.setName(titleOffice[i]);
            if (i < officeType) {
                item.setType(InvoiceConverter.ExpenseCodes.codes[i]);
            }
            if (i < officeIcon) {
                item.setIcon(ICONS_OFFICE[i]);
            }
            itemsOffice.add(item);
        }
        adapterOffice.setItems(itemsOffice);
        NetworkUtil.setGridViewHeight(gridOffice, 4);
        adapterOffice.notifyDataSetChanged();
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        layInvoice.setOnClickListener(this);
        layExpense.setOnClickListener(this);
        layEcard.setOnClickListener(this);
        layApprove.setOnClickListener(this);
        gridExpense.setOnItemClickListener(this);
        gridTravel.setOnItemClickListener(this);
        gridOffice.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        // Only language_type 2 selects "en". Every other value, including the default 0, selects
        // "ch".
        int laguageType = PreferenceHelper.getInstance(getActivity()).getInt(
                "language_type", 0);
        switch (v.getId()) {
            case R.id.lay_fragment_work_kaizhi:
                bundle.putString("title", getString(R.string.lable_wodekaizhi));
                // Formatting "%s/api/" with an empty string yields "/api/". The token is the
                // current session id, which goes into the query string.
                String customerUrl = CredentialUtil.Server.getServerUrl() + String.format(
                        "%s/api/", "")
                        + String.format("view/billview.jsp?token=%1$s&fkbLanguage=%2$s",
                        YodooApplication.getInstance().getSessionId(), laguageType == 2 ? "en" : "ch");
                bundle.putString("content", customerUrl);
                openActivity(WebActivity.class, bundle);

                break;
            case R.id.lay_fragment_work_invoice:
                bundle.putString("title", getString(R.string.lable_myinvoice));
                /* 是否已经开通过发票功能 */
                Map<?, ?> map = YodooApplication.getInstance()
                        .getSettingFlags();
                // The invoice screen opens only when the flag is present and true. If the key is
                // present, its value must be a non-null Boolean: any other type fails the cast,
                // and null fails the unboxing.
                if (map != null && map.size() > 0
                        && map.containsKey("Sys_Resource_Invoice_Check")
                        && (Boolean) map.get("Sys_Resource_Invoice_Check")) {
                    openActivity(MyInvoiceActivity.class, bundle);
                } else {
                    openActivity(InvoiceUnOpenActivity.class, bundle);
                }
                break;
            case R.id.lay_fragment_work_ecard:

                User user = UserManager.getInstance(getActivity())
                        .getCurrentUser();
                // With no current user the tap does nothing, because the URL and title both need
                // the user's organisation.
                if (user != null) {
                    String url = CredentialUtil.Server.getWebUrl()
                            + String.format("/web/user/companyCard?orgCode=%1$s&fkbLanguage=%2$s",
                            user.getOrgCode(), laguageType == 2 ? "en" : "ch");
                    bundle.putString(
                            "title",
                            String.format(
                                    getString(R.string.label_shar_company_ecard),
                                    user.getRemark(), user.getOrgName()));
                    // WebViewActivity reads the URL under "conetnt" and "message_web_url", so
                    // these key spellings must match its side.
                    bundle.putString("conetnt", url);
                    bundle.putString("message_web_url", url);
                    bundle.putBoolean("isShare", true);
                    bundle.putBoolean("isImageShare", true);
                    openActivity(WebViewActivity.class, bundle);
                }

                break;
            case R.id.lay_fragment_work_myapprove:
                openActivity(ApprovalActivity.class, bundle);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        WorkItem item = (WorkItem) parent.getItemAtPosition(position);
        // jumpExtras is a field because the Ctrip and DiDi callbacks read it after the network
        // reply arrives. A second tap before that reply replaces it, so the callback opens the
        // screen with the extras from the latest tap.
        jumpExtras = new Bundle();
        jumpExtras.putString("title", item.getName());
        int type = item.getType();
        // This request runs on every grid tap, whatever the item. It runs without waiting, and its
        // result only updates the application's user type. The jump below never depends on it.
        requestOrgFlowSetting();
        // Types come from the InvoiceConverter code arrays, matched by position. An item with a
        // type not listed here, or with the default type because its position has no code, does
        // nothing when tapped.
        switch (type) {
            case 95:
                jumpExtras.putInt("bills_type_title",
                        R.string.lable_reimburse_title);
                jumpExtras.putSerializable("bills_type",
                        InvoiceConverter.BillType.DAILY_TRAVEL);
                openActivity(BillSubmitActivity.class, jumpExtras);
                break;
            case 111:// 现金预支
                jumpExtras.putInt("bills_type_title", R.string.title_cash_advance);
                jumpExtras.putSerializable("bills_type", InvoiceConverter.BillType.CASH_REPAYMENT);
                openActivity(BillSubmitActivity.class, jumpExtras);
                break;
            case 431:// 出差
                jumpExtras.putInt("bills_type_title",
                        R.string.title_travel_application_bill);
                jumpExtras.putSerializable("bills_type", InvoiceConverter.BillType.TRAVEL_APPLICATION);
                openActivity(BusinessTripListActivity.class, jumpExtras);
                break;
            case 79:// 日常费用申请
                jumpExtras.putInt("bills_type_title",
                        R.string.title_daily_expense_application);
                jumpExtras
                        .putSerializable("bills_type", InvoiceConverter.BillType.DAILY_EXPENSES_APPLICATION);
                openActivity(BillSubmitActivity.class, jumpExtras);
                break;
            case 31:
                openActivity(ExpensesActivity.class, jumpExtras);
                break;
            case 463:// 机票预订
                jumpExtras.putSerializable("travel_flag", InvoiceConverter.TravelCategory.FLIGHT);
                jumpExtras.putInt("travel_flag_value", InvoiceConverter.TravelCategory.FLIGHT.getValue());
                jumpExtras.putInt("res_title_bg", R.drawable.z_flight_title_bg);
                jumpExtras.putInt("hotelBooking", 0);
                requestCtripToken(0);
                break;
            case 495:// 火车票预订
                jumpExtras.putSerializable("travel_flag", InvoiceConverter.TravelCategory.TRAIN);
                jumpExtras.putInt("travel_flag_value", InvoiceConverter.TravelCategory.TRAIN.getValue());
                jumpExtras.putInt("res_title_bg", R.drawable.z_train_title_bg);
                jumpExtras.putInt("hotelBooking", 0);
                requestCtripToken(0);
                break;
            case 479:// 酒店预订
                jumpExtras.putSerializable("travel_flag", InvoiceConverter.TravelCategory.HOTEL);
                jumpExtras.putInt("travel_flag_value", InvoiceConverter.TravelCategory.HOTEL.getValue());
                jumpExtras.putInt("res_title_bg", R.drawable.z_hotel_title_bg);
                jumpExtras.putInt("hotelBooking", 1);
                requestCtripToken(1);
                break;
            case 271:// 签到
                // the result is not used; sign-in opens either way
                NetworkUtil.checkPermissions(getActivity(), 4095,
                        new String[]{"android.permission.ACCESS_COARSE_LOCATION"});
                openActivity(SignActivity.class, jumpExtras);
                break;
            case 511:// 用车
                requestDiDiToken();
                break;
            case 287:// 日程
                openActivity(ScheduleActivity.class, jumpExtras);
                break;
            case 303:// 公告
                openActivity(NoticeActivity.class, jumpExtras);
                break;
            case 319:// 工作汇报
                openActivity(WorkReportActivity.class, jumpExtras);
                break;
            case 335:// 加班
                openActivity(WorkOverTimeActivity.class, jumpExtras);
                break;
            case 351:// 请假
                openActivity(AskforleaveActivity.class, jumpExtras);
                break;
            case 447:// 我的出行
                openActivity(AllTripBookingOrder.class, jumpExtras);
                break;
        }


    }

    private void requestDiDiToken() {
        // Showing only when hidden prevents a second show on a dialog that is already up when taps
        // come quickly.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // The reply arrives in didiCallback, which dismisses the dialog on both success and
        // failure.
        api.checkDiDiOpen(didiCallback);
    }

    private HttpRequest.ResponseCallback<String> didiCallback = new HttpRequest.ResponseCallback<String>() {

        @Override
        public void onSuccess(String response) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            openActivity(DiDiTravelActivity.class, jumpExtras);
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Only error codes 20000 and 20001 lead to the not-opened screen. Any other failure
            // just closes the dialog and stays on this page.
            if (errorNo == 20000) {
                openActivity(DiDiTravelNotOpenedActivity.class, jumpExtras);
            } else if (errorNo == 20001) {
                openActivity(DiDiTravelNotOpenedActivity.class, jumpExtras);
            }
        }
    };

    private void requestCtripToken(final int hotelBooking) {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // hotelBooking is 1 for hotel and 0 for flight and train, the same value stored in
        // jumpExtras.
        api.loginNewCtripToken(0, hotelBooking, 1, ctripCallback);
    }

    private HttpRequest.ResponseCallback<CtripToken> ctripCallback = new HttpRequest.ResponseCallback<CtripToken>() {

        @Override
        public void onSuccess(CtripToken response) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // The token travels to the booking screen together with the category extras set at the
            // tap.
            jumpExtras.putSerializable("CtripToken", response);
            openActivity(TravelReservationActivity4.class, jumpExtras);
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Only error codes 1102 and 1103 open the not-opened screen. Other failures just close
            // the dialog.
            if (errorNo == 1102) {
                openActivity(CtripUnOpenActivity.class, jumpExtras);
            } else if (errorNo == 1103) {
                openActivity(CtripUnOpenActivity.class, jumpExtras);
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        if (sliderLayout != null) {
            sliderLayout.startAutoCycle();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (sliderLayout != null) {
            sliderLayout.stopAutoCycle();
        }
    }

    /**
     * banner轮播的点击事件
     */
    @Override
    public void onSliderClick(com.daimajia.slider.library.SliderTypes.BaseSliderView slider) {
        String title = null;
        switch (slider.getBundle().getInt("url")) {
            case 0:
                title = getString(R.string.lable_org_yodoo_web);
                break;
            case 1:
                title = getString(R.string.lable_org_yodoo_web);
                break;
            case 2:
                title = getString(R.string.lable_org_yodoo_web);
                break;
            case 3:
                title = getString(R.string.lable_org_yodoo_web);
                break;
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        NetworkUtil.setStatusBarColor(this, android.R.color.transparent, false);
        if (NetworkUtil.isImmersiveEnabled()) {
            // The cast requires the avatar parent to sit in a RelativeLayout. Pushing it down by
            // the status bar height keeps it clear of the bar when immersive mode draws under it.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatarParent
                    .getLayoutParams();
            params.topMargin = NetworkUtil.getStatusBarHeight(getActivity());
            avatarParent.setLayoutParams(params);
        }
        User user = UserManager.getInstance(getBaseActivity()).getCurrentUser();
        // The avatar view stays GONE from initData onward, but it is still loaded so it is ready
        // if it is ever shown.
        if (avatar != null && user != null) {
            AvatarLoader.showUserAvatarOptional(getBaseActivity(), user,
                    avatar, false);
        }
        // The cast assumes this fragment always sits in MainActivity. While it is hidden or a
        // conflict dialog shows, the avatar is still refreshed but the unread marks are not.
        if (isHidden() || ((MainActivity) getActivity()).conflictDialogShowing) {
            return;
        }
        MainActivity mainActivity = (MainActivity) getActivity();
        // Type 2 carries the warning results and type 3 the alert results, matching the cases in
        // onListResult.
        onListResult(2,
                mainActivity.getWarningResults());
        onListResult(3,
                mainActivity.getAlertResults());
    }

    @Override
    public void onListResult(int syncType, List<WilddogResult> results) {
        super.onListResult(syncType, results);
        // Each sync type replaces only its own key list, so one update never clears the other's
        // marks. Both lists are read with getFirstKey.
        switch (syncType) {
            case 2:
                firstKeys.clear();
                for (WilddogResult wilddog : results) {
                    String key = wilddog.getFirstKey();
                    firstKeys.add(key);
                }
                break;
            case 3:
                secondKeys.clear();
                for (WilddogResult wilddog : results) {
                    String key = wilddog.getFirstKey();
                    secondKeys.add(key);
                }
                break;
        }
        // The flags are recomputed from both lists after every update, including for a sync type
        // not handled above.
        unreadApproveCount.setVisibility(firstKeys.contains("01") ? View.VISIBLE
                : View.INVISIBLE);
        // Key "04" comes from the type 2 list and "05" from the type 3 list. Keep them paired with
        // the lists that hold them.
        adapterOffice.setUnreadFlags(firstKeys.contains("04"),
                secondKeys.contains("05"));
        adapterOffice.notifyDataSetChanged();
    }

    private void requestOrgFlowSetting() {
        OaApi.getInstance(getActivity()).getOrgFlowSetting(-1,
                new HttpRequest.ResponseCallback<OrgFlowSetting>() {

                    @Override
                    public void onSuccess(OrgFlowSetting response) {
                        logError("org flow status==" + response.getStatus());
                        // Only the status is kept. A failed request leaves the previous user type
                        // unchanged.
                        YodooApplication.getInstance().setUserType(response.getStatus());
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {

                    }
                });
    }
}
