/*
 * Keeps the expense module's local database in step with the server and stores its reference data.
 * A sync runs in a fixed order. uploadUnsynced first saves one group of details one at a time,
 * each after its files are uploaded. downloadExpenses then sends a second group as a single batch.
 * fetchExpenses finally pages bills down 100 at a time and replaces the local rows. The steps
 * share a lazily created singleton and a static database manager that release drops. They also
 * share a lastUpdateOn paging cursor, which getInstance resets, and a completion counter.
 * Standards, currencies, suppliers, server addresses and cities are stored and read back through
 * the same manager.
 */
package net.quanotec.app.yodoosaas.controller;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.error.ActivityStack.ErrorMessages;
import net.quanotec.app.yodoosaas.activity.ExpensesActivity;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResponseCallback;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.db.ExpensesDbManager;
import net.quanotec.app.yodoosaas.entity.BillStandard;
import net.quanotec.app.yodoosaas.entity.City;
import net.quanotec.app.yodoosaas.entity.CityList;
import net.quanotec.app.yodoosaas.entity.CitySortModel;
import net.quanotec.app.yodoosaas.entity.Currency;
import net.quanotec.app.yodoosaas.entity.ExpensesDetail;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.entity.ExpensesStandard;
import net.quanotec.app.yodoosaas.entity.PostFile;
import net.quanotec.app.yodoosaas.entity.ServerAddress;
import net.quanotec.app.yodoosaas.entity.Supplier;
import net.quanotec.app.yodoosaas.util.JsonUtil;

/**
 * 负责消费模块业务层逻辑
 * 
 */
public class ExpensesController {

	/**
	 * Built lazily by getInstance and set back to null by release, so the next getInstance builds
	 * a new controller.
	 */
	private static ExpensesController instance;
	/**
	 * Always the application context, because getInstance converts the caller's context before
	 * storing it.
	 */
	private Context context;
	// 最新的获取数据的时间
	private long lastUpdateOn = 0;
	// 同步费用明细使用的计数器
	private int completedCount;
	// 消费模块数据库管理器
	private static ExpensesDbManager database;

	/**
	 * Private so that instances are only created through getInstance.
	 */
	private ExpensesController(Context context) {
		super();
		this.context = context;
	}

	/**
	 * The double check inside the class lock means only one controller is built even if two
	 * threads call this together.
	 */
	public static ExpensesController getInstance(Context context) {
		context = context.getApplicationContext();
		if (instance == null) {
			synchronized (ExpensesController.class) {
				if (instance == null) {
					instance = new ExpensesController(context);
				}
			}
		}
		// 每次获取单例时将最后更新时间置0
		instance.lastUpdateOn = 0;
		// Because lastUpdateOn is set to 0 on every call, the next fetchExpenses pages from the
		// start instead of continuing from an earlier cursor.
		return instance;
	}

	/**
	 * 同步费用明细
	 * 
	 * @param callback
	 *            同步后的回掉
	 */
	public void sync(final ResponseCallback<ExpensesList> callback) {
		// Starts the whole chain: the one-by-one push, then the batch push, then the paged
		// download.
		uploadUnsynced(callback);
	}

	/**
	 * 获取未同步更新的费用明细
	 * 
	 * @return 未同步的费用明细列表
	 */
	public List<ExpensesDetail> getUnsyncedDetails() {
		// These are the details that pushDetails saves one at a time.
		return getDatabase(context).loadUpdatedExpenses();
	}

	/**
	 * 获取费用明细列表
	 * 
	 * @return 费用明细列表
	 */
	synchronized public List<ExpensesDetail> getDetails() {
		// These are the details that pushDetailsBatch sends together.
		return getDatabase(context).loadUnsyncedExpenses();
	}

