package com.selbeno.solitario;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {

    boolean subirauto;
    int pbaraja = 52;
    int[] maxf = new int[4];
    tcarta[] cardes;
    tcarta[][] cartam;
    int[] cartafx;
    int[][] cartamx;
    int[] cartafy;
    int[][] cartamy;
    int ncartas;
    int[] ncm;
    int[] descm;
    ImageView[][] Icartasm;
    ImageView[] Icartasf;
    ImageView Idescusup;
    ImageView Imover;
    int cpad;
    int anchoc;
    int altoc;
    int cardesx;
    int cardesy;
    int ncdes;
    int selm;
    int selc;
    Bitmap[] bgrayf;
    int mov;
    boolean vegas;
    boolean dartrio;
    int vuelta;
    /**
     * One undo record per move, linked through ant to the previous head so the records form a
     * stack; ad4 pushes by passing the current undo as ant.
     */
    public class tundo {
        int de, a, num, puntos;
        boolean desc;
        int ctrio;
        tundo ant;

        public tundo(int de, int a, int num, boolean desc, int puntos, int ctrio, tundo ant) {
            this.de = de;
            this.a = a;
            this.num = num;
            this.ctrio = ctrio;
            this.desc = desc;
            this.puntos = puntos;
            this.ant = ant;
        }
    }
    tundo undo;
    long antt;
    int antid;
    float antx;
    float anty;
    float posx;
    float posy;
    int movs;
    int puntos;
    int tiempo;
    int ctrio;
    boolean ordenadas;
    boolean dclickesc;
    boolean dclickfinal;
    boolean uclick;
    boolean movida;

    /**
     * Rejects a drag that started on a foundation. selm holds (foundation index + 1) * 100 here,
     * so selm / 100 - 1 recovers the index, e.g. 300 gives foundation 2.
     */
    private void ad3() {

        psonido(R.raw.error);
        setBackgroundEmpty(Icartasf[selm / 100 - 1]);
    }

    /**
     * Moves the top waste card to its foundation when its valor is exactly one above that suit's
     * maxf entry. Suits run 1 to 4, hence the palo - 1 index. sub decides whether a refusal plays
     * the error sound.
     */
    private boolean ad4(boolean sub) {

        if (cardes[ncdes-1].valor == maxf[cardes[ncdes-1].palo -1 ] + 1) {

            selc = -1;
            // Records the move before maxf and ncdes change, so the undo entry sees the state it
            // must restore.
            undo = new tundo(1002, cardes[ncdes - 1].palo - 1 + 2000, 1, false, 10, ctrio, undo);
            maxf[cardes[ncdes-1].palo-1]++;
            movs++;
            if (vegas)
                puntos+=5;
            else
                puntos+=10;
            psonido(R.raw.baza);
            ncdes--;
            if (ctrio>0)
                ctrio--;
            if (subirauto) {
                ad1();
            }
            dcardes();
            dcarf(true);
            // The end check runs only once ncartas equals pbaraja. In Vegas mode it also needs
            // dartrio off or vuelta at 3; otherwise it needs an empty waste.
            if (ncartas==pbaraja && (vegas && (!dartrio || vuelta==3) || ncdes==0))
                esfinal(false, true);
            return true;

        }
        else {
            if (sub)
                psonido(R.raw.error);
            return false;
        }

    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int codr = -1;
        int codc;
        int s;
        boolean u = true;

        boolean ok;
        int limtoc = 3;
        Bitmap bm;

        // Multi-touch gestures are swallowed so a second finger cannot start a drag or a tap.
        if (event.getPointerCount() > 1){
            return true;
        }

        // touch tolerance in pixels, at least 3
        if (getResources().getDisplayMetrics().xdpi*.03+1>limtoc)
            limtoc=(int)(getResources().getDisplayMetrics().xdpi*.03+1);

        // Touches on the empty layout never start a drag. They only arm the double-tap timer, and
        // a second tap within 300 ms calls ad1.
        if (event.getAction()==MotionEvent.ACTION_DOWN && v.getId() == R.id.LayoutP) {
            if (event.getEventTime()-antt<300 && antid==R.id.LayoutP) {
                if (uclick || dclickfinal)
                    ad1();
            }
            antt = event.getEventTime();
            antid = R.id.LayoutP;
            movida = false;
            ordenadas = false;
            antx = event.getX();
            anty = event.getY();
            return true;
        }

        // View ids encode the source: column * 100 + card index below 1000, 1002 for the waste
        // top, 2000 + index for foundations.
        if (event.getAction()==MotionEvent.ACTION_DOWN) {
            if (event.getEventTime()-antt<300 && antid==v.getId() && !movida) {
                // double tap on a card
                if (mov != -1) {
                    if (movida) {
                        if (mov < 1000)
                            Icartasm[mov / 100][mov - mov / 100 * 100].setVisibility(View.VISIBLE);
                        else if (mov == 1002)
                            Idescusup.setVisibility(View.VISIBLE);

                        Imover.setVisibility(View.GONE);
                    }
                    mov = -1;
                }

                if (dclickfinal || dclickesc) {
                    borrasel();
                    borrarec();
                    ordenadas = true;
                    if (v.getId() < 1000) {
                        selm = v.getId() / 100;
                        if (ncm[selm]>0)
                            selc = v.getId() - selm*100;
                        else
                            selm = -1;
                    }
                    else if (v.getId() == 1002 || v.getId() == 1003) {
                        selm = -1;
                        selc = 10;
                    }
                }

                ok=false;

                if (dclickfinal) {
                    if (selm != -1) {
                        if (selc != -1)
                            ok = ad2(false);
                        else
                            ad3();
                    } else if (selc == 10 && ncdes > 0) {
                        ok = ad4(false);
                    }
                }

                if (!ok && dclickesc) {

                    if (selm != -1) {
                        if (selc != -1) {
                            codr = -1;
                            int rm2 = ncm[selm]-1;
                            // Walks down from the top card while each card is one above the card
                            // over it and the two come from opposite suit groups (1-2 against
                            // 3-4). rm2 ends at the lowest card of that run, never below descm or
                            // selc.
                            for (int i = ncm[selm]-1; i >= Math.max(descm[selm], selc); i--) {

                                if (i==rm2-1 && cartam[selm][i].valor==cartam[selm][rm2].valor+1 && (cartam[selm][i].palo>2 || cartam[selm][rm2].palo>2) && (cartam[selm][i].palo<3 || cartam[selm][rm2].palo<3)) {
                                    rm2 = i;
                                }

                            }
                            ordenadas = true;
                            // The tapped card lies below the movable run, so nothing moves. ok is
                            // set so the shared error sound further down is not played a second
                            // time.
                            if (rm2 > selc) {
                                for (int i = selc; i < ncm[selm]; i++) // MARCAR
                                    setBackgroundEmpty(Icartasm[selm][i]);

                                psonido(R.raw.error);
                                ok = true;
                            }
                            else {
                                // Among columns whose top card accepts the selected card, the one
                                // with the fewest cards wins. Ties keep the lowest column index.
                                for (int i = 0; i < 7; i++) {
                                    if (ncm[i] > 0)  {
                                        if (cartam[selm][selc].valor == cartam[i][ncm[i] - 1].valor - 1 && (cartam[selm][selc].palo > 2 || cartam[i][ncm[i] - 1].palo > 2) && (cartam[selm][selc].palo < 3 || cartam[i][ncm[i] - 1].palo < 3)) {
                                            if (codr == -1 || ncm[i] < ncm[codr])
                                                codr = i;
                                        }
                                    }
                                }
                                // An empty column only takes a card whose valor is pbaraja / 4,
                                // which is 13 for a 52-card deck. The first empty column is used.
                                if (codr == -1) {
                                    for (int i = 0; i < 7; i++) {
                                        if (codr == -1 && (ncm[i] == 0) && cartam[selm][selc].valor == pbaraja / 4)
                                            codr=i;
                                    }
                                }
                                if (codr != -1) {
                                    muevemonton(selm,selc,codr,false);
                                    ok=true;
                                }
                            }

                        }
                    }
                    else if (selc == 10 && ncdes > 0) {
                        // Same target rule as for a tableau card, applied to the top waste card.
                        codr = -1;
                        for (int i = 0; i < 7; i++) {
                            if (ncm[i] > 0) {
                                if (cardes[ncdes-1].valor == cartam[i][ncm[i] - 1].valor - 1 && (cardes[ncdes-1].palo > 2 || cartam[i][ncm[i] - 1].palo > 2) && (cardes[ncdes-1].palo < 3 || cartam[i][ncm[i] - 1].palo < 3)) {
                                    if (codr == -1 || ncm[i] < ncm[codr])
                                        codr = i;
                                }
                            }
                        }
                        if (codr == -1) {
                            for (int i = 0; i < 7; i++) {
                                if (codr == -1 && (ncm[i] == 0) && cardes[ncdes-1].valor == pbaraja / 4)
                                    codr=i;
                            }
                        }
                        if (codr != -1) {
                            descumonton(codr, false);
                            ok=true;
                        }
                    }
                }

                if (dclickfinal || dclickesc) {
                    selc = -1;
                    selm = -1;
                    if (ok)
                        dcarmes();
                    else
                        psonido(R.raw.error);
                }

            }
            else {
                // start of a possible drag: build the image that follows the finger

                if (Build.VERSION.SDK_INT >= 21) {
                    Imover.setElevation(10);
                }
                movida = false;
                mov = v.getId();
                antx = event.getX();
                anty = event.getY();
                s = 0;

                bm = null;
                // s becomes the lowest card of the movable run on top of the column, found by the
                // same rule as the double-tap search. A press below it cancels the drag.
                if (mov < 1000) {
                    if (ncm[mov/100]>0)
                        s = ncm[mov/100] - 1;

                    for (int i = ncm[mov/100]-1; i >= Math.max(descm[mov/100],mov-mov/100*100); i--) {
                        if (i == s - 1 && cartam[mov / 100][i].valor == cartam[mov / 100][s].valor + 1 && (cartam[mov / 100][i].palo > 2 || cartam[mov / 100][s].palo > 2) && (cartam[mov / 100][i].palo < 3 || cartam[mov / 100][s].palo < 3))
                            s--;

                    }

                    if (ncm[mov/100]==0 || mov-mov/100*100<s) {
                        mov=-1;

                    }
                    else {
                        posx = cartamx[mov/100][mov-mov/100*100];
                        posy = cartamy[mov/100][mov-mov/100*100];
                        // The drag image is tall enough for one card plus the vertical spread from
                        // card s to the top card. For example, altoc 100 and offsets 40 to 100
                        // give 160 pixels.
                        bm = Bitmap.createBitmap(anchoc, altoc + cartamy[mov/100][ncm[mov/100]-1] - cartamy[mov/100][s], Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bm);
                        for (int i = s; i <= ncm[mov / 100] - 1; i++) {
                            Bitmap bmc = bitcarta(cartam[mov / 100][i].palo, cartam[mov / 100][i].valor);
                            canvas.drawBitmap(bmc, 0, cartamy[mov / 100][i] - cartamy[mov / 100][s], new Paint());
                        }
                    }
                }
                else if (mov==1002) {
                    if (ncdes==0){
                        mov=-1;
                    }
                    else {
                        posx = cardesx;
                        posy = cardesy;
                        bm = bitcarta(cardes[ncdes - 1]);
                    }

                }
                else if (mov>=2000) {
                    if (maxf[mov-2000]==0){
                        mov=-1;
                    }
                    else {
                        posx = cartafx[mov - 2000];
                        posy = cartafy[mov - 2000];
                        bm = bitcarta(mov - 2000 + 1, maxf[mov - 2000]);
                    }
                }
                else {
                    mov=-1;
                }

                if (mov!=-1) {
                    Imover.getLayoutParams().width = bm.getWidth();
                    Imover.getLayoutParams().height = bm.getHeight();
                    Imover.setImageBitmap(bm);
                    RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) Imover.getLayoutParams());

                    params.setMargins((int) posx + cpad, (int) posy + cpad, 0, 0);
                }
                ordenadas = false;
            }
            antt = event.getEventTime();
            antid = v.getId();
        }
        else {

            if (event.getAction()==MotionEvent.ACTION_MOVE && mov!=-1) {
                if (mov>=0) {
                    // The drag only becomes visible once the finger passes limtoc, so a plain tap
                    // leaves the cards in place.
                    if (!movida && (Math.abs(event.getX()-antx)>limtoc || Math.abs(event.getY()-anty)>limtoc)) {
                        Imover.setVisibility(View.VISIBLE);
                        borrarec();
                        borrasel();
                        if (mov<1000) {
                            for (int i = mov - mov / 100 * 100; i < ncm[mov / 100]; i++) {
                                if (i>0)
                                    Icartasm[mov/100][i].setVisibility(View.GONE);
                            }
                            // The bottom card of a column is shown as the gray image rather than
                            // hidden, so the empty column stays drawn.
                            if (mov - mov / 100 * 100 == 0)
                                Icartasm[mov / 100][0].setImageResource(R.drawable.gray);
                        }
                        else if (mov==1002) {
                            Idescusup.setVisibility(View.GONE);
                        }
                        else if (mov>=2000) {
                            // A foundation that held one card shows the gray background. Otherwise
                            // it shows the next lower card of that suit.
                            if (maxf[mov - 2000] == 1) {
                                Icartasf[mov - 2000].setImageBitmap(bgrayf[mov - 2000]);
                            } else {
                                Icartasf[mov - 2000].setImageBitmap(bitcarta(mov - 2000 + 1, maxf[mov - 2000] - 1));
                            }
                        }
                        movida = true;
                    }

                    posx += event.getX() - antx;
                    posy += event.getY() - anty;
                    ((RelativeLayout.LayoutParams) Imover.getLayoutParams()).setMargins((int) posx, (int) posy + cpad, 0, 0);
                    RelativeLayout L = (RelativeLayout) findViewById(R.id.LayoutP);
                    L.requestLayout();
                    L.invalidate();
                }
                // The anchor moves on every move event, so posx and posy take per-event deltas.
                antx = event.getX();
                anty = event.getY();
                return true;
            }

            if (event.getAction()==MotionEvent.ACTION_UP) {
                if (mov != -1) {
                    if (movida) {
                        codr = 10;
                        Imover.setVisibility(View.GONE);
                        if (mov<1000) {
                            // codc and codr are set to what click expects in selm and selc. Waste
                            // keeps codr 10, matching the selc 10 used for the waste on double
                            // tap. A foundation gets codc (index + 1) * 100 and codr -1.
                            codc = mov / 100;
                            codr = mov-codc *100;
                        }
                        else if (mov==1002)
                            codc = -1;
                        else if (mov>=2000){
                            codc = ((mov-2000) + 1) * 100;
                            codr = -1;
                        }
                        else {
                            codr = -1;
                            codc = -1;
                        }
                        u=true;
                        // dropped on a foundation
                        for (int a = 0; a < 4 && u; a++) {
                            // A drop hits a target when the dragged card's left edge lies in the
                            // target's left half or its right edge lies in the right half, tested
                            // the same way vertically.
                            if (posx>cartafx[a] && posx<cartafx[a]+cpad+anchoc/2 || posx+anchoc+cpad*2>cartafx[a]+cpad+anchoc/2 && posx+anchoc+cpad*2<cartafx[a]+anchoc+cpad*2) {
                                if (posy>cartafy[a] && posy<cartafy[a]+cpad+altoc/2 || posy+altoc+cpad*2>cartafy[a]+cpad+altoc/2 && posy+altoc+cpad*2<cartafy[a]+altoc+cpad*2) {
                                    if (mov==1002 || mov<1000) {
                                        selm = codc;
                                        selc = codr;
                                        click(a +2000);
                                        u=false;
                                    }
                                    else if (mov-2000 != a)
                                        psonido(R.raw.error);
                                }
                            }
                        }
                        // dropped on a tableau column
                        for (int i = 0; i < 7; i++) {
                            // The source column is skipped. For a foundation source codc is at
                            // least 100, so no column is skipped.
                            if (i != codc && u) {
                                int j;
                                // An empty column is hit-tested at the position of its first card
                                // slot.
                                if (ncm[i]==0)
                                    j = 0;
                                else
                                    j = ncm[i]-1;
                                if (posx>cartamx[i][j] && posx<cartamx[i][j]+cpad+anchoc/2 || posx+anchoc+cpad*2>cartamx[i][j]+cpad+anchoc/2 && posx+anchoc+cpad*2<cartamx[i][j]+anchoc+cpad*2) {
                                    if (posy>cartamy[i][j] && posy<cartamy[i][j]+cpad+altoc/2 || posy+altoc+cpad*2>cartamy[i][j]+cpad+altoc/2 && posy+altoc+cpad*2<cartamy[i][j]+altoc+cpad*2) {

                                        selm = codc;
                                        selc = codr;
                                        click(i*100 +i);
                                        u=false;
                                    }
                                }
                            }
                        }
                        // No target took the drop, so the source is redrawn as it was before the
                        // drag.
                        if (u) {
                            if (mov<1000) {
                                dcarmes();
                            }
                            else if (mov==1002) {
                                Idescusup.setVisibility(View.VISIBLE);
                            }
                            else {
                                Icartasf[mov - 2000].setImageBitmap(bitcarta(mov - 2000 + 1, maxf[mov - 2000]));
                            }
                        }

                    }
                    mov = -1;
                }
                // This is a press with no drag and no double-tap action. A swipe still counts as a
                // click only on view 1001. A press longer than 700 ms since the down event becomes
                // a long click.
                if (!ordenadas && !movida) {
                    if (Math.abs(event.getX()-antx)>limtoc || Math.abs(event.getY()-anty)>limtoc) {
                        if (v.getId()==1001)
                            v.performClick();
                    }
                    else {
                        if (event.getEventTime() - antt > 700)
                            v.performLongClick();
                        else
                            v.performClick();
                    }
                }
                movida = false;
            }
        }

        return true;
    }

    public void nuevo(boolean aleat) {
        // In Vegas mode the score starts at -52, so each card later placed on a foundation (5
        // points in ad4) earns part of it back.
        if (vegas)
            puntos = -52;
        else
            puntos = 0;
        movs = 0;
        tiempo = 0;
        vuelta = 1;
        nuevo3(!aleat);
    }
}
