package com.selbeno.solitario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

/**
 * Suits (palo) run 1 to 4: suits 1-2 are one colour and 3-4 the other, so a "palo>2 / palo<3" pair
 * means opposite colours. Values run 1 (ace) to pbaraja/4 (king, 13 for 52 cards).
 */
public class Activity1SL extends recordutilsSL implements MediaPlayer.OnPreparedListener,View.OnClickListener, View.OnTouchListener  {
    ImageView Idescusup;
    ImageView Imontonsup;
    int ctrio;
    int movs;
    int ncartas;
    int ncdes;
    int puntos;
    int recc;
    int recd;
    int recm;
    int selc;
    int selm;
    boolean subirauto;
    int vuelta;
    int pbaraja = 52;
    /**
     * Top value on each foundation, indexed by palo-1: 0 means empty and pbaraja/4 means complete.
     */
    int[] maxf = new int[4];
    tcarta[] carta = new tcarta[52];
    /**
     * The waste can hold every card not dealt to the columns: 52 minus 1+2+...+7 = 28 gives 24.
     */
    tcarta[] cardes = new tcarta[52 - 28];
    tcarta[][] cartam;
    int[] ncm;
    int[] descm;
    ImageView[][] Icartasm;
    ImageView[] Icartasf;
    boolean salir;
    boolean vegas;
    boolean dartrio;
    AlertDialog alertDialog;

    public class tcarta {
        int valor, palo;
        public tcarta(int valor, int palo) {
            this.valor = valor;
            this.palo = palo;
        }

        public String getbitmapname() {
            return Activity1SL.this.getbitmapname2(palo, valor);
        }
    }

    /**
     * Undo entries form a linked list through ant. Columns are coded as index*100, the waste as
     * 1002 and foundations as 1999+palo. Entries that share one auto-move batch carry its running
     * count in num.
     */
    public class tundo {
        int puntos, de, a, num, ctrio;
        tundo ant;
        boolean desc;
        public tundo(int de, int a, int num, boolean desc, int puntos, int ctrio, tundo ant) {
            this.de = de;
            this.a = a;
            this.num = num;
            this.ctrio = ctrio;
            this.desc = desc;
            this.puntos= puntos;
            this.ant = ant;
        }
    }

    tundo undo;


