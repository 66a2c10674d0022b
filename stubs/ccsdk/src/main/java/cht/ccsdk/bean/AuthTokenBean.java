/*
 * Stand-in for the platform's client library cht.ccsdk, which no registry serves: a small
 * replacement with only the members this project calls.
 */
package cht.ccsdk.bean;

/**
 * The answer of the authorization server to a token request or a token check.
 */
public class AuthTokenBean {
	private final String token;
	private final String sign;
	private final String account;

	/**
	 * @param token the token
	 * @param sign the token's sign
	 * @param account the ISV account the token was issued to
	 */
	public AuthTokenBean(String token, String sign, String account) {
		this.token = token;
		this.sign = sign;
		this.account = account;
	}

	/**
	 * @return the token
	 */
	public String getToken() {
		return token;
	}

	/**
	 * @return the token's sign
	 */
	public String getSign() {
		return sign;
	}

	/**
	 * @return the ISV account the token was issued to
	 */
	public String getAccount() {
		return account;
	}
}
