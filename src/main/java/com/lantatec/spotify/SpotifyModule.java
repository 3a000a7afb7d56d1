/*
 * Bridges JavaScript to the Spotify Android SDK for login and playback, and also controls a
 * foreground service, a CPU wake lock and a Wi-Fi lock. authenticate queues a promise and opens
 * the login page in a browser; the redirect arrives through onNewIntent or onActivityResult, which
 * parse it and settle every queued promise at once through resolve or reject. setAccessToken
 * creates the player on its first call and only logs it in again afterwards; the playback methods
 * do nothing until that player exists. Audio focus callbacks pause playback, block playURI while
 * focus is lost, and emit "sync" when focus returns. onHostDestroy emits "onDestroy", releases
 * both locks and tears down the player.
 */
package com.lantatec.spotify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationRequest;
import com.spotify.sdk.android.authentication.AuthenticationResponse;
import com.spotify.sdk.android.player.Config;
import com.spotify.sdk.android.player.ConnectionStateCallback;
import com.spotify.sdk.android.player.Error;
import com.spotify.sdk.android.player.PlaybackBitrate;
import com.spotify.sdk.android.player.Player;
import com.spotify.sdk.android.player.PlayerEvent;
import com.spotify.sdk.android.player.Spotify;
import com.spotify.sdk.android.player.SpotifyPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One instance serves both roles: the constructor registers it for activity results and host
 * lifecycle, and the player registers it for playback and connection callbacks once initialized.
 */
