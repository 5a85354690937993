/*
 * Stand-in for the FenteNix pay SDK, which no registry serves. The pay platform behind it is a
 * billing service and is not rebuilt: startPay answers unpaid, with result code 3 and no sign
 * value.
 */
package com.fentenix.sdk.main;

import android.app.Activity;
import android.util.Log;

import com.fentenix.interfaces.callback.IPayResultCallback;

public class FenteNix {
	private static final String LOG_TAG = "FenteNix";
	public static final int PAY_FAIL = 3;

	public static void init(Activity activity, int orientation, String appId) {
		Log.d(LOG_TAG, "init app " + appId + ", orientation " + orientation);
	}

	public static void startPay(Activity activity, String params, IPayResultCallback callback) {
		Log.d(LOG_TAG, "startPay " + params);
		callback.onPayResult(PAY_FAIL, null, "no pay platform here: unpaid");
	}
}
