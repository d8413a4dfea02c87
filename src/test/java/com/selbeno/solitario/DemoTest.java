package com.selbeno.solitario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The demo: the game plays its own hinted moves until it ends or the user leaves. */
@RunWith(RobolectricTestRunner.class)
public class DemoTest {

    /** Starts a game as MainActivity does; demo=true is the start after Ayuda's Demo button. */
    private static <T extends Activity> T start(Class<T> game, boolean demo) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), game)
                .putExtra("Cargar", false).putExtra("Demo", demo).putExtra("PTipo", false)
                .putExtra("Height", 1920).putExtra("Width", 1080).putExtra("StatusBar", 0);
        return Robolectric.buildActivity(game, i).setup().get();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String board(Activity1SL a) {
        return Arrays.toString(a.ncm) + Arrays.toString(a.maxf) + a.ncartas + "/" + a.ncdes;
    }

    /** Gives card c the face valor/palo, swapping faces with the deck card that has it. */
    private static void face(Activity1SL a, Activity1SL.tcarta c, int valor, int palo) {
        for (Activity1SL.tcarta o : a.carta)
            if (o.valor == valor && o.palo == palo) { o.valor = c.valor; o.palo = c.palo; }
        c.valor = valor; c.palo = palo;
    }

    /** A demo whose tableau is one face-up card in column 0; no waste, ncartas as given. */
    private static Activity1SL arranged(int valor, int palo, int ncartas, int... maxf) {
        Activity1SL a = start(Activity1SL.class, true);
        face(a, a.cartam[0][0], valor, palo);
        Arrays.fill(a.ncm, 0); a.ncm[0] = 1; a.descm[0] = 0;
        a.ncartas = ncartas; a.ncdes = 0;
        System.arraycopy(maxf, 0, a.maxf, 0, 4);
        return a;
    }

    @Test
    public void demoFromHelpPlaysByItselfUntilBackLeaves() {
        Activity1SL a = start(Activity1SL.class, true);
        String dealt = board(a);
        idle(5);
        assertTrue(a.movs > 0);
        assertNotEquals(dealt, board(a));

        a.onBackPressed();
        assertTrue(a.isFinishing());
        int movs = a.movs;
        String left = board(a);
        idle(5);
        assertEquals(movs, a.movs);
        assertEquals(left, board(a));
    }

    @Test
    public void menuItemDemoStartsPlayingANormalGame() {
        Activity1SL a = start(Activity1SL.class, false);
        idle(5);
        assertEquals(0, a.movs);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.demo));
        idle(5);
        assertTrue(a.movs > 0);
    }

    @Test
    public void demoPlayingTheLastCardLeavesWithoutRecords() {
        Activity1SL a = arranged(13, 4, 52, 13, 13, 13, 12); // king of clubs, the last card
        int npar = recordutilsSL.npar, pargan = recordutilsSL.pargan;
        idle(2);
        assertEquals(13, a.maxf[3]);
        assertTrue(a.isFinishing());
        assertEquals(npar, recordutilsSL.npar);
        assertEquals(pargan, recordutilsSL.pargan);
    }

    @Test
    public void demoThatCannotGoOnAsksAsAPlayerIsAsked() {
        // No move at all: a lone 5 of spades, stock and waste empty.
        arranged(5, 3, 52, 0, 0, 0, 0);
        idle(2);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pierdespartida),
                shadowOf(prompt).getMessage().toString());

        // Only the stock is left, and its last pass helps nothing: the stock tap asks, and the
        // demo waits for the answer.
        Activity1SL a = arranged(5, 3, 52, 0, 0, 0, 0);
        a.cardes[0] = a.carta[51];
        face(a, a.cardes[0], 9, 2);
        a.ncdes = 1;
        idle(2);
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        idle(5);
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, a.movs);
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(1);
        assertTrue(a.isFinishing());
    }

    @Test
    public void demoStopsWhenTheHintOnlyTakesBackItsLastMove() {
        // 6 of spades below the 5 of diamonds on its foundation; a 4 of clubs left in the stock
        // makes the hint bring the 5 down, then send it straight back up.
        Activity1SL a = arranged(6, 3, 51, 5, 0, 0, 0);
        face(a, a.carta[51], 4, 4);
        idle(10);
        assertEquals(1, a.movs);
        assertEquals(2, a.ncm[0]);
        assertEquals(4, a.maxf[0]);
        assertFalse(a.isFinishing());
    }

    @Test
    public void activity1DemoPlaysByItself() {
        Activity1 a = start(Activity1.class, true);
        idle(5);
        assertTrue(a.movs > 0);
    }
}
