/*
 * Builds the expense-category picker. It maps each CostType to a display entry with a name and
 * icon, counts how often the current user picks each type, and chooses which categories to show.
 * The constructor calls initCostCates, which fills the static costCateMap and drawable table.
 * Per-user pick counts live in a SharedPreferences file named after the current user's Easemob id;
 * getInstance clears the cached preferences on every call, so the next count access opens the file
 * for whoever is current. A category appears only when ExpenseController reports a bill standard
 * for it, and lists are ordered by pick count, most-picked first.
 */
package net.quanotec.app.yodoosaas.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseIntArray;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.BillStandard;
import net.quanotec.app.yodoosaas.entity.CostCate;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.fragment.BusinessEntertainmentFragment;
import net.quanotec.app.yodoosaas.fragment.CarRentalFeeFragment;
import net.quanotec.app.yodoosaas.fragment.CityTrafficFragment;
import net.quanotec.app.yodoosaas.fragment.ConferenceFragment;
import net.quanotec.app.yodoosaas.fragment.GiftFeeFragment;
import net.quanotec.app.yodoosaas.fragment.OfficeExpensesFragment;
import net.quanotec.app.yodoosaas.fragment.OilCardRechargeFragment;
import net.quanotec.app.yodoosaas.fragment.OtherExpensesFragment;
import net.quanotec.app.yodoosaas.fragment.OutsideTrafficFragment;
import net.quanotec.app.yodoosaas.fragment.PhysicalExaminationFragment;
import net.quanotec.app.yodoosaas.fragment.TravelFormFragment;
import net.quanotec.app.yodoosaas.fragment.RentChargeFragment;
import net.quanotec.app.yodoosaas.fragment.TeamBuildingFeeFragment;
import net.quanotec.app.yodoosaas.fragment.TrainingExpenseFragment;
import net.quanotec.app.yodoosaas.fragment.TransportationAllowanceFragment;
import net.quanotec.app.yodoosaas.fragment.VehicleInsurancePremiumFragment;
import net.quanotec.app.yodoosaas.fragment.VehicleUseFragment;
import net.quanotec.app.yodoosaas.fragment.VehicleMaintenanceFeeFragment;
import net.quanotec.app.yodoosaas.fragment.WorkingMealAllowanceFragment;
import net.quanotec.app.yodoosaas.fragment.ExternalLaborFeeFragment;
import net.quanotec.app.yodoosaas.fragment.MobilePhoneFeeFragment;
import net.quanotec.app.yodoosaas.fragment.HotelExpenseFragment;
import net.quanotec.app.yodoosaas.fragment.MissionAllowanceFragment;
import net.quanotec.app.yodoosaas.fragment.CostFormFragment;

public class CostCateManager {
    private static CostCateManager instance;

    private Context context;
    private SharedPreferences preferences;
    /**
     * initCostCates inserts entries in CostType declaration order, and the linked map keeps that
     * order. This order decides how ties fall when lists are sorted.
     */
    private static final Map<Integer, CostCate> costCateMap = new LinkedHashMap<>();
    /**
     * Maps a CostType id to the drawable at the same declaration index; getDrawableRes reads from
     * it.
     */
    private static final SparseIntArray userCounts = new SparseIntArray();
    /**
     * Indexed by CostType declaration position, not by id. It needs at least one entry per enum
     * constant, in declaration order, or initCostCates goes out of bounds. The last entry belongs
     * to MORE.
     */
    private static final int[] drawableResIds = new int[]{
            R.drawable.img_city_traffic,
            R.drawable.img_outside_traffic,
            R.drawable.img_hotel_expense,
            R.drawable.img_mobile_phone_fee,
            R.drawable.img_business_entertainment,
            R.drawable.img_team_building_fee,
            R.drawable.img_external_labor_service_fee,
            R.drawable.img_missionallowance,
            R.drawable.img_transportation_allowance,
            R.drawable.img_working_meal_allowance,
            R.drawable.img_office_expenses,
            R.drawable.img_vehicle_insurance_premium,
            R.drawable.img_vehicle_use,
            R.drawable.img_vehicle_maintenance_fee,
            R.drawable.img_rent_charge,
            R.drawable.img_coferemce,
            R.drawable.img_gift_fee,
            R.drawable.img_training_expense,
            R.drawable.img_car_rental_fee,
            R.drawable.img_private_utilities,
            R.drawable.img_physical_examination_fee,
            R.drawable.img_oil_card_recharge,
            R.drawable.img_other_expenses,
            R.drawable.btn_cost_cate_more
    };

