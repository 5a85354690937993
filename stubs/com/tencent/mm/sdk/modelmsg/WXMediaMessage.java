/*
 * Part of the stand-in for the WeChat SDK, which no registry serves: a message with one media
 * object (text, image or web page).
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public interface IMediaObject {
		/** Puts the object's fields into the extras of the Intent that goes to WeChat. */
		void toBundle(Bundle b);
	}
}
