package com.selbeno.solitario;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app: MainActivity as the launcher starts it, then prints the visible views (class,
 * id name, text). Not a test (surefire's default includes leave it out): run it with
 * {@code mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        background.runAll(); // the house-ad request, to its end
        shadowOf(Looper.getMainLooper()).idle();
        print(menu.getWindow().getDecorView(), "");
        if (MainActivity.timer2 != null) MainActivity.timer2.cancel(); // the ad retry timer
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            try {
                line += " " + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException unnamed) {
                // an id made at run time has no name
            }
        }
        if (view instanceof TextView) line += " \"" + ((TextView) view).getText() + "\"";
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