    /**
     * Used as the fallback list when the user has picked nothing yet; entries without a bill
     * standard are still filtered out.
     */
    private static final CostType[] defaultCostTypes = new CostType[]{
            CostType.CITY_TRAFFIC,
            CostType.OUTSIDE_TRAFFIC,
            CostType.HOTEL_EXPENSE,
            CostType.MOBILE_PHONE_FEE,
            CostType.BUSINESS_ENTERTAINMENT,
            CostType.TRANSPORTATION_ALLOWANCE,
            CostType.MISSIONALLOWANCE,
    };

    private CostCateManager(Context context) {
        this.context = context;
        initCostCates();
    }

    /**
     * The context is used only on the first call, which creates the instance. Clearing preferences
     * on every call makes the next count access reopen the per-user file, for example after a user
     * switch.
     */
    public static CostCateManager getInstance(Context context) {
        if (instance == null) {
            instance = new CostCateManager(context);
        }
        instance.preferences = null;
        return instance;
    }

    /**
     * Throws NullPointerException if initCostCates created no entry for the type, which happens
     * when the cost_cate array is shorter than the enum.
     */
    public int getCategoryType(CostType costType) {
        return getCostCate(costType).getType();
    }

    public CostType getCostTypeById(int id) {
        return getCostCateById(id).getCostType();
    }

    public CostCate getCostCate(CostType costType) {
        return getCostCateById(costType.getId());
    }

    /**
     * A category is available only when the bill-standard map has an entry for its category type.
     * A null map makes every category unavailable.
     */
    public boolean hasStandard(CostType costType) {
        Map<Integer, Map<String, BillStandard>> standardMap = ExpenseController.getInstance(context).getBillStandards();
        return standardMap != null && standardMap.containsKey(getCategoryType(costType));
    }

    /**
     * Types not listed here, such as MORE, get the common standard label. OUTSIDE_TRAFFIC and
     * CITY_TRAFFIC return the same label.
     */
    public int getStandardLabelRes(CostType costType) {
        int res;
        switch (costType) {
            case OUTSIDE_TRAFFIC:
                res = R.string.lable_city_traffic;
                break;
            case CITY_TRAFFIC:
                res = R.string.lable_city_traffic;
                break;
            case HOTEL_EXPENSE:
                res = R.string.lable_hotel_standard;
                break;
            case BUSINESS_ENTERTAINMENT:
                res = R.string.lable_business_standard;
                break;
            case MOBILE_PHONE_FEE:
                res = R.string.lable_mobile_standard;
                break;
            case TEAM_BUILDING_FEE:
                res = R.string.lable_team_standard;
                break;
            case EXTERNAL_LABOR_SERVICE_FEE:
                res = R.string.lable_labor_service_standard;
                break;
            case TRANSPORTATION_ALLOWANCE:
                res = R.string.lable_transportion_standard;
                break;
            case MISSIONALLOWANCE:
                res = R.string.lable_missionallowance_standard;
                break;
            case WORKING_MEAL_ALLOWANCE:
                res = R.string.lable_work_meal_standard;
                break;
            case OFFICE_EXPENSES:
                res = R.string.lable_office_standard;
                break;
            case VEHICLE_INSURANCE_PREMIUM:
                res = R.string.lable_vehicle_insurance_standard;
                break;
            case VEHICLE_MAINTENANCE_FEE:
                res = R.string.lable_vehicle_maintenance_standard;
                break;
            case VEHICLE_USER:
                res = R.string.lable_vehicle_use_standard;
                break;
            case RENT_CHARGE:
                res = R.string.lable_rent_charge_standard;
                break;
            case COFEREMCE:
                res = R.string.lable_coferemce_standard;
                break;
            case GIFT_FEE:
                res = R.string.lable_gift_standard;
                break;
            case TRAINING_EXPENSE:
                res = R.string.lable_training_standard;
                break;
            case CAR_RENTAL_FEE:
                res = R.string.lable_car_rental_standard;
                break;
            case PRIVATE_UTILITIES:
                res = R.string.lable_private_utilitis_standard;
                break;
            case PHYSICAL_EXAMINATION_FEE:
                res = R.string.lable_physical_standard;
                break;
            case OIL_CARD_RECAHRGE:
                res = R.string.lable_oil_card_standard;
                break;
            case OTHER_EXPENSES:
                res = R.string.lable_common_standard;
                break;
            default:
                res = R.string.lable_common_standard;
                break;
        }
        return res;
    }

