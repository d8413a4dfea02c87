/*
 * Keeps a solitaire player's statistics in SharedPreferences and reconciles them with Google Play
 * Games leaderboards and achievements and with a remote HTTPS service. The statistics are static
 * fields in groups: totals, values still to submit to leaderboards (p and vp prefixes) and values
 * still to send to the server (sp prefixes). Each group is saved both unkeyed and under the player
 * id. After sign-in, Connected looks up the player, loads that player's records and asks the
 * server for stored totals with getSQL. When that yields no data, a chain of fifteen leaderboard
 * stages runs, indexed by initcpu from 0 up to numrec; each stage reads one leaderboard, merges it
 * with pending local values, submits, advances initcpu and starts the next, with failures retried
 * up to maxreint times and then handed to a timer. actualizacpu runs after every stage and, at the
 * end, restarts the chain, flushes pending values or reloads saved records.
 */
package com.selbeno.solitario;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient.LeaderboardScores;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Every statistic, the stage counter initcpu and the retry timer are static, so all instances of
 * this activity class in one process share them and they outlive a recreated activity. The retry
 * count, the default markers, sqldat, conectado and the timer task object belong to each instance.
 */
public class recordutilsSL extends recordutils {

    /**
     * The single retry timer, non-null while a retry is scheduled. scheduleRetryTimer creates one
     * only when this is null, the task nulls it after its first run, and onPause cancels and nulls
     * it, so at most one timed retry is pending at a time.
     */
    static Timer timer3;
    /**
     * Count of failed or empty reads in the current stage. The retry code of each loader
     * increments it and compares it with maxreint. actualizacpu, Connected and the timer task
     * reset it to 0, so every stage and every timed retry starts with a fresh budget.
     */
    int reintentos;
    /**
     * With 3, a stage gets its first request plus two immediate retries. The third counted failure
     * either skips the stage (the 26504 case while the total is still a default) or schedules the
     * timer.
     */
    public static int maxreint = 3;

    /**
     * Classic totals. The first three are counters that default to defrec. The other five default
     * to defrec2 and are merged by comparison rather than summed: mejpto, pertmp and permov keep
     * the higher value, mejtmp and mejmov keep the lower.
     */
    static int npar, pargan, parper, mejpto, mejtmp, pertmp, mejmov, permov;
    /**
     * Vegas totals, merged by the same rules as the classic ones; this group has no counterpart of
     * mejpto, so no Vegas best-score leaderboard is read or written.
     */
    static int vnpar, vpargan, vparper, vmejtmp, vpertmp, vmejmov, vpermov;

    /**
     * Classic values still to be submitted to leaderboards. After submission the counters are
     * cleared to 0 and the comparable values to defrec2, so 0 or -1 means nothing is pending for
     * that value.
     */
    static int pnpar, ppargan, pparper, pmejpto, pmejtmp, ppertmp, pmejmov, ppermov;
    /**
     * Computed in Connected from the pending counters when a chain starts. A value above 0 lets
     * stages 0 to 2 (pparcpu) or 3 to 5 (vpparcpu) submit their counter totals; at 0 those stages
     * submit nothing.
     */
    static long pparcpu, vpparcpu;
    /**
     * Vegas values still to be submitted, cleared to 0 or defrec2 by the same rules as the classic
     * pending group.
     */
    static int vpnpar, vppargan, vpparper, vpmejtmp, vppertmp, vpmejmov, vppermov;

    /**
     * Stage index of the leaderboard chain. Values 0 to 14 select the leaderboard that recactl,
     * recact and the processResult methods handle, and numrec marks the chain done. Each
     * processResult method acts only when initcpu equals its own stage, so a late callback from
     * another stage only releases its buffer. getSQL sets it straight to numrec when the server
     * returns data.
     */
    static int initcpu;

    /**
     * anpar and vanpar hold the raw scores read from the classic and Vegas played leaderboards at
     * stages 0 and 3. leido stays -1 until a stage reads the player's own score and then holds
     * that stage's index; actualizacpu uses it to choose between restart, flush and reload.
     */
    static int anpar, vanpar, leido = -1;
    /**
     * Collection passed to every player-centred load. A failure whose message starts with 26703
     * switches it to the public collection, and because the field is static every later centred
     * load, in any stage or instance, uses the public collection too.
     */
    static int collection = 3;
    /**
     * Stage values at which actualizacpu rebuilds the played counts from won plus lost. Stage 3 is
     * reached right after the three classic counter stages and stage 6 right after the three Vegas
     * ones.
     */
    static int minrec1 = 3;
    static int minrec2 = 6;

    /**
     * Defaults for values never recorded: counters start at 0 and comparable values at -1. Every
     * comparison against the -1 marker treats it as having no value.
     */
    int defrec = 0;
    int defrec2 = -1;
    /**
     * Reset to 0 when a chain starts; scheduleRetryTimer adds it to initcpu to tell whether any
     * progress was made between two scheduled retries.
     */
    int initonl = 0;
    /**
     * Number of leaderboard stages. Reaching it means the chain has finished, and guardrecords
     * uploads to the server only at this value.
     */
    static int numrec = 15;

    /**
     * Values to send to the remote service, saved under the RecordsS_ and RecordsVS_ keys.
     * actpendSQL merges them into the totals once the server's data arrive, and a reply of 1 from
     * actSQL or guardSQL resets them to defrec or defrec2.
     */
    static int spnpar, sppargan, sppertmp, spparper, spmejpto, spmejtmp, spmejmov, sppermov;
    static int spvnpar, spvpargan, spvpertmp, spvparper, spvmejtmp, spvmejmov, spvpermov;

    /**
     * cplayer is the Play Games player id, empty until the player lookup succeeds, and it prefixes
     * the per-player preference keys. cplayer2 holds the server's Usuario when it differs from
     * cplayer. cplayern is the display name sent with every server request.
     */
    static String cplayer = "", cplayer2 = "", cplayern = "";

    /**
     * True once getSQL has parsed the server's totals. guardrecords then sends updates with actSQL
     * instead of guardSQL, and actualizacpu skips its end-of-chain work. Connected clears it for
     * each new connection.
     */
    boolean sqldat = false;
    /**
     * Set by Connected and cleared in onPause, so onResume and the silent sign-in callback call
     * Connected at most once while the activity stays resumed.
     */
    boolean conectado = false;

    /**
     * The task object scheduled on timer3; a new one is created for each schedule because a
     * TimerTask cannot be scheduled twice.
     */
    MyTimerTask3 myTimerTask3;

    /**
     * Retry wait in milliseconds, chosen in scheduleRetryTimer as 10000 or 61000 depending on
     * whether the chain made progress.
     */
    int delay = 10000;
    /**
     * Value of initonl plus initcpu at the previous schedule; -1 at start, so the first schedule
     * always counts as progress and waits 10000 ms.
     */
    int antinit = -1;

    /**
     * Built in onCreate from the default games options. The sign-in, sign-out and leaderboard
     * calls shown here obtain their own clients through GoogleSignIn and Games instead.
     */
    protected GoogleSignInClient mGoogleSignInClient;
    GoogleSignInOptions signInOptions;

    /**
     * Runs when a Play Games call throws SecurityException. It signs out only if an account is
     * cached, so repeated SecurityExceptions do not start repeated sign-outs once the account is
     * gone.
     */
    protected void desconectabotones() {
        if (isSignedIn()) {
            signOut();
        }
    }

