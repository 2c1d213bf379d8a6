/*
 * Maps the numeric bill type ids carried by BusinessBillList objects to display entries and to the
 * activities that create or show each bill. A singleton builds a list of BillCate entries by
 * pairing each string of the bill_cates resource array with the icon and BillCateType at the same
 * index. It then indexes those entries and types by id in static SparseArrays. Every getInstance
 * call after the first clears and rebuilds these shared tables, so the context passed last
 * supplies their strings. The open methods resolve the type id through getCateType, pick an
 * activity class in a switch, and pass a Bundle with keys such as "type" and "uuid" to
 * BaseActivity.openActivity.
 */
package net.quanotec.app.yodoosaas.controller;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.AdvanceRepaymentBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.AdvanceRepaymentDetailActivity;
import net.quanotec.app.yodoosaas.activity.ApprovalActivity;
import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.BaseBillDetailActivity;
import net.quanotec.app.yodoosaas.activity.CashAdvanceBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.CashAdvanceBillDetailActivity;
import net.quanotec.app.yodoosaas.activity.CreateAskforleaveActivity;
import net.quanotec.app.yodoosaas.activity.CreateWorkOTActivity;
import net.quanotec.app.yodoosaas.activity.DailyExpensesApplicationBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.DailyExpensesApplicationDetailActivity;
import net.quanotec.app.yodoosaas.activity.DailyExpensesClaimBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.DailyExpensesClaimDetailActivity;
import net.quanotec.app.yodoosaas.activity.TravelApplicationBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.TravelApplicationDetailActivity;
import net.quanotec.app.yodoosaas.activity.TravelExpensesClaimBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.TravelExpensesClaimDetailActivity;
import net.quanotec.app.yodoosaas.constant.InvoiceConverter;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;

public class BillCateManager {

	/**
	 * Each constant carries the id that bills use. The ids follow neither the declaration order
	 * nor the order of the icon and type arrays, so code must look a type up by getCateId. For
	 * example, DAILY_EXPENSES_APPLICATION is third in the arrays but has id 5.
	 */
	public enum BillCateType {
        TRAVEL_APPLICATION(0),
        CASH_ADVANCE(1),
        DAILY_EXPENSES_APPLICATION(5),
        TRAVEL_EXPENSES_CLAIM(3),
        ADVANCE_REPAYMENT(2),
        DAILY_EXPENSES_CLAIM(4),
        LEAVE_ASK(6),
        WORK_OVER_TIME(7);

        private int cateId;

        private BillCateType(int cateId) {
            this.cateId = cateId;
        }

        public int getCateId() {
            return cateId;
        }
    }
	
	/**
	 * Every getInstance call after the first replaces this instance rather than reusing it.
	 */
	private static BillCateManager instance;
	
	// 报销单图标
	private final static int[] cateIcons = {
			R.drawable.img_business_application_form,
			R.drawable.img_cash_advance,
			R.drawable.img_daily_expense_application_form,
			R.drawable.img_travel_expense_reimbursement,
			R.drawable.img_advance_repayment,
			R.drawable.img_daily_expense_report,
			R.drawable.ic_askforleave,
			R.drawable.ic_workovertime
	};


    // 与图标一一对应的报销单类型
    private final static BillCateType[] cateTypes = {
        BillCateType.TRAVEL_APPLICATION,
        BillCateType.CASH_ADVANCE,
        BillCateType.DAILY_EXPENSES_APPLICATION,
        BillCateType.TRAVEL_EXPENSES_CLAIM,
        BillCateType.ADVANCE_REPAYMENT,
        BillCateType.DAILY_EXPENSES_CLAIM,
        BillCateType.LEAVE_ASK,
        BillCateType.WORK_OVER_TIME
    };

    // 按类型ID索引的报销单类型
    private final static SparseArray<BillCateType> cateTypeById = new SparseArray<BillCateType>();

