/*
 * Tests MainActivity's menu as the launcher opens it: the tiles, saved-game and recovery prompts,
 * the game chooser, the delayed start of Activity1SL, screens opened for a result, the rating
 * prompt's counter, back handling and the ad retry state. The static fields anunciof,
 * interstitial, interstitial4 and timer2 belong to the class rather than an activity, so they are
 * reset before each test and the timers are cancelled after it. AsyncTask work is sent to a
 * PausedExecutorService, so the house-ad request runs only when a test calls background.runAll().
 * The helpers tap views and drain the main looper, check the newest dialog's message, and check
 * the next activity started for a result by class and request code.
 */
package com.selbeno.solitario;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The main menu, started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Holds the house-ad request (getAnuncio) until a test runs it. */
    private final PausedExecutorService background = new PausedExecutorService();
    /**
     * Set again by each start(), so a test that starts the menu several times always works with
     * the newest activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void clearStatics() {
        // Routes AsyncTask work to the paused executor so it waits for runAll.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Clearing these statics keeps an ad or flag left by one test from changing the next
        // test's start.
        MainActivity.anunciof = false;
        MainActivity.interstitial = null;
        MainActivity.interstitial4 = null;
    }

    @After
    public void stopTimers() {
        if (activity != null && activity.timer != null) activity.timer.cancel();
        if (MainActivity.timer2 != null) MainActivity.timer2.cancel();
        // Clearing timer2 lets the last test find it null when no timer is started.
        MainActivity.timer2 = null;
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Solitario", 0);
    }

    private void start() {
        // setup runs create, start and resume, as a launch does.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private void tap(int id) {
        // performClick returns true only when the view has a click listener, so tapping a view
        // with no listener fails here.
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private AlertDialog dialog(int message) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(activity.getString(message), shadowOf(d).getMessage().toString());
        return d;
    }

    private static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        idle();
    }

    private IntentForResult nextStarted(Class<? extends Activity> screen, int request) {
        // getNext removes the start from the queue, so each call checks a different start.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(request, started.requestCode);
        return started;
    }

    /** carga() is waiting to start the game in activity.intent, which nothing has started yet. */
    private Intent loading() {
        // peek leaves the queue as it is; the game is waiting to start, not yet started.
        assertTrue(shown(R.id.progressLayout));
        assertTrue(activity.waiting);
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        assertEquals(Activity1SL.class.getName(), activity.intent.getComponent().getClassName());
        return activity.intent;
    }

    @Test
    @Config(qualifiers = "w240dp-h400dp")
    public void aBannerWiderThanTheScreenIsShrunkToItsWidth() {
        start();
        ImageView ad = (ImageView) activity.findViewById(R.id.ad1);
        // The shown bitmap must be exactly the screen width from oWidth.
        assertEquals(activity.oWidth(), ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void startShowsTheSixTilesAndTheAdBarKeepsItsBundledImage() {
        start();
        for (int tile : new int[] {R.id.RelativeLayout1, R.id.RelativeLayout2, R.id.RelativeLayout3,
                R.id.RelativeLayout4, R.id.RelativeLayout5, R.id.RelativeLayout6}) {
            assertTrue(shown(tile));
        }
        assertFalse(shown(R.id.opcs_layout));
        assertFalse(shown(R.id.progressLayout));
        assertFalse(shown(R.id.TVGrab));
        assertFalse(shown(R.id.RelativeLayout7));

        background.runAll(); // the house-ad server can't be reached
        idle();
        // After the failed request the ad bar is shown and still holds a drawable.
        assertTrue(shown(R.id.RelativeLayout7));
        assertNotNull(((ImageView) activity.findViewById(R.id.ad1)).getDrawable());
    }

    @Test
    public void playTileWithASavedGameAsksToLoadIt() {
        // A nonzero "ncartas" marks a saved game.
        prefs().edit().putInt("ncartas", 52).commit();
        start();
        assertTrue(shown(R.id.TVGrab));
        assertEquals(activity.getString(R.string.tpartidagrabada),
                ((TextView) activity.findViewById(R.id.TVGrab)).getText().toString());

        tap(R.id.RelativeLayout3);
        // Declining the load opens the chooser instead.
        press(dialog(R.string.partidagrabada), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(shown(R.id.opcs_layout));

        // Back closes the chooser so the tile can be tapped again.
        activity.onBackPressed();
        tap(R.id.RelativeLayout3);
        press(dialog(R.string.partidagrabada), AlertDialog.BUTTON_POSITIVE);
        assertTrue(loading().getBooleanExtra("Cargar", false));
    }

    @Test
    public void chooserStartsAClassicGameAfterTheWaitAndAVegasGameAtOnceAfterAnAd() throws Exception {
        start();
        tap(R.id.RelativeLayout3);
        // With no saved game the tile skips the question.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shown(R.id.opcs_layout));

        tap(R.id.mclasica);
        loading();
        // Real sleeps are used because the wait is timed by the clock, not by the looper; after 4
        // s the game has not started yet.
        Thread.sleep(4000); // no ad is loaded: the start waits 5 s
        idle();
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        // Polls for up to 80 times 50 ms, 4 more seconds, until waiting clears.
        for (int k = 0; k < 80 && activity.waiting; k++) Thread.sleep(50);
        idle();
        // Request code 100 is the game; all three flags are false for a new classic game.
        Intent game = nextStarted(Activity1SL.class, 100).intent;
        assertFalse(game.getBooleanExtra("PTipo", true));
        assertFalse(game.getBooleanExtra("Cargar", true));
        assertFalse(game.getBooleanExtra("Demo", true));

        // Back from the game, an interstitial is shown, so the next game starts at once.
        MainActivity.interstitial4 = new InterstitialAd();
        prefs().edit().putInt("Anuncioi", 0).commit();
        shadowOf(activity).receiveResult(game, Activity.RESULT_OK, null);
        idle();
        assertFalse(shown(R.id.progressLayout));
        assertFalse(shown(R.id.opcs_layout));
        // Coming back from the game shows the ad, hides both layouts and sets anunciof.
        assertTrue(MainActivity.anunciof);

        tap(R.id.RelativeLayout3);
        tap(R.id.mvegas);
        // After the ad, no progress layout is shown and the Vegas game is started at once.
        assertFalse(shown(R.id.progressLayout));
        assertTrue(nextStarted(Activity1SL.class, 100).intent.getBooleanExtra("PTipo", false));
    }

    @Test
    public void chooserCustomiseOpensPersonalizarAndComesBackToTheChooser() {
        start();
        tap(R.id.RelativeLayout3);
        tap(R.id.mpersonalizar);
        // Request code 102 marks Personalizar opened from the chooser.
        Intent screen = nextStarted(personalizar.class, 102).intent;

        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, null);
        idle();
        // Returning from it shows the chooser again, unlike opening it from its own tile.
        assertTrue(shown(R.id.opcs_layout));
        tap(R.id.mvegas);
        assertTrue(loading().getBooleanExtra("PTipo", false));
    }

    @Test
    public void continueTileShowsAToastWithoutASavedGameAndLoadsOne() {
        start();
        tap(R.id.RelativeLayout4);
        // Without a save only the toast appears and nothing loads.
        assertEquals(activity.getString(R.string.nograbada), ShadowToast.getTextOfLatestToast());
        assertFalse(shown(R.id.progressLayout));

        prefs().edit().putInt("ncartas", 52).commit();
        tap(R.id.RelativeLayout4);
        assertTrue(loading().getBooleanExtra("Cargar", false));
    }

    /** Opens the screen with one tap, ignores a second, and takes taps again on its return. */
    private Intent opens(int tile, Class<? extends Activity> screen, int request) {
        tap(tile);
        Intent started = nextStarted(screen, request).intent;
        // A second tap while the screen is open starts nothing.
        tap(tile);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        return started;
    }

    @Test
    public void tilesOpenTheirScreensOnceAtATime() {
        start();
        // Each row is a tile, the screen it opens and the request code expected.
        for (Object[] t : new Object[][] {{R.id.RelativeLayout1, personalizar.class, 999},
                {R.id.RelativeLayout2, opciones1.class, 900}, {R.id.RelativeLayout5, records1.class, 999}}) {
            Intent started = opens((Integer) t[0], (Class<? extends Activity>) t[1], (Integer) t[2]);
            shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
            idle();
        }

        // Help may ask for a demo game.
        Intent help = opens(R.id.RelativeLayout6, Ayuda.class, 101);
        // A result carrying "demo" true asks the menu for a demo game.
        shadowOf(activity).receiveResult(help, Activity.RESULT_OK, new Intent().putExtra("demo", true));
        idle();
        // The demo game is started with plain startActivity, not for a result.
        Intent demo = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity1SL.class.getName(), demo.getComponent().getClassName());
        assertTrue(demo.getBooleanExtra("Demo", false));
    }

    @Test
    public void ratingPromptComesOnTheTenthStartAndLaterOrNeverResetsTheCount() {
        prefs().edit().putInt("Count", 9).commit();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The count goes up from 9 to 10 on this start without showing the prompt.
        assertEquals(10, prefs().getInt("Count", 0));

        start();
        // Later resets the count to 1.
        press(dialog(R.string.votar), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(1, prefs().getInt("Count", 0));

        prefs().edit().putInt("Count", 10).commit();
        start();
        AlertDialog rating = dialog(R.string.votar);
        press(rating, AlertDialog.BUTTON_NEGATIVE);
        // Never stores -1, and the next start shows no new prompt and leaves the count alone.
        assertEquals(-1, prefs().getInt("Count", 0));
        start();
        assertSame(rating, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(-1, prefs().getInt("Count", 0));
    }

    @Test
    public void ratingYesOpensTheStoreOrWithoutOneAsksAgainNextTime() {
        prefs().edit().putInt("Count", 10).commit();
        start();
        press(dialog(R.string.votar), AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Yes opens the store page and moves the count to 11.
        assertEquals("market://details?id=com.selbeno.solitario", store.getDataString());
        assertEquals(11, prefs().getInt("Count", 0));

        prefs().edit().putInt("Count", 10).commit();
        // With activity checking on, nothing resolves the store intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no store app
        start();
        press(dialog(R.string.votar), AlertDialog.BUTTON_POSITIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.nogoogle), ShadowToast.getTextOfLatestToast());
        // The count stays at 10, so the prompt comes back on the next start.
        assertEquals(10, prefs().getInt("Count", 0));
    }

    @Test
    public void interruptedGameIsOfferedOnResume() {
        prefs().edit().putInt("Rootncartas", 40).commit();
        start();
        press(dialog(R.string.recuperar), AlertDialog.BUTTON_NEGATIVE);
        // Declining recovery clears the slot, so a later resume shows no prompt.
        assertEquals(0, prefs().getInt("Rootncartas", -1));
        controller.pause().resume();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        prefs().edit().putInt("Rootncartas", 40).commit();
        start();
        press(dialog(R.string.recuperar), AlertDialog.BUTTON_POSITIVE);
        // Recovery starts the game without Cargar, which holds back the save slot.
        assertFalse(loading().getBooleanExtra("Cargar", true));
    }

    @Test
    public void backIsIgnoredWhileLoadingThenClosesTheChooserThenLeaves() {
        start();
        tap(R.id.RelativeLayout3);
        tap(R.id.mclasica);
        activity.onBackPressed();
        // Back is ignored while the game is waiting to start.
        assertTrue(shown(R.id.progressLayout));
        assertTrue(shown(R.id.opcs_layout));
        assertFalse(activity.isFinishing());

        // Leaving the menu during the wait cancels the start.
        controller.pause().resume();
        assertFalse(shown(R.id.progressLayout));
        assertFalse(activity.waiting);
        assertNull(activity.timer);

        // The first back closes the chooser and the second closes the menu.
        activity.onBackPressed();
        assertFalse(shown(R.id.opcs_layout));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedAdLoadsAreRetriedThenLeftToTheTimer() {
        start();
        // With every load failing, reintentos4 reaches maxr, timer2 is created and neither slot is
        // loading or holds an ad.
        assertEquals(MainActivity.maxr, activity.reintentos4);
        assertNotNull(MainActivity.timer2);
        assertFalse(MainActivity.isloading);
        assertFalse(MainActivity.isloading4);
        assertNull(MainActivity.interstitial);
    }

    @Test
    public void aFailedLoadIsNotCountedWhileTheOtherSlotHoldsAnAd() {
        MainActivity.interstitial4 = new InterstitialAd();
        start();
        // With interstitial4 already holding an ad, no failure is counted and no retry timer is
        // created.
        assertEquals(0, activity.reintentos4);
        assertNull(MainActivity.timer2);
    }
}
