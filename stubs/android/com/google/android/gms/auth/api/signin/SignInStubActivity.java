/*
 * Stand-in for the Google Play services sign-in screen (extra class, not in the real library).
 * Shows no UI: answers at once with the account from the system properties stub.google.id and
 * stub.google.serverAuthCode (RESULT_OK with extras), or RESULT_CANCELED when stub.google.id is unset.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class SignInStubActivity extends Activity {

    public static final String EXTRA_ID = "stub.google.id";
    public static final String EXTRA_SERVER_AUTH_CODE = "stub.google.serverAuthCode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = System.getProperty("stub.google.id");
        if (TextUtils.isEmpty(id)) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_ID, id)
                    .putExtra(EXTRA_SERVER_AUTH_CODE, System.getProperty("stub.google.serverAuthCode")));
        }
        finish();
    }
}
