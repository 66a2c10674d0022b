package com.seltelio.service;

import cht.ccsdk.bean.AuthTokenBean;
import cht.ccsdk.proxy.ServiceManager;
import cht.ccsdk.utility.Configuration;

import java.net.Proxy;

/**
 * 所有用哪中華電信 API 服務的 Resource 都要繼承自這個類別，這類別提供驗證 Authorization Header 的功能
 *
 */
public abstract class AbstractChtResource {

	/**
	 * 中華電信驗證結果
	 *
	 */
	public static class ChtAuthorizationValidateResult {
		private int code = 0;
		private String message = null;
		private String isvAccount = null;

		/**
		 * 中華電信驗證結果建構子
		 *
		 * @param code 驗證結果代碼，0 表示驗證成功，其他請參考 ccsdk 的文件
		 * @param message 訊息, code 若非 0 就只是訊息
		 * @param isvAccount ISV Account
		 */
		public ChtAuthorizationValidateResult(int code, String message, String isvAccount) {
			this.code = code;
			this.message = message;
			this.isvAccount = isvAccount;
		}

		/**
		 * 取得驗證結果代碼，0 表示成功，其他請參考 ccsdk 的文件
		 * @return 驗證結果代碼
		 */
		public int getCode() {
			return code;
		}

		/**
		 * 取得 ISV Account
		 * @return ISV Account
		 */
		public String getIsvAccount() {
			return isvAccount;
		}

		/**
		 * 取得驗證結果訊息, code 若非 0 就只是訊息
		 * @return 驗證結果訊息
		 */
		public String getMessage() {
			return message;
		}

