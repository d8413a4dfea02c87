package com.selbeno.solitario;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import java.util.TimerTask;

public class Activity1SL extends recordutilsSL implements MediaPlayer.OnPreparedListener,
        View.OnClickListener, View.OnTouchListener {
    int puntos;
    int tiempo;
    int movs;
    /**
     * maxf[p] is the top value on foundation p, which only takes palo p+1; 0 means empty,
     * pbaraja/4 means complete.
     */
    int[] maxf = new int[4];

    int vuelta;
    int ctrio;
    boolean subirauto;
    public class tcarta {
        int valor;
        int palo;
        public tcarta(int v, int p) {
            valor = v;
            palo = p;
        }
        public String getbitmapname() {
            return getbitmapname2(palo, valor);
        }
    }
    int pbaraja = 52;
    tcarta[] carta = new tcarta[pbaraja];
    int selc;
    int selm;
    /**
     * 24 = 52 − 28: the cards left for stock and waste after dealing 1+2+…+7 = 28 cards to the
     * seven piles.
     */
    tcarta[] cardes = new tcarta[52-28];
    tcarta[][] cartam;
    int[] ncm;
    int[] descm;

    ImageView Idescusup;
    ImageView[][] Icartasm;
    ImageView[] Icartasf;
    boolean demostracion;
    boolean vegas;
    boolean dartrio, pnuevo;
    int ncdes;
    int ncartas;
    boolean vpalos;
    boolean uclick;
    /**
     * Undo record, chained newest first through ant. de and a use the view-id codes: m*100 for a
     * pile, 1002 for the waste, 2000+p for a foundation.
     */
    public class tundo {
        int de, a, num;
        int ctrio;
        boolean desc;
        int puntos;
        tundo ant;
        public tundo(int f, int t, int n, boolean d, int p, int c, tundo pre) {
            de = f;
            a = t;
            num = n;
            ctrio = c;
            desc = d;
            puntos = p;
            ant = pre;
        }
    }
    tundo undo;

    public void descumonton(int m, boolean ca) {
        if (ncdes > 0) {
            selc = -1;
            // pbaraja/4 is the highest value (13 with 52 cards). The two palo tests together
            // require one card in palo 1–2 and the other in 3–4, so colours alternate.
            if ((ncm[m] == 0 && (cardes[ncdes-1].valor == pbaraja/4))//monton vacio: solo admite rey
            || (ncm[m] > 0 && cartam[m][ncm[m]-1].valor == (cardes[ncdes-1].valor)+1
                && (cartam[m][ncm[m]-1].palo <= 2 || cardes[ncdes-1].palo <= 2)
                && (cartam[m][ncm[m]-1].palo >= 3 || cardes[ncdes-1].palo >= 3))) {
                // Built before ncdes and ctrio change, so it keeps the ctrio from before the move.
                undo = new tundo(1002, m*100, 1, false, 5, ctrio,undo);
                cartam[m][ncm[m]] = cardes[ncdes-1];
                ncdes--;
                if (ctrio > 0) ctrio--;
                psonido(R.raw.echar);
                ncm[m]++;
                dcarmes();
                movs++;
                if (!vegas) puntos = puntos + 5;
                partida();
                if (subirauto) ad1();
                // Same end-of-game test after every move: in Vegas it needs single-card draw or
                // the third pass, otherwise an empty waste.
                if (ncartas == pbaraja && ((vegas && (!dartrio || vuelta == 3)) || ncdes == 0))
                    esfinal(false, true);
            }
            else {
                if (ca) psonido(R.raw.error);
                setBackgroundEmpty(Idescusup);
            }
            dcardes();
        }
    }

    /**
     * Moves the top card of foundation pila back onto pile m, at a score penalty.
     */
    public void finalmonton(int pila, int m) {//m=destino
        if ((ncm[m] == 0 && maxf[pila] == pbaraja / 4)
        || (ncm[m] > 0 && cartam[m][ncm[m]-1].valor == maxf[pila]+1
                && (cartam[m][ncm[m]-1].palo > 2 || pila+1 > 2) && (cartam[m][ncm[m]-1].palo < 3 || pila+1 < 3))) {
            // A foundation keeps only a count, so the card object is looked up in the full deck by
            // palo and value.
            for (int i = 0; i < pbaraja; i++) {
                if (carta[i].palo == pila+1 && carta[i].valor == maxf[pila])
                    cartam[m][ncm[m]] = carta[i];
            }
            if (vegas)
                undo = new tundo(2000+pila, m*100, 1, false, (puntos < 15 ? puntos : 15), -1,undo);
            else
                undo = new tundo(2000+pila, m*100, 1, false, (puntos < 15 ? puntos : 15), -1,undo);
            ncm[m]++;
            psonido(R.raw.echar);
            maxf[pila]--;
            movs++;
            if (vegas) puntos = puntos - 5;
            else puntos = puntos - 15;
            if (puntos < 0 && !vegas) puntos = 0;
            partida();
            if (ncartas == pbaraja && ((vegas && (!dartrio || vuelta == 3)) || ncdes == 0)) esfinal(false, true);
        }
        else psonido(R.raw.error);
        dcarf(false);
    }

    /**
     * num is a view id: pile*100+card index below 1000, 1001 the deck, 1002/1003 the waste, 2000+p
     * a foundation.
     */
    private void click(int num) {
        if (num < 1000) {//es del 0 al 999: monton
            int pcartam = num / 100;
            if ((selm != -1) && (pcartam != selm)) {//la fuente esta seleccionada
                if (selc != -1) muevemonton(selm, selc, pcartam, true);
                else {
                    // A selected foundation is held as selm = (p+1)*100, so this recovers p.
                    int p = selm/100-1;
                    setBackgroundEmpty(Icartasf[p]);
                    finalmonton(p, pcartam);
                }
                selm = -1;
                selc = -1;
                dcarmes();
            }
            else {
                // selm −1 with selc 10 means the waste card is selected.
                if (selm == -1 && selc == 10) {//solo hay descmon
                    descumonton(pcartam, true);
                    return;
                }
                else if (selm == pcartam) {
                    int i;
                    if (selc < (num-selm*100))//se deseleccinan desde selc hasta aqui
                    for (i = selc; i < (num-selm*100); i++) setBackgroundEmpty(Icartasm[selm][i]);
                    selm = pcartam;
                }
                else selm = pcartam;
                if (ncm[pcartam] > 0) {
                    int i;
                    int j = selc;
                    selc = num-pcartam*100;
                    // descm[m] is the index of the first face-up card; a click below it snaps to
                    // that card, or deselects if it was already chosen.
                    if (selc < descm[pcartam]) {
                        if (j == descm[pcartam]) {
                            for (i = descm[pcartam]; i < ncm[selm]; i++)
                                setBackgroundEmpty(Icartasm[selm][i]);
                            selc = -1;
                            selm = -1;
                        }
                        else selc = descm[pcartam];
                    } else {
                        if (selc == j) {//la misma
                            for (i = selc; i < ncm[selm]; i++)
                                setBackgroundEmpty(Icartasm[selm][i]);//p.quitar seleccion
                            selc = -1;
                            selm = -1;
                        }
                    }
                    if (selc != -1)
                        for (i = selc; i < ncm[selm]; i++)
                            setBackgroundColor(Icartasm[selm][i], 0xFF0000FF);
                }
                else {//ncm[pcartam]=0
                    selm = -1;//deseleccionar
                    selc = -1;
                }
                dcarmes();
            }
        }
        else if (num == 1001) {//numero deck
        	// With all cards counted and the waste not empty, the game may be ended here; a new
        	// card is dealt only if esfinal returns false.
        	if (ncartas == pbaraja && ncdes > 0) {if (!esfinal(false, true)) 
        		pasamonton();
            } else pasamonton();
        }
        else if (num == 1002 || num == 1003) {//descmon
            if (selm != -1) {
            	if (selc != -1) {
                    for (int i = selc; i < ncm[selm]; i++)
                        setBackgroundEmpty(Icartasm[selm][i]);
                    dcarmes();
            	}
                else {
                	setBackgroundEmpty(Icartasf[selm/100-1]);
                }
                selm = -1;
            }
            if (selc == 10) {//deseleccionar
                setBackgroundEmpty(Idescusup);
                selc = -1;
            }
            else {
            	selc = 10;
            	setBackgroundColor(Idescusup, 0xFF0000FF);
            }
        }
        else {//es fuente
        	int p = num-2000;
        	if (selm != -1) {//selec
            	if (selc != -1) {//carta de monton
                    for (int i = selc; i < ncm[selm]; i++) setBackgroundEmpty(Icartasm[selm][i]);
                    // Unless vpalos is set, an ace goes to its own suit's foundation whichever one
                    // was clicked.
                    if (cartam[selm][selc].valor == 1 && (!vpalos)) p = cartam[selm][selc].palo-1;//as-> palo
                    if (((p == cartam[selm][selc].palo-1)
                    && (cartam[selm][selc].valor == (maxf[p]+1)) && (selc == ncm[selm]-1))) {
                        // desc marks that this move uncovers the face-down card below, so undo can
                        // turn it back.
                        tundo und = new tundo(selm*100, p+2000, 1, (selc == descm[selm] && descm[selm] > 0)?true:false,-1, -1,undo);
                        maxf[p]++;
                        psonido(R.raw.baza);
                        // Only the top card may go up, so setting the count to selc drops exactly
                        // that card.
                        ncm[selm] = selc;
                        if (ncm[selm] == descm[selm] && descm[selm] > 0) {
                            descm[selm]--;
                            if (!vegas) puntos = puntos + 5;
                        }
                        undo = und;
                        movs++;
                        if (vegas) puntos = puntos + 5;
                        else puntos = puntos + 10;
                        if (subirauto) ad1();
                        partida();
                        dcarf(true);

                        if (ncartas == pbaraja && ((vegas && (!dartrio || vuelta == 3)) || ncdes == 0)) esfinal(false, true);
                    }
                    else
                    	psonido(R.raw.error);
                    selm = -1;//-1,-1 deseleccion
                    selc = -1;
                    dcarmes();
            	}
                else {
                	if (selm/100-1 != p)
                        psonido(R.raw.error);
                	setBackgroundEmpty(Icartasf[selm/100-1]);
                	selm = -1;
                }
            }
            else {//SIN selec
            	if (selc == 10) {
                    if (ncdes > 0) {
                    	p = cardes[ncdes-1].valor == 1 && (!vpalos) ? cardes[ncdes-1].palo-1 : p;
                    	descufinal(p,true);
                    }
                }
                else {
                	if (maxf[p] > 0) {//selec = pinta
                		// (num−1999)*100 equals (p+1)*100, matching selm/100−1 elsewhere.
                		selm = (num-1999)*100;
                		selc = -1;
                		setBackgroundColor(Icartasf[p], 0xFF0000FF);
                	}
                }
            }
        }
    }
    /**
     * Needs ncdes > 0: cardes[ncdes−1] is read first. Returns true only if the card went up.
     */
    public boolean descufinal(int p, boolean ca) {
    	boolean brstatus = true;
    	if (p == cardes[ncdes-1].palo-1
    		&& cardes[ncdes-1].valor == maxf[p]+1) {
    		undo = new tundo(1002, 2000+p, 1, false, 10, ctrio,undo);
    		maxf[p]++;
    		psonido(R.raw.baza);
    		ncdes--;
    		if (ctrio > 0) ctrio--;
    		movs++;
    		if (vegas) puntos = puntos + 5;
    		else puntos = puntos + 10;
    		if (subirauto) ad1();
    		partida();
    		dcarf(true);
    		
    		if (ncartas == pbaraja && ((vegas && (!dartrio || vuelta == 3)) || ncdes == 0)) esfinal(false, true);
    	}
    	else {
    		if (ca) psonido(R.raw.error);
    		setBackgroundEmpty(Idescusup);
    		brstatus = false;
    	}
    	selc = -1;
    	dcardes();
    	return brstatus;
    }
    @Override
    public void onClick(View vista) {
        if (!demostracion && !pnuevo) {
            borrarec();
            if (uclick)
            {
				if (vista.getId() < 1000) {//monton
					int pcartam = vista.getId() / 100;
					if (ncm[pcartam] > 0) {
						int i = ncm[pcartam]-1;
						int n = vista.getId()-pcartam*100;
						// i baja hasta el inicio de la escalera que acaba en la ultima carta
						for(int j=(ncm[pcartam]-1); j >= descm[pcartam] && j >= n; j--) {
							if (j == i-1 && cartam[pcartam][j].valor == cartam[pcartam][i].valor + 1
							&& ((cartam[pcartam][j].palo > 2) || (cartam[pcartam][i].palo > 2))
							&& ((cartam[pcartam][j].palo < 3) || (cartam[pcartam][i].palo < 3)))
								i--;
						}
						// The clicked card lies under the run ending at the top card, so it cannot
						// move as a unit.
						if (i > n) {
							psonido(R.raw.error);
							return;
						}
						if (!montonfinal(pcartam, n, cartam[pcartam][n].palo-1, false)) {
							int pilucha = -1;
							// Among piles that accept the card, the one with the fewest cards
							// wins; an empty pile is used only when none accepts.
							for (int j = 0; j < 7; j++) {
								if ((ncm[j] > 0)	&& (cartam[pcartam][n].valor == cartam[j][ncm[j]-1].valor - 1)
								&& ((cartam[pcartam][n].palo > 2) || (cartam[j][ncm[j]-1].palo > 2))
								&& ((cartam[pcartam][n].palo < 3) || (cartam[j][ncm[j]-1].palo < 3))
								&& (pilucha == -1 || ncm[j] < ncm[pilucha]))
									pilucha = j;
							}
							for (int j = 0; j < 7; j++) {//para monton vacio
								if (ncm[j] == 0 && (pilucha == -1)) pilucha = j;
							}
							if (pilucha != -1) {
								muevemonton(pcartam, n, pilucha, true);
								dcarmes();
							}
							else {
								psonido(R.raw.error);
							}
						}
					}
				}
				else if (vista.getId() == 1001) click(1001);
				else if ((vista.getId() == 1002) || (vista.getId() == 1003)) {//descarte
					if ((ncdes > 0)
                    && (!descufinal(cardes[ncdes-1].palo-1, false))) {
						int pilucha = -1;
						for (int j = 0; j < 7; j++) {
							if ((ncm[j] > 0)	&& (cardes[ncdes-1].valor == cartam[j][ncm[j]-1].valor - 1)
							&& ((cardes[ncdes-1].palo > 2) || (cartam[j][ncm[j]-1].palo > 2))
							&& ((cardes[ncdes-1].palo < 3) || (cartam[j][ncm[j]-1].palo < 3))
							&& (pilucha == -1 || ncm[j] < ncm[pilucha]))
								pilucha = j;
						}
						for (int j = 0; j < 7; j++) {//para monton vacio
							if (ncm[j] == 0 && (pilucha == -1)) pilucha = j;
						}
						if (pilucha != -1) descumonton(pilucha, true);
						else psonido(R.raw.error);
					}
				}
				else if (vista.getId() >= 2000) {//fuente
					int vf = vista.getId()-2000;
					int pilucha = -1;
                    for (int j = 0; j < 7; j++){
						if (ncm[j] > 0) {
							// getId()−1999 is the foundation's palo, used in the same colour test
							// as for piles.
							if ((maxf[vf] == cartam[j][ncm[j]-1].valor - 1)
							&& ((vista.getId()-1999 > 2) || (cartam[j][ncm[j]-1].palo > 2))
							&& ((vista.getId()-1999 < 3) || (cartam[j][ncm[j]-1].palo < 3))
							&& (pilucha == -1 || ncm[j] < ncm[pilucha]))
								pilucha = j;
                        }
                    }
					for (int j = 0; j < 7; j++)//para monton vacio
						if (ncm[j] == 0 && (pilucha == -1)) pilucha = j;
					if (pilucha != -1) {
						finalmonton(vf, pilucha);
						dcarmes();
					}
					else {
						psonido(R.raw.error);
					}
				}
            }
            else click(vista.getId());
        }
    }
    public class ttirada {
        int caro;
        tcarta[] carm;
        boolean estar;
    	public ttirada(int ca, tcarta[] cr,boolean e) {
    	        caro = ca;
                carm = cr;
    	        estar = e;
    	}
    }

    class MyTimerTask extends TimerTask{
        @Override
        public void run() {
            // TimerTask runs off the UI thread, so the counter and the display are updated on it.
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    tiempo++;
                    // True only when tiempo is a multiple of 10: 20/10 gives 2 both ways, 25 gives
                    // 2 against 2.5. Outside Vegas this costs 2 points every 10 ticks, never below
                    // 0.
                    if (tiempo/10 == tiempo/10.) {
                        if (!vegas) {
							puntos = puntos - 2;
							if (puntos < 0) puntos = 0;
                        }
                    }
                    partida();
                }
            });
        }
    }

    private void JugDemo() {
    }
	protected void almacena(int m) {
	}
	public void mostrarmarc() {
	}
	public void puntos() {
	}
}
