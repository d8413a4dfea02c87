/*
 * Drives Activity1SL under Robolectric through saving to and loading from the "Solitario"
 * preferences, winning, losing a Vegas game, leaving with back or on stop, and resuming a saved or
 * interrupted game. Each test starts a game through controller with an intent shaped like
 * MainActivity's. It then stages a position by writing the activity's fields (maxf, ncm, descm,
 * ncartas, puntos) and calling dcarmes before clicking views. answer checks the newest dialog's
 * message before pressing one of its buttons. state flattens the whole game into a string, so two
 * moments or two activities can be compared with one assertEquals.
 */
package com.selbeno.solitario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Saving, loading and ending a game on Activity1SL. */
@RunWith(RobolectricTestRunner.class)
public class GameSaveEndTest {

    /**
     * Every activity built by controller is kept here so stopTimers can cancel its timer after the
     * test.
     */
    private final List<Activity1SL> started = new ArrayList<>();

    @After
    public void stopTimers() {
        // The null check covers activities whose timer was never created.
        for (Activity1SL a : started) if (a.timer != null) a.timer.cancel();
    }

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the save slot ("ncartas"), the interrupted-game slot
        // ("Rootncartas") and the Records counters asserted below are all read from this file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Solitario", 0);
    }

    private static void idle() {
        // Runs everything queued on the paused main looper, so posted dialogs and click handlers
        // have finished before a test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the game as MainActivity does (PTipo null: the recover prompt sends none). */
    private ActivityController<Activity1SL> controller(boolean cargar, Boolean vegas) {
        // Cargar true makes the game load the saved slot; the screen is given as 1080 by 1920 with
        // no status bar.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity1SL.class)
                .putExtra("Cargar", cargar).putExtra("Demo", false)
                .putExtra("Height", 1920).putExtra("Width", 1080).putExtra("StatusBar", 0);
        // A null vegas leaves PTipo out, as the recover prompt and Continue do, so the game type
        // must come from the loaded data.
        if (vegas != null) i.putExtra("PTipo", vegas);
        ActivityController<Activity1SL> c = Robolectric.buildActivity(Activity1SL.class, i).setup();
        // Advancing the looper's clock by 600 ms covers the 500 ms noted, so tests start after it
        // has run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the deal's 500 ms lock
        started.add(c.get());
        return c;
    }

    private Activity1SL start(boolean cargar, Boolean vegas) {
        return controller(cargar, vegas).get();
    }

    private static void menu(Activity1SL a, int id) {
        // Calls the handler directly with a menu item that carries only the id, so no menu has to
        // be opened.
        a.onContextItemSelected(new RoboMenuItem(id)); // imenu opens the context menu
    }

    private static AlertDialog answer(int message, int button) {
        // Only the most recent dialog is checked, so a test must answer each dialog before another
        // one appears.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(message),
                shadowOf(d).getMessage().toString());
        d.getButton(button).performClick();
        idle();
        return d;
    }

    /** Makes card c the given card by swapping faces with the deck card that holds it. */
    private static void put(Activity1SL a, Activity1SL.tcarta c, int valor, int palo) {
        // Scans all of carta for the wanted face and swaps it with c's face, so a card is moved
        // rather than copied. For example, if c shows value 3 of suit 1 and carta[k] holds the
        // king of clubs (13, 4), carta[k] becomes 3 of suit 1 and c becomes 13 of suit 4. If no
        // card matches, nothing changes.
        for (Activity1SL.tcarta o : a.carta)
            if (o.valor == valor && o.palo == palo) {
                o.valor = c.valor; o.palo = c.palo;
                c.valor = valor; c.palo = palo;
                return;
            }
    }

    private static String card(Activity1SL.tcarta c) {
        // Suit times 100 plus value gives each card its own number because values stay at 13 or
        // below; the king of clubs gives "413,".
        return c.palo * 100 + c.valor + ",";
    }

    /** Columns, waste, stock, foundations, score, moves, game type and undo list. */
    private static String state(Activity1SL a) {
        StringBuilder s = new StringBuilder();
        // For each of the seven columns the descm count comes first, then the first ncm[c] cards;
        // slots beyond ncm[c] are left out.
        for (int c = 0; c < 7; c++) {
            s.append("|c").append(a.descm[c]).append(':');
            for (int j = 0; j < a.ncm[c]; j++) s.append(card(a.cartam[c][j]));
        }
        s.append("|w");
        // The waste is cardes[0] up to cardes[ncdes - 1].
        for (int j = 0; j < a.ncdes; j++) s.append(card(a.cardes[j]));
        s.append("|s");
        // The stock is carta[ncartas] to carta[51], so ncartas 28 after the deal leaves 24 stock
        // cards and 52 leaves none.
        for (int k = a.ncartas; k < 52; k++) s.append(card(a.carta[k]));
        // The three flags vegas, dartrio and vuelta are written back to back after the score and
        // move count.
        s.append("|f").append(Arrays.toString(a.maxf)).append(" p").append(a.puntos)
                .append(" m").append(a.movs).append(" v").append(a.vegas).append(a.dartrio)
                .append(a.vuelta).append(" u");
        // Walks the undo list from the newest entry through ant to the oldest, so the order and
        // every field of each step must match.
        for (Activity1SL.tundo u = a.undo; u != null; u = u.ant)
            s.append(u.de).append('>').append(u.a).append('/').append(u.num).append(u.desc)
                    .append(u.ctrio).append('/').append(u.puntos).append(',');
        return s.toString();
    }

    @Test
    public void saveFromMenuStoresTheGameAndAsksBeforeReplacingASave() {
        Activity1SL a = start(false, false);
        menu(a, R.id.grabar);
        // With no game saved yet, the save is written at once with no question.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(28, prefs().getInt("ncartas", 0));

        a.Imonton.performClick(); // draw one: the game moves on
        menu(a, R.id.grabar);
        assertEquals(28, prefs().getInt("ncartas", 0)); // nothing written before the answer
        answer(R.string.yagrabada, DialogInterface.BUTTON_POSITIVE);
        assertEquals(29, prefs().getInt("ncartas", 0));
        assertEquals(1, prefs().getInt("Records_Pperdidas", 0)); // the replaced game counts as lost
        // Saving keeps the activity open, unlike saving from the back prompt.
        assertFalse(a.isFinishing());
    }

    @Test
    public void loadFromMenuWithoutASaveShowsNocargaAndKeepsTheGame() {
        Activity1SL a = start(false, false);
        String before = state(a);
        menu(a, R.id.cargar);
        assertEquals(a.getString(R.string.nocarga), ShadowToast.getTextOfLatestToast());
        // The game is compared field by field through state, so a failed load must leave nothing
        // changed.
        assertEquals(before, state(a));
    }

    @Test
    public void playingTheLastCardWinsAndSavesClassicStatistics() {
        prefs().edit().putInt("Records_Npartidas", 7).putInt("Records_Pganadas", 3)
                .putInt("Records_Pperdidas", 4).commit();
        Activity1SL a = start(false, false);
        // Three foundations full, clubs up to the queen, the king of clubs alone on column 0.
        a.maxf[0] = a.maxf[1] = a.maxf[2] = 13;
        a.maxf[3] = 12;
        // Emptying every column and setting ncartas to 52 below leaves the king as the only card
        // not yet on a foundation.
        for (int c = 0; c < 7; c++) a.ncm[c] = a.descm[c] = 0;
        put(a, a.cartam[0][0], 13, 4);
        a.ncm[0] = 1;
        a.ncartas = 52;
        a.dcarmes();

        // A tap on the card and then on the foundation moves it there.
        a.Icartasm[0][0].performClick();
        a.Icartasf[3].performClick();
        idle();
        assertEquals(13, a.maxf[3]);
        // The seeded counters 7, 3 and 4 become 8, 4 and 4: one more game, one more win, no extra
        // loss.
        assertEquals(8, prefs().getInt("Records_Npartidas", 0));
        assertEquals(4, prefs().getInt("Records_Pganadas", 0));
        assertEquals(4, prefs().getInt("Records_Pperdidas", 0));
        // The best move count is 1 because the king's move was the only one.
        assertEquals(1, prefs().getInt("Records_mejmov", -1));
        assertEquals(0, prefs().getInt("RecordsV_Npartidas", 0));
        answer(R.string.ganaspartida, DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        // Finishing after a win resets the interrupted-game slot to 0, so MainActivity offers no
        // recovery.
        assertEquals(0, prefs().getInt("Rootncartas", -1));
    }

    @Test
    public void aWinThatTheAutoMoveFinishesIsDeclaredOnce() {
        prefs().edit().putBoolean("subirauto", true).commit();
        Activity1SL a = start(false, false);
        // Clubs up to the jack; the queen of clubs alone on column 1, the king on column 0.
        a.maxf[0] = a.maxf[1] = a.maxf[2] = 13;
        a.maxf[3] = 11;
        for (int c = 0; c < 7; c++) a.ncm[c] = a.descm[c] = 0;
        put(a, a.cartam[0][0], 13, 4);
        put(a, a.cartam[1][0], 12, 4);
        a.ncm[0] = a.ncm[1] = 1;
        a.ncartas = 52;
        // Zero score and tiempo 100 fix the score expected at the end.
        a.puntos = 0;
        a.tiempo = 100;
        a.dcarmes();

        a.Icartasm[1][0].performClick();
        a.Icartasf[3].performClick(); // the auto-move sends the king up
        idle();
        assertEquals(13, a.maxf[3]);
        // Two cards reached the foundation but only one dialog may be shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(1, prefs().getInt("Records_Npartidas", 0));
        assertEquals(1, prefs().getInt("Records_Pganadas", 0));
        // 20 is 10 for each of the two cards that went up.
        assertEquals(20 + 7000, a.puntos); // two cards up, one time bonus
    }

    @Test
    public void drawingIntoADeadVegasGameOffersToStopAndCountsTheLoss() {
        prefs().edit().putBoolean("PVegas", true).commit(); // Vegas draws one
        Activity1SL a = start(false, true);
        // Column 0 holds only the 5 of hearts, one card is left in the stock: the 9 of spades.
        for (int c = 0; c < 7; c++) a.ncm[c] = a.descm[c] = 0;
        put(a, a.cartam[0][0], 5, 2);
        a.ncm[0] = 1;
        // ncartas 51 makes carta[51] the only stock card, which is the 9 of spades placed here.
        put(a, a.carta[51], 9, 3);
        a.ncartas = 51;
        a.dcarmes();

        a.Imonton.performClick(); // the last card: Vegas allows no redeal
        assertEquals(52, a.ncartas);
        // Answering no to the stop question ends the game.
        answer(R.string.pierdespartida, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        // Only the Vegas counters change; the classic ones stay at 0.
        assertEquals(1, prefs().getInt("RecordsV_Npartidas", 0));
        assertEquals(1, prefs().getInt("RecordsV_Pperdidas", 0));
        assertEquals(0, prefs().getInt("Records_Npartidas", 0));
    }

    @Test
    public void backAsksToSave_cancelStays_noCountsALoss_yesSavesAndLeaves() {
        Activity1SL a = start(false, false);
        a.onBackPressed();
        // The neutral button cancels and the game goes on.
        answer(R.string.grabar, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        answer(R.string.grabar, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        assertEquals(1, prefs().getInt("Records_Pperdidas", 0));
        // Ending with no leaves the save slot empty.
        assertEquals(0, prefs().getInt("ncartas", 0));

        Activity1SL b = start(false, false);
        b.Imonton.performClick();
        b.onBackPressed();
        answer(R.string.grabar, DialogInterface.BUTTON_POSITIVE);
        assertTrue(b.isFinishing());
        assertEquals(29, prefs().getInt("ncartas", 0));
        // The single game counted is the first activity's loss.
        assertEquals(1, prefs().getInt("Records_Npartidas", 0)); // a saved game is not counted
    }

    @Test
    public void leavingMidGameSavesTheRootSlotAndTheRecoveredGameIsTheSame() {
        ActivityController<Activity1SL> c = controller(false, false);
        Activity1SL a = c.get();
        a.Imonton.performClick();
        a.Imonton.performClick();
        String mid = state(a);
        // Pausing and stopping mid-game writes the interrupted-game slot; 30 matches two draws
        // after the deal's 28.
        c.pause().stop();
        assertEquals(30, prefs().getInt("Rootncartas", 0));

        Activity1SL b = start(false, null); // MainActivity's "recover?" yes
        // The recovered game must equal the left one in every field state reads, the undo list
        // included.
        assertEquals(mid, state(b));
    }

    @Test
    public void saveThenLoadRestoresTheExactState() {
        Activity1SL a = start(false, false);
        for (int k = 0; k < 3; k++) a.Imonton.performClick();
        a.maxf[2] = 1;
        a.puntos = 35;
        menu(a, R.id.grabar);
        String saved = state(a);

        for (int k = 0; k < 4; k++) a.Imonton.performClick();
        a.maxf[2] = 0;
        a.puntos = 5;
        // Putting one card object in two column slots, along with the draws and edits above, gives
        // the load something to overwrite.
        a.cartam[6][6] = a.cartam[5][5];
        menu(a, R.id.cargar);
        idle();
        assertEquals(saved, state(a));
    }

    @Test
    public void continueWithCargarLoadsTheSaveWithItsGameTypeAndEmptiesTheSlot() {
        Activity1SL a = start(false, true); // Vegas, draw three
        a.Imonton.performClick();
        menu(a, R.id.grabar);
        String saved = state(a);

        Activity1SL b = start(true, null); // MainActivity's Continue sends no PTipo
        assertEquals(saved, state(b));
        assertTrue(b.vegas);
        // The default -1 would show the key was missing; 0 shows that loading emptied the slot.
        assertEquals(0, prefs().getInt("ncartas", -1));
    }
}
