/*
 * Stand-in for the Play services library (not rebuilt here: ad, consent, sign-in and Play Games
 * services). Its tasks fail: nobody is signed in.
 */
package com.google.android.gms.games;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {

    public void submitScore(String leaderboardId, long score) {
    }

    /**
     * Both loads here return a task already failed with a sign-in error, never loading scores,
     * unlike the real asynchronous client.
     */
    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String leaderboardId, int span,
            int leaderboardCollection, int maxResults, boolean forceReload) {
        return new Task<AnnotatedData<LeaderboardScores>>(null, new Exception("4: SIGN_IN_REQUIRED"));
    }

    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId,
            int span, int leaderboardCollection) {
        return new Task<AnnotatedData<LeaderboardScore>>(null, new Exception("4: SIGN_IN_REQUIRED"));
    }

    public static class LeaderboardScores {

        private final LeaderboardScoreBuffer scores = new LeaderboardScoreBuffer();

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }

        public void release() {
        }
    }
}