    /**
     * Returns the drawable stored for the id, or 0, which is SparseIntArray's default for an id
     * that initCostCates never put.
     */
    public static int getDrawableRes(int costTypeId) {
        return userCounts.get(costTypeId);
    }

    /**
     * Each fragment receives its type through setCostType. PRIVATE_UTILITIES uses
     * TravelFormFragment, and MORE or any unlisted type gets OtherExpensesFragment.
     */
    public CostFormFragment createStandard(CostType costType) {
        CostFormFragment fragment;
        switch (costType) {
            case CITY_TRAFFIC:
                fragment = new CityTrafficFragment();
                break;
            case OUTSIDE_TRAFFIC:
                fragment = new OutsideTrafficFragment();
                break;
            case HOTEL_EXPENSE:
                fragment = new HotelExpenseFragment();
                break;
            case MOBILE_PHONE_FEE:
                fragment = new MobilePhoneFeeFragment();
                break;
            case BUSINESS_ENTERTAINMENT:
                fragment = new BusinessEntertainmentFragment();
                break;
            case TEAM_BUILDING_FEE:
                fragment = new TeamBuildingFeeFragment();
                break;
            case EXTERNAL_LABOR_SERVICE_FEE:
                fragment = new ExternalLaborFeeFragment();
                break;
            case TRANSPORTATION_ALLOWANCE:
                fragment = new TransportationAllowanceFragment();
                break;
            case MISSIONALLOWANCE:
                fragment = new MissionAllowanceFragment();
                break;
            case WORKING_MEAL_ALLOWANCE:
                fragment = new WorkingMealAllowanceFragment();
                break;
            case OFFICE_EXPENSES:
                fragment = new OfficeExpensesFragment();
                break;
            case VEHICLE_INSURANCE_PREMIUM:
                fragment = new VehicleInsurancePremiumFragment();
                break;
            case VEHICLE_MAINTENANCE_FEE:
                fragment = new VehicleMaintenanceFeeFragment();
                break;
            case VEHICLE_USER:
                fragment = new VehicleUseFragment();
                break;
            case RENT_CHARGE:
                fragment = new RentChargeFragment();
                break;
            case COFEREMCE:
                fragment = new ConferenceFragment();
                break;
            case GIFT_FEE:
                fragment = new GiftFeeFragment();
                break;
            case TRAINING_EXPENSE:
                fragment = new TrainingExpenseFragment();
                break;
            case CAR_RENTAL_FEE:
                fragment = new CarRentalFeeFragment();
                break;
            case PRIVATE_UTILITIES:
                fragment = new TravelFormFragment();
                break;
            case PHYSICAL_EXAMINATION_FEE:
                fragment = new PhysicalExaminationFragment();
                break;
            case OIL_CARD_RECAHRGE:
                fragment = new OilCardRechargeFragment();
                break;
            case OTHER_EXPENSES:
                fragment = new OtherExpensesFragment();
                break;
            default:
                fragment = new OtherExpensesFragment();
                break;
        }
        fragment.setCostType(costType);
        return fragment;
    }

