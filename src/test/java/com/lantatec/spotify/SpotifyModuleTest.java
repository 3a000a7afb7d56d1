/*
 * Drives SpotifyModule as JavaScript would, after fetching it by name from the host of a fully
 * started MainActivity. Each call is judged by what it leaves behind: Robolectric's records of
 * started activities, services and audio focus requests, the Player's state, private fields read
 * by reflection, and log lines. Every promise and callback writes into settled, so one assertion
 * checks the content and order of all outcomes of a test. Tests that need a player go through
 * startPlayer, because the player only arrives after a task on the main looper runs.
 */
package com.lantatec.spotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableArray;
import com.lantatec.MainActivity;
import com.spotify.sdk.android.player.PlaybackBitrate;
import com.spotify.sdk.android.player.PlaybackState;
import com.spotify.sdk.android.player.Player;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Each call of the module, reached by name from the started app. */
@RunWith(RobolectricTestRunner.class)
public class SpotifyModuleTest {

  /**
   * setup in startApp takes it through create, start and resume, and the lifecycle tests drive it
   * further with pause, stop and destroy.
   */
  private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
  /** Values resolved or called back, and rejections' codes and messages. */
  private final List<Object> settled = new ArrayList<>();
  /**
   * Resolve stores the value and reject stores "code: message". For example, reject("E_CANCELLED",
   * "User cancelled the operation") adds "E_CANCELLED: User cancelled the operation". One promise
   * serves every call in a test, so settled keeps the calls in order.
   */
  private final Promise promise = new PromiseImpl(args -> settled.add(args[0]), args -> settled.add(args[0] + ": " + args[1]));
  private SpotifyModule module;

  @Before
  public void startApp() {
    // Reaching onResume makes this activity the context's current one, which authenticate needs;
    // destroying the activity clears it again.
    controller.setup();
    // The host builds its context once, so this is the same module instance that the activity's
    // events reach.
    module = (SpotifyModule) ((ReactApplication) controller.get().getApplication()).getReactNativeHost()
        .getReactContext().getNativeModule("Spotify");
  }

  /**
   * Reads a private field of the module by reflection. The cast is unchecked, so a wrong type
   * fails only where the caller uses the value, and renaming the field breaks every test that
   * reads it.
   */
  @SuppressWarnings("unchecked")
  private <T> T field(String name) throws Exception {
    Field field = SpotifyModule.class.getDeclaredField(name);
    field.setAccessible(true);
    return (T) field.get(module);
  }

  private Player startPlayer() throws Exception {
    module.setAccessToken("token", "client");
    // Spotify.getPlayer hands the player over in a task posted to the main looper; idling runs
    // that task before mPlayer is read.
    shadowOf(Looper.getMainLooper()).idle();
    return field("mPlayer");
  }

