/*
 * Wraps a single public count field that reads 0 until assigned.
 */
package net.quanotec.app.yodoosaas.entity;

public class SignInOrSignOutCount {
	public int count;// 个数
}
