/*
 * Covers the help screen's round trip with the main menu under Robolectric. Demo returns RESULT_OK
 * with the "demo" extra and MainActivity then starts Activity1SL as a demo. Back returns
 * RESULT_CANCELED with no data and nothing is started. Help opened from a game hides the button.
 * Results are passed to MainActivity by hand with receiveResult, since the shadows do not link the
 * two activities.
 */
package com.selbeno.solitario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The help screen, its Demo button and the way back. */
@RunWith(RobolectricTestRunner.class)
public class AyudaTest {

    private MainActivity main;
    private IntentForResult started;

    /** Opens help from the menu tile, as the user does. */
    private Ayuda ayuda() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // RelativeLayout6 is the menu tile that opens help; request code 101 is asserted so any
        // change to the code MainActivity uses shows up here.
        main.findViewById(R.id.RelativeLayout6).performClick();
        started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Ayuda.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(101, started.requestCode);
        // Cleared so a later getNextStartedActivity returns only what the result caused, not the
        // help intent.
        shadowOf(main).clearNextStartedActivities();
        return Robolectric.buildActivity(Ayuda.class, started.intent).setup().get();
    }

    @Test
    public void demoButtonMakesTheMenuStartADemoGame() {
        Ayuda ayuda = ayuda();
        ayuda.findViewById(R.id.ay_demo).performClick();
        assertTrue(ayuda.isFinishing());
        ShadowActivity sa = shadowOf(ayuda);
        // The same intent is passed so the shadow can match the result to the request code
        // recorded when help was started.
        shadowOf(main).receiveResult(started.intent, sa.getResultCode(), sa.getResultIntent());

        Intent game = shadowOf(main).getNextStartedActivity();
        assertNotNull(game);
        assertEquals(Activity1SL.class.getName(), game.getComponent().getClassName());
        assertTrue(game.getBooleanExtra("Demo", false));
        // A demo must come with Cargar false, the value the game screens are given for a fresh
        // deal.
        assertFalse(game.getBooleanExtra("Cargar", true));
    }

    @Test
    public void backLeavesWithoutResultAndTheMenuStartsNothing() {
        Ayuda ayuda = ayuda();
        ayuda.onBackPressed();
        assertTrue(ayuda.isFinishing());
        ShadowActivity sa = shadowOf(ayuda);
        // onBackPressed finishes with the default result: RESULT_CANCELED and no data intent.
        assertEquals(Activity.RESULT_CANCELED, sa.getResultCode());
        assertNull(sa.getResultIntent());
        shadowOf(main).receiveResult(started.intent, sa.getResultCode(), sa.getResultIntent());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void helpOpenedFromTheGameHasNoDemoButton() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity1SL game = Juego.clasica(main);
        // The game's own help item starts Ayuda with the extra that makes Ayuda hide its Demo
        // button.
        game.onOptionsItemSelected(new RoboMenuItem(R.id.ayuda));

        IntentForResult help = shadowOf(game).getNextStartedActivityForResult();
        Ayuda ayuda = Robolectric.buildActivity(Ayuda.class, help.intent).setup().get();
        assertEquals(View.GONE, ayuda.findViewById(R.id.ay_demo).getVisibility());
    }
}
