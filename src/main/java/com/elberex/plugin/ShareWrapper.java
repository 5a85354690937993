/*
 * Forwards share and invite outcomes to Unity through UnityPlayer.UnitySendMessage, which takes a
 * game object name, a method name and one string argument. Most helpers target the caller's object
 * name; onShareResult always targets "ShareManager" and packs class name, result and info into one
 * string, e.g. "com.elberex.plugin.ShareWeibo;1;done".
 */
package com.elberex.plugin;

import com.unity3d.player.UnityPlayer;

public class ShareWrapper {

	public static void onShareResult(InterfaceShare obj, int result,
			String info) {
		String clsName = obj.getClass().getName();
		String msg = clsName + ";" + result + ";" + info;
		UnityPlayer.UnitySendMessage("ShareManager", "OnShareResult", msg);
	}

	public static void shareSuccess(String objName) {
		UnityPlayer.UnitySendMessage(objName, "OnShareSuccess", "");
	}

	public static void shareFail(String objName, String result) {
		UnityPlayer.UnitySendMessage(objName, "OnShareFail", result);
	}

	public static void shareCancel(String objName) {
		UnityPlayer.UnitySendMessage(objName, "OnShareCancel", "");
	}

	public static void inviteSuccess(String objName) {
		UnityPlayer.UnitySendMessage(objName, "OnInviteSuccess", "");
	}

	public static void inviteFail(String objName, String result) {
		UnityPlayer.UnitySendMessage(objName, "OnInviteFail", result);
	}

	public static void inviteCancel(String objName) {
		UnityPlayer.UnitySendMessage(objName, "OnInviteCancel", "");
	}

	/**
	 * Names are appended after the semicolon in request transaction strings.
	 */
	public enum SHARE_TYE {
		None, SHARE, INVITE;
	}

	/**
	 * toString of these names is the argument sent to the fail callbacks.
	 */
	public enum SHARE_RESULT {
		SHARERESULT_SUCCESS, // 成功
		SHARERESULT_FAIL, // 失败
		SHARERESULT_CANCEL, // 取消
		SHARERESULT_TIMEOUT, // 超时

		SHARERESULT_IMAGE_NOT_EXITS, // 图片不存在
		SHARERESULT_APP_NOT_INSTALLED_FAIL, // 该应用没有安装
		SHARERESULT_NO_FRIENDS_FAIL, // 没有好友可以邀请
		SHARERESULT_NO_UNINSTALL_APP_FRIENDS_FAIL, // 没有可邀请的未安装了该应用的好友

		INVITERESULT_SUCCESS, // 邀请成功
		INVITERESULT_FAIL, // 邀请失败
	}
}
