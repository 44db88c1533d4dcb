package me.dorrorix.provider;

public class Constants {

    /**
	 * Host name of the Dorrorix application's server used in the network tasks
	 */
	public static final String SERVER_URL = "app-server.example";
	/**
	 * The HTTPS base for server requests, built from the host name.
	 */
	public static final String SERVER_URI = "https://" + SERVER_URL + "/dorrorix";
	public static final String SERVER_CERTIFICATE_URL = "cert-host.example";
	/**
	 * This download link uses https, like SERVER_URI.
	 */
	public static final String APP_URL = "https://" + SERVER_URL + "/data/Dorrorix.apk";
	
	public static final String ACCOUNT_TYPE = "me.dorrorix";
	/**
	 * The auth token type reuses the account type string.
	 */
	public static final String AUTHTOKEN_TYPE = ACCOUNT_TYPE;
	
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
}
