// Stand-in for the Spotify SDK (see README.md).
package com.spotify.sdk.android.authentication;

import android.net.Uri;

/** A login request; its URL is the login page that the browser opens. */
public class AuthenticationRequest {

  private final Uri mUri;

  private AuthenticationRequest(Uri uri) {
    mUri = uri;
  }

  public Uri toUri() {
    return mUri;
  }

  public static class Builder {

    private final Uri.Builder mUri;

    public Builder(String clientId, AuthenticationResponse.Type responseType, String redirectUri) {
      mUri = Uri.parse("https://accounts.spotify.com/authorize").buildUpon()
          .appendQueryParameter("client_id", clientId)
          .appendQueryParameter("response_type", responseType.name().toLowerCase())
          .appendQueryParameter("redirect_uri", redirectUri);
    }

    public Builder setScopes(String[] scopes) {
      mUri.appendQueryParameter("scope", String.join(" ", scopes));
      return this;
    }

    public AuthenticationRequest build() {
      return new AuthenticationRequest(mUri.build());
    }
  }
}
