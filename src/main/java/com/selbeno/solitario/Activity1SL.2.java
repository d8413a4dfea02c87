package com.selbeno.solitario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import java.util.Timer;

public class Activity1SL extends recordutilsSL implements MediaPlayer.OnPreparedListener,View.OnClickListener,View.OnTouchListener {

	ImageView Idescu;

	boolean salir,demostracion,vegas,oland,disp43;
	int anchoc,altoc,cpad;

	AlertDialog alertDialog;

	int TSize;

	int[] maxf = new int[4];
	tcarta[][] cartam;
	int[][] cartamx,cartamy;
	int[] ncm;
	ImageView[][] Icartasm;
	int recm,recc,recd,selm,selc,ctrio,tiempo,movs,puntos;
	int[] descm;

	int pbaraja = 52;

	boolean dartrio;

	Bitmap rback;

	Timer timer;

	/**
	 * Lays out the seven tableau columns. Each column's vertical step shrinks from desfov2 so the
	 * whole column fits the available height.
	 */
	public void dcarmes() {  // Rutina de visualización de cartas de mesa

        int Xmaxi,offy,offx,CPos;

        int offset2 = altoc + 5 * cpad;

        double factoroff;

        double desfov2 = altoc * 0.26;

        if (!oland) {
            if (disp43) factoroff = 0.9375;
            else        factoroff = 0.924;
            if (disp43) {
                offy = 0;
                offx = 4;
            } else {
                offy = (int) ((Height() - getStatusBarHeight()) * factoroff - altoc * 2 - 5 * cpad - TSize - desfov2 * (pbaraja / 4 + 2));
                offy = offy / 3;
                offset2 = altoc + 4 * cpad + TSize;
                offx = 7;
            }
        } else {
            factoroff = 1;
            offy = 0;
            offx = 7;
        }

        double YMax = (Height() - getStatusBarHeight()) * factoroff;

		for (int ia = 0;ia<7;ia++) {
			double imultIA;
			// Número de desplazamientos verticales de la columna (las tapadas cuentan un tercio)
			double ndesf = ncm[ia] - descm[ia] - 1 + descm[ia] / 3.0;
			if (ndesf > 1) {
				// With a selection inside the column, one desfov2 gap is set aside, and the
				// remaining height is shared among ndesf - 1 steps. This stays paired with the
				// shift applied further down.
				if (selm == ia && selc < ncm[ia] - 1) {
					if (!oland && disp43) {
						// In 4:3 portrait, each row of columns gets only half of the height below
						// the top row.
						imultIA = Math.min(desfov2, ((YMax - altoc - 4 * cpad) / 2.0 - altoc - 2 * cpad - desfov2) / (ndesf - 1));
					} else {
						imultIA = Math.min(desfov2, (YMax - offy - altoc * 2 - 7 * cpad - desfov2) / (ndesf - 1));
					}
				} else if (!oland && disp43) {
					imultIA = Math.min(desfov2, ((YMax - altoc - 4 * cpad) / 2.0 - altoc - 2 * cpad) / ndesf);
				} else {
					imultIA = Math.min(desfov2, (YMax - offy - altoc * 2 - 7 * cpad) / ndesf);
				}
			} else {
				// With one step or fewer, the full spacing is used, truncated to whole pixels.
				imultIA = (int) desfov2;
			}
            // Column ia can hold at most pbaraja/4 + ia cards, 13 + ia with 52 cards. Each
            // Icartasm[ia] needs at least that many views.
            for (int ib = 0;ib<pbaraja/4+ia;ib++) {
                // Index 0 is always laid out, so an empty column still shows the gray placeholder
                // at its slot.
                if (ib < ncm[ia] || ib == 0) {
                    double imulti;
                    if (ib == 0 && ncm[ia]==0) {
                        Icartasm[ia][ib].setImageResource(R.drawable.gray);
                        imulti = 0;
                    } else if (ib >= descm[ia]) {
                        Icartasm[ia][ib].setImageBitmap(bitcarta(cartam[ia][ib]));
                        // Face-down cards advance a third of a step and face-up cards a full step.
                        // For example, with descm=3 and ib=4, the offset is 1 + 1 = 2 steps.
                        imulti = descm[ia] / 3.0 + ib - descm[ia];
                    } else {
                        Icartasm[ia][ib].setImageBitmap(rback);
                        imulti = ib / 3.0;
                    }
                    // The width left after offx cards and padding is split into offx + 1 equal
                    // gaps. With Width 1080, anchoc + cpad = 140, cpad = 10 and offx = 7, the free
                    // width is 90, each gap is 11.25, and column 0 sits at x = 11.
                    Xmaxi = (int) (((Width() - ((anchoc + cpad) * offx + cpad))) / (double) (offx + 1) * (ia + 1) + (anchoc + cpad) * (ia));
                    if (!oland && disp43) {
                        offset2 = altoc + 4 * cpad;
                        // On 4:3 portrait, columns 4 to 6 move to a second row starting at half of
                        // the remaining height. They are never placed left of CPos.
                        if (ia > 3) {
                            offy = (int) ((Height() - getStatusBarHeight()) * factoroff - offset2) / 2;
                            CPos = (int) ((ia - 2) * ((Width() - ((anchoc + cpad) * offx + cpad)) / (double) (offx + 1)) + (ia - 3) * (anchoc + cpad));
                            Xmaxi = (int) ((Width() - ((anchoc + cpad) * offx + cpad)) / (double) (offx + 1) * offx + (cpad + anchoc) * (offx - 1)
                                    - (6 - ia) * ((Width() - ((anchoc + cpad) * offx + cpad)) / (offx + 1) * offx + (offx - 1) * (anchoc + cpad) + anchoc + cpad * 2 - Idescu.getLayoutParams().width) / 3);
                            if (CPos > Xmaxi) {
                                Xmaxi = CPos;
                            }
                        } else {
                            offy = 0;
                        }
                    }
                    RelativeLayout.LayoutParams relativeParams2 = (RelativeLayout.LayoutParams)Icartasm[ia][ib].getLayoutParams();
                    double rmultiboff3 = 0;
                    // When the selected card is not the last in its column, every card below it is
                    // pushed down by desfov2 - imultIA. Together with the reduced spacing above,
                    // this leaves one full desfov2 gap under the selection.
                    if (imultIA<desfov2 && selm==ia && selc<ib) {
                        rmultiboff3 = desfov2 - imultIA;
                    }
					relativeParams2.setMargins((int) (Xmaxi),(int)(offset2+imulti*imultIA+rmultiboff3)+offy,0,0);
					// Placed coordinates are kept in cartamx and cartamy, matching the margins
					// just set.
					cartamx[ia][ib] = (int) (Xmaxi); cartamy[ia][ib] = (int)(offset2+imulti*imultIA+rmultiboff3)+offy;
					Icartasm[ia][ib].setLayoutParams(relativeParams2);
					Icartasm[ia][ib].setPadding(cpad,cpad,cpad,cpad);
					Icartasm[ia][ib].setVisibility(View.VISIBLE);
					Icartasm[ia][ib].setEnabled(true);
				} else {
					// Unused slots are hidden and disabled so they take no space or touches.
					Icartasm[ia][ib].setVisibility(View.GONE);
					Icartasm[ia][ib].setEnabled(false);
				}
			}
		}

	}



