/*
 * Callback that receives whether a login attempt succeeded, posted back on the caller's handler.
 */
package me.dorrorix.provider.client;

public interface IAuthenticatorActivity {
	public void onAuthenticationResult(boolean result);
}
