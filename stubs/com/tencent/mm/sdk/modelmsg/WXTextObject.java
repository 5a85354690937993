/*
 * Part of the stand-in for the WeChat SDK, which no registry serves: a text.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;

	public WXTextObject(String text) {
		this.text = text;
	}

	@Override
	public void toBundle(Bundle b) {
		b.putString("wx_text", text);
	}
}
