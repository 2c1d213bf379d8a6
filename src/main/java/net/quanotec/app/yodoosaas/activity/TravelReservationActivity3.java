/*
 * Booking hub in which a rotating circle layout reports scroll and item positions that are kept in
 * selectedIndex. Scrolling updates the title from the travel_title_list array and greys out the
 * booking icon at position 5; the icon then opens the flight, hotel or train booking screen chosen
 * by that index. An item click, or the right button, first fetches a login token, and
 * tokenCallback passes it to openBookingPage, which reads selectedIndex only when the reply
 * arrives. Positions 1 and 3 lead to flights, 0 and 4 to hotels, 2 to trains and 5 to the hire-car
 * screen; the right button uses 99 to reach the browser home page.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelix.init.CYVELIXConfig;
import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.TravelBookApi;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.view.Rotate3DCircleLayoutNew;

/**
 * 差旅预订
 */
public class TravelReservationActivity3 extends BaseActivity implements View.OnClickListener, Rotate3DCircleLayoutNew.OnItemClickListener {

    /**
     * 机票、火车票、酒店预订
     */
    private Rotate3DCircleLayoutNew rotateLayout;
    /**
     * 滑动停留位置对应的文字提示
     */
    private TextView titleText;
    /**
     * 我的预订
     */
    private TextView myBookingText;
    /**
     * 滑动停留位置文字数组
     */
    private String[] titles;
    /**
     * 各项预订
     */
    private TravelBookApi travelApi;
    /**
     * 当前停留位置
     */
    private int selectedIndex = 0;

    /**
     * 跳转预订按钮
     */
    private ImageView bookingIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_booking_layout);
        setTitle(R.string.title_travel_reservation);
        setBackTitleRes(R.string.back);
        setSwipeGestureEnabled(false);
        //撸一下费用标准
        YodooApi.getInstance(TravelReservationActivity3.this).queryStandardsQuietly();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        rotateLayout = (Rotate3DCircleLayoutNew) findViewById(R.id.RotateLayout);
        titleText = (TextView) findViewById(R.id.tvTitle);
        myBookingText = (TextView) findViewById(R.id.tvMyBooking);
        bookingIcon = (ImageView) findViewById(R.id.ivIcon);
        // The right text button gets a label but stays hidden; the image button shown beside it
        // opens startZaldaRixActivity in initEvents.
        getRightButton().setVisibility(View.GONE);
        getRightButton().setText(R.string.lable_ctrip_private);
        travelApi = TravelBookApi.getInstance(self);
        getRightImageButton().setVisibility(View.VISIBLE);
        getRightImageButton().setImageResource(R.drawable.customer_center);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // titles is indexed by the scroll position, so the array needs an entry for each position
        // the layout reports, or titles[position] throws.
        titles = getResources().getStringArray(R.array.travel_title_list);
        titleText.setText(titles[0]);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        bookingIcon.setOnClickListener(this);
        myBookingText.setOnClickListener(this);

        rotateLayout.setOnScrollChangeListener(scrollListener);
        rotateLayout.setOnItemClickListener(this);

        getRightImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CYVELIXConfig.INSTANCE.startZaldaRixActivity(TravelReservationActivity3.this);
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        //租车预订
        if (position == 5) {
            // Position 5 opens the hire-car screen directly, with no token request.
            startActivity(new Intent(self, HireCarNotOpenedActivity.class));
        } else {
            travelApi.fetchCtripLoginToken(null, tokenCallback);
            // Assigned after the request starts; openBookingPage reads it in the reply, so a
            // scroll that arrives first changes which page opens.
            selectedIndex = position;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 去预订
            case R.id.ivIcon:
                // The flight and hotel screens get the visible title as tbType; the train screen
                // gets no extra, and any other index, such as 5, opens nothing.
                if ((selectedIndex == 1) || (selectedIndex == 3)) {
                    Intent intent = new Intent(self, FlightBookingActivity.class);
                    intent.putExtra("tbType", titleText.getText().toString());
                    startActivity(intent);
                } else if ((selectedIndex == 0) || (selectedIndex == 4)) {
                    Intent intent = new Intent(self, HotelBookingActivity.class);
                    intent.putExtra("tbType", titleText.getText().toString());
                    startActivity(intent);
                } else if (selectedIndex == 2) {
                    startActivity(new Intent(self, TrainBookingActivity.class));
                }
                break;
            // 我的预订
            case R.id.tvMyBooking:
                startActivity(new Intent(self, AllTripBookingOrder.class));
                break;

            default:
                break;
        }
    }

    @Override
    public void onRightBtnClick(View v) {
        travelApi.fetchCtripLoginToken(null, tokenCallback);
        // 99 matches no case in openBookingPage, so the default branch opens the browser at its
        // "Home" page with the token.
        selectedIndex = 99;
    }

    /**
     * 滑动切换横幅和预订文字监听
     */
    private Rotate3DCircleLayoutNew.OnScrollChangeListener scrollListener = new Rotate3DCircleLayoutNew.OnScrollChangeListener() {

        @Override
        public void onScrollChanged(int position) {
            titleText.setText(titles[position]);
            // Every scroll overwrites selectedIndex, including 99 set by the right button.
            selectedIndex = position;

            if (position == 5) {  //租车
                bookingIcon.setBackgroundResource(R.drawable.create_booking_gray);
                // At position 5 the icon is grey and not clickable, so onClick never gets the
                // hire-car index from it.
                bookingIcon.setClickable(false);
            } else {
                bookingIcon.setBackgroundResource(R.drawable.create_booking);
                bookingIcon.setClickable(true);
            }
        }
    };

    /**
     * 打开携程页面
     */
    private void openBookingPage(CtripToken token) {
        // Same index groups as onClick, but each opens PendingBookingListActivity with an integer
        // tbType: 2 for 1 and 3, 3 for 0 and 4, 1 for 2.
        switch (selectedIndex) {
            //机票
            case 1:
            case 3:
                Intent flightItent = new Intent(self, PendingBookingListActivity.class);
                flightItent.putExtra("tbType", 2);
                startActivity(flightItent);
                break;
            //酒店
            case 0:
            case 4:
                Intent hotelItent = new Intent(self, PendingBookingListActivity.class);
                hotelItent.putExtra("tbType", 3);
                startActivity(hotelItent);
                break;
            //火车
            case 2:
                Intent trainItent = new Intent(self, PendingBookingListActivity.class);
                trainItent.putExtra("tbType", 1);
                startActivity(trainItent);
                break;
            default:
                // Reached by any index outside 0 to 4, such as 99 from the right button; only this
                // branch passes the token on.
                Intent rightItent = new Intent(self, CtripBrowserActivity.class);
                rightItent.putExtra("CtripToken", token);
                rightItent.putExtra("InitPage", "Home");
                startActivity(rightItent);
                break;
        }
    }

    /**
     * 获取授权回调
     */
    private HttpRequest.ResponseCallback<CtripToken> tokenCallback = new HttpRequest.ResponseCallback<CtripToken>() {
        @Override
        public void onSuccess(CtripToken token) {
            Log.i("xmh", "ctrip token fetched");
            openBookingPage(token);
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            // 1102 and 1103 both open the not-opened screen; every other error code is ignored
            // with no message.
            if ((errorNo == 1102) || (errorNo == 1103)) { // 还没有开通携程
                Intent intent = new Intent(self, TravelNotOpenedActivity.class);
                startActivity(intent);
            }
        }
    };
}