  private AudioManager.OnAudioFocusChangeListener focusListener() {
    // The shadow keeps the last focus request, and its listener is what the focus tests call to
    // act as other apps taking or returning focus.
    return shadowOf(controller.get().getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
  }

  private boolean javaScriptGot(String event) {
    // Events are logged as interface, method and arguments, so an event emitted with null data
    // shows up as RCTDeviceEventEmitter.emit [sync, null].
    return ShadowLog.getLogsForTag("ReactNativeJS").stream()
        .anyMatch(log -> log.msg.equals("RCTDeviceEventEmitter.emit [" + event + ", null]"));
  }

  @Test
  public void authenticateOpensTheLoginPageAndTheRedirectResolves() {
    // Robolectric records the started activity instead of opening a browser; its data is the login
    // URL, with the scopes joined by spaces.
    module.authenticate("client", "lantatec://callback", new ReadableArray("streaming", "user-read-email"), promise);
    Uri login = shadowOf(controller.get()).getNextStartedActivity().getData();
    assertEquals("client", login.getQueryParameter("client_id"));
    assertEquals("lantatec://callback", login.getQueryParameter("redirect_uri"));
    assertEquals("streaming user-read-email", login.getQueryParameter("scope"));

    // The redirect comes back as a new intent, through ReactActivity.onNewIntent and the context's
    // activity listeners, and the promise resolves with the query's code and state.
    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lantatec://callback?code=abc&state=xyz")));
    // WritableMap extends HashMap, so the resolved map is read back with get.
    Map<?, ?> answer = (Map<?, ?>) settled.get(0);
    assertEquals("abc", answer.get("code"));
    assertEquals("xyz", answer.get("state"));
  }

  @Test
  public void authenticateRejectsAnErrorACancelAndNoActivity() {
    module.authenticate("client", "lantatec://callback", new ReadableArray(), promise);
    // An error in the redirect's query rejects with E_AUTH_ERROR.
    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lantatec://callback?error=access_denied")));
    assertEquals(Arrays.asList("E_AUTH_ERROR: Error during authorisation"), settled);
    module.authenticate("client", "lantatec://callback", new ReadableArray(), promise);
    // The same error delivered as an activity result with request code 1337 is expected to give
    // the same rejection.
    shadowOf(controller.get()).callOnActivityResult(1337, Activity.RESULT_OK,
        new Intent().setData(Uri.parse("lantatec://callback?error=access_denied")));
    module.authenticate("client", "lantatec://callback", new ReadableArray(), promise);
    // A cancelled result with no data makes getResponse give an empty response, which is expected
    // to reject with E_CANCELLED.
    shadowOf(controller.get()).callOnActivityResult(1337, Activity.RESULT_CANCELED, null);
    // Destroying the activity clears the context's current activity, so the next authenticate
    // finds none and rejects with E_NO_ACTIVITY.
    controller.pause().stop().destroy();
    module.authenticate("client", "lantatec://callback", new ReadableArray(), promise);
    // Four calls give four outcomes in call order, and both error paths give the same rejection.
    assertEquals(Arrays.asList("E_AUTH_ERROR: Error during authorisation", "E_AUTH_ERROR: Error during authorisation",
        "E_CANCELLED: User cancelled the operation", "E_NO_ACTIVITY: No activity"), settled);
  }

  @Test
  public void getAccessTokenRejectsUntilATokenIsSet() {
    // The EUNSPECIFIED code expected below is the one PromiseImpl adds when a rejection carries
    // only a message or a throwable.
    module.getAccessToken(promise);
    module.setAccessToken("token", "client");
    module.getAccessToken(promise);
    assertEquals(Arrays.asList("EUNSPECIFIED: No Access Token", "token"), settled);
  }

  @Test
  public void setAccessTokenBuildsOnePlayerAndAsksForAudioFocus() throws Exception {
    // The player comes back logged in with "token", and the module itself must be the audio focus
    // listener.
    Player player = startPlayer();
    assertTrue(player.isLoggedIn());
    assertSame(module, focusListener());

    // A second token must reuse the existing player instead of building another, which assertSame
    // checks against the first.
    module.setAccessToken("new token", "client");
    assertSame(player, field("mPlayer"));
    // The login message is expected under the tag MainActivity.
    assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(log -> log.msg.equals("User logged in")));
  }

  @Test
  public void playsFromStartTimeAndPauses() throws Exception {
    Player player = startPlayer();
    // 5000 is the start position the player must record as positionMs.
    module.playURI("track:1", 5000, 0, null, null, null, null);
    PlaybackState state = player.getPlaybackState();
    assertEquals("track:1", state.uri);
    assertEquals(5000, state.positionMs);
    // isPlaying answers through a callback, whose first argument goes into settled: true here,
    // false after pause.
    module.isPlaying(args -> settled.add(args[0]));
    module.pause();
    module.isPlaying(args -> settled.add(args[0]));
    assertEquals(Arrays.asList(true, false), settled);
  }

