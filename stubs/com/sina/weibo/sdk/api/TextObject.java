/*
 * Part of the stand-in for the Weibo share SDK, which no registry serves: a text.
 */
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class TextObject extends BaseMediaObject {
	public String text;

	@Override
	public void toBundle(Bundle b) {
		b.putString("weibo_text", text);
	}
}
