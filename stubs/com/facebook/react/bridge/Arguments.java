// Stand-in for React Native (see README.md).
package com.facebook.react.bridge;

public class Arguments {
  public static WritableMap createMap() {
    // Returns this stub's HashMap-based WritableMap; React Native returns a WritableNativeMap.
    return new WritableMap();
  }
}
