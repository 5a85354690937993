/*
 * Part of the stand-in for the FenteNix pay SDK, which no registry serves: the pay result callback.
 */
package com.fentenix.interfaces.callback;

public interface IPayResultCallback {

	void onPayResult(int resultCode, String signValue, String resultInfo);
}
