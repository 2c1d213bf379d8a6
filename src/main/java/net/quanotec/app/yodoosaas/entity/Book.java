/*
 * Serializable account book record: type name, code, creation time, amount, template type,
 * standard, book id and channel type, with plain accessors and no validation. The numeric bookId
 * and the string code are separate fields that nothing keeps consistent, and tempType and
 * ditchType are unchecked ints that read 0 when unset.
 */
package net.quanotec.app.yodoosaas.entity;

public class Book extends BaseModel {


	/**
	 * 中文名称：账簿名称
	 */

	private String bookTypeName;
	/**
	 * 中文名称：编码
	 */
	private String code;
	/**
	 * 中文名称：创建时间
	 */
	private long createTime;
	/**
	 * 中文名称：账簿金额(本币)
	 */
	private double amount;
	/**
	 * 中文名称：账簿模板种类
	 */
	private int tempType;
	/**
	 * 中文名称：账簿标准
	 */
	private String standard;
	/**
	 * 中文名称：账簿ID
	 */
	private int bookId;
	/**
	 * 中文名称：渠道
	 */
	private int ditchType;

	public String getBookTypeName() {
		return bookTypeName;
	}

	public void setBookTypeName(String bookTypeName) {
		this.bookTypeName = bookTypeName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * amount is a double that reads 0.0 until set; no rounding is applied here.
	 */
	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public int getTempType() {
		return tempType;
	}

	public void setTempType(int tempType) {
		this.tempType = tempType;
	}

	public String getStandard() {
		return standard;
	}

	public void setStandard(String standard) {
		this.standard = standard;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getDitchType() {
		return ditchType;
	}

	public void setDitchType(int ditchType) {
		this.ditchType = ditchType;
	}
}
