/*
 * Stand-in for the Play services library (not rebuilt here: ad, consent, sign-in and Play Games
 * services). Its task fails: nobody is signed in.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {

    public Task<Player> getCurrentPlayer() {
        return new Task<Player>(null, new Exception("4: SIGN_IN_REQUIRED"));
    }
}
