// Stand-in for React Native (see README.md).
package com.facebook.react.bridge;

public interface NativeModule {
  /** The name JavaScript reaches the module by. */
  String getName();
}
