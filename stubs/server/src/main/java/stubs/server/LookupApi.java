package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stands in for the app server's lookup paths: reference data (currencies, the region tree of
 * cities, travel modes and units), the company's expense set-up (expense standards by expense
 * project, cost projects, payment types, approval methods, departments and their projects) and
 * each user's suppliers and common addresses.
 *
 * <p>Reference data is the server's own table, filled once from the lists below; more rows can be
 * added with {@link Server#addRecord}. A company's expense set-up is made from the plain lists
 * below the first time it is asked for (as an administrator would find a new company), kept per
 * company and changeable through {@link Server#addRecord} ("standards", "costProjects",
 * "payTypes", "applyTypes", "deptProjects" rows carry "orgId"). Departments are those of the
 * company's users ("department" of each user; the company itself when none is set).
 */
final class LookupApi {
    private LookupApi() {
    }

    static void register(Server.Routes r) {
        r.add("basebills/bookStandard", c -> J.array(orgRows(c, "standards")));
        r.add("currency/currencyList", c -> {
            c.userId();
            return J.array(reference(c.store, "currencies"));
        });
        r.add("cities/cityList", c -> {
            c.userId();
            String parent = J.empty(c.str("parentCode")) ? "0" : c.str("parentCode").trim();
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject city : reference(c.store, "cities")) {
                if (parent.equals(J.str(city, "parentCode"))) {
                    out.add(city);
                }
            }
            return J.array(out);
        });
        r.add("supplieres", LookupApi::suppliers);
        r.add("supplieres/*", LookupApi::supplier);
        r.add("addresses", LookupApi::addresses);
        r.add("addresses/*", LookupApi::address);

        r.add("applytypes/applytypesList", c -> J.array(orgRows(c, "applyTypes")));
        r.add("paymenttypes/payTypeList", c -> J.array(orgRows(c, "payTypes")));
        r.add("costprojects/costprojectList", c -> J.array(orgRows(c, "costProjects")));
        r.add("depts/departmentList", c -> J.array(departments(c)));
        r.add("depts/projects", c -> {
            String dept = c.required("departmentId");
            boolean known = false;
            for (JsonObject d : departments(c)) {
                known |= dept.equals(J.str(d, "id"));
            }
            if (!known) {
                throw new ApiError(ApiError.NO_DATA, "部门不存在");
            }
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject p : c.store.table("deptProjects").all()) {
                if (J.lng(p, "orgId", -1) == c.orgId() && dept.equals(J.str(p, "departmentId"))) {
                    out.add(p);
                }
            }
            return J.array(out);
        });
        r.add("datas/queryDatas", c -> {
            c.userId();
            JsonObject d = new JsonObject();
            d.add("currency", J.array(reference(c.store, "currencies")));
            d.add("localTravel", J.array(reference(c.store, "localTravel")));
            d.add("outTravel", J.array(reference(c.store, "outTravel")));
            d.add("unit", J.array(reference(c.store, "units")));
            return d;
        });
    }

    // ---- reference data ----

    /** Currencies: id|code|name. */
    private static final String[] CURRENCIES = {
            "1|CNY|人民币", "2|USD|美元", "3|EUR|欧元", "4|HKD|港币", "5|JPY|日元", "6|GBP|英镑",
    };

    /**
     * Regions: code|name|parentCode|categoryLevel|pinyin (categoryLevel: the city category the
     * expense standards are graded by, 0 for provinces; pinyin for the cities the travel service
     * books to). Provinces hang under "0", cities under their province, districts under their city.
     */
    private static final String[] CITIES = {
            "110000|北京市|0|0|", "110100|北京市|110000|1|beijing", "110101|东城区|110100|1|",
            "110105|朝阳区|110100|1|", "110108|海淀区|110100|1|",
            "120000|天津市|0|0|", "120100|天津市|120000|2|tianjin", "120101|和平区|120100|2|",
            "310000|上海市|0|0|", "310100|上海市|310000|1|shanghai", "310101|黄浦区|310100|1|",
            "310115|浦东新区|310100|1|",
            "320000|江苏省|0|0|", "320100|南京市|320000|2|nanjing", "320102|玄武区|320100|2|",
            "320500|苏州市|320000|2|suzhou", "320505|虎丘区|320500|2|",
            "330000|浙江省|0|0|", "330100|杭州市|330000|2|hangzhou", "330102|上城区|330100|2|",
            "330106|西湖区|330100|2|", "330200|宁波市|330000|3|ningbo", "330203|海曙区|330200|3|",
            "420000|湖北省|0|0|", "420100|武汉市|420000|2|wuhan", "420106|武昌区|420100|2|",
            "440000|广东省|0|0|", "440100|广州市|440000|1|guangzhou", "440103|荔湾区|440100|1|",
            "440106|天河区|440100|1|", "440300|深圳市|440000|1|shenzhen", "440303|罗湖区|440300|1|",
            "440305|南山区|440300|1|", "441900|东莞市|440000|3|dongguan",
            "510000|四川省|0|0|", "510100|成都市|510000|2|chengdu", "510104|锦江区|510100|2|",
            "510700|绵阳市|510000|3|mianyang", "510703|涪城区|510700|3|",
    };

    /** Modes of transport in town: id|name. */
    private static final String[] LOCAL_TRAVEL = {"1|出租车", "2|网约车", "3|公交", "4|地铁", "5|自驾"};
    /** Modes of transport between cities: id|name. */
    private static final String[] OUT_TRAVEL = {"1|飞机", "2|火车", "3|高铁", "4|轮船", "5|长途汽车"};
    private static final String[] UNITS = {"个", "件", "台", "套", "箱", "本", "张", "次"};

    /** The reference table of that kind, filled from the lists above when still empty. */
    static List<JsonObject> reference(Store store, String kind) {
        Store.Table t = store.table(kind);
        if (t.size() == 0) {
            if ("currencies".equals(kind)) {
                for (String row : CURRENCIES) {
                    String[] f = row.split("\\|");
                    JsonObject o = new JsonObject();
                    o.addProperty("id", Integer.parseInt(f[0]));
                    o.addProperty("code", f[1]);
                    o.addProperty("name", f[2]);
                    o.addProperty("logo", "");
                    t.put(f[0], o);
                }
            } else if ("cities".equals(kind)) {
                for (String row : CITIES) {
                    String[] f = row.split("\\|", -1);
                    JsonObject o = new JsonObject();
                    o.addProperty("code", f[0]);
                    o.addProperty("cityName", f[1]);
                    o.addProperty("parentCode", f[2]);
                    o.addProperty("categoryLevel", Integer.parseInt(f[3]));
                    o.addProperty("spell", f[4]);
                    o.addProperty("id", f[0]);
                    t.put(f[0], o);
                }
            } else if ("localTravel".equals(kind) || "outTravel".equals(kind)) {
                for (String row : "localTravel".equals(kind) ? LOCAL_TRAVEL : OUT_TRAVEL) {
                    String[] f = row.split("\\|");
                    JsonObject o = new JsonObject();
                    o.addProperty("id", Integer.parseInt(f[0]));
                    o.addProperty("name", f[1]);
                    o.addProperty("log", "");
                    t.put(f[0], o);
                }
            } else if ("units".equals(kind)) {
                for (String unit : UNITS) {
                    JsonObject o = new JsonObject();
                    o.addProperty("unitname", unit);
                    t.insert(o);
                }
            }
        }
        return t.all();
    }

    /** The region of that code, or null. */
    static JsonObject city(Store store, String code) {
        reference(store, "cities");
        return J.empty(code) ? null : store.table("cities").get(code);
    }

    // ---- the company's expense set-up ----

    /** Expense projects (the app's cost categories, by id): id|name|tempCode|unitName|ifInvoice. */
    private static final String[] EXPENSE_PROJECTS = {
            "1|市内交通|1|元|1", "2|城际交通|1|元|1", "3|住宿费|2|元/晚|1", "4|话费|4|元/月|1",
            "5|业务招待费|4|元|1", "6|交通补助|4|元/天|2", "7|外勤补助|4|元/天|2", "8|团建费|4|元/人|1",
            "9|劳务费|4|元|1", "10|工作餐补助|4|元/天|2", "11|办公杂费|4|元|1", "12|车险费|4|元|1",
            "13|车辆使用费|4|元|1", "14|车辆维修费|4|元|1", "15|房租费|4|元/月|1", "16|会议费|3|元|1",
            "17|礼品费|4|元|1", "18|培训费|4|元|1", "19|租车费|1|元/天|1", "20|水电费|4|元/月|1",
            "21|体检费|4|元|1", "22|油卡充值|4|元|1", "23|其他费用|4|元|1",
    };
    private static final String[] PAY_TYPES = {"1|现金支付", "2|银行转账", "3|支票"};
    /** The app's approval methods (1 by department, 2 by project, 3 by budget). */
    private static final String[] APPLY_TYPES = {"1|按部门审批", "2|按项目审批", "3|按预算审批"};

    /** The company's rows of that kind, made from the plain lists the first time. */
    static List<JsonObject> orgRows(Call c, String kind) throws ApiError {
        return orgRows(c.store, kind, c.orgId());
    }

    static boolean isOrgSetUp(String kind) {
        return "standards".equals(kind) || "costProjects".equals(kind) || "payTypes".equals(kind)
                || "applyTypes".equals(kind);
    }

    static List<JsonObject> orgRows(Store store, String kind, long orgId) {
        List<JsonObject> out = rowsOf(store, kind, orgId);
        if (!out.isEmpty() || orgId <= 0) {
            return out;
        }
        Store.Table t = store.table(kind);
        if ("standards".equals(kind) || "costProjects".equals(kind)) {
            for (String row : EXPENSE_PROJECTS) {
                String[] f = row.split("\\|");
                JsonObject o = new JsonObject();
                o.addProperty("orgId", orgId);
                if ("standards".equals(kind)) {
                    o.addProperty("orgBillProjectId", Integer.parseInt(f[0]));
                    o.addProperty("tempName", f[1]);
                    o.addProperty("costProject", f[1]);
                    o.addProperty("tempCode", Integer.parseInt(f[2]));
                    o.addProperty("unitName", f[3]);
                    o.addProperty("ifInvoice", Integer.parseInt(f[4]));
                    o.addProperty("moreCurrency", -1);
                    o.addProperty("isRelalTxtrate", false);
                    o.add("billStandards", new JsonArray());
                    t.insert(o);
                } else {
                    o.addProperty("name", f[1]);
                    o.addProperty("code", f[0]);
                    t.insert(o);
                }
            }
        } else if ("payTypes".equals(kind) || "applyTypes".equals(kind)) {
            for (String row : "payTypes".equals(kind) ? PAY_TYPES : APPLY_TYPES) {
                String[] f = row.split("\\|");
                JsonObject o = new JsonObject();
                o.addProperty("orgId", orgId);
                if ("payTypes".equals(kind)) {
                    o.addProperty("encode", f[0]);
                } else {
                    o.addProperty("encode", Integer.parseInt(f[0]));
                }
                o.addProperty("name", f[1]);
                t.insert(o);
            }
        }
        return rowsOf(store, kind, orgId);
    }

    static List<JsonObject> rowsOf(Store store, String kind, long orgId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : store.table(kind).all()) {
            if (J.lng(o, "orgId", -1) == orgId) {
                out.add(o);
            }
        }
        return out;
    }

    /**
     * The company's departments, one for each department its users name (the company itself when
     * a user names none), each kept with a stable id and its path "company/department".
     */
    static List<JsonObject> departments(Call c) throws ApiError {
        long orgId = c.orgId();
        String orgName = J.str(c.store.table("orgs").get(String.valueOf(orgId)), "name", "");
        List<String> names = new ArrayList<String>();
        for (JsonObject u : c.store.orgUsers(orgId)) {
            String d = J.empty(J.str(u, "department")) ? "" : J.str(u, "department").trim();
            if (!names.contains(d)) {
                names.add(d);
            }
        }
        Store.Table t = c.store.table("depts");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (String name : names) {
            JsonObject found = null;
            for (JsonObject d : rowsOf(c.store, "depts", orgId)) {
                if (name.equals(J.str(d, "name"))) {
                    found = d;
                }
            }
            if (found == null) {
                found = new JsonObject();
                found.addProperty("orgId", orgId);
                found.addProperty("name", name);
                t.insert(found);
            }
            found.addProperty("allPath", name.isEmpty() ? orgName : orgName + "/" + name);
            out.add(found);
        }
        return out;
    }

    // ---- suppliers and addresses of the user ----

    /** GET lists the user's suppliers (by "sort"); POST {name, sort} adds one. */
    private static Object suppliers(Call c) throws ApiError {
        long me = c.userId();
        if ("POST".equals(c.method)) {
            String name = c.required("name");
            for (JsonObject s : own(c, "suppliers")) {
                if (name.equals(J.str(s, "name"))) {
                    throw new ApiError(ApiError.BAD_PARAMS, "供应商已存在");
                }
            }
            JsonObject s = new JsonObject();
            s.addProperty("userId", me);
            s.addProperty("name", name);
            s.addProperty("sort", c.intv("sort", own(c, "suppliers").size()));
            s.addProperty("createdOn", System.currentTimeMillis());
            c.store.table("suppliers").insert(s);
            return J.str(s, "id");
        }
        List<JsonObject> list = own(c, "suppliers");
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.compare(J.intv(a, "sort", 0), J.intv(b, "sort", 0));
            }
        });
        return J.array(list);
    }

    /** DELETE removes the supplier; PUT confirms it (it moves first in the list). */
    private static Object supplier(Call c) throws ApiError {
        JsonObject s = ownRow(c, "suppliers", c.segments.get(1));
        if ("DELETE".equals(c.method)) {
            c.store.table("suppliers").remove(J.str(s, "id"));
            return J.str(s, "id");
        }
        if ("PUT".equals(c.method)) {
            int first = 0;
            for (JsonObject o : own(c, "suppliers")) {
                first = Math.min(first, J.intv(o, "sort", 0));
            }
            s.addProperty("sort", first - 1);
            s.addProperty("confirmed", true);
            return J.str(s, "id");
        }
        return s;
    }

    /** GET lists the user's addresses; POST {detailAddress, cityCode, city, company} adds one. */
    private static Object addresses(Call c) throws ApiError {
        long me = c.userId();
        if ("POST".equals(c.method)) {
            JsonObject a = new JsonObject();
            a.addProperty("userId", me);
            fillAddress(c, a);
            c.store.table("addresses").insert(a);
            return J.str(a, "id");
        }
        return J.array(own(c, "addresses"));
    }

    /** PUT changes the address (same body as adding); DELETE removes it. */
    private static Object address(Call c) throws ApiError {
        JsonObject a = ownRow(c, "addresses", c.segments.get(1));
        if ("DELETE".equals(c.method)) {
            c.store.table("addresses").remove(J.str(a, "id"));
            return J.str(a, "id");
        }
        if ("PUT".equals(c.method) || "POST".equals(c.method)) {
            fillAddress(c, a);
            return J.str(a, "id");
        }
        return a;
    }

    private static void fillAddress(Call c, JsonObject a) throws ApiError {
        String detail = c.required("detailAddress");
        String city = J.str(c.params, "city", "");
        String cityCode = J.str(c.params, "cityCode", "");
        if (J.empty(city) && city(c.store, cityCode) != null) {
            city = J.str(city(c.store, cityCode), "cityName");
        }
        a.addProperty("detailAddress", detail);
        a.addProperty("cityCode", cityCode);
        a.addProperty("city", city);
        a.addProperty("company", J.str(c.params, "company", ""));
        a.addProperty("showAddress", city + detail);
        a.addProperty("updatedOn", System.currentTimeMillis());
    }

    private static List<JsonObject> own(Call c, String kind) throws ApiError {
        long me = c.userId();
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : c.store.table(kind).all()) {
            if (J.lng(o, "userId", -1) == me) {
                out.add(o);
            }
        }
        return out;
    }

    private static JsonObject ownRow(Call c, String kind, String id) throws ApiError {
        JsonObject o = c.store.table(kind).get(id);
        if (o == null || J.lng(o, "userId", -1) != c.userId()) {
            throw new ApiError(ApiError.NO_DATA, "记录不存在");
        }
        return o;
    }
}
