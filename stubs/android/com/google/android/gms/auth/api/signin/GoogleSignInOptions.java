/*
 * Stand-in for Google Play services auth (com.google.android.gms.auth.api.signin.GoogleSignInOptions).
 * Records the requested scopes; the stand-in sign-in ignores them.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {

    /**
     * The default here requests nothing, unlike the library, whose DEFAULT_SIGN_IN asks for the
     * user ID and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false, false, false);

    private final String serverClientId;
    private final boolean id;
    private final boolean profile;
    private final boolean email;

    private GoogleSignInOptions(String serverClientId, boolean id, boolean profile, boolean email) {
        this.serverClientId = serverClientId;
        this.id = id;
        this.profile = profile;
        this.email = email;
    }

    public static final class Builder {

        private String serverClientId;
        private boolean id;
        private boolean profile;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            id = options.id;
            profile = options.profile;
            email = options.email;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestId() {
            id = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, id, profile, email);
        }
    }
}
