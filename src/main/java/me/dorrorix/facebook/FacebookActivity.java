/*
 * Activity base that creates its FacebookClient once, through the subclass factory, on first
 * request. It forwards activity results to that client so Facebook authorization can complete.
 */
package me.dorrorix.facebook;

import android.app.Activity;
import android.content.Intent;

abstract public class FacebookActivity extends Activity {
    private FacebookClient facebookClient;

    public FacebookClient getFacebookClient() {
        if (facebookClient == null) {
            facebookClient = createFacebookClient();
        }
        return facebookClient;
    }

    abstract protected FacebookClient createFacebookClient();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arriving before getFacebookClient was first called are not forwarded.
        if (facebookClient != null) {
            facebookClient.authorizeCallback(requestCode, resultCode, data);
        }
    }
}
