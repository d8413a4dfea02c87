/*
 * Stand-in for the Play services library (not rebuilt here: ad, consent, sign-in and Play Games
 * services).
 */
package com.google.android.gms.games;

public interface Player {

    String getPlayerId();

    String getDisplayName();
}
