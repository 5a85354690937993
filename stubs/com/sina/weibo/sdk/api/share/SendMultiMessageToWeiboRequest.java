/*
 * Part of the stand-in for the Weibo share SDK, which no registry serves.
 */
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
	public WeiboMultiMessage multiMessage;

	@Override
	public void toBundle(Bundle b) {
		super.toBundle(b);
		multiMessage.textObject.toBundle(b);
		multiMessage.imageObject.toBundle(b);
	}
}
