// Stand-in for the Spotify SDK (see README.md).
package com.spotify.sdk.android.authentication;

import android.net.Uri;

/** The login's answer, read from the redirect URI. */
public class AuthenticationResponse {

  public enum Type { CODE, TOKEN, ERROR, EMPTY }

  private final String mCode;
  private final String mAccessToken;
  private final String mState;
  private final String mError;
  private final int mExpiresIn;

  AuthenticationResponse(String code, String accessToken, String state, String error, int expiresIn) {
    mCode = code;
    mAccessToken = accessToken;
    mState = state;
    mError = error;
    mExpiresIn = expiresIn;
  }

  /** A code, its state or an error come in the query; a token, its lifetime and state in the fragment. */
  public static AuthenticationResponse fromUri(Uri uri) {
    Uri fragment = Uri.parse("fragment:/?" + uri.getEncodedFragment());
    String state = uri.getQueryParameter("state");
    String expiresIn = fragment.getQueryParameter("expires_in");
    return new AuthenticationResponse(uri.getQueryParameter("code"), fragment.getQueryParameter("access_token"),
        state != null ? state : fragment.getQueryParameter("state"), uri.getQueryParameter("error"),
        expiresIn != null ? Integer.parseInt(expiresIn) : 0);
  }

  public Type getType() {
    if (mError != null) {
      return Type.ERROR;
    } else if (mCode != null) {
      return Type.CODE;
    }
    return mAccessToken != null ? Type.TOKEN : Type.EMPTY;
  }

  public String getCode() {
    return mCode;
  }

  public String getAccessToken() {
    return mAccessToken;
  }

  public String getState() {
    return mState;
  }

  public String getError() {
    return mError;
  }

  public int getExpiresIn() {
    return mExpiresIn;
  }
}