	/**
	 * 费用明细同步<br/>
	 * 先将说有需要进行同步的数据全部上传保存到服务器上<br/>
	 * 获取完成后的数据全部在本地重新保存，若获取为空，则不做任何改变
	 * 
	 * @param callback
	 *            同步完成回调，此时可以终止加载圈
	 */
	public void uploadUnsynced(final ResponseCallback<ExpensesList> callback) {
		// The download only starts after every detail in this group is saved. Any failure goes to
		// the caller, and the later steps do not run.
		List<ExpensesDetail> details = getUnsyncedDetails();
		if (details != null && details.size() != 0) {
			pushDetails(details, new ResponseCallback<ExpensesList>() {
				@Override
				public void onSuccess(ExpensesList result) {
					downloadExpenses(callback);
				}

				@Override
				public void onFailure(int errcode, String errmsg) {
					if (callback != null) {
						callback.onFailure(errcode, errmsg);
					}
				}
			});
		} else {
			downloadExpenses(callback);
		}
	}

	/**
	 * 下载费用明细 先上传本地的费用明细，等所有的费用明细上传完毕后，
	 * 再从服务器重新下载到本地，完成后返回成功失败的回调
	 * 
	 * @param callback
	 *            成功失败的回调
	 */
	public void downloadExpenses(final ResponseCallback<ExpensesList> callback) {
		// This group is sent in one createExpenseBills call before the server list is fetched
		// again.
		List<ExpensesDetail> details = getDetails();
		if (details != null && details.size() != 0) {
			pushDetailsBatch(details, new ResponseCallback<String>() {
				@Override
				public void onSuccess(String result) {
					// Passing null means the final onSuccess receives null, not a list object.
					fetchExpenses(null, callback);
				}

				@Override
				public void onFailure(int errcode, String errmsg) {
					if (callback != null) {
						callback.onFailure(errcode, errmsg);
					}
				}
			});
		} else {
			fetchExpenses(null, callback);
		}
	}

	/**
	 * 上传未同步的费用明细
	 */
	private void pushDetails(final List<ExpensesDetail> details,
			final ResponseCallback<ExpensesList> callback) {
		// Reset so this run counts from zero. Success fires when the count equals the list size.
		// For example, with 3 details the third successful save calls back with that save's
		// result.
		completedCount = 0;
		for (final ExpensesDetail detail : details) {
			// Files are looked up by the local _id and uploaded before the save, so the saved
			// detail carries the upload result.
			List<PostFile> files = getFiles(detail.get_id());
			ResponseCallback<List<PostFile>> filesCallback = new ResponseCallback<List<PostFile>>() {
				@Override
				public void onSuccess(List<PostFile> result) {
					detail.setFiles(result);
					ResponseCallback<ExpensesList> saveCallback = new ResponseCallback<ExpensesList>() {
						@Override
						public void onSuccess(ExpensesList result) {
							completedCount++;
							if (completedCount == details.size()) {
								if (callback != null) {
									callback.onSuccess(result);
								}
							}
						}

						@Override
						public void onFailure(int errcode, String errmsg) {
							// A failed save is reported as a failure and is not counted, so the
							// count never reaches the size and success is not reported for this run.
							if (callback != null) {
								callback.onFailure(errcode, errmsg);
							}
						}
					};
					BusinessApi.getInstance(context).saveExpenseDetail(
							detail, saveCallback);
				}

				@Override
				public void onFailure(int errcode, String errmsg) {
					if (callback != null) {
						callback.onFailure(errcode, errmsg);
					}
				}
			};
			// Uploads for all details start in this loop without waiting for one another, so their
			// callbacks can finish in any order.
			YodooApi.getInstance(context).uploadPostFiles(files,
					filesCallback);
		}
	}

	private void pushDetailsBatch(final List<ExpensesDetail> details,
			final ResponseCallback<String> callback) {
		// Collects details whose files have uploaded. With 4 details, the fourth completion sends
		// all 4 in one call. If any upload fails, the batch never fills and createExpenseBills is
		// not called.
		final List<ExpensesDetail> batch = new ArrayList<ExpensesDetail>();
		for (final ExpensesDetail detail : details) {
			List<PostFile> files = getFiles(detail.get_id());
			ResponseCallback<List<PostFile>> filesCallback = new ResponseCallback<List<PostFile>>() {

				@Override
				public void onSuccess(List<PostFile> result) {
					detail.setFiles(result);
					batch.add(detail);
					if (batch.size() == details.size()) {
						BusinessApi.getInstance(context)
								.createExpenseBills(batch, callback);
					}
				}

				@Override
				public void onFailure(int errcode, String errmsg) {
					if (callback != null) {
						callback.onFailure(errcode, errmsg);
					}
				}
			};
			YodooApi.getInstance(context).uploadPostFiles(files,
					filesCallback);
		}
	}

