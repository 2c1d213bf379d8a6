/*
 * Sends the app's travel-booking, ticket, city-list and related order requests to the backend as
 * JSON posts, and hands each parsed reply to a callback the caller supplies. Callers fetch one
 * shared instance through getInstance, which refreshes its context and the base URL before any
 * request method runs. Apart from loadCityList, each request method follows the same path: build a
 * body, create an HttpRequest with a timeout, attach the callback, and post to an endpoint with
 * the expected result type. Exceptions caught while building or sending are printed and reported
 * to the callback as error 500. loadCityList also reads and writes a local cache on background
 * threads and posts its results back through a Handler.
 */
package net.quanotec.app.yodoosaas.api;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.quanotec.app.base.error.ActivityStack;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.BillsListRequest;
import net.quanotec.app.yodoosaas.entity.CityList;
import net.quanotec.app.yodoosaas.entity.CtripOrderList;
import net.quanotec.app.yodoosaas.entity.CtripOrderState;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.entity.DiDiBillsListRequest;
import net.quanotec.app.yodoosaas.entity.DiDiOrder;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.entity.SaveCtripOrderInfo;
import net.quanotec.app.yodoosaas.entity.TicketBean;
import net.quanotec.app.yodoosaas.entity.TravelBookDetail;
import net.quanotec.app.yodoosaas.entity.TripBookingList;
import net.quanotec.app.yodoosaas.controller.ExpensesController;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelBookApi extends BaseHttpApi {

	/**
	 * Created lazily by getInstance. Its context field is overwritten on every getInstance call,
	 * so requests use the context from the latest caller.
	 */
	private static TravelBookApi	instance;

	/**
	 * Static copy of apiUrl that is refreshed on each getInstance call, so every request method
	 * reads the value set by the most recent call.
	 */
	private static String		baseUrl;

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * first constructed the singleton. loadCityList posts its callback deliveries through it.
	 */
	private Handler mainHandler = new Handler();

	private TravelBookApi(Context context) {
		super(context);
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance. The return value of
	 * the UserManager lookup is not used.
	 */
	public static synchronized TravelBookApi getInstance(Context context) {
		if (instance == null) {
			instance = new TravelBookApi(context);
		}
		instance.context = context;
		UserManager.getInstance(context).getCurrentUser();
		baseUrl = apiUrl;
		return instance;
	}


	/**
	 * 保存机票订单信息
	 * 
	 */
	public void saveFlightBook(TravelBookDetail travelBook, HttpRequest.ResponseCallback<String> callback) {
		// Posts with tbType 2 to the shared saveTravelBook endpoint. saveTrainBook and
		// saveHotelBook post to the same endpoint with tbType 1 and 3, so this field is what tells
		// the three kinds of booking apart.
		try {
			HttpRequest r = new HttpRequest<String>(context, 120000);
			r.setCallback(callback);

			JSONObject params = new JSONObject();

			// id is sent only when non-empty. A booking without an id goes out with no id key at
			// all.
			if (!TextUtils.isEmpty(travelBook.getId())) {
				params.put("id", travelBook.getId());
			}

			params.put("productType", travelBook.getProductType());
			params.put("startTime", travelBook.getStartTime());
			params.put("startCity", travelBook.getStartCity());
			params.put("startCityCode", travelBook.getStartCityCode());
			params.put("tbType", 2);
			params.put("toCity", travelBook.getToCity());
			params.put("toCityCode", travelBook.getToCityCode());
			params.put("positionLevelName", travelBook.getPositionLevelName());
			params.put("positionLevelCode", travelBook.getPositionLevelCode());
			params.put("discount", travelBook.getDiscount());

			if (!TextUtils.isEmpty(travelBook.getAirlineCode())) {
				params.put("airlineCode", travelBook.getAirlineCode());
			}

			if (!TextUtils.isEmpty(travelBook.getAirlineName())) {
				params.put("airlineName", travelBook.getAirlineName());
			}

			// A price of 0 counts as unset and is left out. For example, price 0 sends no price
			// key, while 350 sends price 350.
			if (travelBook.getPrice() != 0) {
				params.put("price", travelBook.getPrice());
			}

			if (!TextUtils.isEmpty(travelBook.getRemark())) {
				params.put("remark", travelBook.getRemark());
			}

			if (!TextUtils.isEmpty(travelBook.getTrainsNo())) {
				params.put("trainsNo", travelBook.getTrainsNo());
			}
			
			if (!TextUtils.isEmpty(travelBook.getUserName())) {
				params.put("userName", travelBook.getUserName());
			}

			params.put("ifBeyondStandard", travelBook.getIfBeyondStandard());

			r.post(baseUrl + "/travelBook/saveTravelBook", r.createEntity(params.toString()), String.class);
		} catch (Exception e) {
			// Any failure while building the body or starting the post, including a JSONException
			// from put, is reported as code 500 with the message that ActivityStack.ErrorMessages
			// maps to 500. With a null callback, only the stack trace is printed.
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
			}
		}
	}

	/**
	 * 保存火车订单信息
	 * 
	 */
	public void saveTrainBook(TravelBookDetail travelBook, HttpRequest.ResponseCallback<String> callback) {
		try {
			// Unlike the flight body, this one sends no productType, discount, airline or userName
			// fields.
			HttpRequest r = new HttpRequest<String>(context, 120000);
			r.setCallback(callback);

			JSONObject params = new JSONObject();
			if (!TextUtils.isEmpty(travelBook.getId())) {
				params.put("id", travelBook.getId());
			}

			params.put("startTime", travelBook.getStartTime());
			params.put("tbType", 1);
			params.put("startCity", travelBook.getStartCity());
			params.put("startCityCode", travelBook.getStartCityCode());
			params.put("toCity", travelBook.getToCity());
			params.put("toCityCode", travelBook.getToCityCode());
			params.put("positionLevelName", travelBook.getPositionLevelName());
			params.put("positionLevelCode", travelBook.getPositionLevelCode());

			if (travelBook.getPrice() != 0) {
				params.put("price", travelBook.getPrice());
			}

			if (!TextUtils.isEmpty(travelBook.getRemark())) {
				params.put("remark", travelBook.getRemark());
			}

			if (!TextUtils.isEmpty(travelBook.getTrainsNo())) {
				params.put("trainsNo", travelBook.getTrainsNo());
			}

			params.put("ifBeyondStandard", travelBook.getIfBeyondStandard());

			r.post(baseUrl + "/travelBook/saveTravelBook", r.createEntity(params.toString()), String.class);
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
			}
		}
	}

	/**
	 * 保存酒店订单
	 * 
	 */
	public void saveHotelBook(TravelBookDetail travelBook, HttpRequest.ResponseCallback<String> callback) {
		try {
			// Hotel bodies leave out startCity. Here price is always sent, even when it is 0,
			// unlike in the flight and train builders.
			HttpRequest r = new HttpRequest<String>(context, 120000);
			r.setCallback(callback);

			JSONObject params = new JSONObject();
			if (!TextUtils.isEmpty(travelBook.getId())) {
				params.put("id", travelBook.getId());
			}
			params.put("productType", travelBook.getProductType());
			params.put("startTime", travelBook.getStartTime());
			params.put("tbType", 3);
			params.put("toCity", travelBook.getToCity());
			params.put("toCityCode", travelBook.getToCityCode());

			params.put("price", travelBook.getPrice());

			if (!TextUtils.isEmpty(travelBook.getHotelAddress())) {
				params.put("hotelAddress", travelBook.getHotelAddress());
			}

			// An outTime of 0 means it was not given, and the key is left out.
			if (travelBook.getOutTime() != 0) {
				params.put("outTime", travelBook.getOutTime());
			}

			// Position level fields are optional here, while the flight and train builders always
			// send them.
			if (!TextUtils.isEmpty(travelBook.getPositionLevelCode())) {
				params.put("positionLevelCode", travelBook.getPositionLevelCode());
			}

			if (!TextUtils.isEmpty(travelBook.getPositionLevelName())) {
				params.put("positionLevelName", travelBook.getPositionLevelName());
			}

			if (!TextUtils.isEmpty(travelBook.getRemark())) {
				params.put("remark", travelBook.getRemark());
			}

			if (!TextUtils.isEmpty(travelBook.getRoomType())) {
				params.put("roomType", travelBook.getRoomType());
			}

			params.put("ifBeyondStandard", travelBook.getIfBeyondStandard());

			r.post(baseUrl + "/travelBook/saveTravelBook", r.createEntity(params.toString()), String.class);
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
			}
		}
	}

	/**
	 * 查询机票/火车/酒店预订详情
	 * 
	 */
	public void queryTravelBook(String uuid, HttpRequest.ResponseCallback<TravelBookDetail> callback) {
		try {
			// The reply is parsed as a single TravelBookDetail.
			HttpRequest<TravelBookDetail> r = new HttpRequest<TravelBookDetail>(context, 120000);
			r.setCallback(callback);
			JSONObject params = new JSONObject();
			params.put("uuid", uuid);
			r.post(baseUrl + "/travelBook/queryTravelBook", r.createEntity(params.toString()), TravelBookDetail.class);
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
			}
		}
	}

	/**
	 * 查询机票/火车/酒店预订列表
	 * 
	 * @param status
	 *            状态，-1 表示不限
	 * @param tbType
	 *            预订类型，0 表示不限
	 */
	public void queryTravelBookList(int status, int pageSize, long startTime, int tbType, HttpRequest.ResponseCallback<List<TripBookingList>> callback) {
		try {
			HttpRequest<List<TripBookingList>> r = new HttpRequest<List<TripBookingList>>(context, 120000);
			r.setCallback(callback);

			JSONObject params = new JSONObject();
			// A JSONException here is only printed. The post still goes out with whatever keys
			// were added before the failure.
			try {
				// A tbType of 0 or a status of -1 means no filter, and that key is left out. For
				// example, status -1 with tbType 2 sends only tbType, updateTime and pageSize.
				if(tbType != 0){
					params.put("tbType", tbType);
				}
				if(status != -1){
					params.put("status",  status);
				}
				// startTime is sent under the key updateTime.
				params.put("updateTime", startTime);
				params.put("pageSize", pageSize);
			} catch (JSONException e) {

				e.printStackTrace();
			}

			// The TypeToken captures List<TripBookingList> so the reply can be parsed as a generic
			// list, which a plain Class object cannot express.
			r.post(baseUrl + "/travelBook/travelBookList", r.createEntity(params.toString()),
					new TypeToken<List<TripBookingList>>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
			}
		}
	}

	/**
	 * 删除预订
	 */
	public void deleteTravelBook(String uuid, HttpRequest.ResponseCallback<String> callback) {
		try {
			HttpRequest<String> r = new HttpRequest<String>(context, 120000);
			r.setCallback(callback);
			JSONObject params = new JSONObject();
			params.put("uuid", uuid);
			r.post(baseUrl + "/travelBook/deleteTravelBook", r.createEntity(params.toString()), String.class);
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
			}
		}
	}

	/**
	 * 获取携程登录签名
	 */
	public void fetchCtripLoginToken(String travelBookId, HttpRequest.ResponseCallback<CtripToken> callback) {
		try {
			HttpRequest<CtripToken> r = new HttpRequest<CtripToken>(context, 120000);
			JSONObject params = new JSONObject();
			// A null travelBookId leaves the body as an empty object.
			if (travelBookId != null) {
				params.put("travelBookId", travelBookId);
			}

			r.setCallback(callback);
			r.post(baseUrl + "/ctripService/loginToken", r.createEntity(params.toString()), CtripToken.class);

		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
			}
		}
	}

	/**
	 * 获取携程提交订单的签名
	 */
	public void fetchCtripOrderToken(HttpRequest.ResponseCallback<CtripToken> callback) {
		// The request and its callback are set up outside the try, so only the post is guarded. An
		// exception from the constructor propagates to the caller.
		HttpRequest<CtripToken> r = new HttpRequest<CtripToken>(context, 120000);
		JSONObject params = new JSONObject();
		r.setCallback(callback);
		try {
			r.post(baseUrl + "/ctripService/orderToken", r.createEntity(params.toString()), CtripToken.class);
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
			}
		}
	}

	/**
	 * 查询携程订单状态
	 */
	public void findCtripOrderState(List<String> orderIds, HttpRequest.ResponseCallback<List<CtripOrderState>> callback) {
		// orderIds must be non-null. The body is built before the try, so a null list throws to
		// the caller instead of reaching onFailure.
		HttpRequest<List<CtripOrderState>> r = new HttpRequest<List<CtripOrderState>>(context, 120000);
		// The body is a bare JSON array of ids, such as ["a","b"], not an object.
		JSONArray params = new JSONArray();
		for (int i = 0; i < orderIds.size(); i++)
			params.put(orderIds.get(i));
		r.setCallback(callback);
		try {
			r.post(baseUrl + "/ctripOrder/findOrderState", r.createEntity(params.toString()),
					new TypeToken<List<CtripOrderState>>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
			}
		}
	}

	/**
	 * 保存携程订单
	 */
	public void saveCtripOrders(List<SaveCtripOrderInfo> ctripOrderInfos, HttpRequest.ResponseCallback<List<ExpensesList>> callback) {
		try {
			// The whole list is serialized with JsonUtil and sent unchanged as the body.
			String json = JsonUtil.toJson(ctripOrderInfos);
			HttpRequest<List<ExpensesList>> r = new HttpRequest<List<ExpensesList>>(context, 120000);
			r.setCallback(callback);
			r.post(baseUrl + "/ctripOrder/saveOrder", r.createEntity(json), new TypeToken<List<ExpensesList>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
			}
		}
	}

	/**
	 * 加载城市列表
	 * 
	 * @param callback
	 *            响应回调
	 */
	public void loadCityList(final HttpRequest.ResponseCallback<List<CityList>> callback) {
		try {
			
			// The callback can receive two results: the cached list from ExpensesController and
			// the fresh list from the server. So onSuccess may fire twice for one call.
			final ExpensesController expensesController  = ExpensesController.getInstance(context);
			// deliver the cached cities first, then refresh them from the server
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					// The cache is read off the calling thread. The result is handed to
					// mainHandler, so the callback runs on that handler's thread.
					final List<CityList> list =  expensesController.getCityLists();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								// When the cache is null or empty and a network is available,
								// nothing is reported here, and the server reply answers instead.
								// With no network, the callback gets error 1004.
								if (list != null && list.size() > 0) {
									callback.onSuccess(list);
								} else {
									if (!NetworkUtil.isNetworkAvailable(context)) {
										int error = 1004;
										String message = ActivityStack.ErrorMessages.getMessage(error);
										callback.onFailure(error, message);
									}
								}
							}
						}
					});
				}
			});
			t.start();
			
			// Without a network, the server request is skipped. The cache thread's list or its
			// 1004 failure is then the only answer.
			if(NetworkUtil.isNetworkAvailable(context)){
				
				HttpRequest.ResponseCallback<List<CityList>> b = new HttpRequest.ResponseCallback<List<CityList>>() {
					
					@Override
					public void onSuccess(final List<CityList> list) {
						
						// The fresh list is saved on a new thread before the callback is posted,
						// so the cache holds it by the time onSuccess fires with the same list.
						Thread s = new Thread(new Runnable() {
							@Override
							public void run() {
								expensesController.saveCityLists(list);
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										if (callback != null) {
											callback.onSuccess(list);
										}
										
									}
								});
							}
						});
						s.start();
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						if (callback != null) {
							callback.onFailure(errorNo, strMsg);
						}
						
					}
				
				};

				// This request uses a 30-second timeout and no progress dialog. Its reply goes
				// through wrapper b rather than straight to the caller.
				HttpRequest<List<CityList>> request = new HttpRequest<List<CityList>>(context, 30000);
				JSONObject params = new JSONObject();
				request.setCallback(b);
				request.setShowDialog(false);
				request.post(baseUrl + "/orgCity/list", request.createEntity(params.toString()),
						new TypeToken<List<CityList>>() {
				}.getType());
			}

		} catch (Exception e) {
			// Only exceptions thrown on the calling thread are caught here. Failures inside the
			// spawned threads are not reported through this block.
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
			}
		}

	}

	/**
	 * 加载携程订单列表
	 */
	public void listCtripOrders(long startTime, long endTime, HttpRequest.ResponseCallback<List<CtripOrderList>> callback) {
		try {
			HttpRequest<List<CtripOrderList>> r = new HttpRequest<List<CtripOrderList>>(context, 120000);
			JSONObject params = new JSONObject();
			r.setCallback(callback);
			// Reads apiUrl directly instead of baseUrl; the two match after getInstance. The time
			// range travels as URL path segments, so 1000 and 2000 end the URL with
			// /list/1000/2000. The body is an empty object.
			r.post(apiUrl + "/7878GJ/1093/ctripOrder/list/" + startTime + "/" + endTime, r.createEntity(params.toString()),
					new TypeToken<List<CtripOrderList>>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
			}
		}
	}

	/**
	 * 加载系统订单
	 */
	public void listBillsByUuids(List<String> uuids, HttpRequest.ResponseCallback<List<ExpensesList>> callback) {
		try {
			HttpRequest<List<ExpensesList>> r = new HttpRequest<List<ExpensesList>>(context, 120000);
			BillsListRequest request = new BillsListRequest();
			request.uuids = uuids;
			r.setCallback(callback);
			// postObject receives the BillsListRequest object itself rather than a JSON string.
			// Its serialization is left to HttpRequest.
			r.postObject(baseUrl + "/bills/listByuuids", request, new TypeToken<List<ExpensesList>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
			}
		}
	}

	/**
	 *	
	 * 根据审批单修改订单状态
	 * 
	 */
	public void updateByApprovalOrderNo(String approvalOrderNo, HttpRequest.ResponseCallback<String> callback) {
		try {
			// Uses a 30-second timeout instead of the 120 seconds used by most of the other calls.
			HttpRequest<String> r = new HttpRequest<String>(context, 30000);
			r.setCallback(callback);
			JSONObject params = new JSONObject();
			params.put("approvalOrderNo", approvalOrderNo);
			r.post(baseUrl + "/travelBook/updateByApprovalOrderNo", r.createEntity(params.toString()), String.class);
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
			}
		}
	}
	
	/**
	 * 查询滴滴打车订单
	 */
	public void listDiDiOrders(String startTime, String endTime, int payType, int page, int pageSize,
	                HttpRequest.ResponseCallback<List<DiDiOrder>> callback) {
		try {
			HttpRequest<List<DiDiOrder>> r = new HttpRequest<List<DiDiOrder>>(context, 30000);
			JSONObject params = new JSONObject();
			// The date strings are passed unchanged as startDate and endDate. page and pageSize
			// select which slice of results comes back.
			params.put("startDate", startTime);
			params.put("endDate", endTime);
			params.put("payType", payType);
			params.put("page", page);
			params.put("pageSize", pageSize);
			r.setCallback(callback);
			r.post(baseUrl + "/dd/ddOrderList", r.createEntity(params.toString()),
							new TypeToken<List<DiDiOrder>>() {}.getType());
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
			}
		}
	}
	
	public void createDiDiBillBook(List<String> orderIds, HttpRequest.ResponseCallback<List<ExpensesList>> callback) {
		try {
			HttpRequest<List<ExpensesList>> r = new HttpRequest<List<ExpensesList>>(context, 30000);
			DiDiBillsListRequest params = new DiDiBillsListRequest();
			// The ids are placed in DiDiBillsListRequest.orderIds and posted as an object, in the
			// same way as listBillsByUuids.
			params.orderIds =  orderIds;
			r.setCallback(callback);
			r.postObject(baseUrl + "/dd/createBillBookByDDOrder", params, new TypeToken<List<ExpensesList>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
			}
		}
	}
	
	/**
	 * 查询滴滴接口是否开放
	 */
	public void checkDiDiOpen( HttpRequest.ResponseCallback<String> callback) {
		try {
			HttpRequest<String> r = new HttpRequest<String>(context, 30000);
			r.setCallback(callback);
			// No dialog is shown and the body is empty. The reply is delivered as a raw String.
			r.setShowDialog(false);
			JSONObject params = new JSONObject();
			r.post(baseUrl + "/dd/isDDOpen", r.createEntity(params.toString()), String.class);
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
			}
		}
	}
	
	
	
	/**
	 * 查询预订单列表
	 */
	public void listTickets(int ticketType,int payType, int selectDateType, int page, int pageSize,
					HttpRequest.ResponseCallback<List<TicketBean>> callback) {
		try {
			// Built with the context-only constructor, so the timeout is HttpRequest's default.
			HttpRequest<List<TicketBean>> r = new HttpRequest<List<TicketBean>>(context);
			r.setCallback(callback);
			r.setShowDialog(false);
			String path = "business/travelBookTicketList";
			// The full URL comes from requireLogin, which is also given the callback, rather than
			// from baseUrl. String.format is called with no arguments.
			String url = requireLogin(path, callback);
            url = String.format(url);
            
            JSONObject params = new JSONObject();
            params.put("ticketType", ticketType);
            params.put("payType", payType);
            params.put("selectDateType", selectDateType);
            params.put("page", page);
            params.put("pageSize", pageSize);
            
			r.post(url, r.createEntity(params.toString()), new TypeToken<List<TicketBean>>() {
            }.getType());
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
			}
		}
	}
	
	/**
	 * 点选订单后详情
	 */
	public void findTicketDetail(int id, HttpRequest.ResponseCallback<TicketBean> callback) {
		try {
			HttpRequest<TicketBean> r = new HttpRequest<TicketBean>(context);
			r.setCallback(callback);
			String path = "travelBook/findTicketDetail";
			// Builds its URL the same way as listTickets, under a travelBook/ path, and sends only
			// a single id.
			String url = requireLogin(path, callback);
            url = String.format(url);
            JSONObject params = new JSONObject();
            params.put("id", id);
			r.post(url, r.createEntity(params.toString()), TicketBean.class);
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
			}
		}
	}
	
	/**
	 * 新版携程签名
	 * 
	 */
	public void loginNewCtripToken(int travelBookId, int hotelBooking, int isCheckRegist, HttpRequest.ResponseCallback<CtripToken> callback) {
        try {
            HttpRequest<CtripToken> r = new HttpRequest<CtripToken>(context, 120000);
            JSONObject params = new JSONObject();
            params.put("travelBookId", travelBookId);
            // The int flags become JSON booleans, and only 1 maps to true. For example,
            // hotelBooking 2 sends false.
            params.put("hotelBooking", hotelBooking == 1);
            params.put("isCheckRegist", isCheckRegist == 1);
            r.setCallback(callback);
            r.setShowDialog(false);
            r.post(baseUrl + "/ctripService/newLoginToken", r.createEntity(params.toString()), CtripToken.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
            }
        }
	}

	/**
	 * 根据预订单查询订单数据
	 */
	public void findBillsByTicketIds(String ids, HttpRequest.ResponseCallback<List<ExpensesList>> callback) {
                                try {
                                    // ids is one string, sent unchanged under the ids key rather
                                    // than as a JSON array.
                                    HttpRequest<List<ExpensesList>> r = new HttpRequest<List<ExpensesList>>(context);
                                    r.setCallback(callback);
                                    String path = "bills/findByTicketIds";
                                    String url1 = requireLogin(path, callback);
                        String url = String.format(url1);
                                    JSONObject params = new JSONObject();
                                    params.put("ids", ids);
                                    r.post(url, r.createEntity(params.toString()), new TypeToken<List<ExpensesList>>() {
                                    }.getType());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (callback != null) {
                                        callback.onFailure(500, ActivityStack.ErrorMessages.getMessage(500));
                                    }
                                }
                            }

}
