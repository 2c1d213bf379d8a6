/*
 * Keeps the local store of expense entries, their attached files, bill standards and reference
 * data such as server addresses, currencies, suppliers and cities, all through ORMLite DAOs from a
 * lazily created ExpensesDatabaseHelper. The data methods are synchronized on the single manager,
 * so reads and rewrites do not interleave. Most replace operations clear a table and re-insert the
 * given list, writing each parent row before its children, which get a back-reference set just
 * before insert. Failures are printed and swallowed, with list loaders then returning an empty
 * list and single-row lookups returning null; only replaceExpensesDetails lets SQLException
 * escape.
 */
package net.quanotec.app.yodoosaas.db;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.entity.BillStandard;
import net.quanotec.app.yodoosaas.entity.City;
import net.quanotec.app.yodoosaas.entity.CitySortModel;
import net.quanotec.app.yodoosaas.entity.Currency;
import net.quanotec.app.yodoosaas.entity.ExpensesDetail;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.entity.ExpensesStandard;
import net.quanotec.app.yodoosaas.entity.PostFile;
import net.quanotec.app.yodoosaas.entity.ServerAddress;
import net.quanotec.app.yodoosaas.entity.Supplier;

public class ExpensesDbManager {

    /**
     * Process-wide instance; release() sets it back to null.
     */
    private static ExpensesDbManager instance;
    /**
     * Created on the first getHelper call and nulled by release, so no database is opened until a
     * data method needs it.
     */
    private ExpensesDatabaseHelper expensesHelper;
    /**
     * Application context from the first getInstance call; contexts passed to later calls are
     * ignored once the instance exists.
     */
    private Context context;

