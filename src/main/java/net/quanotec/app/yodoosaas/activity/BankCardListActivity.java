/*
 * Lists the user's bank cards and lets one be picked, deleted by swiping, or added. Every
 * onPostResume calls reloadCards, which shows a progress dialog and asks YodooApi.queryBankCards
 * for all cards. bankCardListCallback hands the cards to showBankCards, which refills the adapter
 * and updates the empty and add views. Picking a card stores it app-wide, sends it as the default
 * and returns its JSON, and a card created in BankCardAddActivity is passed straight back the same
 * way. Deleting needs a network, a swipe and confirmation in deleteDialog, and then reloads the
 * list.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.base.swipemenulistview.SwipeMenu;
import net.quanotec.app.base.swipemenulistview.SwipeMenuCreator;
import net.quanotec.app.base.swipemenulistview.SwipeMenuItem;
import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.BankListAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.entity.BankCardInfo;
import net.quanotec.app.yodoosaas.fragment.MessageFragment;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.SwipRefreshListView;

/**
 * 银行卡列表
 * 
 */
public class BankCardListActivity extends BaseActivity implements DialogInterface.OnClickListener,
		View.OnClickListener, AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener,
		SwipeMenuCreator, SwipRefreshListView.LoadMoreListener, SwipRefreshListView.GetMoreListener {
	/** 银行卡刷新容器 */
	@ViewInject(R.id.refresh_unamortized)
	private SwipeRefreshLayout refreshLayout;
	/** 银行卡显示ListView */
	@ViewInject(R.id.lv_unamortized)
	private SwipRefreshListView bankCardListView;
	/** 银行卡列表为空时显示的View */
	@ViewInject(R.id.view_none_bankcard)
	private View noBankCardView;
	@ViewInject(R.id.tv_travel_null_date)
	private TextView emptyHintText;
	/** 添加银行卡位置 */
	@ViewInject(R.id.lay_add_bank_card)
	private LinearLayout addBankCardLayout;
	@ViewInject(R.id.btn_add_bank_card)
	private Button addBankCardButton;

	private IOSDialog deleteDialog;

	private BankListAdapter adapter;
	/**
	 * reloadCards resets this to 1 and nothing in this class advances it, so showBankCards always
	 * clears the adapter before adding cards.
	 */
	private int pageIndex = 1;

	/**
	 * 当前选中的银行卡，允许删除
	 */
	private BankCardInfo selectedCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_card_list);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		adapter = new BankListAdapter(this);
		deleteDialog = new IOSDialog(this);
		setTitle(R.string.lable_bankcard);
		setBackTitleRes(R.string.back);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		emptyHintText.setText(R.string.lable_unbank_card);
		// The list view is given a page size of 20, but the cards come back in one response and
		// loadNextPage does nothing.
		bankCardListView.setPageSize(20);
		bankCardListView.setRefreshable(true);
		bankCardListView.setAdapter(adapter);
		bankCardListView.setRefreshViewBackgroundResource(R.color.def_background);
		// Pull-to-refresh on the outer layout is turned off. Refreshing goes through the list
		// view, whose refresh listener is this class and whose refresh() reloads the cards.
		refreshLayout.setEnabled(false);
		deleteDialog.setMessage(R.string.toast_delete_bankcard);
		deleteDialog.setPositiveButton(R.string.btn_yes, this);
		// The negative button has no listener, so only the positive button reaches
		// onClick(DialogInterface, int).
		deleteDialog.setNegativeButton(R.string.btn_no, null);
		setSwipeGestureEnabled(false);
		// The adapter is still empty at this point, so the empty page shows until the first load
		// arrives.
		updateEmptyView(adapter.getCount());
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		bankCardListView.setOnRefreshListener(this);
		bankCardListView.setOnGetMoreListener(this);
		bankCardListView.setOnItemClickListener(this);
		bankCardListView.setMenuCreator(this);
		bankCardListView.setOnMenuItemClickListener(this);
		addBankCardButton.setOnClickListener(this);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// This runs on every return to the screen, the first start included, so the card list is
		// fetched again each time.
		reloadCards();
	}

	@Override
	public void create(SwipeMenu menu) {
		Resources res = getResources();
		SwipeMenuItem deleteItem = new SwipeMenuItem(this);
		deleteItem.setBackground(MessageFragment.DELETE_COLOR);
		deleteItem.setWidth(res.getDimensionPixelSize(R.dimen.delete_item_width));
		deleteItem.setTitleColor(Color.WHITE);
		deleteItem.setTitle(R.string.btn_delete);
		deleteItem.setTitleSize(16);
		menu.addMenuItem(deleteItem);
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		switch (index) {
		case 0:
			// Without a network the delete is refused with a toast. Otherwise the card under the
			// swipe is stored for the dialog's positive button.
			if (!NetworkUtil.isNetworkAvailable(this))
				showToast(R.string.toast_net_not_available);
			else {
				selectedCard = adapter.getItem(position);
				deleteDialog.show();
			}
			break;
		}
		return false;
	}

	public void reloadCards() {
		// Stops any refresh animation, resets the page to 1 and shows a progress dialog until
		// bankCardListCallback answers.
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
			pageIndex = 1;
			showProgress(this).show();
			YodooApi.getInstance(this).queryBankCards(bankCardListCallback);
		}
	}

	/**
	 * 重新加载列表
	 */
	@Override
	public void refresh() {
		reloadCards();
	}

	@Override
	public void loadNextPage() {
		// 银行卡一次全部返回，没有下一页
	}

	/**
	 * 删除银行卡
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// This is reached only through the positive button, after a swipe has set selectedCard. A
		// successful delete reloads the whole list, while a failed one leaves the list unchanged.
		if (selectedCard != null) {
			YodooApi.getInstance(this).deleteBankCard(selectedCard.getId(),
					new HttpRequest.ResponseCallback<String>() {
				@Override
				public void onSuccess(String result) {
					reloadCards();
				}

				@Override
				public void onFailure(int errorCode, String message) {
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_bank_card:
			// Request code 29 is matched in onActivityResult, which forwards the new card's JSON
			// and closes this list as well.
			this
					.openActivity(BankCardAddActivity.class,
							29);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BankCardInfo card = (BankCardInfo) parent.getItemAtPosition(position);
		// The picked card becomes the app-wide bank card and is sent as the default with a null
		// callback. The screen returns the card's JSON without waiting for the server's reply.
		YodooApplication.getInstance().setBankCard(card);
		YodooApi.getInstance(this).setDefaultBankCard(card.getId(), null);
		returnWithContent(JsonUtil.toJson(card));
	}

	public void updateEmptyView(int count) {
		// With no cards, the list is hidden and the empty page is shown; with any cards, the
		// reverse.
		if (count == 0) {
			noBankCardView.setVisibility(View.VISIBLE);
			bankCardListView.setVisibility(View.GONE);
		} else {
			noBankCardView.setVisibility(View.GONE);
			bankCardListView.setVisibility(View.VISIBLE);
		}
		// The add-card area shows for up to 9 cards and hides from 10 on: with 9 cards it is
		// visible, with 10 it is gone.
		addBankCardLayout.setVisibility(count <= 9 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 银行卡请求回调接口
	 */
	HttpRequest.ResponseCallback<List<BankCardInfo>> bankCardListCallback = new HttpRequest.ResponseCallback<List<BankCardInfo>>() {

		@Override
		public void onSuccess(List<BankCardInfo> result) {
			refreshLayout.setRefreshing(false);
			dismissProgress();
			showBankCards(result);
		}

		@Override
		public void onFailure(int errorCode, String message) {
			// On failure only the progress dialog is closed, and the list keeps whatever it was
			// showing.
			dismissProgress();
		}
	};

	private void showBankCards(List<BankCardInfo> cards) {
		if (pageIndex == 1)
			adapter.clear();
		adapter.addAll(cards);
		bankCardListView.onLoadComplete(cards.size());
		updateEmptyView(adapter.getCount());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result with data under request code 29 is forwarded. The new card's JSON from
		// BankCardAddActivity becomes this screen's result, so the list closes too.
		if (resultCode == Activity.RESULT_OK && data != null) {
			if (requestCode == 29) {
				String json = getEditContent(data);
				returnWithContent(json);
			}
		}
	}

	/**
	 * Both the pick path and the add path finish through here. The JSON goes under the same
	 * CONTENT key that BankCardAddActivity uses.
	 */
	private void returnWithContent(String json) {
		Intent data = new Intent();
		data.putExtra(EditActivity.EditExtraKey.CONTENT.name(), json);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
}
