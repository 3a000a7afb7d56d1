// Stand-in for React Native (see README.md).
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
