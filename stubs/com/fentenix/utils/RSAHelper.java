/*
 * Part of the stand-in for the FenteNix pay SDK, which no registry serves: SHA1withRSA signing and
 * checking. Keys are Base64, the private one PKCS#8 and the public one X.509; signatures are Base64.
 */
package com.fentenix.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RSAHelper {
	private static final String ALGORITHM = "SHA1withRSA";

	public static String signForPKCS1(String content, String privateKey) throws Exception {
		Signature signature = Signature.getInstance(ALGORITHM);
		signature.initSign(KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
		signature.update(content.getBytes("UTF-8"));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	public static boolean verify(String content, String publicKey, String sign) throws Exception {
		Signature signature = Signature.getInstance(ALGORITHM);
		signature.initVerify(KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
		signature.update(content.getBytes("UTF-8"));
		return signature.verify(Base64.decode(sign, Base64.DEFAULT));
	}
}
