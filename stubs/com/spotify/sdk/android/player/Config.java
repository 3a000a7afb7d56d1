// Stand-in for the Spotify SDK (see README.md).
package com.spotify.sdk.android.player;

import android.content.Context;

/** What a player is built with. */
public class Config {

  final String accessToken;

  public Config(Context context, String accessToken, String clientId) {
    // Only the token is kept; the SDK's Config also keeps the client ID.
    this.accessToken = accessToken;
  }
}