	// 按类型ID索引的报销单
	private final static SparseArray<BillCate> cateById = new SparseArray<BillCate>();
	
	// 报销单列表
	private final static List<BillCate> cates = new ArrayList<BillCate>();
	
	/**
	 * Read only by getCates, to fetch the bill_cates string array while the list is built.
	 */
	private Context context;	
	
	/**
	 * Runs getCates, which builds the list the first time or after getInstance has cleared it.
	 * Each entry is then keyed by its id, so findCate and getClaimCates can fetch it directly.
	 */
	private BillCateManager(Context context) {
		this.context = context;
		
		for (BillCate cate : getCates()) {
			cateById.put(cate.getCate(), cate);
		}		
	}
	
	/**
	 * The first call only constructs. Each later call empties the static list and id map before
	 * constructing again; otherwise getCates would return the old list and the new context would
	 * never be read. Older instances share the same static tables, so they also see the rebuilt
	 * entries.
	 */
	public final static BillCateManager getInstance(
			Context context) {
		if (instance == null) {
			instance = new BillCateManager(context);
		} else {
			cates.clear();
			cateById.clear();
			instance = new BillCateManager(context);
		}

		return instance;
	}
	
	/**
	 * Returns null when no entry has that id, for example an id above 7, or one whose string was
	 * absent from the resource array.
	 */
	public BillCate findCate(int cate) {
		return cateById.get(cate);
	}
	
	/**
	 * Once built, the cached list is returned as it is, so callers receive the shared list and not
	 * a copy. The bill_cates array must have at most eight entries, in the same order as the icon
	 * and type arrays. A longer array indexes past the end of those arrays, and a shorter one
	 * leaves the trailing types, such as WORK_OVER_TIME, without entries.
	 */
	public List<BillCate> getCates() {
		if (cates.size() > 0) {
			return cates;
		}

        final String[] cateTexts = context.getResources().getStringArray(
                R.array.bill_cates);

		// Index i ties three sources together: string i names the type at cateTypes[i] and uses
		// the icon at cateIcons[i]. For i = 2 that is the third string with
		// DAILY_EXPENSES_APPLICATION, stored under id 5.
		for (int i = 0; i < cateTexts.length; i++) {
            BillCateType type = cateTypes[i];

			String cateText = cateTexts[i];
			
			BillCate cate = new BillCate();		
			cate.setIcon(cateIcons[i]);
			cate.setName(cateText);
			cate.setCate(type.getCateId());
			cates.add(cate);

            // cateTypeById is filled only while the list is built and is never cleared.
            cateTypeById.put(type.getCateId(), type);
		}
		
		return cates;
	}

    /**
     * Calls getCates first so that cateTypeById is filled even if no list has been built yet. An
     * id that was never filled in returns null.
     */
    public BillCateType getCateType(int typeId) {
        getCates();
        return cateTypeById.get(typeId);
    }

	/**
	 * Always returns two elements: the travel expense claim (id 3), then the daily expense claim
	 * (id 4). An element is null if that id has no entry in cateById.
	 */
	public List<BillCate> getClaimCates() {
		List<BillCate> list = new ArrayList<BillCate>();

        list.add(cateById.get(BillCateType.TRAVEL_EXPENSES_CLAIM.getCateId()));
        list.add(cateById.get(BillCateType.DAILY_EXPENSES_CLAIM.getCateId()));
		
		return list;
	}


    /**
     * Opens the create screen for the bill's type and passes its type id and uuid. The bill's type
     * must map to a BillCateType, because a switch on a null enum reference throws
     * NullPointerException.
     */
    public void openCreateBill(BaseActivity activity, BusinessBillList object) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", object.getType());
        bundle.putString("uuid", object.getUuid());

