/*
 * Stand-in for Google Play services auth (com.google.android.gms.auth.api.signin.GoogleSignInAccount).
 * The account answered by SignInStubActivity: id and server auth code.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {

    private final String id;
    private final String serverAuthCode;

    public GoogleSignInAccount(String id, String serverAuthCode) {
        this.id = id;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
