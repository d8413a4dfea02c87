package com.selbeno.solitario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

public class Activity1SL extends recordutilsSL implements MediaPlayer.OnPreparedListener, View.OnClickListener,
        View.OnTouchListener {
    AlertDialog alertDialog;
    Handler HandlerI;
    int movs;
    int puntos;
    int tiempo;
    boolean demostracion;
    int vuelta;
    boolean vegas;
    boolean pundo;
    boolean dartrio;
    int[] descm;
    boolean vpalos;

    int pbaraja = 52;
    int ctapete = 0;
    int cdorso = 0;
    int cmarcador = 0;
    boolean nofiligrana = false;
    int[] maxf = new int[4];
    tcarta[] carta = new tcarta[52];
    tcarta[] cardes = new tcarta[52 - 28];
    tcarta[][] cartam;
    int[] ncm;
    int ncartas;
    int ncdes;
    int selm;
    int selc;
    int recm;
    int recc;
    int recd;
    int ctrio;
    boolean uclick;
    boolean dclickfinal;
    boolean dclickesc;
    boolean subirauto;
    tundo undo;

    boolean sonido;
    boolean mostmp;
    boolean mosmov;
    boolean mospto;
    boolean salir;
    int mosncartas;
    boolean pnuevo;
    ImageView[][] Icartasm;
    ImageView[]Icartasf;
    ImageView Imonton;
    ImageView Imontonsup;




    public class tcarta{
        int valor;
        int palo;
        public tcarta (int pvalor, int ppalo){
            valor = pvalor;
            palo = ppalo;
        }

        public String getbitmapname(){
            return getbitmapname2(palo, valor);

        }



    }

    // One undoable move: "de" is the source and "a" the destination
    // (column * 100, 1001 stock, 1002 waste, 2000 + foundation, 999 marks a deck turn).
    public class tundo{
        int de;
        int a;
        int num;
        boolean desc;
        int puntos;
        int ctrio;
        tundo ant;

        public tundo(int pde, int pa, int pnum, boolean pdesc, int ppuntos, int pctrio, tundo pant){
            de = pde;
            a = pa;
            num = pnum;
            ctrio = pctrio;
            desc = pdesc;
            puntos = ppuntos;
            ant = pant;
        }

    }


    /**
     * Reverts the newest entry of the undo list; rec asks for the board, sound and result check to
     * be refreshed. Entries with num > 1 set cundo, so the next entry is reverted by the recursive
     * call at the end and only the last step redraws.
     */
    void deshacer (boolean rec){
        if(undo != null){
            int cundo = 0;
            if(rec){
                borrasel();
                borrarec();
            }
            // In three-card mode ctrio is how many cards the last draw moved, so that many go
            // back; if the waste holds fewer, ncdes is clamped to 0 and pasoscdes is cut by the
            // shortfall.
            if(undo.de == 1001 && undo.a == 1002){
                int pasoscdes = ctrio;
                if (dartrio){
                    ncdes -= pasoscdes;
                    ctrio = undo.ctrio;
                    if (ncdes < 0) {
                        pasoscdes += ncdes;
                        ncdes = 0;
                    }
                }
                else
                    ncdes--;
                // A draw that emptied the waste right after a deck turn (999) also reverts the
                // turn: the stock cards move back into the waste and vuelta goes down by one.
                if(ncdes == 0 && vuelta > 1 && undo.ant.de == 999){
                    vuelta--;
                    if(dartrio) {
                        pasoscdes = 3;
                    }
                    else {
                        pasoscdes = 1;
                    }
                    // Stock cards carta[ncartas..pbaraja) are copied after the first pasoscdes
                    // slots; e.g. 52 cards, ncartas 40, three-card mode gives ncdes = 52 - 40 + 3
                    // = 15.
                    ncdes = pbaraja - ncartas + pasoscdes;
                    for(int i = ncartas; i < pbaraja; i++)
                        cardes[i - ncartas + pasoscdes] = carta[i];
                    ncartas = pbaraja;
                    if(!vegas)
                        puntos += undo.puntos;
                }
                else if (dartrio){
                    ncartas -= pasoscdes;
                }
                else{
                    ncartas--;
                }
                if(rec) {
                    Imontonsup.setVisibility(View.VISIBLE);
                    Imonton.setVisibility(View.VISIBLE);
                    Imontonsup.setEnabled(true);
                    Imonton.setEnabled(true);
                    dcarmon();
                    dcardes();
                    dncartas();
                }
            }
            else if(undo.de == 1002 && undo.a >= 2000){
                ncdes ++;
                ctrio = undo.ctrio;
                for(int i = 0; i < pbaraja; i++){
                    // The foundation top is the card whose value equals maxf[f] and whose suit is
                    // f + 1, since foundation codes 2000..2003 map to suits 1..4.
                    if(carta[i].valor == maxf[undo.a - 2000] && carta[i].palo == undo.a - 1999){
                        // The card goes back on top of the waste and is rotated to carta[ncartas -
                        // 1], keeping the order of the remaining cards.
                        cardes[ncdes - 1] = carta[i];
                        tcarta cundoa = carta[i];
                        for (int j = i; j < ncartas - 1; j++){
                            carta[j] = carta[j+1];
                        }
                        carta[ncartas - 1] = cundoa;
                    }
                }
                if (undo.num > 1)
                    cundo = 1;
                maxf[undo.a - 2000]--;
                // Takes back the points gained by the move: 5 in Vegas scoring, 10 otherwise.
                if(vegas)
                    puntos -= 5;
                else
                    puntos -= 10;

                if(cundo == 0 && rec) {
                    dcarmes();
                    dcarf(false);
                    dcardes();
                }
            }
            else if(undo.de < 1000 && undo.a >= 2000){
                for(int i = 0; i < pbaraja; i++){
                    if(carta[i].valor == maxf[undo.a - 2000] && carta[i].palo == undo.a - 1999){
                        cartam[undo.de/100][ncm[undo.de/100]] = carta[i];
                    }
                }
                maxf[undo.a - 2000]--;
                ncm[undo.de/100]++;
                // desc means the move turned up a face-down card, so it is hidden again and the 5
                // points for turning it are removed outside Vegas.
                if(undo.desc){
                    descm[undo.de/100]++;
                    if(!vegas)
                        puntos -= 5;
                }
                if (undo.num > 1)
                    cundo = 1;
                if(cundo == 0 && rec) {
                    dcarmes();
                    dcarf(false);
                    dcardes();
                }
                if(vegas)
                    puntos-= 5;
                else
                    puntos -= 10;

            }
            else if(undo.de < 1000 && undo.a < 1000){
                // The moved run is the last num cards of the destination; each is matched by value
                // and suit in carta and appended to the source column in the same order.
                ncm[undo.a/100] -= undo.num;
                for(int i = 0; i < undo.num; i++) {
                    for (int j = 0; j < pbaraja; j++) {
                        if (carta[j].valor == cartam[undo.a / 100][ncm[undo.a / 100] + i].valor && carta[j].palo == cartam[undo.a / 100][ncm[undo.a / 100] + i].palo) {
                            cartam[undo.de / 100][ncm[undo.de / 100] + i] = carta[j];
                        }
                    }
                }
                ncm[undo.de/100] += undo.num;
                if(undo.desc){
                    descm[undo.de/100]++;
                    if(!vegas)
                        puntos -= 5;
                }
                if(rec)
                    dcarmes();
            }
            else if(undo.de >= 2000 && undo.a < 1000){
                // Undoing foundation-to-column returns the column's last card to the foundation by
                // raising maxf.
                ncm[undo.a/100]--;
                maxf[undo.de-2000]++;
                if(rec) {
                    dcarmes();
                    dcarf(false);
                }
                if(!vegas)
                    puntos += undo.puntos;
                else
                    puntos += 5;
            }
            else if(undo.de == 1002 && undo.a < 1000){
                ncdes++;
                ctrio = undo.ctrio;
                ncm[undo.a/100]--;
                for(int i = 0; i < pbaraja; i++){
                    if(carta[i].valor == cartam[undo.a/100][ncm[undo.a/100]].valor && carta[i].palo == cartam[undo.a/100][ncm[undo.a/100]].palo){
                        cardes[ncdes - 1] = carta[i];
                        tcarta cundoa = carta[i];
                        for (int j = i; j < ncartas - 1; j++){
                            carta[j] = carta[j+1];
                        }
                        carta[ncartas - 1] = cundoa;
                    }
                }
                if(rec) {
                    dcardes();
                    dcarmes();
                }
                if(!vegas)
                    puntos -= 5;
            }
            // Outside Vegas the score is never left below 0.
            if (puntos < 0 && !vegas)
                puntos = 0;
            movs--;
            undo = undo.ant;
            // A 999 deck-turn marker is skipped together with the move above it, so a deck turn
            // never becomes a separate undo step.
            if(undo != null && undo.de == 999)
                undo = undo.ant;
            if(cundo == 0) {
                if (rec) {
                    psonido(R.raw.pasar);
                    partida();
                }
            }
            else
                deshacer(rec);
        }
    }


    /**
     * Reads the game options from the "Solitario" preferences, with the defaults given here when a
     * key is absent.
     */
    public void cargaconf() {
        SharedPreferences settings;
        settings = getSharedPreferences("Solitario", 0);
        pundo = settings.getBoolean("PUndo", true);
        sonido = settings.getBoolean("sonido", true);
        mostmp = settings.getBoolean("mostmp", true);
        mospto = settings.getBoolean("mospto", true);
        mosmov = settings.getBoolean("mosmov", true);
        mosncartas = settings.getInt("mosncartas", 1);
        ctapete = settings.getInt("ctapete", 0);
        cdorso = settings.getInt("cdorso", 0);
        nofiligrana = settings.getBoolean("nofiligrana", false);
        cmarcador = settings.getInt("cmarcador", 0);
        uclick = settings.getBoolean("uclick", false);
        dclickfinal = settings.getBoolean("dclickfinal", true);
        dclickesc = settings.getBoolean("dclickesc", true);
        subirauto = settings.getBoolean("subirauto", false);
        vpalos = settings.getBoolean("vpalos", false);

    }

    /**
     * Restores the game saved under the prefix jug; a stored card count of 0 means no saved game
     * and nothing is changed.
     */
    public void carga(String jug) {
        int j, k;
        tundo i;
        SharedPreferences settings;
        settings = getSharedPreferences("Solitario", 0);
        j = settings.getInt(jug + "ncartas", 0);
        if (j == 0){
            Toast.makeText(getApplicationContext(), getString(R.string.nocarga), Toast.LENGTH_SHORT).show();
            return;
        }
        ncartas = j;

        demostracion = settings.getBoolean(jug + "demostracion", false);
        puntos = settings.getInt(jug + "puntos", 0);
        ncdes = settings.getInt(jug + "ncdes", 0);
        for (j = 0; j < 4; j++) {
            maxf[j] = settings.getInt(jug + "maxf" + j, 0);
        }
        // The 52 card objects are rewritten in place, so the waste and columns are relinked to
        // those objects by matching value and suit.
        for (j = 0; j < pbaraja; j++) {
            carta[j].valor = settings.getInt(jug + "cartavalor" + j, 0);
            carta[j].palo = settings.getInt(jug + "cartapalo" + j, 0);
        }
        for (j = 0; j < ncdes; j++) {
            int tvalor= settings.getInt(jug + "cardesvalor" + j, 0);
            int tpalo = settings.getInt(jug + "cardespalo" + j, 0);
            for (k = 0; k < pbaraja; k++) {
                if (tpalo == carta[k].palo && tvalor == carta[k].valor) {
                    cardes[j] = carta[k];
                }
            }
        }
        for (int l = 0; l < 7; l++) {
            ncm[l] = settings.getInt(jug + "ncm" + l, 0);
            descm[l] = settings.getInt(jug + "descm" + l, 0);
            for (j = 0; j < ncm[l]; j++) {
                int tvalor= settings.getInt(jug + "cartam" + l + "valor" + j, 0);
                int tpalo = settings.getInt(jug + "cartam" + l + "palo" + j, 0);
                for (k = 0; k < pbaraja; k++) {
                    if (tpalo == carta[k].palo && tvalor == carta[k].valor)
                        cartam[l][j] = carta[k];
                }
            }
        }
        recm = settings.getInt(jug + "recm", -1);
        recc = settings.getInt(jug + "recc", -1);
        recd = settings.getInt(jug + "recd", -1);
        selm = settings.getInt(jug + "selm", 0);
        selc = settings.getInt(jug + "selc", 0);
        movs = settings.getInt(jug + "movs",0);
        tiempo = settings.getInt(jug + "tiempo",0);
        vuelta = settings.getInt(jug + "vuelta",0);
        vegas = settings.getBoolean(jug + "vegas", false);
        pundo= settings.getBoolean(jug + "pundo", false);
        dartrio= settings.getBoolean(jug + "dartrio", false);
        ctrio = settings.getInt(jug + "ctrio",0);
        // Entries are stored newest first at index 0, so reading from the last index backwards
        // rebuilds the ant chain; with undocount 3, entry 2 is built first, 1 points to 2 and 0
        // (the head) points to 1.
        j = settings.getInt(jug + "undocount", 0) - 1;
        for (i = null; j >= 0; j--) {
            tundo undo_tmp = new tundo(-1, -1, -1, false, -1, -1, null);
            undo_tmp.de = settings.getInt(jug + "undode" + j, -1);
            undo_tmp.a = settings.getInt(jug + "undoa" + j, -1);
            undo_tmp.num = settings.getInt(jug + "undonum" + j, -1);
            undo_tmp.desc = settings.getBoolean(jug + "undodesc" + j, false);
            undo_tmp.puntos = settings.getInt(jug + "undopuntos" + j, -1);
            undo_tmp.ctrio = settings.getInt(jug + "undoctrio" + j, -1);

            undo_tmp.ant = i;
            i = undo_tmp;
        }

        undo = i;


        pnuevo=settings.getBoolean(jug + "pnuevo", false);
        // Both branches hide the black cover after 500 ms; only a new game also clears pnuevo.
        if(pnuevo){
            HandlerI.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pnuevo = false;
                    findViewById(R.id.blackLayout).setVisibility(View.GONE);
                }
            }, 500);
        }
        else{
            HandlerI.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.blackLayout).setVisibility(View.GONE);
                }
            }, 500);
        }


        // In single-click mode no selection survives a reload.
        if(uclick){
            selc = -1;
            selm = -1;
        }
        else if (selm != -1 && selc != -1) {
            for (int l = selc; l < ncm[selm]; l++) {
                setBackgroundColor(Icartasm[selm][l], Color.BLUE);
            }
        }
        else if (selm != -1) {
            setBackgroundColor(Icartasf[(selm/100) - 1], Color.BLUE);
        }

        if (recm != -1 && recc != -1) {
            for (int l = recc; l < ncm[recm]; l++) {
                setBackgroundColor(Icartasm[recm][l], Color.CYAN);
            }
        }
        else if (recm != -1){
            setBackgroundColor(Icartasf[(recm/100) - 1], Color.CYAN);
        }
        else if(recc == 100){
            setBackgroundColor(Imontonsup, Color.CYAN);
        }

        // recd 0..9 names a column, and an empty column highlights its first slot; 100 and above
        // names a foundation.
        if(recd >= 0 && recd < 10){
            if(ncm[recd] > 0)
                setBackgroundColor(Icartasm[recd][ncm[recd] - 1], Color.MAGENTA);
            else
                setBackgroundColor(Icartasm[recd][0], Color.MAGENTA);
        }
        else if(recd >= 100)
            setBackgroundColor(Icartasf[(recd/100) - 1], Color.MAGENTA);
        dcarmes();
        dcarmon();
        dcardes();
        dcarf(false);
        dncartas();
        if(pundo)
            findViewById(R.id.buttonUndo).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.buttonUndo).setVisibility(View.GONE);
        puntos();
        partida();
        boolean ganado = true;
        for(int in = 0; in < 4; in++){
            // The game is won once every foundation holds pbaraja / 4 = 13 cards.
            if(maxf[in] < pbaraja / 4)
                ganado = false;
        }

        // A dialog already on screen blocks the won and stock-exhausted checks.
        if(alertDialog != null && alertDialog.isShowing()){
            return;
        }
        else if (ganado)
            ganpar(false, true);
        else if(ncartas == pbaraja && ncdes > 0){
            esfinal(false, true);
        }


    }

    public void demo() {
        demostracion = true;
        JugDemo();
    }


    /**
     * A nonzero "ncartas" entry makes the user confirm before the save; salir, if set, runs only
     * after saving.
     */
    public void grabar(final String jug, final boolean salir) {
        SharedPreferences settings = getSharedPreferences("Solitario", 0);
        int j = settings.getInt("ncartas", 0);
        if (j != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.yagrabada));
            builder.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ganpar(true, false);

                    graba(jug);
                    if(salir){
                        salir();
                    }
                }
            });
            builder.setNeutralButton(getString(R.string.cancelar), null);
            // No dialog is shown while the activity is finishing, since its window may already be
            // gone.
            if(!isFinishing())
                builder.show();
        } else {
            graba(jug);
            if (salir){
                salir();
            }
        }

    }
    /**
     * Writes the whole game under the prefix jug, using the keys carga reads.
     */
    public void graba(String jug) {
        final SharedPreferences settings = getSharedPreferences("Solitario", 0);
        SharedPreferences.Editor editor;
        editor = settings.edit();
        int j=0;
        editor.putBoolean(jug + "demostracion", demostracion);
        editor.putInt(jug + "ncartas", ncartas);
        editor.putInt(jug + "ncdes", ncdes);
        editor.putInt(jug + "puntos", puntos);
        for (j = 0; j < 4; j++) {
            editor.putInt(jug + "maxf" + j, maxf[j]);
        }
        for (j = 0; j < pbaraja; j++) {
            editor.putInt(jug + "cartavalor" + j, carta[j].valor);
            editor.putInt(jug + "cartapalo" + j, carta[j].palo);
        }
        // Only the first ncdes waste slots and ncm[l] cards per column are stored; later slots are
        // left out.
        for (j = 0; j < ncdes; j++) {
            editor.putInt(jug + "cardesvalor" + j, cardes[j].valor);
            editor.putInt(jug + "cardespalo" + j, cardes[j].palo);

        }
        for (int l = 0; l < 7; l++) {
            editor.putInt(jug + "ncm" + l, ncm[l]);
            editor.putInt(jug + "descm" + l, descm[l]);
            for (j = 0; j < ncm[l]; j++) {
                editor.putInt(jug + "cartam" + l + "valor" + j, cartam[l][j].valor);
                editor.putInt(jug + "cartam" + l + "palo" + j, cartam[l][j].palo);


            }
        }
        editor.putInt(jug + "recm", recm);
        editor.putInt(jug + "recc", recc);
        editor.putInt(jug + "recd", recd);
        editor.putInt(jug + "pbaraja", pbaraja);
        editor.putInt(jug + "selm", selm);
        editor.putInt(jug + "selc", selc);
        editor.putInt(jug + "movs", movs);
        editor.putInt(jug + "tiempo", tiempo);
        editor.putInt(jug + "vuelta", vuelta);
        editor.putBoolean(jug + "vegas", vegas);
        editor.putBoolean(jug + "pundo", pundo);
        editor.putBoolean(jug + "dartrio", dartrio);
        editor.putInt(jug + "ctrio", ctrio);
        tundo i = undo;

        j = 0;
        // The undo list is written from the head, so index 0 is the newest move.
        while (i != null) {
            editor.putInt(jug + "undode" + j, i.de);
            editor.putInt(jug + "undoa" + j, i.a);
            editor.putInt(jug + "undonum" + j, i.num);
            editor.putBoolean(jug + "undodesc" + j, i.desc);
            editor.putInt(jug + "undopuntos" + j, i.puntos);
            editor.putInt(jug + "undoctrio" + j, i.ctrio);

            i = i.ant;
            j++;
        }

        editor.putInt(jug + "undocount", j);
        editor.putBoolean(jug+"pnuevo", pnuevo);
        // commit writes synchronously, so the save is complete before grabar goes on to salir.
        editor.commit();
    }

}
