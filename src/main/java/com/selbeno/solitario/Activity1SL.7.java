package com.selbeno.solitario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.util.Timer;
import java.util.TimerTask;

public class Activity1SL extends recordutilsSL implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {
    int    pbaraja = 52;
    int[] maxf = new int [4];
    tcarta[] carta = new tcarta [pbaraja];
    /**
     * The discard pile holds at most the 24 cards left after dealing 1+2+...+7 = 28 onto the
     * tableau.
     */
    tcarta[] cardes = new tcarta [pbaraja - 4*7] ;
    static boolean anunciof;
    static int anuncioi;
    tcarta[][] cartam;
    int[] ncm;
    int[] descm;
    ImageView[][] Icartasm;
    ImageView[] Icartasf;
    ImageView Idescusup, Imonton, Imontonsup;
    ImageView Imover;
    boolean sonido, cargar, salir, demostracion, vegas, pundo;
    boolean dartrio, pnuevo, subirauto;
    MediaPlayer mp;
    AlertDialog alertDialog;
    int selm, selc, mov;
    boolean movida;
    int recm, recc, recd;

    public class tcarta {
        /**
         * valor runs 1 to 13; palo runs 1 to 4 and indexes maxf as palo-1.
         */
        int valor, palo;
        public tcarta (int v, int p) {
            this.valor = v; this.palo = p;
        }
        
        public String getbitmapname ( ) {
            return getbitmapname2(palo, valor);
        }
    }

    int ncartas, ncdes, vuelta;
    int puntos, ctrio;
    int movs;
    int serror, spasar, sbaza, sechar;
    Timer timer;
    TimerTask myTimerTask;
    SoundPool soundPool;
    boolean soundLoaded;
    Handler HandlerI;

    /**
     * Undo entries form a stack linked through ant; de and a use the same codes as the move logic.
     */
    public class tundo {
        int de, a, num, puntos, ctrio;
        tundo ant;
        boolean desc;

        public tundo (int f, int t, int n, boolean d, int pun, int ctr, tundo ant)
        {
            de = f; a = t; num = n; ctrio=ctr;
            desc = d; puntos = pun; this.ant = ant;
        }
    }

    tundo undo;

