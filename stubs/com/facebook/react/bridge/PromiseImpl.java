// Stand-in for React Native (see README.md).
package com.facebook.react.bridge;

/** Hands the value, or the error's code and message, to the waiting JavaScript callback. */
public class PromiseImpl implements Promise {

  private final Callback mResolve;
  private final Callback mReject;

  public PromiseImpl(Callback resolve, Callback reject) {
    mResolve = resolve;
    mReject = reject;
  }

  @Override
  public void resolve(Object value) {
    mResolve.invoke(value);
  }

  @Override
  public void reject(String code, String message) {
    // Code and message go as two arguments; React Native passes one error map.
    mReject.invoke(code, message);
  }

  @Override
  public void reject(String message) {
    reject("EUNSPECIFIED", message);
  }

  @Override
  public void reject(Throwable throwable) {
    reject("EUNSPECIFIED", throwable.getMessage());
  }
}
