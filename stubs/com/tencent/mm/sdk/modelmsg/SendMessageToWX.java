/*
 * Part of the stand-in for the WeChat SDK, which no registry serves: a message sent to WeChat.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;
		public static final int COMMAND_SENDMESSAGE_TO_WX = 2;

		public WXMediaMessage message;
		public int scene;

		public Req() {
			super(COMMAND_SENDMESSAGE_TO_WX);
		}

		@Override
		public void toBundle(Bundle b) {
			super.toBundle(b);
			b.putInt("wx_scene", scene);
			b.putString("wx_title", message.title);
			b.putString("wx_description", message.description);
			b.putByteArray("wx_thumbData", message.thumbData);
			message.mediaObject.toBundle(b);
		}
	}
}
