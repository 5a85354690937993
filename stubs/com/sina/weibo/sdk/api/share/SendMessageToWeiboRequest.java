/*
 * Part of the stand-in for the Weibo share SDK, which no registry serves.
 */
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
	public WeiboMessage message;

	@Override
	public void toBundle(Bundle b) {
		super.toBundle(b);
		message.mediaObject.toBundle(b);
	}
}
