/*
 * Serializable base for the entity models, fixing its own serialVersionUID at 1.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

public class BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;

}
