/*
 * Stand-in for Google Play services auth (com.google.android.gms.auth.api.signin.GoogleSignInApi).
 * The sign-in intent opens SignInStubActivity; its result extras are read back into a GoogleSignInResult.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface GoogleSignInApi {

    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