    /**
     * Example in DEFAULT mode: with 10 categories that have standards and 2 of them picked before,
     * the result is the 7 most-picked of those 10 plus a MORE entry, 8 items in all.
     */
    public List<CostCate> getCostCateList(CostCateListMode mode) {
        List<CostCate> costCates = new ArrayList<>();
        // The map is empty when the cost_cate array had no names.
        if (costCateMap == null || costCateMap.size() == 0) {
            return costCates;
        }

        final List<CostCate> allCostCate = new ArrayList<>();
        CostCate each;
        CostType costType;
        // Refreshes every shared entry's userCount from preferences, because counts may have
        // changed since the last call, and collects the entries that have a bill standard.
        for (Iterator iterator = costCateMap.values().iterator(); iterator.hasNext(); ) {
            each = (CostCate) iterator.next();
            costType = each.getCostType();
            each.setUserCount(getUserCount(costType));
            if (!hasStandard(costType)) {
                continue;
            }
            allCostCate.add(each);
        }

        // SHOW_ALL returns every category that has a standard, most-picked first, with no MORE
        // entry.
        if (mode == CostCateListMode.SHOW_ALL) {
            costCates.clear();
            costCates.addAll(allCostCate);
            sortByUserCount(costCates);
            return costCates;
        }

        costCates.clear();
        int userCount;
        CostType each2;
        // This pass only decides whether the user has picked any category with a standard. When it
        // finds one, its contents are replaced below by the top of allCostCate.
        for (Iterator iterator = costCateMap.values().iterator(); iterator.hasNext(); ) {
            each = (CostCate) iterator.next();
            each2 = each.getCostType();
            userCount = getUserCount(each2);
            if (userCount > 0 && hasStandard(each2)) {
                each.setUserCount(userCount);
                costCates.add(each);
            }
        }

        // When nothing has been picked, the defaults appear in defaultCostTypes order. That order
        // survives the final sort because all their counts are zero.
        if (costCates.size() == 0) {
            CostType[] types = defaultCostTypes;
            int length = types.length;

            for (int index = 0; index < length; ++index) {
                costType = types[index];
                each = getCostCate(costType);
                each.setUserCount(getUserCount(costType));
                if (hasStandard(costType)) {
                    costCates.add(each);
                }
            }
        } else {
            sortByUserCount(allCostCate);
            costCates.clear();
            // Caps the quick list at 7 entries; when there are fewer categories, all of them are
            // kept.
            int subSize = allCostCate.size() >= 7 ? 7 : allCostCate.size();
            costCates.addAll(allCostCate.subList(0, subSize));
        }

        // The MORE entry is added only when more than 7 categories have standards. Its count of -1
        // places it last after the final sort, because stored counts start at 0 and only grow.
        if (allCostCate.size() > 7) {
            CostCate moreCate = new CostCate();
            moreCate.setName(this.context.getString(R.string.btn_more));
            moreCate.setCostType(CostType.MORE);
            moreCate.setUserCount(-1);
            costCates.add(moreCate);
        }

        // Collections.sort is stable, so entries with equal counts keep their current order.
        sortByUserCount(costCates);
        return costCates;
    }

    /**
     * Reads "CostCount_" plus the enum name from the per-user file, for example
     * "CostCount_HOTEL_EXPENSE", and returns 0 when the type was never picked.
     */
    public int getUserCount(CostType costType) {
        return getPreferences().getInt("CostCount_" + costType.name(), 0);
    }

    /**
     * MORE is never counted. Every other call adds one, so a stored 3 becomes 4.
     */
    public void incrementUserCount(CostType costType) {
        if (costType != CostType.MORE) {
            int count = getUserCount(costType) + 1;
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putInt("CostCount_" + costType.name(), count);
            editor.apply();
        }
    }

