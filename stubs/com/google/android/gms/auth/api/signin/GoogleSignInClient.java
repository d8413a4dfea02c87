/*
 * Stand-in for the Play services library (not rebuilt here: ad, consent, sign-in and Play Games
 * services). Silent sign-in fails; sign-out succeeds.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    public Task<GoogleSignInAccount> silentSignIn() {
        return new Task<GoogleSignInAccount>(null, new Exception("4: SIGN_IN_REQUIRED"));
    }

    public Task<Void> signOut() {
        return new Task<Void>(null, null);
    }
}
