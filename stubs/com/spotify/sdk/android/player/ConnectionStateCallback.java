// Stand-in for the Spotify SDK (see README.md).
package com.spotify.sdk.android.player;

public interface ConnectionStateCallback {
  void onLoggedIn();

  void onLoggedOut();

  void onLoginFailed(Error error);

  void onTemporaryError();

  void onConnectionMessage(String message);
}
