/*
 * Part of the stand-in for the Weibo share SDK, which no registry serves: a request to Weibo.
 */
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

public abstract class BaseRequest {
	public String transaction;

	/** Puts the request's fields into the extras of the Intent that goes to Weibo. */
	public void toBundle(Bundle b) {
		b.putString("weibo_transaction", transaction);
	}
}
