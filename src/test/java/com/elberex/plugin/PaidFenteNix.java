package com.elberex.plugin;

import android.app.Activity;

import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.sdk.main.FenteNix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Tests only: the pay platform answers with what a test sets, and keeps the order it was given.
 */
@Implements(FenteNix.class)
public class PaidFenteNix {
	static int resultCode;
	static String signValue;
	static String params;

	@Implementation
	public static void startPay(Activity activity, String orderParams, IPayResultCallback callback) {
		params = orderParams;
		callback.onPayResult(resultCode, signValue, "platform says " + resultCode);
	}
}
