package com.selbeno.solitario;

import android.content.Intent;

import org.robolectric.Robolectric;

/** Starts games for the screens' tests. */
final class Juego {

    /** A classic game with the intent the menu's "classic" button builds. */
    static Activity1SL clasica(MainActivity main) {
        Intent intent = new Intent(main, Activity1SL.class);
        intent.putExtra("Cargar", false);
        intent.putExtra("Demo", false);
        intent.putExtra("PTipo", false);
        intent.putExtra("Height", main.oHeight());
        intent.putExtra("Width", main.oWidth());
        intent.putExtra("StatusBar", main.StatusBar());
        return Robolectric.buildActivity(Activity1SL.class, intent).setup().get();
    }
}