  @Test
  public void audioFocusLossPausesAndBlocksPlayUntilAGainSyncs() throws Exception {
    Player player = startPlayer();
    module.playURI("track:1", 0, 0, null, null, null, null);
    // A transient loss that allows ducking must leave playback running.
    focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
    assertTrue(player.getPlaybackState().isPlaying);

    // A full loss pauses playback, and until focus returns playURI is ignored, so the player stays
    // paused on track:1.
    focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
    module.playURI("track:2", 0, 0, null, null, null, null);
    assertFalse(player.getPlaybackState().isPlaying);
    assertEquals("track:1", player.getPlaybackState().uri);

    // Regaining focus, even transiently, must send sync to JavaScript and let the next playURI
    // through.
    focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    assertTrue(javaScriptGot("sync"));
    module.playURI("track:2", 0, 0, null, null, null, null);
    assertEquals("track:2", player.getPlaybackState().uri);
  }

  @Test
  public void setTargetBitrateSetsItAndCallsBackOnlyWithAPlayer() throws Exception {
    // With no player the callback is never called, so settled stays empty.
    module.setTargetBitrate(0, args -> settled.add("called back"));
    assertTrue(settled.isEmpty());

    Player player = startPlayer();
    module.setTargetBitrate(0, args -> settled.add("called back"));
    // The value 0 is expected to select BITRATE_LOW.
    assertEquals(PlaybackBitrate.BITRATE_LOW, player.getPlaybackBitrate());
    assertEquals(Arrays.asList("called back"), settled);
  }

  @Test
  public void locksAreHeldOnceAndFreed() throws Exception {
    // Both locks already exist before any acquire, so they are read once and watched across the
    // calls.
    PowerManager.WakeLock wakeLock = field("wakelock");
    WifiManager.WifiLock wifiLock = field("wl");
    module.acquireLocks();
    // A single release below must free both locks, so the repeated acquire must not add a second
    // hold to a reference-counted lock.
    module.acquireLocks();
    assertTrue(wakeLock.isHeld() && wifiLock.isHeld());
    module.releaseLocks();
    assertFalse(wakeLock.isHeld() || wifiLock.isHeld());
  }

  @Test
  public void closingSendsOnDestroyAndFreesTheLocks() throws Exception {
    module.acquireLocks();
    // Destroying the activity reaches the module through the context's onHostDestroy, which must
    // emit onDestroy to JavaScript and release both locks.
    controller.pause().stop().destroy();
    assertTrue(javaScriptGot("onDestroy"));
    assertFalse(this.<PowerManager.WakeLock>field("wakelock").isHeld());
    assertFalse(this.<WifiManager.WifiLock>field("wl").isHeld());
  }

  @Test
  public void logOutLogsThePlayerOutAndForgetsTheToken() throws Exception {
    Player player = startPlayer();
    // Logging out must also drop the stored token, so the next getAccessToken rejects.
    module.logOut("token", "client");
    assertFalse(player.isLoggedIn());
    module.getAccessToken(promise);
    assertEquals(Arrays.asList("EUNSPECIFIED: No Access Token"), settled);
  }

  @Test
  public void startServiceShowsTheRoomTitleAndStopServiceStopsIt() {
    // Robolectric only records the started service, so the test builds the service itself from
    // that intent and runs onStartCommand.
    module.startService("a room title", promise);
    Intent started = shadowOf(controller.get().getApplication()).getNextStartedService();
    assertEquals(ForegroundService.class.getName(), started.getComponent().getClassName());
    ForegroundService service = Robolectric.buildService(ForegroundService.class, started).create().startCommand(0, 1).get();
    // The room title must arrive as the notification text, through the roomTitle extra that
    // ForegroundService reads.
    assertEquals("a room title",
        shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

    // stopService must stop that same service, and both calls resolve with true.
    module.stopService(promise);
    assertEquals(ForegroundService.class.getName(),
        shadowOf(controller.get().getApplication()).getNextStoppedService().getComponent().getClassName());
    assertEquals(Arrays.asList(true, true), settled);
  }
}