	/**
	 * 获取费用明细
	 * 
	 * @param expensesList
	 *            获取完成后传给成功回调的对象
	 * @param callback
	 *            获取费用明细成功失败的回调
	 */
	public void fetchExpenses(final ExpensesList expensesList,
			final ResponseCallback<ExpensesList> callback) {
		ResponseCallback<List<ExpensesList>> response = new ResponseCallback<List<ExpensesList>>() {
			@Override
			public void onSuccess(List<ExpensesList> result) {
				// An empty or null page ends the paging and reports success, including when it
				// follows earlier full pages of 100.
				if (result == null || result.size() == 0) {
					if (callback != null) {
						callback.onSuccess(expensesList);
					}
				} else {
					List<ExpensesDetail> details = new ArrayList<ExpensesDetail>();
					for (ExpensesList data : result) {
						// Builds a local detail from the server row's id, status, amount, remark,
						// currency, type, timestamps and save status.
						ExpensesDetail expensesDetail = new ExpensesDetail(
								data.getId(), data.getStatus(),
								data.getAmount(), data.getRemark(),
								data.getCurrencyCode(), data.getTempType(),
								data.getCreatedOn(), data.getUpdateOn(),
								data.getSaveStatus());
						// A missing cost project name is filled from the type, through
						// getCostProjectName.
						if (TextUtils.isEmpty(expensesDetail.getCostProjectName())) {
							expensesDetail.setCostProjectName(getCostProjectName(expensesDetail.getTempType()));
						}
						details.add(expensesDetail);
					}
					try {
						// The local rows are replaced page by page, so earlier pages stay stored
						// even if a later request fails.
						getDatabase(context).replaceExpensesDetails(details);
					} catch (Exception e) {
						e.printStackTrace();
						if (callback != null) {
							callback.onFailure(500, ErrorMessages.getMessage(500));
						}
					}
					int lastIndex = result.size() - 1;
					// The last row's updateOn becomes the lastUpdateOn argument of the next
					// loadExpenseBills call.
					lastUpdateOn = result.get(lastIndex).getUpdateOn();
					// A page of fewer than 100 rows ends the paging, while a full page requests
					// another. With 250 rows there are three calls of 100, 100 and 50. With 200
					// rows the third call returns an empty page, which ends the paging through the
					// branch above.
					if (result.size() < 100) {
						if (callback != null) {
							callback.onSuccess(expensesList);
						}
					} else {
						fetchExpenses(expensesList, callback);
					}
				}
			}

			@Override
			public void onFailure(int errcode, String errmsg) {
				if (callback != null) {
					callback.onFailure(errcode, errmsg);
				}
			}
		};

		// Requests unamortized bills, 100 per page, starting from the current lastUpdateOn cursor.
		BusinessApi.getInstance(context).loadExpenseBills(null,
				ExpensesActivity.CostStatus.Unamortized, 100, lastUpdateOn,
				response);
	}

	/**
	 * 获取所有的费用明细的列表，用于显示在费用明细列表界面
	 * 
	 * @return 费用明细的列表
	 */
	public List<ExpensesList> getExpenseLists() {
		return getDatabase(context).loadExpensesList();
	}

	/**
	 * 获取费用明细
	 * 
	 * @param id
	 *            费用明细的id
	 * @return 有文件信息的费用明细
	 */
	public ExpensesDetail getDetailWithFiles(int id) {
		ExpensesDetail expensesDetail = getDatabase(context)
				.getExpensesDetail(id);
		// When no row is found, null is returned without loading files.
		if (expensesDetail != null) {
			expensesDetail.setFiles(getFiles(expensesDetail.get_id()));
		}
		return expensesDetail;
	}

	/**
	 * 获取费用明细
	 * 
	 * @param id
	 *            费用明细id
	 * @return 无文件信息的费用明细
	 */
	public ExpensesDetail getDetailById(int id) {
		return getDatabase(context).findExpensesDetail(id);
	}

