/*
 * Checks how ResultChecker reads Alipay result strings. alipayResult builds a result with status
 * 9000 whose result section holds the signed fields followed by sign_type and sign. A signature
 * that is valid under its own key still fails checkSign while no Alipay key is set. An unreadable
 * status, a non-RSA sign type and an empty result also fail.
 */
package com.elberex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.fentenix.utils.RSAHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

@RunWith(RobolectricTestRunner.class)
public class ResultCheckerTest {

	private static String alipayResult(String signType, String sign) {
		// The signed content is everything before &sign_type, which is the string that the first
		// test signs.
		return "resultStatus={9000};memo={};result={partner=\"2088\"&out_trade_no=\"42\"&success=\"true\"&sign_type=\""
				+ signType + "\"&sign=\"" + sign + "\"}";
	}

	@Test
	public void signedSuccessIsNotPayOkWhileNoAlipayKeyIsSet() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String content = "partner=\"2088\"&out_trade_no=\"42\"&success=\"true\"";
		String sign = RSAHelper.signForPKCS1(content, Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP));
		// the signature holds under its own key, but the merchant has set no Alipay key
		assertTrue(SignUtils.doCheck(content, sign, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP)));

		ResultChecker checker = new ResultChecker(alipayResult("RSA", sign));
		// Status 9000 must parse to PAY_SUCCESS_STATUS_CODE.
		assertEquals(ResultChecker.PAY_SUCCESS_STATUS_CODE, checker.getResultStatus());
		assertEquals(ResultChecker.RESULT_CHECK_SIGN_FAILED, checker.checkSign());
		// A success status alone does not make isPayOK true: the sign check has to pass as well.
		assertFalse(checker.isPayOK());
	}

	@Test
	public void unreadableStatusOtherSignTypeAndEmptyResultFail() {
		// A string with no resultStatus must give 4001.
		assertEquals(4001, new ResultChecker("nothing to read").getResultStatus());
		// Any sign type other than RSA fails, whatever the sign value.
		assertEquals(ResultChecker.RESULT_CHECK_SIGN_FAILED, new ResultChecker(alipayResult("DSA", "c2ln")).checkSign());
		// With an empty result section there is nothing to check, so the check fails.
		assertEquals(ResultChecker.RESULT_CHECK_SIGN_FAILED, new ResultChecker("resultStatus={6001};memo={};result={}").checkSign());
	}
}