    /**
     * Signs out through a fresh client for the default games options. The completion listener is
     * empty, so nothing here reacts to the result and conectado keeps its value until onPause.
     */
    protected void signOut() {
        GoogleSignIn.getClient(this,
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });
    }

    /**
     * Sets up the options used by Connected's permission check and connects at once when an
     * account is still cached, so a returning player's records start loading during creation.
     * Because Connected sets conectado, the onResume that follows does not connect a second time.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Depuracion("onC:" + initcpu, false);

        // Connected passes these options' scopes to hasPermissions, so they must be set before the
        // first call to Connected just below.
        signInOptions =
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;

        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());

        // The check uses only the cached account, so no network request is needed to decide
        // whether to connect.
        if (isSignedIn()) {
            Connected();
        }
    }

    /**
     * Saves the in-memory records unkeyed, then under the player id once it is known. It uploads
     * only when actonline is set, the chain has finished (initcpu equals numrec) and an account is
     * signed in. The upload uses actSQL when getSQL already found server data (sqldat) and
     * guardSQL otherwise. Both run as AsyncTasks that read the static fields in the background, so
     * they send whatever values the fields hold at that moment.
     */
    public void guardrecords(boolean actonline) {

        // The unkeyed copy is what onStart and Connected load before any player id is known, so it
        // always holds the latest values of whoever played last.
        cguardrecords("");
        // Until the player lookup in Connected succeeds, cplayer is empty and only the unkeyed
        // copy is written.
        if (!cplayer.equals("")) {

            cguardrecords(cplayer);

            // Mid-chain saves stay local, so the server receives totals only after every
            // leaderboard has been merged into them.
            if (initcpu == numrec && actonline) {
                if (isSignedIn()) {
                    // sqldat true means the server already has a row for this player, so the
                    // update request is used; otherwise the insert-style request guardSQL is sent.
                    if (sqldat) {
                        new actSQL().execute(cplayer);
                    } else {
                        new guardSQL().execute(cplayer);
                    }
                }
            }
        }

    }

    /**
     * Writes all six groups under the given prefix; an empty prefix gives the shared copy. For
     * player id "abc", npar is stored under "abcRecords_Npartidas". commit writes synchronously,
     * so a later cargarecords in the same process sees these values.
     */
    public void cguardrecords(String cplayer) {

        // Mode 0 is the private mode, so only this app reads the "Solitario" preferences file.
        SharedPreferences records = getSharedPreferences("Solitario", 0);
        SharedPreferences.Editor editor = records.edit();

        // Classic totals, read back by cargarecords with the same key names.
        editor.putInt(cplayer + "Records_Npartidas", npar);
        editor.putInt(cplayer + "Records_Pganadas", pargan);
        editor.putInt(cplayer + "Records_Pperdidas", parper);
        editor.putInt(cplayer + "Records_mejpto", mejpto);
        editor.putInt(cplayer + "Records_mejtmp", mejtmp);
        editor.putInt(cplayer + "Records_mejmov", mejmov);
        editor.putInt(cplayer + "Records_pertmp", pertmp);
        editor.putInt(cplayer + "Records_permov", permov);

        // Pending classic values go under RecordsP_; cargarecords reads them back only when the
        // player changes or the prefix is empty.
        editor.putInt(cplayer + "RecordsP_Npartidas", pnpar);
        editor.putInt(cplayer + "RecordsP_Pganadas", ppargan);
        editor.putInt(cplayer + "RecordsP_Pperdidas", pparper);
        editor.putInt(cplayer + "RecordsP_mejpto", pmejpto);
        editor.putInt(cplayer + "RecordsP_mejtmp", pmejtmp);
        editor.putInt(cplayer + "RecordsP_mejmov", pmejmov);
        editor.putInt(cplayer + "RecordsP_pertmp", ppertmp);
        editor.putInt(cplayer + "RecordsP_permov", ppermov);

        // Vegas totals under RecordsV_; there is no mejpto key in this group because no Vegas
        // best-score field exists.
        editor.putInt(cplayer + "RecordsV_Npartidas", vnpar);
        editor.putInt(cplayer + "RecordsV_Pganadas", vpargan);
        editor.putInt(cplayer + "RecordsV_Pperdidas", vparper);
        editor.putInt(cplayer + "RecordsV_mejtmp", vmejtmp);
        editor.putInt(cplayer + "RecordsV_mejmov", vmejmov);
        editor.putInt(cplayer + "RecordsV_pertmp", vpertmp);
        editor.putInt(cplayer + "RecordsV_permov", vpermov);

        // Pending Vegas values under RecordsVP_, mirroring the classic pending group without a
        // best-score entry.
        editor.putInt(cplayer + "RecordsVP_Npartidas", vpnpar);
        editor.putInt(cplayer + "RecordsVP_Pganadas", vppargan);
        editor.putInt(cplayer + "RecordsVP_Pperdidas", vpparper);
        editor.putInt(cplayer + "RecordsVP_mejtmp", vpmejtmp);
        editor.putInt(cplayer + "RecordsVP_mejmov", vpmejmov);
        editor.putInt(cplayer + "RecordsVP_pertmp", vppertmp);
        editor.putInt(cplayer + "RecordsVP_permov", vppermov);

        // Server-bound classic values under RecordsS_, cleared to defaults once actSQL or guardSQL
        // gets a reply of 1.
        editor.putInt(cplayer + "RecordsS_Npartidas", spnpar);
        editor.putInt(cplayer + "RecordsS_Pganadas", sppargan);
        editor.putInt(cplayer + "RecordsS_Pperdidas", spparper);
        editor.putInt(cplayer + "RecordsS_mejpto", spmejpto);
        editor.putInt(cplayer + "RecordsS_mejtmp", spmejtmp);
        editor.putInt(cplayer + "RecordsS_mejmov", spmejmov);
        editor.putInt(cplayer + "RecordsS_pertmp", sppertmp);
        editor.putInt(cplayer + "RecordsS_permov", sppermov);

        // Server-bound Vegas values under RecordsVS_, cleared together with the classic ones.
        editor.putInt(cplayer + "RecordsVS_Npartidas", spvnpar);
        editor.putInt(cplayer + "RecordsVS_Pganadas", spvpargan);
        editor.putInt(cplayer + "RecordsVS_Pperdidas", spvparper);
        editor.putInt(cplayer + "RecordsVS_mejtmp", spvmejtmp);
        editor.putInt(cplayer + "RecordsVS_mejmov", spvmejmov);
        editor.putInt(cplayer + "RecordsVS_pertmp", spvpertmp);
        editor.putInt(cplayer + "RecordsVS_permov", spvpermov);

        // All puts reach the file in this one commit, so the six groups are written together.
        editor.commit();
    }

    /**
     * Loads totals for the given prefix, and loads the pending and server-bound groups only when
     * the prefix is empty or names a player other than the last stored non-empty id. For the same
     * player as last time, the pending values already in memory from the unkeyed load are kept.
     * With recact set, a player change before the chain finishes also runs actualizacpu.
     */
    public void cargarecords(SharedPreferences records, String cplayer, boolean recact) {

        // Missing keys give 0 for counters and -1 for comparable values, so a player with nothing
        // saved starts from the no-value markers.
        npar = records.getInt(cplayer + "Records_Npartidas", defrec);
        pargan = records.getInt(cplayer + "Records_Pganadas", defrec);
        parper = records.getInt(cplayer + "Records_Pperdidas", defrec);
        mejpto = records.getInt(cplayer + "Records_mejpto", defrec2);
        mejtmp = records.getInt(cplayer + "Records_mejtmp", defrec2);
        mejmov = records.getInt(cplayer + "Records_mejmov", defrec2);
        pertmp = records.getInt(cplayer + "Records_pertmp", defrec2);
        permov = records.getInt(cplayer + "Records_permov", defrec2);

        // Vegas totals follow the same default rules; the pending Vegas values below take them as
        // their own defaults.
        vnpar = records.getInt(cplayer + "RecordsV_Npartidas", defrec);
        vpargan = records.getInt(cplayer + "RecordsV_Pganadas", defrec);
        vparper = records.getInt(cplayer + "RecordsV_Pperdidas", defrec);
        vmejtmp = records.getInt(cplayer + "RecordsV_mejtmp", defrec2);
        vmejmov = records.getInt(cplayer + "RecordsV_mejmov", defrec2);
        vpertmp = records.getInt(cplayer + "RecordsV_pertmp", defrec2);
        vpermov = records.getInt(cplayer + "RecordsV_permov", defrec2);

        // Id stored by the previous successful player lookup. Connected writes the new id only
        // after calling this method, so here it still names the earlier player.
        String cplayer_local = records.getString("cplayer", "");

        // Examples: stored "A" and now "B" loads B's pending values; stored "A" and now "A" keeps
        // what is in memory; stored empty and now "A" also keeps memory, so values pending before
        // the first sign-in stay attached to the first player.
        if (cplayer.equals("") || ((!cplayer.equals(cplayer_local)) && (!cplayer_local.equals("")))) {
            // A missing pending key defaults to the total just read, so a prefix with no RecordsP_
            // keys gets pending values equal to its totals. Example: Records_Npartidas 12 and no
            // RecordsP_Npartidas gives pnpar 12.
            pnpar = records.getInt(cplayer + "RecordsP_Npartidas", npar);
            ppargan = records.getInt(cplayer + "RecordsP_Pganadas", pargan);
            pparper = records.getInt(cplayer + "RecordsP_Pperdidas", parper);
            pmejpto = records.getInt(cplayer + "RecordsP_mejpto", mejpto);
            pmejtmp = records.getInt(cplayer + "RecordsP_mejtmp", mejtmp);
            pmejmov = records.getInt(cplayer + "RecordsP_mejmov", mejmov);
            ppertmp = records.getInt(cplayer + "RecordsP_pertmp", pertmp);
            ppermov = records.getInt(cplayer + "RecordsP_permov", permov);

            // Vegas pending values fall back to the Vegas totals in the same way.
            vpnpar = records.getInt(cplayer + "RecordsVP_Npartidas", vnpar);
            vppargan = records.getInt(cplayer + "RecordsVP_Pganadas", vpargan);
            vpparper = records.getInt(cplayer + "RecordsVP_Pperdidas", vparper);
            vpmejtmp = records.getInt(cplayer + "RecordsVP_mejtmp", vmejtmp);
            vpmejmov = records.getInt(cplayer + "RecordsVP_mejmov", vmejmov);
            vppertmp = records.getInt(cplayer + "RecordsVP_pertmp", vpertmp);
            vppermov = records.getInt(cplayer + "RecordsVP_permov", vpermov);

            // Server-bound values use the plain defaults instead, so nothing is queued for upload
            // when their keys are absent.
            spnpar = records.getInt(cplayer + "RecordsS_Npartidas", defrec);
            sppargan = records.getInt(cplayer + "RecordsS_Pganadas", defrec);
            spparper = records.getInt(cplayer + "RecordsS_Pperdidas", defrec);
            spmejpto = records.getInt(cplayer + "RecordsS_mejpto", defrec2);
            spmejtmp = records.getInt(cplayer + "RecordsS_mejtmp", defrec2);
            spmejmov = records.getInt(cplayer + "RecordsS_mejmov", defrec2);
            sppertmp = records.getInt(cplayer + "RecordsS_pertmp", defrec2);
            sppermov = records.getInt(cplayer + "RecordsS_permov", defrec2);

            // Vegas server-bound values are loaded under the same condition and defaults as the
            // classic ones.
            spvnpar = records.getInt(cplayer + "RecordsVS_Npartidas", defrec);
            spvpargan = records.getInt(cplayer + "RecordsVS_Pganadas", defrec);
            spvparper = records.getInt(cplayer + "RecordsVS_Pperdidas", defrec);
            spvmejtmp = records.getInt(cplayer + "RecordsVS_mejtmp", defrec2);
            spvmejmov = records.getInt(cplayer + "RecordsVS_mejmov", defrec2);
            spvpertmp = records.getInt(cplayer + "RecordsVS_pertmp", defrec2);
            spvpermov = records.getInt(cplayer + "RecordsVS_permov", defrec2);
        }

        // Only while the chain is unfinished and a known player differs from the stored one;
        // actualizacpu then resets reintentos and, at stage 3 or 6 with leido 0, rebuilds the
        // played counts.
        if (initcpu != numrec) {
            if ((!cplayer.equals("")) && (!cplayer.equals(cplayer_local))) {
                if (recact) {
                    actualizacpu();
                }
            }
        }
    }

    /**
     * True whenever Google Sign-In has a cached last account. It does not check the games scopes;
     * Connected checks those separately with hasPermissions.
     */
    protected boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    /**
     * Prepares Play Games for the cached account: loads the unkeyed records if no chain has begun,
     * points achievement popups at the top of the content view, clears the player fields and asks
     * asynchronously for the current player. While initcpu is 0 it also resets the chain state and
     * computes pparcpu and vpparcpu; otherwise it resumes the chain at the stored stage with
     * recactl. The player callback later loads that player's records and starts getSQL.
     */
    public void Connected() {

        // Captured as final so the asynchronous player callback can reuse the same preferences
        // handle.
        final SharedPreferences records = getSharedPreferences("Solitario", 0);

        // Needed here as well as in onStart because onCreate can call this method before onStart
        // has run.
        if (initcpu == 0) {
            cargarecords(records, "", true);
        }

        // Set before any asynchronous work, so an onResume arriving while the player lookup is in
        // flight does not connect again.
        conectado = true;

        final GamesClient gamesClient = Games.getGamesClient(this, GoogleSignIn.getLastSignedInAccount(this));
        // setup the gravity so achievement popups will be on the top of the screen
        View viewForPopups = findViewById(android.R.id.content);
        gamesClient.setViewForPopups(viewForPopups);
        gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        // Cleared before the asynchronous lookup, so until the player is known guardrecords writes
        // only the unkeyed copy, and a flag or id left from an earlier account does not carry
        // over.
        cplayer = "";
        cplayer2 = "";
        cplayern = "";
        sqldat = false;

        // The same cached account that isSignedIn checked; its granted scopes decide whether the
        // player lookup runs.
        GoogleSignInAccount gsia = GoogleSignIn.getLastSignedInAccount(this);

        // Without the games scopes, the player lookup and getSQL are skipped, but the chain state
        // below is still reset or resumed.
        if (GoogleSignIn.hasPermissions(
                gsia,
                signInOptions.getScopeArray())) {

            PlayersClient cpc = Games.getPlayersClient(this, gsia);

            // Only success is handled; if the lookup fails, cplayer stays empty, so records are
            // saved unkeyed only and getSQL is not started.
            cpc.getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
                @Override
                public void onSuccess(Player player) {
                    // The id becomes the prefix for per-player keys and is compared with the
                    // holder id of every centred leaderboard row.
                    cplayer = player.getPlayerId();
                    cplayern = player.getDisplayName();

                    Log.d("Solitaire_MG", "C_SL:" + cplayer + " " + player);

                    // Reconnecting mid-chain keeps the records already merged in memory. Only a
                    // fresh start or a finished chain reloads them for this player and asks the
                    // server again.
                    if (!(initcpu == 0 || initcpu == numrec)) return;

                    // Called before the new id is stored, so cargarecords can still compare
                    // against the previous player's id.
                    cargarecords(records, cplayer, true);
                    // Storing the id here makes the next lookup for the same player keep the
                    // pending values in memory instead of reloading them.
                    SharedPreferences.Editor editor = records.edit();
                    editor.putString("cplayer", cplayer);
                    editor.commit();

                    // For a fresh start, the leaderboard chain begins only in getSQL's
                    // onPostExecute, after the server request has not produced data.
                    new getSQL(recordutilsSL.this).execute(cplayer);
                }
            });
        }

        // initcpu is already 0 inside this branch; the block resets leido, initonl and the retry
        // count for a new chain.
        if (initcpu == 0) {
            initcpu = 0;
            initonl = 0;
            leido = -1;
            // The played counter joins the sum only when it is above 0. Example: pnpar 3, ppargan
            // 1, pparper 2 gives 6; pnpar 0 with ppargan 1 and pparper 2 gives 3. Any result above
            // 0 lets stages 0 to 2 submit.
            if (pnpar > 0) pparcpu = pnpar + ppargan + pparper;
            else pparcpu = ppargan + pparper;

            // Same calculation for the Vegas pending counters, gating stages 3 to 5.
            if (vpnpar > 0) vpparcpu = vpnpar + vppargan + vpparper;
            else vpparcpu = vppargan + vpparper;

            // A fresh chain starts with the full budget of maxreint tries for stage 0.
            reintentos = 0;
        } else {
            // Resumes at the stored stage with a centred load; at numrec no stage matches, so a
            // finished chain is not rerun.
            recactl();
        }
    }

    /**
     * Runs after each stage advances, after a player change and after server data arrive. Once the
     * chain has finished without server data, it restarts the chain when the first score was read
     * after stage 0, flushes pending values and uploads when it was read at stage 0, and reloads
     * the saved player records when nothing was read. Earlier in the chain, at stages 3 and 6 with
     * leido 0, it rebuilds the played count as won plus lost and submits the pending values.
     */
    public void actualizacpu() {

        // Each stage gets a fresh retry budget, since every stage handler calls this method after
        // advancing initcpu.
        reintentos = 0;

        // Only a chain that finished without server data reaches the end-of-chain handling; with
        // sqldat true and initcpu at numrec, neither branch below does anything beyond the reset
        // above.
        if (initcpu == numrec && !sqldat) {
            Depuracion("init10:" + leido, false);

            // leido above 0 means no score was read at stage 0, so npar was never matched against
            // the leaderboard. Restarting with leido 0 makes every stage rebuild its total from
            // pending plus leaderboard, and the next end of chain takes the flush branch.
            if (leido > 0) {
                // scores were read from the leaderboards, read them again from the start
                initcpu = 0;
                initonl = 0;
                reintentos = 0;
                leido = 0;
                // If starting the load throws SecurityException, the account is signed out instead
                // of retrying.
                try {
                    loadPlayedClassicCenteredScores();
                } catch (SecurityException e1) {
                    desconectabotones();
                }
                return;
            }

            // The chain started from a read at stage 0, so the totals are trusted: submit what
            // remains pending, then save and upload through guardSQL, because sqldat is false on
            // this path and initcpu equals numrec.
            if (leido == 0) {
                actpend1();
                actpend2();
                // guardrecords saves the values cleared by actpend1 and actpend2, so they are not
                // submitted again after a restart.
                guardrecords(true);
                return;
            }

            // No leaderboard held the player's score, so the in-memory totals are replaced by the
            // saved ones for this player, with recact false.
            if (leido == -1) {
                cargarecords(getSharedPreferences("Solitario", 0), cplayer, false);
            }
        } else {
            // At stage 3 with leido 0, the played count is rebuilt from won plus lost. Example:
            // anpar 40, pargan 25, parper 20 gives pnpar 5 and npar 45, and actpend1 then submits
            // 45 to the played leaderboard and clears pnpar.
            if ((initcpu == minrec1) && (leido == 0)) {
                // The difference is how far the leaderboard played count lags won plus lost; a
                // negative result leaves pnpar below 0, which actpend1 does not submit.
                pnpar = pargan + parper - anpar;
                npar = parper + pargan;

                // npar / 2 uses integer division: with npar 201, pargan must be at least 101 to
                // unlock.
                if ((npar >= 200) && (pargan > npar / 2) && isSignedIn()) {
                    Games.getAchievementsClient(this,
                            GoogleSignIn.getLastSignedInAccount(this))
                            .unlockImmediate(getString(R.string.achievement_ganar_en_partidas_clasicas_SL));
                }

                // actpend1 submits the rebuilt npar along with any other pending classic value and
                // clears them in memory; the save that follows persists the cleared values.
                actpend1();
                guardrecords(false);
                return;
            }

            // The Vegas counterpart at stage 6, using vanpar read at stage 3. Example: vanpar 10,
            // vpargan 4, vparper 8 gives vpnpar 2 and vnpar 12.
            if ((initcpu == minrec2) && (leido == 0)) {
                vpnpar = vpargan + vparper - vanpar;
                vnpar = vparper + vpargan;

                // vnpar / 4 uses integer division: with vnpar 200, vpargan must be at least 51.
                if ((vnpar >= 200) && (vpargan > vnpar / 4) && isSignedIn()) {
                    Games.getAchievementsClient(this,
                            GoogleSignIn.getLastSignedInAccount(this))
                            .unlockImmediate(getString(R.string.achievement_ganar_en_partidas_vegas_SL));
                }

                // Submits the rebuilt vnpar and any other pending Vegas value, then saves locally
                // only; the upload waits for the end of the chain.
                actpend2();
                guardrecords(false);
            }
        }
    }

    /**
     * Stage 0 reader: asks for one player-centred entry from the classic played leaderboard, all
     * time, in the current collection, forcing a fresh load, and passes it to processResultPJ.
     * Failures follow the retry rules shared by every centred loader.
     */
    private void loadPlayedClassicCenteredScores() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_jugadas_clasicas_SL),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true).addOnSuccessListener(
                this, new OnSuccessListener<AnnotatedData<LeaderboardScores>>() {
                    @Override
                    public void onSuccess(
                            AnnotatedData<LeaderboardScores> leaderboardScoreAnnotatedData) {

                        processResultPJ(leaderboardScoreAnnotatedData, null, true, false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A message starting with 26703 switches to the public collection and retries at
                // once without counting a try; the switch is kept for all later centred loads.
                if (e.getMessage().startsWith(Integer.toString(26703))) {
                    Depuracion("no_friends:" + initcpu, false);
                    // collection is static, so the switch also applies to every later stage and to
                    // later chains in this process.
                    collection = LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn())
                        loadPlayedClassicCenteredScores();
                } else {
                    // Every other failure counts one try. With maxreint 3, tries 1 and 2 retry
                    // immediately, try 3 either skips the stage or schedules the timer, and a
                    // count above 3 only schedules the timer.
                    reintentos++;
                    // A 26504 failure on the third try skips the stage only while npar is still
                    // defrec; processResultPJ with no data then sets npar to pnpar and advances.
                    // When npar already holds a value, this callback starts no further request.
                    if (e.getMessage().startsWith(Integer.toString(26504))) {
                        if (reintentos == maxreint) {
                            if (isSignedIn()) {
                                // npar equal to defrec means no played total was loaded for this
                                // player, so skipping the read loses nothing already known.
                                if (npar == defrec) {
                                    processResultPJ(null, null, false, false);
                                }
                            }
                        } else if (isSignedIn() && (reintentos < maxreint)) {
                            // An immediate retry repeats the same centred request with the current
                            // collection.
                            loadPlayedClassicCenteredScores();
                        } else {
                            // Count at or beyond maxreint without the 26504 case: the timer later
                            // retries this stage with the current-player loader.
                            scheduleRetryTimer();
                        }
                    } else if (isSignedIn() && (reintentos < maxreint)) {
                        // Non-26504 failures below maxreint retry at once.
                        loadPlayedClassicCenteredScores();
                    } else {
                        // Beyond the budget, control passes to the timer, which resets reintentos
                        // before its retry.
                        scheduleRetryTimer();
                    }
                }
            }
        });
    }

    /**
     * Stage 0 handler, acting only while initcpu is 0. It takes the player's played count from a
     * centred result, from the current-player fallback or from nowhere when both data arguments
     * are null. It sets npar to that count plus pnpar, submits npar when pending counters exist,
     * advances to stage 1 and releases the centred buffer.
     */
    private void processResultPJ(
            AnnotatedData<LeaderboardScores> leaderboardScoreAnnotatedData,
            AnnotatedData<LeaderboardScore> leaderboardScoreScore,
            boolean centered, boolean currentsearch) {

        // The try covers every Games call below, so a SecurityException from any of them signs the
        // account out instead of propagating.
        try {

            // A callback that arrives after the chain has moved past stage 0 skips all processing
            // and only releases its buffer.
            if (initcpu == 0) {
                // A null centred result counts as one failed try: the same kind of load is retried
                // while reintentos stays below maxreint, and the timer is scheduled otherwise.
                if (leaderboardScoreAnnotatedData == null && centered) {
                    if (currentsearch) {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadPlayedClassicCurrentScore();
                        } else {
                            scheduleRetryTimer();
                        }
                    } else {
                        // The centred retry reuses the current collection, so a switch to public
                        // made earlier still applies.
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadPlayedClassicCenteredScores();
                        } else {
                            scheduleRetryTimer();
                        }
                    }
                } else {
                    // anpar starts at 0 so that, when no score is found, npar below comes out
                    // equal to pnpar.
                    anpar = 0;
                    // Centred results are checked for ownership; current-player results always
                    // belong to the signed-in player.
                    if (centered) {
                        // With maxResults 1, entry 0 is the only row. An empty list leaves anpar 0
                        // and leido unchanged, so a player without a score on this leaderboard
                        // does not count as read.
                        if (leaderboardScoreAnnotatedData.get().getScores().getCount() > 0) {
                            // When the row belongs to someone else, the stage asks for the
                            // player's own score instead and returns without advancing, so initcpu
                            // stays 0 for that result.
                            if (!leaderboardScoreAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                if (isSignedIn()) {
                                    loadPlayedClassicCurrentScore();
                                }
                                // Released here because the method returns before the release at
                                // the end.
                                leaderboardScoreAnnotatedData.get().release();
                                return;
                            }
                            // Raw scores are longs; the cast keeps them as int, the type used by
                            // the stored totals.
                            anpar = (int) leaderboardScoreAnnotatedData.get().getScores().get(0).getRawScore();
                            // Only the first stage that reads a score sets leido, so it records
                            // where reading began.
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else if (currentsearch) {
                        // A null get() means the player has no score here; anpar stays 0, but
                        // leido is still set below, so the stage counts as read.
                        if (leaderboardScoreScore.get() != null) {
                            anpar = (int) leaderboardScoreScore.get().getRawScore();
                        }
                        // Set even when get() was null, so a current-player reply at stage 0
                        // always makes leido 0.
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                    // Example: leaderboard 40 and pnpar 2 give npar 42.
                    npar = anpar + pnpar;
                    // npar == pnpar holds exactly when anpar is 0, so with nothing read the
                    // pending count alone is submitted as the total. pparcpu above 0 means some
                    // classic counter was pending when the chain started.
                    if ((pparcpu > 0) && ((leido != -1) || (npar == pnpar))) {
                        if (isSignedIn()) {
                            // online and there were pending scores, therefore update
                            // score on leaderboards
                            Games.getLeaderboardsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(this))
                                    .submitScore(getString(R.string.leaderboard_partidas_jugadas_clasicas_SL), npar);

                            // anpar keeps the larger of the read and submitted counts;
                            // actualizacpu uses it at stage 3 to compute how far played lags won
                            // plus lost.
                            if (npar > anpar) anpar = npar;

                            // Clearing pnpar is saved at once, without upload, so the cleared
                            // value persists even if the process ends before the chain does.
                            if (pnpar > 0) {
                                pnpar = 0;
                                guardrecords(false);
                            }
                        }
                    }

                    // Advance before calling actualizacpu, which inspects the new stage, and
                    // before the next load, whose handler accepts a result only once initcpu
                    // matches its stage.
                    initcpu++;
                    // At stage 1, actualizacpu only resets reintentos, giving the next stage a
                    // fresh budget.
                    actualizacpu();
                    // The chain continues directly from this handler; without a cached account it
                    // stops here until a reconnect resumes it through recactl.
                    if (isSignedIn()) {
                        loadWonClassicCenteredScores();
                    }
                }
            }
            // Releases the centred buffer on every path that had one, including the case where
            // initcpu no longer matched and the result was ignored.
            if (centered) {
                leaderboardScoreAnnotatedData.get().release();
            }
        } catch (SecurityException e1) {
            // A SecurityException from any Games call in this stage signs the account out.
            desconectabotones();
        }
    }



    /**
     * Restarts the chain at the stored stage using the player-centred loaders; Connected calls it
     * when reconnecting with initcpu above 0.
     */
    private void recactl() {

        if (isSignedIn()) {

            // Stages 0 to 14 map one to one onto the fifteen centred loaders; initcpu 15 matches
            // none, so nothing is loaded for a finished chain.
            if (initcpu == 0) {
                loadPlayedClassicCenteredScores();
            } else if (initcpu == 1) {
                loadWonClassicCenteredScores();
            } else if (initcpu == 2) {
                loadLostClassicCenteredScores();
            } else if (initcpu == 3) {
                loadPlayedVegasCenteredScores();
            } else if (initcpu == 4) {
                loadWonVegasCenteredScores();
            } else if (initcpu == 5) {
                loadLostVegasCenteredScores();
            } else if (initcpu == 6) {
                loadBestScoreClassicCenteredScores();
            } else if (initcpu == 7) {
                loadBestTimeClassicCenteredScores();
            } else if (initcpu == 8) {
                loadWorstTimeClassicCenteredScores();
            } else if (initcpu == 9) {
                loadFewestMovesClassicCenteredScores();
            } else if (initcpu == 10) {
                loadMostMovesClassicCenteredScores();
            } else if (initcpu == 11) {
                loadBestTimeVegasCenteredScores();
            } else if (initcpu == 12) {
                loadWorstTimeVegasCenteredScores();
            } else if (initcpu == 13) {
                loadFewestMovesVegasCenteredScores();
            } else if (initcpu == 14) {
                loadMostMovesVegasCenteredScores();
            }
        }
    }

    /**
     * Same stage mapping as recactl but with the current-player loaders; the retry timer calls it,
     * so after a timed wait the stage asks for the player's own score rather than the centred
     * list.
     */
    private void recact() {

        if (isSignedIn()) {

            // Each current-player loader hands its reply to the same processResult method as its
            // centred twin, with currentsearch set.
            if (initcpu == 0) {
                loadPlayedClassicCurrentScore();
            } else if (initcpu == 1) {
                loadWonClassicCurrentScore();
            } else if (initcpu == 2) {
                loadLostClassicCurrentScore();
            } else if (initcpu == 3) {
                loadPlayedVegasCurrentScore();
            } else if (initcpu == 4) {
                loadWonVegasCurrentScore();
            } else if (initcpu == 5) {
                loadLostVegasCurrentScore();
            } else if (initcpu == 6) {
                loadBestScoreClassicCurrentScore();
            } else if (initcpu == 7) {
                loadBestTimeClassicCurrentScore();
            } else if (initcpu == 8) {
                loadWorstTimeClassicCurrentScore();
            } else if (initcpu == 9) {
                loadFewestMovesClassicCurrentScore();
            } else if (initcpu == 10) {
                loadMostMovesClassicCurrentScore();
            } else if (initcpu == 11) {
                loadBestTimeVegasCurrentScore();
            } else if (initcpu == 12) {
                loadWorstTimeVegasCurrentScore();
            } else if (initcpu == 13) {
                loadFewestMovesVegasCurrentScore();
            } else if (initcpu == 14) {
                loadMostMovesVegasCurrentScore();
            }
        }
    }

    /**
     * Fallback for stage 0: loads only the signed-in player's own entry from the classic played
     * leaderboard, always in the public collection. A non-null reply goes to processResultPJ as a
     * current search; a null reply or a failure counts one try and retries at once below maxreint,
     * otherwise scheduling the timer.
     */
    private void loadPlayedClassicCurrentScore() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_jugadas_clasicas_SL),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        // A non-null wrapper can still hold a null score; processResultPJ treats
                        // that as read with no score.
                        if (leaderboardScoreAnnotatedData != null) {
                            processResultPJ(null, leaderboardScoreAnnotatedData, false, true);
                        } else {
                            // A null wrapper counts as a failed try, exactly like onFailure below.
                            reintentos++;
                            if (isSignedIn() && (reintentos < maxreint)) {
                                loadPlayedClassicCurrentScore();
                            } else {
                                scheduleRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Current-player failures have no special message handling: any error
                        // counts one try.
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadPlayedClassicCurrentScore();
                        } else {
                            scheduleRetryTimer();
                        }
                    }
                });
    }


    /**
     * Stage 1 reader for the classic won leaderboard; same request shape and failure rules as
     * stage 0, with the 26504 skip allowed only while pargan is still defrec.
     */
    private void loadWonClassicCenteredScores() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_ganadas_clasicas_SL),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true).addOnSuccessListener(
                this, new OnSuccessListener<AnnotatedData<LeaderboardScores>>() {
                    @Override
                    public void onSuccess(
                            AnnotatedData<LeaderboardScores> leaderboardScoreAnnotatedData) {

                        processResultPG(leaderboardScoreAnnotatedData, null, true, false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Same 26703 handling as stage 0; the collection switch made here also applies to
                // all later stages.
                if (e.getMessage().startsWith(Integer.toString(26703))) {
                    Depuracion("no_friends:" + initcpu, false);
                    collection = LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn())
                        loadWonClassicCenteredScores();
                } else {
                    reintentos++;
                    // On the third 26504 failure, the stage is skipped only when no won total was
                    // loaded.
                    if (e.getMessage().startsWith(Integer.toString(26504))) {
                        if (reintentos == maxreint) {
                            if (isSignedIn()) {
                                // processResultPG with no data rebuilds pargan from ppargan only
                                // when leido is already set, and otherwise keeps the loaded value
                                // before advancing.
                                if (pargan == defrec) {
                                    processResultPG(null, null, false, false);
                                }
                            }
                        } else if (isSignedIn() && (reintentos < maxreint)) {
                            loadWonClassicCenteredScores();
                        } else {
                            scheduleRetryTimer();
                        }
                    } else if (isSignedIn() && (reintentos < maxreint)) {
                        loadWonClassicCenteredScores();
                    } else {
                        scheduleRetryTimer();
                    }
                }
            }
        });
    }

    /**
     * Stage 1 fallback: the player's own entry on the classic won leaderboard in the public
     * collection, with the same null and failure handling as the other current-player loaders.
     */
    private void loadWonClassicCurrentScore() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_ganadas_clasicas_SL),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        // A null wrapper is retried; a wrapper holding no score is passed on and
                        // treated as read with nothing to add.
                        if (leaderboardScoreAnnotatedData != null) {
                            processResultPG(null, leaderboardScoreAnnotatedData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && (reintentos < maxreint)) {
                                loadWonClassicCurrentScore();
                            } else {
                                scheduleRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadWonClassicCurrentScore();
                        } else {
                            scheduleRetryTimer();
                        }
                    }
                });
    }

    /**
     * Stage 1 handler, acting only while initcpu is 1. After any stage has been read, pargan
     * becomes ppargan plus the player's leaderboard count; before that, a found score still adds
     * to ppargan, and nothing found keeps the loaded total. It submits when counters were pending,
     * clears ppargan, advances, unlocks the first-win achievement and sets the incremental one's
     * steps to pargan, then starts stage 2.
     */
    private void processResultPG(
            AnnotatedData<LeaderboardScores> leaderboardScoreAnnotatedData,
            AnnotatedData<LeaderboardScore> leaderboardScoreScore,
            boolean centered, boolean currentsearch) {

        try {

            // Stale callbacks from other stages only release their buffer.
            if (initcpu == 1) {
                if (leaderboardScoreAnnotatedData == null && centered) {
                    if (currentsearch) {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadWonClassicCurrentScore();
                        } else {
                            scheduleRetryTimer();
                        }
                    } else {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadWonClassicCenteredScores();
                        } else {
                            scheduleRetryTimer();
                        }
                    }
                } else {
                    // Keeps the loaded pargan so it can be restored when the centred row belongs
                    // to someone else and the fallback takes over.
                    int apargan = pargan;
                    // Once any stage has been read, the total is rebuilt from pending alone before
                    // the leaderboard value is added; before that, a stage that finds nothing
                    // keeps the loaded total.
                    if (leido != -1) {
                        pargan = ppargan;
                    }
                    if (centered) {
                        // An empty centred list adds nothing and leaves leido as it was.
                        if (leaderboardScoreAnnotatedData.get().getScores().getCount() > 0) {
                            // When the row belongs to another player, the stage switches to the
                            // current-player load and returns without advancing.
                            if (!leaderboardScoreAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                // Restoring prevents a total reset to ppargan from surviving while
                                // the fallback request is in flight.
                                pargan = apargan;
                                if (isSignedIn()) {
                                    loadWonClassicCurrentScore();
                                }
                                leaderboardScoreAnnotatedData.get().release();
                                return;
                            }
                            // Example: ppargan 2 and leaderboard 30 give pargan 32, which is then
                            // submitted if counters were pending.
                            pargan = (int) (ppargan + leaderboardScoreAnnotatedData.get().getScores().get(0).getRawScore());
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else if (currentsearch) {
                        // A current-player reply without a score leaves pargan as set above, which
                        // is ppargan once leido is set below.
                        if (leaderboardScoreScore.get() != null) {
                            pargan = (int) (ppargan + leaderboardScoreScore.get().getRawScore());
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                    // pargan == ppargan means nothing was added from the leaderboard, so the
                    // pending count alone stands as the total to submit.
                    if ((pparcpu > 0) && ((leido != -1) || (pargan == ppargan))) {
                        if (isSignedIn()) {
                            // online and there were pending scores, therefore update
                            // score on leaderboards
                            Games.getLeaderboardsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(this))
                                    .submitScore(getString(R.string.leaderboard_partidas_ganadas_clasicas_SL), pargan);
                            // Only the pending count is cleared; pargan keeps the submitted total,
                            // and the save makes the clearing persist.
                            if (ppargan > 0) {
                                ppargan = 0;
                                guardrecords(false);
                            }
                        }
                    }

                    // Advancing first lets the achievement calls and the next load run with
                    // initcpu already at stage 2.
                    initcpu++;
                    actualizacpu();

                    // Achievements are set only after some stage has read the player's own score,
                    // so pargan reflects the leaderboard and not just local values.
                    if (leido != -1) {
                        if ((pargan > 0) && (isSignedIn())) {
                            Games.getAchievementsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(
                                            this))
                                    .unlockImmediate(getString(R.string.achievement_ganar_partida_clasica_SL));
                            // setStepsImmediate sets the incremental achievement's progress to the
                            // absolute pargan, so repeating this call with the same total does not
                            // add steps.
                            Games.getAchievementsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(
                                            this))
                                    .setStepsImmediate(getString(R.string.achievement_ganar_100_partidas_clasicas_SL), pargan);
                        }
                    }
                    // Continues to stage 2, the classic lost leaderboard.
                    if (isSignedIn()) {
                        loadLostClassicCenteredScores();
                    }
                }
            }
            // Releases the centred buffer on every path that had one, including an ignored stale
            // callback.
            if (centered) {
                leaderboardScoreAnnotatedData.get().release();
            }
        } catch (SecurityException e1) {
            desconectabotones();
        }
    }

    /**
     * Stage 2 reader for the classic lost leaderboard; same request and failure rules as stage 0,
     * with the 26504 skip allowed only while parper is still defrec.
     */
    private void loadLostClassicCenteredScores() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_perdidas_clasicas_SL),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true).addOnSuccessListener(
                this, new OnSuccessListener<AnnotatedData<LeaderboardScores>>() {
                    @Override
                    public void onSuccess(
                            AnnotatedData<LeaderboardScores> leaderboardScoreAnnotatedData) {

                        processResultPP(leaderboardScoreAnnotatedData, null, true, false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e.getMessage().startsWith(Integer.toString(26703))) {
                    Depuracion("no_friends:" + initcpu, false);
                    collection = LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn()) loadLostClassicCenteredScores();
                } else {
                    reintentos++;
                    if (e.getMessage().startsWith(Integer.toString(26504))) {
                        if (reintentos == maxreint) {
                            if (isSignedIn()) {
                                // parper equal to defrec means no lost total was loaded, so the
                                // stage can be passed over with no data.
                                if (parper == defrec) {
                                    processResultPP(null, null, false, false);
                                }
                            }
                        } else if (isSignedIn() && (reintentos < maxreint)) {
                            loadLostClassicCenteredScores();
                        } else {
                            scheduleRetryTimer();
                        }
                    } else if (isSignedIn() && (reintentos < maxreint)) {
                        loadLostClassicCenteredScores();
                    } else {
                        scheduleRetryTimer();
                    }
                }
            }
        });
    }

    /**
     * Stage 2 fallback: the player's own entry on the classic lost leaderboard in the public
     * collection.
     */
    private void loadLostClassicCurrentScore() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_perdidas_clasicas_SL),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData != null) {
                            processResultPP(null, leaderboardScoreAnnotatedData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && (reintentos < maxreint)) {
                                loadLostClassicCurrentScore();
                            } else {
                                scheduleRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadLostClassicCurrentScore();
                        } else {
                            scheduleRetryTimer();
                        }
                    }
                });
    }

    /**
     * Stage 2 handler: rebuilds parper from pparper plus the leaderboard count by the same rules
     * as stage 1, submits it when counters were pending and clears pparper. Advancing to 3 then
     * lets actualizacpu rebuild npar from won plus lost, before the first Vegas stage starts.
     */
    private void processResultPP(
            AnnotatedData<LeaderboardScores> leaderboardScoreAnnotatedData,
            AnnotatedData<LeaderboardScore> leaderboardScoreScore,
            boolean centered, boolean currentsearch) {

        try {

            // Results arriving after the chain has left stage 2 are ignored apart from the
            // release.
            if (initcpu == 2) {
                if (leaderboardScoreAnnotatedData == null && centered) {
                    if (currentsearch) {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadLostClassicCurrentScore();
                        } else {
                            scheduleRetryTimer();
                        }
                    } else {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadLostClassicCenteredScores();
                        } else {
                            scheduleRetryTimer();
                        }
                    }
                } else {
                    // The loaded parper is restored if the centred row belongs to another player.
                    int aparper = parper;
                    if (leido != -1) {
                        parper = pparper;
                    }
                    if (centered) {
                        if (leaderboardScoreAnnotatedData.get().getScores().getCount() > 0) {
                            if (!leaderboardScoreAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                parper = aparper;
                                if (isSignedIn()) {
                                    loadLostClassicCurrentScore();
                                }
                                leaderboardScoreAnnotatedData.get().release();
                                return;
                            }
                            // Example: pparper 1 and leaderboard 19 give parper 20.
                            parper = (int) (pparper + leaderboardScoreAnnotatedData.get().getScores().get(0).getRawScore());

                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else if (currentsearch) {
                        if (leaderboardScoreScore.get() != null) {
                            parper = (int) (pparper + leaderboardScoreScore.get().getRawScore());
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                    // Submission needs pending counters from the chain start and either a prior
                    // read or nothing added here.
                    if ((pparcpu > 0) && ((leido != -1) || (parper == pparper))) {
                        if (isSignedIn()) {
                            // online and there were pending scores, therefore update
                            // score on leaderboards
                            Games.getLeaderboardsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(this))
                                    .submitScore(getString(R.string.leaderboard_partidas_perdidas_clasicas_SL), parper);
                            if (pparper > 0) {
                                pparper = 0;
                                guardrecords(false);
                            }
                        }
                    }

                    // Moving to 3 equals minrec1, so the actualizacpu call here is the one that
                    // rebuilds npar from pargan and parper when leido is 0.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        loadPlayedVegasCenteredScores();
                    }
                }
            }
            if (centered) {
                leaderboardScoreAnnotatedData.get().release();
            }
        } catch (SecurityException e1) {
            desconectabotones();
        }
    }


    /**
     * Stage 3 reader for the Vegas played leaderboard; same request and failure rules as stage 0,
     * with the 26504 skip allowed only while vnpar is still defrec.
     */
    private void loadPlayedVegasCenteredScores() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_jugadas_vegas_SL),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true).addOnSuccessListener(
                this, new OnSuccessListener<AnnotatedData<LeaderboardScores>>() {
                    @Override
                    public void onSuccess(
                            AnnotatedData<LeaderboardScores> leaderboardScoreAnnotatedData) {

                        processResultPJV(leaderboardScoreAnnotatedData, null, true, false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e.getMessage().startsWith(Integer.toString(26703))) {
                    Depuracion("no_friends:" + initcpu, false);
                    collection = LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn())
                        loadPlayedVegasCenteredScores();
                } else {
                    reintentos++;
                    if (e.getMessage().startsWith(Integer.toString(26504))) {
                        if (reintentos == maxreint) {
                            if (isSignedIn()) {
                                // vnpar equal to defrec means no Vegas played total was loaded, so
                                // skipping leaves vnpar equal to vpnpar.
                                if (vnpar == defrec) {
                                    processResultPJV(null, null, false, false);
                                }
                            }
                        } else if (isSignedIn() && (reintentos < maxreint)) {
                            loadPlayedVegasCenteredScores();
                        } else {
                            scheduleRetryTimer();
                        }
                    } else if (isSignedIn() && (reintentos < maxreint)) {
                        loadPlayedVegasCenteredScores();
                    } else {
                        scheduleRetryTimer();
                    }
                }
            }
        });
    }

    /**
     * Stage 3 fallback: the player's own entry on the Vegas played leaderboard in the public
     * collection.
     */
    private void loadPlayedVegasCurrentScore() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_jugadas_vegas_SL),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData != null) {
                            processResultPJV(null, leaderboardScoreAnnotatedData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && (reintentos < maxreint)) {
                                loadPlayedVegasCurrentScore();
                            } else {
                                scheduleRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadPlayedVegasCurrentScore();
                        } else {
                            scheduleRetryTimer();
                        }
                    }
                });
    }

    /**
     * Stage 3 handler, the Vegas twin of stage 0: vanpar takes the read count, vnpar becomes
     * vanpar plus vpnpar, and vnpar is submitted when Vegas counters were pending. vanpar is kept
     * for the rebuild at stage 6.
     */
    private void processResultPJV(
            AnnotatedData<LeaderboardScores> leaderboardScoreAnnotatedData,
            AnnotatedData<LeaderboardScore> leaderboardScoreScore,
            boolean centered, boolean currentsearch) {

        try {

            // Acts only at stage 3; other callbacks only release their buffer.
            if (initcpu == 3) {
                if (leaderboardScoreAnnotatedData == null && centered) {
                    if (currentsearch) {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadPlayedVegasCurrentScore();
                        } else {
                            scheduleRetryTimer();
                        }
                    } else {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadPlayedVegasCenteredScores();
                        } else {
                            scheduleRetryTimer();
                        }
                    }
                } else {
                    // Starting at 0 makes vnpar equal vpnpar when no score is found.
                    vanpar = 0;
                    if (centered) {
                        if (leaderboardScoreAnnotatedData.get().getScores().getCount() > 0) {
                            if (!leaderboardScoreAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                if (isSignedIn()) {
                                    loadPlayedVegasCurrentScore();
                                }
                                leaderboardScoreAnnotatedData.get().release();
                                return;
                            }
                            // Only the first stage that reads anything sets leido, so a read here
                            // sets it to 3 only if stages 0 to 2 found nothing.
                            vanpar = (int) leaderboardScoreAnnotatedData.get().getScores().get(0).getRawScore();
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else if (currentsearch) {
                        // A current-player reply sets leido even when it holds no score.
                        if (leaderboardScoreScore.get() != null) {
                            vanpar = (int) leaderboardScoreScore.get().getRawScore();
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                    // Example: vanpar 10 and vpnpar 1 give vnpar 11.
                    vnpar = vanpar + vpnpar;
                    // vpparcpu gates the Vegas counter stages the same way pparcpu gates the
                    // classic ones.
                    if ((vpparcpu > 0) && ((leido != -1) || (vnpar == vpnpar))) {
                        if (isSignedIn()) {
                            // online and there were pending scores, therefore update
                            // score on leaderboards
                            Games.getLeaderboardsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(this))
                                    .submitScore(getString(R.string.leaderboard_partidas_jugadas_vegas_SL), vnpar);

                            // vanpar keeps the larger of the read and submitted counts for the
                            // stage 6 rebuild.
                            if (vnpar > vanpar) vanpar = vnpar;

                            if (vpnpar > 0) {
                                vpnpar = 0;
                                guardrecords(false);
                            }
                        }
                    }

                    // Moving to 4 continues with the Vegas won leaderboard.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        loadWonVegasCenteredScores();
                    }
                }
            }
            if (centered) {
                leaderboardScoreAnnotatedData.get().release();
            }
        } catch (SecurityException e1) {
            desconectabotones();
        }
    }

    /**
     * Stage 4 reader for the Vegas won leaderboard; the 26504 skip is allowed only while vpargan
     * is still defrec.
     */
    private void loadWonVegasCenteredScores() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_ganadas_vegas_SL),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true).addOnSuccessListener(
                this, new OnSuccessListener<AnnotatedData<LeaderboardScores>>() {
                    @Override
                    public void onSuccess(
                            AnnotatedData<LeaderboardScores> leaderboardScoreAnnotatedData) {

                        processResultPGV(leaderboardScoreAnnotatedData, null, true, false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e.getMessage().startsWith(Integer.toString(26703))) {
                    Depuracion("no_friends:" + initcpu, false);
                    collection = LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn()) loadWonVegasCenteredScores();
                } else {
                    reintentos++;
                    if (e.getMessage().startsWith(Integer.toString(26504))) {
                        if (reintentos == maxreint) {
                            if (isSignedIn()) {
                                // With no Vegas won total loaded, the third 26504 failure passes
                                // the stage over with no data.
                                if (vpargan == defrec) {
                                    processResultPGV(null, null, false, false);
                                }
                            }
                        } else if (isSignedIn() && (reintentos < maxreint)) {
                            loadWonVegasCenteredScores();
                        } else {
                            scheduleRetryTimer();
                        }
                    } else if (isSignedIn() && (reintentos < maxreint)) {
                        loadWonVegasCenteredScores();
                    } else {
                        scheduleRetryTimer();
                    }
                }
            }
        });
    }

    /**
     * Stage 4 fallback: the player's own entry on the Vegas won leaderboard in the public
     * collection.
     */
    private void loadWonVegasCurrentScore() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_ganadas_vegas_SL),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData != null) {
                            processResultPGV(null, leaderboardScoreAnnotatedData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && (reintentos < maxreint)) {
                                loadWonVegasCurrentScore();
                            } else {
                                scheduleRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadWonVegasCurrentScore();
                        } else {
                            scheduleRetryTimer();
                        }
                    }
                });
    }

    /**
     * Stage 4 handler: rebuilds vpargan from vppargan plus the leaderboard count by the stage 1
     * rules, submits when Vegas counters were pending, advances and, once read, updates the Vegas
     * first-win and incremental achievements before starting stage 5.
     */
    private void processResultPGV(
            AnnotatedData<LeaderboardScores> leaderboardScoreAnnotatedData,
            AnnotatedData<LeaderboardScore> leaderboardScoreScore,
            boolean centered, boolean currentsearch) {

        try {

            if (initcpu == 4) {
                if (leaderboardScoreAnnotatedData == null && centered) {
                    if (currentsearch) {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadWonVegasCurrentScore();
                        } else {
                            scheduleRetryTimer();
                        }
                    } else {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadWonVegasCenteredScores();
                        } else {
                            scheduleRetryTimer();
                        }
                    }
                } else {
                    // Saved so the loaded value can be restored when the centred row belongs to
                    // another player.
                    int avpargan = vpargan;
                    if (leido != -1) {
                        vpargan = vppargan;
                    }
                    if (centered) {
                        if (leaderboardScoreAnnotatedData.get().getScores().getCount() > 0) {
                            if (!leaderboardScoreAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                vpargan = avpargan;
                                if (isSignedIn()) {
                                    loadWonVegasCurrentScore();
                                }
                                leaderboardScoreAnnotatedData.get().release();
                                return;
                            }

                            // Example: vppargan 1 and leaderboard 3 give vpargan 4.
                            vpargan = (int) (vppargan + leaderboardScoreAnnotatedData.get().getScores().get(0).getRawScore());
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else if (currentsearch) {
                        if (leaderboardScoreScore.get() != null) {
                            vpargan = (int) (vppargan + leaderboardScoreScore.get().getRawScore());
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                    // vpargan == vppargan means the leaderboard added nothing.
                    if ((vpparcpu > 0) && ((leido != -1) || (vpargan == vppargan))) {
                        if (isSignedIn()) {
                            // online and there were pending scores, therefore update
                            // score on leaderboards
                            Games.getLeaderboardsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(this))
                                    .submitScore(getString(R.string.leaderboard_partidas_ganadas_vegas_SL), vpargan);
                            if (vppargan > 0) {
                                vppargan = 0;
                                guardrecords(false);
                            }
                        }
                    }

                    initcpu++;
                    actualizacpu();

                    // Achievements wait until some stage has read the player's own score.
                    if (leido != -1) {
                        if ((vpargan > 0) && (isSignedIn())) {
                            Games.getAchievementsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(
                                            this))
                                    .unlockImmediate(getString(R.string.achievement_ganar_partida_vegas_SL));
                            // Steps are set to the absolute vpargan, so the incremental
                            // achievement tracks the total rather than adding to it.
                            Games.getAchievementsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(
                                            this))
                                    .setStepsImmediate(getString(R.string.achievement_ganar_100_partidas_vegas_SL), vpargan);
                        }
                    }
                    if (isSignedIn()) {
                        loadLostVegasCenteredScores();
                    }
                }
            }
            if (centered) {
                leaderboardScoreAnnotatedData.get().release();
            }
        } catch (SecurityException e1) {
            desconectabotones();
        }
    }

    /**
     * Stage 5 reader for the Vegas lost leaderboard; the 26504 skip is allowed only while vparper
     * is still defrec.
     */
    private void loadLostVegasCenteredScores() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_perdidas_vegas_SL),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true).addOnSuccessListener(
                this, new OnSuccessListener<AnnotatedData<LeaderboardScores>>() {
                    @Override
                    public void onSuccess(
                            AnnotatedData<LeaderboardScores> leaderboardScoreAnnotatedData) {

                        processResultPPV(leaderboardScoreAnnotatedData, null, true, false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e.getMessage().startsWith(Integer.toString(26703))) {
                    Depuracion("no_friends:" + initcpu, false);
                    collection = LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn())
                        loadLostVegasCenteredScores();
                } else {
                    reintentos++;
                    if (e.getMessage().startsWith(Integer.toString(26504))) {
                        if (reintentos == maxreint) {
                            if (isSignedIn()) {
                                // vparper equal to defrec means no Vegas lost total was loaded.
                                if (vparper == defrec) {
                                    processResultPPV(null, null, false, false);
                                }
                            }
                        } else if (isSignedIn() && (reintentos < maxreint)) {
                            loadLostVegasCenteredScores();
                        } else {
                            scheduleRetryTimer();
                        }
                    } else if (isSignedIn() && (reintentos < maxreint)) {
                        loadLostVegasCenteredScores();
                    } else {
                        scheduleRetryTimer();
                    }
                }
            }
        });
    }

    /**
     * Stage 5 fallback: the player's own entry on the Vegas lost leaderboard in the public
     * collection.
     */
    private void loadLostVegasCurrentScore() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_perdidas_vegas_SL),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData != null) {
                            processResultPPV(null, leaderboardScoreAnnotatedData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && (reintentos < maxreint)) {
                                loadLostVegasCurrentScore();
                            } else {
                                scheduleRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadLostVegasCurrentScore();
                        } else {
                            scheduleRetryTimer();
                        }
                    }
                });
    }

    /**
     * Stage 5 handler: rebuilds vparper from vpparper plus the leaderboard count, submits when
     * Vegas counters were pending and advances to 6, where actualizacpu rebuilds vnpar from won
     * plus lost, then starts the classic best-score stage.
     */
    private void processResultPPV(
            AnnotatedData<LeaderboardScores> leaderboardScoreAnnotatedData,
            AnnotatedData<LeaderboardScore> leaderboardScoreScore, boolean centered,
            boolean currentsearch) {

        try {

            if (initcpu == 5) {
                if (leaderboardScoreAnnotatedData == null && centered) {
                    if (currentsearch) {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadLostVegasCurrentScore();
                        } else {
                            scheduleRetryTimer();
                        }
                    } else {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadLostVegasCenteredScores();
                        } else {
                            scheduleRetryTimer();
                        }
                    }
                } else {
                    // Kept for restoring when the fallback takes over.
                    int avparper = vparper;
                    if (leido != -1) {
                        vparper = vpparper;
                    }
                    if (centered) {
                        if (leaderboardScoreAnnotatedData.get().getScores().getCount() > 0) {
                            if (!leaderboardScoreAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                vparper = avparper;
                                if (isSignedIn()) {
                                    loadLostVegasCurrentScore();
                                }
                                leaderboardScoreAnnotatedData.get().release();
                                return;
                            }
                            // Example: vpparper 2 and leaderboard 6 give vparper 8.
                            vparper = (int) (vpparper + leaderboardScoreAnnotatedData.get().getScores().get(0).getRawScore());

                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else if (currentsearch) {
                        if (leaderboardScoreScore.get() != null) {
                            vparper = (int) (vpparper + leaderboardScoreScore.get().getRawScore());
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                    // Same submission rule as the other counter stages, with the Vegas gate
                    // vpparcpu.
                    if ((vpparcpu > 0) && ((leido != -1) || (vparper == vpparper))) {
                        if (isSignedIn()) {
                            // online and there were pending scores, therefore update
                            // score on leaderboards
                            Games.getLeaderboardsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(this))
                                    .submitScore(getString(R.string.leaderboard_partidas_perdidas_vegas_SL), vparper);
                            if (vpparper > 0) {
                                vpparper = 0;
                                guardrecords(false);
                            }
                        }
                    }

                    // Moving to 6 equals minrec2, so actualizacpu here rebuilds vnpar when leido
                    // is 0.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        loadBestScoreClassicCenteredScores();
                    }
                }
            }
            if (centered) {
                leaderboardScoreAnnotatedData.get().release();
            }
        } catch (SecurityException e1) {
            desconectabotones();
        }
    }


    /**
     * Stage 6 reader for the best-score leaderboard; the 26504 skip is allowed only while mejpto
     * is still defrec2.
     */
    private void loadBestScoreClassicCenteredScores() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_mejor_puntuacion_SL),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true).addOnSuccessListener(
                this, new OnSuccessListener<AnnotatedData<LeaderboardScores>>() {
                    @Override
                    public void onSuccess(
                            AnnotatedData<LeaderboardScores> leaderboardScoreAnnotatedData) {

                        processResultMejPto(leaderboardScoreAnnotatedData, null, true, false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e.getMessage().startsWith(Integer.toString(26703))) {
                    Depuracion("no_friends:" + initcpu, false);
                    collection = LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn()) loadBestScoreClassicCenteredScores();
                } else {
                    reintentos++;
                    if (e.getMessage().startsWith(Integer.toString(26504))) {
                        if (reintentos == maxreint) {
                            if (isSignedIn()) {
                                // Comparable values use defrec2 as their no-value marker, so the
                                // skip test compares against -1 rather than 0.
                                if (mejpto == defrec2) {
                                    processResultMejPto(null, null, false, false);
                                }
                            }
                        } else if (isSignedIn() && (reintentos < maxreint)) {
                            loadBestScoreClassicCenteredScores();
                        } else {
                            scheduleRetryTimer();
                        }
                    } else if (isSignedIn() && (reintentos < maxreint)) {
                        loadBestScoreClassicCenteredScores();
                    } else {
                        scheduleRetryTimer();
                    }
                }
            }
        });
    }

    /**
     * Stage 6 fallback: the player's own entry on the best-score leaderboard in the public
     * collection.
     */
    private void loadBestScoreClassicCurrentScore() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_mejor_puntuacion_SL),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData != null) {
                            processResultMejPto(null, leaderboardScoreAnnotatedData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && (reintentos < maxreint)) {
                                loadBestScoreClassicCurrentScore();
                            } else {
                                scheduleRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadBestScoreClassicCurrentScore();
                        } else {
                            scheduleRetryTimer();
                        }
                    }
                });
    }

    /**
     * Stage 6 handler: comparable values are not summed, so mejpto becomes the higher of the
     * leaderboard score and the pending best. Once read, it unlocks the score achievements at
     * 5000, 10000 and 15000, submits a pending best, clears it to defrec2 and starts stage 7.
     */
    private void processResultMejPto(
            AnnotatedData<LeaderboardScores> leaderboardScoreAnnotatedData,
            AnnotatedData<LeaderboardScore> leaderboardScoreScore, boolean centered,
            boolean currentsearch) {

        try {

            if (initcpu == 6) {
                if (leaderboardScoreAnnotatedData == null && centered) {
                    if (currentsearch) {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadBestScoreClassicCurrentScore();
                        } else {
                            scheduleRetryTimer();
                        }
                    } else {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadBestScoreClassicCenteredScores();
                        } else {
                            scheduleRetryTimer();
                        }
                    }
                } else {
                    // Saved so the loaded best can be restored when the fallback takes over.
                    int amejpto = mejpto;
                    // After a read, the total restarts from the pending best, which is -1 when
                    // nothing new was recorded.
                    if (leido != -1) {
                        mejpto = pmejpto;
                    }
                    if (centered) {
                        if (leaderboardScoreAnnotatedData.get().getScores().getCount() > 0) {
                            if (!leaderboardScoreAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                mejpto = amejpto;
                                if (isSignedIn()) {
                                    loadBestScoreClassicCurrentScore();
                                }
                                leaderboardScoreAnnotatedData.get().release();
                                return;
                            }
                            // Raw leaderboard score of the player's row, compared against the
                            // pending best below.
                            int lmejpto = (int) leaderboardScoreAnnotatedData.get().getScores().get(0).getRawScore();

                            // The higher value wins. Example: pmejpto 7200 and leaderboard 6500
                            // leave mejpto at 7200; pmejpto -1 and leaderboard 6500 give 6500.
                            if (lmejpto > pmejpto) {
                                mejpto = lmejpto;
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else if (currentsearch) {
                        // A current-player reply with no score leaves mejpto as set above.
                        if (leaderboardScoreScore.get() != null) {
                            int lmejpto = (int) leaderboardScoreScore.get().getRawScore();
                            if (lmejpto > pmejpto) {
                                mejpto = lmejpto;
                            }
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                    // The three thresholds are checked separately, so a best of 12000 unlocks the
                    // 5000 and 10000 ones in one pass.
                    if (leido != -1) {
                        if ((mejpto >= 5000) && (isSignedIn())) {
                            Games.getAchievementsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(
                                            this))
                                    .unlockImmediate(getString(R.string.achievement_mas_de_5000_puntos_SL));
                        }
                        if ((mejpto >= 10000) && (isSignedIn())) {
                            Games.getAchievementsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(
                                            this))
                                    .unlockImmediate(getString(R.string.achievement_mas_de_10000_puntos_SL));
                        }
                        if ((mejpto >= 15000) && (isSignedIn())) {
                            Games.getAchievementsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(
                                            this))
                                    .unlockImmediate(getString(R.string.achievement_mas_de_15000_puntos_SL));
                        }
                    }
                    // pmejpto at defrec2 means no new best since the last submission. The value
                    // sent is the pending best itself, not the merged total.
                    if ((pmejpto != defrec2) && ((leido != -1) || (mejpto == pmejpto))) {
                        if (isSignedIn()) {
                            // online and there is a pending score, therefore update
                            // score on leaderboards
                            Games.getLeaderboardsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mejor_puntuacion_SL), pmejpto);
                            // Cleared and saved together, so the same best is not submitted twice
                            // after a restart.
                            pmejpto = defrec2;
                            guardrecords(false);
                        }
                    }

                    // Advancing to 7 moves on to the classic best-time leaderboard.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        loadBestTimeClassicCenteredScores();
                    }
                }
            }
            if (centered) {
                leaderboardScoreAnnotatedData.get().release();
            }
        } catch (SecurityException e1) {
            desconectabotones();
        }
    }


    /**
     * Stage 7 reader for the classic best-time leaderboard; the 26504 skip is allowed only while
     * mejtmp is still defrec2.
     */
    private void loadBestTimeClassicCenteredScores() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_mejor_tiempo_clasicas_SL),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true).addOnSuccessListener(
                this, new OnSuccessListener<AnnotatedData<LeaderboardScores>>() {
                    @Override
                    public void onSuccess(
                            AnnotatedData<LeaderboardScores> leaderboardScoreAnnotatedData) {

                        processResultMejTmp(leaderboardScoreAnnotatedData, null, true, false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e.getMessage().startsWith(Integer.toString(26703))) {
                    Depuracion("no_friends:" + initcpu, false);
                    collection = LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn()) loadBestTimeClassicCenteredScores();
                } else {
                    reintentos++;
                    if (e.getMessage().startsWith(Integer.toString(26504))) {
                        if (reintentos == maxreint) {
                            if (isSignedIn()) {
                                // With no best time loaded, the third 26504 failure passes the
                                // stage over with no data.
                                if (mejtmp == defrec2) {
                                    processResultMejTmp(null, null, false, false);
                                }
                            }
                        } else if (isSignedIn() && (reintentos < maxreint)) {
                            loadBestTimeClassicCenteredScores();
                        } else {
                            scheduleRetryTimer();
                        }
                    } else if (isSignedIn() && (reintentos < maxreint)) {
                        loadBestTimeClassicCenteredScores();
                    } else {
                        scheduleRetryTimer();
                    }
                }
            }
        });
    }

    /**
     * Stage 7 fallback: the player's own entry on the classic best-time leaderboard in the public
     * collection.
     */
    private void loadBestTimeClassicCurrentScore() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_mejor_tiempo_clasicas_SL),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData != null) {
                            processResultMejTmp(null, leaderboardScoreAnnotatedData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && (reintentos < maxreint)) {
                                loadBestTimeClassicCurrentScore();
                            } else {
                                scheduleRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadBestTimeClassicCurrentScore();
                        } else {
                            scheduleRetryTimer();
                        }
                    }
                });
    }

    /**
     * Stage 7 handler: lower times are better, so the leaderboard time replaces the pending one
     * when it is smaller or nothing is pending. Once read, it unlocks the time achievements at 60,
     * 120 and 180, submits a pending time and starts stage 8.
     */
    private void processResultMejTmp(
            AnnotatedData<LeaderboardScores> leaderboardScoreAnnotatedData,
            AnnotatedData<LeaderboardScore> leaderboardScoreScore, boolean centered,
            boolean currentsearch) {
        try {
            if (initcpu == 7) {
                if (leaderboardScoreAnnotatedData == null && centered) {
                    if (currentsearch) {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadBestTimeClassicCurrentScore();
                        } else {
                            scheduleRetryTimer();
                        }
                    } else {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadBestTimeClassicCenteredScores();
                        } else {
                            scheduleRetryTimer();
                        }
                    }
                } else {
                    // Restored if the centred row belongs to another player.
                    int amejtmp = mejtmp;
                    if (leido != -1) {
                        mejtmp = pmejtmp;
                    }
                    if (centered) {
                        if (leaderboardScoreAnnotatedData.get().getScores().getCount() > 0) {
                            if (!leaderboardScoreAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                mejtmp = amejtmp;
                                if (isSignedIn()) {
                                    loadBestTimeClassicCurrentScore();
                                }
                                leaderboardScoreAnnotatedData.get().release();
                                return;
                            }
                            int lmejtmp = (int) leaderboardScoreAnnotatedData.get().getScores().get(0).getRawScore();

                            // The explicit -1 check is needed because -1 would otherwise compare
                            // as the smallest time. Example: pmejtmp -1 and leaderboard 95 give
                            // mejtmp 95.
                            if ((lmejtmp < pmejtmp) || (pmejtmp == defrec2)) {
                                mejtmp = lmejtmp;
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else if (currentsearch) {
                        if (leaderboardScoreScore.get() != null) {
                            int lmejtmp = (int) leaderboardScoreScore.get().getRawScore();

                            // Same rule for the player's own score from the fallback load.
                            if ((lmejtmp < pmejtmp) || (pmejtmp == defrec2)) {
                                mejtmp = lmejtmp;
                            }
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                    if (leido != -1) {
                        // Each threshold excludes -1, so an unset time unlocks nothing. Example: a
                        // time of 95 unlocks the achievements checked against 120 and 180 but not
                        // the one checked against 60.
                        if ((mejtmp <= 60) && (mejtmp != defrec2) && (isSignedIn())) {
                            Games.getAchievementsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(
                                            this))
                                    .unlockImmediate(getString(R.string.achievement_menos_de_un_minuto_SL));
                        }

                        if ((mejtmp <= 120) && (mejtmp != defrec2) && (isSignedIn())) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_menos_de_dos_minutos_SL));
                        }
                        if ((mejtmp <= 180) && (mejtmp != defrec2) && (isSignedIn())) {
                            Games.getAchievementsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(
                                            this))
                                    .unlockImmediate(getString(R.string.achievement_menos_de_tres_minutos_SL));
                        }
                    }
                    // Submits the pending time itself and clears it to defrec2, with the save
                    // making the clearing persist.
                    if ((pmejtmp != defrec2) && ((leido != -1) || (mejtmp == pmejtmp))) {
                        if (isSignedIn()) {
                            // online and there is a pending score, therefore update
                            // score on leaderboards
                            Games.getLeaderboardsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mejor_tiempo_clasicas_SL), pmejtmp);
                            pmejtmp = defrec2;
                            guardrecords(false);
                        }
                    }

                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        loadWorstTimeClassicCenteredScores();
                    }
                }
            }
            if (centered) {
                leaderboardScoreAnnotatedData.get().release();
            }
        } catch (SecurityException e1) {
            desconectabotones();
        }
    }


    /**
     * Stage 8 reader for the classic worst-time leaderboard; the 26504 skip is allowed only while
     * pertmp is still defrec2.
     */
    private void loadWorstTimeClassicCenteredScores() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_peor_tiempo_clasicas_SL),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true).addOnSuccessListener(
                this, new OnSuccessListener<AnnotatedData<LeaderboardScores>>() {
                    @Override
                    public void onSuccess(
                            AnnotatedData<LeaderboardScores> leaderboardScoreAnnotatedData) {

                        processResultPerTmp(leaderboardScoreAnnotatedData, null, true, false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e.getMessage().startsWith(Integer.toString(26703))) {
                    Depuracion("no_friends:" + initcpu, false);
                    collection = LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn()) loadWorstTimeClassicCenteredScores();
                } else {
                    reintentos++;
                    if (e.getMessage().startsWith(Integer.toString(26504))) {
                        if (reintentos == maxreint) {
                            if (isSignedIn()) {
                                // pertmp at defrec2 means no worst time was loaded.
                                if (pertmp == defrec2) {
                                    processResultPerTmp(null, null, false, false);
                                }
                            }
                        } else if (isSignedIn() && (reintentos < maxreint)) {
                            loadWorstTimeClassicCenteredScores();
                        } else {
                            scheduleRetryTimer();
                        }
                    } else if (isSignedIn() && (reintentos < maxreint)) {
                        loadWorstTimeClassicCenteredScores();
                    } else {
                        scheduleRetryTimer();
                    }
                }
            }
        });
    }

    /**
     * Stage 8 fallback: the player's own entry on the classic worst-time leaderboard in the public
     * collection.
     */
    private void loadWorstTimeClassicCurrentScore() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_peor_tiempo_clasicas_SL),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData != null) {
                            processResultPerTmp(null, leaderboardScoreAnnotatedData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && (reintentos < maxreint)) {
                                loadWorstTimeClassicCurrentScore();
                            } else {
                                scheduleRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadWorstTimeClassicCurrentScore();
                        } else {
                            scheduleRetryTimer();
                        }
                    }
                });
    }

    /**
     * Stage 8 handler: higher worst times win, with no achievements. It submits a pending worst
     * time, clears it and starts stage 9.
     */
    private void processResultPerTmp(
            AnnotatedData<LeaderboardScores> leaderboardScoreAnnotatedData,
            AnnotatedData<LeaderboardScore> leaderboardScoreScore, boolean centered,
            boolean currentsearch) {
        try {
            if (initcpu == 8) {
                if (leaderboardScoreAnnotatedData == null && centered) {
                    if (currentsearch) {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadWorstTimeClassicCurrentScore();
                        } else {
                            scheduleRetryTimer();
                        }
                    } else {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadWorstTimeClassicCenteredScores();
                        } else {
                            scheduleRetryTimer();
                        }
                    }
                } else {
                    // Restored if the fallback takes over.
                    int apertmp = pertmp;
                    if (leido != -1) {
                        pertmp = ppertmp;
                    }
                    if (centered) {
                        if (leaderboardScoreAnnotatedData.get().getScores().getCount() > 0) {
                            if (!leaderboardScoreAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                pertmp = apertmp;
                                if (isSignedIn()) {
                                    loadWorstTimeClassicCurrentScore();
                                }
                                leaderboardScoreAnnotatedData.get().release();
                                return;
                            }
                            int lpertmp = (int) leaderboardScoreAnnotatedData.get().getScores().get(0).getRawScore();

                            // No -1 test is needed here: with nothing pending, ppertmp is -1 and
                            // any non-negative leaderboard time is larger. Example: ppertmp -1 and
                            // leaderboard 400 give pertmp 400.
                            if (lpertmp > ppertmp) {
                                pertmp = lpertmp;
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else if (currentsearch) {
                        if (leaderboardScoreScore.get() != null) {
                            int lpertmp = (int) leaderboardScoreScore.get().getRawScore();
                            if (lpertmp > ppertmp) {
                                pertmp = lpertmp;
                            }
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                    // Submission follows the same pending-marker rule as the other comparable
                    // stages.
                    if ((ppertmp != defrec2) && ((leido != -1) || (pertmp == ppertmp))) {
                        if (isSignedIn()) {
                            // online and there is a pending score, therefore update
                            // score on leaderboards
                            Games.getLeaderboardsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_peor_tiempo_clasicas_SL), ppertmp);
                            ppertmp = defrec2;
                            guardrecords(false);
                        }
                    }

                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        loadFewestMovesClassicCenteredScores();
                    }
                }
            }
            if (centered) {
                leaderboardScoreAnnotatedData.get().release();
            }
        } catch (SecurityException e1) {
            desconectabotones();
        }
    }

    /**
     * Stage 9 reader for the classic fewest-moves leaderboard; the 26504 skip is allowed only
     * while mejmov is still defrec2.
     */
    private void loadFewestMovesClassicCenteredScores() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_menos_movimientos_clasicas_SL),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true).addOnSuccessListener(
                this, new OnSuccessListener<AnnotatedData<LeaderboardScores>>() {
                    @Override
                    public void onSuccess(
                            AnnotatedData<LeaderboardScores> leaderboardScoreAnnotatedData) {

                        processResultMejMov(leaderboardScoreAnnotatedData, null, true, false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e.getMessage().startsWith(Integer.toString(26703))) {
                    Depuracion("no_friends:" + initcpu, false);
                    collection = LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn()) loadFewestMovesClassicCenteredScores();
                } else {
                    reintentos++;
                    if (e.getMessage().startsWith(Integer.toString(26504))) {
                        if (reintentos == maxreint) {
                            if (isSignedIn()) {
                                // mejmov at defrec2 means no move count was loaded.
                                if (mejmov == defrec2) {
                                    processResultMejMov(null, null, false, false);
                                }
                            }
                        } else if (isSignedIn() && (reintentos < maxreint)) {
                            loadFewestMovesClassicCenteredScores();
                        } else {
                            scheduleRetryTimer();
                        }
                    } else if (isSignedIn() && (reintentos < maxreint)) {
                        loadFewestMovesClassicCenteredScores();
                    } else {
                        scheduleRetryTimer();
                    }
                }
            }
        });
    }

    /**
     * Stage 9 fallback: the player's own entry on the classic fewest-moves leaderboard in the
     * public collection.
     */
    private void loadFewestMovesClassicCurrentScore() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_menos_movimientos_clasicas_SL),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData != null) {
                            processResultMejMov(null, leaderboardScoreAnnotatedData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && (reintentos < maxreint)) {
                                loadFewestMovesClassicCurrentScore();
                            } else {
                                scheduleRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadFewestMovesClassicCurrentScore();
                        } else {
                            scheduleRetryTimer();
                        }
                    }
                });
    }

    /**
     * Stage 9 handler: fewer moves are better, merged like best time. Once read, it unlocks the
     * move achievements at 100 and 150, submits a pending count and starts stage 10.
     */
    private void processResultMejMov(
            AnnotatedData<LeaderboardScores> leaderboardScoreAnnotatedData,
            AnnotatedData<LeaderboardScore> leaderboardScoreScore,
            boolean centered, boolean currentsearch) {
        try {
            if (initcpu == 9) {
                if (leaderboardScoreAnnotatedData == null && centered) {
                    if (currentsearch) {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadFewestMovesClassicCurrentScore();
                        } else {
                            scheduleRetryTimer();
                        }
                    } else {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadFewestMovesClassicCenteredScores();
                        } else {
                            scheduleRetryTimer();
                        }
                    }
                } else {
                    // Restored if the centred row belongs to another player.
                    int amejmov = mejmov;
                    if (leido != -1) {
                        mejmov = pmejmov;
                    }
                    if (centered) {
                        if (leaderboardScoreAnnotatedData.get().getScores().getCount() > 0) {
                            if (!leaderboardScoreAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                mejmov = amejmov;
                                if (isSignedIn()) {
                                    loadFewestMovesClassicCurrentScore();
                                }
                                leaderboardScoreAnnotatedData.get().release();
                                return;
                            }
                            int lmejmov = (int) leaderboardScoreAnnotatedData.get().getScores().get(0).getRawScore();

                            // The -1 test lets a leaderboard count replace an empty pending value.
                            // Example: pmejmov 140 and leaderboard 120 give mejmov 120.
                            if ((lmejmov < pmejmov) || (pmejmov == defrec2)) {
                                mejmov = lmejmov;
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else if (currentsearch) {
                        if (leaderboardScoreScore.get() != null) {
                            int lmejmov = (int) leaderboardScoreScore.get().getRawScore();

                            if ((lmejmov < pmejmov) || (pmejmov == defrec2)) {
                                mejmov = lmejmov;
                            }
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }

                    // A count of 120 unlocks only the achievement checked against 150; a count of
                    // 90 unlocks both.
                    if (leido != -1) {
                        if ((mejmov <= 100) && (mejmov != defrec2) && (isSignedIn())) {
                            Games.getAchievementsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(
                                            this))
                                    .unlockImmediate(getString(R.string.achievement_menos_de_100_movimientos_SL));
                        }
                        if ((mejmov <= 150) && (mejmov != defrec2) && (isSignedIn())) {
                            Games.getAchievementsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(
                                            this))
                                    .unlockImmediate(getString(R.string.achievement_menos_de_150_movimientos_SL));
                        }
                    }
                    // Submits the pending count itself, then clears and saves it.
                    if ((pmejmov != defrec2) && ((leido != -1) || (mejmov == pmejmov))) {
                        if (isSignedIn()) {
                            // online and there is a pending score, therefore update
                            // score on leaderboards
                            Games.getLeaderboardsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_menos_movimientos_clasicas_SL), pmejmov);
                            pmejmov = defrec2;
                            guardrecords(false);
                        }
                    }

                    initcpu++;
                    actualizacpu();

                    if (isSignedIn()) {
                        loadMostMovesClassicCenteredScores();
                    }
                }
            }
            if (centered) {
                leaderboardScoreAnnotatedData.get().release();
            }
        } catch (SecurityException e1) {
            desconectabotones();
        }
    }

    /**
     * Stage 10 reader for the classic most-moves leaderboard; the 26504 skip is allowed only while
     * permov is still defrec2.
     */
    private void loadMostMovesClassicCenteredScores() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_mas_movimientos_clasicas_SL),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true).addOnSuccessListener(
                this, new OnSuccessListener<AnnotatedData<LeaderboardScores>>() {
                    @Override
                    public void onSuccess(
                            AnnotatedData<LeaderboardScores> leaderboardScoreAnnotatedData) {

                        processResultPerMov(leaderboardScoreAnnotatedData, null, true, false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e.getMessage().startsWith(Integer.toString(26703))) {
                    Depuracion("no_friends:" + initcpu, false);
                    collection = LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn()) loadMostMovesClassicCenteredScores();
                } else {
                    reintentos++;
                    if (e.getMessage().startsWith(Integer.toString(26504))) {
                        if (reintentos == maxreint) {
                            if (isSignedIn()) {
                                // permov at defrec2 means no move count was loaded.
                                if (permov == defrec2) {
                                    processResultPerMov(null, null, false, false);
                                }
                            }
                        } else if (isSignedIn() && (reintentos < maxreint)) {
                            loadMostMovesClassicCenteredScores();
                        } else {
                            scheduleRetryTimer();
                        }
                    } else if (isSignedIn() && (reintentos < maxreint)) {
                        loadMostMovesClassicCenteredScores();
                    } else {
                        scheduleRetryTimer();
                    }
                }
            }
        });
    }

    /**
     * Stage 10 fallback: the player's own entry on the classic most-moves leaderboard in the
     * public collection.
     */
    private void loadMostMovesClassicCurrentScore() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_mas_movimientos_clasicas_SL),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData != null) {
                            processResultPerMov(null, leaderboardScoreAnnotatedData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && (reintentos < maxreint)) {
                                loadMostMovesClassicCurrentScore();
                            } else {
                                scheduleRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadMostMovesClassicCurrentScore();
                        } else {
                            scheduleRetryTimer();
                        }
                    }
                });
    }

    /**
     * Stage 10 handler: higher counts win, with no achievements. It submits a pending count,
     * clears it and moves on to the Vegas best-time stage.
     */
    private void processResultPerMov(
            AnnotatedData<LeaderboardScores> leaderboardScoreAnnotatedData,
            AnnotatedData<LeaderboardScore> leaderboardScoreScore,
            boolean centered, boolean currentsearch) {
        try {
            if (initcpu == 10) {
                if (leaderboardScoreAnnotatedData == null && centered) {
                    if (currentsearch) {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadMostMovesClassicCurrentScore();
                        } else {
                            scheduleRetryTimer();
                        }
                    } else {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadMostMovesClassicCenteredScores();
                        } else {
                            scheduleRetryTimer();
                        }
                    }
                } else {
                    // Restored if the fallback takes over.
                    int apermov = permov;
                    if (leido != -1) {
                        permov = ppermov;
                    }
                    if (centered) {
                        if (leaderboardScoreAnnotatedData.get().getScores().getCount() > 0) {
                            if (!leaderboardScoreAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                permov = apermov;
                                if (isSignedIn()) {
                                    loadMostMovesClassicCurrentScore();
                                }
                                leaderboardScoreAnnotatedData.get().release();
                                return;
                            }

                            int lpermov = (int) leaderboardScoreAnnotatedData.get().getScores().get(0).getRawScore();

                            // As with worst time, an empty pending value of -1 loses to any
                            // non-negative count. Example: ppermov 210 and leaderboard 180 leave
                            // permov 210 after a read.
                            if (lpermov > ppermov) {
                                permov = lpermov;
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else if (currentsearch) {
                        if (leaderboardScoreScore.get() != null) {
                            int lpermov = (int) leaderboardScoreScore.get().getRawScore();
                            if (lpermov > ppermov) {
                                permov = lpermov;
                            }
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                    // The pending count, not the merged total, is what gets submitted.
                    if ((ppermov != defrec2) && ((leido != -1) || (permov == ppermov))) {
                        if (isSignedIn()) {
                            // online and there is a pending score, therefore update
                            // score on leaderboards
                            Games.getLeaderboardsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mas_movimientos_clasicas_SL), ppermov);
                            ppermov = defrec2;
                            guardrecords(false);
                        }
                    }

                    // Moving to 11 starts the four Vegas comparable stages.
                    initcpu++;
                    actualizacpu();

                    if (isSignedIn()) {
                        loadBestTimeVegasCenteredScores();
                    }
                }
            }
            if (centered) {
                leaderboardScoreAnnotatedData.get().release();
            }
        } catch (SecurityException e1) {
            desconectabotones();
        }
    }



    /**
     * Stage 11 reader for the Vegas best-time leaderboard; the 26504 skip is allowed only while
     * vmejtmp is still defrec2.
     */
    private void loadBestTimeVegasCenteredScores() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_mejor_tiempo_vegas_SL),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true).addOnSuccessListener(
                this, new OnSuccessListener<AnnotatedData<LeaderboardScores>>() {
                    @Override
                    public void onSuccess(
                            AnnotatedData<LeaderboardScores> leaderboardScoreAnnotatedData) {
                        processResultMejTmpV(leaderboardScoreAnnotatedData, null, true, false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e.getMessage().startsWith(Integer.toString(26703))) {
                    Depuracion("no_friends:" + initcpu, false);
                    collection = LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn()) loadBestTimeVegasCenteredScores();
                } else {
                    reintentos++;
                    if (e.getMessage().startsWith(Integer.toString(26504))) {
                        if (reintentos == maxreint) {
                            if (isSignedIn()) {
                                // vmejtmp at defrec2 means no Vegas best time was loaded.
                                if (vmejtmp == defrec2) {
                                    processResultMejTmpV(null, null, false, false);
                                }
                            }
                        } else if (isSignedIn() && (reintentos < maxreint)) {
                            loadBestTimeVegasCenteredScores();
                        } else {
                            scheduleRetryTimer();
                        }
                    } else if (isSignedIn() && (reintentos < maxreint)) {
                        loadBestTimeVegasCenteredScores();
                    } else {
                        scheduleRetryTimer();
                    }
                }
            }
        });
    }

    /**
     * Stage 11 fallback: the player's own entry on the Vegas best-time leaderboard in the public
     * collection.
     */
    private void loadBestTimeVegasCurrentScore() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_mejor_tiempo_vegas_SL),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData != null) {
                            processResultMejTmpV(null, leaderboardScoreAnnotatedData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && (reintentos < maxreint)) {
                                loadBestTimeVegasCurrentScore();
                            } else {
                                scheduleRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadBestTimeVegasCurrentScore();
                        } else {
                            scheduleRetryTimer();
                        }
                    }
                });
    }

    /**
     * Stage 11 handler: the Vegas twin of stage 7, taking the smaller of the leaderboard and
     * pending times, unlocking the same time achievements, submitting a pending time and starting
     * stage 12.
     */
    private void processResultMejTmpV(
            AnnotatedData<LeaderboardScores> leaderboardScoreAnnotatedData,
            AnnotatedData<LeaderboardScore> leaderboardScoreScore, boolean centered,
            boolean currentsearch) {
        try {
            if (initcpu == 11) {
                if (leaderboardScoreAnnotatedData == null && centered) {
                    if (currentsearch) {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadBestTimeVegasCurrentScore();
                        } else {
                            scheduleRetryTimer();
                        }
                    } else {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadBestTimeVegasCenteredScores();
                        } else {
                            scheduleRetryTimer();
                        }
                    }
                } else {
                    // Restored if the centred row belongs to another player.
                    int avmejtmp = vmejtmp;
                    if (leido != -1) {
                        vmejtmp = vpmejtmp;
                    }
                    if (centered) {
                        if (leaderboardScoreAnnotatedData.get().getScores().getCount() > 0) {
                            if (!leaderboardScoreAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                vmejtmp = avmejtmp;
                                if (isSignedIn()) {
                                    loadBestTimeVegasCurrentScore();
                                }
                                leaderboardScoreAnnotatedData.get().release();
                                return;
                            }
                            int lvmejtmp = (int) leaderboardScoreAnnotatedData.get().getScores().get(0).getRawScore();

                            // Example: vpmejtmp 150 and leaderboard 110 give vmejtmp 110.
                            if ((lvmejtmp < vpmejtmp) || (vpmejtmp == defrec2)) {
                                vmejtmp = lvmejtmp;
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else if (currentsearch) {
                        if (leaderboardScoreScore.get() != null) {
                            int lvmejtmp = (int) leaderboardScoreScore.get().getRawScore();

                            if ((lvmejtmp < vpmejtmp) || (vpmejtmp == defrec2)) {
                                vmejtmp = lvmejtmp;
                            }
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                    // Vegas times unlock the same three time achievements as classic times.
                    if (leido != -1) {
                        if ((vmejtmp <= 60) && (vmejtmp != defrec2) && (isSignedIn())) {
                            Games.getAchievementsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(
                                            this))
                                    .unlockImmediate(getString(R.string.achievement_menos_de_un_minuto_SL));
                        }

                        if ((vmejtmp <= 120) && (vmejtmp != defrec2) && (isSignedIn())) {
                            Games.getAchievementsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(
                                            this))
                                    .unlockImmediate(getString(R.string.achievement_menos_de_dos_minutos_SL));
                        }
                        if ((vmejtmp <= 180) && (vmejtmp != defrec2) && (isSignedIn())) {
                            Games.getAchievementsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(
                                            this))
                                    .unlockImmediate(getString(R.string.achievement_menos_de_tres_minutos_SL));
                        }
                    }
                    // The pending Vegas time is submitted, cleared and saved.
                    if ((vpmejtmp != defrec2) && ((leido != -1) || (vmejtmp == vpmejtmp))) {
                        if (isSignedIn()) {
                            // online and there is a pending score, therefore update
                            // score on leaderboards
                            Games.getLeaderboardsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mejor_tiempo_vegas_SL), vpmejtmp);
                            vpmejtmp = defrec2;
                            guardrecords(false);
                        }
                    }

                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        loadWorstTimeVegasCenteredScores();
                    }
                }
            }
            if (centered) {
                leaderboardScoreAnnotatedData.get().release();
            }
        } catch (SecurityException e1) {
            desconectabotones();
        }
    }

    /**
     * Stage 12 reader for the Vegas worst-time leaderboard; the 26504 skip is allowed only while
     * vpertmp is still defrec2.
     */
    private void loadWorstTimeVegasCenteredScores() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_peor_tiempo_vegas_SL),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true).addOnSuccessListener(
                this, new OnSuccessListener<AnnotatedData<LeaderboardScores>>() {
                    @Override
                    public void onSuccess(
                            AnnotatedData<LeaderboardScores> leaderboardScoreAnnotatedData) {

                        processResultPerTmpV(leaderboardScoreAnnotatedData, null, true, false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e.getMessage().startsWith(Integer.toString(26703))) {
                    Depuracion("no_friends:" + initcpu, false);
                    collection = LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn()) loadWorstTimeVegasCenteredScores();
                } else {
                    reintentos++;
                    if (e.getMessage().startsWith(Integer.toString(26504))) {
                        if (reintentos == maxreint) {
                            if (isSignedIn()) {
                                // vpertmp at defrec2 means no Vegas worst time was loaded.
                                if (vpertmp == defrec2) {
                                    processResultPerTmpV(null, null, false, false);
                                }
                            }
                        } else if (isSignedIn() && (reintentos < maxreint)) {
                            loadWorstTimeVegasCenteredScores();
                        } else {
                            scheduleRetryTimer();
                        }
                    } else if (isSignedIn() && (reintentos < maxreint)) {
                        loadWorstTimeVegasCenteredScores();
                    } else {
                        scheduleRetryTimer();
                    }
                }
            }
        });
    }

    /**
     * Stage 12 fallback: the player's own entry on the Vegas worst-time leaderboard in the public
     * collection.
     */
    private void loadWorstTimeVegasCurrentScore() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_peor_tiempo_vegas_SL),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData != null) {
                            processResultPerTmpV(null, leaderboardScoreAnnotatedData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && (reintentos < maxreint)) {
                                loadWorstTimeVegasCurrentScore();
                            } else {
                                scheduleRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadWorstTimeVegasCurrentScore();
                        } else {
                            scheduleRetryTimer();
                        }
                    }
                });
    }

    /**
     * Stage 12 handler: higher Vegas worst times win, with no achievements; a pending value is
     * submitted and cleared before stage 13 starts.
     */
    private void processResultPerTmpV(
            AnnotatedData<LeaderboardScores> leaderboardScoreAnnotatedData,
            AnnotatedData<LeaderboardScore> leaderboardScoreScore, boolean centered,
            boolean currentsearch) {
        try {
            if (initcpu == 12) {
                if (leaderboardScoreAnnotatedData == null && centered) {
                    if (currentsearch) {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadWorstTimeVegasCurrentScore();
                        } else {
                            scheduleRetryTimer();
                        }
                    } else {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadWorstTimeVegasCenteredScores();
                        } else {
                            scheduleRetryTimer();
                        }
                    }
                } else {
                    // Restored if the fallback takes over.
                    int avpertmp = vpertmp;
                    if (leido != -1) {
                        vpertmp = vppertmp;
                    }
                    if (centered) {
                        if (leaderboardScoreAnnotatedData.get().getScores().getCount() > 0) {
                            if (!leaderboardScoreAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                vpertmp = avpertmp;
                                if (isSignedIn()) {
                                    loadWorstTimeVegasCurrentScore();
                                }
                                leaderboardScoreAnnotatedData.get().release();
                                return;
                            }
                            int lvpertmp = (int) leaderboardScoreAnnotatedData.get().getScores().get(0).getRawScore();

                            // Example: vppertmp -1 and leaderboard 300 give vpertmp 300.
                            if (lvpertmp > vppertmp) {
                                vpertmp = lvpertmp;
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else if (currentsearch) {
                        if (leaderboardScoreScore.get() != null) {
                            int lvpertmp = (int) leaderboardScoreScore.get().getRawScore();
                            if (lvpertmp > vppertmp) {
                                vpertmp = lvpertmp;
                            }
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                    // Same pending-marker rule as the classic worst-time stage.
                    if ((vppertmp != defrec2) && ((leido != -1) || (vpertmp == vppertmp))) {
                        if (isSignedIn()) {
                            // online and there is a pending score, therefore update
                            // score on leaderboards
                            Games.getLeaderboardsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_peor_tiempo_vegas_SL), vppertmp);
                            vppertmp = defrec2;
                            guardrecords(false);
                        }
                    }

                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        loadFewestMovesVegasCenteredScores();
                    }
                }
            }
            if (centered) {
                leaderboardScoreAnnotatedData.get().release();
            }
        } catch (SecurityException e1) {
            desconectabotones();
        }
    }

    /**
     * Stage 13 reader for the Vegas fewest-moves leaderboard; the 26504 skip is allowed only while
     * vmejmov is still defrec2.
     */
    private void loadFewestMovesVegasCenteredScores() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_menos_movimientos_vegas_SL),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true).addOnSuccessListener(
                this, new OnSuccessListener<AnnotatedData<LeaderboardScores>>() {
                    @Override
                    public void onSuccess(
                            AnnotatedData<LeaderboardScores> leaderboardScoreAnnotatedData) {

                        processResultMejMovV(leaderboardScoreAnnotatedData, null, true, false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e.getMessage().startsWith(Integer.toString(26703))) {
                    Depuracion("no_friends:" + initcpu, false);
                    collection = LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn()) loadFewestMovesVegasCenteredScores();
                } else {
                    reintentos++;
                    if (e.getMessage().startsWith(Integer.toString(26504))) {
                        if (reintentos == maxreint) {
                            if (isSignedIn()) {
                                // vmejmov at defrec2 means no Vegas move count was loaded.
                                if (vmejmov == defrec2) {
                                    processResultMejMovV(null, null, false, false);
                                }
                            }
                        } else if (isSignedIn() && (reintentos < maxreint)) {
                            loadFewestMovesVegasCenteredScores();
                        } else {
                            scheduleRetryTimer();
                        }
                    } else if (isSignedIn() && (reintentos < maxreint)) {
                        loadFewestMovesVegasCenteredScores();
                    } else {
                        scheduleRetryTimer();
                    }
                }
            }
        });
    }

    /**
     * Stage 13 fallback: the player's own entry on the Vegas fewest-moves leaderboard in the
     * public collection.
     */
    private void loadFewestMovesVegasCurrentScore() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_menos_movimientos_vegas_SL),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData != null) {
                            processResultMejMovV(null, leaderboardScoreAnnotatedData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && (reintentos < maxreint)) {
                                loadFewestMovesVegasCurrentScore();
                            } else {
                                scheduleRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadFewestMovesVegasCurrentScore();
                        } else {
                            scheduleRetryTimer();
                        }
                    }
                });
    }

    /**
     * Stage 13 handler: fewer Vegas moves are better; once read, it unlocks the same move
     * achievements as classic play, submits a pending count and starts the last stage.
     */
    private void processResultMejMovV(
            AnnotatedData<LeaderboardScores> leaderboardScoreAnnotatedData,
            AnnotatedData<LeaderboardScore> leaderboardScoreScore, boolean centered,
            boolean currentsearch) {
        try {
            if (initcpu == 13) {
                if (leaderboardScoreAnnotatedData == null && centered) {
                    if (currentsearch) {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadFewestMovesVegasCurrentScore();
                        } else {
                            scheduleRetryTimer();
                        }
                    } else {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadFewestMovesVegasCenteredScores();
                        } else {
                            scheduleRetryTimer();
                        }
                    }
                } else {
                    // Restored if the centred row belongs to another player.
                    int avmejmov = vmejmov;
                    if (leido != -1) {
                        vmejmov = vpmejmov;
                    }
                    if (centered) {
                        if (leaderboardScoreAnnotatedData.get().getScores().getCount() > 0) {
                            if (!leaderboardScoreAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                vmejmov = avmejmov;
                                if (isSignedIn()) {
                                    loadFewestMovesVegasCurrentScore();
                                }
                                leaderboardScoreAnnotatedData.get().release();
                                return;
                            }
                            int lvmejmov = (int) leaderboardScoreAnnotatedData.get().getScores().get(0).getRawScore();

                            // Example: vpmejmov -1 and leaderboard 130 give vmejmov 130.
                            if ((lvmejmov < vpmejmov) || (vpmejmov == defrec2)) {
                                vmejmov = lvmejmov;
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else if (currentsearch) {
                        if (leaderboardScoreScore.get() != null) {
                            int lvmejmov = (int) leaderboardScoreScore.get().getRawScore();

                            if ((lvmejmov < vpmejmov) || (vpmejmov == defrec2)) {
                                vmejmov = lvmejmov;
                            }
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }

                    // A count of 130 unlocks only the achievement checked against 150.
                    if (leido != -1) {
                        if ((vmejmov <= 100) && (vmejmov != defrec2) && (isSignedIn())) {
                            Games.getAchievementsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(
                                            this))
                                    .unlockImmediate(getString(R.string.achievement_menos_de_100_movimientos_SL));
                        }
                        if ((vmejmov <= 150) && (vmejmov != defrec2) && (isSignedIn())) {
                            Games.getAchievementsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(
                                            this))
                                    .unlockImmediate(getString(R.string.achievement_menos_de_150_movimientos_SL));
                        }
                    }
                    // The pending count is submitted, cleared to defrec2 and saved.
                    if ((vpmejmov != defrec2) && ((leido != -1) || (vmejmov == vpmejmov))) {
                        if (isSignedIn()) {
                            // online and there is a pending score, therefore update
                            // score on leaderboards
                            Games.getLeaderboardsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_menos_movimientos_vegas_SL), vpmejmov);
                            vpmejmov = defrec2;
                            guardrecords(false);
                        }
                    }

                    initcpu++;
                    actualizacpu();

                    if (isSignedIn()) {
                        loadMostMovesVegasCenteredScores();
                    }
                }
            }
            if (centered) {
                leaderboardScoreAnnotatedData.get().release();
            }
        } catch (SecurityException e1) {
            desconectabotones();
        }
    }

    /**
     * Stage 14 reader for the Vegas most-moves leaderboard, the last in the chain; the 26504 skip
     * is allowed only while vpermov is still defrec2.
     */
    private void loadMostMovesVegasCenteredScores() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_mas_movimientos_vegas_SL),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true).addOnSuccessListener(
                this, new OnSuccessListener<AnnotatedData<LeaderboardScores>>() {
                    @Override
                    public void onSuccess(
                            AnnotatedData<LeaderboardScores> leaderboardScoreAnnotatedData) {

                        processResultPerMovV(leaderboardScoreAnnotatedData, null, true, false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e.getMessage().startsWith(Integer.toString(26703))) {
                    Depuracion("no_friends:" + initcpu, false);
                    collection = LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn()) loadMostMovesVegasCenteredScores();
                } else {
                    reintentos++;
                    if (e.getMessage().startsWith(Integer.toString(26504))) {
                        if (reintentos == maxreint) {
                            if (isSignedIn()) {
                                // vpermov at defrec2 means no Vegas move count was loaded.
                                if (vpermov == defrec2) {
                                    processResultPerMovV(null, null, false, false);
                                }
                            }
                        } else if (isSignedIn() && (reintentos < maxreint)) {
                            loadMostMovesVegasCenteredScores();
                        } else {
                            scheduleRetryTimer();
                        }
                    } else if (isSignedIn() && (reintentos < maxreint)) {
                        loadMostMovesVegasCenteredScores();
                    } else {
                        scheduleRetryTimer();
                    }
                }
            }
        });
    }

    /**
     * Stage 14 fallback: the player's own entry on the Vegas most-moves leaderboard in the public
     * collection.
     */
    private void loadMostMovesVegasCurrentScore() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_mas_movimientos_vegas_SL),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData != null) {
                            processResultPerMovV(null, leaderboardScoreAnnotatedData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && (reintentos < maxreint)) {
                                loadMostMovesVegasCurrentScore();
                            } else {
                                scheduleRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadMostMovesVegasCurrentScore();
                        } else {
                            scheduleRetryTimer();
                        }
                    }
                });
    }

    /**
     * Last stage handler: higher Vegas move counts win; a pending count is submitted and cleared,
     * and advancing to numrec hands control to actualizacpu's end-of-chain branch instead of
     * another loader.
     */
    private void processResultPerMovV(
            AnnotatedData<LeaderboardScores> leaderboardScoreAnnotatedData,
            AnnotatedData<LeaderboardScore> leaderboardScoreScore, boolean centered,
            boolean currentsearch) {
        try {
            if (initcpu == 14) {
                if (leaderboardScoreAnnotatedData == null && centered) {
                    if (currentsearch) {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadMostMovesVegasCurrentScore();
                        } else {
                            scheduleRetryTimer();
                        }
                    } else {
                        reintentos++;
                        if (isSignedIn() && (reintentos < maxreint)) {
                            loadMostMovesVegasCenteredScores();
                        } else {
                            scheduleRetryTimer();
                        }
                    }
                } else {
                    // Restored if the fallback takes over.
                    int avpermov = vpermov;
                    if (leido != -1) {
                        vpermov = vppermov;
                    }
                    if (centered) {
                        if (leaderboardScoreAnnotatedData.get().getScores().getCount() > 0) {
                            if (!leaderboardScoreAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                vpermov = avpermov;
                                if (isSignedIn()) {
                                    loadMostMovesVegasCurrentScore();
                                }
                                leaderboardScoreAnnotatedData.get().release();
                                return;
                            }
                            int lvpermov = (int) leaderboardScoreAnnotatedData.get().getScores().get(0).getRawScore();

                            // Example: vppermov 250 and leaderboard 240 leave vpermov 250 after a
                            // read.
                            if (lvpermov > vppermov) {
                                vpermov = lvpermov;
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else if (currentsearch) {
                        if (leaderboardScoreScore.get() != null) {
                            int lvpermov = (int) leaderboardScoreScore.get().getRawScore();

                            if (lvpermov > vppermov) {
                                vpermov = lvpermov;
                            }
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                    // Same submission rule as the other comparable stages.
                    if ((vppermov != defrec2) && ((leido != -1) || (vpermov == vppermov))) {
                        if (isSignedIn()) {
                            // online and there is a pending score, therefore update
                            // score on leaderboards
                            Games.getLeaderboardsClient(this,
                                    GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mas_movimientos_vegas_SL), vppermov);
                            vppermov = defrec2;
                            guardrecords(false);
                        }
                    }

                    // Reaching 15 equals numrec, so this actualizacpu call restarts, flushes or
                    // reloads as leido dictates, and no further stage loader is started here.
                    initcpu++;
                    actualizacpu();
                }
            }
            // Releases the centred buffer of the final stage on every path that had one.
            if (centered) {
                leaderboardScoreAnnotatedData.get().release();
            }
        } catch (SecurityException e1) {
            desconectabotones();
        }
    }

    /**
     * Every trace message in this class passes through this protected method, so a subclass can
     * route them elsewhere.
     */
    protected void Depuracion(String cadena, boolean disparar) {
    }


    /**
     * Background POST that sends the current totals to the remote service. A reply whose first
     * line is exactly 1 clears the server-bound groups, flushes pending leaderboard values if the
     * chain is done, and saves.
     */
    class actSQL extends AsyncTask<String, Void, String> {

        public actSQL() {
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs off the UI thread, reading the static totals as they are at that moment; it returns
         * the first reply line or an error string.
         */
        @Override
        protected String doInBackground(String... usernames) {

            // Create data variable for sent values to server

            OutputStreamWriter wr = null;
            BufferedReader reader = null;

            String data = "";
            HttpURLConnection con = null;
            try {
                // The id passed by the caller, which is cplayer in every call shown.
                String username = usernames[0];
                String username2 = "";

                // An empty id returns an error string at once, which onPostExecute treats as
                // failure because it is not 1.
                if (username.equals("")) {
                    Depuracion("Error_cplayer_upd", false);
                    return "Error_cplayer_upd";
                }

                // When getSQL found the server row under a different id, that id is sent as
                // username and the current id as username2.
                if (!cplayer2.equals("")) {
                    username = cplayer2;
                    username2 = cplayer;
                }

                // Each name and value is URL-encoded in UTF-8 and the pairs are joined with &,
                // forming the POST body.
                data += URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
                data += "&" + URLEncoder.encode("playername", "UTF-8") + "=" + URLEncoder.encode(cplayern, "UTF-8");
                data += "&" + URLEncoder.encode("username2", "UTF-8") + "=" + URLEncoder.encode(username2, "UTF-8");
                data += "&" + URLEncoder.encode("VC", "UTF-8") + "=" + URLEncoder.encode(getString(R.string.appcode) + "34", "UTF-8");

                // Counters first, then classic comparable values, then Vegas ones; a value never
                // set is sent as -1.
                data += "&" + URLEncoder.encode("PJ", "UTF-8") + "=" + URLEncoder.encode(Long.toString(npar), "UTF-8");
                data += "&" + URLEncoder.encode("PG", "UTF-8") + "=" + URLEncoder.encode(Long.toString(pargan), "UTF-8");
                data += "&" + URLEncoder.encode("PP", "UTF-8") + "=" + URLEncoder.encode(Long.toString(parper), "UTF-8");
                data += "&" + URLEncoder.encode("PJV", "UTF-8") + "=" + URLEncoder.encode(Long.toString(vnpar), "UTF-8");
                data += "&" + URLEncoder.encode("PGV", "UTF-8") + "=" + URLEncoder.encode(Long.toString(vpargan), "UTF-8");
                data += "&" + URLEncoder.encode("PPV", "UTF-8") + "=" + URLEncoder.encode(Long.toString(vparper), "UTF-8");

                // Comparable classic values are sent after the counters, each as its decimal
                // string.
                data += "&" + URLEncoder.encode("MejPto", "UTF-8") + "=" + URLEncoder.encode(Long.toString(mejpto), "UTF-8");
                data += "&" + URLEncoder.encode("MejTmp", "UTF-8") + "=" + URLEncoder.encode(Long.toString(mejtmp), "UTF-8");
                data += "&" + URLEncoder.encode("PerTmp", "UTF-8") + "=" + URLEncoder.encode(Long.toString(pertmp), "UTF-8");
                data += "&" + URLEncoder.encode("MejMov", "UTF-8") + "=" + URLEncoder.encode(Long.toString(mejmov), "UTF-8");
                data += "&" + URLEncoder.encode("PerMov", "UTF-8") + "=" + URLEncoder.encode(Long.toString(permov), "UTF-8");

                data += "&" + URLEncoder.encode("MejTmpV", "UTF-8") + "=" + URLEncoder.encode(Long.toString(vmejtmp), "UTF-8");
                data += "&" + URLEncoder.encode("PerTmpV", "UTF-8") + "=" + URLEncoder.encode(Long.toString(vpertmp), "UTF-8");
                data += "&" + URLEncoder.encode("MejMovV", "UTF-8") + "=" + URLEncoder.encode(Long.toString(vmejmov), "UTF-8");
                data += "&" + URLEncoder.encode("PerMovV", "UTF-8") + "=" + URLEncoder.encode(Long.toString(vpermov), "UTF-8");

                Depuracion("PG_sql_act1:" + data, false);

                // Defined URL  where to send data
                URL url = new URL("https://www.scoreserver.example/php/SL_UPD.php");

                // Send POST data request

                con = (HttpURLConnection) url.openConnection();
                // Enabling output makes HttpURLConnection send the request as a POST.
                con.setDoOutput(true);

                // The body is written with the platform's default charset, which matters only for
                // characters the URL encoding left as is.
                wr = new OutputStreamWriter(con.getOutputStream());
                wr.write(data);
                wr.flush();

                // Get the server response

                reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                // Collects the reply; only one line is appended before the loop stops.
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                    // Only the first reply line is used; anything after it is ignored.
                    break;
                }

                // An empty reply yields an empty string, which onPostExecute treats as failure.
                return sb.toString();
            } catch (Exception ex) {
                // Any exception, including an HTTP error status that makes getInputStream throw,
                // becomes an "Exception2: " string that never equals 1.
                return new String("Exception2: " + ex.getMessage());
            } finally {
                // The connection is disconnected and the reader closed on every path, including
                // early returns and exceptions.
                if (con != null) {
                    con.disconnect();
                }

                // A failure while closing the reader is swallowed so the finally block cannot
                // replace the result.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception ex) {
                }
            }
        }


        /**
         * Runs on the UI thread with the string from doInBackground.
         */
        @Override
        protected void onPostExecute(String result) {
            Depuracion("PG_sql_act:" + result, false);

            // Only an exact reply of 1 counts as success; any other text leaves the server-bound
            // values queued for a later upload.
            if (result.equals("1")) {
                Depuracion("PG_sql_act_ok:" + result, false);

                // Server-bound values reset to the same defaults cargarecords uses for absent
                // keys.
                spnpar = defrec;                sppargan = defrec;                spparper = defrec;
                spmejpto = defrec2;                spmejtmp = defrec2;                spmejmov = defrec2; sppertmp = defrec2; sppermov = defrec2;

                spvnpar = defrec;                spvpargan = defrec;                spvparper = defrec;
                spvmejtmp = defrec2;                spvmejmov = defrec2; spvpertmp = defrec2; spvpermov = defrec2;

                // Pending leaderboard values are flushed only once the chain has finished, since
                // stages still running would otherwise submit them again.
                if (initcpu == numrec) {
                    actpend1();
                    actpend2();
                }

                // Saves the cleared groups locally; with actonline false this does not start
                // another upload.
                guardrecords(false);
            }
        }

    }


    /**
     * Same request as actSQL without username2, sent to a different endpoint; guardrecords chooses
     * it while sqldat is false.
     */
    class guardSQL extends AsyncTask<String, Void, String> {

        public guardSQL() {
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Builds and sends the same fields as actSQL apart from username2, returning the first
         * reply line or an error string.
         */
        @Override
        protected String doInBackground(String... usernames) {

            // Create data variable for sent values to server

            OutputStreamWriter wr = null;
            BufferedReader reader = null;

            String data = "";
            HttpURLConnection con = null;
            try {

                // The caller passes cplayer; an empty value ends the request before any network
                // work.
                String username = usernames[0];

                // An empty id returns an error string, which onPostExecute treats as failure.
                if (username.equals("")) {
                    Depuracion("Error_cplayer", false);
                    return "Error_cplayer";
                }

                // Same URL-encoded form as actSQL, so the server receives identical field names.
                data += URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
                data += "&" + URLEncoder.encode("playername", "UTF-8") + "=" + URLEncoder.encode(cplayern, "UTF-8");
                data += "&" + URLEncoder.encode("VC", "UTF-8") + "=" + URLEncoder.encode(getString(R.string.appcode) + "34", "UTF-8");

                data += "&" + URLEncoder.encode("PJ", "UTF-8") + "=" + URLEncoder.encode(Long.toString(npar), "UTF-8");
                data += "&" + URLEncoder.encode("PG", "UTF-8") + "=" + URLEncoder.encode(Long.toString(pargan), "UTF-8");
                data += "&" + URLEncoder.encode("PP", "UTF-8") + "=" + URLEncoder.encode(Long.toString(parper), "UTF-8");
                data += "&" + URLEncoder.encode("PJV", "UTF-8") + "=" + URLEncoder.encode(Long.toString(vnpar), "UTF-8");
                data += "&" + URLEncoder.encode("PGV", "UTF-8") + "=" + URLEncoder.encode(Long.toString(vpargan), "UTF-8");
                data += "&" + URLEncoder.encode("PPV", "UTF-8") + "=" + URLEncoder.encode(Long.toString(vparper), "UTF-8");

                data += "&" + URLEncoder.encode("MejPto", "UTF-8") + "=" + URLEncoder.encode(Long.toString(mejpto), "UTF-8");
                data += "&" + URLEncoder.encode("MejTmp", "UTF-8") + "=" + URLEncoder.encode(Long.toString(mejtmp), "UTF-8");
                data += "&" + URLEncoder.encode("PerTmp", "UTF-8") + "=" + URLEncoder.encode(Long.toString(pertmp), "UTF-8");
                data += "&" + URLEncoder.encode("MejMov", "UTF-8") + "=" + URLEncoder.encode(Long.toString(mejmov), "UTF-8");
                data += "&" + URLEncoder.encode("PerMov", "UTF-8") + "=" + URLEncoder.encode(Long.toString(permov), "UTF-8");

                data += "&" + URLEncoder.encode("MejTmpV", "UTF-8") + "=" + URLEncoder.encode(Long.toString(vmejtmp), "UTF-8");
                data += "&" + URLEncoder.encode("PerTmpV", "UTF-8") + "=" + URLEncoder.encode(Long.toString(vpertmp), "UTF-8");
                data += "&" + URLEncoder.encode("MejMovV", "UTF-8") + "=" + URLEncoder.encode(Long.toString(vmejmov), "UTF-8");
                data += "&" + URLEncoder.encode("PerMovV", "UTF-8") + "=" + URLEncoder.encode(Long.toString(vpermov), "UTF-8");

                Depuracion("PG_sql_g1:" + data, false);
                // Defined URL  where to send data
                URL url = new URL("https://www.scoreserver.example/php/SL_INS.php");

                // Send POST data request

                con = (HttpURLConnection) url.openConnection();
                // Enabling output turns the request into a POST.
                con.setDoOutput(true);

                wr = new OutputStreamWriter(con.getOutputStream());
                wr.write(data);
                wr.flush();

                // Get the server response

                reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                    // Only the first reply line is kept.
                    break;
                }

                return sb.toString();
            } catch (Exception ex) {
                // Any failure becomes an error string that onPostExecute treats as not 1.
                return new String("Exception2: " + ex.getMessage());
            } finally {
                if (con != null) {
                    con.disconnect();
                }

                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception ex) {
                }
            }
        }


        /**
         * Runs on the UI thread; unlike actSQL it does not flush pending leaderboard values.
         */
        @Override
        protected void onPostExecute(String result) {
            Depuracion("PG_sql_g2:" + result, false);

            // An exact reply of 1 clears the server-bound groups and saves them.
            if (result.equals("1")) {
                Depuracion("PG_sql_g_ok:" + result, false);

                spnpar = defrec;                sppargan = defrec;                spparper = defrec;
                spmejpto = defrec2;                spmejtmp = defrec2;                spmejmov = defrec2; sppertmp = defrec2; sppermov = defrec2;

                spvnpar = defrec;                spvpargan = defrec;                spvparper = defrec;
                spvmejtmp = defrec2;                spvmejmov = defrec2; spvpertmp = defrec2; spvpermov = defrec2;

                // Saving with actonline false keeps this from triggering another upload.
                guardrecords(false);
            }
        }

    }


    /**
     * Merges the server-bound values into the totals just loaded from the server and uploads with
     * actSQL if anything changed. Example: server npar 100 and spnpar 3 give npar 103; server
     * mejtmp -1 and spmejtmp 80 give mejtmp 80.
     */
    protected void actpendSQL() {

        // Stays false when every server-bound value is empty or loses the comparison, so an
        // unchanged record is not sent.
        boolean actonline = false;

        // Counters are added only when positive, so 0 or a negative value leaves the total as the
        // server sent it.
        if (spnpar > 0) { npar += spnpar; actonline=true;}
        if (sppargan > 0) { pargan += sppargan; actonline=true;}
        if (spparper > 0) { parper += spparper; actonline=true;}

        if (spvnpar > 0) { vnpar += spvnpar; actonline=true;}
        if (spvpargan > 0) { vpargan += spvpargan; actonline=true;}
        if (spvparper > 0) { vparper += spvparper; actonline=true;}

        // A best score at -1 is ignored; otherwise only a higher value replaces the total.
        if (spmejpto != defrec2) {if (spmejpto >  mejpto) { mejpto = spmejpto; actonline=true;}}
        // Lower times win, and any time replaces a total still at -1.
        if (spmejtmp != defrec2) {if ((spmejtmp <  mejtmp) || (mejtmp== defrec2) ) { mejtmp = spmejtmp; actonline=true;}}
        // Worst times only replace the total when higher.
        if (sppertmp != defrec2) {if (sppertmp >  pertmp) { pertmp = sppertmp; actonline=true;}}

        if (spmejmov != defrec2) {if ((spmejmov <  mejmov) || (mejmov== defrec2)) { mejmov = spmejmov; actonline=true;}}
        if (sppermov != defrec2) {if (sppermov >  permov) {     permov = sppermov; actonline=true;}}


        // Vegas times follow the classic rules: lower best times win and higher worst times win.
        if (spvmejtmp != defrec2) {if ((spvmejtmp <  vmejtmp) || (vmejtmp== defrec2)) { vmejtmp = spvmejtmp; actonline=true;}}
        if (spvpertmp != defrec2) {if (spvpertmp >  vpertmp) {vpertmp = spvpertmp; actonline=true;}}

        if (spvmejmov != defrec2) {if ((spvmejmov <  vmejmov) || (vmejmov== defrec2)) { vmejmov = spvmejmov; actonline=true;}}
        if (spvpermov != defrec2) {if (spvpermov >  vpermov) {     vpermov = spvpermov; actonline=true;}}

        // The reply of 1 from this upload then clears the sp groups and saves.
        if (actonline) new actSQL().execute(cplayer);
    }

    /**
     * Background POST that asks the remote service for this player's stored totals. When the first
     * reply line parses as JSON with every expected key, it overwrites the totals, marks the chain
     * finished, merges the server-bound values, replays achievements from the loaded totals and
     * posts actualizacpu to the UI thread. Otherwise onPostExecute starts the leaderboard chain
     * from stage 0.
     */
    class getSQL extends AsyncTask<String, Void, String> {
        /**
         * The activity, used as the context for the achievement clients created on the background
         * thread.
         */
        private Context context;

        public getSQL(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Reads at most one reply line; returns it when it was parsed, null when no line came or
         * data were already loaded, and an error string on failure.
         */
        @Override
        protected
        String doInBackground(String... usernames) {

            // Create data variable for sent values to server

            OutputStreamWriter wr = null;
            BufferedReader reader = null;

            String data = "";
            HttpURLConnection con = null;
            try {
                String username = usernames[0];

                // Stays null when the reply has no lines or sqldat was already set, and
                // onPostExecute then sees null.
                String retval = null;

                // Only the id and display name are sent; the reply carries every total.
                data += URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
                data += "&" + URLEncoder.encode("playername", "UTF-8") + "=" + URLEncoder.encode(cplayern, "UTF-8");

                Depuracion("PG_sql_get_1:" + data, false);

                // Defined URL  where to send data
                URL url = new URL("https://www.scoreserver.example/php/SL_GET.php");

                // Send POST data request

                con = (HttpURLConnection) url.openConnection();
                con.setDoOutput(true);

                wr = new OutputStreamWriter(con.getOutputStream());
                wr.write(data);
                wr.flush();

                // Get the server response

                reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                // Accumulates the single reply line that is parsed below.
                StringBuilder sb = new StringBuilder();
                String line = null;

                Depuracion("PG_sql_w", false);

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    Depuracion("PG_sql_line:" + line, false);
                    sb.append(line);
                    // When sqldat is already true, the reply is read but nothing changes and the
                    // result is null.
                    if (!sqldat) {

                        // getInt and getString throw when a key is missing or has the wrong type;
                        // the catch below then clears sqldat, so onPostExecute starts the
                        // leaderboard chain.
                        JSONObject jo = new JSONObject(sb.toString());

                        npar = jo.getInt("PJ");
                        pargan = jo.getInt("PG");
                        parper = jo.getInt("PP");

                        vnpar = jo.getInt("PJV");
                        vpargan = jo.getInt("PGV");
                        vparper = jo.getInt("PPV");

                        mejpto = jo.getInt("MejPto");
                        mejtmp = jo.getInt("MejTmp");
                        pertmp = jo.getInt("PerTmp");
                        mejmov = jo.getInt("MejMov");
                        permov = jo.getInt("PerMov");

                        vmejtmp = jo.getInt("MejTmpV");
                        vpertmp = jo.getInt("PerTmpV");
                        vmejmov = jo.getInt("MejMovV");
                        vpermov = jo.getInt("PerMovV");

                        // The id under which the server stored this row.
                        String cplayersql = jo.getString("Usuario");
                        // A different id is kept in cplayer2 so actSQL updates that row and passes
                        // the current id as username2.
                        if (!cplayersql.equals(cplayer)) {
                            cplayer2 = cplayersql;
                        }

                        // sqldat makes guardrecords use actSQL from now on and makes onPostExecute
                        // skip the leaderboard chain.
                        sqldat = true;
                        // Marking the chain finished before actpendSQL means that, when its actSQL
                        // reply of 1 arrives, onPostExecute also flushes pending leaderboard
                        // values.
                        initcpu = numrec;
                        // Adds locally queued results on top of the server's totals and uploads
                        // the merged record when it changed.
                        actpendSQL();
                        // Achievements are replayed from the server's totals, so a player on a new
                        // device regains them without waiting for the chain.
                        if (isSignedIn()) {
                            // Any classic win unlocks the first-win achievement, and the
                            // incremental one is set to the absolute pargan.
                            if (pargan > 0) {
                                Games.getAchievementsClient(context,
                                        GoogleSignIn.getLastSignedInAccount(
                                                context))
                                        .unlockImmediate(getString(R.string.achievement_ganar_partida_clasica_SL));
                                Games.getAchievementsClient(context,
                                        GoogleSignIn.getLastSignedInAccount(
                                                context))
                                        .setStepsImmediate(getString(R.string.achievement_ganar_100_partidas_clasicas_SL), pargan);
                            }

                            if (vpargan > 0) {
                                Games.getAchievementsClient(context,
                                        GoogleSignIn.getLastSignedInAccount(
                                                context))
                                        .unlockImmediate(getString(R.string.achievement_ganar_partida_vegas_SL));
                                Games.getAchievementsClient(context,
                                        GoogleSignIn.getLastSignedInAccount(
                                                context))
                                        .setStepsImmediate(getString(R.string.achievement_ganar_100_partidas_vegas_SL), vpargan);

                            }
                            // Integer division: with npar 200, pargan must be at least 101; with
                            // vnpar 200, vpargan below must be at least 51.
                            if ((npar >= 200) && (pargan > npar / 2)) {
                                Games.getAchievementsClient(context,
                                        GoogleSignIn.getLastSignedInAccount(
                                                context))
                                        .unlockImmediate(getString(R.string.achievement_ganar_en_partidas_clasicas_SL));
                            }
                            // Same ratio rule as in actualizacpu for Vegas, using a quarter
                            // instead of a half.
                            if ((vnpar >= 200) && (vpargan > vnpar / 4)) {
                                Games.getAchievementsClient(context,
                                        GoogleSignIn.getLastSignedInAccount(
                                                context))
                                        .unlockImmediate(getString(R.string.achievement_ganar_en_partidas_vegas_SL));
                            }

                            // Time thresholds of 60, 120 and 180 exclude -1, so a player without a
                            // recorded time unlocks none of them.
                            if ((mejtmp <= 60) && (mejtmp != defrec2)) {
                                Games.getAchievementsClient(context,
                                        GoogleSignIn.getLastSignedInAccount(
                                                context))
                                        .unlockImmediate(getString(R.string.achievement_menos_de_un_minuto_SL));
                            }

                            if ((mejtmp <= 120) && (mejtmp != defrec2)) {
                                Games.getAchievementsClient(context,
                                        GoogleSignIn.getLastSignedInAccount(
                                                context))
                                        .unlockImmediate(getString(R.string.achievement_menos_de_dos_minutos_SL));
                            }
                            if ((mejtmp <= 180) && (mejtmp != defrec2)) {
                                Games.getAchievementsClient(context,
                                        GoogleSignIn.getLastSignedInAccount(

                                                context))
                                        .unlockImmediate(getString(R.string.achievement_menos_de_tres_minutos_SL));
                            }

                            if ((mejmov <= 100) && (mejmov != defrec2)) {
                                Games.getAchievementsClient(context,
                                        GoogleSignIn.getLastSignedInAccount(
                                                context))
                                        .unlockImmediate(getString(R.string.achievement_menos_de_100_movimientos_SL));
                            }

                            if ((mejmov <= 150) && (mejmov != defrec2)) {
                                Games.getAchievementsClient(context,
                                        GoogleSignIn.getLastSignedInAccount(
                                                context))
                                        .unlockImmediate(getString(R.string.achievement_menos_de_150_movimientos_SL));
                            }


                            // Score thresholds need no -1 test, because -1 is below every
                            // threshold.
                            if ((mejpto >= 5000)) {
                                Games.getAchievementsClient(context,
                                        GoogleSignIn.getLastSignedInAccount(
                                                context))
                                        .unlockImmediate(getString(R.string.achievement_mas_de_5000_puntos_SL));
                            }
                            if ((mejpto >= 10000)) {
                                Games.getAchievementsClient(context,
                                        GoogleSignIn.getLastSignedInAccount(
                                                context))
                                        .unlockImmediate(getString(R.string.achievement_mas_de_10000_puntos_SL));
                            }
                            if ((mejpto >= 15000)) {
                                Games.getAchievementsClient(context,
                                        GoogleSignIn.getLastSignedInAccount(
                                                context))
                                        .unlockImmediate(getString(R.string.achievement_mas_de_15000_puntos_SL));

                            }


                            // Vegas times unlock the same three time achievements as classic
                            // times.
                            if ((vmejtmp <= 60) && (vmejtmp != defrec2)) {
                                Games.getAchievementsClient(context,
                                        GoogleSignIn.getLastSignedInAccount(
                                                context))
                                        .unlockImmediate(getString(R.string.achievement_menos_de_un_minuto_SL));
                            }

                            if ((vmejtmp <= 120) && (vmejtmp != defrec2)) {
                                Games.getAchievementsClient(context,
                                        GoogleSignIn.getLastSignedInAccount(
                                                context))
                                        .unlockImmediate(getString(R.string.achievement_menos_de_dos_minutos_SL));
                            }
                            if ((vmejtmp <= 180) && (vmejtmp != defrec2)) {
                                Games.getAchievementsClient(context,
                                        GoogleSignIn.getLastSignedInAccount(
                                                context))
                                        .unlockImmediate(getString(R.string.achievement_menos_de_tres_minutos_SL));
                            }

                            if ((vmejmov <= 100) && (vmejmov != defrec2)) {
                                Games.getAchievementsClient(context,
                                        GoogleSignIn.getLastSignedInAccount(
                                                context))
                                        .unlockImmediate(getString(R.string.achievement_menos_de_100_movimientos_SL));
                            }

                            if ((vmejmov <= 150) && (vmejmov != defrec2)) {
                                Games.getAchievementsClient(context,
                                        GoogleSignIn.getLastSignedInAccount(
                                                context))
                                        .unlockImmediate(getString(R.string.achievement_menos_de_150_movimientos_SL));
                            }

                        }
                        // actualizacpu is posted to the UI thread; with sqldat true and initcpu at
                        // numrec it only resets reintentos.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // UI code goes here
                                actualizacpu();
                            }
                        });

                        // Returning the parsed line distinguishes success from the null returned
                        // when no line arrived.
                        retval = sb.toString();
                    }
                    // only the first line of the response is used
                    break;
                }

                // Reached when the loop ends; the break makes it run at most once.
                return retval;
            } catch (Exception ex) {
                // Clearing sqldat on any failure makes onPostExecute fall back to the leaderboard
                // chain.
                sqldat = false;
                return new String("Exception2: " + ex.getMessage());
            } finally {
                if (con != null) {
                    con.disconnect();
                }

                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception ex) {
                }
            }
        }


        /**
         * Runs on the UI thread after doInBackground, whatever it returned.
         */
        @Override
        protected void onPostExecute(String result) {
            Depuracion("PG_sql_get2:" + result + " " + sqldat, false);

            // runOnUiThread runs the runnable at once when already on the UI thread, so
            // actualizacpu here runs before the chain start below.
            if (!sqldat) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // UI code goes here
                        actualizacpu();
                    }
                });

                // Only a fresh chain is started; a chain already in progress continues through its
                // own callbacks.
                if (initcpu == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // UI code goes here
                            try {
                                loadPlayedClassicCenteredScores();
                            } catch (SecurityException e1) {
                                desconectabotones();
                            }
                        }
                    });
                }
            }

        }

    }

    /**
     * Submits every pending classic value when an account is cached and clears it in memory only;
     * callers save afterwards with guardrecords. Counters submit the totals npar, pargan and
     * parper, while comparable values submit the pending value itself.
     */
    protected void actpend1() {
        // Without a cached account nothing is submitted or cleared, so the pending values wait for
        // the next connection.
        if (isSignedIn()){

            // Example: pnpar 5 with npar 45 submits 45, the full total, and clears pnpar to 0.
            if (pnpar>0){
                Games.getLeaderboardsClient(this,
                        GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_partidas_jugadas_clasicas_SL),npar );
                pnpar = 0;
            }

            if (ppargan>0){
                Games.getLeaderboardsClient(this,
                        GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_partidas_ganadas_clasicas_SL),pargan );
                ppargan = 0;
            }

            if (pparper>0){
                Games.getLeaderboardsClient(this,
                        GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_partidas_perdidas_clasicas_SL),parper );
                pparper = 0;
            }

            // Comparable values are pending when not at defrec2; the pending value, not the merged
            // total, is sent.
            if (pmejpto != defrec2) {
                Games.getLeaderboardsClient(this,
                        GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_mejor_puntuacion_SL), pmejpto);
                pmejpto = defrec2;
            }

            if (pmejtmp != defrec2) {
                Games.getLeaderboardsClient(this,
                        GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_mejor_tiempo_clasicas_SL), pmejtmp);
                pmejtmp = defrec2;
            }

            if (ppertmp != defrec2) {
                Games.getLeaderboardsClient(this,
                        GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_peor_tiempo_clasicas_SL), ppertmp);
                ppertmp = defrec2;
            }

            if (pmejmov != defrec2) {
                Games.getLeaderboardsClient(this,
                        GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_menos_movimientos_clasicas_SL), pmejmov);
                pmejmov = defrec2;
            }

            if (ppermov != defrec2) {
                Games.getLeaderboardsClient(this,
                        GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_mas_movimientos_clasicas_SL), ppermov);
                ppermov = defrec2;
            }
        }
    }

    /**
     * Vegas counterpart of actpend1, with the same rules; there is no Vegas best-score value to
     * submit.
     */
    protected void actpend2() {
        if (isSignedIn()) {
            // Example: vpnpar 2 with vnpar 12 submits 12 and clears vpnpar.
            if (vpnpar > 0) {
                Games.getLeaderboardsClient(this,
                        GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_partidas_jugadas_vegas_SL), vnpar);
                vpnpar = 0;
            }

            if (vppargan > 0) {
                Games.getLeaderboardsClient(this,
                        GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_partidas_ganadas_vegas_SL), vpargan);
                vppargan = 0;
            }

            if (vpparper > 0) {
                Games.getLeaderboardsClient(this,
                        GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_partidas_perdidas_vegas_SL), vparper);
                vpparper = 0;
            }

            // The pending Vegas time, not vmejtmp, is submitted, then cleared to defrec2.
            if (vpmejtmp != defrec2) {
                Games.getLeaderboardsClient(this,
                        GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_mejor_tiempo_vegas_SL), vpmejtmp);
                vpmejtmp = defrec2;
            }

            if (vppertmp != defrec2) {
                Games.getLeaderboardsClient(this,
                        GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_peor_tiempo_vegas_SL), vppertmp);
                vppertmp = defrec2;
            }

            if (vpmejmov != defrec2) {
                Games.getLeaderboardsClient(this,
                        GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_menos_movimientos_vegas_SL), vpmejmov);
                vpmejmov = defrec2;
            }

            if (vppermov != defrec2) {
                Games.getLeaderboardsClient(this,
                        GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_mas_movimientos_vegas_SL), vppermov);
                vppermov = defrec2;
            }
        }
    }


    /**
     * Timer task that retries the current stage with its current-player loader. It runs on the
     * Timer's own thread and cancels its timer after the first run, so the repeating schedule
     * gives one retry.
     */
    class MyTimerTask3 extends TimerTask {

        @Override
        public void run() {
            // Skips the work when onPause has already cleared timer3.
            if (timer3 != null) {
                // The timed retry starts with a full budget of maxreint tries.
                reintentos = 0;
                recact();
                // Cancelling and nulling lets scheduleRetryTimer create a new timer the next time
                // a stage runs out of tries.
                timer3.cancel();
                timer3 = null;
            }
        }
    }


    /**
     * Schedules the single retry timer unless one is pending, waiting 10 seconds when initcpu plus
     * initonl changed since the last schedule and 61 seconds when it did not. Example: the first
     * schedule at stage 4 waits 10000 ms, and a second one still at stage 4 waits 61000 ms.
     */
    private void scheduleRetryTimer() {
        // A timer already pending means a retry is coming, so later requests to schedule are only
        // traced.
        if (timer3 == null) {
            // wait longer if no progress was made since the last retry
            if (initonl + initcpu == antinit) delay = 61000;
            else delay = 10000;

            // Remembered so the next schedule can tell whether the chain advanced in between.
            antinit = initonl + initcpu;

            Depuracion("itim:" + initcpu + " " + initonl + " " + antinit + " " + delay, false);

            // A fresh Timer and task are needed because a cancelled Timer cannot schedule again.
            timer3 = new Timer();
            myTimerTask3 = new MyTimerTask3();
            // The first run comes after delay and the task cancels the timer during that run, so
            // the period never produces a second run.
            timer3.schedule(myTimerTask3, delay, delay);
        } else {
            Depuracion("timer3_nonull", false);
        }
    }

    /**
     * Tries a silent sign-in only when the cached account lacks the default games scopes, and
     * connects on success unless already connected.
     */
    protected void signInSilently() {
        GoogleSignInOptions signInOption = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;

        // An account that already has the scopes needs no sign-in; onResume connects it directly.
        if (GoogleSignIn.hasPermissions(
                GoogleSignIn.getLastSignedInAccount(this),
                signInOption.getScopeArray())) {
            return;
        }

        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOption);
        // The listener is tied to this activity, so it does not run after the activity is
        // destroyed.
        signInClient.silentSignIn().addOnCompleteListener(this,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {

                            GoogleSignInAccount signedInAccount = task.getResult();
                            // Checked again on completion, since onResume may have connected while
                            // the sign-in was running.
                            if (isSignedIn() && !conectado)
                                Connected();

                        }
                    }
                });
    }


    /**
     * Reconnects when an account is cached and Connected has not run since the last onPause;
     * without an account, it tries a silent sign-in only once a chain has begun (initcpu above 0).
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isSignedIn()) {
            if (!conectado) Connected();
        } else {
            // Before any chain has begun, a missing account is left as is, so no sign-in is
            // attempted automatically here.
            if (initcpu > 0) {
                signInSilently();
            }
        }
    }

    /**
     * Cancels any pending retry, saves the records without uploading and clears conectado, so the
     * next onResume reconnects and, mid-chain, resumes through recactl.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Stopping the timer keeps a retry from firing while the activity is paused; the chain
        // resumes on the next connection.
        if (timer3 != null) {
            timer3.cancel();
            timer3 = null;
        }

        // Local save only; uploads happen only at the end of the chain.
        guardrecords(false);
        conectado = false;
    }

    /**
     * Loads the unkeyed records while no chain has begun, so the game has saved totals even before
     * any sign-in.
     */
    @Override
    public void onStart() {
        super.onStart();

        SharedPreferences records = getSharedPreferences("Solitario", 0);

        // Once a chain has begun, the in-memory values hold merged leaderboard data and are not
        // overwritten by the saved copy.
        if (initcpu == 0) {
            cargarecords(records, "", true);
        }
    }

}
