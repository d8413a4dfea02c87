/*
 * Mirrors the game's settings in the "Solitario" preferences file as controls: twelve check boxes
 * are wired through caja, and two radio groups are wired inline. Each control first shows the
 * stored value, or a default when the key is absent. It then writes back through an editor
 * committed on every change, so nothing has to be saved when the screen closes. settings must be
 * assigned in onCreate before caja or any listener runs.
 */
package com.selbeno.solitario;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

/**
 * Options: each control shows the stored "Solitario" preference (the game's default when absent)
 * and writes it when changed. The game reads them in cargaconf() and onCreate().
 */
public class opciones1 extends Activity {

    /**
     * Opened once in onCreate; caja and every listener read and write through this one instance,
     * so it must be set before the first caja call.
     */
    SharedPreferences settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opciones1);

        // Mode 0 is MODE_PRIVATE; the name must stay "Solitario", the file personalizar and
        // recordutils also open, or these writes would go to a separate file.
        settings = getSharedPreferences("Solitario", 0);

        // The third argument is what the box shows when the key was never written; it has to match
        // the default the game uses for the same key, or a fresh install would show a state the
        // game does not apply.
        caja(R.id.op_pundo, "PUndo", true);
        caja(R.id.op_sonido, "sonido", true);
        caja(R.id.op_mostmp, "mostmp", true);
        caja(R.id.op_mospto, "mospto", true);
        caja(R.id.op_mosmov, "mosmov", true);
        caja(R.id.op_uclick, "uclick", false);
        caja(R.id.op_dclickfinal, "dclickfinal", true);
        caja(R.id.op_dclickesc, "dclickesc", true);
        caja(R.id.op_subirauto, "subirauto", false);
        caja(R.id.op_vpalos, "vpalos", false);
        caja(R.id.op_pclasico, "PClasico", true);
        caja(R.id.op_pvegas, "PVegas", false);

        // mosncartas: 0 always, 1 at five or fewer left, 2 never.
        final int[] idncartas = {R.id.op_mosncartas0, R.id.op_mosncartas1, R.id.op_mosncartas2};
        RadioGroup gncartas = (RadioGroup) findViewById(R.id.op_mosncartas);
        // Default 1 checks the middle button; a stored index outside 0..2 leaves no button checked
        // instead of throwing.
        int n = settings.getInt("mosncartas", 1);
        // The group is checked before its listener is attached, so showing the stored value does
        // not write it back.
        if (n >= 0 && n < idncartas.length) gncartas.check(idncartas[n]);
        gncartas.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The stored value is the checked button's position in idncartas, so the array
                // order fixes what 0, 1 and 2 mean; reordering it changes the meaning of values
                // already saved.
                for (int i = 0; i < idncartas.length; i++) {
                    if (idncartas[i] == checkedId) {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("mosncartas", i);
                        editor.commit();
                    }
                }
            }
        });

        // disp43: absent means the game picks it from the screen shape, so Automatic removes it.
        RadioGroup gdisp = (RadioGroup) findViewById(R.id.op_disp43);
        // contains is tested first because getBoolean alone cannot tell an absent key from a
        // stored false.
        if (!settings.contains("disp43")) gdisp.check(R.id.op_disp43auto);
        else if (settings.getBoolean("disp43", false)) gdisp.check(R.id.op_disp43si);
        else gdisp.check(R.id.op_disp43no);
        gdisp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences.Editor editor = settings.edit();
                // Checking the Automatic button, or any id not matched here, falls to the remove
                // branch.
                if (checkedId == R.id.op_disp43si) editor.putBoolean("disp43", true);
                else if (checkedId == R.id.op_disp43no) editor.putBoolean("disp43", false);
                else editor.remove("disp43");
                // commit writes synchronously before returning, so each change is on disk as soon
                // as the control changes.
                editor.commit();
            }
        });
    }

    /**
     * Shows the boolean key clave (def when absent) in the CheckBox id and writes it on change.
     */
    void caja(int id, final String clave, boolean def) {
        // A null from findViewById, for an id not in the opciones1 layout, would fail at
        // setChecked below, so every id passed must belong to that layout.
        CheckBox cb = (CheckBox) findViewById(id);
        // Set before the listener is attached, so loading the stored value does not trigger a
        // write.
        cb.setChecked(settings.getBoolean(clave, def));
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = settings.edit();
                // clave is final so the anonymous listener can capture it; each box writes only
                // its own key.
                editor.putBoolean(clave, isChecked);
                editor.commit();
            }
        });
    }
}
