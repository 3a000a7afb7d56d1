// Stand-in for the Spotify SDK (see README.md).
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;

public class AuthenticationClient {

  /** Opens the login page; the browser's redirect comes back to the app as a new intent. */
  public static void openLoginInBrowser(Activity contextActivity, AuthenticationRequest request) {
    contextActivity.startActivity(new Intent(Intent.ACTION_VIEW, request.toUri()));
  }

  /** The answer in the returned intent's data, or an empty answer when the login did not finish. */
  public static AuthenticationResponse getResponse(int resultCode, Intent intent) {
    if (resultCode == Activity.RESULT_OK && intent != null && intent.getData() != null) {
      return AuthenticationResponse.fromUri(intent.getData());
    }
    return new AuthenticationResponse(null, null, null, null, 0);
  }
}
