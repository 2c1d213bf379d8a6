/*
 * A persistable expense line item. ORMLite maps every field marked @DatabaseField to a column of a
 * local table, and Gson converts the same object to and from JSON, where two fields are renamed
 * through @SerializedName. A few fields apply to every record: amount, dates, currency, supplier,
 * tax and invoice data. Many prefixed groups of fields (car use, hotel, gifts, insurance, rent and
 * others) apply only to some records. Fields without @DatabaseField are never written to the
 * table, so a row read back has them at their initial values. The local row key _id is separate
 * from id, and clone makes a shallow copy.
 */
package net.quanotec.app.yodoosaas.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * With no tableName given, ORMLite derives the table name from the class name, so renaming the
 * class changes which table is read. Cloneable is implemented so that the clone override below can
 * call Object.clone without it throwing CloneNotSupportedException.
 */
@DatabaseTable
public class ExpensesDetail implements Cloneable {
	/**
	 * 费用科目ID
	 */
	@DatabaseField
	private int id;
	/**
	 * createdOn
	 */
	@DatabaseField
	private long createdOn;
	/**
	 * createdBy
	 */
	@DatabaseField
	private long createdBy;
	/**
	 * updateOn
	 */
	@DatabaseField
	@SerializedName("updatedOn")
	private long updateOn;
	/**
	 * updateBy
	 */
	@DatabaseField
	@SerializedName("updatedBy")
	private int updateBy;
	/**
	 * Independent of saveStatus. Nothing in this class links the two values or checks the range of
	 * either.
	 */
	@DatabaseField
	private int status;
	@DatabaseField
	private int orgId;
	/**
	 * 金额
	 */
	@DatabaseField
	private double amount;
	/**
	 * 供应商
	 */
	@DatabaseField
	private String supplier;
	/**
	 * 交易（即消费）日期
	 */
	@DatabaseField
	private long dealDate;
	/**
	 * 供应商ID
	 */
	@DatabaseField
	private int supplierId;
	/**
	 * 货币名称ID
	 */
	@DatabaseField
	private int currency;
	/**
	 * 货币名称 用于离线缓存
	 */
	@DatabaseField
	private String currencyCode;
	/**
	 * 备注
	 */
	@DatabaseField
	private String remark;
	/**
	 * 费用科目ID 用于离线缓存
	 */
	@DatabaseField
	private int tempType;
	/**
	 * 费用名称 用于离线缓存
	 */
	@DatabaseField
	private String tempName;
	/**
	 * 是否超标
	 */
	@DatabaseField
	private boolean ifBeyondStandard;
	/**
	 * 是否增值税发票
	 */
	@DatabaseField
	private boolean ifVatInvoice;
	/**
	 * 税率
	 */
	@DatabaseField
	private String taxRate;
	/**
	 * 税额
	 */
	@DatabaseField
	private double taxRateAmount;
	/**
	 * 发票编号
	 */
	@DatabaseField
	private String invoiceNumber;
	/**
	 * 标准金额
	 */
	@DatabaseField
	private double standardAmount;
	/**
	 * 车辆使用年限
	 */
	@DatabaseField
	private int carUsedYear;
	/**
	 * 车牌号
	 */
	@DatabaseField
	private String carNo;
	/**
	 * 车品牌
	 */
	@DatabaseField
	private String carBrand;
	/************* --------用车-------- ****************************/
	@DatabaseField
	private long startDate;
	@DatabaseField
	private long abortDate;
	@DatabaseField
	private String clUsername;
	@DatabaseField
	private String clCityCode;
	@DatabaseField
	private String clLeaseCarCompany;
	/**
	 * The trip address ids are kept as strings, unlike the integer ids elsewhere in the class, so
	 * callers pass them through without any numeric parsing here.
	 */
	@DatabaseField
	private String tpStartAddressId;
	@DatabaseField
	private String tpDestinationAddressId;
	@DatabaseField
	private int tpTransportType;
	/************* --------差旅费-------- ****************************/
	@DatabaseField
	private String htBusinessAddressCode;// 出差地点 关联地址表
	@DatabaseField
	private boolean htEmployee;// 是否同事合住
	@DatabaseField
	private int htDays;// 天数
	/**
	 * Declared as a double, so fractional months such as 1.5 can be stored. The tsMonths field
	 * below is an int and would truncate such a value.
	 */
	@DatabaseField
	private double mbMonths;// 出差月数
	@DatabaseField
	private int bePersons;// 人数
	@DatabaseField
	private int tsMonths;// 月数
	@DatabaseField
	private int bsBusinessDays;// 出差天数
	@DatabaseField
	private double bsDeductAmount;// 膳食补贴扣款
	/**
	 * 培训主题
	 */
	@DatabaseField
	private String tcTrainName;
	/**
	 * 培训部门
	 */
	@DatabaseField
	private String tcTrainCompany;
	/**
	 * 参与人员
	 */
	@DatabaseField
	private String tcJoinPersons;
	/**
	 * 人数
	 */
	@DatabaseField
	private int tcConstructionUserCount;
	/**
	 * 施工日期
	 */
	@DatabaseField
	private long tcConstructionDate;
	/**
	 * 施工方参与人
	 */
	@DatabaseField
	private String tcConstructionParticipant;
	@DatabaseField
	private long beDate;
	@DatabaseField
	private String beJoinPersons;
	/**
	 * 拜访人数
	 */
	@DatabaseField
	private int wmMealSubsidyNumber;
	/**
	 * 金额
	 */
	@DatabaseField
	private double wmMealSubsidyMoney;
	/**
	 * 电话号码
	 */
	@DatabaseField
	private String mbMobile;
	/**
	 * 实名制使用人
	 */
	@DatabaseField
	private String mbOwner;
	/**
	 * Stored as its own column. costType, declared just below, is also read by getTempName as a
	 * fallback name.
	 */
	@DatabaseField
	private String costProjectName;
	/**
	 * 费用类别
	 */
	@DatabaseField
	private String costType;
	/**
	 * 酒店名称
	 */
	@DatabaseField
	private String htHotelName;
	/**
	 * 入住时间
	 */
	@DatabaseField
	private long htCheckInTime;
	/**
	 * 离店时间
	 */
	@DatabaseField
	private long htCheckOutTime;
	/**
	 * 购买日期
	 */
	@DatabaseField
	private long gcBuyDate;
	/**
	 * 礼品名称
	 */
	@DatabaseField
	private String gcGiftName;
	/**
	 * 礼品数量
	 */
	@DatabaseField
	private int gcGiftNumber;
	/**
	 * 单位
	 */
	@DatabaseField
	private String gcunit;
	/**
	 * 充值日期
	 */
	@DatabaseField
	private long gcrRechargeDate;
	/**
	 * 充值卡号
	 */
	@DatabaseField
	private String gcrCardNo;
	/**
	 * 充值卡用户
	 */
	@DatabaseField
	private String gcrCardUser;
	/**
	 * 交车日期
	 */
	@DatabaseField
	private long chCheckDate;
	/**
	 * 交车人
	 */
	@DatabaseField
	private String chCheckUser;
	/**
	 * 交车人公司
	 */
	@DatabaseField
	private String chCompany;
	/**
	 * 摘要
	 */
	@DatabaseField
	private String mcMeetingName;
	/**
	 * 参与人
	 */
	@DatabaseField
	private String mcJoinPersonOrDeps;
	/**
	 * 租客
	 */
	@DatabaseField
	private String hlTenant;
	/**
	 * 出租者
	 */
	@DatabaseField
	private String hlLeasePerson;
	/**
	 * 开始租房日期
	 */
	@DatabaseField
	private long hlStartLeaseDate;
	/**
	 * 租房截至时间
	 */
	@DatabaseField
	private String hlLeaseDeadLine;
	/**
	 * 售后服务截至时间
	 */
	@DatabaseField
	private long csServiceEndDate;
	/**
	 * 售后服务归属公司
	 */
	@DatabaseField
	private String csServiceCompany;
	/**
	 * 使用部门或者个人
	 */
	@DatabaseField
	private String cuDepOrUser;
	/**
	 * 保险到期时间
	 */
	@DatabaseField
	private long ciInsuranceDate;
	/**
	 * 险种
	 */
	@DatabaseField
	private String ciInsuranceType;
	/**
	 * 保险公司
	 */
	@DatabaseField
	private String ciInsuranceCompany;
	/**
	 * 入住办公楼
	 */
	@DatabaseField
	private String osOfficeName;
	/**
	 * 入住时间
	 */
	@DatabaseField
	private long osDate;
	/**
	 * A plain count column. Its default of 0 is what a record that never set it will save.
	 */
	@DatabaseField
	private int osNumber;
	/**
	 * 出发地
	 */
	@DatabaseField
	private String bsStartCityCode;
	/**
	 * 出差地
	 */
	@DatabaseField
	private String bsBusinessCityCode;
	
