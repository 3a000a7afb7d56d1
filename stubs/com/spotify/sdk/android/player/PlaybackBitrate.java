// Stand-in for the Spotify SDK (see README.md).
package com.spotify.sdk.android.player;

public enum PlaybackBitrate { BITRATE_LOW, BITRATE_NORMAL, BITRATE_HIGH }
