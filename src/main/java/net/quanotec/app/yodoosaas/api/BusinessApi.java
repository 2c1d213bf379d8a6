/*
 * Wraps the app's server calls for suppliers, addresses, currencies, cities, expense standards,
 * expense bills, business bills, approval flow and travel lookups behind one process-wide object
 * reached through getInstance. Each public method builds a fresh HttpRequest and gives it the
 * caller's ResponseCallback, sometimes wrapped. It then turns its inputs into a JSON body or a
 * bill object, resolves the path through requireLogin, and sends the request; results come back
 * only through the callback. Several loaders first ask NetworkUtil whether the device is online
 * and, when it is not, answer from ExpensesController's local store, while a successful online
 * load writes fresh data back into that store. Expense-bill submit methods all end in
 * saveExpenseBill, which picks create or update by whether a bill id is given. Any exception
 * raised while preparing a request is printed and reported to the callback as code 500.
 */
package net.quanotec.app.yodoosaas.api;

import java.io.UnsupportedEncodingException;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.error.ActivityStack.ErrorMessages;
import net.quanotec.app.yodoosaas.activity.ApprovalActivity;
import net.quanotec.app.yodoosaas.activity.ChooseCashAdvanceBillActivity;
import net.quanotec.app.yodoosaas.activity.ExpensesActivity;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResponseCallback;
import net.quanotec.app.yodoosaas.constant.InvoiceConverter;
import net.quanotec.app.yodoosaas.controller.BillStatusManager;
import net.quanotec.app.yodoosaas.controller.ExpensesController;
import net.quanotec.app.yodoosaas.db.StaticDataRepository;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.AdvanceRepaymentBill;
import net.quanotec.app.yodoosaas.entity.ApprovalMethod;
import net.quanotec.app.yodoosaas.entity.ApprovalNode;
import net.quanotec.app.yodoosaas.entity.BaseBill;
import net.quanotec.app.yodoosaas.entity.BillWaitList;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;
import net.quanotec.app.yodoosaas.entity.CashAdvanceBill;
import net.quanotec.app.yodoosaas.entity.City;
import net.quanotec.app.yodoosaas.entity.Currency;
import net.quanotec.app.yodoosaas.entity.DailyExpenseClaimBill;
import net.quanotec.app.yodoosaas.entity.DailyExpensesApplicationBill;
import net.quanotec.app.yodoosaas.entity.DepartmentProject;
import net.quanotec.app.yodoosaas.entity.ExpenseProject;
import net.quanotec.app.yodoosaas.entity.ExpensesDetail;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.entity.ExpensesStandard;
import net.quanotec.app.yodoosaas.entity.NewTravelBookDTO;
import net.quanotec.app.yodoosaas.entity.PostDepartment;
import net.quanotec.app.yodoosaas.entity.RelationApplicationBill;
import net.quanotec.app.yodoosaas.entity.RelationCashAdvanceBill;
import net.quanotec.app.yodoosaas.entity.RelationDailyExpensesApplicationBill;
import net.quanotec.app.yodoosaas.entity.RelationTravelApplicationBill;
import net.quanotec.app.yodoosaas.entity.SaveTravelApplicationBillDetail;
import net.quanotec.app.yodoosaas.entity.ServerAddress;
import net.quanotec.app.yodoosaas.entity.StaticData;
import net.quanotec.app.yodoosaas.entity.SubmitedTravelApplicationBillDetail;
import net.quanotec.app.yodoosaas.entity.Supplier;
import net.quanotec.app.yodoosaas.entity.TravelApplicationBill;
import net.quanotec.app.yodoosaas.entity.TravelExpenseClaimBill;
import net.quanotec.app.yodoosaas.entity.TravelReserve;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.NetworkUtil;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public request method follows the same shape: create a new HttpRequest for this one call,
 * attach a callback, build the payload, format the URL, then send. Requests are never kept or
 * reused between calls, so settings such as setCacheable apply only to the request object of the
 * call that set them.
 */
@SuppressWarnings({"null", "unchecked"})
public class BusinessApi extends BaseHttpApi {

    // One shared instance for the whole process; getInstance creates it lazily and hands it
    // out on every call.
    private static BusinessApi instance = null;

    // Synchronized so that two threads calling at the same moment cannot each build an instance.
    // The context argument replaces the stored context on every call, not only the first, so any
    // request built afterwards uses the context of whoever called getInstance most recently.
    public static synchronized BusinessApi getInstance(Context context) {
        if (instance == null) {
            instance = new BusinessApi(context);
        }
        instance.context = context;
        return instance;
    }

    /**
     * 构造函数
     *
     * @param context
     */
    private BusinessApi(Context context) {
        super(context);
    }

