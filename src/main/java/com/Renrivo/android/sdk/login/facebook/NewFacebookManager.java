package com.Renrivo.android.sdk.login.facebook;

import com.facebook.login.LoginManager;

/**
 * Facebook session of the login SDK, on top of the Facebook login library.
 */
public class NewFacebookManager {
    private static NewFacebookManager INSTANCE;

    public static synchronized NewFacebookManager getINSTANCE() {
        if (INSTANCE == null) INSTANCE = new NewFacebookManager();
        return INSTANCE;
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }
}
