// Stand-in for React Native (see README.md).
package com.facebook.react.bridge;

/** An array of strings from JavaScript. */
public class ReadableArray {

  private final String[] mValues;

  public ReadableArray(String... values) {
    mValues = values;
  }

  public int size() {
    return mValues.length;
  }

  public String getString(int index) {
    return mValues[index];
  }
}