	/**
	 * 提供服务人员
	 */
	@DatabaseField
	private String sfServiceProvidingMan;
	/**
	 * 提供服务方公司
	 */
	@DatabaseField
	private String sfServiceInCompany;
	
	/**
	 * 住宿地址
	 */
	@DatabaseField
	private String hlHouseAddressId;
	
	/**
	 * 会议地址
	 */
	@DatabaseField
	private String mcMeetingAddressId;
	
	/**
	 * 培训地址
	 */
	@DatabaseField
	private String tcTrainAddressId;
	
	/**
	 * 出发地址
	 */
	@DatabaseField
	private String cgStartAddressId;
	/**
	 * 到达地址
	 */
	@DatabaseField
	private String cgDestinationAddressId;
	/**
	 * 行驶公里数
	 */
	@DatabaseField
	private double cgDriveKM;
	
	/**
	 * 签到类型 0 为签到 1为签出
	 */
	@DatabaseField
	private int chCheckType;
	
	//的士消费类型 0:上班 ，1， 下班 2，加班， 3，无事由
	private int ditchType;
	
	//同行人摘要(0: 同行人 ， 1：摘要)
	private int tbType;
	//与 ticket 关联的id
	private int ticketId;
	//订单号
	private String orderId;
	//只是上传图片所用
	private List<PostFile> files = new ArrayList<PostFile>();
	// 用户标记单据的状态 0为未保存。1为没提交 2为已经提交
	@DatabaseField
	private int saveStatus = 1;

