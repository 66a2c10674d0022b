/*
 * Stand-in for the platform's client library cht.ccsdk, which no registry serves: a small
 * replacement with only the members this project calls. It speaks plain HTTP GET with the
 * arguments as query parameters, and reads answers in properties form.
 */
package cht.ccsdk.proxy;

import cht.ccsdk.bean.AuthTokenBean;
import cht.ccsdk.utility.Configuration;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Properties;

/**
 * Client of the authorization server: requests and checks tokens.
 */
public class ServiceManager {
	private static final SecureRandom RANDOM = new SecureRandom();

	private final String baseUrl;
	private final Proxy proxy;
	private int resultCode = 0;
	private String errMsg = "";

	/**
	 * @param protocol the protocol, such as http
	 * @param host the authorization server; null takes the profile's host key, or the default
	 * @param port its port; 0 takes the profile's port key, or 80
	 * @param proxy the proxy to connect through, null for none
	 */
	public ServiceManager(String protocol, String host, int port, Proxy proxy) {
		Properties profile = new Properties();
		String path = Configuration.getProFilePath();
		if ((host == null || port == 0) && path != null && path.length() > 0) {
			try (Reader reader = new FileReader(path)) {
				profile.load(reader);
			} catch (IOException e) {
				// no profile to read: the defaults stand
			}
		}
		if (host == null) {
			host = profile.getProperty("host", "hiapi.ext.hipaas.hinet.net");
		}
		if (port == 0) {
			port = Integer.parseInt(profile.getProperty("port", "80").trim());
		}
		this.baseUrl = protocol + "://" + host + ":" + port + "/";
		this.proxy = proxy;
	}

	/**
	 * @param text the text to sign
	 * @param algorithm a MessageDigest algorithm, such as SHA
	 * @return the lowercase hex of the digest of the text's UTF-8 bytes
	 */
	public static String genSign(String text, String algorithm) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * @return the current time in epoch milliseconds
	 */
	public static long genTimestamp() {
		return System.currentTimeMillis();
	}

	/**
	 * @return a new random string
	 */
	public static String genNonce() {
		return String.format("%016x%016x", RANDOM.nextLong(), RANDOM.nextLong());
	}

	/**
	 * Asks for a token for an ISV account.
	 * @return the token, its sign and the account, or null when refused
	 */
	public AuthTokenBean requestToken(String account, String serviceId, String nonce, String timestamp, String sign) {
		return call("requestToken", "account", account, "serviceId", serviceId, "nonce", nonce, "timestamp",
				timestamp, "sign", sign);
	}

	/**
	 * Checks a token and its sign.
	 * @return the token's account, or null when refused
	 */
	public AuthTokenBean authToken(String serviceId, String token, String sign) {
		return call("authToken", "serviceId", serviceId, "token", token, "sign", sign);
	}

	/**
	 * @return the code of the last call, 0 for success, -1 when the server could not be reached
	 */
	public int getResultCode() {
		return resultCode;
	}

	/**
	 * @return the message of the last call
	 */
	public String getErrMsg() {
		return errMsg;
	}

	private AuthTokenBean call(String path, String... params) {
		try {
			StringBuilder url = new StringBuilder(baseUrl).append(path);
			for (int i = 0; i < params.length; i += 2) {
				url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
			}
			URL target = new URL(url.toString());
			HttpURLConnection conn = (HttpURLConnection) (proxy == null ? target.openConnection()
					: target.openConnection(proxy));
			Properties answer = new Properties();
			try (InputStream in = conn.getInputStream()) {
				answer.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			} finally {
				conn.disconnect();
			}
			resultCode = Integer.parseInt(answer.getProperty("code", "-1").trim());
			errMsg = answer.getProperty("message", "");
			if (resultCode != 0) {
				return null;
			}
			return new AuthTokenBean(answer.getProperty("token"), answer.getProperty("sign"),
					answer.getProperty("account"));
		} catch (IOException | NumberFormatException e) {
			resultCode = -1;
			errMsg = e.getMessage();
			return null;
		}
	}
}
