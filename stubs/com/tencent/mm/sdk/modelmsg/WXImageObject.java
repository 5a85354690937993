/*
 * Part of the stand-in for the WeChat SDK, which no registry serves: an image sent by its path.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imagePath;

	public void setImagePath(String path) {
		imagePath = path;
	}

	@Override
	public void toBundle(Bundle b) {
		b.putString("wx_imagePath", imagePath);
	}
}
