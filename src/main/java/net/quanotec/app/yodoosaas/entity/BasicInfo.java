/*
 * Order summary parsed from JSON with Gson, where each @SerializedName maps a capitalised key such
 * as "OrderID" onto the matching field. The amounts and preBookDays use BigDecimal so decimal
 * values keep their exact digits, while the service fee is an int; fields whose keys are missing
 * stay null, or 0 for the int. The accessors only copy values and apply no conversion.
 */
package net.quanotec.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class BasicInfo {
	/** 订单号 */
	@SerializedName("OrderID")
	private String orderID;
	/** 订单状态 */
	@SerializedName("OrderStatus")
	private String orderStatus;
	/** 创建时间 */
	@SerializedName("CreateTime")
	private String createTime;
	/** 订单金额 */
	@SerializedName("Amount")
	private BigDecimal amount;
	/** 结算价格 */
	@SerializedName("TravelMoney")
	private BigDecimal travelMoney;
	/** 更改金额差异 */
	@SerializedName("ChangeAmount")
	private BigDecimal changeAmount;
	/** 退款金额 */
	@SerializedName("AmountRefundAmount")
	private BigDecimal amountRefundAmount;
	/** 预订提前天数 */
	@SerializedName("PreBookDays")
	private BigDecimal preBookDays;
	/** 行程ID */
	@SerializedName("JourneyID")
	private String journeyID;
	/** 总服务费 */
	@SerializedName("TotalServiceFee")
	private int totalServiceFee;
	/** 支付方式 */
	@SerializedName("CorpPayType")
	private String corpPayType;
	/** 预付类型 */
	@SerializedName("PrepayType")
	private String prepayType;

	public String getJourneyID() {
		return journeyID;
	}

	public void setJourneyID(String journeyID) {
		this.journeyID = journeyID;
	}

	public String getCorpPayType() {
		return corpPayType;
	}

	public void setCorpPayType(String corpPayType) {
		this.corpPayType = corpPayType;
	}

	/**
	 * createTime is kept as the raw string from the JSON; no date parsing happens here.
	 */
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPrepayType() {
		return prepayType;
	}

	public void setPrepayType(String prepayType) {
		this.prepayType = prepayType;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getTravelMoney() {
		return travelMoney;
	}

	public void setTravelMoney(BigDecimal travelMoney) {
		this.travelMoney = travelMoney;
	}

	public BigDecimal getChangeAmount() {
		return changeAmount;
	}

	public void setChangeAmount(BigDecimal changeAmount) {
		this.changeAmount = changeAmount;
	}

	public BigDecimal getAmountRefundAmount() {
		return amountRefundAmount;
	}

	public void setAmountRefundAmount(BigDecimal amountRefundAmount) {
		this.amountRefundAmount = amountRefundAmount;
	}

	/**
	 * preBookDays is a BigDecimal, so a fractional day count from the JSON is kept as sent.
	 */
	public BigDecimal getPreBookDays() {
		return preBookDays;
	}

	public void setPreBookDays(BigDecimal preBookDays) {
		this.preBookDays = preBookDays;
	}

	/**
	 * totalServiceFee is an int, unlike the other amounts, so it reads 0 rather than null when its
	 * key is absent.
	 */
	public int getTotalServiceFee() {
		return totalServiceFee;
	}

	public void setTotalServiceFee(int totalServiceFee) {
		this.totalServiceFee = totalServiceFee;
	}

}
