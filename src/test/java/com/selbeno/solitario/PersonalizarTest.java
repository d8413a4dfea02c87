/*
 * Robolectric tests that choose a table colour, card back, watermark and card size on the
 * personalizar screen, then check a game created afterwards and the screen reopened. A helper
 * opens the screen from the menu tile as the user does, and another reads which drawables the
 * game's card back was built from.
 */
package com.selbeno.solitario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.RadioButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The look chosen on the customise screen is what the next game shows. */
@RunWith(RobolectricTestRunner.class)
public class PersonalizarTest {

    /** Opens the customise screen from the menu tile, as the user does. */
    private personalizar personalizar(MainActivity main) {
        main.findViewById(R.id.RelativeLayout1).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // 999 is the request code main uses for this screen.
        assertEquals(999, started.requestCode);
        personalizar pe = Robolectric.buildActivity(personalizar.class, started.intent).setup().get();
        // Only main is told the screen ended, as cancelled with no data; the screen itself stays
        // open.
        main.onActivityResult(999, Activity.RESULT_CANCELED, null);
        return pe;
    }


    /** What the game's card back was drawn from (Robolectric records each drawn bitmap). */
    private String dorso(Activity1SL game) {
        // Robolectric's bitmap shadow records the resources each bitmap was drawn from, so the
        // description names every drawable layered into the back.
        return shadowOf(game.rback).getDescription();
    }

    @Test
    public void tableColourAndCardBackReachTheNextGame() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        personalizar pe = personalizar(main);
        pe.findViewById(R.id.pe_tapete2).performClick();
        pe.findViewById(R.id.pe_dorso2).performClick();

        Activity1SL game = Juego.clasica(main);
        ColorDrawable table = (ColorDrawable) game.findViewById(R.id.LayoutP).getBackground();
        // pe_tapete2 gives the table the colour Color.rgb(35, 67, 118).
        assertEquals(Color.rgb(35, 67, 118), table.getColor());
        // The trailing space keeps a longer resource name that starts with bazul from matching.
        assertTrue(dorso(game).contains("drawable/bazul "));
        assertTrue(dorso(game).contains("drawable/bdib"));

        pe = personalizar(main);
        assertTrue(((RadioButton) pe.findViewById(R.id.pe_tapete2)).isChecked());
        // Removing the watermark must drop only bdib and keep the blue back.
        pe.findViewById(R.id.pe_nofiligrana).performClick();
        game = Juego.clasica(main);
        assertTrue(dorso(game).contains("drawable/bazul "));
        assertFalse(dorso(game).contains("drawable/bdib"));
    }

    @Test
    public void cardSizeIsStoredAsTheGameParsesIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        personalizar(main).findViewById(R.id.pe_tcarta80).performClick();

        // 80 read back as an int shows the stored choice parses as a number.
        assertEquals(80, Juego.clasica(main).IntTcarta);
        assertTrue(((RadioButton) personalizar(main).findViewById(R.id.pe_tcarta80)).isChecked());
    }
}
