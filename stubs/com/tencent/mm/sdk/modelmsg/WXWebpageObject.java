/*
 * Part of the stand-in for the WeChat SDK, which no registry serves: a web page.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;

	@Override
	public void toBundle(Bundle b) {
		b.putString("wx_webpageUrl", webpageUrl);
	}
}