public class SpotifyModule extends ReactContextBaseJavaModule  implements AudioManager.OnAudioFocusChangeListener, ActivityEventListener, LifecycleEventListener,
              Player.NotificationCallback, ConnectionStateCallback {

  /**
   * Codes given to rejected auth promises: auth error responses, no current activity, an exception
   * while building or opening the request, and any other result type from onActivityResult.
   */
  private static final String E_AUTH_ERROR = "E_AUTH_ERROR";
  private static final String E_NO_ACTIVITY = "E_NO_ACTIVITY";
  private static final String E_RUNTIME_ERROR = "E_RUNTIME_ERROR";
  private static final String E_CANCELLED = "E_CANCELLED";
  /**
   * Keys of the map that makeRNFriendly hands to resolved auth promises.
   */
  private static final String KEY_ERROR = "error";
  private static final String KEY_TOKEN = "token";
  private static final String KEY_CODE = "code";
  private static final String KEY_STATE = "state";
  private static final String KEY_EXPIRES_IN = "expiresIn";

  // Request code that will be used to verify if the result comes from correct
  // activity Can be any integer
  private static final int REQUEST_CODE = 1337;

  /**
   * Auth promises waiting for a redirect; resolve and reject copy the list, settle each copied
   * promise, then remove only those.
   */
  private final List<Promise> promises = Collections.synchronizedList(new ArrayList<Promise>());
  /**
   * Set by setAccessToken or by a response that carries a token, cleared by logOut, and read by
   * getAccessToken.
   */
  private String accessToken = null;
  private String clientId = null;
  /**
   * Null until the initialization observer fires and again after onDestroy; setAccessToken decides
   * between creating and re-logging-in on this.
   */
  private Player mPlayer;
  private AudioManager mAudioManager;

  /**
   * Cached state reported by isPlaying(); updated from the player in onPlaybackEvent and set
   * directly by playURI, pause and focus loss.
   */
  private boolean isPlaying = false;
  /**
   * True after a permanent or transient focus loss and false after any focus gain; while true,
   * playURI ignores requests.
   */
  private boolean lostAudioFocus = false;
  private String curUri;
  private Activity activity = getCurrentActivity();
  /**
   * Alias for this, needed inside anonymous classes where this would mean the anonymous instance.
   */
  SpotifyModule self = this;

  /**
   * Field initializers run after the super constructor returns, so the React context is already
   * available here.
   */
  private PowerManager pm = (PowerManager) getReactApplicationContext().getSystemService(Context.POWER_SERVICE);
  /**
   * A partial wake lock keeps the CPU running with the screen off; acquireLocks and releaseLocks
   * manage it together with the Wi-Fi lock.
   */
  private PowerManager.WakeLock wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "JQBXWakeLock");
  private WifiManager wm = (WifiManager) getReactApplicationContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
  private WifiManager.WifiLock wl = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "JQBXWifiLock");


  /**
   * Shared callback for bitrate changes; it only logs the outcome.
   */
  private final Player.OperationCallback mOperationCallback = new Player.OperationCallback() {
      @Override
      public void onSuccess() {
          Log.e("MainActivity", "OK!");
      }

      @Override
      public void onError(Error error) {
          Log.e("MainActivity", "ERROR:" + error);
      }
  };

  public SpotifyModule(ReactApplicationContext reactContext) {
    super(reactContext);
    // Without these registrations, redirects, activity results and host destruction would never
    // reach this module.
    reactContext.addActivityEventListener(self);
    reactContext.addLifecycleEventListener(self);
  }

  @Override
  public void onHostResume() {
    Log.e("MainActivity", "on resume called");
  }

  @Override
  public void onHostPause() {
    Log.e("MainActivity", "on pause called");
  }

  @Override
  public void onHostDestroy() {
    Log.e("MainActivity", "on destroy called");

    // The event is emitted before the locks and the player are released. The thread then blocks
    // for one second.
    sendEvent(getReactApplicationContext(), "onDestroy", null);
    // The locks are released before the player is destroyed, then the thread waits one second
    // before returning.
    releaseLocks();
    onDestroy();

    try {
      Thread.sleep(1000); //1000 milliseconds is one second.
    } catch(InterruptedException ie) {
      Thread.currentThread().interrupt();
    }
  }

  @Override
  public String getName() {
    // Name under which JavaScript finds this module.
    return "Spotify";
  }

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    // Only results carrying REQUEST_CODE are treated as auth responses; all others are just
    // logged.
    if (requestCode == REQUEST_CODE) {
      final AuthenticationResponse response = AuthenticationClient.getResponse(resultCode, data);

      // CODE and TOKEN resolve every pending promise, ERROR rejects with E_AUTH_ERROR, and any
      // other type rejects with E_CANCELLED.
      switch (response.getType()) {
        // Response was successful and contains an authorization code
        case CODE:
            Log.e("MainActivity", "initializing player config");
            resolve(response);
            resolve(response);
            Log.e("MainActivity", "initializing player config");

            break;
        // Response was successful and contains auth token
        case TOKEN:
            resolve(response);
            Log.e("MainActivity", "initializing player config");

            break;
        // Auth flow returned an error
        case ERROR:
            reject(E_AUTH_ERROR, "Error during authorisation");
            break;

        default:
            reject(E_CANCELLED, "User cancelled the operation");
            break;

      }
    }
    Log.e("MainActivity", "Got activity result");
    Log.e("MainActivity", String.valueOf(resultCode));
    Log.e("MainActivity", String.valueOf(requestCode));

  }

  @Override
  public void onNewIntent(Intent intent) {
    Log.e("MainActivity", "Submitted web form");
    // try and figure out code
    if (intent == null) {
      Log.e("MainActivity", "No Intent");
    } else {
      // The redirect URI is in the intent data; intents without data leave pending promises
      // untouched.
      Uri uri =  intent.getData();
        if (uri != null) {
          Log.e("MainActivity", "Received redirect uri");
          final AuthenticationResponse response = AuthenticationResponse.fromUri(uri);
          // CODE responses resolve and ERROR responses reject; any other type leaves promises pending.
          switch (response.getType()) {
            // Response was successful and contains an authorization code
            case CODE:
                Log.e("MainActivity", "initializing player config");
                resolve(response);
                break;
            // Auth flow returned an error
            case ERROR:
                reject(E_AUTH_ERROR, "Error during authorisation");
                break;
          }
        }
    }
  }

  /**
   * Copies by index using getString for every element; an empty array gives a zero-length result,
   * and ["streaming", "user-read-email"] gives a two-element String[].
   */
  public static String[] toStringArray(ReadableArray readableArray) {
      String[] array = new String[readableArray.size()];
      for (int i = 0; i < readableArray.size(); i++)
          array[i] = readableArray.getString(i);
      return array;
  }


  @ReactMethod
  public void startService(String roomTitle, Promise promise) {
    Log.d("MainActivity", "startService");
    try {
      // The explicit class makes the intent target ForegroundService; the room title goes along as
      // an extra, and the promise resolves true once the start request is made.
      Intent serviceIntent = new Intent("com.lantatec.spotify.ForegroundService");
      serviceIntent.setClass(getReactApplicationContext(), ForegroundService.class);
      serviceIntent.putExtra("roomTitle", roomTitle);
      getReactApplicationContext().startService(serviceIntent);

      Log.d("MainActivity", "startService, success");

      promise.resolve(true);
    } catch(Exception e) {
      Log.d("MainActivity", "startService failed!");

      promise.reject(e);
    }
  }

  @ReactMethod
  public void stopService(Promise promise) {
    Log.d("MainActivity", "stopService");

    try {
      // Builds the same intent as startService so it matches the running service; resolve sits
      // after the try, so it runs only when stopService did not throw.
      Intent serviceIntent = new Intent("com.lantatec.spotify.ForegroundService");
      serviceIntent.setClass(getReactApplicationContext(), ForegroundService.class);
      getReactApplicationContext().stopService(serviceIntent);
    } catch(Exception e) {
      Log.d("MainActivity", "stopService failed!");

      promise.reject(e);
      return;
    }

    promise.resolve(true);
  }

  @ReactMethod
  public void acquireLocks() {
    // Wake locks count acquisitions by default; the isHeld checks keep it to at most one, so a
    // single releaseLocks call frees both locks.
    if(!wakelock.isHeld()) {
      wakelock.acquire();
    }

    if(!wl.isHeld()) {
      Log.e("MainActivity", "acquire WifiLock");

      wl.acquire();
    }
  }

  @ReactMethod
  public void releaseLocks() {
    // Releases only held locks, because releasing a lock that isn't held throws.
    if(wakelock != null && wakelock.isHeld()) {
      wakelock.release();
    }

    if(wl != null && wl.isHeld()) {
      wl.release();
    }
  }

  @ReactMethod
  public void setAccessToken(String token, String clientID){
    accessToken = token;
    clientId = clientID;
    Activity currentActivity = getCurrentActivity();
    Config playerConfig = new Config(currentActivity, accessToken, clientId);

    if(mPlayer == null) {
      Log.e("MainActivity", "initializing player");
      Spotify.getPlayer(playerConfig, self, new SpotifyPlayer.InitializationObserver() {
          @Override
          public void onInitialized(SpotifyPlayer spotifyPlayer) {
              // If a player already exists when initialization completes, it is destroyed and
              // focus abandoned before the new one replaces it.
              if (mPlayer != null) {
                  mPlayer.destroy();
                  mPlayer = null;
                  mAudioManager.abandonAudioFocus(self);
              }

              mPlayer = spotifyPlayer;
              mPlayer.addConnectionStateCallback(self);
              mPlayer.addNotificationCallback(self);

              // Requesting AUDIOFOCUS_GAIN on STREAM_MUSIC with this module as listener is what
              // routes focus changes to onAudioFocusChange.
              mAudioManager = (AudioManager) getCurrentActivity().getSystemService(Context.AUDIO_SERVICE);
                  mAudioManager.requestAudioFocus(self,
                          AudioManager.STREAM_MUSIC,
                          AudioManager.AUDIOFOCUS_GAIN);

              Log.e("MainActivity", "player + audio manager initialized");
          }

          @Override
          public void onError(Throwable throwable) {
              Log.e("MainActivity", "Could not initialize player: " + throwable.getMessage());
          }
      });
    } else {
      Log.e("MainActivity", "Logging player back in with new token");
      mPlayer.login(accessToken);
    }
  }


  @ReactMethod
  public void authenticate(String clientId, String redirectUri, ReadableArray scopes, Promise promise) {
    Log.e("MainActivity", "Authenticate Called");
    this.clientId = clientId;
    Activity currentActivity = getCurrentActivity();

    if (currentActivity == null) {
      promise.reject(E_NO_ACTIVITY, "No activity");
    } else {
      promises.add(promise);

      try {
        AuthenticationRequest.Builder builder = new AuthenticationRequest.Builder(
          clientId,
          AuthenticationResponse.Type.CODE,
          redirectUri
        );
        builder.setScopes(toStringArray(scopes));
        AuthenticationRequest request = builder.build();
        AuthenticationClient.openLoginInBrowser(currentActivity, request);
      }
      catch(RuntimeException e) {
        // A RuntimeException here rejects every pending promise, including ones from earlier
        // calls.
        reject(E_RUNTIME_ERROR, e);
      }
    }
  }

  @ReactMethod
  public void logOut(String token, String clientID) {
    Log.e("MainActivity", "Logout Called");
    if (mPlayer != null) {
      mPlayer.logout();
    }
    accessToken = null;
  }

  private void resolve(AuthenticationResponse response) {
    // One map is built and given to every pending promise.
    WritableMap data = makeRNFriendly(response);
    // A copy taken under the list's lock; promises added meanwhile stay pending. Every pending
    // promise gets the same map.
    final List<Promise> promisesToResolve = new ArrayList<Promise>(promises);
    for (Promise p : promisesToResolve) {
      p.resolve(data);
    }
    promises.removeAll(promisesToResolve);
  }

  private void reject(String errorCode, RuntimeException e) {
    reject(errorCode, e.getMessage());
  }

  private void reject(String errorCode, String message) {
    // A copy taken under the list's lock. Every pending promise is rejected and removed.
    final List<Promise> promisesToReject = new ArrayList<Promise>(promises);
    for (Promise p : promisesToReject) {
      p.reject(errorCode, message);
    }
    promises.removeAll(promisesToReject);
  }

  private WritableMap makeRNFriendly(AuthenticationResponse response) {
    WritableMap ret = Arguments.createMap();
    ret.putString(KEY_TOKEN, response.getAccessToken());
    ret.putString(KEY_CODE, response.getCode());
    ret.putString(KEY_ERROR, response.getError());
    ret.putString(KEY_STATE, response.getState());
    // Each field comes straight from the response getters.
    ret.putInt(KEY_EXPIRES_IN, response.getExpiresIn());
    // Side effect: a token from the response replaces the one stored by setAccessToken, and
    // getAccessToken returns it afterwards.
    if (response.getAccessToken() != null) {
      this.accessToken = response.getAccessToken();
    }
    return ret;
  }

  @ReactMethod
  public void getAccessToken(Promise promise) {
    if (this.accessToken != null) {
      promise.resolve(this.accessToken);
    } else {
      promise.reject("No Access Token");
    }
  }

  // BEGIN PLAYER CC
  @ReactMethod
  public void playURI(String uri, int startTime, int duration, String title, String author, String album, String imageUri) {
    Log.e("MainActivity", "Play URI Called");
    if(!lostAudioFocus && mPlayer != null) {
      this.curUri = uri;
      mPlayer.playUri(null, uri, 0, startTime);
      isPlaying = true;
    }
  }

  @ReactMethod
  public void pause() {
    Log.e("MainActivity", "Pause Called");
    if (mPlayer != null) {
      mPlayer.pause(null);
    }
    // The flag is cleared even when no player exists.
    isPlaying = false;
  }

  @ReactMethod
  public void isPlaying(Callback successCallback) {
    Log.e("MainActivity", "isPlaying Called");
    successCallback.invoke(isPlaying);
  }

  @ReactMethod
  public void setTargetBitrate(int bitrate, Callback successCallback) {
    if (mPlayer != null) {
      if (bitrate == 0) {
        mPlayer.setPlaybackBitrate(mOperationCallback, PlaybackBitrate.BITRATE_LOW);
      } else if (bitrate == 1) {
        mPlayer.setPlaybackBitrate(mOperationCallback, PlaybackBitrate.BITRATE_NORMAL);
      } else if (bitrate == 2) {
        mPlayer.setPlaybackBitrate(mOperationCallback, PlaybackBitrate.BITRATE_HIGH);
      }
      successCallback.invoke();
    }
  }
  // END PLAYER CC

  protected void onDestroy() {
      // Called from onHostDestroy; afterwards mPlayer is null, so a later setAccessToken creates a
      // new player.
      Spotify.destroyPlayer(this);
      if (mPlayer != null) {
          mPlayer = null;
          mAudioManager.abandonAudioFocus(self);
      }
  }


  @Override
  public void onPlaybackEvent(PlayerEvent playerEvent) {

    // Each playback event copies the player's current playing state into the cached flag.
    if(mPlayer.getPlaybackState().isPlaying) {
      isPlaying = true;
    } else {
      isPlaying = false;
    }

    Log.d("MainActivity", "Playback event received: " + playerEvent.name());
    Log.d("MainActivity", "Playback event received isPlaying =  " + mPlayer.getPlaybackState().isPlaying);
  }

  @Override
  public void onPlaybackError(Error error) {
      // Errors are only logged; playback state is not changed.
      Log.d("MainActivity", "Playback error received: " + error.name());
      switch (error) {
          default:
              break;
      }
  }

  @Override
  public void onLoggedIn() {
      // Connection callbacks only log.
      Log.d("MainActivity", "User logged in");
  }

  @Override
  public void onLoggedOut() {
      Log.d("MainActivity", "User logged out");
  }

  @Override
  public void onLoginFailed(Error err) {
      Log.d("MainActivity", "Login failed");
  }

  @Override
  public void onTemporaryError() {
      Log.d("MainActivity", "Temporary error occurred");
  }

  @Override
  public void onConnectionMessage(String message) {
      Log.d("MainActivity", "Received connection message: " + message);
  }

  private void sendEvent(ReactContext reactContext,
                       String eventName,
                       WritableMap params) {
    // Emits through the device event emitter; params may be null, as with "onDestroy" and "sync".
    reactContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(eventName, params);
  }


  @Override
  public void onAudioFocusChange(int focusChange) {
    Log.e("MainActivity", "AUDIO FOCUS CHANGED");
    Log.e("MainActivity", Integer.toString(focusChange));

    // Permanent and transient loss pause and block playURI; ducking changes nothing; all four gain
    // kinds clear the block and emit "sync" without resuming playback here.
    if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
        if (mPlayer != null) {
            mPlayer.pause(null);
        }

        isPlaying = false;
        lostAudioFocus = true;
    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
      // Pause playback
      if (mPlayer != null) {
          mPlayer.pause(null);
      }
      isPlaying = false;
      lostAudioFocus = true;
    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
        // Keep playing
    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
      lostAudioFocus = false;
      sendEvent(getReactApplicationContext(), "sync", null);
    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
      lostAudioFocus = false;
      sendEvent(getReactApplicationContext(), "sync", null);
    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) {
      lostAudioFocus = false;
      sendEvent(getReactApplicationContext(), "sync", null);
    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE) {
      lostAudioFocus = false;
      sendEvent(getReactApplicationContext(), "sync", null);
    }
  }

}