		/**
		 * 是否授權成功（驗證過 token 和 sign）, 這方法等於 code 是否為 0
		 * @return 是否授權成功（驗證過 token 和 sign）
		 */
		public boolean isAuthorized() {
			// Code 15, used for every local rejection in this class, makes this false. The
			// disabled-authorization path returns 0 and makes it true.
			if (code == 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * 取得與這 Resource 連接的 API Key（跟中華電信要的）
	 * @return API Key
	 */
	protected abstract String getChtApiKey();

	/**
	 * 取得這 Resource 認證時要連到哪台主機
	 * @return 主機名稱或 IP 位址
	 */
	protected String getChtAuthorizationHost() {
		return getResourceSettings().getAuthorizationHost();
	}

	/**
	 * 取得這 Resource 認證時要連到哪個 port
	 * @return port 號碼
	 */
	protected int getChtAuthorizationPort() {
		return getResourceSettings().getAuthorizationPort();
	}

	/**
	 * 取得 API 的設定檔路徑
	 * @return API 的設定檔路徑
	 */
	protected String getChtAuthorizationProfilePath() {
		return getResourceSettings().getAuthorizationProfile();
	}

	/**
	 * 取得這 Resource 認證時要使用的 Proxy
	 * @return 這 Resource 使用 API 時要使用的 Proxy, 若不需要就傳 null
	 */
	protected Proxy getChtAuthorizationProxy() {
		return getResourceSettings().getProxy();
	}

	/**
	 * 取得與這 Resource 連接的 API 服務 ID（跟中華電信要的）
	 * @return 中華電信 API 服務 ID
	 */
	protected abstract String getChtServiceId();

	/**
	 * 取得 Resource 的設定值
	 * @return 這 Resource 的設定值
	 */
	protected abstract ResourceSettings getResourceSettings();

	/**
	 * 向中華電信驗證 token 和 sign 是否在有效時間內
	 * @param token 要驗證的 token
	 * @param sign 要驗證的 sign
	 * @return 中華電信回傳的驗證訊果
	 */
	protected ChtAuthorizationValidateResult validateAuthorization(String token, String sign) {
		// With authorization disabled, every call returns code 0, so isAuthorized is true without
		// looking at token or sign.
		if (getResourceSettings().isAuthorizationEnabled()) {
			if ((token != null) && (sign != null)) {
				// The sign is checked locally first: genSign over the API key followed by the
				// token must equal the caller's sign. A mismatch returns code 15 without
				// contacting the server.
				String ourSign = ServiceManager.genSign(getChtApiKey() + token, "SHA"); // 用我們的 API Key 算一次 sign
				if (sign.equals(ourSign)) { // 比對我們算出來的 sign 和用戶傳來的 sign 是否相同
					// Only a non-empty path is passed on. The default empty profile leaves the SDK
					// configuration as it was. The setter is static, so it is not tied to this
					// resource instance.
					if ((getChtAuthorizationProfilePath() != null) && (getChtAuthorizationProfilePath().length() > 0)) {
						Configuration.setProFilePath(getChtAuthorizationProfilePath());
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
	
					// 驗證 token, 只要能回成功並且有 account 就代表沒有過期
					AuthTokenBean authTokenBean = serviceManager.authToken(getChtServiceId(), token, sign);
					// When authToken returns null, the result still carries the server's code and
					// message, with an empty account.
					if (authTokenBean != null) {
						return new ChtAuthorizationValidateResult(serviceManager.getResultCode(),
								serviceManager.getErrMsg(), authTokenBean.getAccount());
					} else {
						return new ChtAuthorizationValidateResult(serviceManager.getResultCode(),
								serviceManager.getErrMsg(), "");
					}
				} else {
					// sign 不正確
					return new ChtAuthorizationValidateResult(15, "Authorization failed", "");
				}
			} else {
				// token 或 sign 為空值
				return new ChtAuthorizationValidateResult(15, "Authorization failed", "");
			}
		} else {
			// 沒有啟動 Authorization，一律通過
			return new ChtAuthorizationValidateResult(0, "", "");
		}
	}

	/**
	 * 向中華電信驗證 Authorization 這個 header 所傳回來的 token 和 sign
	 * @param authorizationHeader Authorization 這個 header，其格式為：
	 * CHT token="<i>token</i>",sign="<i>sign</i>"
	 * @return 中華電信回傳的驗證訊果
	 */
	protected ChtAuthorizationValidateResult validateAuthorizationHeader(String authorizationHeader) {
		if (getResourceSettings().isAuthorizationEnabled()) {
			if (authorizationHeader != null) {
				String authInfo;
				// 用 <space> 把 CHT 和其他參數分開
				int sepIdx = authorizationHeader.indexOf(" ");
				// Without a space the whole header is compared. A bare "CHT" then reaches the
				// parameter loop, finds no "=", and returns 15.
				if (sepIdx < 0) { // 沒有 <space>, 連 CHT 都沒有，應該是有錯
					authInfo = authorizationHeader;
				} else {
					authInfo = authorizationHeader.substring(0, sepIdx);
				}
				
				// 取出 CHT
				if ("CHT".equals(authInfo)) { // 果然就是 CHT
					// 取出 token 和 sign
					authInfo = authorizationHeader.substring(sepIdx + 1);
					
					// 用 , 把每個參數分開
					String[] params = authInfo.split(",");
					String token = null;
					String sign = null;
					
					// 走過每個參數，沒有的參數當作沒有
					for (String paramText : params) {
						// 用 = 把 key 和 value 分開
						int splitIdx = paramText.indexOf("=");
						// A value shorter than its two quotes is a format error too
						if (splitIdx < 0 || paramText.length() < splitIdx + 3) { // 沒有 =, 格式錯誤
							return new ChtAuthorizationValidateResult(15, "Authorization failed", "");
						}
						String key = paramText.substring(0, splitIdx);
						// 去掉頭尾的 "
						String value = paramText.substring(splitIdx + 2, paramText.length() - 1);
						
						if (key.length() == 0) { // 格式錯誤
							return new ChtAuthorizationValidateResult(15, "Authorization failed", "");
						} else if ("token".equals(key)) { // token
							token = value;
						} else if ("sign".equals(key)) { // sign
							sign = value;
						}
					}
					
					// 向中華電信驗證 token 和 sign
					return validateAuthorization(token, sign);
				} else {
					// 驗證失敗
					return new ChtAuthorizationValidateResult(15, "Authorization failed", "");
				}
			} else {
				// 驗證失敗
				return new ChtAuthorizationValidateResult(15, "Authorization failed", "");
			}
		} else {
			// 沒有啟動 Authorization，一律通過
			return new ChtAuthorizationValidateResult(0, "", "");
		}
	}
}
