/*
 * Plain string constants used by the chat code: list-entry names, message attribute keys for voice
 * and video calls, and an account-removed key.
 */
package com.vallazo.fs.easemob.chat;

public class Constant {
	
	/**
	 * 好友请求
	 */
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	
	/**
	 * 群聊信息
	 */
	public static final String GROUP_USERNAME = "item_groups";
	
	public static final String ACCOUNT_REMOVED = "account_removed";

}