	// 用户标记该条数据是否保温为草稿箱
	@DatabaseField
	private boolean isUpdate;
	
	/**
	 * ORMLite assigns this key when the row is inserted, so it stays 0 on an object that was never
	 * saved. It is unrelated to id, which is only ever set by the constructor, setId or JSON. Gson
	 * would use the key "_id" for it.
	 */
	@DatabaseField(generatedId = true)
	private int _id;

	// 指定该条信息维护哪一个项目id
	@DatabaseField
	private int orgBillProjectId;

	//发票相关内容
	private InvoiceMsg invoiceDto;
	/**
	 * Not a column, so this returns null for any object loaded from the table until setInvoiceDto
	 * is called again. A clone shares the same InvoiceMsg instance with its original.
	 */
	public InvoiceMsg getInvoiceDto() {
		return invoiceDto;
	}
	public void setInvoiceDto(InvoiceMsg invoiceDto) {
		this.invoiceDto = invoiceDto;
	}
	public String getCostProjectName() {
		return costProjectName;
	}

	public void setCostProjectName(String costProjectName) {
		this.costProjectName = costProjectName;
	}

	public String getCostType() {
		return costType;
	}

	public void setCostType(String costType) {
		this.costType = costType;
	}

	public long getGcrRechargeDate() {
		return gcrRechargeDate;
	}

	public void setGcrRechargeDate(long gcrRechargeDate) {
		this.gcrRechargeDate = gcrRechargeDate;
	}

	public String getGcrCardNo() {
		return gcrCardNo;
	}

	public void setGcrCardNo(String gcrCardNo) {
		this.gcrCardNo = gcrCardNo;
	}

