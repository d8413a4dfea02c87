/*
 * Drives Activity1 through its views and menu under Robolectric: the deal, a tap-tap move, a won
 * game updating saved records and showing the win dialog, a one-tap on an empty foundation, and
 * the help screen's Demo button. game() builds the activity with the extras the menu passes, and
 * put() swaps card faces so the deck keeps 52 distinct cards before a move is tried. Preferences
 * written through prefs() before start() are what the game reads, and tests inspect them
 * afterwards.
 */
package com.selbeno.solitario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Activity1, the other version's game screen, started as MainActivity starts Activity1SL. */
@RunWith(RobolectricTestRunner.class)
public class Activity1Test {

    /**
     * Same file the game reads settings and records from, so tests can seed or inspect them.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Solitario", 0);
    }

    private static Activity1 start() {
        return game().get();
    }

    private static ActivityController<Activity1> game() {
        // Cargar and Demo false start a fresh game that the player drives; PTipo false is the
        // classic scoring that GamePlayTest contrasts with PTipo true for Vegas.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity1.class)
                .putExtra("Cargar", false).putExtra("Demo", false).putExtra("PTipo", false)
                .putExtra("Height", 1920).putExtra("Width", 1080).putExtra("StatusBar", 0);
        // setup() runs create, start, postCreate, resume and visible, so the deal and all view
        // wiring are done when the test gets the activity.
        return Robolectric.buildActivity(Activity1.class, i).setup();
    }

    /** Makes card c the given card by swapping faces with the deck card that holds it. */
    private static void put(Activity1 a, Activity1.tcarta c, int valor, int palo) {
        // Swapping instead of overwriting keeps each card exactly once; if c already holds the
        // card, the loop finds c itself and the swap changes nothing, and if no card matches
        // nothing changes.
        for (Activity1.tcarta o : a.carta)
            if (o.valor == valor && o.palo == palo) {
                o.valor = c.valor; o.palo = c.palo;
                c.valor = valor; c.palo = palo;
                return;
            }
    }

    @Test
    public void dealsClassicGameAndPlaysATappedMove() {
        Activity1 a = start();
        // Keys palo*100+valor are distinct for valor 1..13, so 52 keys in the set proves the deal
        // holds a full deck with no duplicates.
        Set<Integer> cards = new HashSet<>();
        for (int c = 0; c < 7; c++) {
            // Column c holds c+1 cards, for example column 6 holds 7.
            assertEquals(c + 1, a.ncm[c]);
            assertEquals(c, a.descm[c]); // only the top card is face up
            for (int j = 0; j < a.ncm[c]; j++) cards.add(a.cartam[c][j].palo * 100 + a.cartam[c][j].valor);
        }
        assertEquals(28, a.ncartas); // stock is carta[28..51]
        for (int k = a.ncartas; k < 52; k++) cards.add(a.carta[k].palo * 100 + a.carta[k].valor);
        assertEquals(52, cards.size());
        assertEquals(0, a.ncdes);

        // 5 of diamonds on column 1, 6 of spades on column 2: tap one, then the other.
        put(a, a.cartam[1][1], 5, 1);
        put(a, a.cartam[2][2], 6, 3);
        // References are kept so the asserts check that the same objects moved, not only equal
        // faces.
        Activity1.tcarta five = a.cartam[1][1], hidden = a.cartam[1][0];
        a.Icartasm[1][1].performClick();
        a.Icartasm[2][2].performClick();
        assertEquals(1, a.ncm[1]);
        assertEquals(0, a.descm[1]); // the card below is turned up
        assertSame(hidden, a.cartam[1][0]);
        assertEquals(4, a.ncm[2]);
        assertSame(five, a.cartam[2][3]);
        assertEquals(1, a.movs);
        assertEquals(5, a.puntos);
    }

    @Test
    public void playingTheLastCardRecordsAWonClassicGame() {
        // Seeding 7 played, 3 won and 4 lost lets the asserts show the win adds one to played and
        // won and leaves lost at 4.
        prefs().edit().putInt("Records_Npartidas", 7).putInt("Records_Pganadas", 3)
                .putInt("Records_Pperdidas", 4).commit();
        Activity1 a = start();
        // Three foundations full, clubs up to the queen, the king of clubs alone on column 0.
        a.maxf[0] = a.maxf[1] = a.maxf[2] = 13;
        a.maxf[3] = 12;
        // With every column emptied and ncartas at 52 there is no stock left and the waste is
        // still empty from the deal, so the king is the last card in play.
        for (int c = 0; c < 7; c++) a.ncm[c] = a.descm[c] = 0;
        put(a, a.cartam[0][0], 13, 4);
        a.ncm[0] = 1;
        a.ncartas = 52;
        a.dcarmes();

        a.Icartasm[0][0].performClick();
        a.Icartasf[3].performClick();
        // Runs every task queued on the main looper, so anything the final move posted has
        // happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(13, a.maxf[3]);
        assertEquals(8, prefs().getInt("Records_Npartidas", 0));
        assertEquals(4, prefs().getInt("Records_Pganadas", 0));
        assertEquals(4, prefs().getInt("Records_Pperdidas", 0));
        // The king's move is the only one in the game, so best moves is 1; -1 is only the read
        // default for a missing key.
        assertEquals(1, prefs().getInt("Records_mejmov", -1));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.ganaspartida), shadowOf(d).getMessage().toString());
        // The positive button of the win dialog ends the game; the second idle lets the click's
        // effects run.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void oneTapOnAnEmptyFoundationMovesNoCardDown() {
        // Written before start() so the game already has one-tap mode when it is created.
        prefs().edit().putBoolean("uclick", true).commit();
        Activity1 a = start();
        put(a, a.cartam[2][2], 1, 3); // ace of spades, the other colour from the diamonds' foundation 0
        a.dcarmes();
        // One tap on the empty foundation must neither pull a card down nor place one: column 2
        // keeps 3 cards and foundation 0 stays empty.
        a.Icartasf[0].performClick();
        assertEquals(3, a.ncm[2]);
        assertEquals(0, a.maxf[0]);
    }

    @Test
    public void helpsDemoButtonStartsTheDemo() {
        ActivityController<Activity1> c = game();
        Activity1 a = c.get();
        // The help item starts Ayuda for a result; the test runs Ayuda itself and hands its result
        // back by hand.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.ayuda));
        IntentForResult help = shadowOf(a).getNextStartedActivityForResult();
        // The result is delivered between pause and resume, the order Android uses when an
        // activity started for a result returns.
        c.pause();
        Ayuda ayuda = Robolectric.buildActivity(Ayuda.class, help.intent).setup().get();
        ayuda.findViewById(R.id.ay_demo).performClick();
        shadowOf(a).receiveResult(help.intent, Activity.RESULT_OK, shadowOf(ayuda).getResultIntent());
        c.resume();
        // Advances the looper clock by 800 ms so delayed tasks the demo posts in that window run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(a.demostracion);
        assertNotNull(a.undo); // the demo has played its first move
        // Cancelled so the game's timer does not keep running after the test.
        a.timer.cancel();
    }
}