    private ExpensesDbManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked creation: the outer null check skips locking on the common path, and the
     * inner one stops two threads that both saw null from building two managers.
     */
    public static ExpensesDbManager getInstance(Context context) {
        context = context.getApplicationContext();
        if (instance == null) {
            synchronized (ExpensesDbManager.class) {
                if (instance == null) {
                    instance = new ExpensesDbManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Clears PostFile before ExpensesDetail, and only when the helper reports open, then inserts
     * each detail followed by its files so savePostFiles links them to the row just created. A
     * create failure propagates as SQLException after the rows inserted so far.
     */
    public synchronized void replaceExpensesDetails(List<ExpensesDetail> list) throws SQLException {
        ConnectionSource connectionSource = getHelper().getConnectionSource();
        if (getHelper().isOpen()) {
            TableUtils.clearTable(connectionSource, PostFile.class);
            TableUtils.clearTable(connectionSource, ExpensesDetail.class);
        }
        Dao<ExpensesDetail, Integer> dao = getHelper().getExpensesDetailDao();
        for (ExpensesDetail detail : list) {
            dao.create(detail);
            savePostFiles(detail, detail.getFiles());
        }
    }

    public synchronized List<ExpensesDetail> loadExpensesDetails() {
        List<ExpensesDetail> expensesList = null;
        try {
            // Passing false orders descending, so the most recently updated entry comes first.
            expensesList = getHelper().getExpensesDetailDao().queryBuilder().orderBy("updateOn", false).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns an empty list rather than null when the query fails, so callers can iterate
        // without a check.
        return expensesList == null ? new ArrayList<ExpensesDetail>() : expensesList;
    }

    public synchronized void deleteExpensesDetail(int _id) {
        try {
            // Removes the attached files linked by bookId before the detail itself, so no file row
            // is left pointing at a removed entry.
            DeleteBuilder<PostFile, ?> deleteBuilder1 = getHelper().getDao(PostFile.class).deleteBuilder();
            deleteBuilder1.where().eq("bookId", _id);
            deleteBuilder1.delete();

            getHelper().getExpensesDetailDao().deleteById(_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up by the local primary key _id; findExpensesDetail below instead matches the separate
     * id column and returns the first hit.
     */
    public synchronized ExpensesDetail getExpensesDetail(int _id) {
        ExpensesDetail detail = null;
        try {
            detail = getHelper().getExpensesDetailDao().queryForId(_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    public synchronized ExpensesDetail findExpensesDetail(int id) {
        Where<ExpensesDetail, Integer> where;
        ExpensesDetail detail = null;
        try {
            where = getHelper().getExpensesDetailDao().queryBuilder().where();
            detail = where.eq("id", id).queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    /**
     * Selects rows with isUpdate false and saveStatus 0.
     */
    public synchronized List<ExpensesDetail> loadUnsyncedExpenses() {
        return queryExpensesDetails(false, 0);
    }

    /**
     * Selects rows with isUpdate true and saveStatus 1, the counterpart of loadUnsyncedExpenses.
     */
    public synchronized List<ExpensesDetail> loadUpdatedExpenses() {
        return queryExpensesDetails(true, 1);
    }

    /**
     * Both conditions must match; on a query failure the caller gets an empty list.
     */
    private synchronized List<ExpensesDetail> queryExpensesDetails(boolean isUpdate, int saveStatus) {
        Where<ExpensesDetail, Integer> where;
        List<ExpensesDetail> detailList = null;
        try {
            where = getHelper().getExpensesDetailDao().queryBuilder().where();
            detailList = where.eq("isUpdate", isUpdate).and().eq("saveStatus", saveStatus).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (detailList == null) {
            detailList = new ArrayList<>();
        }
        return detailList;
    }

    /**
     * Updates the detail row, then replaces its files wholesale: every file whose bookId is this
     * _id is deleted and the detail's current list is re-inserted, so dropped attachments
     * disappear and kept ones get new rows.
     */
    public synchronized void updateExpensesDetail(ExpensesDetail detail) {
        try {
            getHelper().getExpensesDetailDao().update(detail);

            DeleteBuilder<PostFile, ?> deleteBuilder = getHelper().getDao(PostFile.class).deleteBuilder();
            deleteBuilder.where().eq("bookId", detail.get_id());
            deleteBuilder.delete();

            savePostFiles(detail, detail.getFiles());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same clear-then-insert pattern as replaceExpensesDetails, with BillStandard cleared first
     * and each standard inserted before its bill standards; here errors are printed rather than
     * thrown.
     */
    public synchronized void replaceExpensesStandards(List<ExpensesStandard> list) {
        try {
            ConnectionSource connectionSource = getHelper().getConnectionSource();
            if (getHelper().isOpen()) {
                TableUtils.clearTable(connectionSource, BillStandard.class);
                TableUtils.clearTable(connectionSource, ExpensesStandard.class);
            }
            Dao<ExpensesStandard, Integer> dao = getHelper().getDao(ExpensesStandard.class);
            for (ExpensesStandard standard : list) {
                dao.create(standard);
                saveBillStandards(standard, standard.getBillStandards());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized List<ExpensesStandard> loadExpensesStandards() {
        return loadAll(ExpensesStandard.class);
    }

    /**
     * Sets the owning standard on each item before insert so loadBillStandards can find it by
     * standardId.
     */
    public synchronized void saveBillStandards(ExpensesStandard standard, List<BillStandard> list) {
        try {
            Dao<BillStandard, Integer> dao = getHelper().getDao(BillStandard.class);
            for (BillStandard billStandard : list) {
                billStandard.setStandard(standard);
                dao.create(billStandard);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized List<BillStandard> loadBillStandards(int standardId) {
        List<BillStandard> list = null;
        try {
            Where<BillStandard, ?> where = getHelper().getDao(BillStandard.class)
                    .queryBuilder().where();
            list = where.eq("standardId", standardId).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list == null ? new ArrayList<BillStandard>() : list;
    }

    //===============================基础数据=================================//

    public synchronized void replaceServerAddresses(List<ServerAddress> list) {
        // Full table swap: any address not in the new list is gone afterwards, and an empty list
        // leaves the table empty.
        replaceAll(list, ServerAddress.class);
    }

    public synchronized List<ServerAddress> loadServerAddresses() {
        return loadAll(ServerAddress.class);
    }

    public synchronized void replaceCurrencies(List<Currency> list) {
        replaceAll(list, Currency.class);
    }

    public synchronized List<Currency> loadCurrencies() {
        return loadAll(Currency.class);
    }

    public synchronized void replaceSuppliers(List<Supplier> list) {
        replaceAll(list, Supplier.class);
    }

    public synchronized List<Supplier> loadSuppliers() {
        return loadAll(Supplier.class);
    }

    //===============================基础数据=================================//

    public synchronized void savePostFiles(ExpensesDetail detail, List<PostFile> list) {
        try {
            Dao<PostFile, Integer> dao = getHelper().getDao(PostFile.class);
            // A null list throws inside the try and is only printed, so nothing is saved.
            for (PostFile file : list) {
                // A null or zero-length url stores saveStatus 0 and any other url stores 1.
                if (TextUtils.isEmpty(file.getUrl())) {//未同步
                    file.setSaveStatus(0);
                } else {//保存
                    file.setSaveStatus(1);
                }
                // Links the file to its detail so loadPostFiles and the delete paths can find it
                // by bookId.
                file.setExpensesDetail(detail);
                dao.create(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized List<PostFile> loadPostFiles(int bookId) {
        List<PostFile> list = null;
        try {
            Where<PostFile, ?> where = getHelper().getDao(PostFile.class).queryBuilder().where();
            list = where.eq("bookId", bookId).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list == null ? new ArrayList<PostFile>() : list;
    }

    /**
     * Replaces only the children of one parent: rows with this parentCode are deleted, then each
     * city is stamped with it and inserted, leaving other parents' cities untouched.
     */
    public synchronized void replaceCities(String parentCode, List<City> cities) {
        try {
            Dao<City, Integer> dao = getHelper().getDao(City.class);

            DeleteBuilder<City, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("parentCode", parentCode);
            deleteBuilder.delete();

            for (City city : cities) {
                city.setParentCode(parentCode);
                dao.create(city);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized List<City> loadCities(String parentCode) {
        List<City> list = null;
        try {
            Where<City, ?> where = getHelper().getDao(City.class).queryBuilder().where();
            list = where.eq("parentCode", parentCode).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list == null ? new ArrayList<City>() : list;
    }

    public synchronized void replaceCitySortModels(List<CitySortModel> sourceDateList) {
        replaceAll(sourceDateList, CitySortModel.class);
    }

    public synchronized List<CitySortModel> loadCitySortModels() {
        return loadAll(CitySortModel.class);
    }

    /**
     * Returns the first row whose code matches, or null when none match or the query fails.
     */
    public synchronized CitySortModel findCitySortModel(String code) {
        CitySortModel citySortModel = null;
        try {
            Where<CitySortModel, ?> where = getHelper().getDao(CitySortModel.class)
                    .queryBuilder().where();
            citySortModel = where.eq("code", code).queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return citySortModel;
    }

    /**
     * Builds list rows from loadExpensesDetails, keeping its newest-first order; _id is copied
     * with a setter because the constructor does not take it.
     */
    public synchronized List<ExpensesList> loadExpensesList() {
        List<ExpensesList> expensesLists = new ArrayList<>();
        List<ExpensesDetail> expensesDetails = loadExpensesDetails();
        if (expensesDetails != null) {
            for (ExpensesDetail detail : expensesDetails) {
                ExpensesList expensesList = new ExpensesList(detail.getId(), detail.getStatus(),
                        detail.getAmount(), detail.getRemark(), detail.getCurrencyCode(),
                        detail.getTempType(), detail.getCreatedOn(), detail.getUpdateOn(),
                        detail.getSaveStatus(), detail.getCostProjectName(), detail.getTempName());
                expensesList.set_id(detail.get_id());
                expensesLists.add(expensesList);
            }
        }
        return expensesLists;
    }

    /**
     * Generic clear-and-insert used by the reference-data methods; unlike the detail and standard
     * variants it clears without checking isOpen first.
     */
    public synchronized <T> void replaceAll(List<T> list, Class<T> tClass) {
        try {
            TableUtils.clearTable(getHelper().getConnectionSource(), tClass);
            Dao<T, Integer> dao = getHelper().getDao(tClass);
            for (T t : list) {
                dao.create(t);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every row of the class's table, or an empty list on failure.
     */
    public synchronized <T> List<T> loadAll(Class<T> tClass) {
        List<T> list = null;
        try {
            list = getHelper().getDao(tClass).queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list == null ? new ArrayList<T>() : list;
    }

    /**
     * Closes the helper and drops both references, so the next getInstance builds a fresh manager
     * whose helper is created again on demand.
     */
    public void release() {
        getHelper().close();
        expensesHelper = null;
        instance = null;
    }

    /**
     * Creates the helper on first use from the stored application context; every data method
     * reaches the database through here.
     */
    public ExpensesDatabaseHelper getHelper() {
        if (expensesHelper == null) {
            expensesHelper = ExpensesDatabaseHelper.getInstance(context);
        }
        return expensesHelper;
    }

}