	/**
	 * 保存费用明细
	 * 
	 * @param data
	 *            保存的费用明细
	 */
	public void saveDetail(String data, boolean needSync) {
		// An _id of 0 means there is no local key. In that case the stored copy is found by the
		// server id, without files; otherwise it is found by the local _id.
		ExpensesDetail newDetail = JsonUtil.fromJson(data, ExpensesDetail.class);
		int _id = newDetail.get_id();
		ExpensesDetail oldDetail = null;
		if (_id == 0) {
			oldDetail = getDetailById(newDetail.getId());
		} else {
			oldDetail = getDetailWithFiles(_id);
		}
		// Keeps the stored save status, type and creation time, and stamps updateOn with the
		// current time in milliseconds.
		if (oldDetail != null) {
			newDetail.setSaveStatus(oldDetail.getSaveStatus());
			newDetail.setUpdate(false);
			newDetail.setTempType(oldDetail.getTempType());
			newDetail.setUpdateOn(new Date().getTime());
			newDetail.setCreatedOn(oldDetail.getCreatedOn());
		}
		int status = newDetail.getSaveStatus();
		// The sync flag is true only when needSync is set and the save status is 1. For example,
		// needSync true with status 0 gives false.
		boolean update = status == 1;
		newDetail.setUpdate(needSync && update);
		getDatabase(context).updateExpensesDetail(newDetail);
	}
	
	/**
	 * 删除费用明细
	 */
	public void deleteDetail(int id) {
		getDatabase(context).deleteExpensesDetail(id);
	}

	/**
	 * 保存费用管理标准
	 * 
	 * @param standards
	 *            费用管理标准实例
	 */
	public void saveStandards(List<ExpensesStandard> standards) {
		getDatabase(context).replaceExpensesStandards(standards);
	}

	/**
	 * 获取费用管理标准
	 * 
	 * @return 费用管理标准
	 */
	public List<ExpensesStandard> getStandards() {
		List<ExpensesStandard> standards = getDatabase(context)
				.loadExpensesStandards();
		// Each standard gets its bill standards by its local _id. A null list is returned
		// unchanged.
		if (standards != null) {
			for (ExpensesStandard standard : standards) {
				standard.setBillStandards(getBillStandards(standard.get_id()));
			}
		}
		return standards;
	}

	/**
	 * 通过费用管理标准获取费用管理报销标准
	 * 
	 * @param standard_id
	 *            费用管理标准id
	 * @return 对应的费用管理报销标准的列表
	 */
	synchronized public List<BillStandard> getBillStandards(int standard_id) {
		// Uses the same controller lock as the city methods and getDetails.
		return getDatabase(context).loadBillStandards(standard_id);
	}

	/**
	 * 保存区域信息
	 * 
	 * @param adresses
	 *            区域信息列表
	 */
	public void saveServerAddresses(List<ServerAddress> adresses) {
		getDatabase(context).replaceServerAddresses(adresses);
	}

	/**
	 * 获取区域信息
	 * 
	 * @return 区域信息列表
	 */
	public List<ServerAddress> getServerAddresses() {
		return getDatabase(context).loadServerAddresses();
	}

	/**
	 * 保存币种
	 * 
	 * @param currencies
	 *            币种列表
	 */
	public void saveCurrencies(List<Currency> currencies) {
		getDatabase(context).replaceCurrencies(currencies);
	}

	/**
	 * 获取币种信息
	 * 
	 * @return 币种信息
	 */
	public List<Currency> getCurrencies() {
		return getDatabase(context).loadCurrencies();
	}

	/**
	 * 保存供应商信息
	 * 
	 * @param suppliers
	 *            供应商信息列表
	 */
	public void saveSuppliers(List<Supplier> suppliers) {
		getDatabase(context).replaceSuppliers(suppliers);
	}

	/**
	 * 获取供应商信息列表
	 * 
	 * @return 供应商信息列表
	 */
	public List<Supplier> getSuppliers() {
		return getDatabase(context).loadSuppliers();
	}

