/*
 * Part of the stand-in for the Weibo share SDK, which no registry serves: a message of a text and
 * an image.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
}
