package com.elberex.plugin;

/**
 * What the game's scripts call on a pay plugin (IAPAibeiPay, IAPGooglePay).
 */
public interface InterfaceIAP {

	public void init(String gameObjectName, String developerInfo);

	public void processMissedOrder();

	public void pay(String productInfo);

	public void setDebugMode(boolean debug);

	public String getSDKVersion();

	public String getPluginVersion();
}
