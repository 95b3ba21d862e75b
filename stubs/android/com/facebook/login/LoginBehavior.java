/*
 * Stand-in for the Facebook SDK (com.facebook.login.LoginBehavior).
 * Only recorded by the stand-in LoginManager.
 */
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
