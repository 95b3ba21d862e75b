/*
 * Stand-in for Google Play services base (com.google.android.gms.common.ConnectionResult).
 * Only a parameter type here: the stand-in GoogleApiClient never fails to connect.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public ConnectionResult() {
    }
}
