/*
 * Answers currency lookups by code or by numeric id from two in-memory indexes seeded from
 * ExpensesController's currency list. It fetches the full list from BusinessApi only when a lookup
 * misses. Results reach the callback synchronously on a hit, or when the load finishes on a miss.
 * The singleton lasts until reset(), after which the next getInstance seeds the indexes again from
 * ExpensesController.
 */
package net.quanotec.app.yodoosaas.controller;

import android.content.Context;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.error.ActivityStack.ErrorMessages;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResponseCallback;
import net.quanotec.app.yodoosaas.entity.Currency;

public class CurrencyCache {
    private static CurrencyCache instance;

    private Context context;
    /**
     * Both indexes start with the same currencies, but each miss refreshes only the index being
     * searched.
     */
    private Map<String, Currency> currencyByCode = new HashMap<>();
    private SparseArray<Currency> currencyById = new SparseArray<>();

    private CurrencyCache(Context context) {
        this.context = context;
        for (Currency each : ExpensesController.getInstance(context).getCurrencies()) {
            currencyByCode.put(each.getCode(), each);
            currencyById.put(each.getId(), each);
        }
    }

    public static void reset() {
        instance = null;
    }

    public static CurrencyCache getInstance(Context context) {
        if (instance == null) {
            instance = new CurrencyCache(context);
        }
        return instance;
    }

    /**
     * A fetched list is merged into the code index only. If the code is still absent, the callback
     * gets failure 1004 with the message ErrorMessages holds for it. Load failures pass through
     * unchanged, and a null callback is allowed.
     */
    public void getCurrencyByCode(final String code, final ResponseCallback<Currency> callback) {
        Currency currency = currencyByCode.get(code);
        if (currency != null) {
            if (callback != null) {
                callback.onSuccess(currency);
            }
            return;
        }
        BusinessApi.getInstance(this.context).loadCurrencies(
                new ResponseCallback<List<Currency>>() {
                    @Override
                    public void onSuccess(List<Currency> data) {
                        for (Currency each : data) {
                            currencyByCode.put(each.getCode(), each);
                        }
                        Currency result = currencyByCode.get(code);
                        if (callback != null) {
                            if (result != null) {
                                callback.onSuccess(result);
                            } else {
                                callback.onFailure(1004, ErrorMessages.getMessage(1004));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        if (callback != null) {
                            callback.onFailure(errorCode, message);
                        }
                    }
                });
    }

    /**
     * Works like getCurrencyByCode but looks up by id, and a miss refreshes only the id index. A
     * fetched list without the id yields failure 1004.
     */
    public void getCurrencyById(final int id, final ResponseCallback<Currency> callback) {
        Currency currency = currencyById.get(id);
        if (currency != null) {
            if (callback != null) {
                callback.onSuccess(currency);
            }
            return;
        }
        BusinessApi.getInstance(this.context).loadCurrencies(new ResponseCallback<List<Currency>>() {
            @Override
            public void onSuccess(List<Currency> data) {
                for (Currency each : data) {
                    currencyById.put(each.getId(), each);
                }
                Currency result = currencyById.get(id);
                if (callback != null) {
                    if (result != null) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFailure(1004, ErrorMessages.getMessage(1004));
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (callback != null) {
                    callback.onFailure(errorCode, message);
                }
            }
        });
    }
}