	public String getGcrCardUser() {
		return gcrCardUser;
	}

	public void setGcrCardUser(String gcrCardUser) {
		this.gcrCardUser = gcrCardUser;
	}

	public long getChCheckDate() {
		return chCheckDate;
	}

	public void setChCheckDate(long chCheckDate) {
		this.chCheckDate = chCheckDate;
	}

	public String getChCheckUser() {
		return chCheckUser;
	}

	public void setChCheckUser(String chCheckUser) {
		this.chCheckUser = chCheckUser;
	}

	public String getChCompany() {
		return chCompany;
	}

	public void setChCompany(String chCompany) {
		this.chCompany = chCompany;
	}

	public String getClUsername() {
		return clUsername;
	}

	public void setClUsername(String clUsername) {
		this.clUsername = clUsername;
	}

	public String getClCityCode() {
		return clCityCode;
	}

	public void setClCityCode(String clCityCode) {
		this.clCityCode = clCityCode;
	}

	public String getClLeaseCarCompany() {
		return clLeaseCarCompany;
	}

	public void setClLeaseCarCompany(String clLeaseCarCompany) {
		this.clLeaseCarCompany = clLeaseCarCompany;
	}

	public String getTcTrainName() {
		return tcTrainName;
	}

	public void setTcTrainName(String tcTrainName) {
		this.tcTrainName = tcTrainName;
	}

	public String getTcTrainCompany() {
		return tcTrainCompany;
	}

	public void setTcTrainCompany(String tcTrainCompany) {
		this.tcTrainCompany = tcTrainCompany;
	}

	public String getTcJoinPersons() {
		return tcJoinPersons;
	}

	public void setTcJoinPersons(String tcJoinPersons) {
		this.tcJoinPersons = tcJoinPersons;
	}

	public long getGcBuyDate() {
		return gcBuyDate;
	}

	public void setGcBuyDate(long gcBuyDate) {
		this.gcBuyDate = gcBuyDate;
	}

	public String getGcGiftName() {
		return gcGiftName;
	}

	public void setGcGiftName(String gcGiftName) {
		this.gcGiftName = gcGiftName;
	}

	public String getMcMeetingName() {
		return mcMeetingName;
	}

	public void setMcMeetingName(String mcMeetingName) {
		this.mcMeetingName = mcMeetingName;
	}

	public String getMcJoinPersonOrDeps() {
		return mcJoinPersonOrDeps;
	}

	public void setMcJoinPersonOrDeps(String mcJoinPersonOrDeps) {
		this.mcJoinPersonOrDeps = mcJoinPersonOrDeps;
	}

	public String getHlTenant() {
		return hlTenant;
	}

	public void setHlTenant(String hlTenant) {
		this.hlTenant = hlTenant;
	}

	public String getHlLeasePerson() {
		return hlLeasePerson;
	}

	public void setHlLeasePerson(String hlLeasePerson) {
		this.hlLeasePerson = hlLeasePerson;
	}

	public long getHlStartLeaseDate() {
		return hlStartLeaseDate;
	}

	public void setHlStartLeaseDate(long hlStartLeaseDate) {
		this.hlStartLeaseDate = hlStartLeaseDate;
	}

	/**
	 * The lease end is a String while the lease start (hlStartLeaseDate) is a long. Callers must
	 * convert between the two themselves, because no conversion happens in this class.
	 */
	public String getHlLeaseDeadLine() {
		return hlLeaseDeadLine;
	}

	public void setHlLeaseDeadLine(String hlLeaseDeadLine) {
		this.hlLeaseDeadLine = hlLeaseDeadLine;
	}

	public long getCsServiceEndDate() {
		return csServiceEndDate;
	}

	public void setCsServiceEndDate(long csServiceEndDate) {
		this.csServiceEndDate = csServiceEndDate;
	}

	public String getCsServiceCompany() {
		return csServiceCompany;
	}

	public void setCsServiceCompany(String csServiceCompany) {
		this.csServiceCompany = csServiceCompany;
	}

