/*
 * Fills the records1 layout with the local player's classic and RecordsV counters, which are
 * static fields inherited from recordutilsSL. Views are set in onStart after the superclass has
 * loaded the values, so the screen shows fresh counts each time it becomes visible. rec and tmp
 * turn the defrec2 sentinel into the "no record" string.
 */
package com.selbeno.solitario;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Statistics of the local player. recordutilsSL.onStart loads the static counters
 * (cargarecords), so the views are filled after it.
 */
public class records1 extends recordutilsSL {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only inflates the layout; filling it is left to onStart so returning to this screen
        // shows updated values.
        setContentView(R.layout.records1);
    }

    @Override
    public void onStart() {
        // Must stay first: it loads the counters the lines below display.
        super.onStart();

        ((TextView) findViewById(R.id.re_npar)).setText(Integer.toString(npar));
        ((TextView) findViewById(R.id.re_pargan)).setText(Integer.toString(pargan));
        ((TextView) findViewById(R.id.re_parper)).setText(Integer.toString(parper));
        ((TextView) findViewById(R.id.re_mejpto)).setText(rec(mejpto));
        ((TextView) findViewById(R.id.re_mejtmp)).setText(tmp(mejtmp));
        ((TextView) findViewById(R.id.re_pertmp)).setText(tmp(pertmp));
        ((TextView) findViewById(R.id.re_mejmov)).setText(rec(mejmov));
        ((TextView) findViewById(R.id.re_permov)).setText(rec(permov));

        ((TextView) findViewById(R.id.re_vnpar)).setText(Integer.toString(vnpar));
        ((TextView) findViewById(R.id.re_vpargan)).setText(Integer.toString(vpargan));
        ((TextView) findViewById(R.id.re_vparper)).setText(Integer.toString(vparper));
        ((TextView) findViewById(R.id.re_vmejtmp)).setText(tmp(vmejtmp));
        ((TextView) findViewById(R.id.re_vpertmp)).setText(tmp(vpertmp));
        ((TextView) findViewById(R.id.re_vmejmov)).setText(rec(vmejmov));
        ((TextView) findViewById(R.id.re_vpermov)).setText(rec(vpermov));
    }

    /** A record, or "-" while there is none (defrec2). */
    String rec(int valor) {
        // Plain counts such as npar skip this check; only best and worst values go through here,
        // since only those can hold the sentinel.
        if (valor == defrec2) return getString(R.string.re_nada);
        return Integer.toString(valor);
    }

    /** A time in seconds as m:ss, or "-" while there is none (defrec2). */
    String tmp(int segundos) {
        if (segundos == defrec2) return getString(R.string.re_nada);
        // For 125 seconds s is 5, shown as "2:05"; 600 gives "10:00". Minutes are not capped, so
        // an hour shows as "60:00".
        int s = segundos % 60;
        return (segundos / 60) + ":" + (s < 10 ? "0" : "") + s;
    }
}