        // This goes through getInstance, so each call rebuilds the shared tables from this
        // activity's resources.
        BillCateManager cateManager=BillCateManager.getInstance(activity);
        BillCateType cateType=cateManager.getCateType(object.getType());
        switch (cateType){
            case TRAVEL_APPLICATION:
                activity.openActivity(TravelApplicationBillCreateActivity.class, bundle);
                break;
            case TRAVEL_EXPENSES_CLAIM:
                activity.openActivity(TravelExpensesClaimBillCreateActivity.class, bundle);
                break;
            case CASH_ADVANCE:
                activity.openActivity(CashAdvanceBillCreateActivity.class, bundle);
                break;
            case ADVANCE_REPAYMENT:
                activity.openActivity(AdvanceRepaymentBillCreateActivity.class, bundle);
                break;
            case DAILY_EXPENSES_APPLICATION:
                activity.openActivity(DailyExpensesApplicationBillCreateActivity.class, bundle);
                break;
            case DAILY_EXPENSES_CLAIM:
                activity.openActivity(DailyExpensesClaimBillCreateActivity.class,bundle);
                break;
            case LEAVE_ASK:
                activity.openActivity(CreateAskforleaveActivity.class,bundle);
                break;
            case WORK_OVER_TIME:
                activity.openActivity(CreateWorkOTActivity.class,bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Behaves as openDetailWithBundle with no extra bundle. No "status" key is then present, so
     * leave and overtime bills get no mode key.
     */
    public void openDetail(BaseActivity activity, BusinessBillList object,
                           BaseBillDetailActivity.LookType lookType) {
        openDetailWithBundle(activity, object, lookType, null);
    }

    /**
     * The built bundle names the target class under "class". The bill itself is added under
     * "object" after the build, so the detail screen receives the whole BusinessBillList.
     */
    public void openDetailWithBundle(BaseActivity activity, BusinessBillList object,
                           BaseBillDetailActivity.LookType lookType,Bundle bundle) {
        Bundle newBundle = buildDetailBundle(activity, object.getType(), object.getUuid(), object
                .getUpdateOn(), object.getCreateBy(), lookType,bundle);
        newBundle.putSerializable("object", object);
        activity.openActivity((Class<?>) newBundle.getSerializable("class"), newBundle);
    }

    /**
     * Builds a BusinessBillList from separate fields for callers that have none. The constructor
     * takes createBy, uuid, type, time, updateBy, an order that differs from this method's
     * parameters. updateBy goes only into that object, not into the bundle keys.
     */
    public void openDetailFromFields(BaseActivity activity, int type, String uuid, long time, int
            createBy,int updateBy,
                                     BaseBillDetailActivity.LookType lookType, Bundle bundle) {
        Bundle newBundle = buildDetailBundle(activity, type, uuid, time, createBy, lookType, bundle);
        BusinessBillList object = new BusinessBillList(createBy, uuid, type, time,updateBy);
        newBundle.putSerializable("object", object);
        activity.openActivity((Class<?>) newBundle.getSerializable("class"), newBundle);
    }

    /**
     * Works on a copy of inBundle, so the caller's bundle keeps its own mappings. The five keys
     * written next overwrite any entries of the same name copied from it. clazz starts as null and
     * is set by the case matching the resolved type; the result is stored under "class".
     */
    public Bundle buildDetailBundle(Context activity, int type, String uuid, long time, int
            createBy, BaseBillDetailActivity
            .LookType lookType,
                                    Bundle inBundle) {
        Class<?> clazz = null;
        Bundle bundle;
        if(inBundle==null){
            bundle = new Bundle();
        }else{
            bundle = new Bundle(inBundle);
        }
        bundle.putSerializable("lookType", lookType);
        bundle.putInt("type", type);
        bundle.putString("uuid", uuid);
        bundle.putLong("time", time);
        bundle.putInt("createBy", createBy);
        BillCateManager cateManager=BillCateManager.getInstance(activity);
        BillCateType cateType=cateManager.getCateType(type);
        switch (cateType){
            case TRAVEL_APPLICATION:
                clazz = TravelApplicationDetailActivity.class;
                break;
            case TRAVEL_EXPENSES_CLAIM:
                clazz = TravelExpensesClaimDetailActivity.class;
                break;
            case CASH_ADVANCE:
                clazz = CashAdvanceBillDetailActivity.class;
                break;
            case ADVANCE_REPAYMENT:
                clazz = AdvanceRepaymentDetailActivity.class;
                break;
            case DAILY_EXPENSES_APPLICATION:
                clazz = DailyExpensesApplicationDetailActivity.class;
                break;
            case DAILY_EXPENSES_CLAIM:
                clazz = DailyExpensesClaimDetailActivity.class;
                break;
            case LEAVE_ASK:
                clazz = CreateAskforleaveActivity.class;
                // This reads from the copy, so opening a leave bill through openDetail, which
                // passes null, leaves the status null.
                ApprovalActivity.ApprovalStatus askforleaveStatus = (ApprovalActivity
                        .ApprovalStatus) bundle
                        .getSerializable("status");
                // A status waiting for approval opens the leave screen in APPROVE mode, and the
                // inform and approved statuses open it in QUERY mode. Each of these three also
                // passes the uuid as "detail_id". Any other status, including null, adds neither
                // key.
                if(askforleaveStatus== ApprovalActivity.ApprovalStatus.STATUS_WAIT_APPROVAL){
                    bundle.putSerializable("aflStatus", InvoiceConverter.OperationType.APPROVE);
                    bundle.putString("detail_id",uuid);
                    clazz = CreateAskforleaveActivity.class;
                }else if(askforleaveStatus== ApprovalActivity.ApprovalStatus.STATUS_INFORM){
                    bundle.putSerializable("aflStatus", InvoiceConverter.OperationType.QUERY);
                    bundle.putString("detail_id",uuid);
                    clazz = CreateAskforleaveActivity.class;
                }else if(askforleaveStatus== ApprovalActivity.ApprovalStatus.STATUS_APPROVED){
                    bundle.putSerializable("aflStatus", InvoiceConverter.OperationType.QUERY);
                    bundle.putString("detail_id",uuid);
                    clazz = CreateAskforleaveActivity.class;
                }
                break;
            case WORK_OVER_TIME:
                clazz = CreateWorkOTActivity.class;
                // The approval status is read from the copy under "status"; a null inBundle
                // leaves it null.
                ApprovalActivity.ApprovalStatus wotStatus = (ApprovalActivity
                        .ApprovalStatus) bundle
                        .getSerializable("status");
                // Splits the same three ways as the leave branch, but writes
                // InvoiceConverter.AccessType values under "wotStatus". Waiting for approval gives
                // APPROVE, inform or approved gives QUERY, and any other status adds no extra
                // keys.
                if(wotStatus== ApprovalActivity.ApprovalStatus.STATUS_WAIT_APPROVAL){
                    bundle.putSerializable("wotStatus", InvoiceConverter.AccessType.APPROVE);
                    bundle.putString("detail_id",uuid);
                    clazz = CreateWorkOTActivity.class;
                }else if(wotStatus== ApprovalActivity.ApprovalStatus.STATUS_INFORM){
                    bundle.putSerializable("wotStatus", InvoiceConverter.AccessType.QUERY);
                    bundle.putString("detail_id",uuid);
                    clazz = CreateWorkOTActivity.class;
                }else if(wotStatus== ApprovalActivity.ApprovalStatus.STATUS_APPROVED){
                    bundle.putSerializable("wotStatus", InvoiceConverter.AccessType.QUERY);
                    bundle.putString("detail_id",uuid);
                }
                break;
            default:
                break;
        }
        // Class objects are Serializable, which lets the class travel in the bundle.
        // openDetailWithBundle and openDetailFromFields read it back with a cast.
        bundle.putSerializable("class", clazz);
        return bundle;
    }

}