    /**
     * Pairs enum constants, drawables and names by declaration index, but keys both tables by the
     * enum's id. Example: TEAM_BUILDING_FEE sits at index 5 with id 8, so key 8 gets names[5] and
     * img_team_building_fee. Types beyond the end of the cost_cate array get a drawable but no
     * CostCate. The maps are static and never cleared, so a second call overwrites the same keys.
     */
    public void initCostCates() {
        String[] names = this.context.getResources().getStringArray(R.array.cost_cate);
        CostType[] costTypes = CostType.values();
        int length = costTypes.length;

        for (int index = 0; index < length; ++index) {
            CostType costType = costTypes[index];
            int costTypeId = costType.getId();
            int drawableRes = drawableResIds[index];
            userCounts.put(costTypeId, drawableRes);
            if (index < names.length) {
                String name = names[index];
                CostCate costCate = new CostCate();
                costCate.setName(name);
                costCate.setCostType(costType);
                costCate.setDrawableTop(drawableRes);
                costCateMap.put(costTypeId, costCate);
            }
        }
    }

    public CostCate getCostCateById(int id) {
        return costCateMap.get(id);
    }

    /**
     * Opened lazily for the user who is current at the first access after getInstance. It needs a
     * logged-in user, because the result of getCurrentUser() is dereferenced.
     */
    private SharedPreferences getPreferences() {
        if (this.preferences == null) {
            User currentUser = UserManager.getInstance(this.context).getCurrentUser();
            this.preferences =
                    this.context.getSharedPreferences("CostCount_" + currentUser.getEasemobId(), Context.MODE_APPEND);
        }

        return this.preferences;
    }

    /**
     * Sorts in descending order of userCount; equal counts compare as 0.
     */
    private void sortByUserCount(List<CostCate> costCates) {
        Collections.sort(costCates, new Comparator<CostCate>() {
            @Override
            public int compare(CostCate a, CostCate b) {
                int aCount = a.getUserCount();
                int bCount = b.getUserCount();
                return aCount > bCount ? -1 : (aCount < bCount ? 1 : 0);
            }
        });
    }

    /**
     * SHOW_ALL lists every category with a standard; DEFAULT gives the short list, with a MORE
     * entry when needed.
     */
    public enum CostCateListMode {
        DEFAULT, SHOW_ALL;
    }

    /**
     * 费用类型
     */
    public enum CostType {
        CITY_TRAFFIC(1),// 市内交通
        OUTSIDE_TRAFFIC(2),// 城际交通
        HOTEL_EXPENSE(3),// 住宿费
        MOBILE_PHONE_FEE(4),// 话费
        BUSINESS_ENTERTAINMENT(5),// 业务招待费
        TEAM_BUILDING_FEE(8),// 团建费
        EXTERNAL_LABOR_SERVICE_FEE(9),// 劳务费
        /**
         * Ids 7 and 6 appear out of declaration order here. Tables indexed by position, such as
         * drawableResIds and the cost_cate names, follow this declaration order rather than the
         * ids.
         */
        MISSIONALLOWANCE(7),// 外勤补助
        TRANSPORTATION_ALLOWANCE(6),// 交通补助
        WORKING_MEAL_ALLOWANCE(10),// 工作餐补助
        OFFICE_EXPENSES(11),// 办公用杂费
        VEHICLE_INSURANCE_PREMIUM(12),// 车险费
        VEHICLE_USER(13),// 车辆使用费
        VEHICLE_MAINTENANCE_FEE(14),// 车辆维修费
        RENT_CHARGE(15),// 房租费
        COFEREMCE(16),// 会议费
        GIFT_FEE(17),// 礼品费
        TRAINING_EXPENSE(18), // 培训费
        CAR_RENTAL_FEE(19), // 租车费
        PRIVATE_UTILITIES(20),
        PHYSICAL_EXAMINATION_FEE(21), // 体检费
        OIL_CARD_RECAHRGE(22), // 油卡充值
        OTHER_EXPENSES(23),// 其他费用
        /**
         * MORE is a picker entry rather than an expense type. It has no label or fragment of its
         * own and is never counted.
         */
        MORE(24);

        private int id;

        private CostType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
