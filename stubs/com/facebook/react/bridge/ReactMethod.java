// Stand-in for React Native (see README.md).
package com.facebook.react.bridge;

/** Marks a module method that JavaScript can call. */
public @interface ReactMethod {
}
