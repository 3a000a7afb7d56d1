// Stand-in for React Native (see README.md).
package com.facebook.react.bridge;

import java.util.HashMap;

/** A map handed to JavaScript; its values are read back with get. */
public class WritableMap extends HashMap<String, Object> {
  public void putString(String key, String value) {
    put(key, value);
  }

  public void putInt(String key, int value) {
    put(key, value);
  }
}
