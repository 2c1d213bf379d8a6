/*
 * Adds only refresh, which calls the inherited reset; everything else is inherited unchanged.
 */
package net.quanotec.app.yodoosaas.model;

/**
 * 消息存储: 即controller.ChatMessageStore, 供界面恢复时刷新其按用户缓存的存储
 */
public class ChatMessageStore extends net.quanotec.app.yodoosaas.controller.ChatMessageStore {

	/**
	 * 丢弃缓存的存储文件, 下次使用时按当前用户重新打开
	 */
	public void refresh() {
		reset();
	}
}
