/*
 * Robolectric tests that set choices on the opciones1 screen by clicking its widgets, then check a
 * game Activity1SL created afterwards, so each choice is proved to outlive the screen. Most tests
 * open opciones1 through the helper below, which mimics the menu tile. The layout test also checks
 * the preferences file directly, and the stock-count test reaches the options from the game's own
 * menu instead.
 */
package com.selbeno.solitario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** What is set on the options screen is what the next game plays by. */
@RunWith(RobolectricTestRunner.class)
public class OpcionesTest {

    /** Opens the options from the menu tile, as the user does. */
    private opciones1 opciones(MainActivity main) {
        main.findViewById(R.id.RelativeLayout2).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // 900 is the request code main uses for the options screen, so a different screen starting
        // would fail here.
        assertEquals(900, started.requestCode);
        // setup() creates, starts and resumes the screen, so its widgets are live before any
        // click.
        opciones1 op = Robolectric.buildActivity(opciones1.class, started.intent).setup().get();
        // The options screen stays open; main is simply handed a cancelled result for the same
        // request code, with no data.
        main.onActivityResult(900, Activity.RESULT_CANCELED, null);
        return op;
    }


    @Test
    public void undoOffAndThreeCardClassicReachTheNextGame() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        opciones1 op = opciones(main);
        // Clicks alone must store the choices, since the test never closes the screen or returns a
        // result.
        op.findViewById(R.id.op_pundo).performClick();
        op.findViewById(R.id.op_pclasico).performClick();

        Activity1SL game = Juego.clasica(main);
        assertEquals(View.GONE, game.findViewById(R.id.buttonUndo).getVisibility());
        assertTrue(game.dartrio);
        // Reopening shows the box unchecked, so the screen reads the stored value back.
        assertFalse(((CheckBox) opciones(main).findViewById(R.id.op_pundo)).isChecked());
    }

    @Test
    public void stockCountAlwaysShownAfterOptionsFromTheGame() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity1SL game = Juego.clasica(main);
        // Before any option is touched the stock count is hidden.
        assertEquals(View.GONE, game.findViewById(R.id.TV_NCartas).getVisibility());

        game.onOptionsItemSelected(new RoboMenuItem(R.id.opciones));
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        opciones1 op = Robolectric.buildActivity(opciones1.class, started.intent).setup().get();
        op.findViewById(R.id.op_mosncartas0).performClick();
        // Back is pressed before the game hears of the result.
        op.onBackPressed();
        // receiveResult matches the result to the request by its intent and runs the game's
        // onActivityResult.
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_CANCELED, null);

        // The game reacts by starting a fresh Activity1SL; the test builds it from that intent.
        Intent again = shadowOf(game).getNextStartedActivity();
        Activity1SL next = Robolectric.buildActivity(Activity1SL.class, again).setup().get();
        TextView count = next.findViewById(R.id.TV_NCartas);
        assertEquals(View.VISIBLE, count.getVisibility());
        // 24 is a classic deal's stock: 52 cards less the 1+2+…+7 = 28 dealt to the tableau.
        assertEquals("24", count.getText().toString());
    }

    @Test
    public void layoutChoiceForcesTheGameAndAutomaticRemovesIt() {
        // Robolectric's screen is 320x470 (1.47), so the game's own pick is disp43 false.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        opciones(main).findViewById(R.id.op_disp43si).performClick();
        assertTrue(Juego.clasica(main).disp43);

        opciones1 op = opciones(main);
        assertTrue(((RadioButton) op.findViewById(R.id.op_disp43si)).isChecked());
        op.findViewById(R.id.op_disp43auto).performClick();
        // Automatic deletes the key rather than storing a value, and the next game goes back to
        // its own pick.
        assertFalse(op.getSharedPreferences("Solitario", 0).contains("disp43"));
        assertFalse(Juego.clasica(main).disp43);
    }
}
