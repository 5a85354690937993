/*
 * Part of the stand-in for the Weibo share SDK, which no registry serves: a message of one object.
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public BaseMediaObject mediaObject;
}