	/**
	 * Resets recm, recc and recd to -1, and clears ctrio and the four maxf entries. barajar runs
	 * only when nuevo is true; otherwise the current deck is kept.
	 */
	public void nuevo2(boolean nuevo) {
		if (nuevo) {
			barajar();
		}
		recm = recc = recd = -1;
		ctrio = 0;
		for (int ia = 0;ia<4;ia++) {
			maxf[ia] = 0;
		}
	}


	/**
	 * Refreshes the time, moves and points labels from the current fields.
	 */
	public void partida() {
	    TextView t1 = (TextView)findViewById(R.id.textTiempo);
	    t1.setText(getString(R.string.tiempo) + " " + tiempo);
		TextView t2 = (TextView)findViewById(R.id.textMovimientos);
		t2.setText(getString(R.string.movimientos) + " " + movs);
		TextView t3 = (TextView)findViewById(R.id.textPuntos);
		t3.setText(getString(R.string.puntos) + " " + puntos);
	}

	/**
	 * Ends a game. Counters, leaderboards and achievements are updated only for non-demo games
	 * where logrado is true. Records are then saved and, on a win, a dialog is shown.
	 */
	public void ganpar(boolean logrado,boolean ganado) {
		AlertDialog.Builder builder;
		String Mensaje;

		// The timer stops first so tiempo cannot change while records are updated.
		if (timer!=null) {
		    timer.cancel();
		    timer = null;
        }


		// auxpar is summed before this game's counters change. Scores are submitted only when it
		// is zero; otherwise the matching p-prefixed counter grows instead.
		long auxpar = ppargan+pparper+vppargan+vpparper;
		if (!demostracion && logrado) {
			if (vegas) {
		        ++vnpar;
				++spvnpar;
				if (isSignedIn() && leido==0 && initcpu>=minrec2 && auxpar==0) {
					Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_jugadas_vegas_SL), vnpar);
				} else ++vpnpar;
			} else {
		   	    ++npar; ++spnpar;
					if (isSignedIn() && leido==0 && initcpu>=minrec1 && auxpar==0) {
						Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_jugadas_clasicas_SL), npar);
					} else ++pnpar;
				}
		}

		if (!ganado) {
			Mensaje = getString(R.string.pierdespartida);
			if (!demostracion && logrado) {
				if (vegas) {
					++vparper; ++spvparper;
					if (isSignedIn() && leido==0 && initcpu>=minrec2 && auxpar==0) {
						Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_perdidas_vegas_SL), vparper);
						Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_ganadas_vegas_SL), vpargan);
					} else { ++vpparper; }
				} else {
					++parper; ++spparper;
					if (isSignedIn() && leido==0 && initcpu>=minrec1 && auxpar==0) {
						Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_perdidas_clasicas_SL), parper);
						Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_ganadas_clasicas_SL), pargan);
					} else { ++pparper; }
				}
			}
		} else {
			// The time bonus applies only to classic games of at least 30 seconds. This avoids
			// division by zero and caps the bonus at about 23333. For example, tiempo = 100 adds
			// 7000.
			if (logrado && tiempo>=30) {
			if (!vegas) { puntos = (int) (puntos + 700000.0 / tiempo); }
				partida();
			}
			Mensaje = getString(R.string.ganaspartida);
			if (!demostracion && logrado) {
				if (isSignedIn()) {
					if (movs<=100) {
						Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_menos_de_100_movimientos_SL));
					}
					if (movs<=150) {
						Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_menos_de_150_movimientos_SL));
					}
					if (tiempo<=60) {
						Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_menos_de_un_minuto_SL));
					}
					if (tiempo<=120) {
						Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_menos_de_dos_minutos_SL));
					}
					if (tiempo<=180) {
						Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_menos_de_tres_minutos_SL));
					}
					if (dartrio) {
						Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_ganar_partida_3_en_3_SL));
					}
				}
				if (vegas) {
					// The time of the last win is stored under cplayer + "Time". commit writes it
					// synchronously.
					final SharedPreferences mPrefs = getSharedPreferences("Solitario", MODE_PRIVATE);
					final SharedPreferences.Editor ed = mPrefs.edit();
					ed.putLong(cplayer+"Time", System.currentTimeMillis());
					ed.commit();
					++vpargan; ++spvpargan;
					if (isSignedIn() && leido==0 && initcpu>=minrec2 && auxpar==0) {
						Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_perdidas_vegas_SL), vparper);
						Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_ganadas_vegas_SL), vpargan);
					} else { ++vppargan; }
					if (isSignedIn()) {
						Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_ganar_partida_vegas_SL));
						if (leido==0 && initcpu>=minrec2) {
							Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).setStepsImmediate(getString(R.string.achievement_ganar_100_partidas_vegas_SL), vpargan);
						}
					}
					// The else belongs to the inner if. vppertmp is set to tiempo unless the
					// submission branch runs. The same one-line pattern repeats in each record
					// line below.
					if (tiempo>vpertmp) vpertmp = tiempo; if (tiempo>spvpertmp) spvpertmp = tiempo; if (tiempo>vppertmp) if (isSignedIn() && leido==0 && initcpu>=minrec2 && vppertmp==defrec2) { Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_peor_tiempo_vegas_SL), tiempo); } else { vppertmp = tiempo; }
					if (movs>vpermov) vpermov = movs; if (movs>spvpermov) spvpermov = movs; if (movs>vppermov) if (isSignedIn() && leido==0 && initcpu>=minrec2 && vppermov==defrec2) { Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mas_movimientos_vegas_SL), movs); } else { vppermov = movs; }

					// defrec2 marks "no record yet", so the first win always sets the best time
					// and moves.
					if (tiempo<vmejtmp || vmejtmp==defrec2) vmejtmp = tiempo; if (tiempo<spvmejtmp || spvmejtmp==defrec2) spvmejtmp = tiempo; if (tiempo<vpmejtmp || vpmejtmp==defrec2) if (isSignedIn() && leido==0 && initcpu>=minrec2 && vpmejtmp==defrec2) { Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mejor_tiempo_vegas_SL), tiempo); } else { vpmejtmp = tiempo; }

					if (movs<vmejmov || vmejmov==defrec2) vmejmov = movs; if (movs<spvmejmov || spvmejmov==defrec2) spvmejmov = movs; if (movs<vpmejmov || vpmejmov==defrec2) if (isSignedIn() && leido==0 && initcpu>=minrec2 && vpmejmov==defrec2) { Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_menos_movimientos_vegas_SL), movs); } else { vpmejmov = movs; }
				} else {

					final SharedPreferences mPrefs = getSharedPreferences("Solitario", MODE_PRIVATE);
	   				final SharedPreferences.Editor ed = mPrefs.edit();
	   				ed.putLong(cplayer+"Time", System.currentTimeMillis());
	   				ed.commit();

					++pargan; ++sppargan;
					if (isSignedIn() && leido==0 && initcpu>=minrec1 && auxpar==0) {
						Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_perdidas_clasicas_SL), parper);
						Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_ganadas_clasicas_SL), pargan);
					} else { ++ppargan; }
					if (isSignedIn()) {
						Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_ganar_partida_clasica_SL));
						if (leido==0 && initcpu>=minrec1) {
							Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).setStepsImmediate(getString(R.string.achievement_ganar_100_partidas_clasicas_SL), pargan);
						}
					}

					if (tiempo>pertmp) pertmp = tiempo; if (tiempo>sppertmp) sppertmp = tiempo; if (tiempo>ppertmp) if (isSignedIn() && leido==0 && initcpu>=minrec1  && ppertmp==defrec2) { Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_peor_tiempo_clasicas_SL), tiempo); } else { ppertmp = tiempo; }
					if (movs>permov) permov = movs; if (movs>sppermov) sppermov = movs; if (movs>ppermov) if (isSignedIn() && leido==0 && initcpu>=minrec1 && ppermov==defrec2) { Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mas_movimientos_clasicas_SL), movs); } else { ppermov = movs; }

					if (tiempo<mejtmp || mejtmp==defrec2) mejtmp = tiempo; if (tiempo<spmejtmp || spmejtmp==defrec2) spmejtmp = tiempo; if (tiempo<pmejtmp || pmejtmp==defrec2) if (isSignedIn() && leido==0 && initcpu>=minrec1 && pmejtmp==defrec2) { Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mejor_tiempo_clasicas_SL), tiempo); } else { pmejtmp = tiempo; }

					if (movs<mejmov || mejmov==defrec2) mejmov = movs; if (movs<spmejmov || spmejmov==defrec2) spmejmov = movs; if (movs<pmejmov || pmejmov==defrec2) if (isSignedIn() && leido==0 && initcpu>=minrec1 && pmejmov==defrec2) { Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_menos_movimientos_clasicas_SL), movs); } else { pmejmov = movs; }

					if (puntos>=5000) {
						if (isSignedIn()) {
							Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_mas_de_5000_puntos_SL));
						}
					}
					if (puntos>=10000) {
						if (isSignedIn()) {
							Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_mas_de_10000_puntos_SL));
						}
					}
					if (puntos>=15000) {
						if (isSignedIn()) {
							Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_mas_de_15000_puntos_SL));
						}
					}
				}
			}
		}

		if (!demostracion && logrado) {
			if (isSignedIn()) {
				if (leido == 0) {  // Valida Logros
					// For Vegas, 200 games with more than a quarter won are needed (at least 51
					// wins at 200 games). For classic, more than half must be won (at least 101).
					if (vnpar >= 200 && vpargan > (vnpar / 4) && vegas && initcpu >= minrec2) {
						Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_ganar_en_partidas_vegas_SL));
					}
					if (npar >= 200 && pargan > (npar / 2) && !vegas && initcpu >= minrec1) {
						Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_ganar_en_partidas_clasicas_SL));
					}
				}
			}
		}

		if (!demostracion && logrado) {
			if (!vegas) {
				if (puntos>mejpto) mejpto = puntos; if (puntos>spmejpto) spmejpto = puntos; if (puntos>pmejpto) if (isSignedIn() && leido==0 && initcpu>=minrec1 && pmejpto==defrec2) { Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mejor_puntuacion_SL), puntos); } else { pmejpto = puntos; }
			}
		}

	// Demo games leave here without saving records or showing a dialog.
	if (demostracion) { salir(); return; }

	if (logrado) guardrecords(true);

	if (ganado) {
		// The dialog is not cancelable, so only the accept button closes it and calls salir. A
		// lost game shows no dialog here.
		builder = new AlertDialog.Builder(this); builder.setMessage(Mensaje).setCancelable(false)
			.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					salir();
				}
				});
		alertDialog = builder.create();   
		// Showing a dialog on a finishing activity fails, so it is skipped.
		if (!isFinishing()) alertDialog.show(); 
		}

	}

}
