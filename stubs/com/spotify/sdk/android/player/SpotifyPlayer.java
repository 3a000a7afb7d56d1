// Stand-in for the Spotify SDK (see README.md).
package com.spotify.sdk.android.player;

public class SpotifyPlayer extends Player {

  public interface InitializationObserver {
    void onInitialized(SpotifyPlayer player);

    void onError(Throwable error);
  }

  SpotifyPlayer(String accessToken) {
    super(accessToken);
  }
}
