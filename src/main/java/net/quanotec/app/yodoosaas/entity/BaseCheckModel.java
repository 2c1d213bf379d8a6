/*
 * Serializable model carrying a public selection flag that starts false.
 */
package net.quanotec.app.yodoosaas.entity;

public class BaseCheckModel extends BaseModel {

	public boolean isChecked = false;
}
