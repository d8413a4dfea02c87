package com.selbeno.solitario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import java.util.Timer;

/**
 * Game screen that closes out a game, updates the win, loss and record counters inherited from
 * recordutils, and reports them to Play Games leaderboards and achievements.
 */
public class Activity1
        extends recordutils
        implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {
    boolean demostracion;
    boolean vegas;
    int tiempo, puntos, movs;
    boolean salir;
    /**
     * Deck size; nuevo3 uses pbaraja / 4, which is 13 for 52 cards, as the per-column slot
     * allowance.
     */
    int pbaraja = 52;

    /**
     * selm and selc are a column and card index, with -1 meaning no selection.
     */
    int selm, selc;
    int[] ncm;
    ImageView Icartasm[][];
    Timer timer;
    AlertDialog alertDialog;
    /**
     * Gates the achievement_ganar_partida_3_en_3 unlock on a win.
     */
    boolean dartrio;

    /**
     * Ends the current game. With resultados false no counter or record changes and nothing is
     * saved; vict picks the win or loss path. Demonstration games never touch statistics and exit
     * without a dialog.
     */
    public void ganpar(boolean resultados, boolean vict) {
        // Cancelling first discards any scheduled timer tasks before the results are read; nulling
        // it makes a second call skip this.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        String mens;
        // Sum of the pending counters, taken before this call increments anything. Counters are
        // submitted only when this is 0, signed in, leido == 0 and initcpu has reached the mode's
        // minimum. Otherwise the matching p-prefixed counter is increased instead.
        long tpar = ppargan + pparper + vppargan + vpparper;
        if (!demostracion && resultados) {
            if (vegas) {
                vnpar++;
                {
                    // The played count is taken before the win or loss branch, so it includes this
                    // game.
                    if (isSignedIn() && leido == 0 && initcpu >= minrec2 && tpar == 0) {
                        Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                .submitScore(getString(R.string.leaderboard_partidas_jugadas_vegas), vnpar);
                    } else
                        vpnpar++;
                }
            } else {
                npar++;
                {
                    if (isSignedIn() && leido == 0 && initcpu >= minrec1 && tpar == 0) {
                        Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                .submitScore(getString(R.string.leaderboard_partidas_jugadas_clasicas), npar);
                    } else
                        pnpar++;
                }
            }
        }
        if (!vict) {
            mens = getString(R.string.pierdespartida);
            if (!demostracion && resultados) {
                if (vegas) {
                    vparper++;
                    {
                        // A loss submits both the lost and won totals, keeping the two boards in
                        // step.
                        if (isSignedIn() && leido == 0 && initcpu >= minrec2 && tpar == 0) {
                            Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_partidas_perdidas_vegas), vparper);
                            Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_partidas_ganadas_vegas), vpargan);
                        } else
                            vpparper++;
                    }
                } else {
                    parper++;
                    {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec1 && tpar == 0) {
                            Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_partidas_perdidas_clasicas), parper);
                            Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_partidas_ganadas_clasicas), pargan);
                        } else
                            pparper++;
                    }
                }
            }
        } else {
            // The 30-second floor keeps 700000.0 / tiempo away from a zero divisor and caps the
            // bonus at 23333. For example, tiempo 100 adds 7000, with the fraction truncated by
            // the int cast. partida() runs on this path in either mode, even when no bonus is
            // added.
            if (resultados && tiempo >= 30) {
                // time bonus, classic mode only
                if (!vegas) {
                    puntos = (int) (puntos + 700000.0 / tiempo);
                }
                partida();
            }
            mens = getString(R.string.ganaspartida);
            if (!demostracion && resultados) {
                if (isSignedIn()) {
                    // The tiers nest, so a 90-move win unlocks both the 100 and 150 achievements.
                    // The time tiers below work the same way.
                    if (movs <= 100) {
                        Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                .unlockImmediate(getString(R.string.achievement_menos_de_100_movimientos));
                    }
                    if (movs <= 150) {
                        Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                .unlockImmediate(getString(R.string.achievement_menos_de_150_movimientos));
                    }
                    if (tiempo <= 60) {
                        Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                .unlockImmediate(getString(R.string.achievement_menos_de_un_minuto));
                    }
                    if (tiempo <= 120) {
                        Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                            .unlockImmediate(getString(R.string.achievement_menos_de_dos_minutos));
                    }
                    if (tiempo <= 180) {
                        Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                .unlockImmediate(getString(R.string.achievement_menos_de_tres_minutos));
                    }

                    if (dartrio ) {
                        Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                .unlockImmediate(getString(R.string.achievement_ganar_partida_3_en_3));
                    }
                }
                if (vegas) {
                    vpargan++;
                    {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec2 && tpar == 0) {
                            Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_partidas_perdidas_vegas), vparper);
                            Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_partidas_ganadas_vegas), vpargan);
                        } else
                            vppargan++;
                    }
                    if (isSignedIn()) {
                        Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                .unlockImmediate(getString(R.string.achievement_ganar_partida_vegas));
                        // setStepsImmediate receives the total win count, not an increment, so
                        // repeating it does not double-count.
                        if (leido == 0 && initcpu >= minrec2) {
                            Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .setStepsImmediate(getString(R.string.achievement_ganar_100_partidas_vegas), vpargan);
                        }
                    }


                    // The local record always updates. The p-prefixed copy below stays at defrec2
                    // when the score is submitted, so later wins keep submitting while that
                    // sentinel remains.
                    if (tiempo > vpertmp)
                        vpertmp = tiempo;
                    if (tiempo > vppertmp) {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec2 && vppertmp == defrec2) {
                          Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_peor_tiempo_vegas), tiempo);
                        } else
                            vppertmp = tiempo;
                    }
                    if (movs > vpermov)
                        vpermov = movs;
                    if (movs > vppermov) {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec2 && vppermov == defrec2) {
                            Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_mas_movimientos_vegas), movs);
                        } else
                            vppermov = movs;
                    }
                    // defrec2 marks "no record yet", so the first win always sets the best time
                    // even though no comparison has been made.
                    if (tiempo < vmejtmp || vmejtmp == defrec2)
                        vmejtmp = tiempo;
                    if (tiempo < vpmejtmp || vpmejtmp == defrec2) {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec2 && vpmejtmp == defrec2) {
                            Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_mejor_tiempo_vegas), tiempo);
                        } else
                            vpmejtmp = tiempo;
                    }
                    if (movs < vmejmov || vmejmov == defrec2)
                        vmejmov = movs;
                    if (movs < vpmejmov || vpmejmov == defrec2) {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec2 && vpmejmov == defrec2) {
                            Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_menos_movimientos_vegas), movs);
                        } else
                            vpmejmov = movs;
                    }
                } else {
                    pargan++;
                    {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec1 && tpar == 0) {
                            Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_partidas_perdidas_clasicas), parper);
                            Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_partidas_ganadas_clasicas), pargan);
                        } else
                            ppargan++;
                    }
                    if (isSignedIn()) {
                        Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                .unlockImmediate(getString(R.string.achievement_ganar_partida_clasica));
                        if (leido == 0 && initcpu >= minrec1) {
                            Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .setStepsImmediate(getString(R.string.achievement_ganar_100_partidas_clasicas), pargan);
                        }
                    }

                    if (tiempo > pertmp)
                        pertmp = tiempo;
                    if (tiempo > ppertmp) {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec1 && ppertmp == defrec2) {
                            Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_peor_tiempo_clasicas), tiempo);
                        } else
                            ppertmp = tiempo;
                    }
                    if (movs > permov)
                        permov = movs;
                    if (movs > ppermov) {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec1 && ppermov == defrec2) {
                            Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_mas_movimientos_clasicas), movs);
                        } else
                            ppermov = movs;
                    }
                    if (tiempo < mejtmp || mejtmp == defrec2)
                        mejtmp = tiempo;
                    if (tiempo < pmejtmp || pmejtmp == defrec2) {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec1 && pmejtmp == defrec2) {
                            Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_mejor_tiempo_clasicas), tiempo);
                        } else
                            pmejtmp = tiempo;
                    }
                    if (movs < mejmov || mejmov == defrec2)
                        mejmov = movs;
                    if (movs < pmejmov || pmejmov == defrec2) {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec1 && pmejmov == defrec2) {
                            Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_menos_movimientos_clasicas), movs);
                        } else
                            pmejmov = movs;
                    }
                    if (puntos >= 5000 && isSignedIn()) {
                        Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                .unlockImmediate(getString(R.string.achievement_mas_de_5000_puntos));
                    }
                    if (puntos >= 10000 && isSignedIn()) {
                        Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                .unlockImmediate(getString(R.string.achievement_mas_de_10000_puntos));
                    }
                    if (puntos >= 15000 && isSignedIn()) {
                        Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                .unlockImmediate(getString(R.string.achievement_mas_de_15000_puntos));
                    }

                }
            }
        }
        if (!demostracion && resultados && isSignedIn() && leido == 0) {
            // Integer division applies. With vnpar 201 the threshold is 50, so vpargan must be at
            // least 51. The classic check needs more than half, so 200 games need 101 wins.
            if (vnpar >= 200 && vpargan > vnpar / 4 && vegas && initcpu >= minrec2) {
                Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                        .unlockImmediate(getString(R.string.achievement_ganar_en_partidas_vegas));
            }
            if (npar >= 200 && pargan > npar / 2 && !vegas && initcpu >= minrec1)
                Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                        .unlockImmediate(getString(R.string.achievement_ganar_en_partidas_clasicas));
        }
        // Best score is classic-only. It runs after the time bonus is added, so the bonus counts,
        // and a lost game's points can set it too.
        if (!demostracion && resultados && !vegas) {
            if (puntos > mejpto)
                mejpto = puntos;
            if (puntos > pmejpto) {
                if (isSignedIn() && leido == 0 && initcpu >= minrec1 && pmejpto == defrec2) {
                    Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                            .submitScore(getString(R.string.leaderboard_mejor_puntuacion), puntos);
                } else
                    pmejpto = puntos;
            }
        }
        if (demostracion) {
            salir();
        } else {
            // Saving comes last so every counter and record updated above is persisted together.
            if (resultados)
                guardrecords();
            if (vict) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity1.this);
                // Non-cancelable, so the only way out of the dialog is the button that calls
                // salir().
                builder.setMessage(mens).setCancelable(false).setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        salir();
                    }
                });
                alertDialog = builder.create();
                // Showing a dialog on an activity that is already finishing can fail, so it is
                // skipped then.
                if (!isFinishing())
                    alertDialog.show();
            }
        }
    }

    /**
     * Starts a new deal. With vuelve true it also clears the selection highlight and hides every
     * tableau image before redrawing.
     */
    public void nuevo3(boolean vuelve) {
        int np;
        // Highlights run from the selected card to the end of column selm, which is indices selc
        // to ncm[selm] - 1. They are cleared only when a selection exists.
        if (vuelve && selm != -1 && selc != -1) {
            for (np = selc; np < ncm[selm]; np++) {
                setBackgroundEmpty(Icartasm[selm][np]);
            }
        }
        nuevo2 (true);
        if (vuelve) {
            // Reset to "no selection" before redrawing so no stale indices survive into the new
            // deal.
            selm = selc = -1;
            for (int i = 0; i < 7; i++) {
                // Column i hides i + 13 slots. Column 0 covers indices 0 to 12 and column 6 covers
                // 0 to 18, so Icartasm[i] must hold at least that many views.
                for (int j = 0; j < i + (pbaraja / 4); j++) {
                    Icartasm[i][j].setVisibility(View.GONE);
                }
            }
            dcarmes();
            dcarmon();
            dcardes();
            dcarf(false);
            puntos();
            partida();
        }
    }

}
