/*
 * Holds one shared mutable timestamp, lastTime, which is 0 until assigned.
 */
package net.quanotec.app.yodoosaas.constant;

public class TimeState {
	public static long lastTime;
}
