package com.selbeno.solitario;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

/**
 * Look of the game: table colour, card back, plain back, score text colour and card size. Each
 * control shows the stored "Solitario" preference (the game's default when absent) and writes it
 * when changed.
 */
public class personalizar extends Activity {

    SharedPreferences settings;
    // Card backs in cdorso order: borig, brojo, bazul, bverde, bverde2, bvioleta, bpistacho.
    final int[] iddorso = {R.id.pe_dorso0, R.id.pe_dorso1, R.id.pe_dorso2, R.id.pe_dorso3,
            R.id.pe_dorso4, R.id.pe_dorso5, R.id.pe_dorso6};
    // TCarta values; any other than Auto and Original is a percent the game parses.
    final String[] tcartas = {"Auto", "Original", "70", "80", "90", "100"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personalizar);

        settings = getSharedPreferences("Solitario", 0);

        grupo(R.id.pe_tapete, new int[] {R.id.pe_tapete0, R.id.pe_tapete1, R.id.pe_tapete2,
                R.id.pe_tapete3, R.id.pe_tapete4, R.id.pe_tapete5}, "ctapete");
        grupo(R.id.pe_marcador, new int[] {R.id.pe_marcador0, R.id.pe_marcador1}, "cmarcador");

        marcadorso(settings.getInt("cdorso", 0));
        for (int i = 0; i < iddorso.length; i++) {
            final int n = i;
            findViewById(iddorso[i]).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("cdorso", n);
                    editor.commit();
                    marcadorso(n);
                }
            });
        }

        CheckBox cb = (CheckBox) findViewById(R.id.pe_nofiligrana);
        cb.setChecked(settings.getBoolean("nofiligrana", false));
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("nofiligrana", isChecked);
                editor.commit();
            }
        });

        final int[] idtcarta = {R.id.pe_tcartaauto, R.id.pe_tcartaoriginal, R.id.pe_tcarta70,
                R.id.pe_tcarta80, R.id.pe_tcarta90, R.id.pe_tcarta100};
        RadioGroup gtcarta = (RadioGroup) findViewById(R.id.pe_tcarta);
        String tcarta = settings.getString("TCarta", "Auto");
        for (int i = 0; i < tcartas.length; i++) {
            if (tcartas[i].equals(tcarta)) gtcarta.check(idtcarta[i]);
        }
        gtcarta.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < idtcarta.length; i++) {
                    if (idtcarta[i] == checkedId) {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("TCarta", tcartas[i]);
                        editor.commit();
                    }
                }
            }
        });
    }

    /**
     * Shows the int key clave (0 when absent) as the checked button of the group and writes the
     * index of the button checked.
     */
    void grupo(int idgrupo, final int[] ids, final String clave) {
        RadioGroup g = (RadioGroup) findViewById(idgrupo);
        int n = settings.getInt(clave, 0);
        if (n >= 0 && n < ids.length) g.check(ids[n]);
        g.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i] == checkedId) {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt(clave, i);
                        editor.commit();
                    }
                }
            }
        });
    }

    /** Frames the chosen card back, in the blue the game marks a selection with. */
    void marcadorso(int n) {
        for (int i = 0; i < iddorso.length; i++) {
            if (i == n) findViewById(iddorso[i]).setBackgroundColor(Color.BLUE);
            else findViewById(iddorso[i]).setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
