/*
 * Part of the stand-in for the WeChat SDK, which no registry serves: a request to or from WeChat.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public class BaseReq {
	public String transaction;
	private final int type;

	public BaseReq(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/** Puts the request's fields into the extras of the Intent that goes to WeChat. */
	public void toBundle(Bundle b) {
		b.putInt("wx_type", type);
		b.putString("wx_transaction", transaction);
	}
}
