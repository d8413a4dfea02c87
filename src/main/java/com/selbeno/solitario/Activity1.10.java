package com.selbeno.solitario;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import java.util.TimerTask;

/**
 * Board card views use id 100*pile+index (below 1000); 1001 is the stock, 1002 and 1003 the waste,
 * 2000+n foundation n. Undo records use the same codes.
 */
public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {

    boolean dartrio; //da a elegir entre 1 o 3 cartas
    public void puntos(){}
    int pbaraja = 52; //cartas de la baraja
    int ncartas; //en montones y en final
    int puntos;
    int[] maxf = new int[4]; //máximo en cada montón final (0=vacío)
    int ctrio; //en que carta del trio estamos
    boolean vegas;
    public void mostrarmarc(){}
    class MyTimerTask extends TimerTask {
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    tiempo++;
                    // cada 10 ticks se restan puntos
                    if ((double)(tiempo/10)==(double)tiempo/10){
                        if (vegas==false){
                            puntos-=2;
                            if (puntos<0){puntos=0;}
                        }
                    }
                    partida();
                }
            });
        }
    }
    public class tcarta{
        int valor;
        int palo;
        public String getbitmapname(){
            return getbitmapname2(palo,valor);
        }
        public tcarta(int valor,int palo){
            this.valor=valor;
            this.palo=palo;
        }
    }
    tcarta[] carta; //todas las cartas
    tcarta[] cardes; //montón de descubiertas
    ImageView Idescusup; //descubiertas
    int ncdes; //número de cartas descubiertas
    boolean demostracion; //modo demostración
    int selm; //monton seleccionado
    /**
     * While a foundation is selected, selm holds (foundation+1)*100, so 100 to 400, and selc stays
     * -1. This keeps it apart from pile numbers 0 to 6.
     */
    int selc; // es carta seleccionada; -1 = ninguna; 10 = descubiertas
    boolean uclick; //opción del usuario
    tcarta[][] cartam; //7 montones
    int[] ncm; //en cada montón num...
    int[] descm; //cartas tapadas de cada montón
    ImageView[][] Icartasm; //montones
    ImageView[] Icartasf; //finales
    boolean subirauto; //opción del usuario
    boolean vpalos; //opción del usuario
    tundo undo;
    int tiempo; //tiempo de partida
    /**
     * de and a use the view id codes: 1002 waste, 100*pile, 2000+foundation.
     */
    public class tundo{
        int de;
        int a;
        int num; //cantidad de cartas movidas
        boolean desc; //hay q descubrir
        int puntos; //puntos a esta jugada
        int ctrio; //ctrio anterior
        tundo ant;
        public tundo(int de,int a,int num,boolean desc,int puntos, int ctrio, tundo ant){
            this.de=de;
            this.a=a;
            this.num=num;
            this.ctrio = ctrio;
            this.desc=desc;
            this.puntos=puntos;
            this.ant=ant;
        }
    }

    public class ttirada{
        tcarta[] carm=new tcarta[8];
        int caro;
        boolean estar;

        public ttirada(int caro, tcarta[] carm,boolean estar){
            this.caro=caro;
            this.carm=carm;
            this.estar=estar;
        }
    }

    int movs; //movimientos
    int vuelta;

    /**
     * Moves the top waste card onto pile dest. It does nothing when the waste is empty.
     */
    public void descumonton(int dest, boolean sonido){
        if (ncdes>0){
            selc=-1;
            boolean vv=false;
            // Only a card of value pbaraja/4 (13 with 52 cards) may start an empty pile.
            if (ncm[dest]==0&&cardes[ncdes-1].valor==pbaraja/4){
                vv=true;
            }
            else{
                if (ncm[dest]>0&&cartam[dest][ncm[dest]-1].valor==cardes[ncdes-1].valor+1){
                    // These two tests together need one suit in 1–2 and the other in 3–4. The same
                    // pair of checks is used for every stacking rule below.
                    if (cartam[dest][ncm[dest]-1].palo>2||cardes[ncdes-1].palo>2){
                        if (cartam[dest][ncm[dest]-1].palo<3||cardes[ncdes-1].palo<3){
                            vv=true;}
                    }
                }
            }
            if (vv){
                // Stores 5 points so undo can take back the bonus added below.
                undo=new tundo(1002,100*dest,1,false,5,ctrio,undo);
                cartam[dest][ncm[dest]]=cardes[ncdes-1];
                ncdes--;
                // Taking from the waste moves the position inside the current trio back one, never
                // below 0.
                if (ctrio>0){ctrio--;}
                psonido(R.raw.echar);
                ncm[dest]++;
                dcarmes();
                movs++;
                if (vegas==false){puntos+=5;}
                partida();
                if (subirauto){
                    ad1();}
                // The end-of-game check runs after every successful move, with the same condition
                // each time.
                if (ncartas==pbaraja&&((vegas&&(dartrio==false||vuelta==3))||ncdes==0)){esfinal(false,true);}
            }
            else{
                if (sonido){psonido(R.raw.error);}
                setBackgroundEmpty(Idescusup);
            }
            dcardes();
        }
    }

    /**
     * Moves the top card of foundation dest back onto pile ori. It needs either an empty pile and
     * a top value of 13, or a pile top one higher than it in the other suit group.
     */
    public void finalmonton(int dest, int ori){
        boolean vv=false;
        if (ncm[ori]==0&&maxf[dest]==pbaraja/4){
            vv=true;
        }
        else{
            if (ncm[ori]>0&&cartam[ori][ncm[ori]-1].valor==maxf[dest]+1){
                if (cartam[ori][ncm[ori]-1].palo>2||dest+1>2){
                    if (cartam[ori][ncm[ori]-1].palo<3||dest+1<3){
                        vv=true;}
                }
            }
        }
        if (vv){
            // The card is taken from the full deck carta by suit and value, because the foundation
            // keeps only its top value in maxf.
            for (int acar=0;acar<pbaraja;acar++){
                if(carta[acar].palo==dest+1&&carta[acar].valor==maxf[dest]){
                    cartam[ori][ncm[ori]]=carta[acar];
                }
            }
            // Stores only the points actually removable. Outside vegas the score is floored at 0,
            // so with 9 points only 9 are taken and undo gives back 9.
            undo=new tundo(2000+dest,100*ori,1,false,Math.min(puntos,15),-1,undo);
            ncm[ori]++;
            psonido(R.raw.echar);
            maxf[dest]--;
            movs++;
            if (vegas){puntos-=5;}
            else{puntos-=15;}
            // Vegas scores may go negative; the normal score may not.
            if (puntos<0&&!vegas){puntos=0;}
            partida();
            if (ncartas==pbaraja&&((vegas&&(dartrio==false||vuelta==3))||ncdes==0)){esfinal(false,true);}
        }
        else{
            psonido(R.raw.error);
        }
        dcarf(false);
    }

    /**
     * Moves cards desc..top of pile ori onto pile dest, with cardm[ori][desc] as the card that
     * must fit.
     */
    public void muevemonton(int ori,int desc,int dest, boolean sonido){
        // Highlight is cleared first so it also goes away when the move is refused.
        for (int pint=desc;pint<ncm[ori];pint++){
            setBackgroundEmpty(Icartasm[ori][pint]);
        }
        boolean vv=false;
        if (ncm[dest]==0&&cartam[ori][desc].valor==pbaraja/4){
            vv=true;
        }
        else{
            if (ncm[dest]>0&&cartam[dest][ncm[dest]-1].valor==cartam[ori][desc].valor+1){
                if (cartam[dest][ncm[dest]-1].palo>2||cartam[ori][desc].palo>2){
                    if (cartam[dest][ncm[dest]-1].palo<3||cartam[ori][desc].palo<3){
                        vv=true;
                    }
                }
            }
        }
        if (vv){
            for (int i=desc;i<ncm[ori];i++){
                cartam[dest][ncm[dest]]=cartam[ori][i];
                ncm[dest]++;
            }
            // The flag is true when the moved run began at the first face-up card over face-down
            // ones. That move turns a new card up, and undo must cover it again.
            undo=new tundo(100*ori,100*dest,ncm[ori]-desc,desc==descm[ori]&&descm[ori]>0,-1,-1,undo);
            psonido(R.raw.echar);
            ncm[ori]=desc;
            if (desc==descm[ori]&&descm[ori]>0){
                descm[ori]--;
                if (vegas==false){puntos+=5;}
            }
            movs++;
            if (subirauto){
                ad1();}
            partida();
            if (ncartas==pbaraja&&((vegas&&(dartrio==false||vuelta==3))||ncdes==0)){esfinal(false,true);}
        }
        else{if (sonido){
            psonido(R.raw.error);
        }}
    }

    /**
     * Handles a tap in two-step mode. The first tap selects and highlights, the second one moves.
     */
    private void click(int pid){
        if (pid<1000){
            int dest;
            dest=pid/100;
            if (selm!=-1&&dest!=selm){
                if (selc!=-1){
                    muevemonton(selm,selc,dest, true);
                }
                else{
                    // Here selm holds a foundation selection, which is turned back into its index
                    // 0–3.
                    int fpalo=selm/100-1;
                    setBackgroundEmpty(Icartasf[fpalo]);
                    finalmonton(fpalo,dest);
                }
                selm=-1;
                selc=-1;
                dcarmes();
            }
            else if(selm==-1&&selc==10){
                descumonton(dest, true);
            }
            else{
                // When a card higher in the same pile is tapped, highlight is cleared between the
                // old start and the new one.
                if (selm==dest&&selc<pid-selm*100){
                    for (int i=selc;i<pid-selm*100;i++){
                        setBackgroundEmpty(Icartasm[selm][i]);
                    }
                }
                selm=dest;
                if (ncm[selm]>0){
                    int sc2=selc;
                    selc=pid-selm*100;
                    // Tapping a face-down card selects from the first face-up card. Tapping it
                    // again when that was already the selection clears it.
                    if (selc<descm[selm]){
                        if (sc2==descm[selm]){
                            for (int i=descm[selm];i<ncm[selm];i++){
                                setBackgroundEmpty(Icartasm[selm][i]);
                            }
                            selc=-1;selm=-1;
                        }
                        else{selc=descm[selm];}
                    }
                    else if(selc==sc2){
                        for (int i=selc;i<ncm[selm];i++){
                            setBackgroundEmpty(Icartasm[selm][i]);
                        }
                        selc=-1;selm=-1;
                    }
                    if(selc!=-1){
                        for (int i=selc;i<ncm[selm];i++){
                            Icartasm[selm][i].setBackgroundColor(Color.BLUE);
                        }
                    }
                }
                else{
                    selm=-1;
                    selc=-1;
                }
                dcarmes();}
        }
        else if (pid==1001){
            // With every card on piles or foundations and the waste not empty, the stock tap first
            // tries to end the game.
            if (ncartas==pbaraja&&ncdes>0){
                if (!esfinal(false,true)){pasamonton();}
            }
            else{pasamonton();}
        }
        else if (pid==1002||pid==1003){
            if (selm!=-1){
                if (selc!=-1){
                    for (int i=selc;i<ncm[selm];i++){
                        setBackgroundEmpty(Icartasm[selm][i]);
                    }
                    dcarmes();}
                else{
                    setBackgroundEmpty(Icartasf[selm/100-1]);}
                selm=-1;}
            if (selc==10){
                setBackgroundEmpty(Idescusup);
                selc=-1;

            }
            else{
                selc=10;
                Idescusup.setBackgroundColor(Color.BLUE);
            }
        }
        else{
            int dpalo=pid-2000;
            if (selm!=-1){
                if (selc!=-1){
                    for (int i=selc;i<ncm[selm];i++){
                        setBackgroundEmpty(Icartasm[selm][i]);
                    }
                    // Unless vpalos is set, an ace goes to the foundation of its own suit,
                    // whichever foundation was tapped.
                    if (cartam[selm][selc].valor==1&&vpalos==false){
                        dpalo=cartam[selm][selc].palo-1;
                    }
                    if (dpalo==cartam[selm][selc].palo-1&&cartam[selm][selc].valor==maxf[dpalo]+1){
                        // Only the top card of a pile may go to a foundation.
                        if (selc==ncm[selm]-1){
                            undo=new tundo(100*selm,2000+dpalo,1,selc==descm[selm]&&descm[selm]>0,-1,-1,undo);
                            maxf[dpalo]++;
                            psonido(R.raw.baza);
                            ncm[selm]=selc;
                            if (selc==descm[selm]&&descm[selm]>0){
                                descm[selm]--;
                                if (vegas==false){
                                    puntos+=5;}
                            }
                            movs++;
                            if(vegas){
                                puntos+=5;
                            }
                            else{
                                puntos+=10;
                            }
                            if (subirauto){
                                ad1();}
                            partida();
                            dcarf(true);
                            if (ncartas==pbaraja&&((vegas&&(dartrio==false||vuelta==3))||ncdes==0)){esfinal(false,true);}
                        }
                        else{
                            psonido(R.raw.error);}
                    }
                    else{
                        psonido(R.raw.error);
                    }
                    selm=-1;
                    selc=-1;
                    dcarmes();
                }
                else{
                    // Tapping a different foundation while one is selected just plays the error
                    // sound and clears the selection.
                    if (selm/100-1!=dpalo){
                        psonido(R.raw.error);}
                    setBackgroundEmpty(Icartasf[selm/100-1]);
                    selm=-1;
                }
            }
            else if (selc==10){
                if (ncdes>0){
                    if (cardes[ncdes-1].valor==1&&vpalos==false){
                        dpalo=cardes[ncdes-1].palo-1;
                    }
                    descufinal(dpalo,true);
                }
            }
            else{
                // An empty foundation (maxf 0) cannot be selected.
                if (maxf[dpalo]>0){
                    selm=(dpalo+1)*100;
                    selc=-1;
                    Icartasf[dpalo].setBackgroundColor(Color.BLUE);
                }
            }
        }
    }

    public boolean descufinal(int dpalo,boolean sonido){
        boolean correcto=false;
        if (dpalo==cardes[ncdes-1].palo-1&&cardes[ncdes-1].valor==maxf[dpalo]+1){
            undo=new tundo(1002,dpalo+2000,1,false,10,ctrio,undo);
            maxf[dpalo]++;
            psonido(R.raw.baza);
            ncdes--;
            if (ctrio>0){ctrio--;}
            movs++;
            if(vegas){
                puntos+=5;
            }
            else{
                puntos+=10;
            }
            if (subirauto){
                ad1();}
            partida();
            dcarf(true);
            if (ncartas==pbaraja&&((vegas&&(dartrio==false||vuelta==3))||ncdes==0)){esfinal(false,true);}
            correcto=true;
        }
        else{
            if (sonido){psonido(R.raw.error);}
            setBackgroundEmpty(Idescusup);
        }
        selc=-1;
        dcardes();
        return correcto;
    }

    /**
     * Taps are ignored in demo mode. With uclick each tap moves at once, without selection.
     */
    public void onClick(View v1) {
        if (!demostracion) {
            borrarec();
            if (uclick) {
                if(v1.getId()<1000){
                    int ori=v1.getId()/100;
                    if (ncm[ori]>0){
                        //puede haber escalera
                        int result;
                        int r2=v1.getId()-ori*100;
                        result=ncm[ori]-1;
                        // Walks down from the top card and stops at the first break in the run. It
                        // never goes below the first face-up card or the tapped index. Result ends
                        // as the start of the movable run.
                        for (int i=ncm[ori]-1;i>=Math.max(descm[ori],v1.getId()-ori*100);i--){
                            if (i==result-1&&cartam[ori][i].valor==cartam[ori][result].valor+1){
                                if (cartam[ori][i].palo>2||cartam[ori][result].palo>2){
                                    if (cartam[ori][i].palo<3||cartam[ori][result].palo<3){
                                        result=i;}
                                }
                            }
                        }
                        // The tapped card is not part of the movable run, for example a face-down
                        // card, since result is never below descm.
                        if (result>r2){
                            psonido(R.raw.error);
                            return;
                        }
                        else{
                            if (montonfinal(ori, r2, cartam[ori][r2].palo - 1, false)) {
                                return;
                            }
                            // Picks the shortest pile whose top is one higher and in the other
                            // suit group. An empty pile is used only when no such pile exists, and
                            // muevemonton still checks it.
                            int valenc = -1;
                            for (int i = 0; i < 7; i++) {
                                if (ncm[i] > 0) {
                                    if(cartam[ori][r2].valor==cartam[i][ncm[i]-1].valor-1){
                                        if (cartam[ori][r2].palo > 2 || cartam[i][ncm[i]-1].palo > 2) {
                                            if (cartam[ori][r2].palo < 3 || cartam[i][ncm[i]-1].palo < 3) {
                                                if ((valenc==-1)||(ncm[i]<ncm[valenc])){valenc = i;}
                                            }
                                        }
                                    }
                                }
                            }
                            for (int i=0;i<7;i++){
                                if (ncm[i]==0&&valenc==-1){valenc=i;}
                            }
                            if (valenc!=-1){
                                muevemonton(ori,r2,valenc,true);
                                dcarmes();
                            }
                            else{
                                psonido(R.raw.error);
                            }
                        }
                    }
                }
                else if (v1.getId()==1001){
                    click(1001);
                }
                else if(v1.getId()==1002||v1.getId()==1003){
                    if (ncdes>0){
                        // The foundation is tried silently first; only when that fails is a pile
                        // looked for.
                        if (descufinal(cardes[ncdes-1].palo-1,false)){return;}
                        int valenc = -1;
                        for (int i = 0; i < 7; i++) {
                            if (ncm[i] > 0) {
                                if (cardes[ncdes-1].valor==cartam[i][ncm[i]-1].valor-1 ){
                                    if (cardes[ncdes-1].palo > 2 || cartam[i][ncm[i]-1].palo > 2) {
                                        if (cardes[ncdes-1].palo < 3 || cartam[i][ncm[i]-1].palo < 3) {
                                            if ((valenc==-1)||(ncm[i]<ncm[valenc])){valenc = i;}
                                        }
                                    }
                                }
                            }
                        }
                        for (int i=0;i<7;i++){
                            if (ncm[i]==0&&valenc==-1){valenc=i;}
                        }
                        if (valenc!=-1){
                            descumonton(valenc, true);
                        }
                        else{
                            psonido(R.raw.error);
                        }
                    }
                }
                else if(v1.getId()>=2000){
                    // A foundation tap moves its top card down onto the shortest pile that can
                    // take it.
                    int valenc = -1;
                    int i1=v1.getId()-2000;
                    for (int i=0;i<7;i++){
                        if (ncm[i]>0){
                            if (maxf[i1] == cartam[i][ncm[i]-1].valor-1){
                                if (i1+1>2||cartam[i][ncm[i]-1].palo>2){
                                    if (i1+1<3||cartam[i][ncm[i]-1].palo<3){
                                        if ((valenc==-1)||(ncm[i]<ncm[valenc])){
                                            valenc=i;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Falls back to the first empty pile, which finalmonton accepts only for a top
                    // value of 13.
                    if (valenc==-1){
                        for (int i=0;i<7;i++){
                            if (ncm[i]==0&&valenc==-1){valenc=i;}
                        }
                    }
                    if (valenc!=-1){finalmonton(i1,valenc);
                        dcarmes();}
                    else{
                        psonido(R.raw.error);
                    }
                }
                return;
            }
            click(v1.getId());
        }
    }

    private void JugDemo(){}

    protected void almacena(int num){

    }
}
