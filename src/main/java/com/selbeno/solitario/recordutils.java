/*
 * Shared base for game activities: static interstitial ad slots with their flags, and static
 * copies of the statistics kept in the "Solitario" preferences. onStart loads four groups, the
 * Records_ and RecordsV_ counters and a RecordsP_/RecordsVP_ copy of each, and guardrecords writes
 * all four back in one commit. Changes to the counters between those calls reach disk only when
 * guardrecords runs. Because the fields are static, every instance of this class and of subclasses
 * that do not redeclare them shares the same values.
 */
package com.selbeno.solitario;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Base of recordutilsSL and Activity1. Holds the two interstitial slots MainActivity loads and
 * Activity1SL shows, and, for Activity1, the local player's statistics under the same "Solitario"
 * keys recordutilsSL uses, so both game screens keep one set of statistics. recordutilsSL
 * declares its own counters, which hide these.
 */
public class recordutils extends Activity {

    /**
     * Static, so an ad loaded while one activity runs is still held when another activity is
     * started.
     */
    static InterstitialAd interstitial, interstitial4;
    static boolean isloading, isloading4;

    /**
     * Counters stored under the Records_ keys; the line below holds the RecordsV_ group, which has
     * no mejpto counterpart.
     */
    static int npar, pargan, parper, mejpto, mejtmp, pertmp, mejmov, permov;
    static int vnpar, vpargan, vparper, vmejtmp, vpertmp, vmejmov, vpermov;

    /**
     * Copies stored under the RecordsP_ and RecordsVP_ keys; when those keys are absent, onStart
     * seeds each from its matching plain counter, so on a first load both copies start equal.
     */
    static int pnpar, ppargan, pparper, pmejpto, pmejtmp, ppertmp, pmejmov, ppermov;
    static int vpnpar, vppargan, vpparper, vpmejtmp, vppertmp, vpmejmov, vppermov;

    static int initcpu;
    static int leido = -1;
    static int minrec1 = 3;
    static int minrec2 = 6;

    /**
     * Default for absent best and worst keys, so a record never set reads as -1 rather than 0,
     * which could pass for a real value.
     */
    int defrec2 = -1;

    /**
     * Reads the account cached by the Google Sign-In library; a null result means no account has
     * signed in on this device.
     */
    protected boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Same file name and mode as the options screens, so settings and records share one
        // preferences file.
        SharedPreferences records = getSharedPreferences("Solitario", 0);

        npar = records.getInt("Records_Npartidas", 0);
        pargan = records.getInt("Records_Pganadas", 0);
        parper = records.getInt("Records_Pperdidas", 0);
        mejpto = records.getInt("Records_mejpto", defrec2);
        mejtmp = records.getInt("Records_mejtmp", defrec2);
        mejmov = records.getInt("Records_mejmov", defrec2);
        pertmp = records.getInt("Records_pertmp", defrec2);
        permov = records.getInt("Records_permov", defrec2);

        vnpar = records.getInt("RecordsV_Npartidas", 0);
        vpargan = records.getInt("RecordsV_Pganadas", 0);
        vparper = records.getInt("RecordsV_Pperdidas", 0);
        vmejtmp = records.getInt("RecordsV_mejtmp", defrec2);
        vmejmov = records.getInt("RecordsV_mejmov", defrec2);
        vpertmp = records.getInt("RecordsV_pertmp", defrec2);
        vpermov = records.getInt("RecordsV_permov", defrec2);

        // Each default is the plain counter loaded just above, so this block must run after those
        // loads; moved earlier, it would seed from whatever the statics last held.
        pnpar = records.getInt("RecordsP_Npartidas", npar);
        ppargan = records.getInt("RecordsP_Pganadas", pargan);
        pparper = records.getInt("RecordsP_Pperdidas", parper);
        pmejpto = records.getInt("RecordsP_mejpto", mejpto);
        pmejtmp = records.getInt("RecordsP_mejtmp", mejtmp);
        pmejmov = records.getInt("RecordsP_mejmov", mejmov);
        ppertmp = records.getInt("RecordsP_pertmp", pertmp);
        ppermov = records.getInt("RecordsP_permov", permov);

        // Same ordering rule for the Vegas copies: they default to the RecordsV_ values read
        // above.
        vpnpar = records.getInt("RecordsVP_Npartidas", vnpar);
        vppargan = records.getInt("RecordsVP_Pganadas", vpargan);
        vpparper = records.getInt("RecordsVP_Pperdidas", vparper);
        vpmejtmp = records.getInt("RecordsVP_mejtmp", vmejtmp);
        vpmejmov = records.getInt("RecordsVP_mejmov", vmejmov);
        vppertmp = records.getInt("RecordsVP_pertmp", vpertmp);
        vppermov = records.getInt("RecordsVP_permov", vpermov);
    }

    /**
     * Writes all four groups, copies included, through one editor; nothing reaches the file until
     * the commit at the end.
     */
    public void guardrecords() {

        SharedPreferences records = getSharedPreferences("Solitario", 0);
        SharedPreferences.Editor editor = records.edit();

        editor.putInt("Records_Npartidas", npar);
        editor.putInt("Records_Pganadas", pargan);
        editor.putInt("Records_Pperdidas", parper);
        editor.putInt("Records_mejpto", mejpto);
        editor.putInt("Records_mejtmp", mejtmp);
        editor.putInt("Records_mejmov", mejmov);
        editor.putInt("Records_pertmp", pertmp);
        editor.putInt("Records_permov", permov);

        editor.putInt("RecordsP_Npartidas", pnpar);
        editor.putInt("RecordsP_Pganadas", ppargan);
        editor.putInt("RecordsP_Pperdidas", pparper);
        editor.putInt("RecordsP_mejpto", pmejpto);
        editor.putInt("RecordsP_mejtmp", pmejtmp);
        editor.putInt("RecordsP_mejmov", pmejmov);
        editor.putInt("RecordsP_pertmp", ppertmp);
        editor.putInt("RecordsP_permov", ppermov);

        editor.putInt("RecordsV_Npartidas", vnpar);
        editor.putInt("RecordsV_Pganadas", vpargan);
        editor.putInt("RecordsV_Pperdidas", vparper);
        editor.putInt("RecordsV_mejtmp", vmejtmp);
        editor.putInt("RecordsV_mejmov", vmejmov);
        editor.putInt("RecordsV_pertmp", vpertmp);
        editor.putInt("RecordsV_permov", vpermov);

        editor.putInt("RecordsVP_Npartidas", vpnpar);
        editor.putInt("RecordsVP_Pganadas", vppargan);
        editor.putInt("RecordsVP_Pperdidas", vpparper);
        editor.putInt("RecordsVP_mejtmp", vpmejtmp);
        editor.putInt("RecordsVP_mejmov", vpmejmov);
        editor.putInt("RecordsVP_pertmp", vppertmp);
        editor.putInt("RecordsVP_permov", vppermov);

        // commit is synchronous, so the values are on disk when guardrecords returns.
        editor.commit();
    }
}
