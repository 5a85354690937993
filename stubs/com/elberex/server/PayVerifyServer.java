/*
 * Stand-in for the game's server behind NotifyURL, a game's server that is not rebuilt. It reads
 * the {"content", "purchase" (Base64 of the purchase JSON), "signature"} message that IAPGooglePay
 * posts, checks the signature against the Google Play public key it is started with, and answers
 * {"Result":"1"} when it holds and {"Result":"0"} otherwise. It listens on 127.0.0.1 only.
 */
package com.elberex.server;

import com.elberex.plugin.SignUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;

public class PayVerifyServer {
	private final HttpServer mServer;

	public PayVerifyServer(final String playPublicKey) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String result = "0";
				try {
					JSONObject message = new JSONObject(
							new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
					String purchase = new String(Base64.getDecoder().decode(message.getString("purchase")),
							StandardCharsets.UTF_8);
					if (SignUtils.doCheck(purchase, message.getString("signature"), playPublicKey)) {
						result = "1";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				byte[] answer = ("{\"Result\":\"" + result + "\"}").getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		mServer.start();
	}

	/** The NotifyURL to give IAPGooglePay. */
	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	public void stop() {
		mServer.stop(0);
	}
}
