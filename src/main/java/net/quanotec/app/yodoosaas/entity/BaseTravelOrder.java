/*
 * Common order data for travel bookings held in public fields: id, order number, BigDecimal
 * amount, currency code, status, order time, journey number, phone, type, reimbursement flag and
 * payment method, plus a private ifflag reached only through its accessors.
 */
package net.quanotec.app.yodoosaas.entity;

import java.math.BigDecimal;

public class BaseTravelOrder extends BaseModel {
	/** id */
	public long id;
	/** 订单编号 */
	public String orderID;
	/** 订单金额 */
	public BigDecimal amount;
	/** 订单币种:,CNY=人民币，USD=美元,EUR=欧元,JPY=日圆 */
	public String currencyCode;
	/** 订单状态 */
	public String orderStatus;
	/** 订单创建时间 */
	public String orderTime;
	/** 行程编号 */
	public String journeyNo;
	/** 联系人电话 */
	public String tel;
	/** 订单类型 */
	public int type;
	private boolean ifflag;
	// 是否报销
	public boolean isReimbursement;

	/** 支付方式 */
	public String paymentMethod;

	public boolean isIfflag() {
		return ifflag;
	}

	public void setIfflag(boolean ifflag) {
		this.ifflag = ifflag;
	}

}
