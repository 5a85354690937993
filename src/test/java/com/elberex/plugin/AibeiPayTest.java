/*
 * Runs IAPAibeiPay under Robolectric and checks each platform answer by the message that reaches
 * Unity. Each test instance makes two fresh RSA key pairs, one used as the app's keys and one as
 * the platform's. Orders go out signed with the app's private key, and results pass only when
 * signed with the platform's private key. The PaidFenteNix shadow's static fields set what the SDK
 * answers before each pay.
 */
package com.elberex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.fentenix.utils.RSAHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

@RunWith(RobolectricTestRunner.class)
public class AibeiPayTest {
	private static final String ORDER = "{\"waresid\":1,\"cporderid\":\"42\",\"price\":6}";
	private final KeyPair appKeys;
	private final KeyPair platformKeys;

	public AibeiPayTest() throws Exception {
		appKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		platformKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	private static String base64(byte[] key) {
		return Base64.encodeToString(key, Base64.NO_WRAP);
	}

	private IAPAibeiPay initPay(Context activity) throws Exception {
		IAPAibeiPay pay = new IAPAibeiPay(activity);
		// The platform's public key checks results and the app's private key signs orders,
		// matching how signValue and the assertions below use them.
		JSONObject info = new JSONObject().put("AibeiAppID", "3001").put("AibeiOrientation", "0")
				.put("AibeiPublicKey", base64(platformKeys.getPublic().getEncoded()))
				.put("AibeiAppPrivateKey", base64(appKeys.getPrivate().getEncoded()));
		pay.init("PayManager", info.toString());
		// Runs what init posted to the main looper before the test goes on.
		Device.idle();
		return pay;
	}

	private String payWith(IAPAibeiPay pay, int resultCode, String signValue) {
		PaidFenteNix.resultCode = resultCode;
		PaidFenteNix.signValue = signValue;
		pay.pay(ORDER);
		// If this pay sent nothing, lastUnityMessage still returns the previous message, so
		// proving silence needs a count instead.
		Device.idle();
		return Device.lastUnityMessage();
	}

	private String signValue(String transdata, KeyPair keys) throws Exception {
		String sign = RSAHelper.signForPKCS1(transdata, base64(keys.getPrivate().getEncoded()));
		// Both parts are URL-encoded, and the test decodes them back when it reads the params that
		// were sent.
		return "transdata=" + URLEncoder.encode(transdata, "UTF-8") + "&sign=" + URLEncoder.encode(sign, "UTF-8")
				+ "&signtype=RSA";
	}

	@Test
	public void payOnStandInIsUnpaid() throws Exception {
		// With no shadow the SDK answers unpaid, which reaches Unity as failure code 1.
		IAPAibeiPay pay = initPay(Device.launch().get());
		pay.pay(ORDER);
		Device.idle();
		assertEquals("PayManager.OnPayResult(1;pay error : no pay platform here: unpaid)", Device.lastUnityMessage());
	}

	@Test
	@Config(shadows = PaidFenteNix.class, instrumentedPackages = "com.fentenix.sdk")
	public void platformResultsTakeTheirBranches() throws Exception {
		ElberexActivity activity = Device.launch().get();
		IAPAibeiPay pay = initPay(activity);
		String transdata = "{\"cporderid\":\"42\",\"result\":0}";

		assertEquals("PayManager.OnPayResult(0;pay success)", payWith(pay, 0, signValue(transdata, platformKeys)));
		// the order went out signed with the app's key
		String params = PaidFenteNix.params;
		// The order sits between "transdata=" and "&sign=", so it is cut out there and URL-decoded
		// back to ORDER.
		String sentOrder = URLDecoder.decode(params.substring("transdata=".length(), params.indexOf("&sign=")), "UTF-8");
		// Adding 6, the length of "&sign=", skips the separator; the signature then ends at
		// "&signtype=".
		String sentSign = URLDecoder.decode(params.substring(params.indexOf("&sign=") + 6, params.indexOf("&signtype=")), "UTF-8");
		assertEquals(ORDER, sentOrder);
		assertTrue(RSAHelper.verify(sentOrder, base64(appKeys.getPublic().getEncoded()), sentSign));

		// A result signed with the app's key fails the check against the platform's public key,
		// which gives code 1.
		assertEquals("PayManager.OnPayResult(1;sign error)", payWith(pay, 0, signValue(transdata, appKeys)));
		assertEquals("PayManager.OnPayResult(1;sign value is null)", payWith(pay, 0, ""));
		assertEquals("PayManager.OnPayResult(2;取消支付)", payWith(pay, 2, null));
		// Code -101 is also reported as cancel, code 2, but with a message of its own.
		assertEquals("PayManager.OnPayResult(2;pay cancel)", payWith(pay, -101, null));
		// 4 is an order placed, not a result
		int sent = Device.unityMessages().size();
		payWith(pay, 4, null);
		assertEquals(sent, Device.unityMessages().size());
		// Any other code reaches Unity as failure 1 with the code named in the message.
		assertEquals("PayManager.OnPayResult(1;pay error : platform says 3)", payWith(pay, 3, null));

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// With no active network the pay fails with code 1 even though the result is correctly
		// signed.
		assertEquals("PayManager.OnPayResult(1;网络不可用)", payWith(pay, 0, signValue(transdata, platformKeys)));
	}
}
