/*
 * One static listener slot shared across the process; assigning listener replaces any earlier one.
 */
package net.quanotec.app.yodoosaas.listener;

/**
 * 当前聊天界面的消息监听: 聊天界面打开时设置, 其显示的消息被撤回时得到通知
 */
public class MessageListenerHolder {

	public static MessageListener listener;

	/**
	 * 为false时不通知
	 */
	public static boolean enabled = true;

	public interface MessageListener {

		void onMessageRemoved();
	}
}
