/*
 * Stand-in for the platform's client library cht.ccsdk, which no registry serves: a small
 * replacement with only the members this project calls.
 */
package cht.ccsdk.utility;

/**
 * Where the SDK's profile is: a properties file whose host and port keys name the authorization
 * server when a ServiceManager is given none.
 */
public class Configuration {
	private static volatile String proFilePath = null;

	/**
	 * @param path the path of the SDK's profile
	 */
	public static void setProFilePath(String path) {
		proFilePath = path;
	}

	/**
	 * @return the path of the SDK's profile, null when none was set
	 */
	public static String getProFilePath() {
		return proFilePath;
	}
}
