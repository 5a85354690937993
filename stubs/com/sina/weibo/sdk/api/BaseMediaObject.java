/*
 * Part of the stand-in for the Weibo share SDK, which no registry serves: what a message carries.
 */
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public abstract class BaseMediaObject {

	/** Puts the object's fields into the extras of the Intent that goes to Weibo. */
	public abstract void toBundle(Bundle b);
}