	/**
	 * 保存城市信息
	 * 
	 * @param country_code
	 *            国家码
	 * @param cities
	 *            城市信息列表
	 */
	public void saveCities(String country_code, List<City> cities) {
		getDatabase(context).replaceCities(country_code, cities);
	}

	/**
	 * 获取国家码对应的城市信息
	 * 
	 * @param country_code
	 *            国家码
	 * @return 对应的城市信息
	 */
	public List<City> getCities(String country_code) {
		return getDatabase(context).loadCities(country_code);
	}

	/**
	 * 保存城市列表
	 * 
	 * @param citiesLists
	 *            城市列表
	 */
	synchronized public void saveCityLists(List<CityList> citiesLists) {
		List<CitySortModel> citySortModels = new ArrayList<CitySortModel>();
		// Flattens the letter groups into one list, skipping groups with a null list, then
		// replaces every stored city model.
		for (CityList cityList : citiesLists) {
			List<CitySortModel> lists = cityList.getList();
			if (lists != null) {
				citySortModels.addAll(lists);
			}
		}
		saveCitySortModels(citySortModels);
	}

	/**
	 * 根据城市id，获取城市信息
	 * 
	 * @param id
	 *            城市id
	 * @return 城市信息
	 */
	public CitySortModel getCity(String id) {
		return getDatabase(context).findCitySortModel(id);
	}

	/**
	 * 保存城市列表
	 * 
	 * @param citySortModels
	 *            城市列表数据
	 */
	synchronized public void saveCitySortModels(List<CitySortModel> citySortModels) {
		getDatabase(context).replaceCitySortModels(citySortModels);
	}

	/**
	 * 获取城市列表，按拼写的头分组
	 * 
	 * @return 所有的城市列表
	 */
	synchronized public List<CityList> getCityLists() {
		// 获取所有的城市列表
		List<CitySortModel> models = getDatabase(context)
				.loadCitySortModels();
		// 所有的城市列表
		Map<String, CityList> allList = new HashMap<String, CityList>();
		// Groups models by spell head in a HashMap, skipping models already in their group by
		// equals. The returned groups follow HashMap order, not alphabetical order.
		for (CitySortModel citySortModel : models) {
			String pell = citySortModel.getSpellHead();
			List<CitySortModel> sortModels = new ArrayList<CitySortModel>();
			// 根据英文拼写的头区分城市列表
			CityList cityList = new CityList();
			if (allList.containsKey(pell)) {
				cityList = allList.get(pell);
				sortModels = cityList.getList();
			}
			// If a stored group's list is null, the model is not added and the group keeps a null
			// list.
			if (sortModels != null && !sortModels.contains(citySortModel)) {
				sortModels.add(citySortModel);
			}
			cityList.setPellHead(pell);
			cityList.setList(sortModels);
			allList.put(pell, cityList);
		}
		return new ArrayList<CityList>(allList.values());
	}

	/**
	 * 根据费用明细id获取对应的文件
	 * 
	 * @param costId
	 *            费用明细id
	 * @return 对应的文件列表
	 */
	public List<PostFile> getFiles(int costId) {
		return getDatabase(context).loadPostFiles(costId);
	}

	/**
	 * 根据项目id获取项目名字
	 * 
	 * @param projectId
	 *            费用项目id
	 * @return 费用项目名字
	 */
	public String getCostProjectName(int projectId) {
		// Looks for a standard with this id first. If there is none, it falls back to the cost
		// category name from CostCateManager.
		ExpensesStandard standard = ExpenseController.getInstance(context).findStandard(
				projectId);
		if (standard == null) {
			return CostCateManager.getInstance(context).getCostCateById(projectId).getName();
		} else {
			return standard.getCostProject();
		}
	}

	/**
	 * 释放掉单例和数据库管理器
	 */
	public static void release() {
		// Releases the manager and clears both static references. The next getDatabase call opens
		// the manager again.
		if (database != null) {
			database.release();
		}
		database = null;
		instance = null;
	}

	/**
	 * Created on first use with the context given then, and reused until release.
	 */
	private static ExpensesDbManager getDatabase(Context c) {
		if (database == null) {
			database = ExpensesDbManager.getInstance(c);
		}
		return database;
	}
}
