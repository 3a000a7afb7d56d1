// Stand-in for React Native (see README.md).
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

/** Builds one context, on first use, holding the native modules of the app's packages. */
public abstract class ReactNativeHost {

  private final Application mApplication;
  private ReactApplicationContext mReactContext;

  protected ReactNativeHost(Application application) {
    mApplication = application;
  }

  protected abstract List<ReactPackage> getPackages();

  /**
   * Built synchronously here; React Native builds the context in the background after loading
   * JavaScript.
   */
  public ReactApplicationContext getReactContext() {
    if (mReactContext == null) {
      mReactContext = new ReactApplicationContext(mApplication);
      for (ReactPackage reactPackage : getPackages()) {
        for (NativeModule module : reactPackage.createNativeModules(mReactContext)) {
          mReactContext.addNativeModule(module);
        }
      }
    }
    return mReactContext;
  }
}
