// Stand-in for React Native (see README.md).
package com.facebook.react.bridge;

/** A module of the JavaScript side that native code calls. */
public interface JavaScriptModule {
}
