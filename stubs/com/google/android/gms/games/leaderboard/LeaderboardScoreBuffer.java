/*
 * Stand-in for the Play services library (not rebuilt here: ad, consent, sign-in and Play Games
 * services). Always empty.
 */
package com.google.android.gms.games.leaderboard;

public class LeaderboardScoreBuffer {

    public int getCount() {
        return 0;
    }

    public LeaderboardScore get(int position) {
        throw new IndexOutOfBoundsException();
    }
}