    class MyTimerTask extends TimerTask {
        public void run () {
            // TimerTask runs off the main thread; the counter and the partida() redraw are posted
            // to the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    tiempo++;
        
                    // With an integer tiempo both quotients match only on multiples of 10, so
                    // outside Vegas scoring 2 points go every 10 seconds, never below 0.
                    if (tiempo / 10 == (double) tiempo / 10
                    && !vegas) {
                        puntos -= 2;
                        if (puntos < 0) puntos = 0;
                    }
                    partida();
                }
            });
        }
    }

    public void recomienda () {
        int temp, pmaximo = -1;
        int i, j;

        borrasel(); borrarec();
        for (i = 0; i < 7; i++) {
            if (ncm[i] > 0) {
                for (j = 0; j < 7; j++) {
                    if (ncm[j] > 0) {
                        // cartam[i][descm[i]] is the lowest face-up card of column i. Suits 1-2
                        // and 3-4 are the two colours, so one card must be in each group.
                        if (cartam[i][descm[i]].valor == cartam[j] [ncm[j]-1].valor-1
                        && (cartam[i][descm[i]].palo <= 2 || cartam[j] [ncm[j]-1].palo <= 2)
                	    &&
                        (cartam[i][descm[i]].palo >= 3 || cartam[j] [ncm[j]-1].palo >= 3)) {
                            // descm[i] is the number of face-down cards under column i, so
                            // weighting it by 100 prefers moves that free the deepest buried
                            // cards; ncm[i] only breaks ties.
                            temp = descm[i] * 100 + ncm[i];
                            if (temp > pmaximo) {
                                pmaximo = temp;
                                recm = i; recc = descm[i]; recd = j;
                            }
                        } 
                    } else {
/*me cargo todo el montón*/
                            if (cartam[i][descm[i]].valor == (pbaraja/4)
                            && descm[i] > 0) {
                                temp = descm[i] * 100 + ncm[i];
                                if (temp > pmaximo) {
                                    pmaximo = temp;
                                    recm = i; recc = descm[i]; recd = j;
                                }
                            }
                    }
                }
            }
        }
        
//no hay acción


    if (pmaximo == -1) {
        for (i = 0; i < 7; i++) {
            if (ncm[i] > 0) {
                // Foundation moves here are limited to aces and twos, or to a card that is the
                // last face-up one in its column, so early hints keep useful cards on the tableau.
                if (cartam[i][ncm[i]-1].valor == maxf
                    [cartam[i][ncm[i]-1].palo-1]+1
                    && (cartam[i][ncm[i]-1].valor <= 2
                    || ncm[i]-1 == descm[i])) {
                    if (ncm[i] * 100 > pmaximo) {
                        recm = i; recc = ncm[i]-1;
                        // A destination of suit*100 names a foundation; a destination below 10
                        // names a column.
                        recd = cartam[i][ncm [i]-1].palo * 100;
                        pmaximo = ncm[i] * 100;
                    }
                }
            }
        }
    }

    if (pmaximo == -1 && ncdes > 0) {
        for (i = 0; i < 7; i++) {
            if (ncm[i] == 0) {
                if (cardes[ncdes-1].valor == pbaraja/4) {
                    // recm -1 with recc 10 names the discard top as the source; recc 100 below
                    // names the stock.
                    recm = -1; recc = 10; recd = i;
                    pmaximo = 0;
                }
            }
            if (ncm[i] > 0 &&
            cardes[ncdes-1].valor == cartam [i][ncm[i]-1].valor-1
            && (cardes [ncdes-1].palo > 2 || cartam[i][ncm[i]-1].palo > 2)
            && (cardes[ncdes-1].palo < 3 || cartam [i][ncm[i]-1].palo <3)) {
                recm = -1; recc = 10; recd = i;
                pmaximo = 0;
            }
        }
    }
    if (pmaximo == -1 && ncdes > 0
    && cardes[ncdes-1].valor == maxf
    [cardes[ncdes-1].palo-1]+1) {
        recm = -1; recc = 10; recd = cardes [ncdes-1].palo*100;
        pmaximo = 0;
    }
    if (pmaximo == -1)
        esfinal (true, false);    

    // Fallback once nothing else was chosen: any legal foundation move, else a draw while the
    // stock or discard still holds cards.
    if (recm == -1 && recc == -1) {
        for (i = 0; i < 7; i++) {
            if (ncm[i] > 0) {
                if (cartam[i][ncm[i]-1].valor == maxf
                [cartam[i][ncm[i]-1].palo-1]+1) {
                    if (ncm[i] * 100 > pmaximo) {
                        recm = i; recc = ncm[i]-1;
                        recd = cartam[i][ncm [i]-1].palo*100;
                        pmaximo = ncm[i] * 100;
                    }
                }
            }
        }
        if (recm == -1
        && (ncdes > 0 || ncartas < pbaraja)) {
            recm = -1; recc = 100; recd = -1;
        }
    }

    if (recm != -1) {
        if (recc != -1) {
            for (i = recc; i < ncm [recm]; i++)
                setBackgroundColor(Icartasm [recm][i], Color.CYAN);
        } else
            setBackgroundColor(Icartasf [recm/100-1], Color.CYAN);
    } else
        if (recc == 10)
            setBackgroundColor(Idescusup, Color.CYAN);
        else
        if (recc == 100)
            setBackgroundColor(Imontonsup, Color.CYAN);
    // recd 0 to 9 is a column (its top card, or slot 0 when empty); 100 and up is foundation
    // recd/100-1.
    if (recd >= 0 && recd < 10) 
        if (ncm [recd] > 0)
            setBackgroundColor(Icartasm [recd][ncm [recd]-1], Color.MAGENTA);
        else
            setBackgroundColor(Icartasm [recd][0], Color.MAGENTA);
    else if (recd >= 100)
            setBackgroundColor(Icartasf [recd/100-1], Color.MAGENTA);
}

    protected void salir() {
        SharedPreferences.Editor settings = getSharedPreferences ("Solitario", 0).edit ();
        
        settings.putInt ("Anuncioi", anuncioi);
        // salir is set before finish() so onPause skips the Root save after this count is written.
        settings.putInt ("Rootncartas", 0);
        settings.commit ();
        salir = true;
        finish ();
    }

    @Override
    public void onBackPressed () {
        if (demostracion) {
            salir ();
        } else
        if (!pnuevo)
        new AlertDialog.Builder(this)
        .setMessage(getString(R.string.grabar))
        .setPositiveButton(getString(R.string.si), new  DialogInterface.OnClickListener () {
            public void onClick (DialogInterface dialog, int id) {
                grabar("", true);
            }
        })
        .setNeutralButton (getString(R.string.cancelar), null)
        .setNegativeButton (getString(R.string.no), new  DialogInterface.OnClickListener () {
            public void onClick (DialogInterface dialog, int id) {
                ganpar (true, false);
                salir ();
            }
        }).show ();
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        return super.onCreateOptionsMenu (menu);    
    }

