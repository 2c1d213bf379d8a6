package net.quanotec.app.yodoosaas.entity;

/**
 * Adds an int filter type to WorkReport and makes the object cloneable.
 */
public class SearchReport extends WorkReport implements Cloneable {
	
	private int filterType;
	
	public void setFilterType(int filterType) {
		this.filterType = filterType;
	}
	
	public int getFilterType() {
		return filterType;
	}
	
	@Override
	public SearchReport clone() throws CloneNotSupportedException {
		return (SearchReport) super.clone();
	}
	
	
}
