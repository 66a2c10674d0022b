package com.seltelio.service;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Properties;

/**
 * 每個 Resource 的設定值，要給哪個 server, ...
 * 
 * 其實這類別應該要改用 Dependency Injection 的。
 *
 */
public class ResourceSettings {
	/**
	 * These defaults hold only until onLoadSettings runs in the constructor. A missing host or
	 * profile key sets them to null. Port and proxy keep these values when their entries fail to
	 * parse.
	 */
	private String authorizationHost = "hiapi.ext.hipaas.hinet.net";
	private int authorizationPort = 80;
	private String authorizationProfile = "";
	private boolean authorizationEnabled = true;
	private Proxy proxy = null;

	/**
	 * Resource 的設定值
	 * @param propertiesFileName 設定檔名稱
	 * @throws IOException IO 發生錯誤，例如讀不到設定檔
	 */
	public ResourceSettings(String propertiesFileName) throws IOException {
		this.load(propertiesFileName);
	}

	/**
	 * 要向哪台機器驗證 token 和 sign
	 * @return 要向哪台機器驗證 token 和 sign
	 */
	public String getAuthorizationHost() {
		return authorizationHost;
	}

	/**
	 * 要連接哪個 port 驗證 token 和 sign
	 * @return 要連接哪個 port 驗證 token 和 sign
	 */
	public int getAuthorizationPort() {
		return authorizationPort;
	}

	/**
	 * 取得 API 的設定檔路徑
	 * @return API 的設定檔路徑
	 */
	public String getAuthorizationProfile() {
		return authorizationProfile;
	}

	/**
	 * 取得這 ResourceSetting 應該使用的 Proxy, 如果沒有就是 null.
	 * @return 這 ResourceSetting 應該使用的 Proxy
	 */
	public Proxy getProxy() {
		return proxy;
	}

	/**
	 * 這個 Resource 是否要驗證 token 和 sign？
	 * @return 這個 Resource 是否要驗證 token 和 sign？
	 */
	public boolean isAuthorizationEnabled() {
		return authorizationEnabled;
	}

	/**
	 * 把 properties 檔載入到 Properties 中，檔案不存在就產生一份預設的
	 * @param propertiesFileName 檔名
	 * @throws IOException 發生 IO 問題
	 */
	private void load(String propertiesFileName) throws IOException {
		File propertiesFile = new File(propertiesFileName);
		
		Properties properties;
		// A missing file is created with defaults, then read through onLoadSettings like an
		// existing one. Write failures propagate out of the constructor.
		if (propertiesFile.exists()) {
			properties = loadProperties(propertiesFile);
		} else {
			properties = new Properties();
			onCreateDefaultSettings(properties);
			saveProperties(propertiesFile, properties);
		}
		
		onLoadSettings(properties);
	}
	
	private Properties loadProperties(File propertiesFile) throws IOException {
		Properties properties = new Properties();
		FileReader reader = new FileReader(propertiesFile);
		try {
			properties.load(reader);
		} finally {
			reader.close();
		}
		return properties;
	}
	
	/**
	 * 設定檔不存在，產生一份
	 * @param properties 目前的 properties
	 */
	protected void onCreateDefaultSettings(Properties properties) {
		properties.put("authorization.host", "hiapi.ext.hipaas.hinet.net");
		properties.put("authorization.port", "80");
		properties.put("authorization.profile", "");
		properties.put("authorization.enabled", "true");
		properties.put("proxy.host", "");
		properties.put("proxy.port", "");
	}
	
	/**
	 * 從設定檔裡面把設定值讀出來
	 * @param properties 設定檔
	 */
	protected void onLoadSettings(Properties properties) {
		authorizationHost = properties.getProperty("authorization.host");
		
		try {
			// parseInt throws NumberFormatException for a missing or non-numeric value, which is
			// swallowed, so the port stays 80.
			authorizationPort = Integer.parseInt(properties.getProperty("authorization.port"));
		} catch (NumberFormatException e) {}
		
		authorizationProfile = properties.getProperty("authorization.profile");
		
		// Only the exact lowercase "true" enables checking. "TRUE", "yes" or a missing key
		// disables it.
		authorizationEnabled = "true".equals(properties.getProperty("authorization.enabled"));
		
		String proxyHost = properties.getProperty("proxy.host");
		// A proxy is built only when the host is non-blank and the port parses. Otherwise it stays
		// null, and connections go direct.
		if ((proxyHost != null) && (proxyHost.trim().length() > 0)) {
			String proxyPort = properties.getProperty("proxy.port");
			if (proxyPort != null) {
				try {
					this.proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, Integer.parseInt(proxyPort)));
				} catch (NumberFormatException e) {}
			}
		}
	}
	
	private void saveProperties(File propertiesFile, Properties properties) throws IOException {
		FileWriter writer = new FileWriter(propertiesFile);
		try {
			properties.store(writer, null);
		} finally {
			writer.close();
		}
	}
}
