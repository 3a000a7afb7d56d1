// Stand-in for the Spotify SDK (see README.md).
package com.spotify.sdk.android.player;

public enum PlayerEvent { PLAY, PAUSE }
