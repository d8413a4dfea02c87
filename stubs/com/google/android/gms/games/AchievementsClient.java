/*
 * Stand-in for the Play services library (not rebuilt here: ad, consent, sign-in and Play Games
 * services).
 */
package com.google.android.gms.games;

public class AchievementsClient {

    public void unlockImmediate(String id) {
    }

    public void setStepsImmediate(String id, int numSteps) {
    }
}
