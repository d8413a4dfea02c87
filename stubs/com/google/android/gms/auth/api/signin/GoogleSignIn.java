/*
 * Stand-in for the Play services library (not rebuilt here: ad, consent, sign-in and Play Games
 * services). Nobody is ever signed in.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.common.api.Scope;

public class GoogleSignIn {

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return false;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
