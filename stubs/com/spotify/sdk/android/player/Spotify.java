// Stand-in for the Spotify SDK (see README.md).
package com.spotify.sdk.android.player;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/** Builds players and keeps each one under its owner until the owner destroys it. */
public class Spotify {

  private static final Map<Object, SpotifyPlayer> sPlayers = new HashMap<>();

  /** The player, logged in with the config's token, reaches the observer later, on the main thread. */
  public static SpotifyPlayer getPlayer(Config config, Object owner, SpotifyPlayer.InitializationObserver observer) {
    SpotifyPlayer player = config.accessToken == null ? null : new SpotifyPlayer(config.accessToken);
    new Handler(Looper.getMainLooper()).post(() -> {
      if (player == null) {
        observer.onError(new IllegalArgumentException("No access token"));
      } else {
        sPlayers.put(owner, player);
        observer.onInitialized(player);
      }
    });
    return player;
  }

  public static void destroyPlayer(Object owner) {
    SpotifyPlayer player = sPlayers.remove(owner);
    if (player != null) {
      player.destroy();
    }
  }
}
