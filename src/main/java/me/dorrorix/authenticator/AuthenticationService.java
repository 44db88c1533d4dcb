package me.dorrorix.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the Authenticator of "me.dorrorix" accounts to Android's AccountManager.
 */
public class AuthenticationService extends Service {
	private Authenticator mAuthenticator;

	@Override
	public void onCreate() {
		mAuthenticator = new Authenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// onCreate always runs before onBind, so the authenticator exists here.
		return mAuthenticator.getIBinder();
	}
}
