/*
 * Drives IAPGooglePay through whole purchases on the Robolectric device, with a billing service
 * installed through Device and a PayVerifyServer on the loopback address. JUnit builds a new
 * instance for each test, so each test gets its own RSA key pair and server. The same public key
 * goes to the plugin in initPay and to the server, so only purchase data signed with this pair's
 * private key verifies. Each test reads the plugin's answers as the last message sent to Unity.
 * closeApp tears down the activity and the server after every test.
 */
package com.elberex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.StandInBillingService;
import com.elberex.server.PayVerifyServer;
import com.fentenix.utils.RSAHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
	/**
	 * order() adds NotifyURL to this payload, and purchaseResult and PaidBillingService echo it
	 * back as developerPayload.
	 */
	private static final String PAYLOAD = "{\"GoodsID\":\"gem_10\",\"OrderID\":\"42\"}";
	private final KeyPair playKeys;
	private final PayVerifyServer server;
	private ActivityController<ElberexActivity> controller;

	public GooglePayTest() throws Exception {
		playKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// The server checks posted signatures against the same Base64 public key that initPay
		// gives the plugin.
		server = new PayVerifyServer(base64(playKeys.getPublic().getEncoded()));
	}

	// the launcher's listeners are static, as in the app's process: each test's go with its activity
	@After
	public void closeApp() {
		// Skips the lifecycle calls when the test has already destroyed the activity, as
		// purchaseResultsAreVerifiedConsumedOrRefused does.
		if (!controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
		server.stop();
	}

	/**
	 * NO_WRAP keeps the Base64 on one line, with no line breaks in the middle of a key or a
	 * signature.
	 */
	private static String base64(byte[] key) {
		return Base64.encodeToString(key, Base64.NO_WRAP);
	}

	private IAPGooglePay initPay() throws Exception {
		// Kept in the field so that closeApp can tear the activity down.
		controller = Device.launch();
		IAPGooglePay pay = new IAPGooglePay(controller.get());
		pay.init("PayManager", new JSONObject().put("GooglePayPublicKey", base64(playKeys.getPublic().getEncoded())).toString());
		Device.idle();
		return pay;
	}

	private String order() throws Exception {
		return new JSONObject(PAYLOAD).put("NotifyURL", server.getUrl()).toString();
	}

	private static String purchaseData(String payload) throws Exception {
		return new JSONObject().put("productId", "gem_10").put("purchaseToken", "token-42")
				.put("developerPayload", payload).toString();
	}

	/** Google Play's purchase screen answers. */
	private Intent purchaseResult(String payload, KeyPair signer) throws Exception {
		// The signature is made over this exact string, which goes into INAPP_PURCHASE_DATA
		// unchanged.
		String data = purchaseData(payload);
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", RSAHelper.signForPKCS1(data, base64(signer.getPrivate().getEncoded())));
	}

	@Test
	public void payOnStandInIsUnpaid() throws Exception {
		// This service answers getBuyIntent with response 4, the code that appears in the expected
		// message.
		Device.installBilling(new StandInBillingService());
		IAPGooglePay pay = initPay();
		pay.pay(order());
		assertEquals("PayManager.OnPayResult(1;IabResult: Unable to buy item (response 4))", Device.lastUnityMessage());
	}

	@Test
	public void payBeforeSetupFails() throws Exception {
		// No billing service is installed here, so pay must answer code 1 with "billing setup
		// failed".
		IAPGooglePay pay = initPay();
		pay.pay(order());
		assertEquals("PayManager.OnPayResult(1;billing setup failed)", Device.lastUnityMessage());
	}

	@Test
	public void purchaseResultsAreVerifiedConsumedOrRefused() throws Exception {
		// The empty signature is never used, because this test delivers each purchase through
		// onActivityResult.
		final PaidBillingService billing = new PaidBillingService(purchaseData(PAYLOAD), "");
		Device.installBilling(billing);
		IAPGooglePay pay = initPay();
		ElberexActivity activity = controller.get();

		pay.pay(order());
		activity.onActivityResult(IAPGooglePay.GOOGLEPAYREQUEST, Activity.RESULT_OK, purchaseResult(PAYLOAD, playKeys));
		assertTrue(Device.awaitUnity("PayManager.OnPayResult(0;pay success!)"));
		// Consumption lands later than the Unity message, so the token is polled for.
		assertTrue(Device.await(() -> billing.consumedTokens.contains("token-42")));

		pay.pay(order());
		// Signed with a fresh key pair that the plugin does not know, so verification answers code
		// 1.
		activity.onActivityResult(IAPGooglePay.GOOGLEPAYREQUEST, Activity.RESULT_OK,
				purchaseResult(PAYLOAD, KeyPairGenerator.getInstance("RSA").generateKeyPair()));
		assertTrue(Device.awaitUnity("PayManager.OnPayResult(1;google pay verify fail)"));

		pay.pay(order());
		activity.onActivityResult(IAPGooglePay.GOOGLEPAYREQUEST, Activity.RESULT_CANCELED, new Intent());
		assertTrue(Device.awaitUnity("PayManager.OnPayResult(2;User canceled.)"));

		pay.pay(order());
		// Correctly signed, but its payload differs from the order's, so this fails with a
		// different message.
		activity.onActivityResult(IAPGooglePay.GOOGLEPAYREQUEST, Activity.RESULT_OK,
				purchaseResult("{\"GoodsID\":\"gem_99\"}", playKeys));
		assertTrue(Device.awaitUnity("PayManager.OnPayResult(1;Authenticity verification failed.)"));

		controller.pause().stop().destroy();
		// Destroying the activity must leave exactly one unbound service connection.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void missedOrderIsVerifiedAndConsumed() throws Exception {
		String data = purchaseData(PAYLOAD);
		final PaidBillingService billing = new PaidBillingService(data,
				RSAHelper.signForPKCS1(data, base64(playKeys.getPrivate().getEncoded())));
		Device.installBilling(billing);
		IAPGooglePay pay = initPay();
		// processMissedOrder has no order to carry a NotifyURL, so the verify URL is set directly.
		// The owned purchase comes from getPurchases with a valid signature.
		pay.setVerifyURL(server.getUrl());
		pay.processMissedOrder();
		assertTrue(Device.await(() -> billing.consumedTokens.contains("token-42")));
	}
}