    public void nuevo3(boolean resetfav) {
        int j;
        // Clear the selection highlight while selm/selc still point at it, before nuevo2 resets
        // the board.
        if (resetfav && selm != -1 && selc != -1) {
            for (j = selc; j < ncm[selm]; j++) {
                setBackgroundEmpty(Icartasm[selm][j]);
            }
        }
        nuevo2(true);
        if(resetfav) {
            selm = selc = -1;
            for (int i = 0; i < 7; i++) {
                // Column i can hold at most its i face-down cards plus a full run of pbaraja/4
                // face-up cards.
                for (j = 0; j < i+pbaraja/4; j++) {
                    Icartasm[i][j].setVisibility(View.GONE);
                    Icartasm[i][j].setEnabled(false);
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

    /**
     * Returns true when all foundations are complete or no useful move is found. With
     * actualizarrec it also records a hint in recm/recc/recd: recc 100 means the stock, 10 the
     * waste top; recm or recd of 100 or more means a foundation.
     */
    private boolean esfinal(boolean actualizarrec, boolean suma) {
        int i, j;
        boolean end, rey;
        rey = false;
        end = true;
        for(i=0;i<4;i++) {
            // Every foundation has reached the king, so the game is won and no move search is
            // needed.
            if(maxf[i] < pbaraja/4) end = false;
        }
        if(end) return true;

        end = true;
        for(i=ncartas;i<pbaraja;i++) {
            // When dealing three, only every third stock card, plus the last, can reach the waste
            // top.
            if(dartrio && i != pbaraja - 1 && (i-ncartas)%3 != 0) continue;
            // rey stays set once any reachable king is seen, so later empty columns count as
            // playable.
            if(carta[i].valor==pbaraja/4) rey=true;
            if(carta[i].valor==maxf[carta[i].palo-1]+1) end=false;
            for(j=0;j<7;j++) {
                if(ncm[j]>0) {
                    if(carta[i].valor==cartam[j][ncm[j]-1].valor-1) {
                        if(carta[i].palo>2 || cartam[j][ncm[j]-1].palo>2) {
                            if(carta[i].palo<3||cartam[j][ncm[j]-1].palo<3) {
                                end = false;
                            }
                        }
                    }
                } else if(rey) end = false;
            }
        }
        if(!end && actualizarrec) {
            recc = 100;
        }
        for(i=0;i<ncdes;i++) {
            // Skip waste cards that cannot come back to the top. In Vegas without a redeal only
            // the top card counts; when dealing three only every third card counts.
            if(((vegas && (!dartrio || vuelta == 3)) || (dartrio && (i + 1) % 3 != 0)) && i != ncdes - 1) continue;
            if(cardes[i].valor==pbaraja/4) rey=true;
            if(cardes[i].valor==maxf[cardes[i].palo-1]+1) end=false;
            for(j=0;j<7;j++) {
                if(ncm[j]>0) {
                    if(cardes[i].valor==cartam[j][ncm[j]-1].valor-1) {
                        if(cardes[i].palo>2 || cartam[j][ncm[j]-1].palo>2) {
                            if(cardes[i].palo<3||cartam[j][ncm[j]-1].palo<3) {
                                end = false;
                            }
                        }
                    }
                } else if(rey) end = false;
            }
            if(!end && actualizarrec && recc==-1) {
                if(i==ncdes-1)	recc=10;
                else 			recc=100;
            }
        }
        if(!end && recc == -1 && actualizarrec) recc=100;
        int k,l;
        for(i=0;i<7;i++) {
            if(ncm[i]>0) {
                // A face-up king with hidden cards under it can be moved to free the column.
                if(cartam[i][descm[i]].valor==pbaraja/4 && descm[i]>0) rey=true;
                if(cartam[i][ncm[i]-1].valor==maxf[cartam[i][ncm[i]-1].palo-1]+1) {
                    if(actualizarrec) {
                        recm = i;
                        recc = ncm[i]-1;
                        recd = 100 * cartam[i][ncm[i] - 1].palo;
                    }
                    end = false;
                }
                for(j=0;j<7;j++) {
                    if(ncm[j]>0) {
                        if(ncm[i]-1 == descm[i]){
                            if(cartam[i][ncm[i]-1].valor==cartam[j][ncm[j]-1].valor-1) {
                                if(cartam[i][ncm[i]-1].palo>2 || cartam[j][ncm[j]-1].palo>2) {
                                    if(cartam[i][ncm[i]-1].palo<3||cartam[j][ncm[j]-1].palo<3) {
                                        if(actualizarrec) {
                                            recm = i;
                                            recc = ncm[i] - 1;
                                            recd = j;
                                        }
                                        end = false;
                                    }
                                }
                            }
                        }
                        // Moving part of a column helps only if it exposes a card for a
                        // foundation, clears the column while a king is available, or moves the
                        // first face-up card.
                        for(k=descm[i];k<ncm[i];k++) {
                            if(cartam[i][k].valor==cartam[j][ncm[j]-1].valor-1) {
                                if(cartam[i][k].palo>2 || cartam[j][ncm[j]-1].palo>2) {
                                    if(cartam[i][k].palo<3||cartam[j][ncm[j]-1].palo<3) {
                                        if(k>0 && cartam[i][k-1].valor==maxf[cartam[i][k-1].palo-1]+1) end=false;
                                        if(k==0 && rey) end=false;
                                        if(k==descm[i]) end=false;
                                        if(!end && recc==-1 && recm==-1 && actualizarrec) {
                                            recm = i;
                                            recc = k;
                                            recd = j;
                                        }
                                    }
                                }
                            }
                        }
                    } else if(rey) end=false;
                }
            }
        }
        // Taking a foundation's top card back onto column j helps only if a lower card of opposite
        // colour is waiting to go on it.
        for(i=0;i<4;i++) {
            if(maxf[i]>2) {
				for(j=0; j < 7; j++) {
					if(ncm[j] > 0) {
						if (maxf[i] == ncmTopValor(j) - 1) {
							if (i + 1 <= 2 || cartam[j][ncm[j] - 1].palo <= 2) { //si son opuestos colores
								if (i + 1 >= 3 || cartam[j][ncm[j] - 1].palo >= 3) {
									for (l = 0; l < 7; l++) { //recorremos las columnas 
										for (k = descm[l]; k < ncm[l]; k++) {
											if (cartam[l][k].valor == maxf[i] - 1
													&& (cartam[l][k].palo > 2 || i + 1 > 2) //si son opuestos colores
													&& (cartam[l][k].palo < 3 || i + 1 < 3)) {
												if (k > 0) {
													if (k != descm[l]) {
														if (cartam[l][k].palo - 1 != i) {
															if (cartam[l][k - 1].valor == maxf[cartam[l][k - 1].palo - 1] + 1) {
																end = false;
															}
														}
													} else end = false;
												}
												if (k == 0 && rey) {
													end = false;
												}
											}
										}
									}
									if (maxf[i] > 3) {
										for (l = ncartas; l < pbaraja; l++) {
											if (dartrio && l != pbaraja - 1 && (l - ncartas) % 3 != 0) continue;
											if (carta[l].valor == maxf[i] - 1
													&& (carta[l].palo > 2 || i + 1 > 2) //si son opuestos colores
													&& (carta[l].palo < 3 || i + 1 < 3)) {
												end = false;
											}
										}
										for (l = 0; l < ncdes; l++) {
											if ((vegas && (!dartrio || vuelta == 3) || (dartrio && (l + 1) % 3 != 0)) && l != ncdes - 1) continue;
											if (cardes[l].valor == maxf[i] - 1
													&& (cardes[l].palo > 2 || i + 1 > 2) //si son opuestos colores
													&& (cardes[l].palo < 3 || i + 1 < 3)) {
												end = false;
											}
										}
									}
									for (l = 0; l < 7; l++) {
										if (ncm[l] > 0 && j != l && maxf[i] == cartam[l][ncm[l] - 1].valor && (i + 1 <= 2 && cartam[l][ncm[l] - 1].palo <= 2 || i + 1 >= 3 && cartam[l][ncm[l] - 1].palo >= 3)) {
											end = false;
										}
									}
									for (l = 0; l < 4; l++) {
										if (maxf[l] == maxf[i] - 1 && maxf[l] > 2 && (i + 1 > 2 || l + 1 > 2) && (i + 1 < 3 || l + 1 < 3)) {
											end = false;
										}
									}
									if (!end && recc == -1 && recm == -1 && actualizarrec) {
										recm = (i + 1) * 100;
										recc = -1;
										recd = j;
									}
								}
							}
						}
					} else {
						// A king on a complete foundation can go to an empty column; that helps if
						// an opposite-coloured queen is available.
						if(maxf[i]==pbaraja/4) {
							boolean mfrey = false;
							for (l = ncartas; l < pbaraja; l++) {
								if (dartrio && l != pbaraja - 1 && (l - ncartas) % 3 != 0) continue;
								if(carta[l].valor==pbaraja/4-1
										&&(carta[l].palo>2 || i+1>2) //si son opuestos colores
										&&(carta[l].palo<3||i+1<3)) mfrey=true;
							}
							for(l=0;l<ncdes;l++) {
								if((vegas && (!dartrio || vuelta==3) || (dartrio && (l+1)%3!=0)) && l!=ncdes-1) continue;
								if(cardes[l].valor==pbaraja/4-1
										&&(cardes[l].palo>2 || i+1>2) //si son opuestos colores
										&&(cardes[l].palo<3 ||i+1<3)) mfrey=true;
							}
							for(l=0;l<7;l++) {
								if(ncm[l]>0 && cartam[l][descm[l]].valor==maxf[i]-1
										&&(cartam[l][descm[l]].palo>2 || i+1>2) //si son opuestos colores
										&&(cartam[l][descm[l]].palo<3||i+1<3)) mfrey=true;
							} if(mfrey) end = false;
							for(l=0;l<7;l++) {
								if(ncm[l]>0 && j != l && maxf[i]==cartam[l][ncm[l]-1].valor){
									if(i+1<=2 && cartam[l][ncm[l]-1].palo<=2 || i+1>=3 && cartam[l][ncm[l]-1].palo>=3) {
										end = false;
									}
								}
							}
							for(l=0;l<4;l++) {
								if(maxf[l]==maxf[i]-1) {
									if(i+1<=2 && l+1<=2 || i+1>=3 && l+1>=3) end = false;
								}
							} if(!end && recc==-1 && recm==-1 && actualizarrec ) {
								recm = (i + 1) * 100;
								recc = -1;
								recd = j;
							}
						}
					}
				}
            }
        }
        // The no-moves dialog is only shown on a real end check, never while a hint is being
        // computed.
        if(!actualizarrec) {
            if (end) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.pierdespartida))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // "Yes" continues by recycling the waste into the stock, but only
                                // when the stock is empty and the rules allow a redeal.
                                if(ncartas==pbaraja && ncdes>0){
                                    if(!vegas || (dartrio && vuelta!=3))
                                        pasamonton();
                                }
                            }
                        });
                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ganpar(suma,false);
                        salir();
                    }
                });
                alertDialog = builder.create();
                // Showing a dialog on an activity that is closing would fail, so it is skipped.
                if (!isFinishing()) alertDialog.show();
            }
        }
        return end;
    }

    private void borrasel() {
		int i;
		if(selm!=-1 && selc!=-1) {
		    for (i = selc; i < ncm[selm]; i++) setBackgroundEmpty(Icartasm[selm][i]);
        } else if(selm!=-1) setBackgroundEmpty(Icartasf[selm/100-1]);
		else if(selc==10) setBackgroundEmpty(Idescusup);
		selm = selc = -1;
    }

	private void borrarec() {
        int i;
		if(recm!=-1 && recc!=-1) {
		    for(i=recc;i<ncm[recm];i++) {
		        setBackgroundEmpty(Icartasm[recm][i]);
            }
        } else if(recm!=-1) {
            setBackgroundEmpty(Icartasf[recm/100-1]);
        } else if(recc==10) {
            setBackgroundEmpty(Idescusup);
        } else {
            // A hint with no column, foundation or waste source points at the stock.
            setBackgroundEmpty(Imontonsup);
        }
		// recd below 10 is a column, and an empty column highlights its first slot. 100 or more is
		// a foundation.
		if(recd>=0 && recd<10) {
            if(ncm[recd] > 0) setBackgroundEmpty(Icartasm[recd][ncm[recd]-1]);
            else setBackgroundEmpty(Icartasm[recd][0]);
        } else if(recd>=100) {
            setBackgroundEmpty(Icartasf[recd/100-1]);
        }
		recm = recc = recd = -1;
	}

    /**
     * Auto-moves every playable card to the foundations. The waste top is tried first, then the
     * columns are swept until a full pass moves nothing.
     */
    private void ad1() {
        boolean end, end2;
        int i;
        int cont=0;
        boolean quitartrio = false;
        borrarec();
        borrasel();
        do {
            end = false;
            if(ncdes>0) {
                i = cardes[ncdes-1].palo;
                if (cardes[ncdes-1].valor==maxf[i-1]+1) {
                    end = true;
                    cont++;
                    // cont numbers the moves of this batch so they can be undone as one group.
                    undo = new tundo(1002, 1999 + i, cont, false, 10, ctrio, undo);
                    maxf[i-1]++;
                    ncdes--;
                    if(ctrio>0) this.ctrio--;
                    else quitartrio = true;
                    movs++;
                    if(vegas) puntos+=5;
                    else puntos+=10;
                }
            }
            do {
                end2 = false;
                for (i = 0; i < 7; i++) {
                    if (ncm[i] > descm[i] && ncm[i] > 0) {
                        if (cartam[i][ncm[i] - 1].valor == maxf[cartam[i][ncm[i] - 1].palo - 1] + 1) {
                            end = true;
                            end2 = true;
                            cont++;
                            // desc marks that the card removed was the last face-up card over
                            // hidden ones, so undo can flip the new top back.
                            undo = new tundo(i * 100, 1999 + cartam[i][ncm[i] - 1].palo, cont,  ncm[i]-1==descm[i] && descm[i]>0, 10, -1, undo);
                            maxf[cartam[i][ncm[i] - 1].palo - 1]++;
                            ncm[i]--;
                            movs++;
                            if(vegas) puntos+=5;
                            else puntos+=10;
                        }
                    }
                }
            } while(end2);
        } while((ctrio > 1 || !quitartrio) && end);
        if(cont>0) {
            for (i = 0; i < 7; i++) {
                // A column whose face-up cards are all gone turns over its next hidden card, worth
                // 5 points outside Vegas.
                if(ncm[i]==descm[i] && descm[i]>0) {
                    this.descm[i]--;
                    if(!vegas) puntos+=5;
                }
            }
            dcardes();
            partida();
            psonido(R.raw.baza);
            dcarf(true);
            // An end check only makes sense once the stock is empty and either no redeal is left
            // or the waste is empty.
            if(ncartas==pbaraja && ((vegas && (!dartrio || vuelta==3)) || ncdes==0)){
                esfinal(false,true);
            }
        }
        dcarmes();
    }

    public boolean montonfinal(int posm, int posc, int posf, boolean animacion) {
		// Only a column's top card can go up, and only onto the foundation one value below it.
		if(cartam[posm][posc].valor==maxf[posf]+1 && posc==ncm[posm]-1) {
			undo = new tundo(posm * 100, posf + 2000, 1, posc == descm[posm] && descm[posm]>0, -1, -1, undo);
            maxf[posf]++;
            movs++;
            if(vegas) puntos+=5;
            else puntos+=10;
            psonido(R.raw.baza);
            // Cutting the column length to posc removes the card just moved.
            ncm[posm] = posc;
            if(posc==descm[posm] && descm[posm]>0) {
                this.descm[posm]--;
                if(!vegas) puntos+=5;
            } if(subirauto) ad1();
            dcarmes();
            dcarf(true);
            if(ncartas==pbaraja && ((vegas && (!dartrio || vuelta==3)) || ncdes==0)){
                esfinal(false,true);
            }
            return true;
        } else if(animacion) {
			psonido(R.raw.error);
		}
		return false;
    }

    /**
     * Expects selm to be a column index. The foundation is picked from the selected card's suit.
     */
    private boolean ad2(boolean animacion) {
        int f;
		if(ncm[selm]>0) {
		    for(int j=selc;j<ncm[selm];j++) {
                setBackgroundEmpty(Icartasm[selm][j]);
            }
            f = cartam[selm][selc].palo -1;
			return montonfinal(selm,selc,f,animacion);
		} else return false;
    }

	private void ad3() {
		psonido(R.raw.error);
		setBackgroundEmpty(Icartasf[selm/100-1]);
	}

	/**
	 * Expects a non-empty waste; the top card is read without a check.
	 */
	private boolean ad4(boolean animacion) {
		int f = cardes[ncdes-1].palo -1;
		if(cardes[ncdes-1].valor==maxf[f]+1) {
		    selc = -1;
		    undo = new tundo(1002, 1999 + cardes[ncdes-1].palo, 1, false, 10, ctrio, undo);
            maxf[f]++;
            movs++;
            if(vegas) puntos+=5;
            else puntos+=10;
            psonido(R.raw.baza);
            ncdes--;
            if(ctrio>0) this.ctrio--;
            if(subirauto) ad1();
            dcardes();
            dcarf(true);
            if(ncartas==pbaraja && ((vegas && (!dartrio || vuelta==3)) || ncdes==0)){
                esfinal(false,true);
            }
			return true;
        } else if(animacion) {
			psonido(R.raw.error);
		}
		return false;
    }

}