    // Creates a supplier by POSTing a JSON object with name and sort to the supplieres path; the
    // server's reply reaches callback as a raw String with no parsing. The catch checks callback
    // for null, so when no callback is given a local failure is only printed.
    public void addSupplier(int sort, String name, ResponseCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("name", name);
            jsonObj.put("sort", sort);
            UserManager.getInstance(context)
                    .getCurrentUser().getId();
            // The path template first goes through requireLogin, and whatever string comes back is
            // then used as a format pattern whose first argument is an empty string; the same
            // two-step construction is used by nearly every method below.
            String url = String.format(
                    requireLogin("%s/supplieres", callback), "");
            HttpEntity params = request.createEntity(
                    jsonObj.toString());
            request.post(url, params, String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                // Code 500 stands for any exception thrown here before or during the send, for
                // example a JSONException from put; failures reported by the server arrive through
                // the request's own callback instead of this catch.
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Sends an HTTP DELETE whose body is an empty JSON object. supplierId is the second format
    // argument, so for supplierId 42 the final path segment becomes 42.
    public void deleteSupplier(int supplierId, ResponseCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            UserManager.getInstance(context)
                    .getCurrentUser().getId();
            JSONObject jsonObj = new JSONObject();
            request.delete(String.format(requireLogin("%1$s/supplieres/%2$s",
                            callback), "", supplierId),
                    request.createEntity(jsonObj.toString()),
                    String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Offline, answers at once from the ExpensesController cache, whatever it holds. Online, it
    // fetches the list and stores it in the cache before forwarding, so the next offline call
    // returns this result. Failures are passed through unchanged and leave the cache as it was.
    public void loadSuppliers(final ResponseCallback<List<Supplier>> callback) {
        final ExpensesController controller = ExpensesController.getInstance(context);
        try {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                if (callback != null) {
                    callback.onSuccess(controller.getSuppliers());
                }
            } else {
                HttpRequest<List<Supplier>> request = new HttpRequest<List<Supplier>>(context);
                request.setCallback(new ResponseCallback<List<Supplier>>() {
                    @Override
                    public void onSuccess(List<Supplier> data) {
                        // The cache is written before the caller is notified, so a callback that
                        // reads the cache straight away already sees the new list.
                        controller.saveSuppliers(data);
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (callback != null) {
                            callback.onFailure(code, message);
                        }
                    }
                });
                JSONObject jsonObj = new JSONObject();
                String url = String.format(requireLogin("%s/supplieres", callback), "");
                // GET carrying an empty JSON entity. The anonymous TypeToken subclass keeps the
                // List<Supplier> element type, which erasure would otherwise lose, so Gson builds
                // Supplier objects rather than generic maps.
                request.get(url, request.createEntity(jsonObj.toString()),
                        new TypeToken<List<Supplier>>() {
                        }.getType());
                request.setCacheable(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Same offline/online cache pattern as loadSuppliers, but the online list is fetched with a
    // POST of an empty JSON object to the currencyList path.
    public void loadCurrencies(final ResponseCallback<List<Currency>> callback) {
        final ExpensesController controller = ExpensesController.getInstance(context);
        try {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                if (callback != null) {
                    // The cached value is passed on without any emptiness check, so offline an
                    // empty or missing currency cache is reported as a success; loadCities treats
                    // the same case as a failure.
                    callback.onSuccess(controller.getCurrencies());
                }
            } else {
                HttpRequest<List<Currency>> request = new HttpRequest<List<Currency>>(context);
                request.setCallback(new ResponseCallback<List<Currency>>() {
                    @Override
                    public void onSuccess(List<Currency> data) {
                        controller.saveCurrencies(data);
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (callback != null) {
                            callback.onFailure(code, message);
                        }
                    }
                });
                JSONObject jsonObj = new JSONObject();
                UserManager.getInstance(context)
                        .getCurrentUser().getId();
                String url = String.format(
                        requireLogin("%s/currency/currencyList", callback), "");

                request.post(url, request.createEntity(jsonObj.toString()),
                        new TypeToken<List<Currency>>() {
                        }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // POSTs the four address fields as one JSON object to the addresses path. Android's
    // JSONObject.put with a null value removes the key, so a null company is simply absent from
    // the body rather than sent as null.
    public void addAddress(String detailAddress, String cityCode, String city,
                           String company, ResponseCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("detailAddress", detailAddress);
            jsonObj.put("cityCode", cityCode);
            jsonObj.put("city", city);
            jsonObj.put("company", company);
            UserManager.getInstance(context)
                    .getCurrentUser().getId();
            String url = String.format(
                    requireLogin("%s/addresses", callback), "");
            HttpEntity params = request.createEntity(
                    jsonObj.toString());
            request.post(url, params, String.class);
            request.setCacheable(false);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Mirrors deleteSupplier: an HTTP DELETE to addresses/{addressId} with an empty JSON body and
    // a String reply.
    public void deleteAddress(int addressId, ResponseCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            UserManager.getInstance(context)
                    .getCurrentUser().getId();
            JSONObject jsonObj = new JSONObject();
            request.delete(String.format(requireLogin("%1$s/addresses/%2$s",
                            callback), "", addressId),
                    request.createEntity(jsonObj.toString()),
                    String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Unlike the other cached loaders, the network check and the offline branch sit outside the
    // try. An exception thrown while reading getServerAddresses is therefore not turned into a 500
    // failure; it propagates to whoever called loadAddresses.
    public void loadAddresses(final ResponseCallback<List<ServerAddress>> callback) {
        final ExpensesController controller = ExpensesController.getInstance(context);
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onSuccess(controller.getServerAddresses());
            }
        } else {
            try {
                HttpRequest<List<ServerAddress>> request = new HttpRequest<List<ServerAddress>>(
                        context);
                request.setCallback(new ResponseCallback<List<ServerAddress>>() {

                    @Override
                    public void onSuccess(List<ServerAddress> data) {
                        // The cache is refreshed before forwarding, so the stored address list
                        // matches what the caller received from the most recent successful online
                        // load.
                        controller.saveServerAddresses(data);
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (callback != null) {
                            callback.onFailure(code, message);
                        }
                    }
                });
                JSONObject jsonObj = new JSONObject();
                UserManager.getInstance(context);
                String url = String.format(
                        requireLogin("%s/addresses", callback), "");
                request.get(url, request.createEntity(jsonObj.toString()),
                        new TypeToken<List<ServerAddress>>() {
                        }.getType());
                request.setCacheable(false);
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onFailure(500, ErrorMessages.getMessage(500));
                }
            }
        }
    }

    // Replaces one address with an HTTP PUT to addresses/{addressId}. The body carries the same
    // four keys as addAddress, and addressId appears only in the path, never in the body.
    public void updateAddress(int addressId, String detailAddress,
                              String cityCode, String city, String company,
                              ResponseCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("detailAddress", detailAddress);
            jsonObj.put("cityCode", cityCode);
            jsonObj.put("city", city);
            jsonObj.put("company", company);
            UserManager.getInstance(context)
                    .getCurrentUser().getId();
            HttpEntity params = request.createEntity(
                    jsonObj.toString());
            request.put(String.format(
                    requireLogin("%1$s/addresses/%2$s", callback), "",
                    addressId), params, String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // parentCode is taken as an Object. The cache is read and written under parentCode.toString(),
    // while the JSON body gets the raw object. Offline, a null parentCode throws on toString and
    // the caller receives a 500 failure.
    public void loadCities(final Object parentCode,
                           final ResponseCallback<List<City>> callback) {
        final ExpensesController controller = ExpensesController.getInstance(context);
        try {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                if (callback != null) {
                    List<City> data = controller.getCities(parentCode
                            .toString());
                    // Offline, an empty or missing cache is reported as failure 500 rather than as
                    // an empty success, so a caller never receives an empty city list while
                    // offline.
                    if (data != null && data.size() > 0) {
                        callback.onSuccess(data);
                    } else {
                        callback.onFailure(500, ErrorMessages.getMessage(500));
                    }
                }
            } else {
                HttpRequest<List<City>> request = new HttpRequest<List<City>>(
                        context);
                request.setContext(context);
                request.setCallback(new ResponseCallback<List<City>>() {

                    @Override
                    public void onSuccess(List<City> data) {
                        // Cities are cached per parent code, keyed by its string form. For
                        // example, an Integer 110000 and the String "110000" map to the same cache
                        // entry, and lists for different parent codes are stored separately.
                        controller.saveCities(parentCode.toString(), data);
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (callback != null) {
                            callback.onFailure(code, message);
                        }
                    }
                });
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("parentCode", parentCode);
                UserManager.getInstance(context)
                        .getCurrentUser().getId();
                String url = String.format(
                        requireLogin("%1$s/cities/cityList", callback), "");
                request.post(url, request.createEntity(jsonObj.toString()),
                        new TypeToken<List<City>>() {
                        }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Cached like loadSuppliers. The online call POSTs empty RequestParams, which are form
    // parameters rather than a JSON entity, to the bookStandard path.
    public void loadExpenseStandards(
            final ResponseCallback<List<ExpensesStandard>> callback) {
        final ExpensesController controller = ExpensesController.getInstance(context);

        try {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                if (callback != null) {
                    callback.onSuccess(controller.getStandards());
                }
            } else {
                HttpRequest<List<ExpensesStandard>> request = new HttpRequest<List<ExpensesStandard>>(
                        context);
                // Marked non-cacheable before the callback is attached and before the send, so the
                // flag is already set when the request goes out.
                request.setCacheable(false);

                request.setCallback(new ResponseCallback<List<ExpensesStandard>>() {

                    @Override
                    public void onSuccess(List<ExpensesStandard> data) {
                        controller.saveStandards(data);
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (callback != null) {
                            callback.onFailure(code, message);
                        }
                    }
                });
                String url = String.format(
                        requireLogin("%s/basebills/bookStandard", callback),
                        "");
                request.post(
                        url,
                        new RequestParams(),
                        new TypeToken<List<ExpensesStandard>>() {
                        }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Shared final step of every submitX method. It wraps callback, then takes one of three paths:
    // offline, create or update. In the wrapper a null billId means a new bill, and the result is
    // handed to ExpensesController.fetchExpenses together with callback, so the controller decides
    // what the caller finally receives. With a billId the server's answer goes straight to
    // callback.
    private void saveExpenseBill(JSONObject params, final Integer billId, int tempType,
                                 final ResponseCallback<ExpensesList> callback)
            throws JSONException, UnsupportedEncodingException {
        // Connectivity is read once here; the branch below does not check it again.
        final boolean online = NetworkUtil.isNetworkAvailable(context);
        ResponseCallback<ExpensesList> resultCallback = new ResponseCallback<ExpensesList>() {
            @Override
            public void onSuccess(ExpensesList data) {
                ExpensesController controller = ExpensesController.getInstance(context);
                if (billId == null) {
                    controller.fetchExpenses(data, callback);
                } else {
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        };
        // Offline, no request is made and the wrapper's onSuccess runs at once with null. For a
        // new bill this calls fetchExpenses(null, callback); for an existing bill it calls
        // callback.onSuccess(null) directly, so callers of the update path must handle a null
        // result.
        if (!online) {
            resultCallback.onSuccess(null);
        } else if (billId == null) {
            createExpenseBill(params, tempType, resultCallback);
        } else {
            updateExpenseBill(params, billId, tempType, resultCallback);
        }
    }

    // The creation endpoint takes an array of bills and returns an array. params is therefore
    // wrapped in a one-element JSONArray, and the first element of the reply is taken as the
    // created bill.
    private void createExpenseBill(JSONObject params, int tempType,
                                   final ResponseCallback<ExpensesList> callback)
            throws JSONException, UnsupportedEncodingException {
        HttpRequest<List<ExpensesList>> request = new HttpRequest<List<ExpensesList>>(
                context);
        request.setCallback(new ResponseCallback<List<ExpensesList>>() {

            @Override
            public void onSuccess(List<ExpensesList> data) {
                if (callback != null) {
                    // A null or empty reply list becomes failure 1004 instead of an empty success.
                    // For example, a reply of [] ends in onFailure(1004, ...) while a reply of
                    // three bills yields only the first.
                    if (data != null && data.size() > 0) {
                        callback.onSuccess(data.get(0));
                    } else {
                        callback.onFailure(1004,
                                ErrorMessages.getMessage(1004));
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
        request.setCacheable(false);
        // tempType is written into the caller's own params object, so that JSONObject still
        // carries the key afterwards; a later put with the same key overwrites it.
        params.put("tempType", tempType);
        UserManager.getInstance(context)
                .getCurrentUser().getId();
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(params);
        HttpEntity entity = request
                .createEntity(
                        jsonArray.toString());
        request.post(String.format(requireLogin("%s/basebills/createBasebils",
                        callback), ""), entity,
                new TypeToken<List<ExpensesList>>() {
                }.getType());
    }

    // Unlike creation, the update endpoint takes the single JSON object, not an array, and replies
    // with one ExpensesList, so callback is attached directly with no adapter. billId plays no
    // part in this method; the body is params as given plus tempType.
    private void updateExpenseBill(JSONObject params, Integer billId,
                                   int tempType,
                                   final ResponseCallback<ExpensesList> callback)
            throws JSONException, UnsupportedEncodingException {
        HttpRequest<ExpensesList> request = new HttpRequest<ExpensesList>(
                context);
        request.setCallback(callback);
        request.setCacheable(false);
        params.put("tempType", tempType);
        HttpEntity entity = request.createEntity(
                params.toString());
        request.post(String.format(requireLogin("%1$s/basebills/updateBasebills",
                callback), ""), entity, ExpensesList.class);
    }

    // Batch creation: the whole detail list is turned into one JSON array by JsonUtil and posted
    // to the same createBasebils path as createExpenseBill, with the raw String reply passed to
    // callback. There is no network check, no cache step and no unwrapping of the reply.
    public void createExpenseBills(List<ExpensesDetail> details,
                                   ResponseCallback<String> callback) {
        try {
            String paramsJson = JsonUtil.toJson(details);
            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            request.setRequestClass(ExpensesDetail.class);
            request.setResponseClass(ExpensesDetail.class);
            request.setCacheable(false);
            UserManager.getInstance(context)
                    .getCurrentUser().getId();

            HttpEntity params = request.createEntity(paramsJson);
            request.post(String.format(requireLogin("%s/basebills/createBasebils",
                    callback), ""), params, String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Goes straight to the update endpoint with the detail's own id and tempType, without a
    // connectivity check. The detail is converted to a JSON string and parsed back into a
    // JSONObject so that updateExpenseBill can add tempType to it.
    public void saveExpenseDetail(ExpensesDetail detail,
                                  ResponseCallback<ExpensesList> callback) {
        try {
            String paramsJson = JsonUtil.toJson(detail);
            JSONObject params = new JSONObject(paramsJson);
            updateExpenseBill(params, detail.getId(), detail.getTempType(),
                    callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Each short overload from here to submitCost is the create form of the method with the same
    // name further down. It forwards every argument in the same order and inserts null as billId,
    // which makes saveExpenseBill take the create path.
    public void submitLocalTravel(JSONObject params, long startDate,
                                  String startAddress, long abortDate, String destinationAddress,
                                  StaticData.LocalTravelBean type,
                                  ResponseCallback<ExpensesList> callback) {
        submitLocalTravel(params, null, startDate, startAddress, abortDate,
                destinationAddress, type, callback);
    }

    public void submitOutTravel(JSONObject params, long startDate,
                                String startAddress, long abortDate, String destinationAddress,
                                StaticData.OutTravelBean type, ResponseCallback<ExpensesList> callback) {
        submitOutTravel(params, null, startDate, startAddress, abortDate,
                destinationAddress, type, callback);
    }

    public void submitHotel(JSONObject params, long checkinDate,
                            String city, long checkoutDate, Object days, boolean employee,
                            String hotel, ResponseCallback<ExpensesList> callback) {
        submitHotel(params, null, checkinDate, city, checkoutDate, days,
                employee, hotel, callback);
    }

    public void submitMobilePlan(JSONObject params, long startDate,
                                 String bossName, long abortDate, String mobileNumber, Object plan,
                                 ResponseCallback<ExpensesList> callback) {
        submitMobilePlan(params, null, startDate, bossName, abortDate,
                mobileNumber, plan, callback);
    }

    public void submitReception(JSONObject params, long dutyDate,
                                Object people, String guests,
                                ResponseCallback<ExpensesList> callback) {
        submitReception(params, null, dutyDate, people, guests, callback);
    }

    public void submitMonthlyService(JSONObject params, long startDate,
                                     long abortDate, Object months,
                                     ResponseCallback<ExpensesList> callback) {
        submitMonthlyService(params, null, startDate, abortDate, months,
                callback);
    }

    public void submitBusinessStay(JSONObject params, long startDate,
                                   long abortDate, String originCity, String destinationCity,
                                   Object days, double money, ResponseCallback<ExpensesList> callback) {
        submitBusinessStay(params, null, startDate, abortDate, originCity,
                destinationCity, days, money, callback);
    }

    public void submitConstruction(JSONObject params, Object signPeopleCount,
                                   long signDate, String content,
                                   ResponseCallback<ExpensesList> callback) {
        submitConstruction(params, null, signPeopleCount, signDate, content,
                callback);
    }

    public void submitService(JSONObject params, String supplierName,
                              long startDate, long abortDate, String serviceContent,
                              ResponseCallback<ExpensesList> callback) {
        submitService(params, null, supplierName, startDate, abortDate,
                serviceContent, callback);
    }

    public void submitMealSubsidy(JSONObject params, Object money,
                                  long startDate, long abortDate, double days,
                                  ResponseCallback<ExpensesList> callback) {
        submitMealSubsidy(params, null, money, startDate, abortDate, days,
                callback);
    }

    public void submitOfficeSupplies(JSONObject params, long buyDate,
                                     String goodsName, Object quantity, String salePerson,
                                     ResponseCallback<ExpensesList> callback) {
        submitOfficeSupplies(params, null, buyDate, goodsName, quantity,
                salePerson, callback);
    }

    public void submitCarInsurance(JSONObject params, String applyCarNo,
                                   String carName, Object buyCarYears, long startInsureDate,
                                   long expireDate, long endDate, String site, String applySite,
                                   ResponseCallback<ExpensesList> callback) {
        submitCarInsurance(params, null, applyCarNo, carName, buyCarYears,
                startInsureDate, expireDate, endDate, site, applySite, callback);
    }

    public void submitCarUsage(JSONObject params, String autoNumber,
                               String applyCar, String days, long startDate, long endDate,
                               ResponseCallback<ExpensesList> callback) {
        // The cast types the null argument as the Integer billId parameter of the eight-argument
        // overload.
        submitCarUsage(params, (Integer) null, autoNumber, applyCar, days,
                startDate, endDate, callback);
    }

    public void submitCarService(JSONObject params, String carNo,
                                 String carName, Object useYears, long endDate,
                                 String person, ResponseCallback<ExpensesList> callback) {
        submitCarService(params, null, carNo, carName, useYears, endDate,
                person, callback);
    }

    public void submitHouseLease(JSONObject params, String applyPro,
                                 String houseHolder, long expireDate, String site,
                                 String tenancy, long startDate, long endDate,
                                 ResponseCallback<ExpensesList> callback) {
        submitHouseLease(params, null, applyPro, houseHolder, expireDate,
                site, tenancy, startDate, endDate, callback);
    }

    public void submitMeeting(JSONObject params, String sponsor, String site,
                              String executor, long startDate, long endDate,
                              ResponseCallback<ExpensesList> callback) {
        submitMeeting(params, null, sponsor, site, executor, startDate,
                endDate, callback);
    }

    public void submitGift(JSONObject params, long buyDate,
                           String goodsName, Object price, String sponsor,
                           ResponseCallback<ExpensesList> callback) {
        submitGift(params, null, buyDate, goodsName, price, sponsor, callback);
    }

    public void submitTraining(JSONObject params, String trainTopic,
                               String executor, String site, String audit, long startDate,
                               long endDate, ResponseCallback<ExpensesList> callback) {
        submitTraining(params, null, trainTopic, executor, site, audit,
                startDate, endDate, callback);
    }

    public void submitRentalCar(JSONObject params, String user,
                                String carName, Object carNo, String hireCop,
                                long startDate, long endDate, ResponseCallback<ExpensesList> callback) {
        submitRentalCar(params, null, user, carName, carNo, hireCop,
                startDate, endDate, callback);
    }

    public void submitCarDrive(JSONObject params, String carNo,
                               long startDate, long endDate, String startAddress,
                               String endAddress, Object days,
                               ResponseCallback<ExpensesList> callback) {
        submitCarDrive(params, null, carNo, startDate, endDate, startAddress,
                endAddress, days, callback);
    }

    public void submitCheck(JSONObject params, long checkupDate,
                            String gift, int checkType, String goods,
                            ResponseCallback<ExpensesList> callback) {
        submitCheck(params, null, checkupDate, gift, checkType, goods,
                callback);
    }

    public void submitGiftCardRecharge(JSONObject params,
                                       long rechargeDate, String cardNumber,
                                       String cardCode, String userName,
                                       ResponseCallback<ExpensesList> callback) {
        submitGiftCardRecharge(params, null, rechargeDate, cardNumber,
                cardCode, userName, callback);
    }

    public void submitCost(JSONObject params, String title, long startDate,
                           long abortDate, ResponseCallback<ExpensesList> callback) {
        submitCost(params, null, title, startDate, abortDate, callback);
    }

    // Adds the local-travel fields to the caller's params and saves with tempType 1. type must be
    // non-null, because type.getId() is read before saving; a null type ends in a 500 failure and
    // no request is sent.
    public void submitLocalTravel(JSONObject params, Integer billId, long startDate,
                                  String startAddress, long abortDate, String destinationAddress,
                                  StaticData.LocalTravelBean type,
                                  ResponseCallback<ExpensesList> callback) {
        try {
            params.put("startDate", startDate);
            params.put("tpStartAddressId", startAddress);
            params.put("abortDate", abortDate);
            params.put("tpDestinationAddressId", destinationAddress);
            params.put("tpTransportType", type.getId());
            saveExpenseBill(params, billId, 1, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Writes the same keys as submitLocalTravel but saves with tempType 2 and takes the transport
    // id from an OutTravelBean. The two request bodies differ only in tempType and in which bean
    // supplies tpTransportType.
    public void submitOutTravel(JSONObject params, Integer billId, long startDate,
                                String startAddress, long abortDate, String destinationAddress,
                                StaticData.OutTravelBean type, ResponseCallback<ExpensesList> callback) {
        try {
            params.put("startDate", startDate);
            params.put("tpStartAddressId", startAddress);
            params.put("abortDate", abortDate);
            params.put("tpDestinationAddressId", destinationAddress);
            params.put("tpTransportType", type.getId());
            saveExpenseBill(params, billId, 2, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Hotel fields use ht-prefixed keys and the request is saved with tempType 3. days is an
    // Object, so the caller decides whether a number or a string ends up under htDays; employee is
    // stored as a JSON boolean.
    public void submitHotel(JSONObject params, Integer billId, long checkinDate,
                            String city, long checkoutDate, Object days, boolean employee,
                            String hotel, ResponseCallback<ExpensesList> callback) {
        try {
            params.put("htCheckInTime", checkinDate);
            params.put("htBusinessAddressCode", city);
            params.put("htCheckOutTime", checkoutDate);
            params.put("htEmployee", employee);
            params.put("htDays", days);
            params.put("htHotelName", hotel);
            saveExpenseBill(params, billId, 3, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Saved with tempType 4, with plan placed under mbMonths as the caller's own Object.
    public void submitMobilePlan(JSONObject params, Integer billId, long startDate,
                                 String bossName, long abortDate, String mobileNumber, Object plan,
                                 ResponseCallback<ExpensesList> callback) {
        try {
            params.put("startDate", startDate);
            params.put("mbMobile", bossName);
            params.put("abortDate", abortDate);
            params.put("mbOwner", mobileNumber);
            params.put("mbMonths", plan);
            saveExpenseBill(params, billId, 4, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Saved with tempType 5. people is placed under bePersons exactly as given, and the guests
    // text goes under beJoinPersons.
    public void submitReception(JSONObject params, Integer billId, long dutyDate,
                                Object people, String guests,
                                ResponseCallback<ExpensesList> callback) {
        try {
            params.put("beDate", dutyDate);
            params.put("bePersons", people);
            params.put("beJoinPersons", guests);
            saveExpenseBill(params, billId, 5, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Saved with tempType 6. Uses the same startDate/abortDate pair as most other types, and
    // months goes under tsMonths.
    public void submitMonthlyService(JSONObject params, Integer billId,
                                     long startDate, long abortDate, Object months,
                                     ResponseCallback<ExpensesList> callback) {
        try {
            params.put("startDate", startDate);
            params.put("abortDate", abortDate);
            params.put("tsMonths", months);
            saveExpenseBill(params, billId, 6,
                    callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Saved with tempType 7. money is a primitive double, so bsDeductAmount is present even when
    // it is zero. JSONObject.put(String, double) throws JSONException for NaN or infinity, which
    // becomes a 500 failure before any request is sent.
    public void submitBusinessStay(JSONObject params, Integer billId,
                                   long startDate, long abortDate, String originCity,
                                   String destinationCity, Object days, double money,
                                   ResponseCallback<ExpensesList> callback) {
        try {
            params.put("startDate", startDate);
            params.put("abortDate", abortDate);
            params.put("bsStartCityCode", originCity);
            params.put("bsBusinessCityCode", destinationCity);
            params.put("bsBusinessDays", days);
            params.put("bsDeductAmount", money);
            saveExpenseBill(params, billId, 7,
                    callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Saved with tempType 8. The participant count is an Object and goes in as given; the date and
    // the content string use tc-prefixed construction keys.
    public void submitConstruction(JSONObject params, Integer billId,
                                   Object signPeopleCount, long signDate, String content,
                                   ResponseCallback<ExpensesList> callback) {
        try {
            params.put("tcConstructionUserCount", signPeopleCount);
            params.put("tcConstructionDate", signDate);
            params.put("tcConstructionParticipant", content);
            saveExpenseBill(params, billId, 8,
                    callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Saved with tempType 9. The supplier name and service content go under sf-prefixed keys, next
    // to the common startDate/abortDate pair.
    public void submitService(JSONObject params, Integer billId,
                              String supplierName, long startDate, long abortDate,
                              String serviceContent, ResponseCallback<ExpensesList> callback) {
        try {
            params.put("sfServiceProvidingMan", supplierName);
            params.put("startDate", startDate);
            params.put("abortDate", abortDate);
            params.put("sfServiceInCompany", serviceContent);
            saveExpenseBill(params, billId, 9, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Saved with tempType 10. The money argument is a double, so a NaN or infinite value fails
    // with 500 in put before saveExpenseBill runs.
    public void submitMealSubsidy(JSONObject params, Integer billId,
                                  Object count, long startDate, long abortDate, double money,
                                  ResponseCallback<ExpensesList> callback) {
        try {
            params.put("wmMealSubsidyNumber", count);
            params.put("startDate", startDate);
            params.put("abortDate", abortDate);
            params.put("wmMealSubsidyMoney", money);
            saveExpenseBill(params, billId, 10,
                    callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Saved with tempType 11. salePerson goes under gcunit, the same key submitGift writes its
    // seller to.
    public void submitOfficeSupplies(JSONObject params, Integer billId,
                                     long buyDate, String goodsName, Object quantity,
                                     String salePerson, ResponseCallback<ExpensesList> callback) {
        try {
            params.put("osDate", buyDate);
            params.put("osOfficeName", goodsName);
            params.put("osNumber", quantity);
            params.put("gcunit", salePerson);
            saveExpenseBill(params, billId, 11,
                    callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Saved with tempType 12. carNo, carBrand and carUsedYear are also used by submitCarUsage and
    // submitCarService, so the same vehicle fields are sent under the same names across these bill
    // types.
    public void submitCarInsurance(JSONObject params, Integer billId,
                                   String carNo, String carName, Object carAge,
                                   long ciInsuranceDate, long startDate, long abortDate,
                                   String ciInsuranceType, String ciInsuranceCompany,
                                   ResponseCallback<ExpensesList> callback) {
        try {
            params.put("carNo", carNo);
            params.put("carBrand", carName);
            params.put("carUsedYear", carAge);
            params.put("ciInsuranceDate", ciInsuranceDate);
            params.put("startDate", startDate);
            params.put("abortDate", abortDate);
            params.put("ciInsuranceType", ciInsuranceType);
            params.put("ciInsuranceCompany", ciInsuranceCompany);
            saveExpenseBill(params, billId, 12,
                    callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Saved with tempType 13. Sends carNo and carBrand as in the other car bills, and the user or
    // department string under cuDepOrUser.
    public void submitCarUsage(JSONObject params, Integer billId,
                               String carNo, String carName, String user, long startDate,
                               long abortDate, ResponseCallback<ExpensesList> callback) {
        try {
            params.put("carNo", carNo);
            params.put("carBrand", carName);
            params.put("cuDepOrUser", user);
            params.put("startDate", startDate);
            params.put("abortDate", abortDate);
            saveExpenseBill(params, billId, 13, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Saved with tempType 14. Same vehicle keys as submitCarInsurance plus cs-prefixed keys for
    // the service end date and company.
    public void submitCarService(JSONObject params, Integer billId,
                                 String carNo, String carName, Object carAge, long csServiceEndDate,
                                 String serviceCompany, ResponseCallback<ExpensesList> callback) {
        try {
            params.put("carNo", carNo);
            params.put("carBrand", carName);
            params.put("carUsedYear", carAge);
            params.put("csServiceEndDate", csServiceEndDate);
            params.put("csServiceCompany", serviceCompany);
            saveExpenseBill(params, billId, 14,
                    callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Saved with tempType 15. The lease fields use hl-prefixed keys alongside the common
    // startDate/abortDate pair.
    public void submitHouseLease(JSONObject params, Integer billId,
                                 String houseUser, String houseReno, long leaseStartDate,
                                 String house, String houseNumber, long startDate,
                                 long abortDate, ResponseCallback<ExpensesList> callback) {
        try {
            params.put("hlTenant", houseUser);
            params.put("hlLeasePerson", houseReno);
            params.put("hlStartLeaseDate", leaseStartDate);
            params.put("hlLeaseDeadLine", house);
            params.put("hlHouseAddressId", houseNumber);
            params.put("startDate", startDate);
            params.put("abortDate", abortDate);
            saveExpenseBill(params, billId, 15, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Saved with tempType 16. The meeting address and participant strings are sent exactly as
    // given under mc-prefixed keys.
    public void submitMeeting(JSONObject params, Integer billId,
                              String name, String address, String persons, long startDate,
                              long abortDate, ResponseCallback<ExpensesList> callback) {
        try {
            params.put("mcMeetingName", name);
            params.put("mcMeetingAddressId", address);
            params.put("mcJoinPersonOrDeps", persons);
            params.put("startDate", startDate);
            params.put("abortDate", abortDate);
            saveExpenseBill(params, billId, 16, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Saved with tempType 17. Gift quantity is an Object, so its JSON type under gcGiftNumber
    // follows what the caller passes.
    public void submitGift(JSONObject params, Integer billId, long buyDate,
                           String giftName, Object quantity, String salePerson,
                           ResponseCallback<ExpensesList> callback) {
        try {
            params.put("gcBuyDate", buyDate);
            params.put("gcGiftName", giftName);
            params.put("gcGiftNumber", quantity);
            params.put("gcunit", salePerson);
            saveExpenseBill(params, billId, 17, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Saved with tempType 18. endDate is sent under abortDate, the end-date key shared by the
    // other bill types.
    public void submitTraining(JSONObject params, Integer billId,
                               String trainTopic, String executor, String site, String audit,
                               long startDate, long endDate,
                               ResponseCallback<ExpensesList> callback) {
        try {
            params.put("tcTrainName", trainTopic);
            params.put("tcTrainCompany", executor);
            params.put("tcTrainAddressId", site);
            params.put("tcJoinPersons", audit);
            params.put("startDate", startDate);
            params.put("abortDate", endDate);
            saveExpenseBill(params, billId, 18, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Saved with tempType 19. endDate is written as abortDate, as in submitTraining.
    public void submitRentalCar(JSONObject params, Integer billId,
                                String user, String carName, Object carNo,
                                String hireCop, long startDate, long endDate,
                                ResponseCallback<ExpensesList> callback) {
        try {
            params.put("clUsername", user);
            params.put("carBrand", carName);
            params.put("clCityCode", carNo);
            params.put("clLeaseCarCompany", hireCop);
            params.put("startDate", startDate);
            params.put("abortDate", endDate);
            saveExpenseBill(params, billId, 19, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Saved with tempType 20. The start and destination strings go under cg-prefixed address keys
    // and endDate is written as abortDate.
    public void submitCarDrive(JSONObject params, Integer billId,
                               String carNo, long startDate, long endDate,
                               String startAddress, String endAddress, Object days,
                               ResponseCallback<ExpensesList> callback) {
        try {
            params.put("carNo", carNo);
            params.put("startDate", startDate);
            params.put("abortDate", endDate);
            params.put("cgStartAddressId", startAddress);
            params.put("cgDestinationAddressId", endAddress);
            params.put("cgDriveKM", days);
            saveExpenseBill(params, billId, 20, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Saved with tempType 21. checkType is a primitive int, so chCheckType is present in every
    // request this method sends.
    public void submitCheck(JSONObject params, Integer billId,
                            long checkupDate, String gift, int checkType,
                            String goods, ResponseCallback<ExpensesList> callback) {
        try {
            params.put("chCheckDate", checkupDate);
            params.put("chCheckUser", gift);
            params.put("chCheckType", checkType);
            params.put("chCompany", goods);
            saveExpenseBill(params, billId, 21, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Saved with tempType 22, with gcr-prefixed recharge keys.
    public void submitGiftCardRecharge(JSONObject params, Integer billId,
                                       long rechargeDate, String cardNumber, String cardCode,
                                       String userName, ResponseCallback<ExpensesList> callback) {
        try {
            params.put("gcrRechargeDate", rechargeDate);
            params.put("gcrCardNo", cardNumber);
            params.put("gcrCardUser", cardCode);
            params.put("carNo", userName);
            saveExpenseBill(params, billId, 22,
                    callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Saved with tempType 23, the largest tempType in this series. title goes under costType.
    public void submitCost(JSONObject params, Integer billId, String title,
                           long startDate, long abortDate, ResponseCallback<ExpensesList> callback) {
        try {
            params.put("costType", title);
            params.put("startDate", startDate);
            params.put("abortDate", abortDate);
            saveExpenseBill(params, billId, 23, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Paged list of expense bills for one month and status. No page number is sent; the request is
    // bounded by startTime and pageSize. Offline it cannot filter by month or position and falls
    // back to the local store as described below.
    public void loadExpenseBills(final String month, final ExpensesActivity.CostStatus costStatus, int pageSize, long startTime,
                                 final ResponseCallback<List<ExpensesList>> callback) {
        try {
            final ExpensesController controller = ExpensesController
                    .getInstance(context);
            if (!NetworkUtil.isNetworkAvailable(context)) {
                if (callback != null) {
                    // Example: offline with CostStatus.Unamortized, the caller gets
                    // controller.getExpenseLists(); offline with any other status, the caller gets
                    // a new empty ArrayList, still reported as success.
                    List<ExpensesList> list = costStatus == ExpensesActivity.CostStatus.Unamortized ? controller
                            .getExpenseLists() : new ArrayList<ExpensesList>();
                    callback.onSuccess(list);
                }
            } else {
                HttpRequest<List<ExpensesList>> request = new HttpRequest<List<ExpensesList>>(
                        context);
                request.setCallback(callback);
                request.setCacheable(false);
                String url = String.format(
                        requireLogin("%1$s/basebills/basebillsList", callback),
                        "");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("startTime", startTime);
                jsonObject.put("pageSize", pageSize);
                // A null costStatus behaves differently in each branch. Offline it simply compares
                // unequal and produces an empty list; online getValue throws here and the caller
                // receives 500.
                jsonObject.put("status", costStatus.getValue());
                jsonObject.put("month", month);
                request.post(url, request.createEntity(jsonObject.toString()),
                        new TypeToken<List<ExpensesList>>() {
                        }.getType());

            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Reads the detail of one expense bill. When offline, or when remoteId is 0, the detail comes
    // from the controller with its files; otherwise the server is asked, and its answer is saved
    // locally before being returned.
    public void loadExpenseDetail(final int templateType, final int billId, final int remoteId, String businessBillId, final ResponseCallback<ExpensesDetail> callback) {
        try {
            final ExpensesController controller = ExpensesController.getInstance(context);
            // Example: online with remoteId 0 still reads controller.getDetailWithFiles(billId)
            // and makes no request; online with remoteId 15 goes to the server.
            if (!NetworkUtil.isNetworkAvailable(context) || remoteId == 0) {
                if (callback != null) {
                    callback.onSuccess(controller.getDetailWithFiles(billId));
                }
            } else {
                HttpRequest<ExpensesDetail> request = new HttpRequest<ExpensesDetail>(
                        context);
                request.setCallback(new ResponseCallback<ExpensesDetail>() {
                    @Override
                    public void onSuccess(ExpensesDetail data) {
                        // The server's copy is stamped with the local billId before saving and
                        // forwarding, so both the saved object and the returned one carry the id
                        // the caller asked for.
                        data.set_id(billId);
                        controller.saveDetail(JsonUtil.toJson(data), false);
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (callback != null) {
                            callback.onFailure(code, message);
                        }
                    }
                });
                UserManager.getInstance(context)
                        .getCurrentUser().getId();
                String url;
                JSONObject jsonObject = new JSONObject();
                // A non-empty businessBillId selects the copy query, which also sends
                // approveBillId. TextUtils.isEmpty treats null and "" alike, so both take the
                // plain queryBasebills path. In both cases the bill is named by templateType under
                // bookId.
                if (!TextUtils.isEmpty(businessBillId)) {
                    url = String.format(requireLogin("basebills/detail/queryCopyBasebills", callback));
                    jsonObject.put("bookId", templateType);
                    jsonObject.put("approveBillId", businessBillId);
                } else {
                    url = String
                            .format(requireLogin("%1$s/basebills/queryBasebills",
                                    callback), "");
                    jsonObject.put("bookId", templateType);
                }
                request.post(url, request.createEntity(jsonObject.toString()),
                        ExpensesDetail.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Deletion is a POST, not an HTTP DELETE, with the template id under bookId. Nothing is
    // removed from the local store in this method.
    public void deleteExpenseBill(int templateId, ResponseCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            String url = String.format(
                    requireLogin(
                            "%1$s/basebills/deleteBasebills",
                            callback), "");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("bookId", templateId);
            request.post(url, request.createEntity(jsonObject.toString()),
                    String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // No offline branch and no cache: the department list is always requested, with empty
    // RequestParams as the body, and the reply is parsed as a list of PostDepartment.
    public void loadDepartments(ResponseCallback<List<PostDepartment>> callback) {
        try {
            HttpRequest<List<PostDepartment>> request = new HttpRequest<List<PostDepartment>>(context);
            request.setCallback(callback);
            String url = String.format(
                    requireLogin("%s/depts/departmentList", callback), "");
            request.post(url, new RequestParams(), new TypeToken<List<PostDepartment>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // JSON body carrying departmentId; the TypeToken makes the reply parse as a list of
    // DepartmentProject.
    public void loadDepartmentProjects(int departmentId, ResponseCallback<List<DepartmentProject>> callback) {
        try {
            HttpRequest<List<DepartmentProject>> request = new HttpRequest<List<DepartmentProject>>(context);
            request.setCallback(callback);
            String url = String.format(
                    requireLogin("%1$s/depts/projects", callback), "");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("departmentId", departmentId);
            request.post(url, request.createEntity(jsonObject.toString()), new TypeToken<List<DepartmentProject>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Same no-cache pattern as loadDepartments, with the reply parsed as a list of
    // StaticData.PaymentTypeBean.
    public void loadPaymentTypes(ResponseCallback<List<StaticData.PaymentTypeBean>> callback) {
        try {
            HttpRequest<List<StaticData.PaymentTypeBean>> request = new HttpRequest<List<StaticData.PaymentTypeBean>>(context);
            request.setCallback(callback);
            String url = String.format(
                    requireLogin("%s/paymenttypes/payTypeList", callback), "");
            request.post(url, new RequestParams(), new TypeToken<List<StaticData.PaymentTypeBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Same no-cache pattern as loadDepartments, with the reply parsed as a list of ExpenseProject.
    public void loadExpenseProjects(ResponseCallback<List<ExpenseProject>> callback) {
        try {
            HttpRequest<List<ExpenseProject>> request = new HttpRequest<List<ExpenseProject>>(context);
            request.setCallback(callback);
            String url = String.format(
                    requireLogin("%s/costprojects/costprojectList", callback), "");
            request.post(url, new RequestParams(), new TypeToken<List<ExpenseProject>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Passes the bill object itself to request.put instead of building a JSONObject here. Travel
    // applications use their own newSaveBusinessTrip path.
    public void saveTravelApplication(TravelApplicationBill bill, ResponseCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            String url = String.format(
                    requireLogin("%s/business/newSaveBusinessTrip", callback), "");
            request.put(url, bill, String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Cash advance, travel claim, daily claim, daily application and advance repayment all PUT to
    // the same saveBusiness path. None of these methods adds a type marker, so whatever tells them
    // apart travels inside the serialised bill.
    public void saveCashAdvance(CashAdvanceBill bill, ResponseCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            String url = String.format(
                    requireLogin("%s/business/saveBusiness", callback), "");
            request.put(url, bill, String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Same saveBusiness PUT as saveCashAdvance; only the bill class differs.
    public void saveTravelClaim(TravelExpenseClaimBill bill, ResponseCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            String url = String.format(
                    requireLogin("%s/business/saveBusiness", callback), "");
            request.put(url, bill, String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    public void saveDailyClaim(DailyExpenseClaimBill bill, ResponseCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            String url = String.format(
                    requireLogin("%s/business/saveBusiness", callback), "");
            request.put(url, bill, String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    public void saveDailyApplication(DailyExpensesApplicationBill bill, ResponseCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            String url = String.format(
                    requireLogin("%s/business/saveBusiness", callback), "");
            request.put(url, bill, String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    public void saveAdvanceRepayment(AdvanceRepaymentBill bill, ResponseCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            String url = String.format(
                    requireLogin("%s/business/saveBusiness", callback), "");
            request.put(url, bill, String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Paged POST filtered by type and billApprovalStatus, with all four ints sent as given. There
    // is no bounds check, so a page of 0 or a negative pageSize reaches the server unchanged.
    public void loadBusinessBills(int type, int billApprovalStatus, int page,
                                  int pageSize, ResponseCallback<List<BusinessBillList>> callback) {
        try {
            HttpRequest<List<BusinessBillList>> request = new HttpRequest<List<BusinessBillList>>(context);
            request.setCallback(callback);
            request.setCacheable(false);
            String url;
            JSONObject jsonObject = new JSONObject();
            url = String.format(requireLogin(
                    "%1$s/business/new/businessList", callback), "");
            jsonObject.put("type", type);
            jsonObject.put("billApprovalStatus", billApprovalStatus);
            jsonObject.put("page", page);
            jsonObject.put("pageSize", pageSize);
            request.post(url, request.createEntity(jsonObject.toString()),
                    new TypeToken<List<BusinessBillList>>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Business bills are identified by type plus a uuId string, unlike expense bills, which use an
    // int bookId. Deletion is again a POST.
    public void deleteBusinessBill(int type, String uuId, ResponseCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            String url = String.format(
                    requireLogin(
                            "%1$s/business/deleteBusiness",
                            callback), "");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", type);
            jsonObject.put("uuId", uuId);
            request.post(url, request.createEntity(jsonObject.toString()),
                    String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Sends billId and the informed string, exactly as given, to the flow endpoint and returns the
    // raw String reply.
    public void saveInformed(String billId, String informed, ResponseCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("billId", billId);
            jsonObject.put("informed", informed);
            String url = String.format(requireLogin(
                    "%s/flow/informed", callback), "");
            request.post(url, request.createEntity(jsonObject.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // conclusion must be non-null: its getValue() is read before anything is sent, so null
    // produces a 500 failure and no request. A null or empty type is sent as "0" under billTypes,
    // while advice and transmit go under approval and receiver.
    public void approveBill(String billId, String type, BillStatusManager.BillStatus conclusion, String advice, int transmit, ResponseCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("billId", billId);
            jsonObject.put("conclusion", conclusion.getValue());
            jsonObject.put("approval", advice);
            jsonObject.put("receiver", transmit);
            jsonObject.put("billTypes", TextUtils.isEmpty(type) ? "0" : type);
            String url = String.format(requireLogin(
                    "%s/flow/approval", callback), "");
            request.post(url, request.createEntity(jsonObject.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Fetches the approval steps for one bill in a request marked non-cacheable; the reply is
    // parsed as a list of ApprovalNode.
    public void loadFlowSteps(String billId, ResponseCallback<List<ApprovalNode>> callback) {
        try {
            HttpRequest<List<ApprovalNode>> request = new HttpRequest<List<ApprovalNode>>(context);
            request.setCallback(callback);
            request.setCacheable(false);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("billId", billId);
            String url = String.format(requireLogin(
                    "%1$s/flow/FlowStepList", callback), "");
            request.post(url, request.createEntity(jsonObject.toString()),
                    new TypeToken<List<ApprovalNode>>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Paged list from the nonecashadvance path, marked non-cacheable, with only page and pageSize
    // in the body.
    public void loadRelatedApplications(int page, int pageSize,
                                        final ResponseCallback<List<RelationApplicationBill>> callback) {
        try {
            HttpRequest<List<RelationApplicationBill>> request = new HttpRequest<List<RelationApplicationBill>>(context);
            request.setCallback(callback);
            request.setCacheable(false);
            String url = String.format(requireLogin(
                    "%1$s/business/nonecashadvance/businessBillList", callback), "");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", page);
            jsonObject.put("pageSize", pageSize);
            request.post(url, request.createEntity(jsonObject.toString()),
                    new TypeToken<List<RelationApplicationBill>>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Same path and body as loadWaitingBills for DAILY_EXPENSES_APPLICATION, but the reply is
    // parsed as RelationDailyExpensesApplicationBill instead of BillWaitList.
    public void loadRelatedDailyExpenses(int page, int pageSize,
                                         final ResponseCallback<List<RelationDailyExpensesApplicationBill>> callback) {
        try {
            HttpRequest<List<RelationDailyExpensesApplicationBill>> request = new HttpRequest<List<RelationDailyExpensesApplicationBill>>(
                    context);
            request.setCallback(callback);
            request.setCacheable(false);
            String url = String.format(requireLogin(
                    "%1$s/business/dailyexpenceList", callback), "");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", page);
            jsonObject.put("pageSize", pageSize);
            request.post(url, request.createEntity(jsonObject.toString()),
                    new TypeToken<List<RelationDailyExpensesApplicationBill>>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Same path and body as loadWaitingBills for TRAVEL_APPLICATION, parsed as
    // RelationTravelApplicationBill instead.
    public void loadRelatedTravel(int page, int pageSize,
                                  final ResponseCallback<List<RelationTravelApplicationBill>> callback) {
        try {
            HttpRequest<List<RelationTravelApplicationBill>> request = new HttpRequest<List<RelationTravelApplicationBill>>(
                    context);
            request.setCallback(callback);
            request.setCacheable(false);
            String url = String.format(requireLogin(
                    "%1$s/business/tripreimbursedList", callback), "");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", page);
            jsonObject.put("pageSize", pageSize);
            request.post(url, request.createEntity(jsonObject.toString()),
                    new TypeToken<List<RelationTravelApplicationBill>>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // status must be non-null, since its value goes under cashAdvanceStatus. loadWaitingBills with
    // CASH_REPAYMENT calls a different path, newcashadvanceList, with that status fixed at 1.
    public void loadRelatedCashAdvances(ChooseCashAdvanceBillActivity.BillStatus status, int page,
                                        int pageSize,
                                        final ResponseCallback<List<RelationCashAdvanceBill>> callback) {
        try {
            HttpRequest<List<RelationCashAdvanceBill>> request = new HttpRequest<List<RelationCashAdvanceBill>>(
                    context);
            request.setCallback(callback);
            request.setCacheable(false);

            String url = String.format(requireLogin(
                    "%1$s/business/cashadvanceList", callback), "");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", page);
            jsonObject.put("pageSize", pageSize);
            jsonObject.put("cashAdvanceStatus", status.getValue());
            request.post(url, request.createEntity(jsonObject.toString()),
                    new TypeToken<List<RelationCashAdvanceBill>>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * @param bookId  预定id
     * @param traffic 交通方式
     * @param callback
     */
    public void loadTravelReserves(long bookId, int traffic,
                                   ResponseCallback<List<TravelReserve>> callback) {
        // bookId and traffic fill the second and third format arguments of the path; for example,
        // bookId 7 and traffic 2 fill the last two segments with 7 and 2. The body only carries
        // status 0.
        try {
            HttpRequest<List<TravelReserve>> request = new HttpRequest<List<TravelReserve>>(
                    context);
            request.setCallback(callback);
            request.setCacheable(false);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", 0);
            String url = String.format(requireLogin("%1$s/travelBook/%2$s/%3$s",
                    callback), "", bookId, traffic);
            request.post(url, request.createEntity(jsonObject.toString()),
                    new TypeToken<List<TravelReserve>>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Reads the first type argument of the callback class's generic superclass. For an anonymous
    // new ResponseCallback<CashAdvanceBill>() { ... } it returns CashAdvanceBill.class. If that
    // superclass is not parameterized, or its argument is itself a parameterized type such as
    // List<X>, one of the casts throws ClassCastException.
    public <T> Class<T> getResponseType(ResponseCallback<T> callback){
        Type type = callback.getClass().getGenericSuperclass();
        return (Class<T>) ((ParameterizedType)type).getActualTypeArguments()[0];
    }

    // Lets callers skip passing a Class, since the reply type is read from the callback. That
    // lookup runs outside any try, so a callback with no usable type argument throws straight to
    // the caller instead of receiving onFailure.
    public <T> void queryBusiness(int type, String uuId,
                                  ResponseCallback<T> callback){
        Class<T> clazz = getResponseType(callback);
        queryBusinessOfType(clazz, type, uuId, callback);
    }

    // Same as queryBusiness but for the saved-bill endpoint, with the same outside-the-try type
    // lookup.
    public <T> void querySavedBusiness(int type, String uuId,
                                       ResponseCallback<T> callback){
        Class<T> clazz = getResponseType(callback);
        querySavedBusinessOfType(clazz, type, uuId, callback);
    }


    // clazz decides how the reply is parsed, so it must match T. type and uuId are also passed to
    // String.format, but the template here names only %1$s and String.format ignores surplus
    // arguments, so they reach the server only through the JSON body.
    @SuppressWarnings("unchecked")
    public <T> void queryBusinessOfType(Class<T> clazz, int type, String uuId,
                                        ResponseCallback<T> callback) {
        try {
            HttpRequest<T> request = new HttpRequest<T>(context);
            request.setCallback(callback);
            String url = String.format(requireLogin(
                    "%1$s/business/queryBusiness", callback), "", type, uuId);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuId", uuId);
            jsonObject.put("type", type);
            request.post(url, request.createEntity(jsonObject.toString()), clazz);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Counterpart for bills in saved state: same body keys, the querySaveBusiness path, and no
    // extra format arguments.
    @SuppressWarnings("unchecked")
    public <T> void querySavedBusinessOfType(Class<T> clazz, int type, String uuId,
                                             ResponseCallback<T> callback) {
        try {
            HttpRequest<T> request = new HttpRequest<T>(context);
            request.setCallback(callback);
            String url = String.format(requireLogin("%1$s/business/querySaveBusiness", callback), "");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", type);
            jsonObject.put("uuId", uuId);
            request.post(url, request.createEntity(jsonObject.toString()), clazz);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Sends the bill as a nested object together with uuId; the type argument does not appear in
    // the body.
    public void updateBusiness(int type, String uuId, BaseBill bill,
                               ResponseCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            String url = String.format(requireLogin(
                    "%1$s/business/updateBusiness", callback), "");
            JSONObject jsonObject = new JSONObject();
            // The bill is turned into a JSON string by Gson and parsed back into a JSONObject, so
            // it nests as an object under businessBill instead of as one escaped string.
            jsonObject.put("businessBill", new JSONObject(new Gson().toJson(bill)));
            jsonObject.put("uuId", uuId);
            request.post(url, request.createEntity(jsonObject.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // The six updateX methods from here on add only a typed signature; each forwards its arguments
    // unchanged to updateBusiness.
    public void updateCashAdvance(int type, String uuId,
                                  CashAdvanceBill bill, ResponseCallback<String> callback) {
        updateBusiness(type, uuId, bill, callback);
    }

    public void updateDailyApplication(int type, String uuId,
                                       DailyExpensesApplicationBill bill,
                                       ResponseCallback<String> callback) {
        updateBusiness(type, uuId, bill, callback);
    }

    public void updateDailyClaim(int type, String uuId, DailyExpenseClaimBill bill,
                                 ResponseCallback<String> callback) {
        updateBusiness(type, uuId, bill, callback);
    }

    public void updateTravelClaim(int type, String uuId, TravelExpenseClaimBill bill,
                                  ResponseCallback<String> callback) {
        updateBusiness(type, uuId, bill, callback);
    }

    public void updateTravelApplication(int type, String uuId,
                                        TravelApplicationBill bill,
                                        ResponseCallback<String> callback) {
        updateBusiness(type, uuId, bill, callback);
    }

    public void updateAdvanceRepayment(int type, String uuId,
                                       AdvanceRepaymentBill bill, ResponseCallback<String> callback) {
        updateBusiness(type, uuId, bill, callback);
    }

    // STATUS_INFORM is routed to loadInformedBills, which posts the same page, pageSize, types,
    // userIds and remark keys but no status. Every other status goes to newflowbusinessList with
    // status.getCode(). A null status fails the equality test, reaches getCode, and ends in a 500
    // failure.
    public void loadApprovalBills(ApprovalActivity.ApprovalStatus status, int page,
                                  int pageSize, String types, String userIds, String billId,
                                  ResponseCallback<List<BusinessBillList>> callback) {
        if (status == ApprovalActivity.ApprovalStatus.STATUS_INFORM) {
            loadInformedBills(page, pageSize, types, userIds, billId, callback);
        } else {
            try {
                HttpRequest<List<BusinessBillList>> request = new HttpRequest<List<BusinessBillList>>(
                        context);
                request.setCallback(callback);
                request.setCacheable(false);
                String url = String
                        .format(requireLogin(
                                "%1$s/business/newflowbusinessList",
                                callback), "");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("page", page);
                jsonObject.put("pageSize", pageSize);
                jsonObject.put("status", status.getCode());
                jsonObject.put("types", types);
                jsonObject.put("userIds", userIds);
                jsonObject.put("remark", billId);
                request.post(url, request.createEntity(jsonObject.toString()),
                        new TypeToken<List<BusinessBillList>>() {
                        }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onFailure(500, ErrorMessages.getMessage(500));
                }
            }
        }
    }

    // Can also be called on its own. billId is sent under remark as in loadApprovalBills, and no
    // status key is included.
    public void loadInformedBills(int page,
                                  int pageSize, String types, String userIds, String billId,
                                  ResponseCallback<List<BusinessBillList>> callback) {
        try {
            HttpRequest<List<BusinessBillList>> request = new HttpRequest<List<BusinessBillList>>(
                    context);
            request.setCallback(callback);
            request.setCacheable(false);
            String url = String
                    .format(requireLogin(
                            "%1$s/business/newinformedList",
                            callback), "");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", page);
            jsonObject.put("pageSize", pageSize);
            jsonObject.put("types", types);
            jsonObject.put("userIds", userIds);
            jsonObject.put("remark", billId);
            request.post(url, request.createEntity(jsonObject.toString()),
                    new TypeToken<List<BusinessBillList>>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Lists the users tied to one bill's flow; the reply is parsed as a list of User.
    public void loadFlowUsers(String billId, ResponseCallback<List<User>> callback) {
        try {
            HttpRequest<List<User>> request = new HttpRequest<List<User>>(context);
            request.setCallback(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("billId", billId);
            String url = String.format(requireLogin(
                    "%1$s/flow/userList", callback), "");
            request.post(url, request.createEntity(jsonObject.toString()),
                    new TypeToken<List<User>>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Uses an HTTP PUT on the same supplieres/{id} path that deleteSupplier sends DELETE to. The
    // body is an empty JSON object, and the reply is typed as a String through a TypeToken.
    public void confirmSupplier(int supplierId, final ResponseCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<String>(
                    context);
            request.setCallback(callback);
            String url = String.format(requireLogin("%1$s/supplieres/%2$s",
                    callback), "", supplierId);
            JSONObject jsonObject = new JSONObject();
            request.put(url, request.createEntity(jsonObject.toString()),
                    new TypeToken<String>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // On success the result is not given to callback here; it goes to
    // StaticDataRepository.saveStaticData together with callback, so the repository decides when
    // the caller hears back. Failures are forwarded directly.
    public void loadStaticData(int sort, final ResponseCallback<StaticData> callback) {
        try {
            HttpRequest<StaticData> request = new HttpRequest<StaticData>(context);
            request.setCallback(new ResponseCallback<StaticData>() {
                @Override
                public void onSuccess(StaticData data) {
                    StaticDataRepository repository = StaticDataRepository.getInstance(context);
                    repository.saveStaticData(data, callback);
                }

                @Override
                public void onFailure(int code, String message) {
                    if(callback != null){
                        callback.onFailure(code, message);
                    }
                }
            });
            request.setCacheable(false);
            JSONObject jsonObject = new JSONObject();
            String url = String.format(requireLogin("%1$s/datas/queryDatas",
                    callback), "");
            request.post(url, request.createEntity(jsonObject.toString()), StaticData.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // No-cache list fetch with empty RequestParams; the reply is parsed as a list of
    // ApprovalMethod.
    public void loadApprovalMethods(ResponseCallback<List<ApprovalMethod>> callback) {
        try {
            HttpRequest<List<ApprovalMethod>> request = new HttpRequest<List<ApprovalMethod>>(context);
            request.setCallback(callback);
            String url = String.format(requireLogin("%1$s/applytypes/applytypesList", callback), "");
            request.post(url, new RequestParams(), new TypeToken<List<ApprovalMethod>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Chooses path and body by billType. The two application types send only page and pageSize,
    // while CASH_REPAYMENT also fixes cashAdvanceStatus at 1. All three replies are parsed as a
    // list of BillWaitList.
    public void loadWaitingBills(InvoiceConverter.BillType billType, int page, int pageSize, ResponseCallback<List<BillWaitList>> callback) {
        try {
            HttpRequest<List<BillWaitList>> request = new HttpRequest<List<BillWaitList>>(context);
            request.setCallback(callback);
            request.setCacheable(false);
            String url = null;
            JSONObject jsonObject = new JSONObject();
            switch (billType) {
                case DAILY_EXPENSES_APPLICATION:
                    url = String.format(requireLogin("%1$s/business/dailyexpenceList" , callback), "");
                    jsonObject.put("page", page);
                    jsonObject.put("pageSize", pageSize);
                    break;
                case TRAVEL_APPLICATION:
                    url = String.format(requireLogin("%1$s/business/tripreimbursedList", callback), "");
                    jsonObject.put("page", page);
                    jsonObject.put("pageSize", pageSize);
                    break;
                case CASH_REPAYMENT:
                    url = String.format(requireLogin("%1$s/business/newcashadvanceList", callback), "");
                    jsonObject.put("page", page);
                    jsonObject.put("pageSize", pageSize);
                    jsonObject.put("cashAdvanceStatus",1);
                    break;
                default:
                    break;
            }
            request.post(url, request.createEntity(jsonObject.toString()), new TypeToken<List<BillWaitList>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Paged trip-bill list filtered by billApprovalStatus. The template is passed to String.format
    // with no arguments, and the request is marked non-cacheable.
    public void loadTripBills(int billApprovalStatus, int page, int pageSize, ResponseCallback<List<BusinessBillList>> callback) {
        try {
            HttpRequest<List<BusinessBillList>> request = new HttpRequest<List<BusinessBillList>>(context);
            request.setCallback(callback);
            request.setCacheable(false);
            String url = String.format(requireLogin("business/businessTripList", callback));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("billApprovalStatus", billApprovalStatus);
            jsonObject.put("page", page);
            jsonObject.put("pageSize", pageSize);
            request.post(url, request.createEntity(jsonObject.toString()), new TypeToken<List<BusinessBillList>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Fetches one saved trip application by uuId, marked non-cacheable, and parses it as
    // SaveTravelApplicationBillDetail.
    public void loadSavedTravelBill(String uuId, ResponseCallback<SaveTravelApplicationBillDetail> callback) {
        try {
            HttpRequest<SaveTravelApplicationBillDetail> request = new HttpRequest<SaveTravelApplicationBillDetail>(context);
            request.setCallback(callback);
            request.setCacheable(false);
            String url = String.format(requireLogin("business/querySaveBusinessTrip", callback));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuId", uuId);
            request.post(url, request.createEntity(jsonObject.toString()), SaveTravelApplicationBillDetail.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Counterpart of loadSavedTravelBill for submitted trips: same uuId key, the queryBusinessTrip
    // path, and the reply parsed as SubmitedTravelApplicationBillDetail.
    public void loadSubmittedTravelBill(String id, ResponseCallback<SubmitedTravelApplicationBillDetail> callback) {
        try {
            HttpRequest<SubmitedTravelApplicationBillDetail> request = new HttpRequest<SubmitedTravelApplicationBillDetail>(context);
            request.setCallback(callback);
            request.setCacheable(false);
            String url = String.format(requireLogin("business/queryBusinessTrip", callback));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuId", id);
            request.post(url, request.createEntity(jsonObject.toString()), SubmitedTravelApplicationBillDetail.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Looks up ticket detail by a numeric id. Unlike the two trip-bill lookups above, this request
    // is not marked non-cacheable.
    public void loadTravelBook(int id, ResponseCallback<NewTravelBookDTO> callback) {
        try {
            HttpRequest<NewTravelBookDTO> request = new HttpRequest<NewTravelBookDTO>(context);
            request.setCallback(callback);
            String url = String.format(requireLogin("business/queryTravelBookTicketDetail", callback));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            request.post(url, request.createEntity(jsonObject.toString()), NewTravelBookDTO.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // Lists the expense bills linked to one trip. billTripId is sent in the JSON body, and the
    // reply is parsed as a list of ExpensesList.
    public void loadBillsByTrip(String billTripId, ResponseCallback<List<ExpensesList>> callback) {
        try {
            HttpRequest<List<ExpensesList>> request = new HttpRequest<List<ExpensesList>>(context);
            request.setCallback(callback);
            String url = String.format(requireLogin("bills/findByBillTripId", callback), billTripId);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("billTripId", billTripId);
            request.post(url, request.createEntity(jsonObject.toString()), new TypeToken<List<ExpensesList>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }
}
