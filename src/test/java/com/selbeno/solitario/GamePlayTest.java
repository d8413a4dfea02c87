/*
 * Plays Activity1SL through its views and menu as a player would: deal, stock and waste, moves
 * between columns, waste and foundations, double taps, drags, illegal moves, one-tap mode, clock
 * and score, undo, hints, the empty-column rule and Vegas pass limits. start() builds each game
 * with the extras the menu passes and records it so stopClocks can cancel every game's timer
 * afterwards. put() swaps faces so the deck stays whole, and tests then call dcarmes (and dcardes
 * for the waste) before tapping. table() flattens the board into one string, so a move that must
 * change nothing is checked by comparing two snapshots.
 */
package com.selbeno.solitario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/** Play on the game screen, driven through its views as a player drives them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GamePlayTest {
    // Suits: 1 diamonds, 2 hearts (red), 3 spades, 4 clubs (black).
    private Activity1SL a;
    /**
     * Every game started in a test, so stopClocks can cancel each timer even when one test starts
     * two games.
     */
    private final List<Activity1SL> started = new ArrayList<>();

    /** Starts a new game as MainActivity does and waits out the 500 ms new-game guard. */
    private void start(boolean vegas) {
        // PTipo carries the vegas flag; Cargar and Demo false give a fresh game the player drives.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity1SL.class)
                .putExtra("Cargar", false).putExtra("Demo", false).putExtra("PTipo", vegas)
                .putExtra("Height", 1920).putExtra("Width", 1080).putExtra("StatusBar", 0);
        a = Robolectric.buildActivity(Activity1SL.class, i).setup().get();
        started.add(a);
        // 600 ms clears the guard with 100 ms to spare; idleFor advances the looper's clock, not
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @After
    public void stopClocks() {
        // The null check skips a game that never created its timer.
        for (Activity1SL s : started) if (s.timer != null) s.timer.cancel();
    }

    private static void pref(String key, boolean value) {
        // commit is synchronous, so a value set here is in place when the next start() reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("Solitario", 0).edit().putBoolean(key, value).commit();
    }

    /** Makes `at` the card (valor, palo) by swapping with the card that was it, so the deck stays whole. */
    private void put(Activity1SL.tcarta at, int valor, int palo) {
        // The card that had the wanted face takes at's old face, so every face still appears
        // exactly once.
        for (Activity1SL.tcarta c : a.carta)
            if (c.valor == valor && c.palo == palo) {
                c.valor = at.valor; c.palo = at.palo; at.valor = valor; at.palo = palo;
                return;
            }
    }

    /**
     * Last card of a column; on an empty column ncm is 0 and the index -1 throws.
     */
    private Activity1SL.tcarta top(int col) { return a.cartam[col][a.ncm[col] - 1]; }

    /**
     * checkedPerformClick fails when the view is disabled or not visible, unlike performClick, so
     * every tap also checks that the control can be used.
     */
    private void tap(View... views) { for (View v : views) shadowOf(v).checkedPerformClick(); }

    private void touch(View v, int action, long t, float x, float y) {
        // Down time and event time are both t, the point is in the view's own coordinates and meta
        // state is 0; the event is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private String text(int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * Assumes the view holds a BitmapDrawable; with assertSame this checks the exact bitmap object
     * the game uses for that card.
     */
    private static Bitmap shown(ImageView v) { return ((BitmapDrawable) v.getDrawable()).getBitmap(); }

    /**
     * Fill colour of a GradientDrawable background, which the hint marks are read through.
     */
    private static int colour(View v) { return ((GradientDrawable) v.getBackground()).getColor().getDefaultColor(); }

    /** Columns (# = face down), waste, stock and foundations. */
    private String table() {
        StringBuilder s = new StringBuilder();
        for (int c = 0; c < 7; c++, s.append('|'))
            for (int r = 0; r < a.ncm[c]; r++) s.append(r < a.descm[c] ? "#" : "").append(card(a.cartam[c][r]));
        for (int k = 0; k < a.ncdes; k++) s.append(card(a.cardes[k]));
        s.append('|');
        // The stock is carta[ncartas..51], so this part is empty when ncartas is 52.
        for (int k = a.ncartas; k < 52; k++) s.append(card(a.carta[k]));
        for (int f : a.maxf) s.append('|').append(f);
        return s.toString();
    }

    /**
     * For example "5/2 " for the 5 of hearts; the trailing space separates cards in table() and is
     * part of every expected value.
     */
    private static String card(Activity1SL.tcarta c) { return c.valor + "/" + c.palo + " "; }

    /**
     * Checks a fresh deal: column c has c+1 cards with the first c face down, the top shows
     * bitcarta's bitmap, lower cards show rback, and the view just past the top is hidden. The 28
     * table cards plus the 24 in the stock must be 52 distinct faces.
     */
    private void assertDealt() {
        Set<String> cards = new HashSet<>();
        for (int c = 0; c < 7; c++) {
            assertEquals(c + 1, a.ncm[c]);
            assertEquals(c, a.descm[c]);
            for (int r = 0; r <= c; r++) cards.add(card(a.cartam[c][r]));
            // assertSame requires bitcarta to return the same bitmap object for a card each time
            // it is called.
            assertSame(a.bitcarta(top(c)), shown(a.Icartasm[c][c]));
            if (c > 0) assertSame(a.rback, shown(a.Icartasm[c][0]));
            assertEquals(View.GONE, a.Icartasm[c][c + 1].getVisibility());
        }
        for (int k = a.ncartas; k < 52; k++) cards.add(card(a.carta[k]));
        assertEquals(28, a.ncartas);
        assertEquals(0, a.ncdes);
        assertEquals(52, cards.size());
    }

    @Test
    public void newClassicGameDealsAndDrawsAsPClasicoSays() {
        pref("PClasico", false); // false: three cards a draw
        start(false);
        assertDealt();
        assertFalse(a.vegas);
        assertEquals("Score: 0", text(R.id.textPuntos));
        tap(a.Imontonsup);
        // Three cards moved: ncdes goes 0 to 3 and ncartas 28 to 31.
        assertEquals(3, a.ncdes);
        assertEquals(31, a.ncartas);
    }

    @Test
    public void newVegasGameDealsStartsAtMinus52AndDrawsAsPVegasSays() {
        pref("PVegas", true); // true: one card a draw
        start(true);
        assertDealt();
        assertTrue(a.vegas);
        assertEquals("Score: -52", text(R.id.textPuntos));
        tap(a.Imontonsup);
        // One card moved: ncartas goes 28 to 29.
        assertEquals(1, a.ncdes);
        assertEquals(29, a.ncartas);
    }

    @Test
    public void stockGoesToTheWasteAndTheWasteIsRecycledInOrder() {
        start(false);
        put(top(0), 1, 1); // an ace on the table: the game is not over when the stock runs out
        a.dcarmes();
        // With the default one-card draw, 24 taps empty the stock: ncartas reaches 52 and all 24
        // cards sit in the waste.
        for (int k = 0; k < 24; k++) tap(a.Imontonsup);
        assertEquals(52, a.ncartas);
        assertEquals(24, a.ncdes);
        String first = card(a.cardes[0]);
        tap(a.Imontonsup); // recycles, then draws the first card again
        // vuelta counts passes from 1, so the first recycle makes it 2.
        assertEquals(2, a.vuelta);
        assertEquals(1, a.ncdes);
        assertEquals(29, a.ncartas);
        // Recycling keeps order: the first card drawn on pass one is drawn first again.
        assertEquals(first, card(a.cardes[0]));
        assertTrue(a.Imontonsup.isShown());
    }

    @Test
    public void tapTapMovesACardBetweenColumnsAndCountsIt() {
        start(false);
        put(top(1), 5, 2); put(top(2), 6, 3); // 5 of hearts, 6 of spades
        a.dcarmes();
        tap(a.Icartasm[1][1], a.Icartasm[2][2]);
        assertEquals(1, a.ncm[1]);
        assertEquals(0, a.descm[1]); // the card below is turned
        assertEquals(4, a.ncm[2]);
        assertEquals("5/2 ", card(top(2)));
        assertSame(a.bitcarta(top(2)), shown(a.Icartasm[2][3]));
        assertEquals("Score: 5", text(R.id.textPuntos));
        assertEquals("Moves: 1", text(R.id.textMovimientos));
    }

    @Test
    public void tapTapMovesTheWasteCardToAColumnAndACardToItsFoundation() {
        start(false);
        tap(a.Imontonsup);
        put(top(0), 9, 4); put(a.cardes[0], 8, 1); put(top(3), 1, 2); // 9 of clubs, 8 of diamonds, ace of hearts
        a.dcarmes(); a.dcardes();
        // Idescusup is the top waste view; tapping it and then a column moves the waste card onto
        // that column.
        tap(a.Idescusup, a.Icartasm[0][0]);
        assertEquals(0, a.ncdes);
        assertEquals("8/1 ", card(top(0)));
        // The foundation index is palo - 1, so the ace of hearts (palo 2) lands in maxf[1]
        // although foundation 0 was tapped.
        tap(a.Icartasm[3][3], a.Icartasf[0]); // an ace goes to its own suit's foundation
        assertEquals(1, a.maxf[1]);
        assertSame(a.bitcarta(2, 1), shown(a.Icartasf[1]));
        assertEquals(3, a.ncm[3]);
        assertEquals(2, a.descm[3]);
        // Three scoring events, written in order: the waste card onto column 0, the ace onto its
        // foundation and the card turned up in column 3.
        assertEquals(5 + 10 + 5, a.puntos);
    }

    @Test
    public void doubleTapSendsACardToItsFoundationOnlyWhenQuick() {
        start(false);
        put(top(4), 1, 3); // ace of spades
        a.dcarmes();
        View v = a.Icartasm[4][4];
        // Taps 350 ms apart (up at 1050, down at 1400) are two single taps; the pair below, 100 ms
        // apart (2050 to 2150), is a double tap, so the limit lies between.
        touch(v, MotionEvent.ACTION_DOWN, 1000, 5, 5); touch(v, MotionEvent.ACTION_UP, 1050, 5, 5);
        touch(v, MotionEvent.ACTION_DOWN, 1400, 5, 5); touch(v, MotionEvent.ACTION_UP, 1450, 5, 5);
        assertEquals(0, a.maxf[2]); // 400 ms apart: two taps, not a double tap
        touch(v, MotionEvent.ACTION_DOWN, 2000, 5, 5); touch(v, MotionEvent.ACTION_UP, 2050, 5, 5);
        touch(v, MotionEvent.ACTION_DOWN, 2150, 5, 5); touch(v, MotionEvent.ACTION_UP, 2200, 5, 5);
        assertEquals(1, a.maxf[2]);
        assertEquals(4, a.ncm[4]);
        // Column 4 drops from 5 cards to 4 and its new top is turned, leaving 3 face down.
        assertEquals(3, a.descm[4]);
    }

    @Test
    public void draggingACardOntoAColumnMovesIt() {
        start(false);
        put(top(1), 5, 2); put(top(2), 6, 3);
        a.dcarmes();
        // dx and dy move the touch from card (1,1)'s position to card (2,2)'s plus one pixel, so
        // the release point lies over the target.
        float dx = a.cartamx[2][2] - a.cartamx[1][1] + 1, dy = a.cartamy[2][2] - a.cartamy[1][1] + 1;
        View v = a.Icartasm[1][1];
        touch(v, MotionEvent.ACTION_DOWN, 1000, 10, 10);
        touch(v, MotionEvent.ACTION_MOVE, 1100, 10 + dx, 10 + dy);
        touch(v, MotionEvent.ACTION_UP, 1200, 10 + dx, 10 + dy);
        assertEquals(1, a.ncm[1]);
        assertEquals("5/2 ", card(top(2)));
        // Imover must be hidden again once the drag ends.
        assertEquals(View.GONE, a.Imover.getVisibility());
    }

    @Test
    public void illegalMoveChangesNothingAndPlaysTheErrorSound() {
        start(false);
        // Marks R.raw.error as loaded in the SoundPool shadow before the move, so the game's play
        // of it can be checked.
        shadowOf(a.soundPool).notifyResourceLoaded(R.raw.error, true);
        put(top(1), 5, 2); put(top(2), 6, 1); // 5 of hearts on 6 of diamonds: same colour
        a.dcarmes();
        String before = table();
        tap(a.Icartasm[1][1], a.Icartasm[2][2]);
        // One snapshot comparison covers every column, the waste, the stock and the foundations at
        // once.
        assertEquals(before, table());
        assertEquals(0, a.movs);
        // An illegal move leaves nothing to take back, so undo stays null.
        assertNull(a.undo);
        assertTrue(shadowOf(a.soundPool).wasResourcePlayed(R.raw.error));
    }

    @Test
    public void oneTapOnAnEmptyFoundationMovesNoCardDown() {
        pref("uclick", true);
        start(false);
        put(top(2), 1, 3); // ace of spades, the other colour from the diamonds' foundation 0
        a.dcarmes();
        String before = table();
        tap(a.Icartasf[0]);
        assertEquals(before, table());
        assertNull(a.undo);
    }

    @Test
    public void clockScoreAndStockBadgeKeepCount() throws InterruptedException {
        start(false);
        // The clock runs on real time, which the looper clock alone does not advance; sleeping 2.5
        // s and then idling runs the updates posted meanwhile.
        Thread.sleep(2500); // the clock ticks once a second after one second
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.tiempo >= 1);
        assertEquals("Time: " + a.tiempo, text(R.id.textTiempo));
        a.tiempo = 9; a.puntos = 50;
        // From 9, one run reaches 10, a tenth second, and the score drops from 50 to 48.
        a.myTimerTask.run(); // every tenth second costs a classic game two points
        assertEquals("Time: 10", text(R.id.textTiempo));
        assertEquals("Score: 48", text(R.id.textPuntos));
        TextView badge = a.findViewById(R.id.TV_NCartas);
        assertEquals(View.GONE, badge.getVisibility()); // shown only at five cards or fewer
        // 19 one-card draws leave 24 - 19 = 5 in the stock, the first count at which the badge
        // shows; each draw also counts as a move.
        for (int k = 0; k < 19; k++) tap(a.Imontonsup);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("5", badge.getText().toString());
        assertEquals("Moves: 19", text(R.id.textMovimientos));
    }

    @Test
    public void undoButtonTakesOneMoveBackAndTurnsTheCardDownAgain() {
        start(false);
        put(top(1), 5, 2); put(top(2), 6, 3);
        a.dcarmes();
        String dealt = table();
        tap(a.Imontonsup);
        String drawn = table();
        tap(a.Icartasm[1][1], a.Icartasm[2][2]);
        View undo = a.findViewById(R.id.buttonUndo);
        tap(undo);
        assertEquals(drawn, table());
        assertEquals(1, a.descm[1]);
        assertSame(a.rback, shown(a.Icartasm[1][0]));
        assertEquals(0, a.puntos);
        // Undo removes the move's 5 points and turns the card down again, and movs goes from 2 to
        // 1 because the draw is still counted.
        assertEquals(1, a.movs);
        tap(undo);
        assertEquals(dealt, table());
        // A second undo reaches the deal, and undo is null once there is nothing left to take
        // back.
        assertNull(a.undo);
    }

    @Test
    public void menuUndoTakesEveryMoveBack() {
        start(false);
        put(top(1), 5, 2); put(top(2), 6, 3); put(top(3), 1, 2);
        a.dcarmes();
        String dealt = table();
        tap(a.Imontonsup); tap(a.Imontonsup);
        tap(a.Icartasm[1][1], a.Icartasm[2][2]);
        tap(a.Icartasm[3][3], a.Icartasf[1]);
        assertEquals(4, a.movs);
        // The menu item returns to the dealt state in one step, resetting moves and score and
        // redrawing foundation, column and waste views.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.undo));
        assertEquals(dealt, table());
        assertNull(a.undo);
        assertEquals(0, a.movs);
        assertEquals(0, a.puntos);
        // The hearts foundation goes back to bgrayf[1], the image it shows while empty.
        assertSame(a.bgrayf[1], shown(a.Icartasf[1]));
        assertEquals(View.GONE, a.Icartasm[2][3].getVisibility());
        assertEquals(View.GONE, a.Idescusup.getVisibility());
    }

    @Test
    public void hintMarksALegalMove() {
        start(false);
        put(top(1), 5, 2); put(top(2), 6, 3);
        a.dcarmes();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.recomienda));
        // recm and recc locate the hinted card, recd is the target column; the asserts check the
        // rule rather than a fixed card.
        Activity1SL.tcarta from = a.cartam[a.recm][a.recc], onto = top(a.recd);
        assertEquals(onto.valor - 1, from.valor);
        // palo <= 2 is red, so the two cards must differ in colour.
        assertNotEquals(from.palo <= 2, onto.palo <= 2);
        // The source card is framed cyan and the target column's top card magenta.
        assertEquals(Color.CYAN, colour(a.Icartasm[a.recm][a.recc]));
        assertEquals(Color.MAGENTA, colour(a.Icartasm[a.recd][a.ncm[a.recd] - 1]));
    }

    @Test
    public void columnsRefuseAGapInRankAndTakeOnlyAKingWhenEmpty() {
        start(false);
        put(top(0), 1, 4); put(top(1), 5, 2); put(top(2), 7, 3); put(top(4), 13, 3);
        a.dcarmes();
        // A rank gap is refused, so column 1 keeps its 2 cards.
        tap(a.Icartasm[1][1], a.Icartasm[2][2]); // 5 of hearts on 7 of spades
        assertEquals(2, a.ncm[1]);
        tap(a.Icartasm[0][0], a.Icartasf[3]); // ace of clubs up: column 0 is empty
        assertEquals(0, a.ncm[0]);
        // Only a king may fill an empty column, so the 7 stays on column 2.
        tap(a.Icartasm[2][2], a.Icartasm[0][0]); // a 7 on the empty column
        assertEquals(0, a.ncm[0]);
        assertEquals(3, a.ncm[2]);
        tap(a.Icartasm[4][4], a.Icartasm[0][0]); // the king of spades
        assertEquals("13/3 ", card(top(0)));
        assertEquals(4, a.ncm[4]);
    }

    @Test
    public void vegasAllowsThreePassesDrawingThreeAndOneDrawingOne() {
        start(true); // PVegas false: three cards a draw
        put(top(0), 1, 1);
        a.dcarmes();
        // Three-card draws empty the 24-card stock in 8 taps a pass; vuelta must equal the pass,
        // and the stock view stays shown only until the third pass ends.
        for (int pass = 1; pass <= 3; pass++) {
            for (int k = 0; k < 8; k++) tap(a.Imontonsup); // the first tap of a later pass recycles
            assertEquals(pass, a.vuelta);
            assertEquals(52, a.ncartas);
            assertEquals(pass < 3, a.Imontonsup.isShown());
        }
        // After the last pass the stock view is also disabled, so a tap on it cannot start a
        // fourth pass.
        assertFalse(a.Imontonsup.isEnabled());
        // One-card draws in Vegas give a single pass: after 24 taps both stock views are hidden.
        pref("PVegas", true);
        start(true);
        put(top(0), 1, 1);
        a.dcarmes();
        for (int k = 0; k < 24; k++) tap(a.Imontonsup);
        assertFalse(a.Imontonsup.isShown());
        assertFalse(a.Imonton.isShown());
    }
}
