/*
 * Plain holder for a card or invoice reference: a ticket, card id, app id, invoice id and an
 * encrypted code.
 */
package net.quanotec.app.yodoosaas.entity;

public class WechatCard extends BaseModel {

	private String ticket;
	private String card_id;
	/**
	 * This field and encryptCode below are independent. Setting one leaves the other unchanged, so
	 * callers must know which one a source fills.
	 */
	private String encrypt_code;
	private String app_id;
	private String wxInvoiceId;
	private String encryptCode;

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	/**
	 * The accessors keep the field's underscore spelling.
	 */
	public String getCard_id() {
		return card_id;
	}

	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}

	public String getEncrypt_code() {
		return encrypt_code;
	}

	public void setEncrypt_code(String encrypt_code) {
		this.encrypt_code = encrypt_code;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getWxInvoiceId() {
		return wxInvoiceId;
	}

	public void setWxInvoiceId(String wxInvoiceId) {
		this.wxInvoiceId = wxInvoiceId;
	}

	public String getEncryptCode() {
		return encryptCode;
	}

	public void setEncryptCode(String encryptCode) {
		this.encryptCode = encryptCode;
	}

}