	public String getCuDepOrUser() {
		return cuDepOrUser;
	}

	public void setCuDepOrUser(String cuDepOrUser) {
		this.cuDepOrUser = cuDepOrUser;
	}

	public String getCarNo() {
		return carNo;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public String getCarBrand() {
		return carBrand;
	}

	public void setCarBrand(String carBrand) {
		this.carBrand = carBrand;
	}

	public long getCiInsuranceDate() {
		return ciInsuranceDate;
	}

	public void setCiInsuranceDate(long ciInsuranceDate) {
		this.ciInsuranceDate = ciInsuranceDate;
	}

	public String getCiInsuranceType() {
		return ciInsuranceType;
	}

	public void setCiInsuranceType(String ciInsuranceType) {
		this.ciInsuranceType = ciInsuranceType;
	}

	public String getCiInsuranceCompany() {
		return ciInsuranceCompany;
	}

	public void setCiInsuranceCompany(String ciInsuranceCompany) {
		this.ciInsuranceCompany = ciInsuranceCompany;
	}

	public String getOsOfficeName() {
		return osOfficeName;
	}

	public void setOsOfficeName(String osOfficeName) {
		this.osOfficeName = osOfficeName;
	}

	public long getOsDate() {
		return osDate;
	}

	public void setOsDate(long osDate) {
		this.osDate = osDate;
	}

	public String getBsStartCityCode() {
		return bsStartCityCode;
	}

	public void setBsStartCityCode(String bsStartCityCode) {
		this.bsStartCityCode = bsStartCityCode;
	}

	public String getBsBusinessCityCode() {
		return bsBusinessCityCode;
	}

	public void setBsBusinessCityCode(String bsBusinessCityCode) {
		this.bsBusinessCityCode = bsBusinessCityCode;
	}

	public String getSfServiceProvidingMan() {
		return sfServiceProvidingMan;
	}

	public String getSfServiceInCompany() {
		return sfServiceInCompany;
	}

	public void setSfServiceInCompany(String sfServiceInCompany) {
		this.sfServiceInCompany = sfServiceInCompany;
	}

	public void setSfServiceProvidingMan(String sfServiceProvidingMan) {
		this.sfServiceProvidingMan = sfServiceProvidingMan;
	}

	public long getTcConstructionDate() {
		return tcConstructionDate;
	}

	public void setTcConstructionDate(long tcConstructionDate) {
		this.tcConstructionDate = tcConstructionDate;
	}

	public String getTcConstructionParticipant() {
		return tcConstructionParticipant;
	}

	public void setTcConstructionParticipant(String tcConstructionParticipant) {
		this.tcConstructionParticipant = tcConstructionParticipant;
	}

	public long getBeDate() {
		return beDate;
	}

	public void setBeDate(long beDate) {
		this.beDate = beDate;
	}

	public String getBeJoinPersons() {
		return beJoinPersons;
	}

	public void setBeJoinPersons(String beJoinPersons) {
		this.beJoinPersons = beJoinPersons;
	}

	public String getMbMobile() {
		return mbMobile;
	}

	public void setMbMobile(String mbMobile) {
		this.mbMobile = mbMobile;
	}

	public String getMbOwner() {
		return mbOwner;
	}

	public void setMbOwner(String mbOwner) {
		this.mbOwner = mbOwner;
	}

	public String getHtHotelName() {
		return htHotelName;
	}

	public void setHtHotelName(String htHotelName) {
		this.htHotelName = htHotelName;
	}

	public long getHtCheckInTime() {
		return htCheckInTime;
	}

	public void setHtCheckInTime(long htCheckInTime) {
		this.htCheckInTime = htCheckInTime;
	}

	public long getHtCheckOutTime() {
		return htCheckOutTime;
	}

	public void setHtCheckOutTime(long htCheckOutTime) {
		this.htCheckOutTime = htCheckOutTime;
	}

	/**
	 * Defaults to 0 and is never generated. Lookups of stored rows by ORMLite use _id, not this
	 * value.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(long createdOn) {
		this.createdOn = createdOn;
	}

	public long getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(long createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * JSON reads and writes this value under the key "updatedOn", while the ORMLite column keeps
	 * the field name updateOn. Renaming the field therefore changes the column but leaves the JSON
	 * key unchanged.
	 */
	public long getUpdateOn() {
		return updateOn;
	}

	public void setUpdateOn(long updateOn) {
		this.updateOn = updateOn;
	}

	/**
	 * The JSON key is "updatedBy". This value is an int, whereas createdBy is a long, so the two
	 * are not directly interchangeable.
	 */
	public int getUpdateBy() {
		return updateBy;
	}

	public void setUpdateBy(int updateBy) {
		this.updateBy = updateBy;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getOrgId() {
		return orgId;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getSupplier() {
		return supplier;
	}

	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}

	public long getDealDate() {
		return dealDate;
	}

	public void setDealDate(long dealDate) {
		this.dealDate = dealDate;
	}

	public int getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(int supplierId) {
		this.supplierId = supplierId;
	}

	/**
	 * currency and currencyCode are set independently, and no setter keeps them consistent.
	 * Setting one leaves the other holding whatever value it had before.
	 */
	public int getCurrency() {
		return currency;
	}

	public void setCurrency(int currency) {
		this.currency = currency;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * A plain int column. getTempName does not consult it; only tempName and costType decide the
	 * display name.
	 */
	public int getTempType() {
		return tempType;
	}

	public void setTempType(int tempType) {
		this.tempType = tempType;
	}

	public int getCarUsedYear() {
		return carUsedYear;
	}

	public void setCarUsedYear(int carUsedYear) {
		this.carUsedYear = carUsedYear;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getAbortDate() {
		return abortDate;
	}

	public void setAbortDate(long abortDate) {
		this.abortDate = abortDate;
	}

	public String getTpStartAddressId() {
		return tpStartAddressId;
	}

	public void setTpStartAddressId(String tpStartAddressId) {
		this.tpStartAddressId = tpStartAddressId;
	}

	public String getTpDestinationAddressId() {
		return tpDestinationAddressId;
	}

	public void setTpDestinationAddressId(String tpDestinationAddressId) {
		this.tpDestinationAddressId = tpDestinationAddressId;
	}

	public int getTpTransportType() {
		return tpTransportType;
	}

	public void setTpTransportType(int tpTransportType) {
		this.tpTransportType = tpTransportType;
	}

	public String getHtBusinessAddressCode() {
		return htBusinessAddressCode;
	}

	public void setHtBusinessAddressCode(String htBusinessAddressCode) {
		this.htBusinessAddressCode = htBusinessAddressCode;
	}

	/**
	 * A boolean column whose getter uses the is prefix. Its default is false when the value was
	 * never set.
	 */
	public boolean isHtEmployee() {
		return htEmployee;
	}

	public void setHtEmployee(boolean htEmployee) {
		this.htEmployee = htEmployee;
	}

	public int getHtDays() {
		return htDays;
	}

	public void setHtDays(int htDays) {
		this.htDays = htDays;
	}

	/**
	 * Returns the fractional month count exactly as stored, with no rounding.
	 */
	public double getMbMonths() {
		return mbMonths;
	}

	public void setMbMonths(double mbMonths) {
		this.mbMonths = mbMonths;
	}

	public int getBePersons() {
		return bePersons;
	}

	public void setBePersons(int bePersons) {
		this.bePersons = bePersons;
	}

	public int getTsMonths() {
		return tsMonths;
	}

	public void setTsMonths(int tsMonths) {
		this.tsMonths = tsMonths;
	}

	public int getBsBusinessDays() {
		return bsBusinessDays;
	}

	public void setBsBusinessDays(int bsBusinessDays) {
		this.bsBusinessDays = bsBusinessDays;
	}

	public double getBsDeductAmount() {
		return bsDeductAmount;
	}

	public void setBsDeductAmount(double bsDeductAmount) {
		this.bsDeductAmount = bsDeductAmount;
	}

	public int getTcConstructionUserCount() {
		return tcConstructionUserCount;
	}

	public void setTcConstructionUserCount(int tcConstructionUserCount) {
		this.tcConstructionUserCount = tcConstructionUserCount;
	}

	public int getWmMealSubsidyNumber() {
		return wmMealSubsidyNumber;
	}

	public void setWmMealSubsidyNumber(int wmMealSubsidyNumber) {
		this.wmMealSubsidyNumber = wmMealSubsidyNumber;
	}

	public double getWmMealSubsidyMoney() {
		return wmMealSubsidyMoney;
	}

	public void setWmMealSubsidyMoney(double wmMealSubsidyMoney) {
		this.wmMealSubsidyMoney = wmMealSubsidyMoney;
	}

	public int getOsNumber() {
		return osNumber;
	}

	public void setOsNumber(int osNumber) {
		this.osNumber = osNumber;
	}

	public String getHlHouseAddressId() {
		return hlHouseAddressId;
	}

	public void setHlHouseAddressId(String hlHouseAddressId) {
		this.hlHouseAddressId = hlHouseAddressId;
	}

	public String getMcMeetingAddressId() {
		return mcMeetingAddressId;
	}

	public void setMcMeetingAddressId(String mcMeetingAddressId) {
		this.mcMeetingAddressId = mcMeetingAddressId;
	}

	public int getGcGiftNumber() {
		return gcGiftNumber;
	}

	public void setGcGiftNumber(int gcGiftNumber) {
		this.gcGiftNumber = gcGiftNumber;
	}

	public String getTcTrainAddressId() {
		return tcTrainAddressId;
	}

	public void setTcTrainAddressId(String tcTrainAddressId) {
		this.tcTrainAddressId = tcTrainAddressId;
	}

	public String getCgStartAddressId() {
		return cgStartAddressId;
	}

	public void setCgStartAddressId(String cgStartAddressId) {
		this.cgStartAddressId = cgStartAddressId;
	}

	public String getCgDestinationAddressId() {
		return cgDestinationAddressId;
	}

	public void setCgDestinationAddressId(String cgDestinationAddressId) {
		this.cgDestinationAddressId = cgDestinationAddressId;
	}

	public double getCgDriveKM() {
		return cgDriveKM;
	}

	public void setCgDriveKM(double cgDriveKM) {
		this.cgDriveKM = cgDriveKM;
	}

	/**
	 * Any int is accepted. The 0/1 meaning in the field comment is not enforced here.
	 */
	public int getChCheckType() {
		return chCheckType;
	}

	public void setChCheckType(int chCheckType) {
		this.chCheckType = chCheckType;
	}

	/**
	 * Returns the live list, not a copy, so adding to it changes this object. The list is not
	 * persisted: rows loaded from the table start with the empty list from the field initializer,
	 * which runs in both constructors.
	 */
	public List<PostFile> getFiles() {
		return files;
	}

	/**
	 * Stores the reference as given. Passing null makes getFiles return null afterwards instead of
	 * an empty list.
	 */
	public void setFiles(List<PostFile> files) {
		this.files = files;
	}

	/**
	 * A new object built with the no-arg constructor starts at 1, from the field initializer. The
	 * nine-argument constructor overwrites that default with its own parameter.
	 */
	public int getSaveStatus() {
		return saveStatus;
	}

	public void setSaveStatus(int saveStatus) {
		this.saveStatus = saveStatus;
	}

	/**
	 * Backed by the column named isUpdate. The JSON key is "isUpdate" as well, because Gson reads
	 * the field, not this getter.
	 */
	public boolean isUpdate() {
		return isUpdate;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	public int get_id() {
		return _id;
	}

	/**
	 * Writes only the generated key _id. The parameter named id does not touch the field id.
	 */
	public void set_id(int id) {
		_id = id;
	}

	public String getGcunit() {
		return gcunit;
	}

	public void setGcunit(String gcunit) {
		this.gcunit = gcunit;
	}

	public int getOrgBillProjectId() {
		return orgBillProjectId;
	}

	public void setOrgBillProjectId(int orgBillProjectId) {
		this.orgBillProjectId = orgBillProjectId;
	}

	/**
	 * Falls back to the cost type when tempName is null or has length 0, as TextUtils.isEmpty
	 * checks. For example, tempName "" with costType "Taxi" returns "Taxi", and if both are null
	 * it returns null. ORMLite and Gson read the tempName field directly, so the stored value
	 * stays empty; only callers of this getter see the fallback.
	 */
	public String getTempName() {
		return TextUtils.isEmpty(tempName) ? getCostType() : tempName;
	}

	public void setTempName(String tempName) {
		this.tempName = tempName;
	}

	/**
	 * The flag is stored exactly as set. This class never compares amount with standardAmount to
	 * derive it.
	 */
	public boolean isIfBeyondStandard() {
		return ifBeyondStandard;
	}

	public void setIfBeyondStandard(boolean ifBeyondStandard) {
		this.ifBeyondStandard = ifBeyondStandard;
	}

	public boolean isIfVatInvoice() {
		return ifVatInvoice;
	}

	public void setIfVatInvoice(boolean ifVatInvoice) {
		this.ifVatInvoice = ifVatInvoice;
	}

	/**
	 * The rate is kept as a String and never parsed here. taxRateAmount is set separately rather
	 * than computed from amount and this rate.
	 */
	public String getTaxRate() {
		return taxRate;
	}

	public void setTaxRate(String taxRate) {
		this.taxRate = taxRate;
	}

	public double getTaxRateAmount() {
		return taxRateAmount;
	}

	public void setTaxRateAmount(double taxRateAmount) {
		this.taxRateAmount = taxRateAmount;
	}

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	/**
	 * Set by callers and persisted as is. Nothing in this class uses it in a calculation.
	 */
	public double getStandardAmount() {
		return standardAmount;
	}

	public void setStandardAmount(double standardAmount) {
		this.standardAmount = standardAmount;
	}
	
	/**
	 * Not a column, so this returns 0 for any record reloaded from the table. The codes listed in
	 * the field comment are not validated.
	 */
	public int getDitchType() {
		return ditchType;
	}
	public void setDitchType(int ditchType) {
		this.ditchType = ditchType;
	}
	/**
	 * Not persisted either; loaded rows always report 0.
	 */
	public int getTbType() {
		return tbType;
	}
	public void setTbType(int tbType) {
		this.tbType = tbType;
	}
	
	

	/**
	 * Kept only in memory and JSON. A record read back from the table has ticketId 0 until it is
	 * set again.
	 */
	public int getTicketId() {
		return ticketId;
	}
	public void setTicketId(int ticketId) {
		this.ticketId = ticketId;
	}
	/**
	 * Like ticketId, this has no column and is null after a reload.
	 */
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * Sets only these nine fields. Everything else keeps its Java default (0, null or false),
	 * except files, which starts as an empty list. The saveStatus argument replaces the default of
	 * 1, and _id stays 0 until ORMLite inserts the row.
	 */
	public ExpensesDetail(int id, int status, double amount, String remark,
			String currencyCode, int tempType, long createdOn, long updateOn,
			int saveStatus) {
		this.id = id;
		this.status = status;
		this.amount = amount;
		this.remark = remark;
		this.currencyCode = currencyCode;
		this.tempType = tempType;
		this.createdOn = createdOn;
		this.updateOn = updateOn;
		this.saveStatus = saveStatus;
	}

	/**
	 * ORMLite requires a no-arg constructor to build objects from query results. It leaves
	 * saveStatus at 1 and files empty.
	 */
	public ExpensesDetail() {
	}

	/**
	 * Object.clone copies the fields shallowly, so the files list and invoiceDto are shared.
	 * Adding a file to clone.getFiles() therefore also adds it to the original. The clone also
	 * carries the same _id, so an ORMLite update of the clone targets the original's row.
	 */
	@Override
	protected ExpensesDetail clone() throws CloneNotSupportedException {
		return (ExpensesDetail) super.clone();
	}

}
