package com.elberex.plugin;

public class PartnerConfig {

	// Alipay's public key (Base64 of the X.509 key), which the merchant sets. Until it is set, no
	// result passes ResultChecker's sign check.
	public static final String RSA_ALIPAY_PUBLIC = "";
}
