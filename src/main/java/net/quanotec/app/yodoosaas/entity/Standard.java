/*
 * Carries one standard entry as six private fields, namely codes, type, seat level, setting id, a
 * String id and a double discount. Each field is read and replaced through a plain accessor with
 * no checks.
 */
package net.quanotec.app.yodoosaas.entity;

public class Standard {
	
	private int gistCode;
	
	private double discount;
	
	private int type;
	
	private String id;
	
	private int seatLevel;
	
	private int settingId;
	
	public int getGistCode() {
		return gistCode;
	}
	public void setGistCode(int gistCode) {
		this.gistCode = gistCode;
	}
	
	public double getDiscount() {
		return discount;
	}
	public void setDiscount(int discount) {
		this.discount = discount;
	}
	 
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getSeatLevel() {
		return seatLevel;
	}
	public void setSeatLevel(int seatLevel) {
		this.seatLevel = seatLevel;
	}
	public int getSettingId() {
		return settingId;
	}
	public void setSettingId(int settingId) {
		this.settingId = settingId;
	}

}
