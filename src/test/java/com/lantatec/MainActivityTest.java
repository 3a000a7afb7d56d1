/*
 * Starts MainActivity under Robolectric and checks the wiring end to end: the activity's
 * application is MainApplication, the host's context holds a SpotifyModule under the name
 * "Spotify", and startup logged Running "JQBX" under the ReactNativeJS tag.
 */
package com.lantatec;

import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactApplication;
import com.lantatec.spotify.SpotifyModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void startsTheAppWithTheSpotifyModule() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    assertTrue(activity.getApplication() instanceof MainApplication);
    assertTrue(((ReactApplication) activity.getApplication()).getReactNativeHost().getReactContext()
        .getNativeModule("Spotify") instanceof SpotifyModule);
    assertTrue(ShadowLog.getLogsForTag("ReactNativeJS").stream().anyMatch(l -> l.msg.equals("Running \"JQBX\"")));
  }
}
