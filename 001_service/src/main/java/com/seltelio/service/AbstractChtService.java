package com.seltelio.service;

import cht.ccsdk.bean.AuthTokenBean;
import cht.ccsdk.proxy.ServiceManager;
import cht.ccsdk.utility.Configuration;

import java.net.Proxy;

/**
 * 所有用中華電信 API 服務的實作類別都要繼承自這個類別，這類別提供取得認證用的 token 和 sign 的功能
 *
 */
public abstract class AbstractChtService {
	/**
	 * 中華電信向 ISV Account 驗證的結果
	 *
	 */
	protected static class ChtAuthorizationRequestResult {
		private int code = 0;
		private String message = null;
		private String token = null;
		private String sign = null;

		/**
		 * AbstractChtService 的內部類別，是 requestAuthorization 的回傳結果
		 * @param code 中華電信的 API 回傳結果
		 * @param message 若 code 非 0 則這是訊息
		 * @param token 如果 code 為 0，則這是取到的認證用 token
		 * @param sign 如果 code 為 0，則這是取到的認證用 sign
		 */
		public ChtAuthorizationRequestResult(int code, String message, String token, String sign) {
			this.code = code;
			this.message = message;
			this.token = token;
			this.sign = sign;
		}

		/**
		 * 取得中華電信的 API 回傳結果
		 * @return 中華電信的 API 回傳結果
		 */
		public int getCode() {
			return code;
		}

		/**
		 * 若 code 非 0 則這是訊息
		 * @return 訊息
		 */
		public String getMessage() {
			return message;
		}

		/**
		 * 取得認證用的 sign
		 * @return 認證用的 sign
		 */
		public String getSign() {
			return sign;
		}

		/**
		 * 取得認證用的 token
		 * @return 認證用的 token
		 */
		public String getToken() {
			return token;
		}

