// Stand-in for React Native (see README.md).
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.ReactContext;

/** Takes the host's context from its ReactApplication, runs the main component and hands on its events. */
public abstract class ReactActivity extends Activity {

  private ReactContext mReactContext;

  protected abstract String getMainComponentName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mReactContext = ((ReactApplication) getApplication()).getReactNativeHost().getReactContext();
    // Only logs the line JavaScript would print on running the component; React Native's
    // ReactActivity loads the bundle and renders it in a root view.
    Log.i("ReactNativeJS", "Running \"" + getMainComponentName() + "\"");
  }

  @Override
  protected void onResume() {
    super.onResume();
    mReactContext.onHostResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    mReactContext.onHostPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mReactContext.onHostDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    mReactContext.onActivityResult(this, requestCode, resultCode, data);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    mReactContext.onNewIntent(intent);
  }
}
