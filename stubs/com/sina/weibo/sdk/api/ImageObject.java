/*
 * Part of the stand-in for the Weibo share SDK, which no registry serves: an image, kept as JPEG
 * bytes (none for a null bitmap).
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public class ImageObject extends BaseMediaObject {
	public byte[] imageData;

	public void setImageObject(Bitmap bitmap) {
		if (bitmap != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			imageData = out.toByteArray();
		}
	}

	@Override
	public void toBundle(Bundle b) {
		b.putByteArray("weibo_imageData", imageData);
	}
}
