/*
 * A Robolectric test that writes a set of records straight into the Solitario preferences, opens
 * records1 from the menu tile, and checks how each stored number is shown. It covers a classic win
 * and a Vegas loss, where a stored -1 means no record.
 */
package com.selbeno.solitario;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The statistics screen shows what recordutilsSL stored. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    private static String texto(records1 re, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) re.findViewById(id)).getText().toString();
    }

    @Test
    public void showsOneWonClassicAndOneLostVegasGame() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // As cguardrecords("") stores them after a classic win (1800 points, 125 s, 97 moves)
        // and a Vegas loss, which sets no record (-1).
        SharedPreferences.Editor ed = main.getSharedPreferences("Solitario", 0).edit();
        ed.putInt("Records_Npartidas", 1).putInt("Records_Pganadas", 1).putInt("Records_Pperdidas", 0);
        ed.putInt("Records_mejpto", 1800).putInt("Records_mejtmp", 125).putInt("Records_mejmov", 97);
        // The pertmp and permov values are stored but no assertion reads them.
        ed.putInt("Records_pertmp", 125).putInt("Records_permov", 97);
        ed.putInt("RecordsV_Npartidas", 1).putInt("RecordsV_Pganadas", 0).putInt("RecordsV_Pperdidas", 1);
        ed.putInt("RecordsV_mejtmp", -1).putInt("RecordsV_mejmov", -1);
        ed.putInt("RecordsV_pertmp", -1).putInt("RecordsV_permov", -1);
        // commit writes synchronously, so the values are on disk before records1 reads them.
        ed.commit();

        main.findViewById(R.id.RelativeLayout5).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        records1 re = Robolectric.buildActivity(records1.class, started.intent).setup().get();

        assertEquals("1", texto(re, R.id.re_npar));
        assertEquals("1", texto(re, R.id.re_pargan));
        assertEquals("0", texto(re, R.id.re_parper));
        assertEquals("1800", texto(re, R.id.re_mejpto));
        // 125 seconds is shown as minutes:seconds: 125 / 60 = 2, remainder 5, padded to 05.
        assertEquals("2:05", texto(re, R.id.re_mejtmp));
        assertEquals("97", texto(re, R.id.re_mejmov));
        assertEquals("1", texto(re, R.id.re_vnpar));
        assertEquals("0", texto(re, R.id.re_vpargan));
        assertEquals("1", texto(re, R.id.re_vparper));
        // A stored -1 is shown as a dash rather than as the number.
        assertEquals("-", texto(re, R.id.re_vmejtmp));
        assertEquals("-", texto(re, R.id.re_vmejmov));
    }
}
