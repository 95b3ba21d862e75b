/*
 * Stand-in for Google Play services auth (com.google.android.gms.auth.api.Auth).
 * GoogleSignInApi sends sign-in to SignInStubActivity and reads its answer back from the result intent.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.SignInStubActivity;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(client.getContext(), SignInStubActivity.class);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String id = data == null ? null : data.getStringExtra(SignInStubActivity.EXTRA_ID);
            if (TextUtils.isEmpty(id)) {
                // A missing or empty id gives a failed result that holds only a null account,
                // whereas the library's result also carries a Status.
                return new GoogleSignInResult(null);
            }
            return new GoogleSignInResult(new GoogleSignInAccount(id,
                    data.getStringExtra(SignInStubActivity.EXTRA_SERVER_AUTH_CODE)));
        }
    };

    private Auth() {
    }
}
