// Stand-in for the Spotify SDK (see README.md).
package com.spotify.sdk.android.player;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps a player's state and tells its callbacks of each change. There is no sound device: what it
 * plays is written to the log.
 */
public class Player {

  public interface NotificationCallback {
    void onPlaybackEvent(PlayerEvent event);

    void onPlaybackError(Error error);
  }

  public interface OperationCallback {
    void onSuccess();

    void onError(Error error);
  }

  private final List<ConnectionStateCallback> mConnectionStateCallbacks = new CopyOnWriteArrayList<>();
  private final List<NotificationCallback> mNotificationCallbacks = new CopyOnWriteArrayList<>();
  private boolean mLoggedIn;
  private boolean mPlaying;
  private String mUri;
  private int mPositionMs;
  private PlaybackBitrate mBitrate = PlaybackBitrate.BITRATE_NORMAL;

  /**
   * Logs in at once here; the SDK player logs in asynchronously and reports through its connection
   * callbacks.
   */
  Player(String accessToken) {
    login(accessToken);
  }

  public boolean isLoggedIn() {
    return mLoggedIn;
  }

  public PlaybackBitrate getPlaybackBitrate() {
    return mBitrate;
  }

  public PlaybackState getPlaybackState() {
    return new PlaybackState(mPlaying, mUri, mPositionMs);
  }

  public void playUri(OperationCallback callback, String uri, int index, int positionMs) {
    if (!mLoggedIn) {
      answer(callback, Error.NOT_LOGGED_IN);
      return;
    }
    mUri = uri;
    mPositionMs = positionMs;
    Log.i("SpotifyPlayer", "Playing " + uri + " from " + positionMs + " ms");
    setPlaying(true, PlayerEvent.PLAY);
    answer(callback, null);
  }

  public void pause(OperationCallback callback) {
    setPlaying(false, PlayerEvent.PAUSE);
    answer(callback, null);
  }

  public void setPlaybackBitrate(OperationCallback callback, PlaybackBitrate bitrate) {
    mBitrate = bitrate;
    answer(callback, null);
  }

  public void login(String accessToken) {
    // Any non-empty token counts as logged in; the SDK has Spotify's servers check it.
    mLoggedIn = accessToken != null && !accessToken.isEmpty();
    for (ConnectionStateCallback callback : mConnectionStateCallbacks) {
      if (mLoggedIn) {
        callback.onLoggedIn();
      } else {
        callback.onLoginFailed(Error.LOGIN_FAILED);
      }
    }
  }

  public void logout() {
    pause(null);
    mLoggedIn = false;
    for (ConnectionStateCallback callback : mConnectionStateCallbacks) {
      callback.onLoggedOut();
    }
  }

  public void destroy() {
    mPlaying = false;
    mLoggedIn = false;
  }

  public void addConnectionStateCallback(ConnectionStateCallback callback) {
    mConnectionStateCallbacks.add(callback);
  }

  public void addNotificationCallback(NotificationCallback callback) {
    mNotificationCallbacks.add(callback);
  }

  private void setPlaying(boolean playing, PlayerEvent event) {
    mPlaying = playing;
    for (NotificationCallback callback : mNotificationCallbacks) {
      callback.onPlaybackEvent(event);
    }
  }

  private static void answer(OperationCallback callback, Error error) {
    if (callback == null) {
      return;
    }
    if (error == null) {
      callback.onSuccess();
    } else {
      callback.onError(error);
    }
  }
}
