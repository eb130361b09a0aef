/*
 * Checks, under Robolectric, that the league table screen, opened for a league id with no rows,
 * toasts "No data found" and leaves its list without an adapter. It still titles itself from the
 * name extra with " Table" appended.
 */
package com.belrofen.employee.bragtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;

import com.belrofen.employee.AppHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomLeaderBoardActivityTest {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    @Test
    public void aTableWithoutRowsSaysNoDataFound() throws Exception {
        AppHarness.signedInNewUser("Hari");
        // With league id "0" the table load is expected to find no rows. The title comes only from
        // the customLeagueName extra, so "Gone League" reads "Gone League Table".
        CustomLeaderBoardActivity table = Robolectric.buildActivity(CustomLeaderBoardActivity.class, new Intent()
                .putExtra("custom_league_id", "0").putExtra("customLeagueName", "Gone League")).setup().get();
        // The load answers asynchronously, so the test waits for the toast first; checking the
        // adapter earlier would pass even if rows were still to arrive.
        AppHarness.waitUntil(() -> "No data found".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((ListView) table.findViewById(R.id.lvLeaderBoard)).getAdapter());
        assertEquals("Gone League Table", LeagueSteps.text(table, R.id.vsTeamsTV));
    }
}
