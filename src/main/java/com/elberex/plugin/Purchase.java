/*
 * Parses one purchase's JSON from Google Play. It keeps the text and the signature exactly as
 * received, and pulls out the sku, developer payload and purchase token that IabHelper and its
 * callers use.
 */
package com.elberex.plugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, as Google Play's INAPP_PURCHASE_DATA JSON and its signature describe it.
 */
public class Purchase {
	private String mItemType;
	private String mOriginalJson;
	private String mSignature;
	private String mSku;
	private String mDeveloperPayload;
	private String mToken;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		// Kept unchanged because a signature is checked against these exact bytes.
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		// Malformed JSON throws JSONException here; a missing field becomes an empty string
		// through optString, not null.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}