protected void psonido (int sound) {
    if (sonido)
        if (((AudioManager)getSystemService (AUDIO_SERVICE)).getRingerMode () == AudioManager.RINGER_MODE_NORMAL) {
            if (soundLoaded) {
                AudioManager manager = (AudioManager) getSystemService(AUDIO_SERVICE);
                // SoundPool volume is the music stream level as a fraction, e.g. 7 of 15 gives
                // about 0.47.
                float volume = (float)manager.getStreamVolume(AudioManager.STREAM_MUSIC)
                / (float)manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                if (sound == R.raw.baza) {
                    soundPool.play (sbaza, volume, volume, 0, 0, 1f);
                } else
                if (sound == R.raw.echar) {
                    soundPool.play (sechar, volume, volume, 0, 0, 1f);
                } else
                if (sound == R.raw.error) {
                    soundPool.play (serror, volume, volume, 0, 0, 1f);
                } else
                if (sound == R.raw.pasar) {
                    soundPool.play (spasar, volume, volume, 0, 0, 1f);
                }
            } else {
                // Used while the SoundPool samples are not yet loaded; each player releases itself
                // when it finishes.
                mp = MediaPlayer.create (getApplicationContext(), sound);
                if (mp != null)
                    mp.setOnPreparedListener (this);
                if (mp != null) {
                    mp.setOnCompletionListener (new MediaPlayer.OnCompletionListener() {
                        public void onCompletion (MediaPlayer mp) {
                            mp.reset();
                            mp.release();
                        }
                    });
                    mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            // Returning true marks the error handled, so the completion listener
                            // is not called.
                            return true;
                        }
                    });
                    mp.start();
                }
            }
        }
    }

    public void onPrepared (MediaPlayer player) {
        if (mp != null)
            mp.start ();
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        int id = item.getItemId ();

        if (id == R.id.recomienda) {
            if (!demostracion)
                recomienda ();
        } else
        if (id == R.id.grabar) {
            grabar("", false);
        } else
        if (id == R.id.cargar) {
            carga("");
        } else
        if (id == R.id.opciones) {
            Intent intent = new  Intent (this, opciones1.class); 
            startActivityForResult (intent, 100);
        } else
        if (id == R.id.demo) {
            demo();
        } else
        if (id == R.id.ayuda) {
            if (!demostracion) {
                Intent intent = new Intent (this, Ayuda.class); 
                intent.putExtra ("Solitario", 1);
                startActivityForResult (intent, 101);
            }
        } else
        if (id == R.id.salir) {
            onBackPressed ();
        } else
        if (id == R.id.undo) {
            if (undo != null) {
                // Rewinds every recorded move back to the deal, then redraws the whole table.
                while (undo != null)
                    deshacer (false);
                borrarec();
                borrasel();
                Imontonsup.setVisibility (View.VISIBLE);
                Imonton.setVisibility (View.VISIBLE);
                Imontonsup.setEnabled (true);
                Imonton.setEnabled (true);
                psonido (R.raw.pasar);
                partida ();
                dcarmes ();
                dcarf (false);
                dcarmon ();
                dcardes ();
                dncartas ();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context menu items share the options-menu handling.
        onOptionsItemSelected (item);

        return super.onContextItemSelected(item);    
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);

        if (requestCode == 100) {
            Bundle extras = getIntent ().getExtras ();
            // Restarting the activity applies changed options, passing on the screen extras it was
            // started with.
            Intent aj = new Intent (this, Activity1SL.class);
            aj.putExtra ("Anuncioi", anuncioi);
            aj.putExtra ("Anunciof", anunciof);
            aj.putExtra ("Cargar", false);
            aj.putExtra ("Demo", false);
            aj.putExtra ("Height", extras.getInt ("Height", 0));
            aj.putExtra ("Width", extras.getInt ("Width", 0));
            aj.putExtra ("StatusBar", extras.getInt ("StatusBar", 0));
            startActivity (aj);
            finish ();
        } else
        if (requestCode == 101 && data != null) {
            data.getBooleanExtra ("demo", false);
        }
    }

    public void onPause () {
        super.onPause ();
        if (mov != -1) {
            if (movida) {
                if (mov < 1000) {
          	          // mov below 1000 packs column*100 + card index, e.g. 304 is card 4 of column
          	          // 3; 1002 is the discard top. The dragged card is shown again and the
          	          // floating copy hidden so a paused drag leaves no card missing.
          	          Icartasm[mov/100][mov-mov/100*100].setVisibility (View.VISIBLE);
                } else
          	          if (mov == 1002) {
                 	        Idescusup.setVisibility (View.VISIBLE);
                }
                Imover.setVisibility (View.GONE);
            }
            mov = -1;
        }
        if (alertDialog != null && alertDialog.isShowing ()) {
            alertDialog.dismiss ();
        }
        HandlerI.removeCallbacksAndMessages(null);
        // salir is set only on a deliberate exit; otherwise the game is saved to the Root slot and
        // cargar makes onResume reload it.
        if (!salir) {
            graba ("Root");
            cargar = true;
        }
        // A cancelled Timer cannot be rescheduled, so onResume always builds a new one.
        if (timer != null) { // If there is already a task scheduled...
            timer.cancel(); // ...end it
            timer = null;
        }
    }

    public void onResume () {
        super.onResume ();
        if (cargar)
        carga("Root");
            
        timer = new Timer (); // Instantiate Timer Object
        myTimerTask = new MyTimerTask(); // Instantiate SheduledTask class
        timer.schedule (myTimerTask, 1000, 1000); // Create Repetitively task for every 1 secs
    }

    Menu omenu;

    public  void onCreateContextMenu (ContextMenu menu, View v,
    ContextMenu.ContextMenuInfo menuInfo) {
        if (!pnuevo) {
            super.onCreateContextMenu (menu, v, menuInfo);
            getMenuInflater ().inflate (R.menu.menu_partida, menu);
            menu.findItem (R.id.recomienda).setVisible (true);
            menu.findItem (R.id.opciones).setVisible (true);
            menu.findItem (R.id.undo).setVisible (pundo);
            omenu = menu;
        }
    }


    public boolean onKeyDown (int keyCode, KeyEvent msg) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            RelativeLayout LayoutP;

            LayoutP = (RelativeLayout)findViewById(R.id.LayoutP);
            // The menu key always opens the context menu on the table layout and is always
            // consumed.
            if (LayoutP.getVisibility() == View.VISIBLE)
                openContextMenu ((View) LayoutP);
            return true;
        } else
            return super.onKeyDown(keyCode, msg);
        }

    private int pasamonton1 (int descontar) {
        int i;
        tcarta[] tcartas = new tcarta [pbaraja];
        tcarta[] tcartas1 = new tcarta [pbaraja - 4*7];

        if (ncdes == 1) return descontar;
        // 999/999 marks a stock recycle on the undo stack; columns use index*100 and the
        // stock-to-discard draw uses 1001/1002.
        undo = new tundo (999, 999, -1, false, -1, -1, undo);

        if (!vegas) {
            if (!dartrio) {
                // descontar keeps the points actually removed, capped by the current score: with
                // puntos 70 it is 70 and puntos drops to 0.
                descontar = puntos;
                if (descontar > 100) descontar = 100;
                puntos -= 100;
            } else {
/*topes 5 vueltas*/
                if (vuelta >= 5) {
                    descontar = puntos;
                    if (descontar > 20) descontar = 20;
                    puntos -= 20;
                }
            }
        }
        if (puntos < 0 && !vegas) puntos = 0;
        setBackgroundEmpty (Imontonsup);
/*limpiamos la pila de descarte*/
        for (ncartas = i = 0; i < ncdes; i++) {
            tcartas1 [i] = new tcarta (cardes[i].valor, cardes[i].palo);
        }
        for (i = 0; i < 7; i++) {
            for (int j = 0; j < ncm [i]; j++) {
                tcartas [ncartas] = new tcarta (cartam[i][j].valor, cartam[i][j].palo);
                // The tableau slot is pointed at carta[ncartas], whose fields are refilled from
                // tcartas below; the values are copied first because those carta objects are about
                // to be overwritten.
                cartam[i][j] = carta [ncartas];
                ncartas++;
            }
        }
        for (i = 0; i < 4; i++) {
            int tfundacion;

            for (tfundacion = 0; tfundacion < maxf[i];) {
                carta [ncartas].valor = ++tfundacion;
                carta [ncartas++].palo = i+1;
            }
        }
/*ncartas contiene en este punto, el número de cartas total en todas las pilas*/
        for (i = 0; i < pbaraja; i++) {
/*restamos las fundaciones*/
            if (i < ncartas - maxf[0]-maxf[1]-maxf[2]-maxf[3]) {
                carta[i].valor = tcartas[i].valor;
                carta[i].palo = tcartas[i].palo;
            } else if (i >= ncartas) {
                carta[i].valor = tcartas1[i - ncartas].valor;
                carta[i].palo = tcartas1[i - ncartas].palo;
            }
        }
        ncdes = 0;
        vuelta++;
        return descontar;
    }

    private void pasamonton3 () {
        int i;

        // ctrio records how many cards the draw moved, which undo needs to reverse it.
        ctrio = 3;
        ncartas += 3;
        if (ncartas > pbaraja) {
            // Only the cards left are drawn: with ncartas 50 the sum reaches 53, so ctrio becomes
            // 2 and ncartas stops at 52.
            ctrio = 3 - (ncartas - pbaraja);
            ncartas = pbaraja;
        }
        ncdes += ctrio;
        for (i = 0; i < ctrio; i++) {
            cardes[ncdes-ctrio+i] = carta[ncartas-ctrio+i];
        }
    }

    private void pasamonton4 () {
        cardes[ncdes++] = carta[ncartas++];
        ctrio = 0;
    }

    private void pasamonton2 (int ptos) {
        int ctr;

        psonido (R.raw.echar);
        ctr = ctrio;
/*no hay cartas en la pila de robo, todavía primera vuelta,
  carta del comienzo y 3, es trio!*/
        if (ctrio == 0 && ncdes == 0 && vuelta == 1)
            ctr = 3;
        // 1001 to 1002 records a stock-to-discard draw, with the score delta from a recycle and
        // the trio size.
        undo = new tundo (1001, 1002, 1, false, ptos, ctr, undo);
        if (dartrio) {
            pasamonton3 ();
        } else {
            pasamonton4 ();
        }
        movs++;
        partida ();
        // A selected discard top is dropped because a different card now sits there.
        if (selm == -1 && selc == 10) {
            setBackgroundEmpty (Idescusup);
            selc = -1;
        }
        dcarmon ();
        dcardes ();
        dncartas ();
        if (subirauto) {
            ad1();
        }
        // In Vegas scoring the game ends when the stock runs out in draw-one, or on the third pass
        // in draw-three.
        if (ncartas == pbaraja
        && vegas 
        && (!dartrio || vuelta == 3))
            esfinal (false, true);
    }

    public void pasamonton () {
        int descontar = 0;

        // The discard is recycled only once the stock is empty, and in draw-three mode only if it
        // holds more than 3 cards.
        if (ncartas == pbaraja
   	    && ((ncdes > 0 && !dartrio) || (ncdes > 3 && dartrio))) {
            descontar = pasamonton1 (0);
        }
        if (ncartas < pbaraja)
            pasamonton2 (descontar);
    }

    public void muevemonton (int dorig, int selc, int ddest, boolean  devuelve)
    {
        int i, j;

        for (i = selc; i < ncm [dorig]; i++)
            setBackgroundEmpty (Icartasm [dorig][i]);
        // An empty column takes only a king (pbaraja/4 = 13); anything else must go on a card one
        // higher of the other colour.
        if (ncm [ddest] != 0
        || cartam[dorig][selc].valor != pbaraja/4) {
            if (ncm[ddest] <= 0
            || cartam[ddest][ncm[ddest]-1].valor != 
            cartam[dorig][selc].valor+1
            || (cartam[ddest][ncm[ddest]-1].palo <= 2 && cartam[dorig][selc].palo <= 2)
            || (cartam[ddest][ncm[ddest]-1].palo >= 3 && cartam[dorig][selc].palo >= 3)) {
                // devuelve only controls the error sound; an illegal move is always refused with
                // no state change.
                if (devuelve)
                psonido (R.raw.error);
                return;
            }
        }

        for (j = selc; j < ncm [dorig];) {
            cartam[ddest][ncm [ddest]] =
            cartam[dorig][j++];
            ncm [ddest]++;
        }
        // Pushed before ncm[dorig] is cut, so num is the count of moved cards; the flag records
        // whether the move turns up a hidden card, for undo.
        undo = new tundo (dorig*100, ddest*100, ncm[dorig]-selc,
		        (selc == descm[dorig] && descm[dorig] > 0)?true:false, -1, -1, undo);
        psonido (R.raw.echar);
        ncm [dorig] = selc;
        // Moving the whole face-up run exposes the next hidden card, worth 5 points outside Vegas
        // scoring.
        if (selc == descm[dorig] && descm[dorig] > 0) {
		        descm[dorig]--;
		        if (!vegas) puntos += 5;
	      }
        movs++;
        if (subirauto) ad1 ();
        partida();
        // The game is checked for its end after every move once the stock is empty and either the
        // discard is empty or the Vegas pass limit is reached.
        if (ncartas == pbaraja
        && ((vegas && (!dartrio || vuelta == 3)) || ncdes == 0))
            esfinal (false, true);
    }

}
