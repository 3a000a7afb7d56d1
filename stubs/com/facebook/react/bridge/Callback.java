// Stand-in for React Native (see README.md).
package com.facebook.react.bridge;

public interface Callback {
  void invoke(Object... args);
}
