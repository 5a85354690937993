/*
 * Extends StandInBillingService so that a purchase can succeed. getBuyIntent returns a BUY_INTENT
 * PendingIntent, and getPurchases adds the one purchase a test gives to the base class's empty
 * lists. consumePurchase records every token it is asked to consume and answers OK. Tests poll
 * consumedTokens while the plugin consumes.
 */
package com.elberex.plugin;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.StandInBillingService;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Tests only: a billing service that sells, owns the purchase a test gives it and consumes it.
 */
public class PaidBillingService extends StandInBillingService {
	/**
	 * Package-private so that tests can read it. It keeps each token in call order, duplicates
	 * included.
	 */
	final List<String> consumedTokens = new ArrayList<String>();
	private final String purchaseData;
	private final String signature;

	PaidBillingService(String purchaseData, String signature) {
		this.purchaseData = purchaseData;
		this.signature = signature;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		// The intent only has to exist. Tests deliver the purchase screen's answer themselves
		// through onActivityResult.
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
				new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = super.getPurchases(apiVersion, packageName, type, continuationToken);
		// Data and signature land at the same index, so they stay paired.
		bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(purchaseData);
		bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add(signature);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		synchronized (consumedTokens) {
			consumedTokens.add(purchaseToken);
		}
		return BILLING_RESPONSE_RESULT_OK;
	}
}
