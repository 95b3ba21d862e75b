/*
 * Stand-in for the Facebook SDK (com.facebook.login.LoginManager).
 * Signs in at once as the account in the system properties stub.facebook.userId / token / name:
 * sets the current AccessToken and Profile and notifies live ProfileTrackers. Does nothing when
 * stub.facebook.userId is unset.
 */
package com.facebook.login;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.ProfileTracker;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public LoginBehavior getLoginBehavior() {
        return loginBehavior;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String userId = System.getProperty("stub.facebook.userId");
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        Profile oldProfile = Profile.getCurrentProfile();
        Profile profile = new Profile(userId, System.getProperty("stub.facebook.name"));
        AccessToken.setCurrentAccessToken(new AccessToken(System.getProperty("stub.facebook.token"), userId));
        Profile.setCurrentProfile(profile);
        ProfileTracker.postProfileChanged(oldProfile, profile);
    }
}
