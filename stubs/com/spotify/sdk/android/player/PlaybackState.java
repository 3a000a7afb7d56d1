// Stand-in for the Spotify SDK (see README.md).
package com.spotify.sdk.android.player;

public class PlaybackState {

  public final boolean isPlaying;
  public final String uri;
  public final int positionMs;

  PlaybackState(boolean isPlaying, String uri, int positionMs) {
    this.isPlaying = isPlaying;
    this.uri = uri;
    this.positionMs = positionMs;
  }
}
