/*
 * Stand-in for the Play services library (not rebuilt here: ad, consent, sign-in and Play Games
 * services).
 */
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {

    public void setViewForPopups(View view) {
    }

    public void setGravityForPopups(int gravity) {
    }
}
