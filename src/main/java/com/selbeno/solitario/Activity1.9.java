package com.selbeno.solitario;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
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

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener,
        View.OnClickListener, View.OnTouchListener {

    MediaPlayer mp;
    boolean dartrio;
    tcarta carta[];
    tcarta cartam[][];
    int descm[];
    int puntos, ncartas, pbaraja = 52, ctrio, ncdes, selc, selm,
            recc, recd, recm, movs, vuelta, mov;
    int ncm[];
    boolean cargar;
    tcarta cardes[];
    ImageView Icartasm[][], Icartasf[], Idescusup, Imover, Imonton, Imontonsup;
    boolean sonido, salir, demostracion, vegas, movida;
    boolean subirauto;
    int maxf[] = new int[4];
    AlertDialog alertDialog;

    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // The Timer runs on its own thread, so score and view updates are posted to the UI
            // thread.
            runOnUiThread(new Runnable() {

                public void run() {
                    tiempo++;
                    // every 10 seconds outside Vegas mode costs 2 points
                    double t1 = (double)(tiempo/10);
                    // Integer tiempo/10 equals tiempo/10.0 only for multiples of 10. For 20 both
                    // are 2, but for 25 they are 2 and 2.5.
                    if (t1 == tiempo/10.0)
                        if (!vegas)
                            if ((puntos -= 2) < 0)
                                puntos = 0;
                    partida();
                }
            });
        }
    }

    Timer timer;
    TimerTask myTimerTask;
    tundo undo;
    Handler HandlerOrd;
    Menu omenu;

    public class tcarta {
        int valor, palo;
        public tcarta(int valor, int palo) {
            this.valor = valor;
            this.palo = palo;
        }
        public String getbitmapname() {
            return getbitmapname2(palo, valor);
        }
    }

    public class tundo {
        int de, a, num, ctrio, puntos;
        boolean desc;
        /**
         * Undo records form a stack linked through ant, and null means nothing is left to undo.
         */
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

    public void recomienda() {
        int i, j, mayor = -1;
        borrasel();
        borrarec();
        for (i = 0; i < 7; i++)
            if (ncm[i] > 0) {
                for (j = 0; j < 7; j++) {
                    if (ncm[j] > 0) {
                        if (cartam[i][descm[i]].valor == cartam[j][ncm[j]-1].valor-1)
                            if ((cartam[i][descm[i]].palo > 2 || cartam[j][ncm[j]-1].palo > 2)
                                && (cartam[i][descm[i]].palo < 3 || cartam[j][ncm[j]-1].palo < 3))
                                if (100*descm[i] + ncm[i] > mayor) {
                                    mayor = 100*descm[i] + ncm[i];
                                    recm = i;
                                    recc = descm[i];
                                    recd = j;
                                }
                    } else
                        if (cartam[i][descm[i]].valor == pbaraja/4)
                            if (descm[i] > 0)
                                if (100*descm[i] + ncm[i] > mayor)
                                {
                                    mayor = 100*descm[i] + ncm[i];
                                    recm = i;
                                    recc = descm[i];
                                    recd = j;
                                }

                }
            }
        if (mayor == -1) {
            for (i = 0; i < 7; i++)
                if (ncm[i] > 0)
                    if (cartam[i][ncm[i]-1].valor == maxf[(int)cartam[i][ncm[i]-1].palo-1]+1)
                        if (cartam[i][ncm[i]-1].valor > 2 && ncm[i]-1 != descm[i])
                            ;
                        else
                            if (100 * ncm[i] > mayor) {
                                mayor = 100 * ncm[i];
                                recm = i;
                                recc = ncm[i]-1;
                                // Foundation destinations are encoded as 100*palo, while column
                                // destinations are 0-6.
                                recd = 100 * (int) cartam[i][ncm[i]-1].palo;
                            }
        }

        if (mayor == -1)
            if (ncdes > 0) {
                for (i = 0; i < 7; i++) {
                    if (ncm[i] == 0)
                        if (cardes[ncdes - 1].valor == pbaraja/4) {
                            // recm -1 with recc 10 marks the waste top as the source. A later
                            // matching column overwrites an earlier one.
                            recm = -1;
                            recc = 10;
                            recd = i;
                            mayor = 0;
                        }
                    if (ncm[i] > 0)
                        if (cardes[ncdes - 1].valor == cartam[i][ncm[i]-1].valor-1 && (cardes[ncdes-1].palo > 2 || cartam[i][ncm[i]-1].palo > 2)
                           && (cardes[ncdes-1].palo < 3 || cartam[i][ncm[i]-1].palo < 3)) {
                            recm = -1;
                            recc = 10;
                            recd = i;
                            mayor = 0;
                        }
                }
            }
        if (mayor == -1)
            if (ncdes > 0)
                if (cardes[ncdes-1].valor == maxf[(int)cardes[ncdes-1].palo-1]+1) {
                    recm = -1;
                    recc = 10;
                    recd = 100 * (int) (cardes[ncdes-1].palo);
                    mayor = 0;
                }
        if (mayor == -1)
            esfinal(true, false);
        // With nothing suggested yet, fall back to any foundation move, then to drawing from the
        // stock (recc 100) if stock or waste still has cards.
        if (recm == -1 && recc == -1) {
            for (i = 0; i < 7; i++)
                if (ncm[i] > 0)
                    if (cartam[i][ncm[i] - 1].valor == maxf[cartam[i][ncm[i] - 1].palo - 1] + 1)
                        if (100 * ncm[i] > mayor) {
                            mayor = 100 * ncm[i];
                            recm = i;
                            recc = ncm[i] - 1;
                            recd = 100 * cartam[i][ncm[i] - 1].palo;
                        }
            if (recm == -1 && (ncdes > 0 || ncartas < pbaraja)) {
                recm = -1;
                recc = 100;
                recd = -1;
            }
        }
        // source of the suggested move in cyan, destination in magenta
        if (recm != -1) {
            // Foundation sources have recc -1 and carry 100*palo in recm.
            if (recc != -1)
                for (i = recc; i < ncm[recm]; i++)
                    Icartasm[recm][i].setBackgroundColor(0xff00ffff);
            else
                Icartasf[recm/100-1].setBackgroundColor(0xff00ffff);
        }
        else {
            if (recc == 10)
                Idescusup.setBackgroundColor(0xff00ffff);
            else
                if (recc == 100)
                    Imontonsup.setBackgroundColor(0xff00ffff);
        }
        if (recd >= 0 && recd < 10) {
            if (ncm[recd] > 0)
                Icartasm[recd][ncm[recd] - 1].setBackgroundColor(0xffff00ff);
            else
                Icartasm[recd][0].setBackgroundColor(0xffff00ff);
        }
        else
            if (recd >= 100)
                Icartasf[recd/100-1].setBackgroundColor(0xffff00ff);
    }

    protected void salir() {
        final SharedPreferences Set = getSharedPreferences("Solitario", 0);
        SharedPreferences.Editor Edi = Set.edit();
        Edi.putInt("Rootncartas", 0);
        Edi.commit();
        // This is set before finish() so that onPause does not save the game under "Root".
        salir = true;
        finish();
    }

    public void onBackPressed() {
        // A demo ends without asking to save.
        if (demostracion)
            salir();
        else
            new AlertDialog.Builder(this)
                .setMessage(getString(R.string.grabar))
                .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        grabar("", true);
                                    }
                                }
                )
                .setNeutralButton(getString(R.string.cancelar), null)
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ganpar(true, false);
                                        salir();
                                    }
                                }
                )
                .show();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    protected void psonido(int Ressonido) {
        // Sounds play only when enabled and the ringer is in normal mode.
        if (sonido && ((AudioManager)getSystemService(AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            // Each sound gets its own player, which releases itself on completion. mp only holds
            // the latest one.
            mp = MediaPlayer.create(getApplicationContext(), Ressonido);
            if (mp != null) {
                mp.setOnPreparedListener(this);
            }
            if (mp != null) {
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    public void onCompletion(MediaPlayer mp) {
                        mp.reset();
                        mp.release();
                    }
                });
                mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return true;
                    }
                });
                mp.start();
            }
        }
    }

    public void onPrepared(MediaPlayer mediaPlayer) {
        if (mp != null) {
            mp.start();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.recomienda) {
            if (!demostracion)
                recomienda();
        } else if (itemId == R.id.grabar) {
            grabar("", false);
        } else if (itemId == R.id.cargar) {
            carga("");
        } else if (itemId == R.id.opciones) {
            Intent i2 = new Intent(this, opciones1.class);
            startActivityForResult(i2, 100);
        } else if (itemId == R.id.demo) {
            demo();
        } else if (itemId == R.id.ayuda) {
            if (!demostracion) {
                Intent i3 = new Intent(this, Ayuda.class);
                startActivityForResult(i3, 101);
            }
        } else if (itemId == R.id.salir) {
            onBackPressed();
        } else if (itemId == R.id.undo) {
            if (undo != null) {
                // Pops every record back to the deal, then redraws each pile once.
                while (undo != null)
                    deshacer(false);
                borrarec();
                borrasel();
                Imontonsup.setVisibility(View.VISIBLE);
                Imonton.setVisibility(View.VISIBLE);
                psonido(R.raw.pasar);
                partida();
                dcarmes();
                dcarf(false);
                dcarmon();
                dcardes();
                dncartas();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean onContextItemSelected(MenuItem item) {
        // The menu is opened as a context menu (see onKeyDown), so its items go through the
        // options handler.
        onOptionsItemSelected(item);
        return super.onContextItemSelected(item);
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 100) {
            // Returning from options restarts this activity with a new game and the current screen
            // size.
            Intent it = new Intent(this, Activity1.class);
            it.putExtra("Cargar", false);
            it.putExtra("Demo", false);
            it.putExtra("Height", Height());
            it.putExtra("Width", Width());
            it.putExtra("StatusBar", getStatusBarHeight());
            startActivity(it);
            finish();
        } else if (requestCode == 101 && intent != null) {
            intent.getBooleanExtra("demo", false);
        }
    }

    public void onPause() {
        super.onPause();
        if (mov != -1) {
            if (movida) {
                // mov below 1000 encodes column*100 + card index, so 305 is column 3, card 5. 1002
                // is the waste top. The dragged card is shown again and the drag image is hidden.
                if (mov < 1000)
                    Icartasm[mov/100][mov-mov/100*100].setVisibility(View.VISIBLE);
                else
                    if (mov == 1002)
                        Idescusup.setVisibility(View.VISIBLE);
                Imover.setVisibility(View.GONE);
            }
            mov = -1;
        }
        if (alertDialog != null)
            if (alertDialog.isShowing())
                alertDialog.dismiss();
        // Pending handler work is dropped so it cannot run while paused.
        HandlerOrd.removeCallbacksAndMessages(null);
        // Unless exiting, the game is saved under "Root" and reloaded in onResume.
        if (!salir) {
            graba("Root");
            cargar = true;
        }
        if (timer != null){
            // A cancelled Timer cannot be rescheduled, so onResume builds a new one.
            timer.cancel();
            timer = null;
        }
    }

    public void onResume() {
        super.onResume();
        if (cargar)
            carga("Root");
        timer = new Timer();
        myTimerTask = new MyTimerTask();
        // The timer ticks once a second after a one-second delay.
        timer.schedule(myTimerTask, 1000, 1000);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.menu_partida, menu);
        menu.findItem(R.id.recomienda).setVisible(true);
        menu.findItem(R.id.opciones).setVisible(true);
        omenu = menu;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            RelativeLayout miLayout = (RelativeLayout) findViewById(R.id.LayoutP);
            if (miLayout.getVisibility() == View.VISIBLE)
                openContextMenu(miLayout);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private int pasamonton1(int puntos) {
        int j, k = 0;
        if (ncdes == 1)
            return puntos;
        tcarta[] vc1 = new tcarta[pbaraja];
        // The waste can hold at most pbaraja-28 cards because 28 are dealt to the tableau.
        tcarta[] vc2 = new tcarta[pbaraja-28];
        // This is a marker record, 999 to 999, for the recycle itself.
        undo = new tundo(999, 999, -1, false, -1, -1, undo);
        if (!vegas) {
            // A draw-one recycle costs 100. A draw-three recycle costs 20, and only from vuelta 5
            // on. Vegas is never charged here.
            if (!dartrio) {
                // The returned value is the penalty actually taken, never more than the current
                // score, and it is what pasamonton2 stores in the next undo record.
                puntos = Math.min(this.puntos, 100);
                this.puntos -= 100;
            } else
                if (this.vuelta >= 5) {
                    puntos = Math.min(this.puntos, 20);
                    this.puntos -= 20;
                }
        }
        if (this.puntos < 0 && !vegas)
            this.puntos = 0;
        setBackgroundEmpty(Imontonsup);
        ncartas = 0;
        for (int i = 0; i < ncdes; i++)
            vc2[i] = new tcarta(cardes[i].valor, cardes[i].palo);
        for (int i = 0; i < 7; i++) {
            for (int l = 0; l < ncm[i]; l++) {
                vc1[ncartas] = new tcarta(cartam[i][l].valor, cartam[i][l].palo);
                cartam[i][l] = carta[ncartas];
                ncartas++;
            }
        }
        for (int i = 0; i < 4; i++) {
            for (j = 0; j < maxf[i]; j++) {
                k++;
                carta[ncartas].valor = j + 1;
                carta[ncartas].palo = i + 1;
                ncartas++;
            }
        }
        // cartam and cardes hold references into carta, and the tableau slots now alias
        // carta[0..], so their values were copied to vc1 and vc2 before these fields are
        // overwritten. The new order is tableau, then foundations, then the waste as the new
        // stock. For example, 20 tableau, 8 foundation and 24 waste cards give ncartas 28, and
        // carta[28..51] come from the waste in their old order.
        for (int i = 0; i < pbaraja; i++) {
            if (i < ncartas - k) {
                carta[i].valor = vc1[i].valor;
                carta[i].palo = vc1[i].palo;
            } else
                if (i >= ncartas) {
                    carta[i].valor = vc2[i - ncartas].valor;
                    carta[i].palo = vc2[i - ncartas].palo;
                }
        }
        ncdes = 0;
        vuelta++;
        return puntos;
    }

    private void pasamonton3() {
        ctrio = 3;
        ncartas += 3;
        // Near the end fewer than three may remain: ncartas 50 becomes 53, so ctrio drops to 2 and
        // ncartas is held at 52.
        if (ncartas > pbaraja) {
            ctrio -= ncartas - pbaraja;
            ncartas = pbaraja;
        }
        ncdes += ctrio;
        for (int i = 0; i < ctrio; i++)
            cardes[ncdes - ctrio + i] = carta[ncartas - ctrio + i];
    }

    private void pasamonton4() {
        ncartas++;
        ncdes++;
        ctrio = 0;
        cardes[ncdes-1] = carta[ncartas-1];
    }

    private void pasamonton2(int puntos) {
        psonido(R.raw.echar);
        int r = ctrio;
        // On the very first draw (empty waste, first pass) the stored count is 3 instead of 0.
        if (ctrio == 0 && ncdes == 0 && vuelta == 1)
            r = 3;
        // 1001 to 1002 records a stock-to-waste move with the points lost and the previous ctrio.
        undo = new tundo(1001, 1002, 1, false, puntos, r, undo);
        if (dartrio)
            pasamonton3();
        else
            pasamonton4();
        movs++;
        partida();
        // The waste top changes, so a selection on it is dropped.
        if (selm == -1 && selc == 10) {
            setBackgroundEmpty(Idescusup);
            selc = -1;
        }
        dcarmon();
        dcardes();
        dncartas();
        if (subirauto)
            ad1();
        // In Vegas the game ends once the stock runs out: after the first pass when drawing one,
        // or when vuelta is 3 when drawing three.
        if (ncartas == pbaraja && vegas)
            if (!dartrio || vuelta == 3)
                esfinal(false, true);
    }

    public void pasamonton() {
        int puntos = 0;
        if (ncartas == pbaraja)
            if (ncdes > 0 && !dartrio || ncdes > 3 && dartrio)
                puntos = pasamonton1(puntos);
        // This also runs right after a recycle, so the first draw of the new pass happens in the
        // same tap.
        if (ncartas < pbaraja)
            pasamonton2(puntos);
    }
}
