package net.quanotec.app.yodoosaas.controller;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResponseCallback;
import net.quanotec.app.yodoosaas.entity.BillStandard;
import net.quanotec.app.yodoosaas.entity.ExpensesStandard;

/**
 * 费用标准控制器: 从服务端加载费用标准(由ExpensesController保存在本地数据库), 并按费用项目与币种/城市级别查找报销标准
 */
public class ExpenseController {

	private static ExpenseController instance;

	private Context context;

	/**
	 * 当前的费用标准, 首次使用时从本地数据库读取
	 */
	private List<ExpensesStandard> standards;

	/**
	 * 费用项目id -> (币种与城市级别 -> 报销标准)
	 */
	private Map<Integer, Map<String, BillStandard>> standardMap;

	private ExpenseController(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized ExpenseController getInstance(Context context) {
		if (instance == null) {
			instance = new ExpenseController(context);
		}
		return instance;
	}

	/**
	 * 切换用户时丢弃缓存
	 */
	public static synchronized void reset() {
		instance = null;
	}

	/**
	 * 报销标准的查找键, 例如 "CNY_0"; 城市级别0为一级规则
	 */
	public static String buildStandardKey(String currencyCode, int cityLevel) {
		return currencyCode + "_" + cityLevel;
	}

	/**
	 * 本地保存的费用标准, 没有时为空列表
	 */
	public synchronized List<ExpensesStandard> getStandards() {
		if (standards == null) {
			List<ExpensesStandard> stored = ExpensesController.getInstance(context).getStandards();
			setStandards(stored);
		}
		return standards;
	}

	public List<ExpensesStandard> getCachedStandards() {
		return getStandards();
	}

	/**
	 * 从服务端加载费用标准(离线时读本地), 成功后更新缓存
	 */
	public void loadStandards(final ResponseCallback<List<ExpensesStandard>> callback) {
		BusinessApi.getInstance(context).loadExpenseStandards(new ResponseCallback<List<ExpensesStandard>>() {
			@Override
			public void onSuccess(List<ExpensesStandard> data) {
				setStandards(data);
				if (callback != null) {
					callback.onSuccess(getStandards());
				}
			}

			@Override
			public void onFailure(int statusCode, String message) {
				if (callback != null) {
					callback.onFailure(statusCode, message);
				}
			}
		});
	}

	/**
	 * 加载费用标准后返回该费用项目的标准, 没有时返回null
	 */
	public void getStandards(final int projectId, final ResponseCallback<ExpensesStandard> callback) {
		loadStandards(new ResponseCallback<List<ExpensesStandard>>() {
			@Override
			public void onSuccess(List<ExpensesStandard> data) {
				if (callback != null) {
					callback.onSuccess(findStandard(projectId));
				}
			}

			@Override
			public void onFailure(int statusCode, String message) {
				if (callback != null) {
					callback.onFailure(statusCode, message);
				}
			}
		});
	}

	public synchronized ExpensesStandard findStandard(int projectId) {
		for (ExpensesStandard standard : getStandards()) {
			if (standard.getOrgBillProjectId() == projectId) {
				return standard;
			}
		}
		return null;
	}

	public boolean hasStandard(int projectId) {
		return findStandard(projectId) != null;
	}

	/**
	 * 该费用项目有标准且需要发票
	 */
	public boolean isCategoryEnabled(int projectId) {
		ExpensesStandard standard = findStandard(projectId);
		return standard != null && standard.getIfInvoice() == 1;
	}

	public String getCostTypeName(int projectId) {
		ExpensesStandard standard = findStandard(projectId);
		return standard != null ? standard.getCostProject() : null;
	}

	public synchronized Map<Integer, Map<String, BillStandard>> getStandardMap() {
		getStandards();
		return standardMap;
	}

	public Map<Integer, Map<String, BillStandard>> getBillStandards() {
		return getStandardMap();
	}

	private synchronized void setStandards(List<ExpensesStandard> list) {
		standards = list != null ? new ArrayList<ExpensesStandard>(list) : new ArrayList<ExpensesStandard>();
		standardMap = new HashMap<Integer, Map<String, BillStandard>>();
		for (ExpensesStandard standard : standards) {
			Map<String, BillStandard> byKey = new HashMap<String, BillStandard>();
			List<BillStandard> billStandards = standard.getBillStandards();
			if (billStandards != null) {
				for (BillStandard billStandard : billStandards) {
					byKey.put(buildStandardKey(billStandard.getCurrency(), billStandard.getCityLevel()), billStandard);
				}
			}
			standardMap.put(standard.getOrgBillProjectId(), byKey);
		}
	}
}