		/**
		 * 否授權成功, 保證向中華電信對 ISV Account 認證過.
		 * @return 是否授權成功
		 */
		public boolean isAuthorized() {
			if (code == 0) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * 將傳進來的 token 和 sign 組合為 HTTP Request Header 裡的 "Authorization"
	 * 
	 * @param token 從中華電信得到的 token
	 * @param sign 從中華電信得到的 sign
	 * @return HTTP Request Header 裡的 "Authorization"
	 */
	protected String generateAuthorizationHeader(String token, String sign) {
		// This is the exact form validateAuthorizationHeader parses. Token abc and sign xyz give
		// CHT token="abc",sign="xyz". Values must not contain commas, since the parser splits on
		// them.
		return String.format("CHT token=\"%s\",sign=\"%s\"", token, sign);
	}
	
	/**
	 * 取得這個 Service 登入中華電信時要使用的主機名稱或 IP 位址
	 * @return SDK 連接中華電信使用的主機名稱或 IP 位址
	 * @depercated 可以直接改成 return null 讓他用預設值，要改的話給主機名稱字串
	 */
	@Deprecated
	protected String getChtAuthorizationHost() {
		return "hiapi.ext.hipaas.hinet.net";
	}

	/**
	 * 取得這個 Service 登入中華電信時要使用的 port 號碼
	 * @return SDK 連線中華電信使用的 port 號碼
	 * @depercated 可以直接改成 return 0 讓他用預設值，要改的話給 port 號碼
	 */
	@Deprecated
	protected int getChtAuthorizationPort() {
		return 80;
	}

	/**
	 * 取得 API 的設定檔路徑
	 * @return API 的設定檔路徑
	 * @depercated 可以直接改成 return null 讓他用預設值，要改的話給檔案路徑字串
	 */
	@Deprecated
	protected String getChtAuthorizationProfilePath() {
		return null;
	}

	/**
	 * 請參考 ServiceManager#ServiceManager(String, String, int, Proxy) 取得這個 Service 登入中華電信時要使用的 Proxy
	 * @return 這個 Service 使用的 proxy
	 * @depercated 可以直接改成 return null, 要改的話給 Proxy
	 */
	@Deprecated
	protected Proxy getChtAuthorizationProxy() {
		return null;
	}

	/**
	 * 取得這個 Service 在中華電信註冊的識別碼
	 * @return 中華電信註冊的 API 服務的識別碼
	 */
	protected abstract String getChtServiceId();

	/**
	 * 向中華電信的服務要認證用的 token 和 sign
	 * @param isvAccount ISV Account
	 * @param isvKey ISV Account 的 Key
	 * @return 認證用的 token 和 sign
	 * @depercated 改用 API Key 的形式來認證，請見官網說明。並改用 requestAuthorization(String, String, String, int, Proxy)
	 */
	@Deprecated
	protected ChtAuthorizationRequestResult requestAuthorization(String isvAccount, String isvKey) {
		// A null account or key returns code 0 with empty token and sign. isAuthorized is then
		// true although nothing was requested, so callers must also check the token.
		if ((isvAccount != null) && (isvKey != null)) { // 不為空值，做認證到中華電信 API 去驗證
			// Unlike AbstractChtResource, a non-null empty path is still passed to Configuration
			// here.
			if (getChtAuthorizationProfilePath() != null) { // 有指定設定檔路徑
				Configuration.setProFilePath(getChtAuthorizationProfilePath()); // 指定設定檔路徑
			}

			// 要驗證了
			ServiceManager serviceManager;
			if (getChtAuthorizationProxy() == null) {// 沒有 Proxy
				serviceManager = new ServiceManager("http", getChtAuthorizationHost(),
						getChtAuthorizationPort(), null);
			} else {// 有 Proxy
				serviceManager = new ServiceManager("http", getChtAuthorizationHost(),
						getChtAuthorizationPort(), getChtAuthorizationProxy());
			}

			// 取時戳
			String timestamp = String.valueOf(ServiceManager.genTimestamp());
			// 取隨機數
			String nonce = ServiceManager.genNonce();
			// 傳給中華電信做簽章直接回傳結果
			AuthTokenBean authTokenBean = serviceManager.requestToken(isvAccount,
					getChtServiceId(), nonce, timestamp, ServiceManager
							.genSign(isvKey + nonce + timestamp, "SHA"));
			// On a null bean, token and sign are empty strings, and code and message come from the
			// server.
			if (authTokenBean != null) { // 身份認證成功
				return new ChtAuthorizationRequestResult(serviceManager.getResultCode(),
						serviceManager.getErrMsg(), authTokenBean.getToken(),
						authTokenBean.getSign());
			} else { // 身份認證失敗
				return new ChtAuthorizationRequestResult(serviceManager.getResultCode(),
						serviceManager.getErrMsg(), "", "");
			}
		} else { // 某一個是空值就不用驗證 API
			return new ChtAuthorizationRequestResult(0, "", "", "");
		}
	}

	/**
	 * 向中華電信的服務要認證用的 token 和 sign
	 * @param isvAccount ISV Account
	 * @param isvKey ISV Account 的 Key
	 * @param authHost 中華電信驗證 API 的主機
	 * @param authPort 中華電信驗證 API 的 port 號碼
	 * @param proxy 連線中華電信時要使用的 proxy，請參考 ServiceManager.ServiceManager(String, String, int, Proxy)
	 * @return 認證用的 token 和 sign
	 */
	protected ChtAuthorizationRequestResult requestAuthorization(String isvAccount, String isvKey, String authHost, int authPort, Proxy proxy) {
		// Host, port and proxy come from the caller instead of the deprecated getters. The profile
		// path still comes from getChtAuthorizationProfilePath.
		if ((isvAccount != null) && (isvKey != null)) { // 不為空值，做認證到中華電信 API 去驗證
			if (getChtAuthorizationProfilePath() != null) { // 有指定設定檔路徑
				Configuration.setProFilePath(getChtAuthorizationProfilePath()); // 指定設定檔路徑
			}

			// 要驗證了
			ServiceManager serviceManager;
			if (proxy == null) {// 沒有 Proxy
				serviceManager = new ServiceManager("http", authHost, authPort, null);
			} else {// 有 Proxy
				serviceManager = new ServiceManager("http", authHost, authPort, proxy);
			}

			// 取時戳
			String timestamp = String.valueOf(ServiceManager.genTimestamp());
			// 取隨機數
			String nonce = ServiceManager.genNonce();
			// 傳給中華電信做簽章直接回傳結果
			AuthTokenBean authTokenBean = serviceManager.requestToken(isvAccount,
					getChtServiceId(), nonce, timestamp, ServiceManager
							.genSign(isvKey + nonce + timestamp, "SHA"));
			if (authTokenBean != null) { // 身份認證成功
				return new ChtAuthorizationRequestResult(serviceManager.getResultCode(),
						serviceManager.getErrMsg(), authTokenBean.getToken(),
						authTokenBean.getSign());
			} else { // 身份認證失敗
				return new ChtAuthorizationRequestResult(serviceManager.getResultCode(),
						serviceManager.getErrMsg(), "", "");
			}
		} else { // 某一個是空值就不用驗證 API
			return new ChtAuthorizationRequestResult(0, "", "", "");
		}
	}
}
